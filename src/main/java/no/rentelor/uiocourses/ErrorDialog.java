package no.rentelor.uiocourses;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Shows an error message. Its OK button finishes the activity given to setCurrentActivity, or,
 * once recreated with its activity, the new one.
 */
public class ErrorDialog extends InfoDialog {

    Activity currentActivity;

    public static ErrorDialog newInstance(String message) {
        return withText(new ErrorDialog(), null, message);
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        (currentActivity == null ? getActivity() : currentActivity).finish();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
