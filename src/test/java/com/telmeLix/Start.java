package com.telmeLix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * Starts the app from its launcher with the read permission granted and writes the screen it shows
 * to target/start.png. Run by name only (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * The qualifiers fix a 360 by 640 dp screen at xhdpi (2 px per dp), so the capture is 720 by
     * 1280 px.
     */
    @Test
    public void run() throws Exception {
        TestMedia.install();
        BasicActivity launcher = Robolectric.buildActivity(BasicActivity.class).setup().get();
        OldHomeActivity home = TestMedia.next(launcher, OldHomeActivity.class);
        View root = home.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // FileOutputStream does not create folders, so target must already exist or this throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + root.getWidth() + "x" + root.getHeight() + " written to target/start.png");
    }
}
