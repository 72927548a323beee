/*
 * Checks that the add-to-calendar menu item writes lecture events and reminders through the
 * calendar content provider, reading back the inserts Robolectric's content resolver shadow
 * records. addToCalendar drives the menu item, the reminder dialog and its Create button, and
 * inserted filters the recorded inserts by table. The tests cover one lecture with and without a
 * reminder and against a provider whose inserts return null, the write-calendar permission request
 * and both answers to it, and a whole course, including a screen turned while its dialog is open.
 */
package no.rentelor.uiocourses;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static no.rentelor.uiocourses.Screens.click;
import static no.rentelor.uiocourses.Screens.course;
import static no.rentelor.uiocourses.Screens.courseScreen;
import static no.rentelor.uiocourses.Screens.dialog;
import static no.rentelor.uiocourses.Screens.lecture;
import static no.rentelor.uiocourses.Screens.press;
import static no.rentelor.uiocourses.Screens.rows;
import static no.rentelor.uiocourses.Screens.text;
import static no.rentelor.uiocourses.Screens.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Rule
    public Screens screens = new Screens();

    /**
     * Keeps, in call order, the values of each recorded insert whose URI equals table; inserts
     * into other tables are dropped.
     */
    static List<ContentValues> inserted(Context context, Uri table) {
        List<ContentValues> values = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert
                : shadowOf(context.getContentResolver()).getInsertStatements()) {
            if (insert.getUri().equals(table)) {
                values.add(insert.getContentValues());
            }
        }
        return values;
    }

    /**
     * Without this grant the app asks for WRITE_CALENDAR instead of inserting, as
     * permissionIsAskedForFirst checks.
     */
    static void grant() {
        shadowOf(Screens.context()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
    }

    /** Chooses a reminder in the dialog that the calendar item opens, and presses Create. */
    static void addToCalendar(android.app.Activity activity, String reminder) {
        shadowOf(activity).clickMenuItem(R.id.add_to_calendar_button);
        // Drains the main looper so the reminder dialog is showing before dialog() reads the
        // latest alert dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(dialog().getWindow().getDecorView(), reminder);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void lectureIsAddedWithItsReminder() throws Exception {
        grant();
        LectureOverview lecture = lecture(course("mat1100"), "Extra lecture");
        // The lecture screen shows its date as dd/MM/yyyy, so the expected start and end below are
        // built from that date plus the lecture's fixed times.
        String date = text(lecture.getWindow().getDecorView(), R.id.lecture_overview_date);
        addToCalendar(lecture, "1 hour");

        List<ContentValues> events = inserted(Screens.context(), CalendarContract.Events.CONTENT_URI);
        assertEquals(1, events.size());
        ContentValues event = events.get(0);
        assertEquals("MAT1100 - Extra lecture", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("Auditorium 2, Vilhelm Bjerknes hus", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // Both sides are epoch milliseconds parsed in the default time zone, so the shown date
        // plus 10:15 must match DTSTART exactly.
        assertEquals(format.parse(date + " 10:15").getTime(), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(format.parse(date + " 12:00").getTime(), (long) event.getAsLong(CalendarContract.Events.DTEND));
        // The description has a Lecturers: heading followed by each lecturer on its own
        // tab-indented line.
        assertEquals("Lecturers:\n\tTom Berg\n\tEva Sand", event.getAsString(CalendarContract.Events.DESCRIPTION));
        List<ContentValues> reminders = inserted(lecture, CalendarContract.Reminders.CONTENT_URI);
        assertEquals(1, reminders.size());
        // Choosing 1 hour stores a reminder of 60 minutes.
        assertEquals(60, (int) reminders.get(0).getAsInteger(CalendarContract.Reminders.MINUTES));
        // Only the start of the toast, the count of events added, is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("1 events added"));

        // No reminder still adds an event but no reminder row: events reach 2 while reminders stay
        // at 1.
        addToCalendar(lecture, "No reminder");
        assertEquals(2, inserted(Screens.context(), CalendarContract.Events.CONTENT_URI).size());
        assertEquals(1, inserted(lecture, CalendarContract.Reminders.CONTENT_URI).size());

        // Registers NoCalendar for the calendar authority; its insert returns null, so the app
        // reports 0 events added and adds no reminder.
        Robolectric.setupContentProvider(NoCalendar.class, CalendarContract.AUTHORITY);
        addToCalendar(lecture, "1 hour");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("0 events added"));
        assertEquals(1, inserted(lecture, CalendarContract.Reminders.CONTENT_URI).size());
    }

    /** A calendar provider on a device without the calendar that events go to: no insert succeeds. */
    public static class NoCalendar extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void permissionIsAskedForFirst() {
        LectureOverview lecture = lecture(course("mat1100"), "Lecture");
        addToCalendar(lecture, "15 minutes");
        // Without the grant, WRITE_CALENDAR is the first permission in the app's request and
        // nothing is inserted yet.
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(lecture).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests, so the answer is delivered by hand,
        // here with request code 1.
        lecture.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission to write to the calendar was denied", ShadowToast.getTextOfLatestToast());
        assertTrue(inserted(Screens.context(), CalendarContract.Events.CONTENT_URI).isEmpty());

        // The permission is granted before the GRANTED answer so it holds when the app goes on to
        // insert.
        grant();
        lecture.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Drains the main looper so any work the answer posted has run before the inserts are
        // counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, inserted(Screens.context(), CalendarContract.Events.CONTENT_URI).size());
        // The 15 minutes chosen before the request is still used once permission is given.
        assertEquals(15, (int) inserted(lecture, CalendarContract.Reminders.CONTENT_URI).get(0)
                .getAsInteger(CalendarContract.Reminders.MINUTES));
    }

    @Test
    public void courseAddsEveryShownLecture() {
        grant();
        CourseOverview overview = course("mat1100");
        addToCalendar(overview, "2 hours");
        // A course adds one event and one reminder for each lecture row shown, so both counts
        // equal the row count.
        assertEquals(rows(overview).size(), inserted(Screens.context(), CalendarContract.Events.CONTENT_URI).size());
        assertEquals(rows(overview).size(), inserted(overview, CalendarContract.Reminders.CONTENT_URI).size());

        // A second course screen: its dialog is opened, then the screen is turned with downloads
        // dropped, so the new screen has the rebuilt dialog but no lectures.
        ActivityController<CourseOverview> screen = courseScreen("mat1100");
        shadowOf(screen.get()).clickMenuItem(R.id.add_to_calendar_button);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CourseOverview loading = turn(screen);
        click(dialog().getWindow().getDecorView(), "2 hours");
        press(AlertDialog.BUTTON_POSITIVE);
        // Answering the rebuilt dialog only shows the error toast; the event count stays at what
        // the first course added.
        assertEquals("An error occured", ShadowToast.getTextOfLatestToast());
        assertEquals(rows(overview).size(), inserted(Screens.context(), CalendarContract.Events.CONTENT_URI).size());
        // With lectures still missing, the menu item itself refuses with a wait toast.
        shadowOf(loading).clickMenuItem(R.id.add_to_calendar_button);
        assertEquals("Please wait until the lectures have loaded", ShadowToast.getTextOfLatestToast());
    }
}
