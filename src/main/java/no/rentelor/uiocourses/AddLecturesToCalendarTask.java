/*
 * Adds one or many lectures to the calendar off the UI thread. Either constructor fills the
 * lecture list, doInBackground calls addLectureToCalendar on each lecture with the same reminder,
 * and onPostExecute shows a long toast with how many of those calls returned true.
 */
package no.rentelor.uiocourses;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

class AddLecturesToCalendarTask extends AsyncTask<String, Void, String> {
    ArrayList<Lecture> lectures;
    int reminderMinutes;
    Activity curActivity;
    /**
     * Only doInBackground writes this count and only onPostExecute reads it; AsyncTask runs the
     * second after the first, so the toast sees the final total.
     */
    int eventsAddedToCalendar;

    public AddLecturesToCalendarTask(ArrayList<Lecture> allLectures, int reminderMinutes,
                                     CourseOverview activity) {
        this.lectures = allLectures;
        this.reminderMinutes = reminderMinutes;
        this.curActivity = activity;
        eventsAddedToCalendar = 0;
    }

    public AddLecturesToCalendarTask(Lecture lecture, int reminderMinutes,
                                     LectureOverview activity) {
        this.lectures = new ArrayList<Lecture>();
        this.lectures.add(lecture);
        this.reminderMinutes = reminderMinutes;
        this.curActivity = activity;
        eventsAddedToCalendar = 0;
    }

    @Override
    protected String doInBackground(String... unUsed) {
        for (Lecture lecture : lectures) {
            // A false return is not counted, so the toast can report fewer events than lectures
            // passed in.
            if (lecture.addLectureToCalendar(curActivity, reminderMinutes)) {
                eventsAddedToCalendar++;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String unUsed) {
        Toast.makeText(curActivity, eventsAddedToCalendar + " events added to your primary calendar!" +
                " Please open your calendar to verify.", Toast.LENGTH_LONG).show();
    }

}
