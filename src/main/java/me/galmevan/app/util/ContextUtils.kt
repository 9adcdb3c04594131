/*
 * Builds the User-Agent string from Build fields and turns a numeric server error code into text
 * that gets logged. handleError asks ErrorHandler for the text first, then writes it to Timber and
 * to LogFile, so the log holds the same message a screen would show.
 */
package me.galmevan.app.util

import android.content.Context
import android.os.Build
import me.galmevan.core.util.log.LogFile
import timber.log.Timber

/**
 * Helpers that need only a context: the HTTP user agent and the handling of the error codes the
 * server returns (ErrorResponse.ErrorModel.code).
 */
object ContextUtils {

    /**
     * The User-Agent sent with REST calls: the app, the Android release and the device, for
     * example "Galmevan (Android 13; Google Pixel 7)".
     */
    @JvmStatic
    fun getUserAgent(): String {
        return "Galmevan (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})"
    }

    /**
     * The handling every error code gets before a screen reacts to it: the code and its message
     * go to the log and to the app's log file, which the About screen can share.
     */
    @JvmStatic
    fun handleError(context: Context, errorCode: Int) {
        val message = ErrorHandler.getErrorMessage(context, errorCode)
        Timber.w("request error %d: %s", errorCode, message)
        // The name passed is the simple class name of the given context, such as the calling
        // Activity.
        LogFile.log(context, message, context.javaClass.simpleName, errorCode)
    }

    object ErrorHandler {

        /**
         * The text shown for a server error code: the string resource named error_<code> (for
         * example error_39), else the generic something_wrong text, else "Error <code>".
         */
        @JvmStatic
        fun getErrorMessage(context: Context, errorCode: Int): String {
            val resources = context.resources
            val packageName = context.packageName
            // getIdentifier returns 0 when no resource has that name; e.g. code 39 looks for
            // error_39, and a code without its own string falls through to the generic text.
            val codeMessage = resources.getIdentifier("error_$errorCode", "string", packageName)
            if (codeMessage != 0) {
                return resources.getString(codeMessage)
            }
            val genericMessage = resources.getIdentifier("something_wrong", "string", packageName)
            if (genericMessage != 0) {
                return resources.getString(genericMessage)
            }
            return "Error $errorCode"
        }
    }
}
