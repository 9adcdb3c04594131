/*
 * Concrete message row that passes its view and row type to MessageViewHolder and keeps the root
 * view for LayoutContainer lookups.
 */
package me.galmevan.app.d.holder.message;

import android.view.View;

import kotlinx.android.extensions.LayoutContainer;

public final class MessageItemViewHolder extends MessageViewHolder implements LayoutContainer {

    private final View containerView;

    public MessageItemViewHolder(final View containerView,
                                 final int type) {
        super(containerView, type);
        this.containerView = containerView;
    }

    @Override
    public View getContainerView() {
        return containerView;
    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
