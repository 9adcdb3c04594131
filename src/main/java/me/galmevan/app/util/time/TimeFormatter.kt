package me.galmevan.app.util.time

import java.util.Locale

/**
 * A time formatter class.
 */
class TimeFormatter private constructor() {

    companion object {
        private var formatter : TimeFormatter? = null

        fun getInstance() : TimeFormatter {
            synchronized(TimeFormatter::class.java) {
                return formatter ?: TimeFormatter()
            }
        }
    }

    /**
     * Formats a given duration in seconds.
     * @param duration The duration in seconds
     *
     * @return The formatted duration
     */
    fun formatDuration(duration: Int): String {
        // For example, 3725 gives "01:02:05" and 125 gives "02:05". The capacity of 8 fits
        // "HH:MM:SS".
        val formattedTime = StringBuilder(8)
        val hours = duration / 3600 // integer division gives the full hours
        val secondRem = duration % 3600 // remaining seconds after removing the full hours
        val seconds = secondRem % 60
        val minutes = secondRem / 60
        // Hours appear only from 3600 upward and are not wrapped at 24, so 90000 gives "25:00:00".
        if (duration >= 3600) { // add hour
            formattedTime.append(
                String.format(
                    Locale.getDefault(),
                    "%02d",
                    hours
                )
            ).append(":")
        }
        // Digits use the default locale, so some locales print non-ASCII digits.
        formattedTime.append(
            String.format(
                Locale.getDefault(),
                "%02d",
                minutes
            )
        ).append(":") // append minute with leading zero, even if the value is zero, append :
            .append(String.format(Locale.getDefault(), "%02d", seconds)) // append seconds with leading zero
        return formattedTime.toString() // transform to string

    }
}
