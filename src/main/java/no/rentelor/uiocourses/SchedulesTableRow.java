/*
 * A selectable table row for one schedule choice, built from a code string of the form
 * "code;label". For example, "A1;Group 1" keeps "A1" as scheduleCode and shows "Group 1" as the
 * checkbox text. Clicking the row or the checkbox flips the row's own selected flag, and
 * setChecked sets the checkbox to match it. isSelected reports that flag rather than the view's
 * built-in selected state.
 */
package no.rentelor.uiocourses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

@SuppressLint("ViewConstructor")
class SchedulesTableRow extends TableRow implements View.OnClickListener {

    LinearLayout linearLayout;
    CheckBox checkBox;
    String scheduleCode;
    /**
     * Kept apart from the checkbox's own state and changed only through setChecked.
     */
    boolean selected;


    public SchedulesTableRow(Context c, String scheduleCode) {

        super(c);

        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.setOnClickListener(this);
        this.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

        this.selected = false;

        // The string must contain a semicolon, or reading part [1] fails. Any parts after the
        // second are ignored.
        String[] scheduleCodeParts = scheduleCode.split(";");

        this.scheduleCode = scheduleCodeParts[0];

        linearLayout = (LinearLayout) inflater.inflate(R.layout.schedule_selector_row_template, null);

        checkBox = (CheckBox) linearLayout.findViewById(R.id.checkBox);
        checkBox.setChecked(false);
        // A direct click first flips the box itself while the flag still holds the old value.
        // onClick then sets both to the flipped flag, so they agree. Example: flag false, the box
        // turns true, onClick calls setChecked(true).
        checkBox.setOnClickListener(this);  // this is called if directly clicking the checkbox instead of the whole text (then it is removed by it self, but still calls onclick because of checked listener)
        checkBox.setText(scheduleCodeParts[1]);

        this.addView(linearLayout);
    }

    @Override
    public void onClick(View v) {

        if (this.isSelected()) {
            setChecked(false);
        } else {
            setChecked(true);
        }
    }

    @Override
    public boolean isSelected() {

        return this.selected;
    }

    public void setChecked(boolean checked) {

        checkBox.setChecked(checked);
        if (checked) {
            this.selected = true;
        } else {
            this.selected = false;
        }
    }

    public String getScheduleCode() {

        return this.scheduleCode;
    }

}
