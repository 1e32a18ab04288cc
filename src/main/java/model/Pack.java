/*
 * A pack of a title, an image and its plans, each set once. getItems returns the stored list
 * itself, so a caller that changes that list changes the pack. The pack serializes whole because
 * DietPlan is Serializable too.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

/** A pack of diet plans, handed to PackListActivity as the extra "pack_extra". */
public class Pack implements Serializable {
    private final String title;
    private final String image;
    private final ArrayList<DietPlan> items;

    public Pack(String title, String image, ArrayList<DietPlan> items) {
        this.title = title;
        this.image = image;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<DietPlan> getItems() {
        return items;
    }
}
