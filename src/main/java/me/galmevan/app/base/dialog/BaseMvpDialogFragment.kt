package me.galmevan.app.base.dialog

import androidx.fragment.app.DialogFragment
import app.shared.common.chat.ChatPresenter
import app.chat.ChatScreen

/**
 * Declares no members; subclasses implement the ChatScreen methods themselves.
 */
abstract class BaseMvpDialogFragment<T : ChatPresenter<*>> : DialogFragment(), ChatScreen {
    companion object
}
