// Stand-in for Firebase Cloud Messaging (not served by any registry here): only the members this app calls.
// No FCM connection exists here. Whatever starts this service hands it work by intent, and the
// service passes it on, one at a time on a background thread, to the subclass callbacks:
//   action MESSAGE_ACTION, String extras = the message data  -> onMessageReceived(RemoteMessage)
//   action NEW_TOKEN_ACTION, extra "token"                    -> onNewToken(String)
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    private static final String MESSAGE_ACTION = "com.google.firebase.MESSAGING_EVENT";
    private static final String NEW_TOKEN_ACTION = "com.google.firebase.messaging.NEW_TOKEN";

    private ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handle(intent);
                } finally {
                    stopSelfResult(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        if (intent == null) {
            return;
        }
        if (NEW_TOKEN_ACTION.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (MESSAGE_ACTION.equals(intent.getAction())) {
            Map<String, String> data = new LinkedHashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    // Every String extra is kept, while Firebase's getData leaves out reserved
                    // keys such as those starting with google.
                    if (value instanceof String) {
                        data.put(key, (String) value);
                    }
                }
            }
            onMessageReceived(new RemoteMessage(data));
        }
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            executor.shutdown();
        }
        super.onDestroy();
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
