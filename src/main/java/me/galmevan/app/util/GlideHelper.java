package me.galmevan.app.util;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Helper for Glide
 */
public final class GlideHelper {

    /**
     * Get Glide instance
     * @param context   The context
     * @return          The instance
     */
    public static com.bumptech.glide.RequestManager getGlide(final Context context) {
        return com.bumptech.glide.Glide.with(context);
    }

    /**
     * Bind a request manager
     * @param context   The Context
     * @return          The request manager
     */
    public static AppRequestManager getRequestManager(final Context context) {
        // The cast holds only if the manager returned for this context is an AppRequestManager;
        // otherwise a ClassCastException is thrown.
        return (AppRequestManager) com.bumptech.glide.Glide.with(context);
    }

    /**
     * Bind a request manager
     * @param fragmentActivity  The activity
     * @return                  The request manager
     */
    public static AppRequestManager getRequestManager(@NonNull final androidx.fragment.app.FragmentActivity fragmentActivity) {
        // Every overload below casts the same way and carries the same requirement.
        return (AppRequestManager) com.bumptech.glide.Glide.with(fragmentActivity);
    }

    /**
     * Bind a request manager
     * @param fragment          The fragment
     * @return                  The request manager
     */
    public static AppRequestManager getRequestManager(@NonNull final Fragment fragment) {
        return (AppRequestManager) com.bumptech.glide.Glide.with(fragment);
    }

    /**
     * Bind a request manager
     * @param view          The view
     * @return              The request manager
     */
    public static AppRequestManager getRequestManager(@NonNull final View view) {
        return (AppRequestManager) com.bumptech.glide.Glide.with(view);
    }

    /**
     * The request manager of an activity, under the name the screens call it by.
     * @param fragmentActivity  The activity
     * @return                  The request manager
     */
    public static AppRequestManager with(@NonNull final androidx.fragment.app.FragmentActivity fragmentActivity) {
        return getRequestManager(fragmentActivity);
    }

    /**
     * The Glide instance, under the name the screens call it by.
     * @param context   The context
     * @return          The instance
     */
    public static com.bumptech.glide.Glide get(final Context context) {
        return com.bumptech.glide.Glide.get(context);
    }
}
