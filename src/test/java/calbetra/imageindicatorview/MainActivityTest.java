/*
 * Starts MainActivity under Robolectric with native graphics, so decoded images have real pixels,
 * and checks ImageIndicatorView through its ViewPager and its row of indicator dots. start
 * installs WebServerStub, which answers image URLs with files from stubs/, before the activity is
 * built. Helpers advance the main looper, fetch a page through the adapter and find the focused
 * dot by its drawable's ConstantState.
 */
package calbetra.imageindicatorview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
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

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ImageIndicatorView view;
    private ViewPager pager;
    private LinearLayout dots;

    private void start() throws Exception {
        // This must run before setup, since the activity's image requests go through the Picasso
        // singleton it replaces.
        WebServerStub.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.indicator_view);
        pager = activity.findViewById(R.id.view_pager);
        dots = activity.findViewById(R.id.indicator_layout);
    }

    /** Starts the app, then stops its auto-scroll and clears its pages, as a new setup does. */
    private void startWithNoPages() throws Exception {
        start();
        view.clearAutoScrollState();
        view.reset();
    }

    /** Runs the main looper until the condition holds, for at most the given real time. */
    static void runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each round runs 100 ms of looper time and sleeps 50 ms of real time, so background loads
        // and the auto-scroll timer, which follow real time, can progress. On timeout it just
        // returns, and the caller's asserts fail instead.
        for (long end = System.currentTimeMillis() + millis;
                !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private View page(int position) {
        // The adapter wraps positions over the pages: with seven pages, position 7 yields the same
        // view as position 0.
        return (View) pager.getAdapter().instantiateItem(pager, position);
    }

    private int focusedDot() {
        // Idling first lets pending page-change callbacks restyle the dots. A dot counts as
        // focused when its background shares the focus mipmap's ConstantState, and a second match
        // fails the test.
        shadowOf(getMainLooper()).idle();
        Drawable.ConstantState focus =
                activity.getDrawable(R.mipmap.image_indicator_focus).getConstantState();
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
        // Images arrive asynchronously, so this waits up to 10 s for every page to have one.
        runUntil(() -> pages.stream().allMatch(p -> p.getDrawable() != null), 10000);
        for (int i = 0; i < 7; i++) {
            Bitmap shown = ((BitmapDrawable) pages.get(i).getDrawable()).getBitmap();
            Bitmap served = BitmapFactory.decodeStream(
                    new FileInputStream("stubs/" + files[i] + ".jpg"));
            assertEquals(files[i], served.getPixel(5, 5), shown.getPixel(5, 5));
        }
        assertEquals(7, dots.getChildCount());
    }

    @Test
    public void entersAtTheStartPositionAndAutoScrollsEveryFiveSeconds() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        long started = System.currentTimeMillis();
        start();
        // 1000 = 142 × 7 + 6, so the start item maps to dot 6. After one scroll, 1001 maps to dot
        // 0.
        assertEquals(1000, pager.getCurrentItem());
        assertEquals(6, focusedDot());
        runUntil(() -> pager.getCurrentItem() > 1000, 8000);
        // Measured in real time from before start: the first scroll waits at least five seconds.
        assertTrue(System.currentTimeMillis() - started >= 5000);
        assertEquals(1001, pager.getCurrentItem());
        assertEquals(0, focusedDot());

        long restarted = System.currentTimeMillis();
        view.clearAutoScrollState();
        view.startAutoScroll();
        runUntil(() -> pager.getCurrentItem() > 1001, 8000);
        assertTrue(System.currentTimeMillis() - restarted >= 5000);
        runUntil(() -> false, 500);
        // An exact 1002 half a second after the restarted timer's first step shows that only one
        // timer moves the pager.
        assertEquals("the cleared timer scrolls no more", 1002, pager.getCurrentItem());

        controller.pause().stop().destroy();
        // Timer threads started during the test are found by their default Timer- name prefix and
        // must end within 2 s of destroy.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                thread.join(2000);
                assertFalse("the timer ends with the app", thread.isAlive());
            }
        }
    }

    @Test
    public void tapsAndLongPressesReportThePageIndex() throws Exception {
        start();
        List<String> calls = new ArrayList<>();
        view.setIIVOnItemClickListener((v, position) -> calls.add("click " + position));
        view.setIIVOnItemLongClickListener((v, position) -> calls.add("long " + position));
        // Current item 1000 is index 6, hence click 6 and long 6 below.
        View page = page(pager.getCurrentItem());
        touch(page, MotionEvent.ACTION_DOWN);
        touch(page, MotionEvent.ACTION_UP);
        // A second of idling flushes the posted click and keeps the next press apart from the tap.
        // That press is held a second, past the long-press timeout, so its release gives no click.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(page, MotionEvent.ACTION_DOWN);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(page, MotionEvent.ACTION_UP);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("click 6", "long 6"), calls);

        view.setIIVOnItemClickListener(null);
        view.setIIVOnItemLongClickListener(null);
        // Both still return true with null listeners, so the page keeps its own listeners, and
        // they don't throw without IIV listeners.
        assertTrue(page.performClick());
        assertTrue(page.performLongClick());
    }

    @Test
    public void twoImageUrlsAreDoubledToFourPagesWithTwoDots() throws Exception {
        startWithNoPages();
        // A mutable list is needed because setupLayoutByImageUrl appends the copies to it.
        List<String> urls = new ArrayList<>(Arrays.asList("http://a/1.jpg", "http://a/2.jpg"));
        List<View> pages = view.setupLayoutByImageUrl(urls);
        assertEquals(Arrays.asList("http://a/1.jpg", "http://a/2.jpg", "http://a/1.jpg",
                "http://a/2.jpg"), urls);
        assertEquals(4, pages.size());
        assertTrue(pages.get(3) instanceof TouchImageView);
        view.show();
        assertEquals(2, dots.getChildCount());
        // Item 7 over two images gives dot 7 mod 2 = 1.
        pager.setCurrentItem(7);
        assertEquals(1, focusedDot());

        assertNull(view.setupLayoutByImageUrl(new ArrayList<String>()));
        assertThrows(RuntimeException.class, () -> view.setupLayoutByImageUrl(null));
    }

    @Test
    public void drawablesAndViewsBecomePages() throws Exception {
        startWithNoPages();
        view.setupLayoutByDrawable(new Integer[] {R.mipmap.image_indicator});
        // Each overload adds to the pages already set up, as addViewToPager does, giving three
        // pages and three dots.
        view.setupLayoutByDrawable(Collections.singletonList(R.mipmap.image_indicator_focus));
        TextView text = new TextView(activity);
        view.addViewToPager(text);
        view.show();
        assertEquals(3, dots.getChildCount());
        assertSame(activity.getDrawable(R.mipmap.image_indicator_focus).getConstantState(),
                page(1).getBackground().getConstantState());
        assertSame(text, page(2));
        List<Integer> clicks = new ArrayList<>();
        view.setIIVOnItemClickListener((v, position) -> clicks.add(position));
        text.performClick();
        // A plain view added as a page still reports its index to the item listener.
        assertEquals(Collections.singletonList(2), clicks);

        assertThrows(NullPointerException.class, () -> view.setupLayoutByDrawable((Integer[]) null));
        assertThrows(NullPointerException.class,
                () -> view.setupLayoutByDrawable((List<Integer>) null));
    }

    @Test
    public void theFocusedDotFollowsTheCurrentIndexAndThePage() throws Exception {
        startWithNoPages();
        view.setupLayoutByDrawable(new Integer[] {R.mipmap.image_indicator, R.mipmap.image_indicator,
                R.mipmap.image_indicator});
        // With start position 0 and current index 2, show focuses dot 2; item 4 then maps to dot 4
        // mod 3 = 1.
        view.setAutoScrollStartPos(0);
        view.setCurrentIndex(2);
        view.show();
        assertEquals(2, focusedDot());
        pager.setCurrentItem(4);
        assertEquals(1, focusedDot());

        view.reset();
        assertThrows(RuntimeException.class, view::show);
    }

    @Test
    public void resetLeavesOnlyTheNewPagesAndDots() throws Exception {
        startWithNoPages();
        view.setupLayoutByImageUrl(new ArrayList<>(Arrays.asList("http://a/1.jpg", "http://a/2.jpg")));
        view.reset();
        view.setupLayoutByDrawable(new Integer[] {R.mipmap.image_indicator});
        view.show();
        assertEquals(1, dots.getChildCount());
        // With a single page the adapter counts just 1, so positions cannot wrap.
        assertEquals("one page never loops", 1, pager.getAdapter().getCount());
        assertEquals(1, pager.getChildCount());
    }
}
