/*
 * Builds the intent that opens a mail draft, with a chooser as the fallback.
 */
package me.galmevan.core.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object IntentUtils {

    /**
     * Opens a new mail to [address] with [subject] and [body] in a mail app. mailto: is answered
     * only by mail apps; when none is installed the intent goes through a chooser, which shows the
     * system's "no app" notice instead of startActivity throwing ActivityNotFoundException.
     */
    fun createEmailIntent(context: Context, address: String, subject: String, body: String): Intent {
        // The address goes into the mailto URI and also into EXTRA_EMAIL as a one-element array,
        // the type that extra takes.
        val email = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        // The chooser shows the subject as its title.
        return if (email.resolveActivity(context.packageManager) != null) email
        else Intent.createChooser(email, subject)
    }
}
