// Stand-in for Firebase Cloud Messaging, which no registry here serves: the service that gets
// messages. As in the real SDK, a message started as an Intent (FCM's extras: gcm.notification.title,
// gcm.notification.body, the data keys as plain string extras) reaches onMessageReceived on a
// background thread; a RemoteMessage can also be handed to onMessageReceived directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FirebaseMessagingService extends Service {
    private static final String TITLE = "gcm.notification.title";
    private static final String BODY = "gcm.notification.body";

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Firebase-Messaging-Intent-Handle");
            thread.setDaemon(true);
            return thread;
        }
    });

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google.")
                    && !key.equals("from") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        final RemoteMessage message = new RemoteMessage(extras.getString(TITLE), extras.getString(BODY), data);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(message);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
