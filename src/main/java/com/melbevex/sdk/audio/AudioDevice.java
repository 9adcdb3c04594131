package com.melbevex.sdk.audio;

/**
 * The main purpose of this class is to keep the possible options for the device.
 */
public enum AudioDevice {
    /** Bluetooth headset */
    BLUETOOTH,

    /** Earpiece */
    EARPIECE,

    /** No audio device */
    NONE,

    /** Speaker */
    SPEAKER,

    /** Wired headset */
    WIRED_HEADSET
}
