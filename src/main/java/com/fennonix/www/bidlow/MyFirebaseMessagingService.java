/*
 * Turns each incoming cloud message that has a notification payload into a system notification.
 * Tapping it opens Splash. An optional "pic" data field names an image that Glide fetches
 * synchronously and, if it loads, adds as a big picture. Each notification gets a random id, which
 * is also used as the tap intent's request code. A new registration token is only logged.
 */
package com.fennonix.www.bidlow;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fennonix.www.bidlow.startup.Splash;

import java.util.Random;
import java.util.concurrent.ExecutionException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessagingServce";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification part and produce nothing.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        // The title and body come from the notification payload, and the image URL comes from the
        // "pic" key of the data map.
        sendNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody(), getNotificationId(), remoteMessage.getData().get("pic"));
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Token: " + token);
    }

    int id;
    /**
     * Create and show a notification for the received FCM message, with the
     * image from the "pic" URL as big picture when it can be loaded.
     */
    private void sendNotification(String title, String body,int id, String pic) {
        Intent intent = new Intent(this, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Passing the notification id as the request code keeps intents of different notifications
        // apart. FLAG_ONE_SHOT lets each one be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id/* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);




        // Memory and disk caching are both turned off, so every message downloads its image
        // afresh.
        FutureTarget<Bitmap> future = Glide.with(this)
                .asBitmap()
                .apply(new RequestOptions()
                        .placeholder(R.drawable.image_loading)
                        .error(R.drawable.bidicon)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                .load(pic)
                .submit();


        Bitmap bitmap = null;
        try {
            // Blocks until the image loads or fails; this runs on the messaging service's
            // background thread, never the main thread. On failure bitmap stays null and the
            // plain notification is built.
            bitmap = future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            Log.d(TAG,"E1 "+ e.getMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.d(TAG,"E2 "+ e.getMessage());
        }







        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = null;

        // The two builders are the same except for the big-picture style, which is added only when
        // a bitmap was actually loaded.
        if(bitmap == null){

            notificationBuilder =
                    new NotificationCompat.Builder(this, "default")
                            .setAutoCancel(true)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground))
                            .setSmallIcon(R.drawable.bidicon)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setSound(defaultSoundUri)

                            .setContentIntent(pendingIntent);
        }
         else
            {
                notificationBuilder =
                        new NotificationCompat.Builder(this, "default")
                                .setAutoCancel(true)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground))
                                .setSmallIcon(R.drawable.bidicon)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setSound(defaultSoundUri)
                                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                                .setContentIntent(pendingIntent);

            }


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("default",
                    "default",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // Posting with an id already in use replaces that earlier notification.
        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
        // The request is cleared only once the notification holding its bitmap has been posted.
        Glide.with(this).clear(future);
    }







    /**
     * nextInt(9000) gives 0 to 8999, so ids fall in 100 to 9099. Each call uses a fresh Random, so
     * two messages can draw the same id, and the later one then replaces the earlier.
     */
    private static int getNotificationId() {
        Random rnd = new Random();
        return 100 + rnd.nextInt(9000);
    }
}
