package me.galmevan.app.util.features

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import java.util.Locale

/**
 * Applies the [StyleSpan] [Typeface.BOLD] style to [searchTerm] in the full [text].
 *
 * @param text The full text
 * @param searchTerm The part of the string to bold.
 */
fun highlightMatch(text: String, searchTerm: String?): SpannableStringBuilder {
    val builder = SpannableStringBuilder()

    // A blank term, which includes empty, returns the text unstyled.
    if (searchTerm.isNullOrBlank() || searchTerm.isEmpty()) {
        builder.append(text)
        return builder
    } else {
        // Lowercasing both with a fixed locale makes the match case-insensitive whatever the
        // device locale.
        val term = searchTerm.lowercase(Locale.US)
        val textLower = text.lowercase(Locale.US)

        // Only the first match is bolded: "an" in "Banana" bolds 1..3.
        val startFirstMatch = textLower.indexOf(term)
        val toFindEndIndexOfTerm = startFirstMatch + term.length
        // indexOf gives -1 when nothing matches, so the text is returned plain.
        if (startFirstMatch >= 0 && toFindEndIndexOfTerm >= 0) {
            builder.append(text)
            builder.setSpan(
                StyleSpan(Typeface.BOLD),
                startFirstMatch,
                toFindEndIndexOfTerm,
                0
            )
        } else {
            builder.append(text)
        }
    }
    return builder
}

fun buildSpans(init: SpanBuilder.() -> Unit): SpanBuilder {
    return SpanBuilder().apply(init)
}
