package me.galmevan.app.util

import android.annotation.TargetApi
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.location.Location
import android.util.Log

object MockLocationDetector {
    private val TAG = MockLocationDetector::class.java.simpleName

    /**
     * True when another installed app has "fake" or "mock" in its label or name and requests
     * ACCESS_MOCK_LOCATION. This app itself is never counted. The check makes one getPackageInfo
     * call per installed app.
     */
    fun hasMockLocationApp(context: Context): Boolean {
        var found = false

        // Find all apps that might be used for mocking locations
        val pm = context.packageManager
        val apps = pm.getInstalledApplications(PackageManager.GET_META_DATA)
        for (applicationInfo in apps) {
            try {
                val packageInfo = pm.getPackageInfo(
                    applicationInfo.packageName,
                    PackageManager.GET_PERMISSIONS
                )
                // Apps that request no permissions cannot match.
                val requestedPermissions = packageInfo.requestedPermissions ?: continue // skip app
                // ApplicationInfo.name is the Application class name and is null when none is
                // declared. The empty string used then never matches.
                val packageName = applicationInfo.name?.toLowerCase() ?: ""
                val appName = getAppLabel(context, pm, applicationInfo).toLowerCase()

                // Filter out apps that can't possibly be a mocking app
                if (applicationInfo.packageName != context.packageName && (appName.contains("fake") || appName.contains(
                        "mock"
                    ) || packageName.contains("fake") || packageName.contains("mock"))
                ) {
                    for (permission in requestedPermissions) {
                        if (permission == "android.permission.ACCESS_MOCK_LOCATION") {
                            // Only count apps that actually request the mock location permission
                            found = true
                        }
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // The package can disappear between listing and lookup. Such apps are logged and
                // skipped.
                Log.e(TAG, "Got exception " + e.message)
            }
        }

        return found
    }

    /**
     * Get readable name of an app
     */
    fun getAppLabel(
        context: Context,
        pm: PackageManager,
        applicationInfo: ApplicationInfo
    ): String {
        return try {
            // getApplicationLabel returns a CharSequence. A label that is not a String fails this
            // cast and falls back to the name, or to "".
            pm.getApplicationLabel(applicationInfo) as String
        } catch (e: Exception) {
            e.printStackTrace()
            applicationInfo.name ?: ""
        }
    }

    /**
     * Check if the current location is a mock or not
     */
    @TargetApi(18)
    fun isMockLocation(context: Context, location: Location): Boolean {
        // Location.isFromMockProvider is only available from API 18 onwards
        return location.isFromMockProvider
    }
}
