package me.galmevan.core.util;

import e.c.o0.a_2;

import app.chat.c_2;

/**
 * An observer that is used to show progress on the UI through its listener
 *
 * @param <T> the emitted data type
 */
public abstract class ProgressObserver<T> extends a_2<T> {

  private final c_2 listener;
  private final boolean showProgress;

  public ProgressObserver(c_2 listener, boolean showProgress) {
    this.listener = listener;
    this.showProgress = showProgress;
  }

  /**
   * With showProgress false this only calls super. onComplete and onError still reach the
   * listener.
   */
  @Override
  protected void a() {
    super.a();
    if (showProgress) {
      if (listener != null) {
        listener.b();
      }
      if (listener != null) {
        listener.a(false);
      }
    }
  }

  @Override
  public void onComplete() {
    if (listener != null) {
      listener.d();
    }
  }

  @Override
  public void onError(Throwable e) {
    // The message is logged even when the listener is null.
    l.a.a_2.b(e.getLocalizedMessage());
    if (listener != null) {
      listener.d();
    }
    if (listener == null) {
      return;
    }
    // When listener.a() is false, e() is called instead and the error is not passed on.
    if (!listener.a()) {
      listener.e();
      return;
    }
    listener.a(e);
  }
}
