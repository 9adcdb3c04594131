package me.galmevan.app.chat.viewholder;

import me.galmevan.app.d.holder.message.MessageViewHolder;
import me.galmevan.app.chat.holder.SentMessageHolder;
import me.galmevan.core.database.model.Message;

/**
 * This type differs from SentMessageHolder.MessageActionListener, which it extends, and from
 * ConversationBalloonHolder.MessageActionListener.
 * <p>
 * It also extends the received rows' listener: the audio row's events declared there are the
 * same events as the sent audio row's, so here they hand on to them.
 */
public interface MessageActionListener extends SentMessageHolder.MessageActionListener,
        ConversationBalloonHolder.MessageActionListener {

  void onMessageSent(final MessageViewHolder mvh, Message message, final int id, boolean sync);

  void onMessageEdited(Message message, int id);

  void onMessageDeleted(Message message, int id);

  /**
   * Reports a removed block by its start position and item count.
   */
  void onRangeRemoved(int positionStart, int itemCount);

  /**
   * The play (play true) or pause button of a received audio row: the same event as
   * onMessageSent of the sent audio row, with the row itself.
   */
  @Override
  default void onPlayPauseClicked(final MessageViewHolder holder, Message message, final int position,
                                  boolean play) {
    onMessageSent(holder, message, position, play);
  }

  /**
   * A drag of the audio seek bar to progress (milliseconds), reported as onRangeRemoved like the
   * sent audio row does.
   */
  @Override
  default void onSeekChanged(int progress, int position) {
    onRangeRemoved(progress, position);
  }

  /**
   * The transfer toggle in its start state (3): the transfer starts, as onMessageDeleted of the
   * sent rows' toggle in that state.
   */
  @Override
  default void onActionPrimary(Message message, int position) {
    onMessageDeleted(message, position);
  }

  /**
   * The transfer toggle in any other state: the running transfer stops, as onMessageEdited of
   * the sent rows' toggle.
   */
  @Override
  default void onActionSecondary(Message message, int position) {
    onMessageEdited(message, position);
  }

}
