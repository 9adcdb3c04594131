/*
 * Binds a chat message that carries a link preview: the body text or its temporary translation
 * with a notice, a preview image from serverMediaUri, the preview title and description, and touch
 * handling. Tapping the preview block opens urlPreview through a VIEW intent. Long presses on the
 * block or the body, taps on the translation notice and taps on the quote go to statusListener.
 * Unlike the text holder, the body gets no markdown and the quote's width is never adjusted.
 */
package me.galmevan.app.chat.viewholder

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.medupmessenger.R
import java.util.Locale
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.ui.view.ConversationTextView
import me.galmevan.app.util.GlideHelper
import me.galmevan.app.util.LanguageHelper
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.view.updateVisibility

class UrlPreviewViewHolder(override val containerView: View, roomType: Int) :
    ConversationBalloonHolder(containerView, roomType),
    LayoutContainer {
    /**
     * While it is null, long presses, notice taps and quote taps are dropped.
     */
    var statusListener: MessageStatusListener? = null

    /**
     * Does nothing when urlPreview is null or empty. Otherwise the system picks the activity that
     * handles the URI. Any exception thrown here, for example when no activity can handle it, is
     * caught, so the tap simply has no effect.
     */
    fun openPreviewUrl() {
        if (!TextUtils.isEmpty(this.message.urlPreview)) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                // The URL is parsed exactly as stored.
                intent.data = Uri.parse(message.urlPreview!!)
                viewContext.startActivity(intent)

            } catch (ex: Exception) {

            }
        }
    }

    /**
     * Consumes the long press and reports position_ from the base holder.
     */
    override fun onLongClick(v: View): Boolean {
        statusListener?.onMessageClickedAt(message, position_)
        return true
    }

    @Throws(Exception::class)
    @SuppressLint("ClickableViewAccessibility")
    override fun bind(message: Message?, position: Int) {
        super.bind(message, position)
        if (message == null) return
        val body = containerView.findViewById<ConversationTextView>(ViewIds.balloon_text)

        // Mentions are formatted; a translation below replaces this text.
        body.text = message.message.formatMentions(highlightSelf = true)

        // Both branches reset the notice's visibility, text and listener, because views are reused
        // across messages.
        if (message.isTranslated) {
            body.text = message.temporaryTranslatedText
            containerView.findViewById<TextView>(ViewIds.tv_translated_from).apply {
                updateVisibility(true)
                text =
                    viewContext.getString(
                        R.string.translate_from_notice,
                        LanguageHelper
                            .instance
                            .loadLanguageMap(viewContext)[message.sourceLanguageIso]
                    )
            }.setOnClickListener {
                // Passes bind's position argument, not position_.
                statusListener?.onMessageItemAction(message, position)
            }
        } else {
            containerView.findViewById<TextView>(ViewIds.tv_translated_from).apply {
                updateVisibility(false)
                text = ""
            }.setOnClickListener(null)
        }

        // DiskCacheStrategy.DATA keeps the downloaded source data on disk. The link drawable shows
        // until the image is ready.
        if (!TextUtils.isEmpty(message.serverMediaUri)) {
            GlideHelper.getRequestManager(viewContext)
                .load(message.serverMediaUri)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(ContextCompat.getDrawable(viewContext, R.drawable.ic_link_sharelink))
                .into(
                    containerView.findViewById<ImageView>(ViewIds.imgPreviewURL)
                )
        }
        val txtPreviewTitle = containerView.findViewById<TextView>(ViewIds.txtPreviewTitle)
        // Title and description are assigned even when null, so a recycled row shows empty text
        // instead of the previous message's values.
        txtPreviewTitle.text = message.titlePreview

        val txtPreviewDescription =
            containerView.findViewById<TextView>(ViewIds.txtPreviewDescription)
        txtPreviewDescription.text = message.descriptionPreview

        // The preview block and the body share this holder's onLongClick, so a long press on
        // either reports the same message.
        containerView.findViewById<LinearLayout>(ViewIds.urlPreviewLayout)
            .setOnLongClickListener(this)
        body.setOnLongClickListener(this)
        containerView.findViewById<LinearLayout>(ViewIds.urlPreviewLayout).setOnClickListener {
            openPreviewUrl()
        }
        // quotedMessage comes from the base holder. This is set even for messages without a quote.
        replyLayout.setOnClickListener {
            statusListener?.onMessageClicked(quotedMessage)
        }
    }

    /**
     * Sets the listener of the row's long presses, quote taps and translation notice.
     */
    fun setListener(listener: MessageStatusListener?) {
        statusListener = listener
    }
}
