/*
 * A dialog that lets the user pick schedules from SchedulesTableRow views given through addInfo.
 * With a row list it shows those rows in a table with Select and Cancel buttons. With a null list
 * it shows an error message and one OK button. Select hands the shared row list back to the
 * CourseOverview and asks it to build the selected schedules, but only when at least one row is
 * selected; otherwise a toast asks for a selection.
 */
package no.rentelor.uiocourses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class SelectSchedsDialog extends DialogFragment {

    CourseOverview co;
    /**
     * The same row views can be shown in a later dialog, because generateView first detaches them
     * from their old table.
     */
    ArrayList<SchedulesTableRow> scheds;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Only a null list selects the error dialog.
        if (scheds != null) {

            builder
                    .setTitle(R.string.select_schedules)
                    .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            confirmSelection();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SelectSchedsDialog.this.dismiss();
                        }
                    })
                    .setView(generateView());
        } else {
            builder.setTitle(getString(R.string.err_scheds_null_title))
                    .setMessage(getString(R.string.err_shceds_null_msg))
                    .setNegativeButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SelectSchedsDialog.this.dismiss();
                        }
                    });
        }
        return builder.create();
    }

    private View generateView() {

        LinearLayout mainLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.select_scheds_fragment, null);

        TableLayout table = (TableLayout) mainLayout.findViewById(R.id.schedule_codes_table_layout);

        // remove it from its old parent
        TableLayout parent = (TableLayout) scheds.get(0).getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        for(SchedulesTableRow str : scheds) {
            table.addView(str);
        }
        return mainLayout;
    }

    /**
     * Remove the dialog fragment and return to the course overview screen with all the selected
     * schedules if there are any.
     */
    private void confirmSelection() {

        // Finding one selected row is enough. The whole list is handed over, and the selected rows
        // are picked out from it.
        for (SchedulesTableRow str : scheds) {

            if (str.isSelected()) {
                co.setSchedTableRows(scheds);
                co.createSelectedSchedules();
                dismiss();
                return;
            }
        }
        // The CourseOverview serves as the toast's context.
        Toast.makeText(co, "Please select at least one schedule", Toast.LENGTH_LONG).show();
    }

    /**
     * Must be called before the dialog is shown, because onCreateDialog reads scheds and
     * confirmSelection uses co.
     */
    public void addInfo(CourseOverview co, ArrayList<SchedulesTableRow> scheds) {

        this.co = co;
        this.scheds = scheds;
    }
}
