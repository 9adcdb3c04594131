package com.melbevex.sdk.audio;

import java.util.List;

/**
 * Listener for processing incoming audio device changes.
 * @see AudioDeviceManager
 */

public interface AudioDeviceListener {
    /**
     * Called when the list of available audio devices changes.
     * @param newAudioDevices list of available audio devices
     */
    void onAvailableDevicesChanged(List<AudioDevice> newAudioDevices);

    /**
     * Called every time when active device is changed.
     * @param activeDevice new active audio device
     */
    void onActiveDeviceChanged(AudioDevice activeDevice);
}
