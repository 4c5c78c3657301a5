package com.google.firebase.analytics;

/**
 * Stand-in for Firebase Analytics, which no served version can join to this build: the app only
 * declares a field of this type and calls nothing on it.
 */
public final class FirebaseAnalytics {
}
