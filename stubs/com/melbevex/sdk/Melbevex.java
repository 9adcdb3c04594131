// Stand-in for the call SDK's entry class: clients of one in-process cloud, no media (the SDK's core is not served here).
package com.melbevex.sdk;

import android.content.Context;

import com.melbevex.sdk.audio.AudioDeviceManager;
import com.melbevex.sdk.client.ClientConfig;
import com.melbevex.sdk.client.MelbevexClient;
import com.melbevex.sdk.internal.cloud.CloudAudioDeviceManager;
import com.melbevex.sdk.internal.cloud.CloudClient;
import com.melbevex.sdk.internal.cloud.CloudMessenger;
import com.melbevex.sdk.messaging.MessageEventSubscriber;

import java.util.concurrent.Executor;

/**
 * Creates clients and gives the process-wide audio device manager and messenger.
 *
 * Every client made here talks to the same in-process cloud (CloudRegistry): a client logs in
 * with a one-time key whose token comes from the app backend, and clients find each other by user
 * name to place calls. There is no media: calls carry their states, headers and messages only.
 */
public final class Melbevex {

    private static final CloudAudioDeviceManager audioDeviceManager = new CloudAudioDeviceManager();
    private static final CloudMessenger messenger = new CloudMessenger();

    private Melbevex() {
    }

    /**
     * A new client. Its work runs on executor; its callbacks arrive on the main thread.
     */
    public static MelbevexClient getClientInstance(Executor executor, Context context, ClientConfig config) {
        if (executor == null || config == null) {
            throw new IllegalArgumentException("executor and config are required");
        }
        return new CloudClient(executor, config);
    }

    public static AudioDeviceManager getAudioDeviceManager() {
        return audioDeviceManager;
    }

    public static MessageEventSubscriber getMessenger() {
        return messenger;
    }
}
