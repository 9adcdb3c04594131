/*
 * Reports a status with a numeric progress value and an optional title and message.
 */
package me.galmevan.core.util.events2

class ProgressEvent(val status: ProgressStatus, val progress: Int, val title: String?, val message: String?) {
    enum class ProgressStatus {
        progress,
        error,
        success,
    }
}
