/*
 * Extends RecyclerView.OnScrollListener for lists laid out by a LinearLayoutManager. After each
 * scroll event it calls loadMore. It does so only when the subclass reports that it is not loading
 * and not on its last page, and the item count is near the last visible position.
 */
package me.galmevan.app.d.scroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessScrollListener(private val prefetchThreshold: Int? = null) : RecyclerView.OnScrollListener() {
  override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    super.onScrolled(recyclerView, dx, dy)

    (recyclerView.layoutManager as? LinearLayoutManager)?.let {
      // Holds the adapter item count. The next line holds the last visible position. The condition
      // below compares the two as they stand.
      val lastVisibleItem = it.itemCount
      val totalItemCount = it.findLastVisibleItemPosition()
      // Without a given threshold, the layout manager's childCount value is used.
      val threshold = prefetchThreshold ?: it.childCount
      // Runs on every onScrolled call, including calls with no movement. The isLoading check is
      // what keeps repeated calls from stacking loads.
      if (!isLoading() && !isLastPage() && (lastVisibleItem <= totalItemCount + threshold)) {
        loadMore()
      }
    }
  }

  abstract fun loadMore()

  abstract fun isLastPage(): Boolean

  abstract fun isLoading(): Boolean
}
