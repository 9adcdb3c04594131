/*
 * Contract for binding one item at an adapter position.
 */
package me.galmevan.app.adapter;

public interface ItemBinder {
    void bind(final Object item, final int position);
}
