/*
 * Shows one course's lectures and exports them to the calendar. onCreate reads the course id from
 * the intent and starts FindAllSchedulesTask with a search URL. From the schedule codes,
 * prepareSchedulesList builds the selection rows, and createSelectedSchedules starts
 * CreateScheduleTask, which later calls updateViews to fill the lecture table. scheduleCodes and
 * course must be set before those methods run. lecturesInList, filled by updateViews, is what the
 * calendar task receives, and setupFinished keeps the calendar menu item waiting until then.
 * Failures end in onDownloadPageFailed, which hides the progress bar and shows an error dialog.
 */
package no.rentelor.uiocourses;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CourseOverview extends AppCompatActivity {
    String courseCode, baseCoursePageUrl;
    ArrayList<Lecture> lecturesInList;
    ArrayList<String> scheduleCodes, chosenScheduleCodes;
    ArrayList<SchedulesTableRow> schedulesTableRows;
    Course course;
    Intent intent;
    TextView title, subTitle;
    Toolbar toolbar;
    /**
     * False until updateViews has run once; the calendar menu item checks it so lecturesInList is
     * filled before any export.
     */
    boolean setupFinished;

    /* private members for add to calendar task */
    private static final int CALENDAR_PERMISSION_ID = 1;
    /**
     * Starts at 0 in onCreate and is changed only through setEventReminderMinutes; it is passed
     * unchanged to every lecture in the export.
     */
    int eventReminderMinutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_sched_overview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //back button
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.setupFinished = false;
        intent = getIntent();
        eventReminderMinutes = 0;
        // Lowercased for the search URL, then uppercased for the toolbar title, so "IN1030" and
        // "in1030" search and display the same.
        courseCode = intent.getStringExtra("courseId").toLowerCase();
        title = (TextView) findViewById(R.id.toolbarTitle);
        subTitle = (TextView) findViewById(R.id.toolbarSubtitle);
        // The subtitle is set from the intent only when both page extras are present; otherwise it
        // stays empty until updateTitleView copies the course name.
        if (intent.hasExtra("coursePage") && intent.hasExtra("semesterPage")) {
            subTitle.setText(intent.getStringExtra("courseName"));
        }
        title.setText(courseCode.toUpperCase());

        generateURL(courseCode);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.add_to_calendar_button:
                // Before updateViews finishes there are no lectures to export, so the user gets a
                // wait message instead of the dialog.
                if (setupFinished) {
                    FragmentManager fm = getSupportFragmentManager();
                    SetupCalendarEventsDialog calDialog = new SetupCalendarEventsDialog();
                    calDialog.setActivity(this);
                    calDialog.show(fm, "confirm_calendar_dialog");
                } else {
                    Toast errorToast = Toast.makeText(this, getString(R.string.overview_wait_lectures),
                            Toast.LENGTH_LONG);
                    errorToast.show();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_course_overview, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Routes the device back key through up navigation, so it and the toolbar home button
        // behave the same.
        onNavigateUp();
    }


    public void generateURL(String courseID) {
        // Autocomplete search on the course id, returning at most 50 matches; FindAllSchedulesTask
        // receives the id as a second argument.
        String courseURL = "http://www.uio.no/?action=autocomplete&service=emner&scope=/studier/emner&q=" +
                courseID + "&limit=50";
        FindAllSchedulesTask schedulesTask = new FindAllSchedulesTask(this);
        schedulesTask.execute(courseURL, courseID);
    }

    public void createSelectedSchedules() {
        chosenScheduleCodes = new ArrayList<String>();
        // With several schedule codes, only the rows the user ticked are used. With exactly one,
        // it is used directly with no selection step. With none, an error is shown.
        if (scheduleCodes.size() > 1) {
            for (SchedulesTableRow entry : schedulesTableRows) {
                if (entry.isSelected()) {
                    chosenScheduleCodes.add(entry.getScheduleCode());
                }
            }
            // Ticking nothing closes the activity. Otherwise the chosen codes are saved on the
            // course first, so prepareSchedulesList can pre-tick them the next time this course
            // opens.
            if (chosenScheduleCodes.size() > 0) {
                findViewById(R.id.course_overview_progress_bar).setVisibility(View.VISIBLE);
                String[] chosenSchedules = new String[chosenScheduleCodes.size()];
                for (int i = 0; i < chosenSchedules.length; i++) {
                    chosenSchedules[i] = chosenScheduleCodes.get(i);
                }
                course.setSelScheds(chosenSchedules);
                DatabaseHandler.saveCourseToDatabase(this, course);
                new CreateScheduleTask(this, chosenSchedules);
            } else {
                finish();
            }
        } else if (scheduleCodes.size() > 0) {
            // Only the text before the first ';' is the code; a row like "A;B" gives "A".
            String onlySchedule = scheduleCodes.get(0).split(";")[0];
            findViewById(R.id.course_overview_progress_bar).setVisibility(View.VISIBLE);
            new CreateScheduleTask(this, onlySchedule);
        } else {
            onDownloadPageFailed(getString(R.string.overview_couldnt_find_schedules));
        }
    }

    public void showSchedulesList(View v) {
        // Null until prepareSchedulesList or setSchedTableRows fills it, so tapping before then
        // shows an error dialog instead of the selection dialog.
        if (this.schedulesTableRows == null) {
            ErrorDialog errorDialog = ErrorDialog.newInstance(getString(R.string.err_shceds_null_msg));
            errorDialog.setCurrentActivity(this);
            errorDialog.show(getSupportFragmentManager(), null);
        } else {
            SelectSchedsDialog schedDialog = new SelectSchedsDialog();
            schedDialog.addInfo(this, schedulesTableRows);
            schedDialog.show(getSupportFragmentManager(), "SelectSchedDialog");
        }
    }

    public void prepareSchedulesList() {
        schedulesTableRows = new ArrayList<SchedulesTableRow>();
        String[] prevSelectedScheds = course.getPrevSelScheds();
        for (String schedRow : scheduleCodes) {
            SchedulesTableRow row = new SchedulesTableRow(this, schedRow);

            // A row is pre-ticked when its code, the part before ';', exactly equals a saved code;
            // the inner loop stops at the first match.
            if (prevSelectedScheds != null) {
                String scheduleCode = schedRow.split(";")[0];
                for (String prevSel : prevSelectedScheds) {
                    if (scheduleCode.equals(prevSel)) {
                        row.setChecked(true);
                        break;
                    }
                }
            }
            schedulesTableRows.add(row);
        }
    }

    public void updateViews() {
        findViewById(R.id.course_overview_progress_bar).setVisibility(View.GONE);
        ArrayList<Lecture> lectures = course.getSchedule().getLectures();
        TableLayout tableLayout = (TableLayout) findViewById(R.id.TableLayout_scheduleTable);
        tableLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tableLayout.removeAllViews();
        lecturesInList = new ArrayList<Lecture>();
        // Decided from the full lecture count before filtering, so one null or past lecture still
        // sets it.
        boolean isOneRow = false;
        if (lectures.size() == 1) {
            isOneRow = true;
        }
        boolean foundLecture = false;
        for (Lecture lecture : lectures) {
            // Null and past lectures are neither shown nor added to lecturesInList, so the
            // calendar export only receives the lectures visible in the table.
            if (lecture != null && !isOutDatedLecture(lecture)) {
                new LectureTableRow(this, lecture, tableLayout, isOneRow);
                lecturesInList.add(lecture);
                foundLecture = true;
            }
        }
        // If every lecture was filtered out, the error dialog is shown, but setupFinished still
        // becomes true, so an export then adds zero events.
        if (!foundLecture) {
            String errorMessage = getString(R.string.overview_no_lectures);
            onDownloadPageFailed(errorMessage);
        }
        setupFinished = true;
    }

    public void createCalendarEvents() {
        // Without WRITE_CALENDAR permission, a request is made instead; onRequestPermissionsResult
        // calls this method again once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_CALENDAR}, CALENDAR_PERMISSION_ID);
        } else {
            AddLecturesToCalendarTask perFormTask = new AddLecturesToCalendarTask(lecturesInList,
                    eventReminderMinutes, this);
            perFormTask.execute("unUsed");
        }
    }

    public boolean isOutDatedLecture(Lecture lecture) {
        // Expects dateTime to start with "day-month-year" before the first ';'. The numbers are
        // reparsed and rebuilt as "d/m/yyyy", which the dd/MM/yyyy format still accepts with
        // single digits.
        String[] dateParts = lecture.dateTime.split(";");
        dateParts = dateParts[0].split("-");
        // dateParts[0] = day, dateParts[1] = month, dateParts[2] = year
        int day = Integer.parseInt(dateParts[0]);
        int month = Integer.parseInt(dateParts[1]);
        int year = Integer.parseInt(dateParts[2]);

        String lectureDate = day + "/" + month + "/" + year;
        GregorianCalendar gc = new GregorianCalendar();
        // "Yesterday" keeps the current time of day, while the parsed lecture date is midnight. A
        // lecture dated today or later is kept, and one dated yesterday or earlier is outdated.
        gc.add(Calendar.DAY_OF_YEAR, -1);
        Date yesterday = gc.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date strDate = null;
        try {
            strDate = sdf.parse(lectureDate);
        } catch (ParseException e) {
            // When parsing fails, strDate stays null and the lecture counts as not outdated, so it
            // is still listed.
            e.printStackTrace();
        }

        return strDate != null && yesterday.after(strDate);

    }

    public void updateTitleView() {
        subTitle.setText(course.getCourseName());
    }


    public void onDownloadPageFailed(String errorMessage) {
        ErrorDialog ed = ErrorDialog.newInstance(errorMessage);
        ed.setCurrentActivity(this);
        findViewById(R.id.course_overview_progress_bar).setVisibility(View.GONE);
        ed.show(getSupportFragmentManager(), "error_dialog");
    }

    /* Setters */

    public void setSchedTableRows(ArrayList<SchedulesTableRow> schedTableRows) {
        this.schedulesTableRows = schedTableRows;
    }

    public void setEventReminderMinutes(int min) {
        eventReminderMinutes = min;
    }

    // handles the result of the calendar permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CALENDAR_PERMISSION_ID: {
                // An empty result array, as when the request is interrupted, is handled the same
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createCalendarEvents();
                } else {
                    Toast.makeText(this, getString(R.string.overview_calendar_permission_denied),
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * The View parameter lets a layout onClick attribute close the activity.
     */
    public void finish(View v) {
        this.finish();
    }

}
