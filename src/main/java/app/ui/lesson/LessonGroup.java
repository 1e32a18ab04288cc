package app.ui.lesson;

import java.util.ArrayList;

/** A titled group of lessons of a course. */
public class LessonGroup {
    private final String title;
    private final ArrayList<Lesson> lessons;

    public LessonGroup(String title, ArrayList<Lesson> lessons) {
        this.title = title;
        this.lessons = lessons;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Lesson> getLessons() {
        return lessons;
    }
}
