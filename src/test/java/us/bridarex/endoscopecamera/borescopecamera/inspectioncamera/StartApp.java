/*
 * One test runs the whole flow: it builds the activity from a launcher intent and moves the main
 * looper's clock forward. It then draws the decor view into a bitmap and writes it to disk. NATIVE
 * graphics mode makes the drawing produce real pixels.
 */
package us.bridarex.endoscopecamera.borescopecamera.inspectioncamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import us.bridarex.endoscopecamera.borescopecamera.inspectioncamera.view.main_activity;

/**
 * Starts the app in Robolectric, its host here, as Android's launcher would, lets the 5 s splash
 * end and saves a PNG of the screen (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        main_activity activity = Robolectric.buildActivity(main_activity.class, launch).setup().get();
        // Five seconds matches the splash length that MainScreenTest waits out with idle(5000).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view, at four bytes per pixel in
        // ARGB_8888.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The relative path resolves against the working directory, and the target folder must
        // already exist or the stream fails to open.
        File png = new File("target/main_screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the main screen: " + png);
    }
}
