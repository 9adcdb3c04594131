/*
 * Gives dialog fragments the ChatScreen members as toasts, one loading dialog, and a confirmation
 * dialog for errors. Each loading call replaces any dialog already held in progressDialog, and
 * every error path dismisses it before the confirmation appears. The members that need a context
 * use requireContext or requireActivity, so they throw if the fragment is not attached.
 */
package me.galmevan.app.base.dialog

import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.medupmessenger.R
import java.net.SocketTimeoutException
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.dialogs.common.LoadingDialog
import me.galmevan.app.util.ContextUtils
import me.galmevan.core.util.NetworkUtils
import app.chat.Presenter
import app.chat.ChatScreen

/**
 * Shows the ChatScreen messages with toasts and dialogs; subclasses may override them.
 */
abstract class BaseMvpDialogFragment<T> : DialogFragment(), ChatScreen {
    companion object

    // ---- The screen members, for dialogs that do not write them ----

    private var progressDialog: LoadingDialog? = null

    override fun hideKeyboard() {
        // Returns quietly when detached, and also when neither the activity nor the dialog holds
        // focus, since then there is no window token to pass.
        val host = activity ?: return
        val imm = host.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        val focused = host.currentFocus ?: dialog?.currentFocus ?: return
        imm.hideSoftInputFromWindow(focused.windowToken, 0)
    }

    override fun isNetworkAvailable(): Boolean = NetworkUtils.isNetworkAvailable(requireContext())

    override fun getFilesPath(): String = requireContext().filesDir.path

    override fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Socket timeouts show the no-network message, anything else the server error.
     */
    override fun showError(e: Throwable) {
        timber.log.Timber.e(e, "showing error")
        if (e is SocketTimeoutException) showNoNetwork() else showErrorText(getString(R.string.server_error))
    }

    override fun showNoNetwork() {
        showErrorText(getString(R.string.no_network_connection))
    }

    override fun showLoading(cancelable: Boolean) {
        // Dismissed first so that only one loading dialog is open and tracked at a time.
        hideProgress()
        progressDialog = LoadingDialog.create(requireActivity(), cancelable)
        progressDialog?.show()
    }

    override fun showLoadingWithMessage(messageIndex: Int, cancelable: Boolean) {
        hideProgress()
        progressDialog = LoadingDialog.createWithIndex(requireActivity(), messageIndex, cancelable)
        progressDialog?.show()
    }

    override fun hideProgress() {
        progressDialog?.dismiss()
        // Cleared so that a second hideProgress does nothing.
        progressDialog = null
    }

    override fun showErrorResource(code: Int, message: String) {
        // The shown text is looked up by code through ErrorHandler.
        showErrorText(ContextUtils.ErrorHandler.getErrorMessage(requireContext(), code))
    }

    private fun showErrorText(message: String) {
        // The loading dialog is dismissed so it is not left open behind the confirmation.
        hideProgress()
        ConfirmationDialog.create(requireActivity(), message).show()
    }
}
