/*
 * Checks the main screen: the disclaimer on first start only, the course code field with its
 * Search button and Go action, the list of saved courses, deleting checked courses, select all,
 * and the rate item. Each test starts MainActivity with an empty intent, and mainWithTwoCourses
 * saves two courses first. The recents table puts a divider after each course row, so course rows
 * sit at even indexes.
 */
package no.rentelor.uiocourses;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static no.rentelor.uiocourses.Screens.click;
import static no.rentelor.uiocourses.Screens.context;
import static no.rentelor.uiocourses.Screens.start;
import static no.rentelor.uiocourses.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity main() {
        return start(MainActivity.class, new Intent());
    }

    static MainActivity mainWithTwoCourses() {
        DatabaseHandler.saveCourseToDatabase(context(), new Course("IN1000", "Programming"));
        DatabaseHandler.saveCourseToDatabase(context(), new Course("MAT1100", "Calculus"));
        return main();
    }

    static TableLayout recents(MainActivity main) {
        return main.findViewById(R.id.tableLayout_recentCourses);
    }

    @Test
    public void disclaimerOnlyOnFirstStart() {
        // The first start shows the Disclaimer dialog as a fragment; a second start in the same
        // test adds no fragment.
        MainActivity first = main();
        assertTrue(first.getSupportFragmentManager().getFragments().get(0) instanceof InfoDialog);
        assertEquals("Disclaimer", String.valueOf(shadowOf(Screens.dialog()).getTitle()));
        assertTrue(main().getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void courseCodeOpensCourseOverview() {
        MainActivity main = main();
        EditText input = main.findViewById(R.id.courseCodeInput);
        // A one-letter code is refused with a toast and starts nothing.
        input.setText("a");
        click(main.getWindow().getDecorView(), "Search");
        assertEquals("Please enter a course code", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        input.setText("in1000");
        click(main.getWindow().getDecorView(), "Search");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseOverview.class.getName(), started.getComponent().getClassName());
        // The code reaches CourseOverview as the courseId extra exactly as typed, in lower case.
        assertEquals("in1000", started.getStringExtra("courseId"));

        input.setText("mat1100");
        // The keyboard's Go action does the same as Search.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("mat1100", shadowOf(main).getNextStartedActivity().getStringExtra("courseId"));
    }

    @Test
    public void savedCoursesAreListedAndOpen() {
        MainActivity main = mainWithTwoCourses();
        // Index 2 is the second course row, MAT1100, because a divider follows each row.
        View row = recents(main).getChildAt(2);
        assertEquals("MAT1100", text(row, R.id.course_id_text));
        assertEquals("Calculus", text(row, R.id.course_desc_text));
        row.performClick();
        assertEquals("MAT1100", shadowOf(main).getNextStartedActivity().getStringExtra("courseId"));
    }

    @Test
    public void checkedCoursesAreDeleted() {
        MainActivity main = mainWithTwoCourses();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The delete item stays hidden until a course is checked.
        assertFalse(toolbar.getMenu().findItem(R.id.delete_courses).isVisible());

        recents(main).getChildAt(0).findViewById(R.id.selectedBox).performClick();
        // Drains the main looper so any menu refresh the click posted has run.
        shadowOf(getMainLooper()).idle();
        assertTrue(toolbar.getMenu().findItem(R.id.delete_courses).isVisible());

        shadowOf(main).clickMenuItem(R.id.delete_courses);
        // Deleting removes IN1000 from the database and leaves the table as one row plus its
        // divider.
        assertNull(DatabaseHandler.getCourseById(main, "IN1000"));
        assertEquals(1, DatabaseHandler.getCoursesFromDatabase(main).size());
        assertEquals(2, recents(main).getChildCount());
        assertEquals("MAT1100", text(recents(main).getChildAt(0), R.id.course_id_text));
    }

    @Test
    public void selectAllChecksEveryRow() {
        MainActivity main = mainWithTwoCourses();
        // The header box checks every course row's box; the loop steps by 2 to skip dividers.
        main.findViewById(R.id.main_selected_box).performClick();
        for (int i = 0; i < recents(main).getChildCount(); i += 2) {
            assertTrue(((CheckBox) recents(main).getChildAt(i).findViewById(R.id.selectedBox)).isChecked());
        }
    }

    @Test
    public void rateOpensTheStore() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.rate_app);
        // Rating opens the store's market URI with the app's package id.
        assertEquals("market://details?id=no.rentelor.uiocourses",
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
