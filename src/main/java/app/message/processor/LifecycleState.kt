package app.message.processor

/**
 * A component (such as a presenter) that tells ChatSocketManager when it comes to the foreground
 * (onForeground) and when it goes to the background (onBackground).
 */
interface LifecycleState
