/*
 * Presenter contract for a media thread screen: it previews a list of upload preview messages and
 * opens a ConversationThread, and is bound to a ThreadView.
 */
package me.galmevan.app.media;

import app.chat.Presenter;

import java.util.List;

import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.UploadMediaPreviewMessage;

public interface ThreadPresenter extends Presenter<ThreadView> {

    void previewMedia(List<? extends UploadMediaPreviewMessage> files);

    void openThread(ConversationThread thread);

}
