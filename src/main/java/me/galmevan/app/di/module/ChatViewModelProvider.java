/*
 * Supplies a BoardPresenter by forwarding seventeen dependencies to
 * ModuleComponent.provideBoardPresenter: a BoardRepository, CastService and chat socket manager
 * first, then repositories for conversations, messages, settings, receipts and tasks, the session
 * manager, Config, notification helper, media storage, an OkHttp cache with two interceptors, a
 * download queue and the app name. The factory keeps no state, and get() cannot build a presenter.
 * Every value must be supplied by the caller of the static method.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.boards.BoardPresenter;
import me.galmevan.core.database.board.BoardRepository;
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

public final class ChatViewModelProvider implements Factory<BoardPresenter> {
    // This factory is only used through its static provision method.
    @Override
    public BoardPresenter get() {
        // An exception is thrown rather than a null returned, so misuse of get() surfaces on the
        // first call.
        throw new UnsupportedOperationException();
    }

    /**
     * The order starts with boardRepository, castService and chatSocketManager, which differs from
     * the chat presenter factory. The two okhttp3.Interceptor parameters share a type, so a swap would compile
     * silently.
     */
    public static BoardPresenter provideBoardPresenter(ModuleComponent instance,
            BoardRepository boardRepository,
            CastService castService,
            ChatSocketManager chatSocketManager,
            ConversationRepository conversationRepository,
            MessageRepository messageRepository,
            SettingRepository settingRepository,
            ReceiptRepository receiptRepository,
            TaskRepository taskRepository,
            UserSessionManager userSessionManager,
            Config config,
            NotificationHelper notificationHelper,
            MediaStorage mediaStorage,
            okhttp3.Cache httpCache,
            okhttp3.Interceptor httpInterceptor,
            okhttp3.Interceptor secondHttpInterceptor,
            com.liulishuo.okdownload.DownloadSerialQueue downloader,
            String appName) {
        // The call passes all seventeen arguments in the declared order without checking them;
        // only a null presenter from the component is rejected, with NullPointerException and this
        // message.
        return Preconditions.checkNotNull(instance.provideBoardPresenter(boardRepository, castService, chatSocketManager, conversationRepository, messageRepository, settingRepository, receiptRepository, taskRepository, userSessionManager, config, notificationHelper, mediaStorage, httpCache, httpInterceptor, secondHttpInterceptor, downloader, appName), "Cannot return null from a non-@Nullable @Provides method");
    }
}
