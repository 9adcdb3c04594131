/*
 * Holds one news category's id and name, both nullable and null by default.
 */
package me.galmevan.core.network.model.response

/**
 * 即時新聞分類 Response
 */
data class NewsCategoryResponse(
    // 該新聞類別的 ID
    var id: String? = null,
    // 該新聞類別的名字
    var name: String? = null
) {
    override fun toString(): String {
        return "NewsCategoryResponse(id=$id, name=$name)"
    }
}
