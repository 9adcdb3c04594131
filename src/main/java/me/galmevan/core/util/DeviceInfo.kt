/*
 * Gives the running API level and a debug line naming the method that called it, through the
 * companion ActivityLifecycleUtil. The private constructor leaves that companion as the only entry
 * point.
 */
package me.galmevan.core.util

import android.os.Build
import timber.log.Timber

/**
 * Facts about the device the app runs on, and the lifecycle log that screens write.
 */
class DeviceInfo private constructor() {

    companion object ActivityLifecycleUtil {

        /**
         * The Android API level of the running system.
         */
        fun sdkVersion(): Int = Build.VERSION.SDK_INT

        /**
         * Logs the lifecycle callback it is called from as "Class.method", e.g.
         * "MainActivity.onPause", read from the calling stack frame.
         */
        fun logLifecycleEvent() {
            // Index 0 is this method, where the Throwable is made, and index 1 is its caller.
            // Moving this line into a helper would shift the caller to index 2.
            val caller = Throwable().stackTrace.getOrNull(1)
            if (caller == null) {
                Timber.d("lifecycle event")
                return
            }
            Timber.d("%s.%s", caller.className.substringAfterLast('.'), caller.methodName)
        }
    }
}
