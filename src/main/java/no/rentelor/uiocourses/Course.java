package no.rentelor.uiocourses;

public class Course {
    String title;
    String courseId;
    String coursePage;
    String semesterPage;
    Schedule schedule;
    /**
     * Schedule codes the user picked last time. Stays null until setSelScheds gets a non-null
     * array.
     */
    String[] prevSelScheds;

    /**
     * Creates a course object and stores the course ID and title.
     *
     * @param courseID CourseID, i.e. IN1030
     * @param title    Title of course, i.e. Programming in Java
     */
    public Course(String courseID, String title) {
        this.title = title;
        this.courseId = courseID;
    }

    public void putSchedule(Schedule s) {
        this.schedule = s;
    }

    public void putSemesterPage(String s) {
        semesterPage = s;
    }

    public String getSemesterPage() {
        return semesterPage;
    }

    public String getCoursePage() {
        return coursePage;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return title;
    }

    /**
     * A null argument is ignored, so earlier selections stay in place. This setter cannot clear
     * them.
     */
    public void setSelScheds(String[] prevSelScheds) {
        if (prevSelScheds != null) {
            this.prevSelScheds = prevSelScheds;
        }
    }

    public String[] getPrevSelScheds() {
        return prevSelScheds;
    }
}
