/*
 * Builds the Lecture list for one course from a downloaded schedule page. The text is not parsed
 * as a whole: it is cut at each ',"dtStart' and every piece after the first is wrapped back into a
 * standalone JSON object, then read field by field. isCorrupt is set when the text is null or
 * holds no dtStart at all. The second constructor restores an already parsed list without any
 * parsing.
 */
package no.rentelor.uiocourses;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents a schedule for a course
 */
class Schedule {

    /**
     * The first constructor always leaves this a list, possibly empty. The second stores whatever
     * list it is given.
     */
    ArrayList<Lecture> lectures;
    String courseCode;
    /**
     * Stays false when the restoring constructor is used.
     */
    boolean isCorrupt = false;

    /**
     * Constructor
     * @param stringHtml The page as a long string
     * @param courseCode The course code
     */
    public Schedule(String stringHtml, String courseCode) {

        ArrayList<String> lecturesString;
        this.courseCode = courseCode;
        lecturesString = new ArrayList<>();
        lectures = new ArrayList<>();

        if (stringHtml != null) {

            // Text without any dtStart key counts as corrupt, the same as null text.
            if (stringHtml.contains("\"dtStart")) {

                String[] strings;
                // Example: 'x,"dtStart":1,"weekNr":3' splits into "x" and '":1,"weekNr":3'. The
                // second piece becomes '{"dtStart":1,"weekNr":3}'.
                strings = stringHtml.split(",\"dtStart");

                // Piece 0 is the text before the first delimiter and is never parsed.
                for(int i=0; i< strings.length;i++){//skipping the first piece
                    if(i!=0) {
                        String tempString = "{\"dtStart" + strings[i]+"}";//splitting and add }
                        lecturesString.add(tempString);//adding string piece by piece
                    }
                }
                // A malformed piece is logged and skipped, the others are still parsed, and
                // isCorrupt stays false.
                JSONObject json;
                JSONArray subJson;
                JSONObject tempJSON;

                for(String lectureString : lecturesString) {
                    try {

                        json = new JSONObject(lectureString);

                        // Because of toString, weekNr may be a JSON number or a numeric string.
                        int weekNbr = Integer.parseInt(json.get("weekNr").toString());
                        // dateId, timeEnd and displayTitle are required. If any one is missing,
                        // getString throws and this lecture is dropped.
                        String dateTime = json.getString("dateId");
                        String time_end = json.getString("timeEnd");
                        String class_title = json.getString("displayTitle");
                        String room_name;
                        String building_name;
                        String lecturer_name[];
                        String lecturer_id[];
                        // Stays null when vrtxStatus is absent.
                        String classStatus = null;
                        String gMapURL;

                        if(json.has("vrtxStatus")){
                            classStatus = json.getString("vrtxStatus");
                        }

                        if(json.has("staff")){//checking if staff exist

                            subJson = json.getJSONArray("staff");

                            // One slot per staff entry. A missing id becomes the text "null" and a
                            // missing name becomes "Unassigned". An empty staff array gives
                            // zero-length arrays, while an absent staff key gives one placeholder
                            // entry.
                            lecturer_id = new String[subJson.length()];
                            lecturer_name = new String[subJson.length()];

                            for(int i =0; i < subJson.length(); i++){

                                tempJSON = subJson.getJSONObject(i);
                                if(tempJSON.has("id")){
                                    lecturer_id[i] = tempJSON.getString("id");
                                } else {
                                    lecturer_id[i] = "null";
                                }

                                if(tempJSON.has("name")){
                                    lecturer_name[i] = tempJSON.getString("name");
                                } else {
                                    lecturer_name[i] = "Unassigned";
                                }
                            }
                        } else {
                            lecturer_id = new String[1];
                            lecturer_name = new String[1];
                            lecturer_id[0] = "null";
                            lecturer_name[0] = "Unassigned";
                        }

                        if(json.has("rooms")) {
                            subJson = json.getJSONArray("rooms");
                            // Only the first room is used. An empty rooms array or a missing room
                            // field throws JSONException, which drops the lecture.
                            room_name = subJson.getJSONObject(0).getString("roomName");
                            building_name = subJson.getJSONObject(0).getString("buildingName");
                            gMapURL = subJson.getJSONObject(0).getString("buildingUrl");

                        } else {
                            room_name = "Unassigned";
                            building_name = "Unassigned";
                            // Without rooms the map URL is an empty string.
                            gMapURL = "";
                        }
                        Lecture newLecture = new Lecture(lecturer_id, lecturer_name, room_name, building_name,
                                weekNbr, dateTime, time_end, class_title, courseCode, classStatus, gMapURL);

                        lectures.add(newLecture);
                    } catch (JSONException e) {
                        Log.e("JSON Parser", "(Lecture) Error parsing data "+e.toString());
                    }
                }

            } else {
                isCorrupt = true;
            }

        } else {
            isCorrupt = true;
        }
    }

    /**
     * Constructor, in this case when we restore a previous instance state we already
     * know the information in the Schedule, so no need to build it up again.
     */
    public Schedule(ArrayList<Lecture> lectures, String courseCode) {

        // Stores the given list itself, not a copy. isCorrupt keeps its default false.
        this.lectures = lectures;
        this.courseCode = courseCode;
    }

    /**
     * Returns the lectures of the schedule.
     */
    public ArrayList<Lecture> getLectures() {

        return this.lectures;
    }
}
