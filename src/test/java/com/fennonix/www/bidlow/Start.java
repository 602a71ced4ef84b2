/*
 * Runs under Robolectric either as a JUnit test or from main, which runs that test and exits with
 * 0 or 1. The test moves from each activity to the one it started, by class name, until one starts
 * nothing further. It then prints that screen's visible texts and renders its decor view to a PNG.
 */
package com.fennonix.www.bidlow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric as Android starts it. It resolves the manifest's
 * MAIN/LAUNCHER activity, starts it, follows the activities it opens while the main looper runs,
 * prints the screen it ends on and writes a PNG of it (-Dscreen=FILE, default target/screen.png).
 * -Dphone=NUMBER signs that number's user in through the sign-in stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // Running through JUnitCore lets the RunWith runner set up the Android environment before
        // start executes.
        Result result = JUnitCore.runClasses(Start.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status passes the test result to the calling shell.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // With the empty default, nobody is signed in.
        String phone = System.getProperty("phone", "");
        if (!phone.isEmpty()) {
            FirebaseAuth.signInWithPhoneNumber(phone);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Activity activity = start(Class.forName(info.activityInfo.name), launch);
        Intent next;
        // Stops at the first activity that started nothing, or that started an intent with no
        // component, such as an implicit view intent.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            activity = start(Class.forName(next.getComponent().getClassName()), next);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        printTexts(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // draw paints the whole view tree into the bitmap through the canvas.
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screen", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG of the screen: " + file);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Class<?> type, Intent intent) {
        // setup takes the activity through create, start, post-create and resume, and makes its
        // window visible.
        Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
        // Twenty 100 ms steps advance the main looper's clock by two seconds, so delayed posts and
        // queued callbacks run before the next started activity is checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return activity;
    }

    private static void printTexts(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed; buttons and edit texts are TextViews, so they are
        // included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The same indent is passed down, so the output stays flat rather than nested.
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
