/*
 * JUnit rule plus static helpers that drive the app's screens under Robolectric. Before each test
 * the rule starts the university site as an HttpServer and makes Robolectric's paused AsyncTask
 * shadow run each task at once on the calling thread, so a download finishes inside the call that
 * started it; after the test the server is stopped. The helpers set screens up, find views by id
 * or by their text, click them or a dialog's buttons, and drain the main looper after each action
 * so its effects are visible to the next assertion.
 */
package no.rentelor.uiocourses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import uio.UniversitySite;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens in tests, with the stand-in university site running. */
class Screens extends ExternalResource {

    /**
     * Set in before and needed by after to stop the same server.
     */
    HttpServer site;

    @Override
    protected void before() throws Exception {
        site = UniversitySite.start();
        // Runs each task synchronously, so a screen's download has ended by the time launch
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        UniversitySite.stop(site);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return launch(screen, intent).get();
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible; idling
        // then runs anything those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    static CourseOverview course(String code) {
        return courseScreen(code).get();
    }

    static ActivityController<CourseOverview> courseScreen(String code) {
        return launch(CourseOverview.class, new Intent().putExtra("courseId", code));
    }

    /** Turns the device: the screen and its open dialog are made anew, and no new download runs. */
    static <T extends Activity> T turn(ActivityController<T> screen) {
        // Replaces the executor with one that drops every task, so downloads the recreated screen
        // starts never run; before sets it back at the next test.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // recreate destroys and rebuilds the activity through the controller, and the open dialog
        // fragment is restored with the new one.
        screen.recreate();
        shadowOf(getMainLooper()).idle();
        return screen.get();
    }

    /** The lecture rows of a course overview: the table's children alternate row and divider. */
    static List<View> rows(CourseOverview overview) {
        TableLayout table = overview.findViewById(R.id.TableLayout_scheduleTable);
        List<View> rows = new ArrayList<>();
        // Even indexes hold rows and odd ones dividers; e.g. five children give rows at 0, 2 and
        // 4.
        for (int i = 0; i < table.getChildCount(); i += 2) {
            rows.add(table.getChildAt(i));
        }
        return rows;
    }

    static String text(View view, int id) {
        // Throws ClassCastException if the view with that id is not a TextView, and
        // NullPointerException if no view has it.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the first row titled title and opens the lecture screen it starts. */
    static LectureOverview lecture(CourseOverview overview, String title) {
        for (View row : rows(overview)) {
            if (text(row, R.id.title_text).equals(title)) {
                row.performClick();
                // The click only records the intent, so the lecture screen is set up here with it;
                // getNextStartedActivity also removes it from the record.
                return start(LectureOverview.class, shadowOf(overview).getNextStartedActivity());
            }
        }
        // Fails the test when no row has that title.
        throw new AssertionError("no lecture " + title);
    }

    static View byText(View view, String text) {
        // Depth first in child order; the first exact, case-sensitive match wins, and null means
        // no view has the text.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(View root, String text) {
        // Throws NullPointerException when no view has the text.
        byText(root, text).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks a button of the latest alert dialog. */
    static void press(int button) {
        // Acts on the alert dialog Robolectric recorded last.
        dialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static android.app.Application context() {
        // The application of the current test.
        return RuntimeEnvironment.getApplication();
    }
}
