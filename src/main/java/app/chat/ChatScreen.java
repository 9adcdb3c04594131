/*
 * Declares what a presenter may ask of the screen it drives. The abstract members are what each
 * screen base must supply, and the default methods only forward to them or do nothing. Aliases
 * send one name to another: showNoNetworkError goes to showNoNetwork, showProgressDialog to
 * showLoading, and both showHttpError and showErrorMessage go to showErrorResource. Optional hooks
 * such as setRefreshing, loadPage and setActionEnabled have empty bodies, so a screen can ignore
 * them. Overriding an abstract member therefore changes every alias that leads to it.
 */
package app.chat;

import timber.log.Timber;

/**
 * The view side of a screen's MVP pair: what presenters, RxHelper and ProgressObserver ask of the
 * screen they drive. BaseActivity and BaseMvpFragment implement the abstract members for every
 * screen; each screen's own view contract extends this one.
 *
 * <p>Activities and fragments named some of these members differently, so both names are here:
 * the fragment names (showNoNetworkError, showProgressDialog, hideProgressDialog,
 * showErrorMessage) lead to the activity names by default. The progress members drive one
 * blocking progress dialog, so showLoading() and hideLoading() show and dismiss that dialog
 * unless a screen shows its loading state in its own views.
 */
public interface ChatScreen {

    void hideKeyboard();

    boolean isNetworkAvailable();

    /**
     * The path of the app's private files directory.
     */
    String getFilesPath();

    /**
     * This is also what showMessage reaches, so changing how a screen shows toasts changes every
     * showMessage call too.
     */
    void showToast(String message);

    /**
     * Shows the error dialog that fits the throwable: no network for network failures and
     * timeouts, a server or generic error otherwise.
     */
    void showError(Throwable e);

    /**
     * Tells the user there is no network connection.
     */
    void showNoNetwork();

    /**
     * Shows the progress dialog with the first progress message, replacing any dialog already
     * shown. A cancelable dialog closes on a touch outside it; the back key never closes it.
     */
    void showLoading(boolean cancelable);

    /**
     * Same as {@link #showLoading(boolean)}, with the progress message at messageIndex.
     */
    void showLoadingWithMessage(int messageIndex, boolean cancelable);

    /**
     * Dismisses the progress dialog, if one is shown.
     */
    void hideProgress();

    /**
     * Shows the message that belongs to the server's error code; message is the server's own
     * text for it.
     */
    void showErrorResource(int code, String message);

    default void showNoNetworkError() {
        showNoNetwork();
    }

    /**
     * The two overloads reach different abstract members: without messageIndex the call goes to
     * showLoading(boolean), and with it the call goes to showLoadingWithMessage.
     */
    default void showProgressDialog(boolean cancelable) {
        showLoading(cancelable);
    }

    default void showProgressDialog(int messageIndex, boolean cancelable) {
        showLoadingWithMessage(messageIndex, cancelable);
    }

    default void hideProgressDialog() {
        hideProgress();
    }

    /**
     * Error-model reports from HTTP calls and fragment error calls both end in showErrorResource,
     * so the user sees the same thing for both unless a screen overrides one of these defaults.
     */
    default void showErrorMessage(int code, String message) {
        showErrorResource(code, message);
    }

    /**
     * An HTTP error whose body carried an error model, as RxHelper's error consumer reports it.
     */
    default void showHttpError(int code, String message) {
        showErrorResource(code, message);
    }

    /**
     * A request that shows progress has started. The progress dialog cannot be cancelled, as in
     * ProgressObserver.
     */
    default void showLoading() {
        // Passes false, so a touch outside the dialog cannot close it while a request runs. A
        // screen that shows loading in its own views overrides this together with hideLoading,
        // because hideLoading otherwise dismisses the dialog.
        showLoading(false);
    }

    /**
     * A request that showed progress has ended, whether it succeeded or failed.
     */
    default void hideLoading() {
        hideProgress();
    }

    /**
     * A short notice for the user, such as a poor connection.
     */
    default void showMessage(String message) {
        showToast(message);
    }

    /**
     * Sets a pull-to-refresh indicator. Screens without one have nothing to change.
     */
    default void setRefreshing(boolean refreshing) {
    }

    /**
     * A paged list's page is being loaded; refresh tells whether a pull-to-refresh asked for it
     * (RxHelper's page consumer passes false). Screens that do not page have nothing to change.
     */
    default void loadPage(int page, boolean refresh) {
    }

    /**
     * Enables or disables the toolbar's action. Screens without a toolbar action have nothing to
     * change.
     */
    default void setActionEnabled(boolean isEnabled) {
    }

    /**
     * Records a message under tag. Screens that keep no log file of their own send it to the
     * app log.
     */
    default void logMessage(String tag, String message) {
        // Timber's tag holds only for the next log call, so the tag and the info call must stay in
        // one statement.
        Timber.tag(tag).i(message);
    }
}
