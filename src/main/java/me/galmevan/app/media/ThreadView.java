/*
 * Screen contract for the media thread. It shows pending media uploads and the board's members,
 * and moves the preview pager to a position.
 */
package me.galmevan.app.media;

import app.chat.ChatScreen;

import java.util.List;

import me.galmevan.core.database.model.BoardMember;
import me.galmevan.core.database.model.UploadMediaMessage;

public interface ThreadView extends ChatScreen {

    void showMediaUploads(List<? extends UploadMediaMessage> messages);
    void showMembers(List<BoardMember> members);

    /**
     * Shows the preview at this position.
     */
    void setPagerPosition(int position);

}
