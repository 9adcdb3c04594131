package me.galmevan.app.util;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import me.galmevan.core.util.Constants;

/**
 * Analytics logger
 */
public final class AnalyticsLogger {

    /**
     * Shared instance
     */
    public static final AnalyticsLogger instance = new AnalyticsLogger();

    /**
     * Log a dual-input event
     * @param application   The context
     * @param firstParam    The first parameter
     * @param secondParam   The second one
     */
    public final void logDualParamEvent(@NonNull final Context application,
                                        @NonNull final String firstParam, @NonNull final String secondParam) {
        // A fresh Bundle is built per call, so parameters never carry over between events; key and
        // event names all come from Constants, so renaming them there changes what is reported.
        final Bundle bundle = new Bundle();
        bundle.putString(Constants.Companion.getDualFirstParamKey(), firstParam);
        bundle.putString(Constants.Companion.getDualSecondParamKey(), secondParam);

        // The analytics instance is looked up on every call from the given context rather than
        // kept in a field.
        FirebaseAnalytics.getInstance(application).logEvent(Constants.Companion.getDualParamEventName(), bundle);
    }

    /**
     * Log a reversed dual-input event
     * @param application   The context
     * @param firstParam    The first parameter
     * @param secondParam   The second one
     */
    public final void logReversedDualParamEvent(@NonNull final Context application,
                                                @NonNull final String firstParam, @NonNull final String secondParam) {
        final Bundle bundle = new Bundle();
        bundle.putString(Constants.Companion.getReversedFirstParamKey(), firstParam);
        bundle.putString(Constants.Companion.getDualFirstParamKey(), secondParam);

        FirebaseAnalytics.getInstance(application).logEvent(Constants.Companion.getReversedDualParamEventName(), bundle);
    }

    /**
     * Log a dual-input event
     * @param application   The context
     * @param firstParam    The first parameter
     * @param secondParam   The second one
     */
    public final void logJointParamEvent(@NonNull final Context application,
                                         @NonNull final String firstParam, @NonNull final String secondParam) {
        final Bundle bundle = new Bundle();
        bundle.putString(Constants.Companion.getDualSecondParamKey(), firstParam);
        bundle.putString(Constants.Companion.getJointSecondParamKey(), secondParam);

        FirebaseAnalytics.getInstance(application).logEvent(Constants.Companion.getJointParamEventName(), bundle);
    }

    /**
     * Log a single-input event
     * @param application   The context
     * @param firstParam    The first parameter
     */
    public final void logSingleParamEvent(@NonNull final Context application,
                                          @NonNull final String firstParam) {
        final Bundle bundle = new Bundle();
        // Each single-input event uses its own key and event name from Constants.
        bundle.putString(Constants.Companion.getSingleParamKey(), firstParam);

        FirebaseAnalytics.getInstance(application).logEvent(Constants.Companion.getSingleParamEventName(), bundle);
    }

    /**
     * Log another single-input event
     * @param application   The context
     * @param firstParam    The first parameter
     */
    public final void logSingleParamAltEvent(@NonNull final Context application,
                                             @NonNull final String firstParam) {
        final Bundle bundle = new Bundle();
        bundle.putString(Constants.Companion.getSingleAltParamKey(), firstParam);

        FirebaseAnalytics.getInstance(application).logEvent(Constants.Companion.getSingleParamAltEventName(), bundle);
    }

    /**
     * Constructor
     */
    private AnalyticsLogger() {
        // no-op
    }
}
