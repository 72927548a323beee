/*
 * Builds one clickable schedule row per lecture and opens the detail screen for that lecture when
 * the row is tapped. The constructor inflates the row template, appends it and a thin divider to
 * the given table, and fills it from the lecture's fields. onClick packs the same lecture into
 * string extras that LectureOverview splits apart again.
 */
package no.rentelor.uiocourses;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

/*
    LectureTableRow populates a schedule overview table with lectures found
    within a given course schedule. Every row in the table represents a
    lecture. Rows are populated with a title, a date and a lecture room,
    and with the lecture status if there is one.
 */

class LectureTableRow implements View.OnClickListener{

    /**
     * Kept for onClick, which starts LectureOverview from this context.
     */
    Context context;
    Lecture lecture;

    public LectureTableRow(  Context c,
                             Lecture lecture,
                             TableLayout tableLayout,
                             @SuppressWarnings("unused") boolean isOneRow){

        // Inflated with no parent, so the row joins the table only through the addView call below.
        LinearLayout row = (LinearLayout) ((LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.schedule_row_template, null);
        this.lecture = lecture;
        this.context = c;
        row.setOnClickListener(this);


        TextView
                classDesc = (TextView) row.findViewById(R.id.title_text),
                status = (TextView) row.findViewById(R.id.status_text),
                startTime = (TextView) row.findViewById(R.id.date_text),
                roomName = (TextView) row.findViewById(R.id.location_text);

        // Divider height in pixels, taken from a dimension resource. Adding the divider right
        // after the row puts a line under every row.
        int height = c.getResources().getDimensionPixelSize(R.dimen.tablerow_divider_dimen_small);
        View view = new View(c);
        view.setBackground(c.getDrawable(R.color.dividerColor));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));


        tableLayout.addView(row);
        tableLayout.addView(view);

        // "dd-MM-yyyy-HH-mm" becomes "dd/MM/yyyy HH:mm". For example, hour part 10 and minute part
        // 15 show as 10:15.
        String[] dateTime = lecture.dateTime.split("-");
        String date = dateTime[0] + "/" + dateTime[1] + "/" + dateTime[2];
        String start = dateTime[3] + ":" + dateTime[4];

        date += " " + start;

        startTime.setText(date);
        roomName.setText(lecture.roomName);
        classDesc.setText(lecture.classTitle);
        // The status text is filled and made visible only when a status exists; the short Lecture
        // constructor leaves it null.
        if (lecture.status != null) {
            String status_text = "(" + lecture.status.toUpperCase() + ")";
            status.setText(status_text);
            status.setVisibility(View.VISIBLE);
        }

    }

    /*
        onClick listener. On click opens lecture overview and supplies relevant
        data to the overview so that overview UI can be populated
     */

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(context, LectureOverview.class);
        intent.putExtra("lectureDesc", lecture.classTitle);
        // Both values are joined with ";" because LectureOverview splits them on ";" and reads
        // index 1. A null endTime or buildingName is concatenated as the text "null".
        intent.putExtra("lectureTime", lecture.dateTime + ";" + lecture.endTime);
        intent.putExtra("lectureRoom", lecture.roomName + ";" + lecture.buildingName);
        intent.putExtra("courseCode", lecture.courseCode);
        intent.putExtra("gMapURL", lecture.gMapURL);
        String status = "";

        // Sent as an empty string instead of null, because LectureOverview calls equals on it.
        if (lecture.status != null) {
            status = lecture.status;
        }
        intent.putExtra("lectureStatus", status);

        String lecturers = "";

        // The names are joined with ", ", so {"A","B"} gives "A, B". LectureOverview splits on
        // that same separator to put each name on its own line.
        for (int j = 0; j < lecture.lecturerName.length; j++){
            if (j < 1){
                lecturers += lecture.lecturerName[j];
            } else {
                lecturers += ", " + lecture.lecturerName[j];
            }
        }

        intent.putExtra("lectureLecturers", lecturers);
        context.startActivity(intent);
    }
}
