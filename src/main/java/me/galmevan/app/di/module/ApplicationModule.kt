package me.galmevan.app.di.module

import android.content.Context
import android.provider.Settings

import com.liulishuo.okdownload.DownloadSerialQueue

import dagger.Module
import dagger.Provides

import okhttp3.HttpUrl

import java.io.File

import javax.inject.Named
import javax.inject.Singleton

import me.galmevan.app.util.ContextUtils
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.util.Constants

@Module
class ApplicationModule {

    @Singleton
    @Provides
    fun provideCacheDir(application: Context): File {
        return application.cacheDir
    }

    @Singleton
    @Provides
    @Named("files.dir")
    fun provideFilesDir(@Named("files.root.dir") dir: String): String {
        // All four media folders sit under files.root.dir, so changing provideDataDir moves every
        // one of them.
        return dir + File.separator + "Acme Files"
    }

    @Singleton
    @Named("files.root.dir")
    @Provides
    fun provideDataDir(context: Context): String {
        return Constants.getAppFolderPath(provideAppName(), context.filesDir.path)
    }

    @Provides
    fun provideEndpoint(): HttpUrl {
        // This provider is unscoped, so the native lookup runs on each injection. The !! makes
        // injection fail with a NullPointerException if HttpUrl.parse returns null.
        return HttpUrl.parse(getWBEndpoint(false))!!
    }

    @Provides
    fun provideUserAgent(): String {
        return ContextUtils.getUserAgent()
    }


    @Provides
    @Singleton
    fun provideDownloadBuilder(): DownloadSerialQueue {
        return DownloadSerialQueue()
    }

    @Provides
    @Singleton
    @Named("api")
    fun provideApiUrl(): String {
        return Constants.getApiUrl(false)
    }

    /**
     * The address the chat socket connects to: the server address (galmevan.server) with ws in
     * place of http and wss in place of https.
     */
    @Provides
    @Singleton
    @Named("socket.url")
    fun provideSocketUrl(): String {
        val url = getServerUrl(false)
        return when {
            url.startsWith("https://") -> "wss://" + url.removePrefix("https://")
            url.startsWith("http://") -> "ws://" + url.removePrefix("http://")
            else -> url
        }
    }

    @Singleton
    @Named("audio.dir")
    @Provides
    fun provideAudioDir(@Named("files.root.dir") dir: String): String {
        return dir + File.separator + "Acme Audio"
    }

    @Provides
    fun provideClientId(): String {
        return getClientID("medupmessenger", false)
    }

    @Singleton
    @Named("images.dir")
    @Provides
    fun provideImagesDir(@Named("files.root.dir") dir: String): String {
        return dir + File.separator + "Acme Images"
    }

    @Singleton
    @Named("video.dir")
    @Provides
    fun provideVideoDir(@Named("files.root.dir") dir: String): String {
        return dir + File.separator + "Acme Video"
    }

    @Provides
    fun provideDeviceId(context: Context): String {
        // Read again on every injection. Since Android 8.0, ANDROID_ID differs per signing key and
        // per user.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    @Provides
    fun provideClientSecret(): String {
        return getClientSecret("medupmessenger", false)
    }

    /**
     * The version name of the installed app, as the package manager reports it; "" when the
     * package has none.
     */
    @Provides
    @Named("app.version")
    fun provideAppVersion(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /**
     * The device as the server shows it in the session list: maker and model, e.g. "Google Pixel 4".
     */
    @Provides
    @Named("device.model")
    fun provideDeviceModel(): String {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL
    }

    @Singleton
    @Provides
    @Named("app_name")
    fun provideAppName(): String {
        return "medupmessenger"
    }

    @Singleton
    @Provides
    @Named("isDebug")
    fun provideIsDebug(): Boolean = false

    /**
     * The REST base URL, the "api" string that provideApiUrl gives: the String this module hands
     * ModuleStringFactory, the one factory-less String of this module.
     */
    fun provideString(): String = provideApiUrl()

    /**
     * Implemented in native code. The library must be loaded before the first call, or
     * UnsatisfiedLinkError is thrown.
     */
    companion object {
        @JvmStatic
        external fun getWBEndpoint(isDebug: Boolean): String;
        @JvmStatic
        external fun getClientID(appName: String, isDebug: Boolean): String;
        @JvmStatic
        external fun getClientSecret(appName: String, isDebug: Boolean): String;

        /**
         * The server address, ending in "/": the same setting (galmevan.server) as the REST base
         * URL, read through Constants.getApiUrl. Uploads go to it + "uploads".
         */
        @JvmStatic
        fun getServerUrl(isDebug: Boolean): String = Constants.getApiUrl(isDebug)
    }

}
