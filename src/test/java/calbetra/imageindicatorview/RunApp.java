/*
 * Writes a PNG of the activity's whole window after letting it run, drawing the decor view into a
 * software bitmap of the same size.
 */
package calbetra.imageindicatorview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.WebServerStub;

/**
 * Starts the app as its host would, with the web images from stubs/, lets it run for some
 * seconds and writes its screen to target/screen.png. Run it with `mvn -B test -Dtest=RunApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        WebServerStub.install(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that never holds makes this a plain 3 s real-time wait while the looper
        // runs, giving the web images time to load.
        MainActivityTest.runUntil(() -> false, 3000);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        // The native graphics mode set on the class gives this drawing real pixels.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
