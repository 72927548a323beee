/*
 * Checks rules that need no screen flow: parsing a schedule page into lectures, sorting lectures
 * by date, deciding which lectures are outdated, and saving, replacing and removing courses in the
 * database. on builds an in1000 lecture from a dateTime string in dd-MM-yyyy-HH-mm form, with
 * every other field fixed.
 */
package no.rentelor.uiocourses;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static Lecture on(String dateTime) {
        return new Lecture("in1000", dateTime, "12:00", "Lecture", "Building", "Room",
                new String[]{"Ola"}, "");
    }

    @Test
    public void schedulePageIsParsedPieceByPiece() {
        // Of the two events only the first becomes a lecture; the second, with weekNr as a string
        // and no end time, title, rooms or staff, is left out while the schedule still counts as
        // not corrupt.
        Schedule schedule = new Schedule("{\"events\":[{\"id\":1,\"dtStart\":\"x\",\"weekNr\":36,"
                + "\"dateId\":\"05-09-2024-10-15\",\"timeEnd\":\"12:00\",\"displayTitle\":\"Lecture\","
                + "\"rooms\":[{\"roomName\":\"R1\",\"buildingName\":\"B1\",\"buildingUrl\":\"u\"}],"
                + "\"staff\":[{\"id\":\"a\"},{\"name\":\"Kari\"}]},{\"id\":2,\"dtStart\":\"y\","
                + "\"weekNr\":\"37\",\"dateId\":\"12-09-2024-10-15\"}]}", "in1000");
        assertFalse(schedule.isCorrupt);
        assertEquals(1, schedule.getLectures().size());
        Lecture lecture = schedule.getLectures().get(0);
        // The course code is stored in upper case.
        assertEquals("IN1000", lecture.courseCode);
        assertEquals("R1", lecture.roomName);
        assertEquals("B1", lecture.buildingName);
        // A staff entry with no name reads Unassigned and one with no id gives the string null, so
        // both arrays keep one slot per staff entry.
        assertArrayEquals(new String[]{"Unassigned", "Kari"}, lecture.lecturerName);
        assertArrayEquals(new String[]{"a", "null"}, lecture.lecturerId);
        assertNull(lecture.status);

        // A missing page or one that is not JSON marks the schedule corrupt rather than throwing.
        assertTrue(new Schedule((String) null, "in1000").isCorrupt);
        assertTrue(new Schedule("<html>no lectures</html>", "in1000").isCorrupt);
    }

    @Test
    public void lecturesSortByDateAcrossMonthsAndYears() {
        // Text order of these strings differs from date order: the one starting 01 sorts first as
        // text but last by date.
        List<Lecture> lectures = new ArrayList<>(Arrays.asList(on("01-02-2027-10-15"),
                on("31-12-2026-10-15"), on("05-12-2026-08-15")));
        Collections.sort(lectures, new LectureDateComparator());
        assertEquals("05-12-2026-08-15", lectures.get(0).dateTime);
        assertEquals("01-02-2027-10-15", lectures.get(2).dateTime);
    }

    @Test
    public void onlyLecturesBeforeTodayAreOutdated() {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy-HH-mm");
        GregorianCalendar day = new GregorianCalendar();
        // The activity is only built, not created; the check runs without onCreate.
        CourseOverview overview = Robolectric.buildActivity(CourseOverview.class).get();
        // A lecture at this minute today is not outdated.
        assertFalse(overview.isOutDatedLecture(on(format.format(day.getTime()))));
        day.add(Calendar.DAY_OF_YEAR, -1);
        // Yesterday at 23:00 is outdated.
        day.set(Calendar.HOUR_OF_DAY, 23);
        assertTrue(overview.isOutDatedLecture(on(format.format(day.getTime()))));
    }

    @Test
    public void savingACourseAgainReplacesItAndRemovingDropsIt() {
        Context context = Screens.context();
        // An empty database gives null, not an empty list.
        assertNull(DatabaseHandler.getCoursesFromDatabase(context));
        Course course = new Course("IN1000", "Programming");
        course.setSelScheds(new String[]{"GR1", "GR2"});
        DatabaseHandler.saveCourseToDatabase(context, course);
        DatabaseHandler.saveCourseToDatabase(context, new Course("MAT1100", "Calculus"));
        // Saving IN1000 again replaces its name and drops its saved groups; the count stays at 2
        // and IN1000 comes first.
        DatabaseHandler.saveCourseToDatabase(context, new Course("IN1000", "Programming in Java"));

        List<Course> courses = DatabaseHandler.getCoursesFromDatabase(context);
        assertEquals(2, courses.size());
        assertEquals("Programming in Java", courses.get(0).getCourseName());
        assertNull(courses.get(0).getPrevSelScheds());

        // Saving the first object again brings back GR1 and GR2.
        DatabaseHandler.saveCourseToDatabase(context, course);
        assertArrayEquals(new String[]{"GR1", "GR2"},
                DatabaseHandler.getCourseById(context, "IN1000").getPrevSelScheds());
        // Removing returns true only when the course was there, so the second call returns false.
        assertTrue(DatabaseHandler.removeCourseFromDatabase(context, "IN1000"));
        assertFalse(DatabaseHandler.removeCourseFromDatabase(context, "IN1000"));
        assertEquals(1, DatabaseHandler.getCoursesFromDatabase(context).size());
    }
}
