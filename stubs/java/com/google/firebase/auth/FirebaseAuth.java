package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, which no registry here serves: no account service, so
 * nobody is signed in.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
