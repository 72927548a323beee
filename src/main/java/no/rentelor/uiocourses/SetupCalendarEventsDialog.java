package no.rentelor.uiocourses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

/**
 * Exactly one of the setActivity overloads should be called. co takes precedence when both are
 * set; with neither, Create shows an error.
 */
public class SetupCalendarEventsDialog extends DialogFragment {

    // This class is created from the CourseOverview class if the activity is called from it, or from the LectureOverview class if it is a single lecture
    private LectureOverview lo;
    private CourseOverview co;
    private RadioGroup radioGroup;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Add a reminder?")
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Reminder times are in minutes: 0 means none, and one day is 24 * 60 =
                        // 1440. With no button checked the id is -1, which falls to error().
                        int selectedRadioButton = radioGroup.getCheckedRadioButtonId();
                        switch(selectedRadioButton) {
                            case R.id.reminderNo:
                                createCalendar(0);
                                break;
                            case R.id.reminder15:
                                createCalendar(15);
                                break;
                            case R.id.reminder1h:
                                createCalendar(60);
                                break;
                            case R.id.reminder2h:
                                createCalendar(120);
                                break;
                            case R.id.reminder1d:
                                createCalendar(24 * 60);
                                break;
                            default:
                                error();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cancel();
                    }
                });

        View view = getContentView();
        builder.setView(view);

        // Found on the inflated view before the dialog is built, so the Create listener can read
        // it later.
        this.radioGroup = (RadioGroup) view.findViewById(R.id.reminderTimeCalendarRadioGroup);

        return builder.create();
    }

    private View getContentView() {

        return getActivity().getLayoutInflater().inflate(R.layout.setup_calendar_event_fragment, null);
    }

    /**
     * Creates the calendar based on the user's specifications
     *
     * @param reminder The reminder time in minutes
     */
    private void createCalendar(int reminder) {

        // A dialog recreated with its activity, as on rotation, has neither set.
        if (co == null && lo == null) {
            error();
        } else if (co == null) {

            lo.setEventReminderMinutes(reminder);
            lo.createCalendarEvent();
        } else {

            co.setEventReminderMinutes(reminder);
            co.createCalendarEvents();
        }
    }

    private void error() {

        Toast.makeText(getActivity(), "An error occured", Toast.LENGTH_LONG).show();
        cancel();
    }

    private void cancel() {

        this.dismiss();
    }

    public void setActivity(CourseOverview co) {

        this.co = co;
    }

    public void setActivity(LectureOverview lo) {

        this.lo = lo;
    }
}
