/*
 * Exposes the current conversation thread and current user to a BoardThreadView; attach and detach
 * only forward to the base presenter, and the setting and message repositories passed to the
 * constructor are not kept as fields.
 */
package me.galmevan.app.chat.detail

import app.chat.BasePresenter
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.User
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.database.repository.setting.SettingRepository
import me.galmevan.core.database.dao2.UserDao

class ConversationPresenter(
    settingRepository: SettingRepository,
    messageRepository: MessageRepository,
    private val userRepository: UserDao,
    private val conversationRepository: ConversationRepository
) : BasePresenter<BoardThreadView>(),
    BoardThreadPresenter {

    override var view: BoardThreadView? = super.view

    override fun detach() {
        super.detach()
    }

    /**
     * Throws NullPointerException when the conversation repository has no current thread.
     */
    override fun getThread(): ConversationThread {
        return conversationRepository.currentThread ?: throw NullPointerException()
    }

    override fun getCurrentUser(): User {
        return userRepository.currentUser
    }

    override fun attach(view: Any, host: String) {
        super.attach(view, host)
    }

}
