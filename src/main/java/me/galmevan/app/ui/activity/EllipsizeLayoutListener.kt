/*
 * Shortens the caller title once layout has run. When the last line of txtDisplayName is
 * ellipsized and the text holds a comma, the text before the last comma is kept and a plus sign is
 * added with a count taken from the activity's participants.
 */
package me.galmevan.app.ui.activity

import android.view.ViewTreeObserver
import kotlinx.android.synthetic.main.activity_incoming_call.*
import timber.log.Timber

class EllipsizeLayoutListener(private val observer: ViewTreeObserver, private val activity: IncomingCallActivity): ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Unregisters itself first, so each listener that updateTitle registers runs only once.
        observer.removeOnGlobalLayoutListener(this)

            val layout = activity.txtDisplayName.layout

            layout?.let {

                if (it.lineCount > 0) {
                    val lastCharIndex = it.getEllipsisCount(layout.lineCount - 1)

                    if (lastCharIndex > 0 && layout.text.contains(',')) {

                        val text = layout.text.toString()
                        // Example: "Ann, Bob, Cyd, Dee" with four participants yields three names
                        // and becomes "Ann, Bob, Cyd, +1".
                        val textSub = text.substring(0, text.lastIndexOf(','))
                        val names = textSub.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()


                        // shows the names that fit followed by the count of the remaining participants
                        activity.txtDisplayName.text = "${text.substring(0, text.lastIndexOf(','))}, ${"+"}${activity.participants?.let { it.size - names.size } ?: ""}"

                    } else {
                        Timber.e("Text is not ellipsized")
                    }
                }
            }
        }}
