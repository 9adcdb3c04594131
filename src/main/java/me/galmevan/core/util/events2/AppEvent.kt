/*
 * Carries one app-wide signal, updateApp or restartApp, with no payload.
 */
package me.galmevan.core.util.events2

class AppEvent(val type: AppEventType) {
    enum class AppEventType {
        updateApp,
        restartApp
    }
}
