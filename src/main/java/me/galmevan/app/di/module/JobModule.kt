/*
 * Dagger module that builds the background-job setup: a map from string keys to job providers, an
 * AppJobCreator over that map, and the JobManager the creator is registered with. Each job
 * provider takes singletons from the graph, such as the socket manager, repositories, notification
 * and session helpers and media storage, and returns a new Job. The manager provider also swaps
 * the creator recorded on the application, so rebuilding the graph leaves only the newest creator
 * registered.
 */
package me.galmevan.app.di.module

import android.content.Context

import app.chat.job.AppJobCreator
import app.chat.job.ChatSocketJob
import app.chat.job.MessageForwardJob
import app.chat.job.SendReadReceiptJob
import app.chat.job.SocketConnectionJob
import app.chat.job.UpdateReadJob
import app.chat.job.UploadStatusJob
import app.media.MediaStorage
import app.message.processor.ChatSocketManager

import com.evernote.android.job.JobManager
import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import dagger.multibindings.StringKey

import javax.inject.Provider
import javax.inject.Singleton

import me.galmevan.app.GalmevanApplication
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.util.NotificationHelper
import me.galmevan.core.util.UserSessionManager

@Module
class JobModule {
    @Provides
    @Singleton
    fun provideJobManager(context: Context, creator: JobCreator): JobManager {
        // The creator recorded on the application by an earlier graph is handed to manager.removeJobCreator
        // before the new one goes to manager.addJobCreator. Recording the new one afterwards lets the next
        // call do the same.
        val oldCreator = GalmevanApplication.getInstance(context).jobManager
        // The IllegalStateException catch falls back to JobManager.create when instance() throws
        // it, so one manager is created and later graphs reuse it.
        val manager = try {
            JobManager.instance()
        } catch (e: IllegalStateException) {
            JobManager.create(context)
        }
        oldCreator?.let { manager.removeJobCreator(it) }
        manager.addJobCreator(creator)
        GalmevanApplication.getInstance(context).jobManager = creator
        return manager
    }

    @Provides
    @Singleton
    fun provideJobCreator(jobMap: Map<String, @JvmSuppressWildcards Provider<Job>>): JobCreator {
        return AppJobCreator(jobMap)
    }

    @Provides
    @IntoMap
    @StringKey("ws_connection_job")
    fun provideSocketConnectionJob(socketManager: ChatSocketManager): Job {
        return SocketConnectionJob(socketManager)
    }

    @Provides
    @IntoMap
    @StringKey("update_read_job")
    fun provideUpdateReadJob(
        messageRepository: MessageRepository,
        conversationRepository: ConversationRepository,
        notificationHelper: NotificationHelper
    ): Job {
        return UpdateReadJob(
            messageRepository,
            conversationRepository,
            notificationHelper
        )
    }

    @Provides
    @IntoMap
    @StringKey("send_read_receipt_job")
    fun provideSendReadReceiptJob(
        messageRepository: MessageRepository,
        socketManager: ChatSocketManager
    ): Job {
        return SendReadReceiptJob(
            messageRepository,
            socketManager
        )
    }

    /**
     * The key is update_status_job while the class is UploadStatusJob. Lookups go by the key, so
     * the key must stay unchanged even if the class is renamed.
     */
    @Provides
    @IntoMap
    @StringKey("update_status_job")
    fun provideUploadStatusJob(
        socketManager: ChatSocketManager,
        messageRepository: MessageRepository
    ): Job {
        return UploadStatusJob(socketManager, messageRepository)
    }

    /**
     * This job is stored under ws_close_connection_job, not under a name matching its class.
     */
    @Provides
    @IntoMap
    @StringKey("ws_close_connection_job")
    fun provideChatSocketJob(socketManager: ChatSocketManager): Job {
        return ChatSocketJob(
            socketManager
        )
    }

    @Provides
    @IntoMap
    @StringKey("multiple_forward_job")
    fun provideMessageForwardJob(
        socketManager: ChatSocketManager,
        conversationRepository: ConversationRepository,
        messageRepository: MessageRepository,
        userSessionManager: UserSessionManager,
        mediaStorage: MediaStorage
    ): Job {
        return MessageForwardJob(
            socketManager,
            conversationRepository,
            messageRepository,
            userSessionManager,
            mediaStorage
        )
    }

}
