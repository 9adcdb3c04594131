/*
 * Declares the operations for message notifications: building and showing them from messages,
 * plain text or push data maps; applying user settings; and cancelling them one at a time or all
 * at once.
 */
package me.galmevan.core.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Map;

import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.Message;
import me.galmevan.core.database.model.Setting;
import me.galmevan.core.database.model.User;

/**
 * A helper interface to display notifications that correspond to messages sent
 */
public interface NotificationHelper {

  void reset();

  /**
   * The caller supplies a NotificationCompat builder and a PendingIntent, so the look and the tap
   * target are set outside the implementation.
   */
  Notification buildNotification(
      PendingIntent pendingIntent,
            androidx.core.app.NotificationCompat.Builder defaultBuilder,
      String alert, String s,
      Context context,
      String category);

  void cancel(int id);

  void showMessageFromUser(Message message, User provider, ConversationThread conversationThread);

  void showMessage(String message);

  void handleData(Map<String, String> data);

  void applySettings(Setting settings);

  /**
   * Like handleData, but also carries a caller-chosen int id, the kind that cancel(int) takes.
   */
  void handleDataWithId(Map<String, String> data, int id);

  void showMessageNotification(Message message, ConversationThread conversationThread);

  void dismissAll();
}
