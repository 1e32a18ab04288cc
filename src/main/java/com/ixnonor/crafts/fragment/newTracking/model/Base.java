/*
 * Plain fields that Gson fills from the stories JSON. A field missing from the JSON stays null, or
 * false for bold.
 */
package com.ixnonor.crafts.fragment.newTracking.model;

import java.util.List;

/** The stories reply, read by Gson: home.stories[].pages[], each page with its images, colours and texts. */
public class Base {
    public Home home;

    public static class Home {
        public List<Story> stories;
    }

    public static class Story {
        public List<Page> pages;
    }

    public static class Page {
        /**
         * Image addresses and colours are kept as raw strings, just as they come.
         */
        public String topImageUrl;
        public String bottomImageUrl;
        public String backgroundColor;
        public String textColor;
        public List<Text> texts;
    }

    public static class Text {
        public String text;
        public boolean bold;
    }
}
