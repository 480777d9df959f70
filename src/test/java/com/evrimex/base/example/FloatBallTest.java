/*
 * Drives ExampleActivity under Robolectric. Synthetic MotionEvents go straight to the ball, and
 * the paused main looper is advanced so animations, timers and window attachment can run. Each
 * test starts from a new activity whose ball is shown at y 200. The helpers build down, move and
 * up sequences at height Y and read window LayoutParams, so the assertions check positions in px,
 * alpha, attachment and toasts.
 */
package com.evrimex.base.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrimex.base.util.ui.ResIdHelper;
import com.evrimex.base.view.floatview.view.BallView;
import com.evrimex.base.view.floatview.view.ExpandView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The ball and its menu as the example app joins them; touches and the main looper's clock stand
 * for the user and the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatBallTest {
    /**
     * The height of every touch. The ball's window stays at y 200 whatever Y is, as the drag test
     * checks.
     */
    private static final int Y = 210;
    private ExampleActivity activity;
    private BallView ball;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, and the ball is shown in
        // onCreate.
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ball = activity.ballView;
        // Lets the ball's window attach before any test looks at it.
        idle();
    }

    @Test
    public void ballWindowIsShownDrawnAndDismissed() {
        assertTrue(ball.isAttachedToWindow());
        assertEquals(50, ball.getWidth()); // the 25 dp background circle's diameter, at mdpi
        // Sized to the 50 px width asserted above, so the two pixel reads hit the centre and the
        // top edge.
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        ball.draw(new Canvas(bitmap));
        assertEquals(0xFFF57C00, bitmap.getPixel(25, 25)); // the icon
        assertEquals(0xFFE4E3E1, bitmap.getPixel(25, 2)); // the background ring
        ball.dismiss();
        assertFalse(ball.isAttachedToWindow());
    }

    @Test
    public void dragMovesTheWindowAndReleaseSnapsToTheNearerEdge() {
        WindowManager.LayoutParams params = ballParams();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        touch(MotionEvent.ACTION_DOWN, 10, Y);
        // A 19 px move on both axes still counts as no drag, so neither x nor y changes.
        touch(MotionEvent.ACTION_MOVE, 29, Y + 19);
        assertEquals(0, params.x);
        assertEquals(200, params.y);
        touch(MotionEvent.ACTION_MOVE, 200, Y);
        // x follows the finger's offset from the down point: 200 - 10 = 190.
        assertEquals(190, params.x);
        touch(MotionEvent.ACTION_UP, 200, Y);
        idleFor(1000);
        // Released at x 190, the ball ends flush with the right edge once the snap animation has
        // run.
        assertEquals(screenWidth - ball.getWidth(), params.x);

        // From the right edge, a 150 px move left ends up snapped to x 0. y stays 200 because
        // every touch shares Y.
        drag(300, 150);
        assertEquals(0, params.x);
        assertEquals(200, params.y);

        touch(MotionEvent.ACTION_DOWN, 10, Y);
        touch(MotionEvent.ACTION_MOVE, 200, Y);
        touch(MotionEvent.ACTION_UP, 200, Y);
        ball.dismiss(); // mid-snap: the snap stops with the window, and goes on when it shows again
        idleFor(1000);
        ball.show();
        idleFor(1000);
        // The resumed snap still ends flush with the right edge.
        assertEquals(screenWidth - ball.getWidth(), params.x);
    }

    @Test
    public void untouchedBallHalfHidesAndATapBringsItBack() {
        idleFor(3900);
        assertEquals(1.0F, ball.getAlpha(), 0.001F);
        idleFor(100);
        // Alpha is still 1.0 after 3900 ms without a touch and 0.8 after 4000 ms, so the fade
        // falls between the two.
        assertEquals(0.8F, ball.getAlpha(), 0.001F);

        drag(10, 200); // a half-hidden ball is not dragged, and the release only restores it
        assertEquals(0, ballParams().x);
        // That release opened no menu either.
        assertNull(activity.expandView);
        assertEquals(1.0F, ball.getAlpha(), 0.001F);

        tap(); // visible again: a tap opens the menu
        // The ball's window leaves as the menu replaces it.
        assertFalse(ball.isAttachedToWindow());
    }

    @Test
    public void tapOpensTheMenuOnTheBallsSideInPlaceOfTheBall() {
        tap();
        ExpandView menu = activity.expandView;
        assertFalse(ball.isAttachedToWindow());
        assertTrue(menu.isAttachedToWindow());
        // The ball never moved, so it is on the left and the menu grows from START.
        assertEquals(Gravity.TOP | Gravity.START, menuParams(menu).gravity);
        // The logo plus the two items.
        assertEquals(3, menu.getChildCount());
        assertNull(title(menu.getChildAt(0))); // the logo, next to the left edge
        assertEquals("City", title(menu.getChildAt(1)));
        assertEquals("Hello", title(menu.getChildAt(2)));

        // Clicking the logo closes the menu, and idle() lets the ball's window attach again.
        menu.getChildAt(0).performClick();
        idle();
        // Puts the ball on the right edge before the next tap.
        drag(10, 300);
        tap();
        menu = activity.expandView;
        // On the right the order is mirrored: the items come first and the logo is last.
        assertEquals(Gravity.TOP | Gravity.END, menuParams(menu).gravity);
        assertEquals("City", title(menu.getChildAt(0)));
        assertNull(title(menu.getChildAt(2)));
    }

    @Test
    public void menuClosesOnAnItemTheLogoOrTimeAndShowsTheBallAgain() {
        tap();
        ExpandView menu = activity.expandView;
        View hello = menu.getChildAt(2);
        hello.performClick();
        hello.performClick(); // too soon after the first: dropped
        idle();
        // A single toast shows the second click was dropped.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // An item click also closes the menu and brings the ball back.
        assertFalse(menu.isAttachedToWindow());
        assertTrue(ball.isAttachedToWindow());

        tap();
        menu = activity.expandView;
        menu.getChildAt(0).performClick();
        idle();
        assertFalse(menu.isAttachedToWindow());
        assertTrue(ball.isAttachedToWindow());
        // The logo closes the menu without a toast, so the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());

        tap();
        menu = activity.expandView;
        idleFor(4900);
        assertTrue(menu.isAttachedToWindow());
        idleFor(100);
        // An untouched menu closes itself between 4900 and 5000 ms after opening, and the ball
        // returns.
        assertFalse(menu.isAttachedToWindow());
        assertTrue(ball.isAttachedToWindow());

        tap();
        ExpandView last = activity.expandView;
        last.dismiss(); // closes without the dismiss listener: the ball stays away
        assertFalse(last.isAttachedToWindow());
        assertFalse(ball.isAttachedToWindow());
    }

    @Test
    public void resIdHelperGivesTheIdsThatAaptGaveByName() {
        int id = ResIdHelper.get().getDrawableId("ball_icon");
        assertEquals("com.evrimex.base.example:drawable/ball_icon",
                activity.getResources().getResourceName(id));
        // An unknown name gives 0 rather than throwing.
        assertEquals(0, ResIdHelper.get().getDrawableId("no_such_icon"));
        // Lookups are per resource type: ball_icon exists only as a drawable, so a colour lookup
        // gives 0.
        assertEquals(0, ResIdHelper.get().getColorId("ball_icon"));
        // Returns the very same int[] as the generated R field, not a copy.
        assertSame(R.styleable.FloatBall, ResIdHelper.get().getStyleableId("FloatBall"));
        assertNull(ResIdHelper.get().getStyleableId("NoSuchStyleable"));
    }

    private WindowManager.LayoutParams ballParams() {
        // The ball's window LayoutParams, whose x and y are its position in px.
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    private static WindowManager.LayoutParams menuParams(ExpandView menu) {
        return (WindowManager.LayoutParams) menu.getLayoutParams();
    }

    /** A menu item's title, or null for the logo, whose title is hidden. */
    private static String title(View item) {
        // Child 1 is the title TextView, because MenuItemView adds the icon first.
        TextView title = (TextView) ((ViewGroup) item).getChildAt(1);
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : null;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets its own down time equal to its event time. Meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        ball.dispatchTouchEvent(event);
        // Recycled only after dispatch returns, once the ball is done with the event.
        event.recycle();
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 10, Y);
        touch(MotionEvent.ACTION_UP, 10, Y);
        idle(); // the next frame attaches a window just added
    }

    private void drag(float fromX, float toX) {
        touch(MotionEvent.ACTION_DOWN, fromX, Y);
        touch(MotionEvent.ACTION_MOVE, toX, Y);
        touch(MotionEvent.ACTION_UP, toX, Y);
        // Long enough for the snap animation to finish, as the drag test shows.
        idleFor(1000);
    }

    private static void idle() {
        // Runs everything due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the looper clock forward, running each task as it falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
