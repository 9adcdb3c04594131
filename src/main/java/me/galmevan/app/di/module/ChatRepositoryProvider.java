/*
 * Supplies a ChatPresenter by forwarding sixteen dependencies to
 * ModuleComponent.provideChatPresenter: repositories for conversations, messages, settings,
 * receipts and tasks; a CastService, the session manager, Config, notification helper, media
 * storage and chat socket manager; an OkHttp cache with two interceptors; a download queue; and
 * the app name. The factory holds no fields, so the static method is its only working path.
 * Callers must supply every value themselves, because nothing here resolves providers.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.castchat.ChatPresenter;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.receipt.ReceiptRepository;
import me.galmevan.core.database.repository.setting.SettingRepository;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.util.NotificationHelper;
import me.galmevan.core.util.UserSessionManager;
import app.media.MediaStorage;
import app.network.di.Config;
import app.message.processor.ChatSocketManager;

public final class ChatRepositoryProvider implements Factory<ChatPresenter> {
    // This factory is only used through its static provision method.
    @Override
    public ChatPresenter get() {
        // Fails at once with an exception instead of returning null, so a wrong call path shows up
        // as soon as it runs.
        throw new UnsupportedOperationException();
    }

    /**
     * Arguments go through unchanged and in the same order. The two okhttp3.Interceptor parameters share a type,
     * so swapping them still compiles. Keep httpInterceptor before secondHttpInterceptor.
     */
    public static ChatPresenter provideChatPresenter(ModuleComponent instance,
            ConversationRepository conversationRepository,
            MessageRepository messageRepository,
            SettingRepository settingRepository,
            ReceiptRepository receiptRepository,
            TaskRepository taskRepository,
            CastService castService,
            UserSessionManager userSessionManager,
            Config config,
            NotificationHelper notificationHelper,
            MediaStorage mediaStorage,
            ChatSocketManager chatSocketManager,
            okhttp3.Cache httpCache,
            okhttp3.Interceptor httpInterceptor,
            okhttp3.Interceptor secondHttpInterceptor,
            com.liulishuo.okdownload.DownloadSerialQueue downloader,
            String appName) {
        // Only the result is null-checked; a null presenter throws NullPointerException with this
        // message, while null arguments pass straight through to the component.
        return Preconditions.checkNotNull(instance.provideChatPresenter(conversationRepository, messageRepository, settingRepository, receiptRepository, taskRepository, castService, userSessionManager, config, notificationHelper, mediaStorage, chatSocketManager, httpCache, httpInterceptor, secondHttpInterceptor, downloader, appName), "Cannot return null from a non-@Nullable @Provides method");
    }
}
