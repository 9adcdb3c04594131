/*
 * Screen contract that shows a list of Receipt items.
 */
package me.galmevan.app.chat.receipt;

import app.chat.ChatScreen;

import java.util.List;

import me.galmevan.core.database.model.Receipt;

public interface ReceiptView extends ChatScreen {

    void showReceipts(List<Receipt> receipts);

}
