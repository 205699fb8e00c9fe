package com.firebase.client;

/** Stand-in for the Firebase client's error; the local values file never cancels a listener. */
public class FirebaseError {
}
