/*
 * Dagger module that provides the application's context and resources as singletons, both taken
 * from the GalmevanApplication passed to its constructor.
 */
package me.galmevan.app.di.module

import android.content.Context
import android.content.res.Resources

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import me.galmevan.app.GalmevanApplication

@Module
class ApplicationContextModule(private val application: GalmevanApplication) {
    @Provides
    @Singleton
    fun provideContext(): Context {
        return application.applicationContext
    }

    @Provides
    @Singleton
    fun provideResources(): Resources {
        return application.resources
    }
}
