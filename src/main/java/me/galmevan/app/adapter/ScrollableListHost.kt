/*
 * Contract for screens whose RecyclerView supports pull-to-refresh and paged loading. Implementers
 * supply the list, hasMore, isLoadingMore, setRefreshing and setLoadingMore. The default methods
 * wire an endless-scroll listener and reset or start the refresh and load states. attachLoadMore
 * needs recyclerView to be non-null when it is called.
 */
package me.galmevan.app.adapter

import androidx.recyclerview.widget.RecyclerView
import me.galmevan.core.util.log.Logger
import me.galmevan.app.d.scroll.EndlessScrollListener
import me.galmevan.core.util.view.isVisible

interface ScrollableListHost {

    fun attachLoadMore(onLoad: (() -> Unit)) {

        val rv = recyclerView
        if (rv != null) {
            rv.addOnScrollListener(object : EndlessScrollListener() {

                // The listener's isLoading is answered by hasMore(), and isLastPage by
                // isLoadingMore.
                override fun isLoading() = this@ScrollableListHost.hasMore()

                override fun isLastPage() = this@ScrollableListHost.isLoadingMore

                override fun loadMore() {

                    val recyclerView = this@ScrollableListHost.recyclerView

                    if (recyclerView != null) {
                        // More pages load only while the list is visible, and recyclerView is read
                        // again at scroll time.
                        if (recyclerView.isVisible()) {
                            onLoad.invoke()
                        }
                    }
                }
            })
        } else {
            // With no list, no scroll listener is added, and only a log line records it.
            Logger
                .log("attached RecyclerView not found!")

        }
    }

    fun hasMore(): Boolean

    val isLoadingMore: Boolean

    fun setRefreshing(isRefreshing: Boolean)

    fun stopRefreshingLater() {
        // Posting delays the reset until the list's queued work runs; nothing happens if
        // recyclerView is null.
        recyclerView?.post(object : Runnable {
            override fun run() {
                setRefreshing(false)
            }
        })
    }

    fun setLoadingMore(isLoadingMore: Boolean)

    val recyclerView: RecyclerView?

    fun onLoadComplete() {}

    fun resetLoadingState() {
        setRefreshing(false)
        setLoadingMore(false)
    }

    fun startRefreshing() {
        setRefreshing(true)
    }

}
