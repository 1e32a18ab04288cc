/*
 * A plain card record of strings read and set through getters and setters, with equality and
 * hashing over every field except the two colours. Two items that differ only in colour are equal
 * and hash alike, so a list or set that looks items up treats a recoloured copy as the same card.
 * Gson reads and writes the fields by name, and because the class has only the implicit
 * no-argument constructor, an item read from JSON that has no colour keeps the starting colours.
 */
package com.ixnonor.crafts.others;

import java.io.Serializable;
import java.util.Objects;

/**
 * One card of a list: a home category, a tile of a category or a saved favourite. Kept by Gson in
 * the app's preferences and handed between screens as a Serializable.
 */
public class CategoryItem implements Serializable {
    private String name;
    private String title;
    private String url;
    private String imageUrl;
    private String thumbnailUrl;
    /**
     * These starting colours stay until a setter replaces them, including on items Gson builds
     * from JSON that leaves the colours out.
     */
    private String primaryColor = "#24C6DC";
    private String secondaryColor = "#514A9D";
    private String code;
    /**
     * A JSON text kept as a plain string: this class never parses it, and equality compares it
     * character by character.
     */
    private String tilesJson;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
    public String getPrimaryColor() { return primaryColor; }
    public void setPrimaryColor(String primaryColor) { this.primaryColor = primaryColor; }
    public String getSecondaryColor() { return secondaryColor; }
    public void setSecondaryColor(String secondaryColor) { this.secondaryColor = secondaryColor; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getTilesJson() { return tilesJson; }
    public void setTilesJson(String tilesJson) { this.tilesJson = tilesJson; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CategoryItem)) return false;
        CategoryItem other = (CategoryItem) o;
        // Objects.equals lets any compared field be null, so two items whose compared fields are
        // all null are equal; the colours never take part.
        return Objects.equals(name, other.name) && Objects.equals(title, other.title)
                && Objects.equals(url, other.url) && Objects.equals(imageUrl, other.imageUrl)
                && Objects.equals(thumbnailUrl, other.thumbnailUrl) && Objects.equals(code, other.code)
                && Objects.equals(tilesJson, other.tilesJson);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares. A setter call on any of them changes the
        // hash, so an item must not be changed while it is a key in a hash-based set or map.
        return Objects.hash(name, title, url, imageUrl, thumbnailUrl, code, tilesJson);
    }

    @Override
    public String toString() {
        // Only name, title and url are shown, and a null field prints as the text null.
        return "CategoryItem{" + name + ", " + title + ", " + url + "}";
    }
}
