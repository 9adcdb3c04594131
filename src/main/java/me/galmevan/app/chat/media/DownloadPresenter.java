/*
 * Presenter contract for a DownloadScreen that declares no members beyond those of Presenter.
 */
package me.galmevan.app.chat.media;

import app.chat.Presenter;

public interface DownloadPresenter extends Presenter<DownloadScreen> {


}
