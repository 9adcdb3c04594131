/*
 * Sets up the application process. onCreate builds a dependency component from a fixed set of
 * modules, stores it in companion state, and runs injection on a new JobInjectTarget. It then
 * starts crash reporting, time zone and logging setup, and configures the upload service to use a
 * notification channel. The companion loads a native library when the class is first initialized
 * and holds the component and a user-agent string. Its helpers fetch the component and delete the
 * cache directory, which onLowMemory clears. resetAppComponent swaps in a freshly built component.
 */
package me.galmevan.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import androidx.multidex.MultiDexApplication
import com.google.android.exoplayer2.util.Util
import com.evernote.android.job.JobCreator
import com.google.firebase.analytics.FirebaseAnalytics
import com.medupmessenger.R
import io.fabric.sdk.android.Fabric
import java.io.File
import java.io.IOException
import me.galmevan.app.di.module.ApplicationContextModule
import me.galmevan.app.di.module.ApplicationModule
import me.galmevan.app.di.module.ModuleComponent
import me.galmevan.app.di.module.DatabaseModule
import me.galmevan.app.di.module.JobModule
import me.galmevan.app.di.module.ServiceModule
import me.galmevan.app.di.module.VoipModule
import me.galmevan.app.di.JobInjectTarget
import me.galmevan.app.component.AppComponent
import me.galmevan.app.component.AppComponentImpl
import me.galmevan.app.service.UploadNotificationHandler
import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.UploadServiceConfig
import app.network.di.CacheModule
import app.network.di.NetworkModule

class GalmevanApplication : MultiDexApplication() {

    var jobManager: JobCreator? = null

    private fun createNotificationChannel2() {
        // NotificationChannel exists only from API 26, so earlier versions skip channel setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return

        // Create the NotificationChannel.
        val name = getString(R.string.app_name)
        // Low importance lets upload progress show without making a sound.
        val importance = NotificationManager.IMPORTANCE_LOW

        // This id must match the channel id given to UploadServiceConfig.initialize in onCreate.
        val mChannel = NotificationChannel("UploadServiceChannel", name, importance)

        // Register the channel with the system.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(mChannel)
    }


    private fun initThirdPartyLibs() {
        Fabric.with(this, com.crashlytics.android.Crashlytics())
        net.danlew.android.joda.JodaTimeAndroid.init(this)
        // Analytics starts with collection turned off.
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false)

        // ORMLite reads these system properties, which keep its logging to errors on its local
        // logger.
        System.setProperty("com.j256.ormlite.logger.level", "ERROR")
        System.setProperty("com.j256.ormlite.logger.type", "LOCAL")
        System.setProperty("com.j256.ormlite.logger.level", "ERROR")
    }

    /**
     * Each call constructs every module anew, so a rebuilt component shares no module instances
     * with the one it replaces.
     */
    fun createAppComponent(): AppComponent {
        return AppComponentImpl.newBuilder()
            .applicationModule(ApplicationModule())
            .applicationContextModule(ApplicationContextModule(this))
            .jobModule(JobModule())
            .networkModule(NetworkModule())
            .cacheModule(CacheModule())
            .databaseModule(DatabaseModule())
            .serviceModule(ServiceModule())
            .voipModule(VoipModule())
            .appProvidesModule(ModuleComponent())
            .build()
    }

    override fun onCreate() {
        super.onCreate()

        // The component is stored before injection runs, so code that calls requireAppComponent
        // during injection finds it set.
        appComponent = createAppComponent()
        appComponent?.inject(JobInjectTarget())

        // The value is ExoPlayer's user-agent string built from the "Galmevan" name, not a file
        // path, and getCachePath returns it.
        cachePath = Util.getUserAgent(this, "Galmevan")

        initThirdPartyLibs()

        // RxJava errors that reach the global plugin handler are logged through Timber rather than
        // getting the default handling.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { throwable: Throwable -> timber.log.Timber.e(throwable) }
        // The channel has to exist before the upload service posts notifications to
        // "UploadServiceChannel".
        createNotificationChannel2()
        UploadServiceConfig.initialize("com.medupmessenger", "UploadServiceChannel", false)
        UploadServiceConfig.setNotificationHandlerFactory { service: UploadService -> UploadNotificationHandler(service) }
        // Progress notifications refresh at most once every 1000 ms.
        UploadServiceConfig.setUploadProgressNotificationIntervalMillis(1000)
    }

    override fun onLowMemory() {
        super.onLowMemory()

        try {
            // With root set to true, the cache directory is removed along with its contents.
            GalmevanApplication.deleteRecursive(GalmevanApplication.cacheDirectory, true)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // System.gc only asks the runtime to collect and does not force it.
        System.gc()
    }

    fun resetAppComponent() {
        // The field is cleared first, so if createAppComponent throws, requireAppComponent fails
        // rather than returning the old component.
        GalmevanApplication.Companion.appComponent = null
        GalmevanApplication.Companion.appComponent = createAppComponent()
        appComponent?.inject(JobInjectTarget())
    }

    companion object {

        private var appComponent: AppComponent? = null

        private var cachePath: String? = null

        /**
         * This runs in the class's static initializer, so the native library loads before
         * onCreate. If it cannot be found, initialization fails with UnsatisfiedLinkError.
         */
        init {
            System.loadLibrary("constant-lib")
        }

        /**
         * The cast throws ClassCastException if the application context is not a
         * GalmevanApplication.
         */
        fun getInstance(context: Context): GalmevanApplication {
            return context.applicationContext as GalmevanApplication
        }

        /**
         * Throws NullPointerException when called before onCreate has stored a component.
         */
        fun requireAppComponent(): AppComponent {
            return appComponentOrNull!!
        }

        /**
         * Java callers see this getter as getComponent_.
         */
        val appComponentOrNull: AppComponent?
            @JvmName("getComponent_")
            get() = appComponent

        fun getCachePath(): String? {
            return cachePath
        }

        /**
         * The path is recomputed on each read. When storage state is MEDIA_MOUNTED it is the
         * external storage root plus "/Galmevan/Cache", otherwise a fixed absolute path.
         */
        val cacheDirectory: String
            get() {
                return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    Environment.getExternalStorageDirectory().toString() + "/Galmevan/Cache"
                } else "/System/me.galmevan/Galmevan/Cache"
            }

        @Throws(IOException::class)
        fun deleteRecursive(fileOrDirectory: String, root: Boolean) {
            // An empty or null path does nothing.
            if (!TextUtils.isEmpty(fileOrDirectory)) {
                val file = File(fileOrDirectory)

                // Children are always deleted with root true, so everything beneath the starting
                // path is removed first, depth-first.
                if (file.isDirectory) {
                    for (child in file.listFiles()) {
                        GalmevanApplication.Companion.deleteRecursive(child.absolutePath, true)
                    }
                }

                // The starting path is deleted only when root is true. For example,
                // deleteRecursive(dir, false) empties dir but keeps it.
                if (root) {
                    if (!file.isDirectory) {
                        file.delete()
                    } else if (file.listFiles().isEmpty()) {
                        file.delete()
                    }
                }
            }
        }
    }
}
