/*
 * Appends timestamped lines to a per-package text file in the app's files directory and shares
 * that file through a FileProvider content URI. Each append first deletes a differently named log
 * in the same directory, so only the test log remains.
 */
package me.galmevan.core.util.log

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.util.Log
import androidx.core.content.FileProvider
import kotlin.jvm.JvmStatic
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import me.galmevan.core.util.DateUtils2

object LogFile {

    private fun currentTimestamp(): String {
        return DateUtils2.formatDate(System.currentTimeMillis(), "dd/MM/yy HH:mm:ss")
    }

    @JvmStatic
    fun log(context: Context, message: String, logFile: String?, errorCode: Int) {
        // A null logFile drops the entry entirely; otherwise the name is written as the last field
        // of the line, not used as a path.
        if (logFile != null) {
            appendToFile(context, "$errorCode - $message", logFile)
        }
    }

    private fun appendToFile(context: Context, text: String, fileName: String) {
        var logFile: File?

        try {
            logFile = File(context.filesDir, "WBApplicationLog_" + context.packageName + ".txt")
            if (logFile.exists()) {
                // An existing application log is removed; every entry goes to the test log
                logFile.delete()
            }
            logFile = File(context.filesDir, "TestApplicationLog_" + context.packageName + ".txt")

            if (!logFile.exists()) {
                logFile.createNewFile()
            }

            val writer = BufferedWriter(FileWriter(logFile, true))
            // Example: text "404 - Not found" with fileName "net" yields the timestamp, then "
            // [404 - Not found]:net", ended by a carriage return and line feed.
            val logFormat = "%1s [%2s]:%3s\r\n"

            writer.write(String.format(logFormat, currentTimestamp(), text, fileName))
            writer.close()

            MediaScannerConnection.scanFile(context, arrayOf<String>(logFile.toString()), null, null)
        } catch (e: Exception) {
            Log.e("LogFile Error", "Unable to log exception to file.")
        }

    }

    fun shareLog(context: Context) {
        // The file that appendToFile writes.
        val file = File(context.filesDir, "TestApplicationLog_" + context.packageName + ".txt")

        // The authority is the package name plus ".provider", which has to match a FileProvider
        // declared for this app.
        val uri = FileProvider.getUriForFile(context, context.packageName +
                ".provider", File(file.path))

        val i = Intent("android.intent.action.SEND")
        i.putExtra("android.intent.extra.TEXT", "Test")
        i.putExtra("android.intent.extra.STREAM", uri)
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        i.type = "plain/*"
        context.startActivity(i)
    }

}
