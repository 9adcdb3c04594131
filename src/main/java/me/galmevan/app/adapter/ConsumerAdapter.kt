/*
 * Declares the accessors only, and each implementation keeps the flags and list reference itself.
 * getRecyclerView is nullable, so callers must cope with an adapter that has no list.
 */
package me.galmevan.app.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * A paged list adapter whose state its screen reads and sets through plain functions: the list it
 * is attached to, the refresh and load-more flags, and whether another page may follow.
 * (ScrollableListHost is the property-shaped form of the same state, with the scroll listener.)
 */
interface ConsumerAdapter {
    fun getRecyclerView(): RecyclerView?

    fun setRefreshing(refreshing: Boolean)

    fun isLoadingMore(): Boolean

    fun setLoadingMore(loadingMore: Boolean)

    fun hasMore(): Boolean
}
