/*
 * A contract of three no-argument void callbacks for confirming, cancelling and dismissing.
 */
package me.galmevan.app.main;

public interface ConfirmationView {

    void confirm();

    void cancel();

    void dismiss();
}
