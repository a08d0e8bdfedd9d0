// Stand-in for the Firebase analytics service (its library is served by no registry here).
// Only the members the app calls; events and user properties are dropped, nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {

        if(instance == null) {

            instance = new FirebaseAnalytics();
        }

        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }

    public void setUserProperty(String name, String value) {
    }
}
