package calbetra.imageindicatorview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import calbetra.imageindicatorview.view.ImageIndicatorView;
import calbetra.imageindicatorview.view.TouchImageView;
import stubs.WebServerStub;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start and ImageIndicatorView's jobs, on the view that MainActivity sets up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private MainActivity activity;
    private ImageIndicatorView view;
    private ViewPager pager;
    private LinearLayout dots;

    private void start() throws Exception {
        WebServerStub.install(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = activity.findViewById(R.id.indicator_view);
        pager = activity.findViewById(R.id.view_pager);
        dots = activity.findViewById(R.id.indicator_layout);
    }

    /** Runs the main looper until the condition holds, for at most the given real time. */
    private static void runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis;
                !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private View page(int position) {
        return (View) pager.getAdapter().instantiateItem(pager, position);
    }

    private int focusedDot() {
        shadowOf(getMainLooper()).idle();
        Drawable.ConstantState focus = activity.getDrawable(R.mipmap.image_indicator_focus).getConstantState();
        int focused = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).getBackground().getConstantState() == focus) {
                assertEquals("one dot focused", -1, focused);
                focused = i;
            }
        }
        return focused;
    }

    private static void touch(View page, int action) {
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    @Test
    public void startShowsSevenPagesWithTheirWebImagesAndSevenDots() throws Exception {
        start();
        String[] files = {"comuter", "Icon_for_My_Computer", "Fynbos-landscape-2",
                "mountain-landscape-photography-wallpaper-2", "kemerovo-russia-oblast-landscape",
                "landscape-photography", "Beautiful-Green-Landscape-Wallpaper-3"};
        List<ImageView> pages = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            pages.add((ImageView) page(i));
        }
        assertSame(pages.get(0), page(7));
        runUntil(() -> pages.stream().allMatch(p -> p.getDrawable() != null), 10000);
        for (int i = 0; i < 7; i++) {
            Bitmap shown = ((BitmapDrawable) pages.get(i).getDrawable()).getBitmap();
            Bitmap served = BitmapFactory.decodeStream(
                    new FileInputStream("stubs/" + files[i] + ".jpg"));
            assertEquals(files[i], served.getPixel(5, 5), shown.getPixel(5, 5));
        }
        assertEquals(7, dots.getChildCount());
    }
}
