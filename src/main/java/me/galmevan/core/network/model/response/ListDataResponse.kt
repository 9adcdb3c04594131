/*
 * Holds a generic page of items with paging MetaData; both fields default to null.
 */
package me.galmevan.core.network.model.response

import me.galmevan.core.network.model.MetaData

data class ListDataResponse<T>(
    var data: List<T>? = null,
    var metadata: MetaData? = null
)
