/*
 * Builds the app's NotificationHelper as a NotificationHelperImpl from a Context, a
 * UserSessionManager and the conversation, setting, board and task repositories.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import javax.inject.Singleton;

import me.galmevan.app.service.NotificationHelperImpl;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.setting.SettingRepository;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.util.NotificationHelper;
import me.galmevan.core.util.UserSessionManager;

/**
 * App services and management classes are provided here.
 */
public final class ServiceModule {

    @Singleton
    public final NotificationHelper createService(
            Context context,
            ConversationRepository conversationRepository,
            SettingRepository settingRepository,
            UserSessionManager userSessionManager,
            BoardRepository boardRepository,
            TaskRepository taskRepository
    ) {
        // The constructor takes its arguments in a different order from this method. The board and
        // task repositories come before the setting repository and the session manager goes last,
        // so check both lists whenever either one changes.
        return new NotificationHelperImpl(context, conversationRepository, boardRepository, taskRepository, settingRepository, userSessionManager);
    }

}
