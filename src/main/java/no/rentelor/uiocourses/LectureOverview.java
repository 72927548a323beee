package no.rentelor.uiocourses;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/*
    LectureOverview represents a detailed overview of data related to an
    event stored in the database of lectures. When user clicks on an event,
    this overview will be updated to show the user relevant information about
    the lecture such as location, time, date etc. If user clicks the add
    event to calendar button, this lecture will be added to the default
    calendar app for Android, the user will also be asked to create a reminder.
    If user clicks the show map button, the location of the lecture/event
    will be shown in maps if the user has Google Maps installed (if not,
    the app will notify the user).
 */

public class LectureOverview extends AppCompatActivity {

    private String classDesc;
    private String courseCode;
    private String roomBuilding;
    private String dateTime;
    private String lecturers;
    private String gMapURL;
    private String status;
    private Lecture eventLecture;
    private int eventReminderMinutes;
    private static final int CALENDAR_PERMISSION_ID = 1;


        /* onCreate. Retrieves the intent that was used to start the overview.
        Extracts lecture relevant information from the intent. Uses this information
        to compute resulting layout for lecture overview. */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_overview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        classDesc = intent.getStringExtra("lectureDesc");
        roomBuilding = intent.getStringExtra("lectureRoom");
        dateTime = intent.getStringExtra("lectureTime");
        lecturers = intent.getStringExtra("lectureLecturers");
        status = intent.getStringExtra("lectureStatus");
        courseCode = intent.getStringExtra("courseCode");
        gMapURL = intent.getStringExtra("gMapURL");
        eventReminderMinutes = 0;

        TextView
                textDesc = (TextView) findViewById(R.id.toolbarTitle),
                textDate = (TextView) findViewById(R.id.lecture_overview_date),
                textTime = (TextView) findViewById(R.id.lecture_overview_time),
                textDayofWeek = (TextView) findViewById(R.id.lecture_overview_dayofweek),
                textRoom = (TextView) findViewById(R.id.lecture_overview_room),
                textBuilding = (TextView) findViewById(R.id.lecture_overview_building),
                textLecturers = (TextView) findViewById(R.id.lecture_overview_lecturers),
                textStatus = (TextView) findViewById(R.id.toolbarSubtitle);

        // "lectureTime" is "dd-MM-yyyy-HH-mm;HH:mm" and "lectureRoom" is "room;building", as
        // LectureTableRow.onClick builds them.
        String[] timeParts = dateTime.split(";");
        String endTime = timeParts[1];
        String[] dateParts = timeParts[0].split("-");
        String date =   dateParts[0] + "/" +
                        dateParts[1] + "/" +
                        dateParts[2];
        String startTime = dateParts[3] + ":" + dateParts[4];
        String[] roomInfo = roomBuilding.split(";");
        // The date is parsed only to get the weekday; if parsing fails the weekday view is hidden.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date strDate = null;
        try {
            strDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (strDate != null){
            GregorianCalendar lectureCalendar = new GregorianCalendar();
            lectureCalendar.setTime(strDate);
            textDayofWeek.setText(getDayOfWeekString(lectureCalendar.get(Calendar.DAY_OF_WEEK)));
        } else {
            textDayofWeek.setVisibility(View.GONE);
        }

        textDate.setText(date);
        textTime.setText(startTime + " - " + endTime);
        textDesc.setText(classDesc);

        // An empty status means none. LectureTableRow sends "" rather than null, so equals is safe
        // to call here.
        if (!status.equals("")) {
            String nStatus = "(" + status.toUpperCase() + ")";
            textStatus.setText(nStatus);
        }

        // A building given as "Unassigned" is hidden and only the room is shown.
        if (!roomInfo[1].equals("Unassigned")){
            textRoom.setText(roomInfo[0]);
            textBuilding.setText(roomInfo[1]);
        } else {
            textRoom.setText(roomInfo[0]);
            textBuilding.setVisibility(View.GONE);
        }

        // Lecturers arrive joined by ", " and are rewritten one per line. setupCalendarEvent later
        // splits this field on "\n". The trailing newline gives no extra element, because
        // String.split drops trailing empty strings.
        if (lecturers.contains(", ")){
            String[] lecturerArray = lecturers.split(", ");
            lecturers = "";
            for (String lecturer : lecturerArray) {
                lecturers += lecturer + "\n";
            }
            textLecturers.setText(lecturers);
        } else {
            textLecturers.setText(lecturers);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lecture_overview, menu);
        return true;
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.add_to_calendar_button){
            setupCalendarEvent();

        } else if (item.getItemId() == R.id.show_map){

            String stringURI = "";

            Log.i("mapDebug", gMapURL);

            // A "q=" link becomes "geo:0,0?q=" with the text up to the first "+", plus the
            // building as an encoded "(label)". A goo.gl/maps link is used as is. Any other URL
            // leaves an empty URI.
            if (gMapURL.contains("q=")) {
                stringURI = "geo:0,0?q=" + gMapURL.split("q=")[1];
                stringURI = stringURI.split("\\+")[0];
                stringURI += Uri.encode("(" + roomBuilding.split(";")[1] + ")");
            } else if (gMapURL.contains("goo.gl/maps/")){
                stringURI = gMapURL;
            }

            Uri intentURI = Uri.parse(stringURI);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, intentURI);
            // The intent is limited to the Google Maps app. When it is not installed
            // resolveActivity returns null and a toast is shown instead.
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            } else {
                Toast.makeText(this,
                        getString(R.string.err_google_maps_not_found), Toast.LENGTH_LONG).show();
            }
        }

        // Returns false even for handled items other than home.
        return false;
    }


    /* setupCalendarEvent. Is called when the user clicks the create calendar
        event button in the overview. Extracts relevant information, creates
        a new lecture with the information of this lecture and shows a dialog
        asking the user to confirm adding it to the calendar.
    */


    public void setupCalendarEvent(){
        String[] times = dateTime.split(";");
        String[] lecturersArray  = lecturers.split("\n");
        String[] room = roomBuilding.split(";");

        // room[1] is the building and room[0] the room, matching this constructor's buildingName,
        // roomName order.
        eventLecture = new Lecture(courseCode, times[0], times[1], classDesc,
                        room[1], room[0], lecturersArray, gMapURL);

        FragmentManager fm = getSupportFragmentManager();
        SetupCalendarEventsDialog dialog = new SetupCalendarEventsDialog();
        dialog.setActivity(this);
        dialog.show(fm, "confirm_calendar_dialog");

    }

    /* getDayOfWeekString. Returns the day of the week corresponding
       to the int lectureDate.
    */


    public String getDayOfWeekString(int lectureDate){
        // Cases follow Calendar.DAY_OF_WEEK. Anything else gives "Someday".
        String dayofweek;
        switch (lectureDate) {
            case Calendar.SUNDAY:  dayofweek = "Sunday";
                break;
            case Calendar.MONDAY:  dayofweek = "Monday";
                break;
            case Calendar.TUESDAY:  dayofweek = "Tuesday";
                break;
            case Calendar.WEDNESDAY:  dayofweek = "Wednesday";
                break;
            case Calendar.THURSDAY:  dayofweek = "Thursday";
                break;
            case Calendar.FRIDAY:  dayofweek = "Friday";
                break;
            case Calendar.SATURDAY:  dayofweek = "Saturday";
                break;
            default: dayofweek = "Someday";
                break;
        }
        return dayofweek;
    }


    /**
     * eventLecture must already be set by setupCalendarEvent. Without WRITE_CALENDAR the
     * permission is requested and this method runs again from onRequestPermissionsResult once it
     * is granted.
     */
    public void createCalendarEvent(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR},
                    CALENDAR_PERMISSION_ID);
        } else {
            new AddLecturesToCalendarTask(eventLecture, eventReminderMinutes, this).execute("unUsed");
        }
    }

    /*
        onRequestPermissionsResult. if user accepts permission to write
        calendar events from the overview, the new lecture
        event will be created.
     */

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CALENDAR_PERMISSION_ID: {
                // An empty result array, as from an interrupted request, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    createCalendarEvent();
                } else {
                    Toast.makeText(this, getString(R.string.overview_calendar_permission_denied),
                            Toast.LENGTH_LONG).show();
                }
                break;
            }

        }
    }

    public void setEventReminderMinutes(int eventReminderMinutes) {
        this.eventReminderMinutes = eventReminderMinutes;
    }
}
