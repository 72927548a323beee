/*
 * Downloads one schedule page off the UI thread, parses it into a Schedule and hands it to a
 * CreateScheduleTask. execute must get the schedule code as its first argument. doInBackground
 * appends that code and a seconds timestamp to the course's semester page URL, fetches the text
 * and builds the Schedule. An IOException in getTextFromCourseSite sets corruptPage and
 * errorMessage. onPostExecute reads them on the UI thread to choose between cst.threadFinished and
 * reporting the failure to the CourseOverview.
 */
package no.rentelor.uiocourses;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class MakeAScheduleTask extends AsyncTask<String, Void, String> {

    String url;
    Schedule schedule;
    CourseOverview co;
    CreateScheduleTask cst;
    /**
     * Set only by getTextFromCourseSite when an IOException occurs. A page that downloads but
     * holds no schedule data leaves this false and is flagged by Schedule.isCorrupt instead.
     */
    boolean corruptPage = false;
    /**
     * The default text is replaced by the exception's message on failure, and that message may be
     * null.
     */
    String errorMessage;

    public MakeAScheduleTask(CourseOverview co, CreateScheduleTask cst) {

        this.co = co;
        this.cst = cst;
        // The base URL is read once here, so co.course must already be set when the task is
        // constructed.
        this.url = co.course.getSemesterPage();
        errorMessage = "An unknown error occured!";
    }

    protected String doInBackground(String... scheduleCode) {

        // The timestamp is whole seconds, for example 12345678 ms gives 12345, so the request URL
        // changes every second. Only the first argument is used.
        String completeUrl = this.url + scheduleCode[0] + "&t=" + (System.currentTimeMillis() / 1000);
        String pageText = getTextFromCourseSite(completeUrl);

        // The Schedule is built even when pageText is null, and Schedule then marks itself
        // corrupt.
        schedule = new Schedule(pageText, co.courseCode);
        // The result value is unused; the Schedule is passed on through the field.
        return null;
    }

    protected void onPostExecute(String unUsed) {
        if (!corruptPage) {
            cst.threadFinished(schedule);
        } else {
            cancel(errorMessage);
        }
    }

    /**
     * Converts url site to a String
     * @param url The url
     * @return site as a String
     */
    public String getTextFromCourseSite(String url) {

        StringBuilder stringHTML = new StringBuilder();
        String html = null;
        URL urlURLobject = null;
        HttpURLConnection urlConnection = null;
        InputStream is;
        int read;

        try {
            urlURLobject = new URL(url);
            urlConnection = (HttpURLConnection) urlURLobject.openConnection();
            // Timeouts are 10 s for reading and 15 s for connecting. A timeout is an IOException
            // and lands in the catch below.
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            is = urlConnection.getInputStream();
            // InputStreamReader without a charset decodes with the platform default. Characters
            // are appended one at a time until read returns -1.
            BufferedReader r = new BufferedReader(new InputStreamReader(is));

            read = r.read();
            while (read != -1) {
                stringHTML.append((char)read);
                read = r.read();
            }

            // html stays null whenever any step above throws.
            html = stringHTML.toString();
        } catch (IOException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            corruptPage = true;
        } finally {
            // The connection is disconnected on both success and failure. The null check covers a
            // bad URL that never opened a connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return html;
    }

    public void cancel(String errorMessage) {
        co.onDownloadPageFailed(errorMessage);
        // The failure is reported to the CourseOverview first, then the task is marked cancelled
        // without interrupting it.
        this.cancel(false);
    }
}
