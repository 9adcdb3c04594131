package me.galmevan.app.base.dialog

import androidx.fragment.app.DialogFragment
import app.chat.Presenter
import app.chat.ChatScreen

/**
 * Declares no members; subclasses implement the ChatScreen methods themselves.
 */
abstract class BaseMvpDialogFragment<T : Presenter<*>> : DialogFragment(), ChatScreen {
    companion object
}
