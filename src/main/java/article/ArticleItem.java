package article;

/** One article of the other-categories screen; isPremium true means the reader may open it. */
public class ArticleItem {
    private final String childTitle;
    private final String title;
    private final int id;
    private final String image;
    private final String description;
    private final boolean isPremium;

    public ArticleItem(String childTitle, String title, int id, String image, String description, boolean isPremium) {
        this.childTitle = childTitle;
        this.title = title;
        this.id = id;
        this.image = image;
        this.description = description;
        this.isPremium = isPremium;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public boolean isPremium() {
        return isPremium;
    }
}
