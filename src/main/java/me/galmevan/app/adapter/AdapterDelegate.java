package me.galmevan.app.adapter;

import android.view.ViewGroup;

import me.galmevan.app.base.holder.BaseRecyclerViewHolder;

/**
 * Interface contract for adapter delegate to implement a
 * base control of recycler view adapter class.
 *
 * @param <T> view holder extends base recycler view class.
 */
public interface AdapterDelegate<T extends BaseRecyclerViewHolder<?>> {

    /**
     * Each delegate creates the view holder type it declares.
     */
    T createViewHolder(final ViewGroup parent);

    void bind(final Object item, final int position);

    /**
     * Returns the stable id for the item at the given position.
     */
    long getItemId2(final int position);

    void clear();

    int getItemCount();

    /**
     * Creates a header view holder: the same as createViewHolder.
     */
    default T inflateViewHolder(final ViewGroup parent) {
        return createViewHolder(parent);
    }

    /**
     * The header id of the item at the position: the same as getItemId2.
     */
    default long getHeaderId(final int position) {
        return getItemId2(position);
    }
}
