/*
 * Base for Presenter-driven fragments that also fills in ChatScreen with a loading dialog,
 * confirmation dialogs, toasts and network checks. onAttach stores the host activity and context,
 * and onCreateView inflates the layout. onViewCreated then runs initPresenter, attaches the
 * presenter, creates the disposables and calls initView. Errors are mapped to a no-network or a
 * server-error message and shown in a ConfirmationDialog, which first dismisses any loading
 * dialog.
 */
package me.galmevan.app.base.mvp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.chat.Presenter
import app.chat.ChatScreen
import app.network.di.ApiException
import app.network.di.ApiException.ErrorType
import com.medupmessenger.R
import io.reactivex.disposables.CompositeDisposable
import java.net.SocketTimeoutException
import javax.inject.Inject
import me.galmevan.app.GalmevanApplication
import me.galmevan.app.component.AppComponent
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.dialogs.common.LoadingDialog
import me.galmevan.app.util.ContextUtils.ErrorHandler
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.core.util.NetworkUtils

/**
 * Base for screens driven by a Presenter: it attaches the presenter in onViewCreated and
 * detaches it in onDestroyView.
 */
abstract class BaseMvpFragment<T : Presenter<*>> : Fragment(), ChatScreen {

    protected val appComponent: AppComponent
        get() = GalmevanApplication.requireAppComponent()

    /**
     * Renamed getters keep these properties from clashing with Fragment's own getActivity,
     * getContext and getView.
     */
    @get:JvmName("getHostActivity")
    protected lateinit var activity: AppCompatActivity
    @get:JvmName("getContext_")
    protected lateinit var context: Context
    /**
     * Must be set by initPresenter, because onViewCreated calls attachView right after it and an
     * unset lateinit throws.
     */
    @Inject
    lateinit var presenter: T
    @get:JvmName("getView_")
    protected lateinit var view: View
    /**
     * Created once in onViewCreated and only cleared in onDestroyView, so the same container
     * serves the next view.
     */
    protected var disposables: CompositeDisposable? = null
    /**
     * Set after onFirstVisible runs, so that call happens at most once per fragment instance.
     */
    private var loaded: Boolean = false

    var progressDialog: LoadingDialog? = null

    /**
     * Resolved through getLayoutId3 and then layoutId, so overriding any one of the three is
     * enough.
     */
    protected open fun getLayoutId(): Int = getLayoutId3()

    open fun releaseResources() {}

    override fun showNoNetworkError() {
        showErrorDialog(resources.getString(R.string.no_network_connection))
    }

    override fun showNoNetwork() {
        this.showNoNetworkError()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException unless the host is an AppCompatActivity.
        this.activity = context as AppCompatActivity
        this.context = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the root's layout params are not applied.
        view = inflater.inflate(getLayoutId(), null)
        return view
    }

    override fun onDestroyView() {
        // The presenter is detached and subscriptions are cleared before super.onDestroyView, and
        // releaseResources comes last.
        presenter.detachView()
        this.disposables?.clear()
        super.onDestroyView()
        this.releaseResources()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.initPresenter()
        presenter.attachView(this, "medupmessenger")
        if (this.disposables == null) {
            this.disposables = CompositeDisposable()
        }
        this.initView()
    }

    protected open fun onFirstVisible() {}

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // All three conditions must hold. For example, a true hint while the fragment is not yet
        // visible does nothing, and a later true hint once it is visible triggers onFirstVisible.
        if (this.isVisible && isVisibleToUser && !this.loaded) {
            this.onFirstVisible()
            this.loaded = true
        }
    }

    protected abstract fun initPresenter()

    open fun initView() {}

    /**
     * Every error path ends here, and any loading dialog is dismissed first.
     */
    open fun showErrorDialog(message: String) {
        this.hideProgressDialog()
        ConfirmationDialog.create(activity, message).show()
    }

    override fun getFilesPath() = this.activity.getFilesDir().path

    override fun showProgressDialog(cancelable: Boolean) {
        timber.log.Timber.e("SHOW PROGRESS DIALOG")
        this.hideProgressDialog()
        // The previous loading dialog is dismissed before a new one replaces it in the field.
        this.progressDialog = LoadingDialog.create(this.activity, cancelable)
        this.progressDialog?.show()
    }

    override fun showLoading(cancelable: Boolean) {
        this.showProgressDialog(cancelable)
    }

    override fun showProgressDialog(index: Int, cancelable: Boolean) {
        timber.log.Timber.e("SHOW PROGRESS DIALOG")
        this.hideProgressDialog()
        this.progressDialog = LoadingDialog.createWithIndex(this.activity, index, cancelable)
        this.progressDialog?.show()
    }

    override fun showLoadingWithMessage(messageIndex: Int, cancelable: Boolean) {
        this.showProgressDialog(messageIndex, cancelable)
    }

    override fun hideProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog!!.dismiss()
        }
    }

    override fun hideProgress() {
        this.hideProgressDialog()
    }

    override fun showToast(message: String) {
        Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show()
    }

    override fun showErrorMessage(code: Int, message: String) {
        // The text is chosen from the code through ErrorHandler.
        this.showErrorDialog(ErrorHandler.getErrorMessage(this.activity, code))
    }

    override fun showErrorResource(code: Int, message: String) {
        this.showErrorMessage(code, message)
    }

    override fun showError(e: Throwable) {
        timber.log.Timber.e(e, "showing error")
        if (e is ApiException) {
            // NETWORK maps to the no-network dialog and UNEXPECTED to the server error, while any
            // other type shows nothing.
            when (e.getErrorType()) {
                ErrorType.NETWORK ->
                    this.showNoNetworkError()
                ErrorType.UNEXPECTED ->
                    this.showErrorDialog(getString(R.string.server_error))
                else -> { }
            }
        } else if (e is SocketTimeoutException) {
            // A socket timeout counts as no network, and any other throwable shows the server
            // error.
            this.showNoNetworkError()
        } else {
            this.showErrorDialog(getString(R.string.server_error))
        }
    }

    /**
     * A pull-to-refresh has ended; subclasses with a refresh layout also stop its spinner.
     */
    open fun stopRefreshing() {
        setRefreshing(false)
    }

    override fun isNetworkAvailable(): Boolean {
        return NetworkUtils.isNetworkAvailable(activity)
    }

    override fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(activity)
    }

    // ---- Members the fragments call under their own names ----

    /**
     * The activity the fragment is attached to.
     */
    protected val hostActivity: AppCompatActivity
        @JvmName("requireHostActivity")
        get() = activity

    /**
     * The same instance as hostActivity, under a public name.
     */
    fun getBaseActivity(): AppCompatActivity = activity

    /**
     * The context the fragment was attached with.
     */
    protected val baseContext: Context
        get() = context

    /**
     * The context of the fragment's inflated view.
     */
    protected fun viewContext(): Context = view.context

    /**
     * The fragment's layout, under the names the fragments give it: getLayoutId, getLayoutId3 or
     * layoutId. A fragment that names none cannot be shown.
     */
    protected open fun getLayoutId3(): Int = layoutId()

    /**
     * The last link of the layout chain. It throws IllegalStateException naming the class when no
     * link is overridden.
     */
    protected open fun layoutId(): Int =
            throw IllegalStateException(javaClass.simpleName + " names no layout")

    /**
     * An error the screen words itself (a string rather than a throwable), shown in the error
     * dialog.
     */
    open fun showError(message: String) {
        // Skips the throwable mapping and shows the text as given.
        showErrorDialog(message)
    }
}
