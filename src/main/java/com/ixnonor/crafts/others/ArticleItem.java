/*
 * A plain holder for one article's fields, filled through setters and read through getters. Every
 * field starts as null. The description and images are lists.
 */
package com.ixnonor.crafts.others;

import java.util.List;

/** One article of the reader (ArticleSlidingFragment). */
public class ArticleItem {
    private String title;
    private String author;
    private String id;
    private String image;
    private String hashtags;
    /**
     * The setters store the given list object itself and the getters return that same object,
     * without copying.
     */
    private List<String> description;
    private List<String> images;
    private String shareLink;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setHashtags(String hashtags) {
        this.hashtags = hashtags;
    }

    public List<String> getDescription() {
        return description;
    }

    public void setDescription(List<String> description) {
        this.description = description;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
