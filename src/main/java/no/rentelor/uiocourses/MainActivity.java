/*
 * Main screen. It opens CourseOverview for a course code the user types in, and it lists the
 * recent courses stored by DatabaseHandler in a table where every row carries a selection
 * checkbox. The recentsTable view is the only record of which rows are selected. The select-all
 * box, the row checkboxes, the delete menu item and removeSelected all scan its children for
 * checkboxes. Every change to the selection calls invalidateOptionsMenu, so onPrepareOptionsMenu
 * shows the delete item only while at least one row is checked. Deleting removes the course codes
 * from the database and then rebuilds the whole table.
 */
package no.rentelor.uiocourses;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Each course adds two children: an inflated row and a divider View that has no id. Its child
     * count is therefore twice the number of courses. The scanning methods find no selectedBox in
     * the dividers and skip them through their null checks.
     */
    TableLayout recentsTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main_new);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final EditText editText = (EditText) findViewById(R.id.courseCodeInput);
        // Only the keyboard's Go action is handled here. Any other action returns false and is
        // left to the default handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // goCourseOverview silently ignores codes shorter than two characters, so no
                    // toast appears on this path.
                    goCourseOverview(editText.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        recentsTable = (TableLayout) findViewById(R.id.tableLayout_recentCourses);
        // recentsTable has to be assigned first, because createRecentsTable writes its rows into
        // it.
        createRecentsTable();

        // The first-startup check runs before this launch is registered with DatabaseHandler.
        if(DatabaseHandler.isFirstTimeStartup(this)) {
            displayDisclaimer();
        }
        DatabaseHandler.registerStartup(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rating first tries the store app's URI. If no activity handles it,
        // ActivityNotFoundException falls back to the same package page opened as a web URI.
        // NO_HISTORY keeps the opened screen out of the back stack.
        if (item.getItemId() == R.id.rate_app) {
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
            }
        } else if (item.getItemId() == R.id.delete_courses) {
            removeSelected();
        }
        // Returns false for every item, including the two it has just handled.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs again after each invalidateOptionsMenu call, so the delete item follows the current
        // checkbox state.
        MenuItem rubbisButton = menu.findItem(R.id.delete_courses);

        if (hasCourseSelected()) {
            rubbisButton.setVisible(true);
            Drawable drawable = rubbisButton.getIcon();
            // The icon animation is started only when the drawable is Animatable. Any other icon
            // is simply shown.
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } else {
            rubbisButton.setVisible(false);
        }
        return true;
    }

    /**
     * Launch the course overview screen of the entered course code
     */
    public void courseOverview(View v) {

        EditText editText = (EditText) findViewById(R.id.courseCodeInput);
        String text = editText.getText().toString();

        // At least two characters are required. For example, "A" or empty text gets the toast,
        // while "IN" is passed on.
        if (text.length() > 1) {
            goCourseOverview(text);
        } else {
            makeToast(getString(R.string.main_please_enter_course_code));
        }
    }

    /**
     * Code to start an intent going to the course overview of a course code
     */
    public void goCourseOverview(String courseCode) {
        // The same two-character guard covers the keyboard and recents paths, where a shorter code
        // does nothing.
        if (courseCode.length() > 1) {
            Intent i = new Intent(MainActivity.this, CourseOverview.class);
            // The course code travels to CourseOverview as the "courseId" extra.
            i.putExtra("courseId", courseCode);
            startActivity(i);
        }
    }

    /**
     * Creates a Toast (A "popup")
     */
    public void makeToast (String text) {
        Context context = getApplicationContext();
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Populate the Recent Courses
     */
    public void createRecentsTable() {

        // A null result leaves the table exactly as it was. An empty list clears it and adds
        // nothing.
        ArrayList<Course> courses = DatabaseHandler.getCoursesFromDatabase(this);
        if (courses != null) {

            // If it already has been created then clear it
            if (recentsTable.getChildCount() > 0) {
                // Clearing is needed because removeSelected calls this method again. Without it,
                // the new rows would be appended after the old ones.
                recentsTable.removeAllViews();
            }

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Add all the courses in the list to the Recents Table
            for (Course course : courses) {
                // The row is inflated without a parent and attached only by the addView call
                // below. Its id and description texts come from the Course.
                TableRow row = (TableRow) inflater.inflate(R.layout.recent_row_template, null);

                TextView courseIdText = (TextView) row.findViewById(R.id.course_id_text);
                TextView courseDescText = (TextView) row.findViewById(R.id.course_desc_text);

                courseIdText.setText(course.getCourseId());
                courseDescText.setText(course.getCourseName());

                // Divider between the rows
                int height = getResources().getDimensionPixelSize(R.dimen.tablerow_divider_dimen_small);
                View view = new View(this);
                view.setBackground(this.getDrawable(R.color.dividerColor));
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

                recentsTable.addView(row);
                recentsTable.addView(view);
            }
        }
    }

    /**
     * Fires an intent to open the course overview
     */
    public void goCourseOverviewFromRecents(View v) {

        // v is the clicked view, so it must contain course_id_text; the code is read from that
        // row's own text.
        TextView textView = (TextView) v.findViewById(R.id.course_id_text);
        goCourseOverview(textView.getText().toString());
    }

    public void onSelectAllClicked(View v) {

        // The new state of the select-all box is copied to every row checkbox.
        CheckBox checkBox = (CheckBox) findViewById(R.id.main_selected_box);
        changeAllSelectedCourses(checkBox.isChecked());
    }

    private void changeAllSelectedCourses(boolean selected) {

        int totalChildren = recentsTable.getChildCount();

        for (int i=0; i<totalChildren; i++) {
            // Dividers return null here and are skipped.
            CheckBox checkBox = (CheckBox) recentsTable.getChildAt(i).findViewById(R.id.selectedBox);

            if (checkBox != null) {
                checkBox.setChecked(selected);
            }
        }
        // Refreshes the menu so the delete item matches the new selection.
        invalidateOptionsMenu();
    }

    public void removeSelected() {

        // Taking the count once is valid because no views are removed inside the loop. Only
        // database entries are deleted, and the table is rebuilt afterwards.
        int totalChildren = recentsTable.getChildCount();

        for (int i=0; i<totalChildren; i++) {

            View child = recentsTable.getChildAt(i);

            CheckBox checkBox = (CheckBox) child.findViewById(R.id.selectedBox);
            if (checkBox != null && checkBox.isChecked()) {

                TextView textView = (TextView) child.findViewById(R.id.course_id_text);
                if (textView != null) {

                    // Each checked row is deleted by its course code text. Any successful removal
                    // unchecks the select-all box. A failed removal leaves that box unchanged.
                    boolean success = DatabaseHandler.removeCourseFromDatabase(getApplicationContext(), textView.getText().toString());
                    if (success) {

                        CheckBox allSelected = (CheckBox) findViewById(R.id.main_selected_box);
                        allSelected.setChecked(false);
                    }
                }
            }
        }
        // Rebuilding from the database reinflates every remaining row. The menu is then refreshed
        // so the delete item reflects the new rows.
        createRecentsTable();
        invalidateOptionsMenu();
    }

    public void onCourseSelected(View v) {

        // Checked and total checkboxes are counted to keep the select-all box in step. For
        // example, with 3 rows: 3 checked sets it, 2 checked leaves it as it was, and 0 checked
        // clears it.
        int checkedBoxes = 0;
        int totalNumCheckBoxes = 0;
        int totalChildren = recentsTable.getChildCount();

        for(int i=0; i<totalChildren; i++) {
            CheckBox checkBox = (CheckBox) recentsTable.getChildAt(i).findViewById(R.id.selectedBox);

            if (checkBox != null && checkBox.isChecked()) {
                checkedBoxes++;
            }
            if (checkBox != null) {
                totalNumCheckBoxes++;
            }
        }

        CheckBox checkBox = (CheckBox) findViewById(R.id.main_selected_box);

        // When only some rows are checked, the select-all box is left unchanged.
        if (checkedBoxes == totalNumCheckBoxes && checkedBoxes > 0) {
            checkBox.setChecked(true);
        }
        if (checkedBoxes > 0) {  // course was selected so more actions are shown
            invalidateOptionsMenu();
        } else {
            checkBox.setChecked(false);
            invalidateOptionsMenu();
        }
    }

    private boolean hasCourseSelected() {

        // Returns at the first checked row found. An empty table gives false.
        int totalChildren = recentsTable.getChildCount();

        for (int i=0; i<totalChildren; i++) {

            View child = recentsTable.getChildAt(i);
            CheckBox checkBox = (CheckBox) child.findViewById(R.id.selectedBox);

            if (checkBox != null && checkBox.isChecked()) {
                return true;
            }
        }
        return false;
    }

    private void displayDisclaimer() {

        InfoDialog dialog = InfoDialog.newInstance(getString(R.string.disclaimer_title), getString(R.string.disclaimer_message));
        // The dialog is shown through the support fragment manager with no tag.
        dialog.show(getSupportFragmentManager(), null);
    }
}
