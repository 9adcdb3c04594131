package me.galmevan.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Filterable

import com.linkedin.android.spyglass.ui.MentionsEditText
import com.medupmessenger.R

import io.reactivex.Observable

import me.galmevan.core.util.rx.TextViewChangeObservable

/**
 * From code, defStyleAttr defaults to the theme's editTextStyle, the same style an EditText
 * inflated from XML would use.
 */
class MentionConversationEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle
) : MentionsEditText(context, attrs, defStyleAttr) {

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
    }

    fun setFilter(filterable: Filterable) {
        filterable.filter
    }

    /**
     * Each call wraps this view in a new observable of its text changes, from its current text on.
     */
    fun textChanges(): Observable<CharSequence> {
        return TextViewChangeObservable(this, true)
    }
}
