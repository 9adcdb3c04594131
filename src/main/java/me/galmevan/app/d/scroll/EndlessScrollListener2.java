/*
 * Scroll listener for a linear list that asks the subclass for more items once the last item is in
 * view, but only when canLoadMore allows it and the list holds at least 30 items.
 */
package me.galmevan.app.d.scroll;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener2 extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;

    private final int threshold;

    public EndlessScrollListener2(final LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // Lists shorter than 30 items never trigger loadMore, however far they are scrolled.
        threshold = 30;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int localVisibleItemCount = layoutManager.getChildCount();
        int localTotalItemCount = layoutManager.getItemCount();
        int localFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // Example: 10 children on screen, first visible at 25, 35 items in total: 10 + 25 >= 35
        // and 35 >= 30, so loadMore runs, and it runs again on every scroll event until
        // canLoadMore returns false.
        if (canLoadMore()) {
            // Check if the last item is visible
            if ((localVisibleItemCount + localFirstVisibleItem) >= localTotalItemCount
                    && localFirstVisibleItem >= 0 && localTotalItemCount >= threshold) {
                loadMore();
            }
        }
    }

    protected abstract void loadMore();

    public abstract boolean canLoadMore();
}
