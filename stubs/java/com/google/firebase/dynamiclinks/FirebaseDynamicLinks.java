package com.google.firebase.dynamiclinks;

/**
 * Stand-in for Firebase Dynamic Links, which no registry here serves: builds the long link from
 * the parts given and a short link computed from it, without any server (see {@link DynamicLink}).
 */
public final class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
