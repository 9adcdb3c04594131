package me.galmevan.core.util

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.PowerManager
import android.util.DisplayMetrics
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.facebook.device.yearclass.YearClass
import timber.log.Timber

object ScreenUtils {

    fun dpToPx(context: Context, dp: Float): Float {
        val r = context.resources
        return dp * r.displayMetrics.density
    }

    /**
     * The device counts as locked when the keyguard restricts input, or when the screen is not
     * interactive.
     */
    fun isDeviceLocked(context: Context): Boolean {
        var isLocked = false

        // First we check the locked state
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val inKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode()

        if (inKeyguardRestrictedInputMode) {
            isLocked = true
        } else {
            // Otherwise a screen that is not interactive counts as locked

            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

            // isInteractive exists only from API 20, so older releases fall back to isScreenOn.
            isLocked = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                !powerManager.isInteractive
            } else {
                @Suppress("DEPRECATION") // due to API level verification in if(){}
                !powerManager.isScreenOn
            }
        }

        Timber.d(String.format("Now device is %s.", if (isLocked) "locked" else "unlocked"))
        return isLocked
    }

    /**
     * Checks whether the value reported for this device is above 2010.
     *
     * @param context - context passed to the lookup.
     * @return true if is above 2010
     */
    fun isBelowThreshold(context: Context): Boolean {
        // The comparison is strict, so a value of exactly 2010 returns false.
        return YearClass.get(context) > 2010
    }

    fun isLargeScreen(context: Context): Boolean {
        // The infix and binds tighter than >=, so the size bits are masked first. XLARGE therefore
        // also counts as large.
        return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * @return display metrics object containing information about the display.
     */
    fun getDisplayMetrics(activity: Activity): DisplayMetrics {
        val metrics = DisplayMetrics()
        val wm = activity.windowManager
        val display = wm.defaultDisplay
        display.getMetrics(metrics)
        return metrics
    }

    /**
     * Returns the navigation bar height. Returns 0 if the device has a permanent menu key
     * or a back key, or if no navigation bar dimension is found.
     * @param context used to obtain resources
     * @return the navigation bar height.
     */
    fun getNavigationBarHeight(context: Context): Int {
        // A device with a hardware menu or back key is treated as having no on-screen navigation
        // bar.
        val hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)

        if (!hasMenuKey && !hasBackKey) {
            val resources = context.resources
            val orientation = resources.configuration.orientation
            val isLargeScreen = ScreenUtils.isLargeScreen(context)
            val resourceId: Int
            // On large screens the bar stays at the bottom in landscape, so its landscape height
            // is used. On smaller screens it sits on the side, so its width is used.
            resourceId = if (isLargeScreen) {
                resources.getIdentifier(if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    "navigation_bar_height"
                else
                    "navigation_bar_height_landscape", "dimen", "android")
            } else {
                resources.getIdentifier(if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    "navigation_bar_height"
                else
                    "navigation_bar_width", "dimen", "android")
            }
            // getIdentifier returns 0 when the dimension does not exist.
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId)
            }
        }

        return 0
    }

    /**
     * @return the height of the systems status bar in pixels
     */
    fun getStatusBarHeight(resources: Resources): Int {
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * A tablet is a large screen (large or extra large size class).
     */
    fun isTablet(context: Context): Boolean = isLargeScreen(context)

    /** The utilities themselves, for callers that reach them through an instance. */
    val instance: ScreenUtils
        get() = this
}
