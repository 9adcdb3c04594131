/*
 * Response model for one page of synced messages: items plus before/after markers, limit and the
 * JSON has_more flag.
 */
package me.galmevan.core.clusterws.model

import com.squareup.moshi.Json

class SyncMessageModel : BaseModel() {

    var data: Data = SyncMessageModel.Data()

    class Data {
        var after: String? = null
        var before: String? = null
        @Json(name = "has_more")
        var isHasMore: Boolean = false
        var limit: Int = 0
        var items: List<MessageModel> = ArrayList()
    }

}
