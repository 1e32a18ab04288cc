package com.google.firebase.auth;

/** Stand-in for Firebase Auth's sign-in result (see {@link FirebaseAuth}). */
public interface AuthResult {
    FirebaseUser getUser();
}
