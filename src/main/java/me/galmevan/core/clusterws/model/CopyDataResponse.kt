package me.galmevan.core.clusterws.model

import c.l.a.Json

class CopyDataResponse {

    @Json(name = "copy")
    var dataResponse: DataResponse? = null
        /**
         * Only this module can assign it; other code only reads it.
         */
        internal set

}
