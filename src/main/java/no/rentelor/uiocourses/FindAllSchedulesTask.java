package no.rentelor.uiocourses;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class FindAllSchedulesTask extends AsyncTask<String, Void, String>{

    CourseOverview courseOverview;
    String content;
    ArrayList<String> scheduleCodes;
    boolean corruptPage = false;
    String errorMessage;

    /*
        Constructor
     */

    public FindAllSchedulesTask(CourseOverview courseOverview){
        this.courseOverview = courseOverview;
        scheduleCodes = new ArrayList<>();
        errorMessage = "An unknown error occured!";
    }

    /*
        doInBackground. Downloads html schedule code page from uio site and
        retrieves from the schedule code page the schedule code for each
        schedule for a given course. If schedule code page is corrupt, or
        there is an error with the course code, this task will be cancelled
        and a error message will be shown to the user.
     */

    @Override
    protected String doInBackground(String... params) {

        // A URL under this course-page prefix is rejected without any download, so the user sees
        // the default "unknown error" message.
        if (params[0].contains("http://www.uio.no/studier/emner/")){
            corruptPage = true;
        } else {
            content = getCourseInfo(params[0], params[1]);
            if (content != null){

                if (content.contains(";")) {

                    // The matched line is "CODE;name;scheduleHomeUrl". Index 0 is checked against
                    // the code typed in, index 1 names a new Course, and index 2 is the page
                    // searched for the current semester.
                    String[] strings = content.split(";");

                    if (!strings[0].toUpperCase().equals(params[1].toUpperCase())){

                        corruptPage = true;

                        errorMessage = courseOverview.
                                      getString(R.string.err_course_code_mismatch);

                        // The returned value is not what decides success. onPostExecute looks only
                        // at corruptPage, which is why each failure branch sets it.
                        return null;

                    } else {

                        String courseSite = navigateToCourseSite(strings[2]);

                        if (courseSite != null) {

                            // This must run before putSemesterPage below, because getSchedules
                            // sets courseOverview.baseCoursePageUrl. An IOException inside it sets
                            // corruptPage but does not stop the steps below.
                            getSchedules(courseSite);


                            Course course = DatabaseHandler.
                                    getCourseById(courseOverview, strings[0]);


                            // A course already stored in the database keeps its saved state, such
                            // as earlier selections. Otherwise a new Course is built from the code
                            // and name on the list line.
                            if (course == null){
                                course = new Course(strings[0], strings[1]);
                            }

                            // These activity fields are written on the background thread and read
                            // in onPostExecute on the UI thread.
                            courseOverview.scheduleCodes = scheduleCodes;

                            course.putSemesterPage(courseOverview.baseCoursePageUrl);

                            courseOverview.course = course;

                        } else {
                            corruptPage = true;
                        }

                    }

                } else {
                    corruptPage = true;
                }
            } else {
                corruptPage = true;
            }

        }

        return content;
    }

    /*
        onPostExecute. Updates the UI with information about a given course.
        If the course only has one schedule, this course will skip the
        choose schedule dialog and go straight to completing the download
        task. If a course has multiple schedules, the choose schedule dialog
        will be spawned.
     */

    @Override
    protected void onPostExecute(String s) {
        if (!corruptPage) {
            courseOverview.findViewById
                    (R.id.course_overview_progress_bar).setVisibility(View.GONE);

            courseOverview.updateTitleView();

            // With more than one schedule the user picks from a list, unless an earlier selection
            // exists. Zero or one schedule goes straight to createSelectedSchedules.
            if (courseOverview.scheduleCodes.size() > 1) {

                courseOverview.prepareSchedulesList();

                if (courseOverview.course.prevSelScheds != null
                        && courseOverview.course.prevSelScheds.length > 0){
                    courseOverview.createSelectedSchedules();
                } else {
                    courseOverview.showSchedulesList(null);
                }
            } else {
                courseOverview.createSelectedSchedules();
            }
        } else {
            // This calls the String overload below, not AsyncTask.cancel(boolean).
            cancel(errorMessage);
        }

    }

    /*
        getSchedules. Looks through the contents of the html schedule code
        page and adds all the schedules to the scheduleCodes String array
        containing all the schedule codes/descriptions for the given course.
     */

    public void getSchedules(String strUrl){
        Log.i("URL: ", strUrl);
        String page;
        if (strUrl != null){
            HttpURLConnection connection = null;
            try{

                URL url = new URL(strUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();
                InputStream stream = connection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(stream));
                page = "";
                String line = in.readLine();
                String scheduleCode = "";
                // Everything from "/index" on is dropped to get the section base. For example,
                // ".../h24/timeplan/index.html" gives
                // ".../h24/timeplan/?action=course-schedule&section=".
                String coursePageUrltmp[] = strUrl.split("/index");
                courseOverview.baseCoursePageUrl = coursePageUrltmp[0] + "/?action=course-schedule&section=";
                boolean foundSchedules = false;
                while(line != null){
                    // An accordion line carries the schedule code in its id attribute. The line
                    // after it must hold the description after "'>", or the page is corrupt. Each
                    // entry is stored as "code;description".
                    if (line.contains("accordion") && line.contains("id=\"")){
                        scheduleCode = line.split("id=\"")[1].replace("\">", "");
                        page += scheduleCode;
                        line = in.readLine();
                        String[] tmpArray = line == null ? new String[0] : line.split("\'>");
                        if (tmpArray.length < 2) {
                            throw new IOException("The schedule page of this course could not be read.");
                        }
                        page += ";" + tmpArray[1];
                        foundSchedules = true;
                        scheduleCodes.add(page);
                    }

                    line = in.readLine();
                    // page is cleared on every line so that each entry starts empty.
                    page = "";
                }
                // Only when no accordion entries were found is a single "FOR;Forelesninger" entry
                // added, and only if the FOR section answers.
                if (!foundSchedules && checkIfFORExists("FOR")){
                    page += "FOR";
                    page += ";" + "Forelesninger";
                    scheduleCodes.add(page);
                }



            } catch(IOException e){
                e.printStackTrace();
                corruptPage = true;
                errorMessage = e.getMessage();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Returns true only if the first response line contains "{". Any IOException counts as "no
     * such section".
     */
    private boolean checkIfFORExists(String code){
        String strUrl = courseOverview.baseCoursePageUrl + code;

        HttpURLConnection connection = null;
        try{

            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            InputStream stream = connection.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(stream));
            String line = in.readLine();
            if (line != null && line.contains("{")){
                return true;
            } else {
                return false;
            }

        } catch(IOException e){
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /*
        navigateToCourseSite. Downloads the contents of the schedule home page
        on uio, and finds a link to the html code page for the currently
        active semester for a given course.
     */

    public String navigateToCourseSite(String strUrl){

        HttpURLConnection connection = null;
        try{

            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            InputStream stream = connection.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(stream));

            /*
                Controls which semester to look for. If current month is < july, looks
                for "vYY", else looks for "hYY", where YY represents the last two
                digits of the year.
             */

            Date currentDate = Calendar.getInstance().getTime();
            // Before 1 July local time the spring code "vYY" is searched, otherwise autumn "hYY".
            // For example, 2024 gives "v24" or "h24".
            int year = Calendar.getInstance().get(Calendar.YEAR);
            Date july = new GregorianCalendar(year, Calendar.JULY, 1).getTime();

            String tmpS = "" + year;
            // This takes the last two digits and assumes a four-digit year.
            String yearCheck = tmpS.substring(2);
            String line = in.readLine();
            String lineCheckA  = strUrl + "v" + yearCheck;
            String lineCheckB = strUrl + "h" + yearCheck;
            String lineCheck;

            if (currentDate.compareTo(july) < 0 ){
                lineCheck = lineCheckA;
            } else {
                lineCheck = lineCheckB;
            }

            while (line != null){
                // The first matching line wins. Its href (the text between the first pair of
                // double quotes) is cut at "/index" and "/timeplan/index.html" is appended. For
                // example, ".../v24/index.html" becomes ".../v24/timeplan/index.html".
                if (line.contains(lineCheck) && line.contains("/index")){
                    line = line.split("\"")[1];
                    String coursePageUrltmp[] = line.split("/index");
                    return coursePageUrltmp[0] + "/timeplan/index.html";
                }
                line = in.readLine();
            }

            // Reached only when no line matched the semester link.
            if (lineCheck.equals(lineCheckA)){
                errorMessage = "This course does not have lectures for this semester (Spring).";
            } else {
                errorMessage = "This course does not have lectures for this semester (Autumn).";
            }

            corruptPage = true;

        } catch(IOException e){
            e.printStackTrace();
            corruptPage = true;
            errorMessage = e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;

    }

    /*
        getCourseInfo. Downloads the html page containing information about
        all of the courses available through uio. Searches for the course with
        the specified course code, returns a String containing relevant
        information about the course. Also checks if the course code the user
        entered exists.
     */

    public String getCourseInfo(String strUrl, String courseCode){

        HttpURLConnection connection = null;
        try{

            URL url = new URL(strUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            InputStream stream = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            String line = bufferedReader.readLine();
            // Scanning stops at end of stream, at a line containing "###", or at the first empty
            // line, so entries after these are never seen.
            while (line != null && !line.contains("###") && !line.isEmpty()){
                // The typed code is uppercased but the list's first field is not, so list codes
                // must already be uppercase to match. The whole line is returned.
                if (line.contains(";") && line.split(";")[0].equals(courseCode.toUpperCase())){
                    return line;
                }
                line = bufferedReader.readLine();
            }

            errorMessage = "Could not find specified course. Did you type it correctly?";
            corruptPage = true;


        } catch(IOException e){
            e.printStackTrace();
            corruptPage = true;
            errorMessage = e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    /*
        cancel. Cancels the AsyncTask and tells the course overview activity
        why the task was cancelled.
     */

    public void cancel(String errorMessage){
        // The activity is told the reason before the task is marked cancelled. cancel(false) does
        // not interrupt a running thread.
        courseOverview.onDownloadPageFailed(errorMessage);
        this.cancel(false);
    }
}
