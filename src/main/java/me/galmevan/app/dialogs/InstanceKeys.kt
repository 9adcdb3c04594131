package me.galmevan.app.dialogs

import android.widget.Toast
import app.chat.ChatScreen
import app.chat.Presenter
import me.galmevan.app.base.AppBaseView
import me.galmevan.app.base.dialog.BaseMvpDialogFragment

class InstanceKeys : BaseMvpDialogFragment<Presenter<*>>(), AppBaseView {
    /**
     * The keys can only be reassigned inside this companion; outside code reads them through the
     * getters.
     */
    companion object {
        private var userKey = "USER_INSTANCE"
        private var boardIdKey = "BOARD_ID_INSTANCE"

        fun getBoardIdKey(): String = boardIdKey
        fun getUserKey(): String = userKey

        /** The picked users that the member pickers return, all under the user key. */
        val USER: String get() = userKey
        val USER_INSTANCE: String get() = userKey
        val extraMembers: String get() = userKey
        fun selectedMembersKey(): String = userKey
        fun subscribersKey(): String = userKey

        val boardIdKeyName: String get() = boardIdKey

        /** The key of the board id extra, as the board screens call it. */
        fun boardIdKey(): String = boardIdKey
        fun boardIdKeyName(): String = boardIdKey
    }

    /** The screen calls go to the host activity when it is a screen itself. */
    private val hostScreen: ChatScreen?
        get() = activity as? ChatScreen

    override fun hideKeyboard() {
        hostScreen?.hideKeyboard()
    }

    override fun showToast(message: String) {
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    override fun showError(e: Throwable) {
        hostScreen?.showError(e)
    }

    override fun showNoNetwork() {
        hostScreen?.showNoNetwork()
    }

    override fun showLoading(cancelable: Boolean) {
        hostScreen?.showLoading(cancelable)
    }

    override fun showLoadingWithMessage(messageIndex: Int, cancelable: Boolean) {
        hostScreen?.showLoadingWithMessage(messageIndex, cancelable)
    }

    override fun hideProgress() {
        hostScreen?.hideProgress()
    }

    override fun isNetworkAvailable(): Boolean = hostScreen?.isNetworkAvailable() ?: false

    override fun getFilesPath(): String = context?.filesDir?.path ?: ""

    override fun showErrorResource(code: Int, message: String) {
        hostScreen?.showErrorResource(code, message)
    }
}
