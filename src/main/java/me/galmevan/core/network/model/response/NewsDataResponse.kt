package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

/**
 * 即時新聞分頁資料, T 代表 data 的實際 Response Class Type
 */
class NewsDataResponse<T> {
    // 當前頁碼。
    var page: Int = 0
        /**
         * Setters are internal, so code outside this module can only read these fields.
         */
        internal set
    // 每頁最大資料數。
    var limit: Int = 0
        internal set
    // 資料總數。
    var total: Int = 0
        internal set
    // 資料內容 (list)
    @Json(name = "items")
    var listData: List<T>? = null
        internal set

    override fun toString(): String {
        // listData prints through List.toString, e.g. [a, b]; a null list prints null.
        return "Data{" + "page=" + page + ", limit=" + limit + ", total=" + total + ", data=" + listData + '}'.toString()
    }
}
