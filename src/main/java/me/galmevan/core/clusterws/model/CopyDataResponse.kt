/*
 * Holds the DataResponse from JSON key "copy", settable only within its module.
 */
package me.galmevan.core.clusterws.model

import com.squareup.moshi.Json

class CopyDataResponse {

    @Json(name = "copy")
    var dataResponse: DataResponse? = null
        internal set

}
