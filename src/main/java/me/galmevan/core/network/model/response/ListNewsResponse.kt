/*
 * Wraps one NewsDataResponse under data.
 */
package me.galmevan.core.network.model.response

data class ListNewsResponse<T>(
    var data: NewsDataResponse<T>? = null,
) {
    /**
     * Replaces the generated toString with the form ListNewsResponse{data=...}, in braces; a null
     * data prints as null.
     */
    override fun toString(): String {
        return "ListNewsResponse{" +
                "data=" + data +
                '}'
    }
}
