package app.ui.lesson;

/** One lesson of a group; start and end are seconds as numeric strings. */
public class Lesson {
    private final String title;
    private final String label;
    private final String start;
    private final String end;

    public Lesson(String title, String label, String start, String end) {
        this.title = title;
        this.label = label;
        this.start = start;
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
