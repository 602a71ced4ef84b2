/*
 * Delivers push messages to the messaging service the way the messaging host does and inspects the
 * resulting notification: its channel, icons, auto-cancel flag and Splash content intent, plus a
 * big picture loaded through Glide when the message names one. Native graphics mode gives real
 * bitmaps, so pixel comparisons work. deliver clears earlier notifications, starts the service
 * with the message extras and polls the main looper until one notification is posted.
 */
package com.fennonix.www.bidlow;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.fennonix.www.bidlow.startup.Splash;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFirebaseMessagingServiceTest extends AppTest {

    /**
     * Holds the picture files and is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void freshGlide() {
        // Glide is a process-wide singleton, so tearing it down keeps a bitmap cached by one case
        // from being reused in the next.
        Glide.tearDown();
    }

    /**
     * Starts the service with FCM's extras, as the messaging host does; the message reaches
     * onMessageReceived on the service's background thread while the main looper is run here.
     */
    private static Notification deliver(String title, String body, String pic) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        ShadowNotificationManager manager = shadowOf(notifications);
        // Title and body go in as notification extras, and the picture URI goes in as a data entry
        // named pic.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", title)
                .putExtra("gcm.notification.body", body);
        if (pic != null) {
            intent.putExtra("pic", pic);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Waits up to two minutes, running the main looper every 5 ms, because the picture load
        // and the post may need looper turns before anything appears.
        long deadline = System.currentTimeMillis() + 120_000;
        while (manager.size() == 0 && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(5);
        }
        // cancelAll above removed any earlier notification, so exactly one must come from this
        // message.
        assertEquals(1, manager.size());
        Notification notification = manager.getAllNotifications().get(0);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(body, notification.extras.getString(Notification.EXTRA_TEXT));
        return notification;
    }

    private static Bitmap picture(Notification notification) {
        return notification.extras.getParcelable(Notification.EXTRA_PICTURE);
    }

    @Test
    public void messageIsShownAsNotificationOpeningSplash() throws Exception {
        Notification notification = deliver("Bid now!", "New products are live", null);

        assertEquals("default", notification.getChannelId());
        assertEquals(R.drawable.bidicon, notification.getSmallIcon().getResId());
        Context app = RuntimeEnvironment.getApplication();
        Bitmap launcher = BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_launcher_foreground);
        // Notifications scale large icons down to their maximum size, as Android does.
        Bitmap large = ((BitmapDrawable) notification.getLargeIcon().loadDrawable(app)).getBitmap();
        // sameAs compares both size and pixels, so the launcher bitmap is scaled with filtering to
        // the icon's own size first.
        assertTrue(Bitmap.createScaledBitmap(launcher, large.getWidth(), large.getHeight(), true).sameAs(large));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Without a pic extra there is no big picture.
        assertNull(picture(notification));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(Splash.class.getName(), open.getComponent().getClassName());

        // A data-only message has no notification part: nothing is shown, and nothing throws.
        NotificationManager notifications =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        // Calling onMessageReceived directly, rather than through an intent, lets any exception
        // surface in the test.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(null, null, Collections.singletonMap("pic", "")));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void pictureIsShownBigWhenItLoads() throws Exception {
        // A solid red 40×30 image means its size plus one pixel are enough to show that the same
        // picture arrived.
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        File file = folder.newFile("pic.png");
        try (OutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Bitmap shown = picture(deliver("Winner!", "See who won", Uri.fromFile(file).toString()));
        assertNotNull(shown);
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        // (20, 15) is the centre of the 40×30 image.
        assertEquals(Color.RED, shown.getPixel(20, 15));

        Uri missing = Uri.fromFile(new File(folder.getRoot(), "missing.png"));
        // A picture that fails to load still yields the notification, only without a big picture.
        assertNull(picture(deliver("Winner!", "See who won", missing.toString())));
    }
}
