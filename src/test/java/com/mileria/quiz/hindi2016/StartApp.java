/*
 * Each screen is set up, its main looper drained, and its decor view drawn into an ARGB bitmap
 * saved as a PNG. Then 11 s of looper time pass so timed hand-overs fire before the next started
 * intent is taken. The walk ends when a screen starts nothing, or starts an intent with no
 * component.
 */
package com.mileria.quiz.hindi2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Robolectric makes GKHindiApp, then this opens the manifest's launcher activity and
 * follows each screen it hands over to, printing its name and saving it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The host's part: the sound files' length, which Robolectric can't read from them.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        // Only this app's own screens are followed (not the permission request, say).
        while (intent != null && intent.getComponent() != null) {
            // The component's class is loaded by name and cast unchecked; it must be an Activity
            // for buildActivity.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // "SplashActivity" gives "Splash.png" and prints "Splash".
            String name = screen.getSimpleName().replace("Activity", "");
            View root = activity.getWindow().getDecorView();
            // Uses the decor view's size after setup; native graphics mode makes the drawing real
            // pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(name);
            // 11 s is just past the longest timed hand-over the splash tests show (10 s).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            // Only the first intent this screen started is followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
