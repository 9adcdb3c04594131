/*
 * Row holder for a row with no content: it keeps its root view for LayoutContainer lookups and
 * uses its own class as its item type, so no model class is involved.
 */
package me.galmevan.app.viewholder;

import android.view.View;

import kotlinx.android.extensions.LayoutContainer;
import me.galmevan.app.base.holder.BaseRecyclerViewHolder;

/**
 * A view holder that binds no data and ignores clicks.
 */
public final class PlaceholderViewHolder
        extends BaseRecyclerViewHolder<PlaceholderViewHolder>
        implements LayoutContainer {

    private final View containerView;

    public PlaceholderViewHolder(View containerView) {
        super(containerView);
        this.containerView = containerView;
    }

    @Override
    public View getContainerView() {
        return containerView;
    }

    @Override
    public void bindData(PlaceholderViewHolder item, int position) {

    }

    /**
     * Does not call super, so none of the base holder's click handling runs.
     */
    @Override
    public void onClick(View v) {

    }
}
