/*
 * Builds styled text as a tree: each builder keeps its children in order and, when appended,
 * writes them out and then covers their combined range with its own span, if it has one.
 */
package me.galmevan.app.util.features

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan

class SpanBuilder(private val span: Any? = null) : SpannableSource() {
    private val children = ArrayList<SpannableSource>()

    fun bold(init: SpanBuilder.() -> Unit) = withStyle(Typeface.BOLD, init)

    fun withStyle(style: Int, init: SpanBuilder.() -> Unit): SpanBuilder {
        return addChild(StyleSpan(style), init)
    }

    /**
     * The child is configured by init before it is added, and the parent is returned so calls
     * chain.
     */
    fun addChild(span: Any?, init: SpanBuilder.() -> Unit): SpanBuilder {
        val b = SpanBuilder(span)
        b.init()
        children.add(b)
        return this
    }

    fun addText(value: String) {
        children += ObjectSpannable(value)
    }

    override fun appendTo(builder: SpannableStringBuilder) {
        // Start is taken before the children write, so the span covers exactly their text; e.g.
        // length 5 plus "abc" spans 5 to 8.
        val start = builder.length
        children.forEach { it.appendTo(builder) }
        if (span != null)
            builder.setSpan(span, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
}
