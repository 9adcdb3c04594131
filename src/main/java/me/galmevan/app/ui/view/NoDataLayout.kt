/*
 * Shows an empty state made of an image, a title, a subtitle and an action button, taken by
 * position from the first four children once inflation finishes. The show overloads set all four
 * in one call through the single setters. Those setters hide a text view when given empty text and
 * reveal it again when given text. Clicks on the action button are exposed as an Observable. Any
 * setter called before onFinishInflate reads uninitialized lateinit fields and throws.
 */
package me.galmevan.app.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import io.reactivex.Observable

import me.galmevan.core.util.rx.ViewClickObservable

class NoDataLayout @JvmOverloads constructor(context: Context,
                      attrs: AttributeSet? = null,
                      defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    private lateinit var imgEmptyLayout: ImageView
    private lateinit var txtTitle: TextView
    private lateinit var txtSubTitle: TextView
    private lateinit var btnAction: TextView

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The layout must hold an ImageView at index 0 and TextViews at indexes 1 to 3, or these
        // casts throw ClassCastException.
        imgEmptyLayout = getChildAt(0) as ImageView
        txtTitle = getChildAt(1) as TextView
        txtSubTitle = getChildAt(2) as TextView
        btnAction = getChildAt(3) as TextView
    }

    /**
     * Null hides the button, while a non-null title only sets its text and leaves visibility as it
     * was, so a button hidden earlier stays GONE.
     */
    fun setActionButton(title: String?) {
        if (title == null) {
            btnAction.visibility = View.GONE

        } else {
            btnAction.text = title
        }
    }

    fun setActionButtonVisibility(visible: Boolean) {
        btnAction.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setImageResource(@DrawableRes res: Int) {
        // Both 0 and -1 mean no image. INVISIBLE keeps the image's space in the layout, and a
        // later valid resource makes it visible again.
        if (res == 0 || res == -1) {
            imgEmptyLayout.visibility = View.INVISIBLE

        } else {
            imgEmptyLayout.setImageResource(res)
            imgEmptyLayout.visibility = View.VISIBLE
        }
    }

    fun setSubTitle(text: CharSequence?) {
        // TextUtils.isEmpty treats null and "" alike, and both hide the subtitle with GONE so it
        // takes no space; the old text stays set while hidden.
        if (!TextUtils.isEmpty(text)) {
            if (txtSubTitle.visibility != View.VISIBLE) {
                setSubTitleVisibility(true)
            }
            txtSubTitle.text = text

        } else {
            if (txtSubTitle.visibility == View.VISIBLE) {
                setSubTitleVisibility(false)
            }
        }
    }

    fun setSubTitleVisibility(visible: Boolean) {
        txtSubTitle.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTitle(text: CharSequence?) {
        // Same rule as setSubTitle, applied to the title view.
        if (!TextUtils.isEmpty(text)) {
            if (txtTitle.visibility != View.VISIBLE) {
                setTitleVisibility(true)
            }
            txtTitle.text = text

        } else {
            if (txtTitle.visibility == View.VISIBLE) {
                setTitleVisibility(false)
            }
        }
    }

    fun setTitleVisibility(visible: Boolean) {
        txtTitle.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The defaults null and 0 hide the subtitle and leave the image INVISIBLE, and the button is
     * always hidden here.
     */
    @JvmOverloads
    fun show(title: CharSequence?, subTitle: CharSequence? = null, @DrawableRes imageRes: Int = 0) {
        setTitle(title)
        setSubTitle(subTitle)
        setImageResource(imageRes)

        // hide button
        setActionButton(null)
    }

    fun show(title: CharSequence?, subTitle: CharSequence?, @DrawableRes imageRes: Int, actionText: String?) {
        setTitle(title)
        setSubTitle(subTitle)
        setImageResource(imageRes)

        // set button text, or hide it when actionText is null
        setActionButton(actionText)
        // This is needed because setActionButton never makes the button visible, so a button
        // hidden by an earlier show would otherwise stay GONE.
        if (actionText != null) setActionButtonVisibility(true)
    }

    /**
     * Children inflated from XML inside this layout get their params here, read from their own
     * attributes.
     */
    override fun generateLayoutParams(attrs: AttributeSet): NoDataLayoutParams {
        return NoDataLayoutParams(context, attrs)
    }

    /**
     * Used for children added without params: full width, with height wrapping content.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return NoDataLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }


    class NoDataLayoutParams : LayoutParams {

        constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

        constructor(width: Int, height: Int) : super(width, height)
    }


    fun actionClicks(): Observable<Any> {
        // This reads btnAction, so call it only after onFinishInflate; each call builds a new
        // observable.
        return ViewClickObservable(btnAction)
    }

    /**
     * The empty state with its title, description and image, as the storage screen names them.
     */
    fun show(title: String, description: String, @DrawableRes imageResId: Int) =
            show(title = title, subTitle = description, imageRes = imageResId)

    /** Shows the empty state with [title] alone (no subtitle and no picture). */
    fun showTitle(title: CharSequence?) {
        // This resolves to the CharSequence show with its defaults: subtitle hidden, image
        // INVISIBLE, action button GONE.
        show(title)
    }
}
