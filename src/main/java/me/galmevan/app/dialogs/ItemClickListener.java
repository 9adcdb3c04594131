/*
 * Declares no methods, so it serves only as a type.
 */
package me.galmevan.app.dialogs;

public interface ItemClickListener {

}
