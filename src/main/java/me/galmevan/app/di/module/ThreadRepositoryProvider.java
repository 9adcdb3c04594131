/*
 * Supplies an AnnouncementView by forwarding seventeen dependencies to
 * ModuleComponent.provideAnnouncementView: a ConversationRepository, UserDao and
 * TeamMemberRepository, repositories for messages, settings, receipts and tasks, the session
 * manager, Config, notification helper, media storage, chat socket manager, an OkHttp cache with
 * two interceptors, a download queue and the app name. Unlike the chat and board presenter
 * factories, it takes no CastService. The factory keeps no state, so only the static method can
 * build the view.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.announcements.AnnouncementView;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.receipt.ReceiptRepository;
import me.galmevan.core.database.repository.setting.SettingRepository;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.util.NotificationHelper;
import me.galmevan.core.util.UserSessionManager;
import app.media.MediaStorage;
import app.network.di.Config;
import app.message.processor.ChatSocketManager;

public final class ThreadRepositoryProvider implements Factory<AnnouncementView> {
    // This factory is only used through its static provision method.
    @Override
    public AnnouncementView get() {
        // Thrown instead of returning null, so any call through get() fails on its first use.
        throw new UnsupportedOperationException();
    }

    /**
     * Arguments go through unchanged and in order. The two okhttp3.Interceptor parameters share a type, so
     * swapping them compiles silently. Keep httpInterceptor before secondHttpInterceptor.
     */
    public static AnnouncementView provideAnnouncementView(ModuleComponent instance,
            ConversationRepository conversationRepository,
            UserDao userDao,
            TeamMemberRepository teamMemberRepository,
            MessageRepository messageRepository,
            SettingRepository settingRepository,
            ReceiptRepository receiptRepository,
            TaskRepository taskRepository,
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
        // No argument is checked; a null AnnouncementView from the component throws
        // NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideAnnouncementView(conversationRepository, userDao, teamMemberRepository, messageRepository, settingRepository, receiptRepository, taskRepository, userSessionManager, config, notificationHelper, mediaStorage, chatSocketManager, httpCache, httpInterceptor, secondHttpInterceptor, downloader, appName), "Cannot return null from a non-@Nullable @Provides method");
    }
}
