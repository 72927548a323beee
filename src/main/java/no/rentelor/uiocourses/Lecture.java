/*
 * Holds one lecture's schedule data and can write it into the device calendar through the
 * CalendarContract provider. The full constructor sets every field. The short one, used when
 * LectureOverview rebuilds a lecture from intent extras, leaves lecturerId and status null and
 * weekNbr at zero. addLectureToCalendar parses dateTime and endTime into epoch milliseconds and
 * inserts an event. It then uses the returned event ID to attach an optional alert reminder.
 * LectureDateComparator orders lectures by the date part of dateTime.
 */
package no.rentelor.uiocourses;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/*
    The Lecture class represents data for a UIO lecture. Is used for addLectureToCalendar
    and for comparing dates when sorting the lecture list.
 */

class Lecture{

    String gMapURL;
    String courseCode;
    String classTitle;
    /**
     * Start as "dd-MM-yyyy-HH-mm". LectureDateComparator and LectureTableRow split it on "-" and
     * read its parts by position.
     */
    String dateTime;
    /**
     * Time of day only, as "HH:mm", taken to fall on the same day as dateTime.
     */
    String endTime;
    String buildingName;
    /**
     * addLectureToCalendar reads this array's length, so it has to be set before that call.
     */
    String[] lecturerName;
    String roomName;
    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    String[] lecturerId;
    String status;
    @SuppressWarnings("unused")
    int weekNbr;


    public Lecture(String[] lecturerId, String[] lecturerName, String roomName,
                   String buildingName, int weekNbr, String dateTime, String endTime,
                   String classTitle, String courseCode, String status, String gMapURL){

        this.lecturerName = lecturerName;
        this.lecturerId = lecturerId;
        this.roomName = roomName;
        this.buildingName = buildingName;
        this.weekNbr = weekNbr;
        this.dateTime = dateTime;
        this.endTime = endTime;
        this.classTitle = classTitle;
        this.status = status;
        // Stored upper-cased, so the calendar title always shows the code in capitals; a null code
        // throws here.
        this.courseCode = courseCode.toUpperCase();
        this.gMapURL = gMapURL;
    }

    /**
     * Leaves status and lecturerId null and weekNbr 0, so code reading status has to accept null,
     * as LectureTableRow does.
     */
    public Lecture(String courseCode, String dateTime, String endTime, String classTitle,
                   String buildingName, String roomName, String[] lecturerName, String gMapURL){
        this.courseCode = courseCode.toUpperCase();
        this.dateTime = dateTime;
        this.endTime = endTime;
        this.classTitle = classTitle;
        this.buildingName = buildingName;
        this.roomName = roomName;
        this.lecturerName = lecturerName;
        this.gMapURL = gMapURL;
    }

    /*
        addLectureToCalendar. Is called when the user clicks the creact calendar event button in the
        lecture overview page. Attempts to create an event in the user's default calendar app with
        all relevant information about the lecture. Creates a reminder is one was added. Returns
        whether the event was created.
     */

    public boolean addLectureToCalendar(Activity curActivity, int reminder){

        try {

            long sDateLong, eDateLong;
            // Parses in the device's default time zone, the same zone written as EVENT_TIMEZONE
            // below.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy-HH-mm");
            Date sDate = formatter.parse(dateTime);
            // The end instant reuses the start's day, with parts 3 and 4 (hour and minute)
            // replaced by endTime's. For example "DD-MM-YYYY-10-15" with endTime "12:00" is
            // rejoined as "DD-MM-YYYY-12-00".
            String[] eTimeArray = dateTime.split("-");
            String[] endDateArray = endTime.split(":");
            eTimeArray[3] = endDateArray[0];
            eTimeArray[4] = endDateArray[1];
            StringBuilder strBuilder = new StringBuilder();
            String eDateStr;

            // Puts "-" between parts but not after the last, so the rebuilt string matches the
            // formatter pattern again.
            for (int i = 0; i < eTimeArray.length; i++){
                strBuilder.append(eTimeArray[i]);
                if (i < eTimeArray.length -1){
                    strBuilder.append("-");
                }
            }

            eDateStr = strBuilder.toString();
            Date eDate = formatter.parse(eDateStr);
            sDateLong = sDate.getTime();
            eDateLong = eDate.getTime();
            int calID = 1;
            ContentValues eventValues = new ContentValues();

            String title = courseCode + " - " + classTitle;
            eventValues.put(CalendarContract.Events.CALENDAR_ID, calID);
            eventValues.put(CalendarContract.Events.TITLE, title);

            // The location is written only when a building name exists, as "room, building"; with
            // no building the room name is not sent either.
            if (buildingName != null) {
                String eventLocation = roomName + ", " + buildingName;
                eventValues.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
            }


            eventValues.put(CalendarContract.Events.DTSTART, sDateLong);
            eventValues.put(CalendarContract.Events.DTEND, eDateLong);
            eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            // With one name the header is "Lecturer:", with more it is "Lecturers:", and each name
            // goes on its own tab-indented line. An empty array adds no description.
            if (lecturerName.length >= 1) {

                StringBuilder text = new StringBuilder();
                if (lecturerName.length == 1) {
                    text.append("Lecturer:");
                } else {
                    text.append("Lecturers:");
                }

                for (String lecturer : lecturerName) {
                    text.append("\n\t").append(lecturer);
                }


                eventValues.put(CalendarContract.Events.DESCRIPTION, text.toString());

            }


            Uri eventUri = curActivity.getApplicationContext().getContentResolver().insert(
                    CalendarContract.Events.CONTENT_URI, eventValues);
            // The new event's ID is the last path segment of the URI returned by the insert, and
            // the reminder needs it. Without a calendar with ID 1 the insert returns null.
            if (eventUri == null) {
                return false;
            }
            long eventID = Long.parseLong(eventUri.getLastPathSegment());


            // Zero means no reminder. Any other value is the number of minutes before the start
            // for an alert reminder tied to the new event's ID.
            if (reminder != 0){
                ContentResolver cr = curActivity.getContentResolver();
                eventValues = new ContentValues();
                eventValues.put(CalendarContract.Reminders.MINUTES, reminder);
                eventValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
                eventValues.put(CalendarContract.Reminders.METHOD,
                        CalendarContract.Reminders.METHOD_ALERT);
                cr.insert(CalendarContract.Reminders.CONTENT_URI, eventValues);
            }
            return true;

        } catch (ParseException e){
            e.printStackTrace();
        }
        return false;
    }
}
