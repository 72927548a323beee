/*
 * Checks looking up a course against the site the Screens rule serves: the toolbar, the upcoming
 * lecture rows and their order, saving the course and listing it among recents, choosing groups
 * and having that choice remembered, courses without groups, error dialogs for unknown, past or
 * unreadable courses, a lecture's detail screen, and opening the map. Codes are typed in lower
 * case and shown in upper case. titles collects the title of each lecture row so two screens can
 * be compared.
 */
package no.rentelor.uiocourses;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static no.rentelor.uiocourses.Screens.byText;
import static no.rentelor.uiocourses.Screens.click;
import static no.rentelor.uiocourses.Screens.course;
import static no.rentelor.uiocourses.Screens.courseScreen;
import static no.rentelor.uiocourses.Screens.dialog;
import static no.rentelor.uiocourses.Screens.lecture;
import static no.rentelor.uiocourses.Screens.press;
import static no.rentelor.uiocourses.Screens.rows;
import static no.rentelor.uiocourses.Screens.text;
import static no.rentelor.uiocourses.Screens.turn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseLookupTest {

    @Rule
    public Screens screens = new Screens();

    /**
     * Row order is kept, so two lists are equal only if the same titles come in the same order.
     */
    static List<String> titles(CourseOverview overview) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(overview)) {
            titles.add(text(row, R.id.title_text));
        }
        return titles;
    }

    @Test
    public void courseWithOneGroupListsItsUpcomingLectures() throws Exception {
        CourseOverview overview = course("mat1100");
        assertEquals("MAT1100", text(overview.toolbar, R.id.toolbarTitle));
        assertEquals("Calculus", text(overview.toolbar, R.id.toolbarSubtitle));
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // Formats now and parses back only the day, giving today's midnight as the lower bound, so
        // a lecture earlier today passes but one on an earlier day fails.
        Date previous = new SimpleDateFormat("dd/MM/yyyy").parse(format.format(new Date()));
        for (View row : rows(overview)) {
            Date date = format.parse(text(row, R.id.date_text));
            // Each row must be no earlier than the one before, which also checks the sort order.
            assertFalse(date.before(previous));
            previous = date;
            boolean extra = text(row, R.id.title_text).equals("Extra lecture");
            // The extra lecture is in Auditorium 2 with a visible (CANCELLED) status; any other
            // row is in Auditorium 1 with its status hidden and empty.
            assertEquals(extra ? "Auditorium 2" : "Auditorium 1", text(row, R.id.location_text));
            assertEquals(extra, row.findViewById(R.id.status_text).getVisibility() == View.VISIBLE);
            assertEquals(extra ? "(CANCELLED)" : "", text(row, R.id.status_text));
        }
        assertTrue(titles(overview).contains("Extra lecture"));
        assertTrue(titles(overview).contains("Lecture"));
        // Opening the course saved it, with its name, to the database.
        assertEquals("Calculus", DatabaseHandler.getCourseById(overview, "MAT1100").getCourseName());
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        // A newly started main screen lists the saved course in its first recents row.
        assertEquals("MAT1100", text(main.recentsTable.getChildAt(0), R.id.course_id_text));
    }

    @Test
    public void chosenGroupsAreLoadedAndRemembered() {
        CourseOverview overview = course("in1000");
        // in1000 has groups, so its screen opens a schedule dialog listing Lectures and each
        // group.
        AlertDialog select = dialog();
        assertNotNull(byText(select.getWindow().getDecorView(), "Lectures"));
        assertNotNull(byText(select.getWindow().getDecorView(), "Group 2"));
        // Confirming with nothing checked is refused with a toast and loads no rows.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please select at least one schedule", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(overview).isEmpty());

        // The Schedules button reopens the dialog; with only Group 1 checked, no row is titled
        // Lecture or Group 2.
        click(overview.getWindow().getDecorView(), "Schedules");
        click(dialog().getWindow().getDecorView(), "Group 1");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(titles(overview).isEmpty());
        assertFalse(titles(overview).contains("Lecture") || titles(overview).contains("Group 2"));
        // The choice is saved as the group id GR1, not its label.
        assertArrayEquals(new String[]{"GR1"},
                DatabaseHandler.getCourseById(overview, "IN1000").getPrevSelScheds());

        // Opening the course again shows the same rows in the same order, and its dialog starts
        // with Group 1 already checked.
        CourseOverview again = course("in1000");
        assertEquals(titles(overview), titles(again));
        click(again.getWindow().getDecorView(), "Schedules");
        assertTrue(((CheckBox) byText(dialog().getWindow().getDecorView(), "Group 1")).isChecked());
    }

    @Test
    public void courseWithoutGroupsLoadsItsLectures() {
        // exphil03 has no groups, so its lectures load without a dialog, each titled Lecture with
        // no room, shown as Unassigned.
        CourseOverview overview = course("exphil03");
        assertFalse(rows(overview).isEmpty());
        for (View row : rows(overview)) {
            assertEquals("Lecture", text(row, R.id.title_text));
            assertEquals("Unassigned", text(row, R.id.location_text));
        }
    }

    @Test
    public void unknownCourseSemesterOrPageShowsTheErrorAndOkCloses() {
        // An unknown code shows an error dialog whose OK finishes the course screen.
        CourseOverview unknown = course("xyz1000");
        assertEquals("Could not find specified course. Did you type it correctly?",
                String.valueOf(shadowOf(dialog()).getMessage()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(unknown.isFinishing());

        // A course without lectures this semester shows its own error and is not saved.
        CourseOverview past = course("his1000");
        assertTrue(String.valueOf(shadowOf(dialog()).getMessage())
                .startsWith("This course does not have lectures for this semester"));
        assertNull(DatabaseHandler.getCourseById(past, "HIS1000"));

        // mat1110's page cannot be read; the screen is turned while the error shows, and OK must
        // then finish the recreated activity.
        ActivityController<CourseOverview> unreadable = courseScreen("mat1110");
        assertEquals("The schedule page of this course could not be read.",
                String.valueOf(shadowOf(dialog()).getMessage()));
        CourseOverview turned = turn(unreadable);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(turned.isFinishing());
    }

    @Test
    public void lectureRowOpensItsDetails() {
        View extra = lecture(course("mat1100"), "Extra lecture").getWindow().getDecorView();
        // The detail screen shows the date as dd/MM/yyyy, the weekday and the time span; lecturers
        // each end with a newline.
        assertTrue(text(extra, R.id.lecture_overview_date).matches("\\d\\d/\\d\\d/\\d{4}"));
        assertEquals("Friday", text(extra, R.id.lecture_overview_dayofweek));
        assertEquals("10:15 - 12:00", text(extra, R.id.lecture_overview_time));
        assertEquals("Auditorium 2", text(extra, R.id.lecture_overview_room));
        assertEquals("Vilhelm Bjerknes hus", text(extra, R.id.lecture_overview_building));
        assertEquals("Tom Berg\nEva Sand\n", text(extra, R.id.lecture_overview_lecturers));
        // A cancelled lecture shows its status as the toolbar subtitle.
        assertEquals("(CANCELLED)", text(extra, R.id.toolbarSubtitle));

        View unassigned = lecture(course("exphil03"), "Lecture").getWindow().getDecorView();
        // Without a room the building line is GONE and the lecturers read Unassigned.
        assertEquals(View.GONE, unassigned.findViewById(R.id.lecture_overview_building).getVisibility());
        assertEquals("Unassigned", text(unassigned, R.id.lecture_overview_lecturers));
    }

    @Test
    public void mapOpensGoogleMapsWhenInstalled() {
        LectureOverview lecture = lecture(course("mat1100"), "Lecture");
        shadowOf(lecture).clickMenuItem(R.id.show_map);
        // With no app for geo intents, the map item shows a toast and starts nothing.
        assertEquals("Google Maps was not found on this device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lecture).getNextStartedActivity());

        // Registers a Maps activity that accepts VIEW intents with the geo scheme, so the second
        // tap finds it.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        shadowOf(lecture.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(lecture.getPackageManager()).addIntentFilterForActivity(maps, filter);
        shadowOf(lecture).clickMenuItem(R.id.show_map);
        Intent map = shadowOf(lecture).getNextStartedActivity();
        // The geo URI queries the building's coordinates with its URL-encoded name in brackets,
        // and the intent is limited to the Maps package.
        assertEquals("geo:0,0?q=59.9396,10.7216(Vilhelm%20Bjerknes%20hus)", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
    }
}
