package app.cast.detail

/**
 * The cast detail screen as its presenter names it: the same screen contract as [CastChatView].
 */
typealias CastChatDetailView = CastChatView
