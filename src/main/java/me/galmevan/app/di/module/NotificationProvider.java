/*
 * Builds a BoardThreadPresenter from a SettingRepository, a MessageRepository, a UserDao and a
 * ConversationRepository via ModuleComponent.provideBoardThreadPresenter; get() is unsupported
 * because no dependencies are stored.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.chat.detail.BoardThreadPresenter;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.repository.setting.SettingRepository;
import me.galmevan.core.database.dao2.UserDao;

public final class NotificationProvider implements Factory<BoardThreadPresenter> {
    // This factory is only used through its static provision method.
    @Override
    public BoardThreadPresenter get() {
        throw new UnsupportedOperationException();
    }

    public static BoardThreadPresenter provideBoardThreadPresenter(ModuleComponent instance,
            SettingRepository settingRepository, MessageRepository messageRepository,
            UserDao userDao, ConversationRepository conversationRepository) {
        // Order is settingRepository, messageRepository, userDao, conversationRepository,
        // unchanged from the parameters; a null result throws NullPointerException with this
        // message.
        return Preconditions.checkNotNull(instance.provideBoardThreadPresenter(settingRepository, messageRepository, userDao, conversationRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}
