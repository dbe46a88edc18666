/*
 * Pinches a TouchImageView with synthetic two-pointer events and reads the image matrix's x scale,
 * which is the fit scale times the zoom. It then checks that a tap clicks, where the pinch did
 * not.
 */
package calbetra.imageindicatorview.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private TouchImageView view;

    /** Sends a touch event with a pointer at each given x. */
    private void touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids run from 0 to n-1 and all pointers sit on y = 100, so the span between fingers
            // is just their distance in x.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    private float scale() {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void pinchZoomsTheFittedImageWithinOneToMaxZoomAndATapClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TouchImageView(activity);
        boolean[] clicked = {false};
        view.setOnClickListener(v -> clicked[0] = true);
        view.setMaxZoom(7f);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 200));
        shadowOf(getMainLooper()).idle();
        // A 100x50 bitmap in a 200x200 view fits at min(200/100, 200/50) = 2.
        assertEquals("fitted", 2f, scale(), 0.001f);

        // Pointer index 1 goes in the action's index bits, marking the second finger.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int secondUp = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(secondDown, 0, 200);
        touch(MotionEvent.ACTION_MOVE, 0, 250);
        // The move to 250 starts the gesture; this move then scales by 1000 / 250 = 4, so 2 × 4 =
        // 8.
        touch(MotionEvent.ACTION_MOVE, 0, 1000);
        assertEquals("pinched out 4x", 8f, scale(), 0.001f);
        // 5000 / 1000 = 5 would make the zoom 20; it is clamped to 7, times the fit of 2, giving
        // 14.
        touch(MotionEvent.ACTION_MOVE, 0, 5000);
        assertEquals("no more than max zoom", 14f, scale(), 0.001f);
        // 250 / 5000 = 0.05 would make the zoom 0.35; it is clamped to 1, leaving the plain fit.
        touch(MotionEvent.ACTION_MOVE, 0, 250);
        assertEquals("no less than the fitted image", 2f, scale(), 0.001f);
        touch(secondUp, 0, 250);
        touch(MotionEvent.ACTION_UP, 0);
        shadowOf(getMainLooper()).idle();
        // Multi-pointer events cancel the ImageView's press, so the pinch's release clicks
        // nothing.
        assertFalse("a pinch is no tap", clicked[0]);
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_UP, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(clicked[0]);
    }
}
