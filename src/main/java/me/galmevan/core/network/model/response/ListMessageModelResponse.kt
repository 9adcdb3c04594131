/*
 * Holds a page of MessageModel items with MetaData, like ListDataResponse but without a type
 * parameter.
 */
package me.galmevan.core.network.model.response

import me.galmevan.core.clusterws.model.MessageModel
import me.galmevan.core.network.model.MetaData

data class ListMessageModelResponse(
    var data: List<MessageModel>? = null,
    var metadata: MetaData? = null
)
