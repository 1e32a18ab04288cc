/*
 * Holds one Glide signature key for the story images, shared through a single instance.
 */
package com.ixnonor.crafts.fragment.newTracking;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;

/** The Glide options the story images share: the signature key their cached copies are stored under. */
public final class ImageOptionsProvider {
    private static final ImageOptionsProvider INSTANCE = new ImageOptionsProvider();

    /**
     * The key is fixed, so a new image at the same URL is served from the cache until this key
     * changes.
     */
    public final Key key = new ObjectKey("stories");

    private ImageOptionsProvider() {
    }

    public static ImageOptionsProvider get() {
        return INSTANCE;
    }
}
