/*
 * Dagger module for voice calls. It provides one SDK client singleton, which the call-signaling
 * and call-session singletons both wrap together with the user session, the API service and user
 * data.
 */
package me.galmevan.app.di.module

import android.content.Context

import app.network.di.ApiService
import app.chat.core.voip.CallSignaling
import app.chat.core.voip.ChatSession

import dagger.Module
import dagger.Provides

import java.util.concurrent.Executors

import javax.inject.Named
import javax.inject.Singleton

import me.galmevan.app.service.voip.VoipCallManager
import me.galmevan.app.service.voip.VoipManager
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.util.UserSessionManager

@Module
class VoipModule {
    @Provides
    @Singleton
    fun provideVoxClient(
        context: Context,
        @Named("isDebug") debug: Boolean
    ): com.melbevex.sdk.client.MelbevexClient {
        // Push notifications and statistics are switched off in the config before the client is
        // obtained.
        val clientConfig = com.melbevex.sdk.client.ClientConfig()
        clientConfig.enablePushNotifications = false
        clientConfig.enableStatistics = false

        // The client gets its own single-thread executor.
        val client = com.melbevex.sdk.Melbevex.getClientInstance(
            Executors.newSingleThreadExecutor(),
            context,
            clientConfig
        )
        return client
    }

    @Provides
    @Singleton
    fun provideClientManager(
        context: Context,
        userSessionManager: UserSessionManager,
        apiService: ApiService,
        voxClient: com.melbevex.sdk.client.MelbevexClient,
        @Named("isDebug") debug: Boolean
    ): CallSignaling {
        // Logs at error level whenever this provider runs, which is once per graph because of
        // @Singleton.
        timber.log.Timber.e("PROVIDE CLIENT MANAGER")

        return VoipManager(context, userSessionManager, apiService, voxClient, debug)
    }

    @Provides
    @Singleton
    fun provideCallManager(
        context: Context,
        voxClient: com.melbevex.sdk.client.MelbevexClient,
        userDao: UserDao,
        userSessionManager: UserSessionManager,
        apiService: ApiService
    ): ChatSession {
        // Because the client is a singleton, VoipCallManager and VoipManager receive the same
        // client instance.
        return VoipCallManager(context, voxClient, userDao, userSessionManager, apiService)
    }

}
