/*
 * Stores courses as one JSON array string under the "jsons" key of the "courses" SharedPreferences
 * file, plus a first-startup flag in "settings". Every read parses the whole array and every write
 * stores the whole array again, matching entries by their "courseId" field. Saved entries hold
 * courseName, courseId, coursePage, semesterPage and, when present, the previously selected
 * schedule codes. Loaded Course objects get back only the id, name and those selections.
 */
package no.rentelor.uiocourses;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler {


    /**
     * Name of the preferences file; COURSES is the key inside it that holds the JSON array text.
     */
    public static final String STORAGE_COURSES = "courses";
    public static final String COURSES = "jsons";
    public static final String SETTINGS = "settings";
    public static final String PREV_SEL_SCHEDS = "prevSelScheds";


    /**
     * This method returns an ArrayList containing all the Courses stored in the application's
     * shared preferences. If no course is found in the storage, a null object is returned.
     *
     * @param c The context from which the call to this method originates
     * @return ArrayList of Course objects
     */
    public static ArrayList<Course> getCoursesFromDatabase(Context c) {
        // Returns null when nothing was ever saved, but an empty list when the stored array is
        // empty. Entries missing an id or name are skipped, and on a JSONException the courses
        // read so far are returned.
        ArrayList<Course> coursesList = new ArrayList<>();
        SharedPreferences storage;
        storage = c.getSharedPreferences(STORAGE_COURSES, Context.MODE_PRIVATE);
        JSONArray courseArray;
        try {
            if (storage.getString(COURSES, null) == null) {
                Log.i("DatabaseLog", "No storage found, returning null..");
                coursesList = null;
            } else {
                courseArray = new JSONArray(storage.getString(COURSES, null));
                for (int i = 0; i < courseArray.length(); i++) {
                    JSONObject jsonCourse = courseArray.getJSONObject(i);
                    if (jsonCourse.has("courseId") && jsonCourse.has("courseName")) {
                        Course course = new Course(jsonCourse.getString("courseId"), jsonCourse.getString("courseName"));
                        if (jsonCourse.has(PREV_SEL_SCHEDS)) {
                            course.setSelScheds(getPrevSelScheds(jsonCourse));
                        }
                        coursesList.add(course);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return coursesList;
    }

    public static Course getCourseById(Context c, String id) {
        SharedPreferences storage;
        storage = c.getSharedPreferences(STORAGE_COURSES, Context.MODE_PRIVATE);

        JSONArray allJsons;

        // Returns the first entry whose courseId equals the id. An entry without courseId makes
        // get throw, which is caught, so the method returns null.
        if (storage.contains(COURSES)) {
            try {
                allJsons = new JSONArray(storage.getString(COURSES, ""));
                for (int i = 0; i < allJsons.length(); i++) {
                    if (allJsons.getJSONObject(i).get("courseId").equals(id)) {
                        JSONObject jsonCourse = allJsons.getJSONObject(i);
                        Course course = new Course(jsonCourse.getString("courseId"),
                                jsonCourse.getString("courseName"));
                        if (jsonCourse.has(PREV_SEL_SCHEDS)) {
                            course.setSelScheds(getPrevSelScheds(jsonCourse));
                        }
                        return course;
                    }
                }
            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }
        }
        return null;
    }

    public static boolean saveCourseToDatabase(Context c, Course course) {
        boolean saved;
        SharedPreferences storage;
        SharedPreferences.Editor storageEditor;

        storage = c.getSharedPreferences(STORAGE_COURSES, Context.MODE_PRIVATE);
        storageEditor = storage.edit();

        JSONArray allJsons = new JSONArray();
        JSONObject json = new JSONObject();

        // Stays -1 when no entry matches, which appends the course below. Otherwise the first
        // matching entry is replaced in place, keeping the array order.
        int coursePosInArray = -1;

        if (storage.contains(COURSES)) {
            try {
                // If the stored text fails to parse, allJsons keeps the empty array created above,
                // and the save below stores only this course.
                allJsons = new JSONArray(storage.getString(COURSES, ""));

                for (int i = 0; i < allJsons.length(); i++) {
                    if (allJsons.getJSONObject(i).get("courseId").equals(course.getCourseId())) {
                        coursePosInArray = i;
                        break;
                    }
                }
            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }
        }

        try {
            json.put("courseName", course.getCourseName());
            json.put("courseId", course.getCourseId());
            json.put("coursePage", course.getCoursePage());
            json.put("semesterPage", course.getSemesterPage());
            JSONArray prevSelScheds = new JSONArray();
            String[] schedulesArray = course.getPrevSelScheds();
            // With no selections, the key is left out of the fresh object, and because the whole
            // entry is replaced, any earlier saved selections for this course are dropped.
            if (schedulesArray != null) {
                for (String schedule : schedulesArray) {
                    prevSelScheds.put(schedule);
                }
                if (json.has(PREV_SEL_SCHEDS)) {
                    json.remove(PREV_SEL_SCHEDS);
                }
                json.put(PREV_SEL_SCHEDS, prevSelScheds);
            }

            if (coursePosInArray != -1) {
                allJsons.put(coursePosInArray, json);
            } else {
                allJsons.put(json);
            }
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // next read in this process already sees the change; true means the write was queued.
            storageEditor.putString(COURSES, allJsons.toString()).apply();
            Log.i("DatabaseLog", "Course saved! " + course.getCourseId());
            saved = true;
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            saved = false;
        }
        return saved;
    }

    public static boolean removeCourseFromDatabase(Context c, Course course) {
        return removeCourseFromDatabase(c, course.getCourseId());
    }

    public static boolean removeCourseFromDatabase(Context c, String course) {
        SharedPreferences storage;
        SharedPreferences.Editor storageEditor;

        storage = c.getSharedPreferences(STORAGE_COURSES, Context.MODE_PRIVATE);
        storageEditor = storage.edit();

        if (storage.contains(COURSES)) {
            try {
                // Only the first entry with a matching id is removed before returning true; false
                // means no match or no stored data.
                JSONArray allJsons = new JSONArray(storage.getString(COURSES, ""));
                for (int i = 0; i < allJsons.length(); i++) {
                    if (allJsons.getJSONObject(i).get("courseId").equals(course)) {
                        allJsons.remove(i);
                        storageEditor.putString(COURSES, allJsons.toString());
                        storageEditor.apply();

                        Log.i("DatabaseLog", "Deleted course: " + course);

                        // Reads storage again only to log the result; it does not affect the
                        // return value.
                        if (getCourseById(c, course) == null) {
                            Log.i("DatabaseLog", "Remove successful");
                        }
                        return true;
                    }
                }
            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }
        }
        return false;
    }

    private static String[] getPrevSelScheds(JSONObject jsonCourse) {
        JSONArray prevSelSchedsArray;
        try {
            if (jsonCourse.has(PREV_SEL_SCHEDS)) {
                prevSelSchedsArray = jsonCourse.getJSONArray(PREV_SEL_SCHEDS);
                // An empty array returns null, the same as a missing key, and setSelScheds ignores
                // null, so the course keeps no previous selections.
                if (prevSelSchedsArray.length() != 0) {
                    String[] ss = new String[prevSelSchedsArray.length()];
                    for (int j = 0; j < ss.length; j++) {
                        ss[j] = prevSelSchedsArray.getString(j);
                    }
                    return ss;
                }
            }
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }
        return null;
    }

    public static boolean isFirstTimeStartup(Context context) {
        SharedPreferences storage = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        // Defaults to true until registerStartup writes false.
        return storage.getBoolean("firstTimeStartup", true);
    }

    public static void registerStartup(Context context) {
        SharedPreferences storage = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor storageEditor = storage.edit();
        storageEditor.putBoolean("firstTimeStartup", false);
        storageEditor.apply();
    }
}
