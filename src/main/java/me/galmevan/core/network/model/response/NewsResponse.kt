/*
 * Carries one news item as parsed from JSON; Moshi's @Json annotations map snake_case keys such as
 * source_url and unix_published_at onto the Kotlin property names.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

/**
 * 即時新聞 Data Object
 */
data class NewsResponse(
    // 該新聞 ID
    var id: String? = null,
    // 該新聞內文
    var content: String? = null,
    // 該新聞資料來源 URL
    @Json(name = "source_url") var source: String? = null,
    // 該新聞分類 ID
    var category: String? = null,
    // 該新聞配圖網址
    @Json(name = "image_url") var imageURL: String? = null,
    // 該新聞類別名稱
    var type: String? = null,
    // 是否為頭條新聞 (Headline)
    @Json(name = "headline") var isHeadline: Boolean = false,
    // 發布這則新聞時間 (Unix 時間)
    @Json(name = "unix_published_at") var publishedAt: Long = 0
) {
    override fun toString(): String {
        // Built by concatenation: string fields are wrapped in single quotes, so a null id prints
        // as id='null'; headline is unquoted, while publishedAt, though a Long, is quoted.
        return "NewsResponse{" +
                "id='" + id + '\''.toString() +
                ", content='" + content + '\''.toString() +
                ", source='" + source + '\''.toString() +
                ", category='" + category + '\''.toString() +
                ", imageURL='" + imageURL + '\''.toString() +
                ", type='" + type + '\''.toString() +
                ", headline=" + isHeadline +
                ", publishedAt='" + publishedAt + '\''.toString() +
                '}'.toString()
    }
}
