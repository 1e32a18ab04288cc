package category;

/** One category of the other-categories screen: its name and icon URL. */
public class CategoryItem {
    private final String name;
    private final String icon;

    public CategoryItem(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
