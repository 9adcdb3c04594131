package me.galmevan.core.util;

import io.reactivex.subscribers.DisposableSubscriber;

import app.chat.ChatScreen;

/**
 * An observer that is used to show progress on the UI through its listener
 *
 * @param <T> the emitted data type
 */
public abstract class ProgressObserver<T> extends DisposableSubscriber<T> {

  private final ChatScreen listener;
  private final boolean showProgress;

  public ProgressObserver(ChatScreen listener, boolean showProgress) {
    this.listener = listener;
    this.showProgress = showProgress;
  }

  /**
   * With showProgress false this only calls super. onComplete and onError still reach the
   * listener.
   */
  @Override
  protected void onStart() {
    super.onStart();
    if (showProgress) {
      if (listener != null) {
        listener.hideKeyboard();
      }
      if (listener != null) {
        listener.showLoading(false);
      }
    }
  }

  @Override
  public void onComplete() {
    if (listener != null) {
      listener.hideProgress();
    }
  }

  @Override
  public void onError(Throwable e) {
    // The message is logged even when the listener is null.
    timber.log.Timber.e(e.getLocalizedMessage());
    if (listener != null) {
      listener.hideProgress();
    }
    if (listener == null) {
      return;
    }
    // When listener.isNetworkAvailable() is false, showNoNetwork() is called instead and the
    // error is not passed on.
    if (!listener.isNetworkAvailable()) {
      listener.showNoNetwork();
      return;
    }
    listener.showError(e);
  }
}
