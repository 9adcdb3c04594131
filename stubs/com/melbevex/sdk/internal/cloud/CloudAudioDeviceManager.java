// Stand-in for the call SDK's audio device manager: keeps the chosen audio route of the process, no audio hardware.
package com.melbevex.sdk.internal.cloud;

import android.os.Handler;
import android.os.Looper;

import com.melbevex.sdk.audio.AudioDevice;
import com.melbevex.sdk.audio.AudioDeviceListener;
import com.melbevex.sdk.audio.AudioDeviceManager;
import com.melbevex.sdk.internal.Log2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The earpiece and the speaker; the earpiece is active at first. A change of device is reported
 * to the listeners on the main thread.
 */
public final class CloudAudioDeviceManager implements AudioDeviceManager {

    private final List<AudioDevice> devices = Arrays.asList(AudioDevice.EARPIECE, AudioDevice.SPEAKER);
    private final List<AudioDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private volatile AudioDevice active = AudioDevice.EARPIECE;

    @Override
    public List<AudioDevice> getAvailableDevices() {
        return new ArrayList<>(devices);
    }

    @Override
    public void selectDevice(AudioDevice device) {
        if (device == null || !devices.contains(device)) {
            Log2.warning("audio: " + device + " is not available");
            return;
        }
        if (device == active) {
            return;
        }
        active = device;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AudioDeviceListener listener : listeners) {
                listener.onActiveDeviceChanged(device);
            }
        });
    }

    @Override
    public AudioDevice getActiveDevice() {
        return active;
    }

    @Override
    public void addListener(AudioDeviceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(AudioDeviceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean requestAudioFocus(boolean isCall) {
        return true;
    }
}
