package me.galmevan.app.ui.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.chat.Presenter
import app.chat.ChatScreen
import app.network.di.ApiException as NetworkException
import com.medupmessenger.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import java.net.SocketTimeoutException
import javax.inject.Inject
import me.galmevan.app.GalmevanApplication
import me.galmevan.app.component.AppComponent
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.app.dialogs.common.LoadingDialog
import me.galmevan.app.ui.view.ToolbarGalmevan
import me.galmevan.app.util.AnalyticsLogger
import me.galmevan.app.util.ContextUtils
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.app.util.TextLineCacheCleaner
import me.galmevan.app.util.features.Action
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.app.util.features.FlavorSelector
import me.galmevan.app.util.features.lazyUnsafe
import me.galmevan.core.util.NetworkUtils
import me.galmevan.core.util.log.LogFile

abstract class BaseActivity<T : Presenter<*>> : RxAppCompatActivity(), ChatScreen {

    @set:Inject
    lateinit var presenter: T

    /**
     * Resolved on first access, not at construction. findViewById returns null before
     * setContentView runs in initialize, so toolbar must not be read earlier.
     */
    private val toolbarDelegate = lazyUnsafe { findViewById<ToolbarGalmevan>(R.id.layoutToolbar) }
    open val toolbarHelper: Action? = null
    private var progressDialog : LoadingDialog? = null
    private var permissions: RxPermissions? = null
    /**
     * Created once in initialize and disposed in onDestroy. It stays null if initialize never ran.
     */
    protected var disposables: io.reactivex.disposables.CompositeDisposable? = null
        private set
    protected var extras: Bundle? = null
    open val toolbar: ToolbarGalmevan
        get() = toolbarDelegate.value!!

    protected abstract fun setupComponents()
    protected abstract fun getLayoutResId(): Int

    open fun initView() {}

    open fun showMessageResource(resourceId: Int) {
        val description = ContextUtils.ErrorHandler.getErrorMessage(this, resourceId)
        showErrorDialog(description)
    }

    /**
     * Any open loading dialog is dismissed first so the error is not shown behind it.
     */
    open fun showErrorDialog(description: String) {
        val alertDialog: ConfirmationDialog
        progressDialog?.dismiss()
        alertDialog = ConfirmationDialog.create(this, description)
        alertDialog.show()
    }

    protected open fun initialize(bundle: Bundle?) {
        setContentView(getLayoutResId())
        // Attaches only when the presenter has no screen yet, so running initialize again does not
        // attach it twice.
        if (presenter.screen == null) {
            presenter.attach(this, "exampleapp")
        }
        if (disposables == null) {
            disposables = io.reactivex.disposables.CompositeDisposable()
        }

        // Null when the launching intent carried no extras.
        extras = intent.extras

        // Subclass views are set up before the toolbar action and onInitialized run, so both can
        // rely on them.
        initView()

        toolbarHelper?.let { FlavorSelector.runIfPartnerFlavor(it) }

        onInitialized(bundle)
    }

    protected open fun onInitialized(bundle: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BuildFlavor.applySecureFlag(window)
        // Must run before initialize. initialize reads the lateinit presenter, and reading it
        // unset throws UninitializedPropertyAccessException.
        setupComponents()
        initialize(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()

        // unregisterReceiver throws IllegalArgumentException when finishReceiver was never
        // registered. This class only unregisters it.
        try {
            unregisterReceiver(finishReceiver)
        } catch (e: Exception) {
            // ignore if not registered
        }

        presenter.detachView()
        if (disposables != null) disposables!!.dispose()

        TextLineCacheCleaner.clearTextLineCache()
    }

    /**
     * Finishes the activity on any broadcast it is registered for.
     */
    protected val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    override fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(this)
    }

    override fun showNoNetwork() {
        showErrorDialog(resources.getString(R.string.no_network_connection))
    }

    /**
     * A pull-to-refresh has ended; subclasses with a refresh layout also stop its spinner.
     */
    open fun stopRefreshing() {
        setRefreshing(false)
    }

    /**
     * Same as stopRefreshing.
     */
    open fun hideRefresh() {
        setRefreshing(false)
    }

    override fun setActionEnabled(isEnabled: Boolean) {
        toolbar.setActionVisibility(isEnabled)
        toolbar.setAction1Enabled(isEnabled)
    }

    @SuppressWarnings("deprecation")
    override fun hideProgress() {
        progressDialog?.dismiss()
    }

    /** Ends what showLoading started: the progress dialog, whatever a screen's hideProgress does. */
    override fun hideLoading() {
        progressDialog?.dismiss()
    }

    override fun getFilesPath(): String {
        return super.getFilesDir().path
    }

    @SuppressWarnings("deprecation")
    override fun showLoading(isLoading : Boolean) {
        timber.log.Timber.e("SHOW PROGRESS DIALOG")
        // The old dialog is dismissed before its reference is overwritten. Otherwise it would stay
        // on screen with nothing left to close it.
        hideProgress()
        progressDialog = LoadingDialog.create(this, isLoading)
        progressDialog?.show()
    }

    @SuppressWarnings("deprecation")
    override fun showLoadingWithMessage(resourceId: Int, isLoading : Boolean) {
        timber.log.Timber.e("SHOW PROGRESS DIALOG")
        hideProgress()
        progressDialog = LoadingDialog.createWithIndex(this, resourceId, isLoading)
        progressDialog?.show()
    }

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showErrorResource(id: Int, message: String) {
        showErrorDialog(ContextUtils.ErrorHandler.getErrorMessage(this, id))
    }

    /**
     * HTTP and unknown network error types show something_wrong. NETWORK errors and socket
     * timeouts show the no-network dialog. Any other throwable shows server_error.
     */
    override fun showError(e: Throwable) {
        timber.log.Timber.e(e, "showing error")
        LogFile.log(this, "BASE ACTIVITY", "ON ERROR RESPONSE: " + e.message, hashCode())

        if (e is NetworkException) {
            when (e.errorType) {
                NetworkException.ErrorType.HTTP -> showErrorDialog(getString(R.string.something_wrong))
                NetworkException.ErrorType.NETWORK -> showNoNetwork()
                NetworkException.ErrorType.UNEXPECTED -> showErrorDialog(getString(R.string.server_error))
                else -> showErrorDialog(getString(R.string.something_wrong))
            }

        } else if (e is SocketTimeoutException) {
            showNoNetwork()
        } else {
            showErrorDialog(getString(R.string.server_error))
        }
    }

    override fun isNetworkAvailable(): Boolean {
        return NetworkUtils.isNetworkAvailable(this)
    }

    override fun logMessage(tag: String, message: String) {
        LogFile.log(this, tag, message, hashCode())
    }

    // Reports a two-part analytics event (what happened, at which step); a missing second part is
    // sent empty.
    fun logEvent(firstParam: String, secondParam: String?) {
        AnalyticsLogger.instance.logDualParamEvent(this, firstParam, secondParam ?: "")
    }

    protected val appComponent: AppComponent
        get() = GalmevanApplication.requireAppComponent()

    // Returns the stored instance or a fresh one; the new instance is not kept
    @JvmName("getPermissions_")
    fun getPermissions(): RxPermissions? = permissions ?: RxPermissions(this)

    protected val permissionsOrCreate: RxPermissions
        get() = getPermissions() ?: RxPermissions(this)

    /**
     * Runs only the platform onCreate and setupComponents. It skips the secure flag and
     * initialize, so no layout, presenter attach or disposables.
     */
    protected open fun performCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setupComponents()
    }

    /**
     * The platform declares findViewById nullable; screens bind views their layout has, so the
     * type argument says whether the view may be missing (findViewById<TextView> or
     * findViewById<TextView?>). The value is the platform's own.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <V : android.view.View?> findViewById(id: Int): V = super.findViewById<V>(id) as V

    /**
     * The screen's toolbar under the name most screens use for it.
     */
    val toolbar2: ToolbarGalmevan
        get() = toolbar

    /** The screen's toolbar under the other names screens sharing a layout use for it: one bar a screen. */
    val galmevanToolbar: ToolbarGalmevan
        get() = toolbar

    val toolbarGalmevan: ToolbarGalmevan
        get() = toolbar

    /**
     * Shows the toolbar's action (a picker's Done) only while it can be used: as setActionEnabled.
     */
    open fun setToolbarActionVisible(visible: Boolean) {
        setActionEnabled(visible)
    }

    /**
     * The screen's subscriptions under the name some screens use: disposables.
     */
    protected val compositeDisposable: io.reactivex.disposables.CompositeDisposable?
        get() = disposables

    /**
     * Ends a stream when the activity's lifecycle ends it: bindToLifecycle.
     */
    fun <T> observableTransformer(): com.trello.rxlifecycle2.LifecycleTransformer<T> = bindToLifecycle()

    /**
     * A request ended with the server's result code [requestCode] and [message]; by default the
     * code's error text is shown. Screens that go on for some codes override it.
     */
    open fun onResult(requestCode: Int, message: String?) {
        showErrorResource(requestCode, message ?: "")
    }

    /** HTTP errors that carry a server code go through onResult. */
    override fun showHttpError(code: Int, message: String) {
        onResult(code, message)
    }
}
