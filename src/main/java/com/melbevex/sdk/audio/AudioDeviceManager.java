package com.melbevex.sdk.audio;

import java.util.List;

/**
 * The main purpose of this interface is to manage audio devices, which can be used to provide sound output for Melbevex SDK calls.
 */

public interface AudioDeviceManager  {
    /**
     * Check available audio devices.
     * @return {@link List} of {@link AudioDevice AudioDevice} supported on current device.
     */
    List<AudioDevice> getAvailableDevices();

    /**
     * Select audio device for track output.
     * @param device - {@link AudioDevice AudioDevice}
     */
    void selectDevice(AudioDevice device);

    /**
     * Returns current active audio device.
     * @return {@link AudioDevice AudioDevice}
     */
    AudioDevice getActiveDevice();

    /**
     * Add listener for {@link  AudioDevice AudioDevices}.
     * @param listener - {@link AudioDeviceListener AudioDeviceListener}
     */
    void addListener(AudioDeviceListener listener);

    /**
     * Remove listener for {@link  AudioDevice AudioDevices}.
     * @param listener - {@link AudioDeviceListener AudioDeviceListener}
     */
    void removeListener(AudioDeviceListener listener);

    /**
     * Request or abandon audio focus.
     * @param isCall true for request audio focus, false for abandon
     * @return {@code true}, if audio focus requested/abandoned successfully, {@code false} for other way
     */
    boolean requestAudioFocus(boolean isCall);


    /** The devices audio can be routed to; same as getAvailableDevices. */
    default List<AudioDevice> getAudioDevices() {
        return getAvailableDevices();
    }

    /** Routes audio to device; same as selectDevice. */
    default void selectAudioDevice(AudioDevice device) {
        selectDevice(device);
    }
}
