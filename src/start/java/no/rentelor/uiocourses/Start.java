/*
 * Runs the app's launcher screen inside one JUnit run under Robolectric and prints each screen's
 * visible text, so the app can be tried from the command line without a device. main hands an
 * optional course code to the test through a system property, runs App, prints the trace of each
 * failure and exits with 0 only when every test passed. App.run looks up the launcher activity
 * through the package manager, and report and print walk each view tree depth first to produce the
 * output.
 */
package no.rentelor.uiocourses;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, the Android host here, with the stand-in for the university's
 * site running, and prints what each screen shows. Given a course code, it types it on the main
 * screen, sends Go and prints the course's screen once it has loaded.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            // JUnitCore builds App itself with no arguments, so the course code cannot be passed
            // in directly; the system property carries it into run.
            System.setProperty("start.course", args[0]);
        }
        Result result = JUnitCore.runClasses(App.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status is 0 only if the run had no failures, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class App {

        /**
         * The rule starts the university site before run and stops it afterwards, so screens that
         * load course data have a server to reach.
         */
        @Rule
        public Screens screens = new Screens();

        @Test
        public void run() throws Exception {
            // Resolves the launcher activity as a home screen would: ACTION_MAIN with the LAUNCHER
            // category, limited to this package; get(0) takes the first match and throws
            // IndexOutOfBoundsException if there is none.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(Screens.context().getPackageName());
            String name = Screens.context().getPackageManager()
                    .queryIntentActivities(launch, 0).get(0).activityInfo.name;
            Activity activity = show(Class.forName(name).asSubclass(Activity.class), launch);
            String course = System.getProperty("start.course");
            if (course != null) {
                EditText input = activity.findViewById(R.id.courseCodeInput);
                input.setText(course);
                // Robolectric records an activity the app starts instead of launching it, so the
                // intent is read back from the shadow on the next line.
                input.onEditorAction(EditorInfo.IME_ACTION_GO);
                Intent next = shadowOf(activity).getNextStartedActivity();
                // No recorded intent means the main screen refused the code, for example one too
                // short, so the main screen is printed again to show its toast.
                if (next == null) {
                    report(activity);
                    return;
                }
                // The recorded intent names its target class; that class is set up with the same
                // intent so its extras, such as the course code, reach it.
                show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
        }

        static Activity show(Class<? extends Activity> screen, Intent intent) {
            // Screens.start sets the activity up and drains the main looper, and the rule runs
            // background tasks inline, so the printout includes what loading put on screen.
            Activity activity = Screens.start(screen, intent);
            report(activity);
            return activity;
        }

        /** Prints the screen as it stands, its open dialogs and the app's latest toast, if any. */
        static void report(Activity activity) {
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            // ShadowDialog keeps every dialog shown during the run, so only those still showing
            // and owned by this activity are printed; dialogs of earlier screens are left out.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                    System.out.println("-- dialog");
                    print(dialog.getWindow().getDecorView());
                }
            }
            // Nothing here clears the toast record, so on a later screen this can print a toast
            // shown on an earlier one.
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("-- toast\n" + ShadowToast.getTextOfLatestToast());
            }
        }

        static void print(View view) {
            // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Empty text views are skipped; compound buttons get a prefix from their checked
            // state, e.g. a checked box labelled Group 1 prints as [x] Group 1.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String box = view instanceof CompoundButton
                        ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
                System.out.println(box + ((TextView) view).getText());
            }
            // Children are visited in index order, so the output follows the view tree depth
            // first.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
