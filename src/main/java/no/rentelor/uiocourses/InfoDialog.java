package no.rentelor.uiocourses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a title and a message with an OK button that closes the dialog.
 */
public class InfoDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static InfoDialog newInstance(String title, String message) {
        return withText(new InfoDialog(), title, message);
    }

    static <T extends InfoDialog> T withText(T dialog, String title, String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.okay, this)
                .create();
    }

    /**
     * Called by the OK button, which closes the dialog in any case.
     */
    public void onClick(DialogInterface dialog, int id) {
    }
}
