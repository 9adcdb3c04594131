// Stand-in for Android Upload Service (not served by any registry here): only the members this app calls.
package net.gotev.uploadservice

import net.gotev.uploadservice.observer.task.UploadTaskObserver

object UploadServiceConfig {

    private var namespace: String? = null
    internal var defaultChannel: String? = null
    internal var debug: Boolean = false
    internal var handlerFactory: ((UploadService) -> UploadTaskObserver)? = null
    internal var progressIntervalMillis: Long = 1000L

    /** namespace is the app's package name; it scopes the broadcast action below. */
    @JvmStatic
    fun initialize(namespace: String, defaultNotificationChannel: String, debug: Boolean) {
        // The library's initialize takes the Application and derives the namespace from its
        // package name; this stub takes the namespace string directly.
        this.namespace = namespace
        this.defaultChannel = defaultNotificationChannel
        this.debug = debug
    }

    /** The factory is called once per UploadService instance; its observer hears about every upload. */
    @JvmStatic
    fun setNotificationHandlerFactory(factory: (UploadService) -> UploadTaskObserver) {
        handlerFactory = factory
    }

    /** Shortest time between two onProgress calls for one upload. */
    @JvmStatic
    fun setUploadProgressNotificationIntervalMillis(millis: Long) {
        progressIntervalMillis = millis
    }

    @JvmStatic
    fun getNamespace(): String =
        namespace ?: throw IllegalStateException("UploadServiceConfig.initialize has not been called")

    /**
     * Broadcasts sent to this action with the extras action = "cancelUpload" and uploadId = <id>
     * cancel that upload while the service runs.
     */
    @JvmStatic
    fun getBroadcastNotificationAction(): String = getNamespace() + ".uploadservice.broadcast.notification.action"
}
