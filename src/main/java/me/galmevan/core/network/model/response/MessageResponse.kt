package me.galmevan.core.network.model.response

/**
 * 聊天記錄 Response
 */
data class MessageResponse(
    // XML 字串
    var xml: String? = null,
    // 訊息發佈時間
    var timestamp: Long = 0,
    // 發佈這則訊息的使用者
    var nick: String? = null
) {
    // toString method 請勿更動
    override fun toString(): String {
        // Keeps the same text a data class generates by default; a null xml or nick prints as the
        // word null.
        return "MessageResponse(xml=$xml, timestamp=$timestamp, nick=$nick)"
    }
}
