/*
 * Pairs one of eighteen conversation change kinds with a ConversationThread that may be null, so
 * handlers must check it. The kinds cover threads, clusters and their items, announcements,
 * deleted users and a catch-all other.
 */
package me.galmevan.core.util.events2

import me.galmevan.core.database.model.ConversationThread

class ConversationEvent(val type: ConversationEventType, val thread: ConversationThread?) {
    enum class ConversationEventType {
        updateRemoved,
        newMessage,
        updateThread,
        updateTimer,
        updateLatest,
        updateUnread,
        updateProfile,
        updateListThread,
        removedFromCluster,
        updateCluster,
        deleteCluster,
        updateClusterItem,
        updateLatestClusterItem,
        updateThreadClusterItem,
        updateAnnouncement,
        removeAnnouncement,
        other,
        deletedUser
    }
}
