package com.google.firebase.auth;

/** Stand-in for Firebase Authentication's user, which no registry here serves. */
public abstract class FirebaseUser {
}
