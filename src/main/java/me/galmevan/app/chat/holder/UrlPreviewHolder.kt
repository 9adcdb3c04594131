/*
 * Binds a sent message that carries a link preview. It renders the text with mentions and
 * markdown, loads the preview image through Glide with a link icon as placeholder, fills in the
 * title and description, and opens the preview URL in a browser when the preview box is tapped.
 * Long presses on the text or the preview box go to onLongClick, which forwards them to the
 * listener given through setListener. A touch listener on the text holds back the release that
 * ends a long press, and taps on the quote box report the quoted message.
 */
package me.galmevan.app.chat.holder

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.ui.view.ConversationTextView
import me.galmevan.app.util.GlideHelper
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.view.applyMarkdown

class UrlPreviewHolder(override val containerView: View, roomType: Int) :
    SentMessageHolder(containerView, roomType), LayoutContainer {

    /**
     * Stays null until setListener is called; until then long presses reach no one and quote taps
     * do nothing.
     */
    private var listener: ConversationListener? = null
    /**
     * Set by a long press and cleared on the next down or up event. The touch listener reads it to
     * decide whether to pass a release to the view.
     */
    private var longPressed = false

    /**
     * Any exception from parsing the URL or starting the activity is caught and dropped. This
     * includes the case where no app handles the intent, and in every case the tap simply does
     * nothing.
     */
    fun openUrlPreview() {
        val urlPreview = getMessage().urlPreview
        if(urlPreview == null || urlPreview.length > 0) {
            try {
                val browser = Intent(Intent.ACTION_VIEW)
                browser.data = Uri.parse(getMessage().urlPreview)
                viewContext.startActivity(browser)
            } catch (ex: Exception) {
            }
        }
    }

    override fun onLongClick(v: View?): Boolean {
        listener?.onMessageLongClicked(getMessage(), getPosition())
        // Returns false, so the long press is reported as not handled.
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    @Throws(Exception::class)
    override fun bind(message: Message?, position: Int) {
        super.bind(message, position)
        message?.let { conversionMessage ->
            containerView.findViewById<ConversationTextView>(ViewIds.balloon_text).text = message.message.parseMentions(true).applyMarkdown()

            val serverMediaUri = conversionMessage.serverMediaUri
            if(serverMediaUri == null || serverMediaUri.length > 0) {
                // DiskCacheStrategy.DATA keeps the fetched source bytes on disk, not the decoded
                // and resized images.
                GlideHelper.getRequestManager(viewContext).load(conversionMessage.serverMediaUri)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .placeholder(
                        ContextCompat
                            .getDrawable(viewContext, R.drawable.ic_link_sharelink)
                    ).into(containerView.findViewById<ImageView>(ViewIds.imgPreviewURL))
            }

            containerView.findViewById<TextView>(ViewIds.txtPreviewTitle).text = conversionMessage.titlePreview
            containerView.findViewById<TextView>(ViewIds.txtPreviewDescription).text = conversionMessage.descriptionPreview
            containerView.findViewById<ConversationTextView>(ViewIds.balloon_text).setOnLongClickListener(object :View.OnLongClickListener{
                override fun onLongClick(view: View?): Boolean {
                    longPressed = true
                    return true
                }
            })

            // Consume the release that ends a long press so it does not act as a click
            containerView.findViewById<ConversationTextView>(ViewIds.balloon_text).setOnTouchListener(object : android.view.View.OnTouchListener {
                // On an up event after a long press, it returns true without passing the event on,
                // so the view never sees that release. Every other event goes to the view's own
                // onTouchEvent.
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_UP && longPressed) {
                        longPressed = false
                        return true
                    } else if (event.action == MotionEvent.ACTION_DOWN) {
                        longPressed = false
                        return v.onTouchEvent(event)
                    } else
                        return v.onTouchEvent(event)
                }
            })
            containerView.findViewById<LinearLayout>(ViewIds.urlPreviewLayout).setOnLongClickListener(this)
            // A view keeps only one long-click listener, so this replaces the flag-setting
            // listener installed above.
            containerView.findViewById<ConversationTextView>(ViewIds.balloon_text).setOnLongClickListener(
                this
            )
            containerView.findViewById<LinearLayout>(ViewIds.urlPreviewLayout).setOnClickListener {
                openUrlPreview()
            }
            // Copying into a local lets the null check smart-cast it for the handler constructor.
            val replyMessage = replyMessage
            if (replyMessage != null) {
                replyLayout.setOnClickListener(
                    UrlPreviewClickHandler(
                        replyMessage,
                        this,message
                    )
                )
            }
        }
    }

    fun setListener(listener: ConversationListener?) {
        this.listener = listener
    }

    /**
     * Reads the holder's listener when the tap happens and reports only the quoted message.
     */
    private class UrlPreviewClickHandler(private val message: Message, private val holder: UrlPreviewHolder, boundMessage : Message) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            holder.listener?.onReplyMessageClicked(message)
        }
    }

}
