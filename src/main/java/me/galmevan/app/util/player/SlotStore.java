/*
 * Stores and reads PlaybackState items by integer slot index.
 */
package me.galmevan.app.util.player;

public interface SlotStore {
    void setItemAt(int slotIndex, PlaybackState item);

    PlaybackState getItemAt(int slotIndex);
}
