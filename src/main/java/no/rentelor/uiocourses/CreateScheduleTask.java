package no.rentelor.uiocourses;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Starts one MakeAScheduleTask per schedule code. Their results are merged once every task has
 * reported back through threadFinished.
 */
class CreateScheduleTask {
    ArrayList<Schedule> schedules;
    int threadsStarted, threadsFinished;
    CourseOverview courseOverview;
    Schedule completeSchedule;

    public CreateScheduleTask(CourseOverview co, String... urls) {
        this.courseOverview = co;
        threadsStarted = 0;
        threadsFinished = 0;
        schedules = new ArrayList<Schedule>();
        doInBackground(urls);
    }

    // create schedules from schedule codes for every schedule
    private String doInBackground(String... urls) {
        for (String url : urls) {
            MakeAScheduleTask mcs = new MakeAScheduleTask(this.courseOverview, this);
            mcs.execute(url);
            threadsStarted++;
        }
        return null;
    }

    // schedules confirmed to be finished, add these to to a list and merge them
    public void mergeSchedules() {
        ArrayList<Lecture> lectures = new ArrayList<Lecture>();
        for (Schedule schedule : schedules) {
            for (int i = 0; i < schedule.getLectures().size(); i++) {
                lectures.add(schedule.getLectures().get(i));
            }
        }
        // Lectures from all schedules are combined into one list ordered by LectureDateComparator
        // before being stored on the course.
        Collections.sort(lectures, new LectureDateComparator());
        completeSchedule = new Schedule(lectures, courseOverview.courseCode);
        courseOverview.course.putSchedule(completeSchedule);
        courseOverview.updateViews();
    }

    // function called from MakeAScheduleTask when one of the threads is done
    // when all threads are done, merge the schedules and save the course to database
    public void threadFinished(Schedule s) {
        threadsFinished++;
        schedules.add(s);
        // Merging and saving happen once, when the finished count reaches the started count.
        if (threadsStarted == threadsFinished) {
            mergeSchedules();
            DatabaseHandler.saveCourseToDatabase(this.courseOverview, this.courseOverview.course);
        }
    }
}
