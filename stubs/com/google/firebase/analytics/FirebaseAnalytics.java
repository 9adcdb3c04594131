// Stand-in for Firebase Analytics (not served by any registry here): only the members this app calls.
// Nothing is sent anywhere: events and screens are only written to the log while collection is enabled.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    /**
     * Held in memory only, so each new process starts enabled again, while Firebase keeps this
     * setting across app launches.
     */
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.d(TAG, "event " + name + " " + (params == null ? "{}" : params.toString()));
        }
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (collectionEnabled) {
            String screenClass = screenClassOverride != null ? screenClassOverride
                    : (activity != null ? activity.getClass().getSimpleName() : null);
            Log.d(TAG, "screen " + screenName + " (" + screenClass + ")");
        }
    }

    public void setUserId(String id) {
        if (collectionEnabled) {
            // The id itself is not written to the log.
            Log.d(TAG, id == null ? "user id cleared" : "user id set");
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
