/*
 * An unchanging plan record of an id, the packed info text and an image link, all set once in the
 * constructor. It is Serializable so it can travel inside a Pack.
 */
package model;

import java.io.Serializable;

/** One plan of a pack; info is "title-;-subtitle-;-calories-;-fourth figure". */
public class DietPlan implements Serializable {
    private final String id;
    private final String info;
    private final String imageUrl;

    public DietPlan(String id, String info, String imageUrl) {
        this.id = id;
        this.info = info;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
