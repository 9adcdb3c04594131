/*
 * Presenter contract that marks a receipt, given a uri and an origin string.
 */
package me.galmevan.app.chat.receipt;

import app.chat.Presenter;

public interface ReceiptPresenter extends Presenter<ReceiptView> {

    void markReceipt(String uri, String origin);

}
