package me.galmevan.core.util.view

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

fun formatDateTime(utcMillis: Long, format: String): String {
    return DateTime(utcMillis).withZone(DateTimeZone.getDefault()).toString(String.format(format))
}

fun formatMonthName(utcMillis: Long): String {
    return DateTime(utcMillis)
        .withZone(DateTimeZone.getDefault())
        .toString("MMMM".toDateTimeFormatter())
}

fun formatMonthAndDay(utcMillis: Long): String {
    return DateTime(utcMillis)
        .withZone(DateTimeZone.getDefault())
        .toString("MMMMM dd".toDateTimeFormatter())
}

/**
 * Returns [fallback] for today, otherwise the date as dd/MM/yy; [format] is not used.
 */
fun formatDateOrFallback(utcMillis: Long, fallback: String, format: String): String {
    // The check uses the device zone, so "today" means the device's local calendar day, not the
    // UTC day.
    val localTime = DateTime(utcMillis).withZone(DateTimeZone.getDefault())

    return when {
        localTime.isToday -> fallback
        else -> localTime.toString("dd/MM/yy".toDateTimeFormatter())
    }
}

fun formatTime24h(utcMillis: Long): String {
    return DateTime(utcMillis)
        .withZone(DateTimeZone.getDefault())
        .toString("HH:mm".toDateTimeFormatter())
}

fun formatRelativeDate(utcMillis: Long): String {
    val localTime = DateTime(utcMillis).withZone(DateTimeZone.getDefault())

    return when {
        // Today gives "14:05", yesterday gives the fixed, unlocalized word, and older dates give
        // "5/03/24" with no leading zero on the day.
        localTime.isToday -> localTime.toString("HH:mm".toDateTimeFormatter())
        localTime.isYesterday -> "Yesterday"
        else -> localTime.toString("d/MM/yy".toDateTimeFormatter())
    }
}

val DateTime.isToday: Boolean
    get() {
        val today = DateTime.now().withTimeAtStartOfDay()
        val day = withTimeAtStartOfDay()
        // Both sides are truncated to midnight in the default zone, so equality means the same
        // local calendar date.
        return day == today
    }

/**
 * True when this time falls on the calendar day before today,
 * both days taken in this time's own zone.
 */
val DateTime.isYesterday: Boolean
    get() {
        val yesterday = DateTime.now(zone).minusDays(1).withTimeAtStartOfDay()
        return withTimeAtStartOfDay().millis == yesterday.millis
    }

/**
 * The locale sets month names, and the formatter's zone decides the printed wall time regardless
 * of the DateTime's own zone.
 */
fun String.toDateTimeFormatter(): DateTimeFormatter {
    return DateTimeFormat
        .forPattern(this)
        .withLocale(Locale.getDefault())
        .withZone(DateTimeZone.getDefault())
}

fun Long.toUtcMillis(): Long {
    val localTime = org.joda.time.DateTime(this)
    return localTime.toDateTime(DateTimeZone.UTC).millis
}

/**
 * These UTC millis in the device zone, in the given pattern; the same as formatDateTime(this, format).
 */
@JvmName("formatDateTimeOf")
fun Long.formatDateTime(format: String): String = formatDateTime(this, format)

/**
 * These UTC millis as [today] when they fall on the device's today, as [yesterday] on the day
 * before, otherwise as dd/MM/yy.
 */
@JvmName("formatDateOrFallbackOf")
fun Long.formatDateOrFallback(today: String, yesterday: String): String =
        if (DateTime(this).withZone(DateTimeZone.getDefault()).isYesterday) yesterday
        else formatDateOrFallback(this, today, "dd/MM/yy")

/**
 * These UTC millis as HH:mm in the device zone; the same as formatTime24h(this).
 */
@JvmName("formatTime24hOf")
fun Long.formatTime24h(): String = formatTime24h(this)
