/*
 * Collects string and span helpers for the UI: a user subtitle, splitting a path into name and
 * extension, name and id checks, a markdown pass turning paired *, _ and ~ into bold, italic and
 * strikethrough spans, mention markup for edited text, and byte-size text. Several extensions also
 * have a plain-function twin with an explicit JVM name, since both forms take the same argument
 * types on the JVM and would otherwise clash.
 */
package me.galmevan.core.util.view

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.widget.TextView
import com.linkedin.android.spyglass.mentions.Mentionable
import com.linkedin.android.spyglass.mentions.MentionsEditable
import java.io.File
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import timber.log.Timber
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.database.model.Mention
import me.galmevan.core.database.model.User

/**
 * subtitle must be a format string with two placeholders, title then company; with no company the
 * title alone is shown, and with neither the view is hidden.
 */
fun setUserSubtitle(subtitle: String, textView: TextView, user: User) {
    textView.updateVisibility(true)

    when {
        user.company.isNotNullOrEmpty() -> textView.text = String.format(subtitle, user.title, user.company)
        user.title.isNotNullOrEmpty() -> textView.text = user.title!!
        else -> textView.updateVisibility(false, true)
    }
}

fun splitFileNameAndExtension(path: String): Pair<String, String> {
    // lastIndexOf gives -1 when absent, so +1 takes the whole string: "/a/song.mp3" gives
    // ("song.mp3", "mp3"), but "README" gives ("README", "README").
    val fileName = path.substring(path.lastIndexOf(File.separator) + 1)
    val extension = fileName.substring(fileName.lastIndexOf(".") + 1)

    return Pair(fileName, extension)
}

fun String.isAlphanumericName(): Boolean {
    // Spaces are dropped first, so "Ann O'Neil" passes; only ASCII letters, digits, apostrophes
    // and dots are accepted, and an empty or all-space name fails because the regex needs one
    // character.
    val nameWithoutSpaces = this.replace(" ", "")

    return "^[a-zA-Z0-9'.]+\$".toRegex().matches(nameWithoutSpaces)
}


fun String.isAppId(): Boolean {
    // "_app_7" is true; a string shorter than five characters comes back whole and can never equal
    // the five-character prefix.
    return takeFirst(5) == "_app_"
}

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

fun String?.isNotBlank(): Boolean {
    // True only for non-null text with at least one character above a space, since trim strips
    // those.
    return this != null && isNotEmpty() && this.trim().isNotEmpty()
}

fun splitBaseNameAndExtension(path: String): Pair<String, String> {
    val fileNameAndExtension = splitFileNameAndExtension(path)
    // The file name must contain a dot: "song.mp3" gives "song", while with no dot lastIndexOf is
    // -1 and substring throws.
    val baseName = fileNameAndExtension.first.substring(0, fileNameAndExtension.first.lastIndexOf("."))

    return Pair(baseName, fileNameAndExtension.second)
}

fun SpannableStringBuilder.applyMarkdown(): SpannableStringBuilder {
    val markdownStyles = "\\_\\*\\~"
    val whitespaceOrEnd = "\\s"
    // Group 1 is the start of text, a whitespace or any marker character before the opening
    // marker, so a marker right after a letter is not styled.
    val anyStyle = "(^|[$markdownStyles$whitespaceOrEnd])"
    var result: SpannableStringBuilder
    // Each pass works on the previous pass's result: bold, then italic, then strikethrough.
    // Content needs two or more characters with non-space ends, so "*a*" stays plain, and the
    // closing marker must be followed by the end or a character other than a lowercase letter,
    // digit or that marker, so "*hi*s" stays plain.
    result = this.applyStyleSpans(
        "$anyStyle\\*([^\\s].*?[^\\s])\\*([^a-z0-9\\*]|$)",
        "BOLD"
    )
    result = result.applyStyleSpans(
        "$anyStyle\\_([^\\s].*?[^\\s])\\_([^a-z0-9\\_]|$)",
        "ITALIC"
    )
    result = result.applyStyleSpans(
        "$anyStyle\\~([^\\s].*?[^\\s])\\~([^a-z0-9\\~]|$)",
        "STRIKETHROUGH"
    )

    return result
}

fun SpannableStringBuilder.applyStyleSpans(markdownRegex: String, markdown: String): SpannableStringBuilder {
    val source = this
    // A copy taken before any edit; every failure path and the all-marker cases return it, while
    // the receiver is edited in place and may already be partly changed.
    val result = SpannableStringBuilder(source)
    val matcher: Matcher
    try {
        matcher = Pattern.compile(markdownRegex).matcher(source)
    } catch (ignore: Exception) {
        return result
    }
    while (true) {
        try {
            if (!matcher.find()) {
                break
            }
        } catch (e: Exception) {
            Timber.e(e)
            return result
        }

        try {
            val style: CharacterStyle = when(markdown) {
                "BOLD" -> StyleSpan(Typeface.BOLD)
                "ITALIC" -> StyleSpan(Typeface.ITALIC)
                "STRIKETHROUGH" -> StrikethroughSpan()
                else -> StyleSpan(Typeface.NORMAL)
            }

            // Group 0 is the whole match, group 2 the text between markers, groups 1 and 3 the
            // characters kept on either side.
            val markdownRaw = matcher.group(0)
            var markdownContent = matcher.group(2)

            val spaceBeforeMarkdown = matcher.group(1)
            markdownContent = when {
                spaceBeforeMarkdown.isNotEmpty() -> "${matcher.group(1)}$markdownContent"
                else -> markdownContent
            }
            val spaceAfterMarkdown = matcher.group(3)
            markdownContent = when {
                spaceAfterMarkdown.isNotEmpty() -> markdownContent + matcher.group(3)
                else -> markdownContent
            }

            val markdownStart = source.toString().indexOf(markdownRaw)
            val markdownEnd = markdownStart + markdownRaw.length
            // The raw match is two characters longer than its replacement, so end - 2 is where the
            // new text ends. For "say *hi* now" the match " *hi* " at 3 becomes " hi ", and the
            // span covers 3 to 7 including both kept spaces.
            source.replace(markdownStart, markdownEnd, markdownContent)
            source.setSpan(style, markdownStart, markdownEnd - 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        } catch (e: Exception) {
            Timber.e(e)
            return result
        }
    }
    // An edited text that is empty, or made only of this pass's marker, is dropped in favour of
    // the untouched copy.
    if (source.toString().isEmpty()) {
        return result
    } else if (source.toString().matches("[*]*".toRegex()) && markdown == "BOLD") {
        return result
    } else if (source.toString().matches("[_]*".toRegex()) && markdown == "ITALIC") {
        return result
    } else if (source.toString().matches("[~]*".toRegex()) && markdown == "STRIKETHROUGH") {
        return result
    }

    return source
}

fun String.takeFirstTwo(): String {
    // "abc" gives "ab"; shorter strings, including empty, come back unchanged.
    return if (this.length >= 2) {
        substring(0, 2)
    } else {
        this
    }
}

fun String.takeFirst(count: Int): String {
    // count must not be negative: length is then always at least count and substring(0, count)
    // throws.
    return if (this.length >= count) {
        substring(0, count)
    } else {
        this
    }
}

fun MentionsEditable.toMentionMarkup(): String {
    var result = this.toString()
    val mentions: MutableList<Mention> = mutableListOf()

    // Every mention span must hold a BoardMember whose user is set, else the cast or the !!
    // throws.
    for (span in this.mentionSpans) {
        val member = span.mention as BoardMember
        val mentionStart = this.getSpanStart(span)
        val mentionEnd = this.getSpanEnd(span)
        val mentionText = span.mention.getTextForDisplayMode(Mentionable.MentionDisplayMode.FULL)
        mentions.add(
            Mention(
                member,
                mentionStart,
                mentionEnd,
                mentionText
            )
        )
    }
    // Offsets were read from the unedited text, and Mention's ordering decides the order in which
    // they are applied.
    mentions.sort()

    for (mention in mentions) {
        val builder = StringBuilder(result)
        val start = mention.start
        val end = mention.end
        // A mention of user 42 shown as "Ann Lee" becomes "<$42,Ann Lee$>".
        result = builder.replace(start, end, "<\$${mention.member.user!!.id},${mention.text}\$>").toString()
    }

    return result
}

fun Long.formatFileSize(): String {
    val result: String
    // Decimal units with integer division: 999 gives "999 B", 1500 gives "1 KB", 2_500_000 gives
    // "2 MB"; negative sizes fall in the byte branch.
    result = when {
            this < 1_000L -> String.format(Locale.getDefault(), "%d B", this)
            this < 1_000_000L -> String.format(Locale.getDefault(), "%d KB", this / 1000)
            else -> String.format(Locale.getDefault(), "%d MB", this / 1_000_000)
        }

    return result
}

/**
 * The receiver path as (name without extension, extension); see [splitBaseNameAndExtension].
 */
@JvmName("splitBaseNameAndExtensionOf")
fun String.splitBaseNameAndExtension(): Pair<String, String> = splitBaseNameAndExtension(this)

/**
 * The receiver path as (file name, extension); see [splitFileNameAndExtension].
 */
@JvmName("splitFileNameAndExtensionOf")
fun String.splitFileNameAndExtension(): Pair<String, String> = splitFileNameAndExtension(this)

/**
 * isAppId for an id that may be missing: a missing id is no app id.
 */
@JvmName("isAppIdOrNull")
fun String?.isAppId(): Boolean = this != null && this.isAppId()

/**
 * isAppId called with the id as its argument.
 */
@JvmName("isAppIdOf")
fun isAppId(id: String?): Boolean = id.isAppId()

/**
 * takeFirst called with the text as its first argument.
 */
@JvmName("takeFirstOf")
fun takeFirst(text: String, count: Int): String = text.takeFirst(count)

/**
 * toMentionMarkup called with the caption as its argument; no caption gives empty text.
 */
@JvmName("toMentionMarkupOf")
fun toMentionMarkup(editable: MentionsEditable?): String = editable?.toMentionMarkup() ?: ""

/**
 * formatFileSize called with the size in bytes as its argument.
 */
@JvmName("formatFileSizeOf")
fun formatFileSize(size: Long): String = size.formatFileSize()

/**
 * applyMarkdown called with the text as its argument; the text itself is styled and returned.
 */
@JvmName("applyMarkdownOf")
fun applyMarkdown(text: SpannableStringBuilder): SpannableStringBuilder = text.applyMarkdown()
