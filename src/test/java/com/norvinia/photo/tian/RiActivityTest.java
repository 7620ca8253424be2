/*
 * Exercises RiActivity's cut-out flow. An image picked through the from popup lands in clipView. A
 * closed finger stroke over it is cut out on BackgroundExecutors.pool and delivered to imageView
 * as activity.bitmap, while close or back only hides clip_root. Other tests cover fitting a large
 * pick to the panel, a pick from imageView's own popup, and a recreated screen. Each test marks
 * the help as seen before the screen starts and clears Glide afterwards.
 */
package com.norvinia.photo.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.concurrent.BackgroundExecutors;
import app.ui.popup.BasePopup;
import tools.android.support.common.helper.ImageHelper;

import com.norvinia.collageeditor.photo.R;
import com.norvinia.photo.huang.HongView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RiActivityTest {
    private RiActivity activity;

    @Before
    public void setUp() {
        Screens.helpSeen(RiActivity.class);
        activity = Screens.start(RiActivity.class);
    }

    @After
    public void tearDown() {
        Screens.tearDown();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Taps the popup's choose_image and answers the picker with a 200x100 red image. */
    private void pick(BasePopup popup) throws Exception {
        // The chooser starts an activity for result. Its intent is popped and answered with
        // RESULT_OK and a one-file picker reply, as a gallery pick would return.
        popup.findView(R.id.choose_image).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                Activity.RESULT_OK, Screens.picked(Screens.image(200, 100, Color.RED)));
    }

    private void pickIntoClipView() throws Exception {
        view(R.id.from).performClick();
        pick(activity.dropDownPopup);
        // The load is asynchronous, so clip_root turning visible is the signal that the image has
        // arrived.
        Screens.waitFor(() -> view(R.id.clip_root).getVisibility() == View.VISIBLE);
        // Lets a frame pass, so the clip view is laid out at the size the image gave it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Draws a stroke through the points on the clip view, then a frame of it. */
    private void stroke(int... xy) {
        HongView clip = activity.clipView;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first point becomes ACTION_DOWN, the last becomes ACTION_UP and the rest become
            // ACTION_MOVE. Eight values give DOWN, MOVE, MOVE, UP at event times t, t+2, t+4 and
            // t+6.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            clip.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        // Draws one frame at the view's size after the touches. The view must already be laid out,
        // or createBitmap throws on a zero side.
        clip.draw(new Canvas(Bitmap.createBitmap(clip.getWidth(), clip.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps okay_clip_root and lets the clip task and its delivery finish. */
    private void okay() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundExecutors.pool;
        // The clip runs on the shared pool, so a rise in the completed-task count above the value
        // read before the tap means the task finished. Idling afterwards runs the result's post on
        // the main thread.
        long done = pool.getCompletedTaskCount();
        view(R.id.okay_clip_root).performClick();
        Screens.waitFor(() -> pool.getCompletedTaskCount() > done);
        Screens.idle();
    }

    @Test
    public void fromSendsPickedImageToClipView() throws Exception {
        pickIntoClipView();
        assertEquals(View.VISIBLE, view(R.id.clip_root).getVisibility());
        assertEquals(View.GONE, view(R.id.okay_clip_root).getVisibility());
        assertEquals(200, ImageHelper.getBitmap(activity.clipView).getWidth());
        assertNull(ImageHelper.getBitmap(activity.imageView));
    }

    @Test
    public void closedStrokeClipsIntoExchangeView() throws Exception {
        pickIntoClipView();
        // A triangle with corners (20,20), (120,20) and (20,100) has bounds of 100 by 80, so the
        // cut is 100x80. Point (10,10) lies inside it and stays red, while (90,70) is beyond the
        // slanted side and comes out transparent.
        stroke(20, 20, 120, 20, 20, 100, 20, 20);
        assertEquals(View.VISIBLE, view(R.id.okay_clip_root).getVisibility());
        okay();
        assertEquals(View.INVISIBLE, view(R.id.clip_root).getVisibility());
        Bitmap clipped = ImageHelper.getBitmap(activity.imageView);
        assertSame(activity.bitmap, clipped);
        assertEquals(100, clipped.getWidth());
        assertEquals(80, clipped.getHeight());
        assertEquals(Color.RED, clipped.getPixel(10, 10));
        assertEquals(0, Color.alpha(clipped.getPixel(90, 70)));
    }

    @Test
    public void strokePastTheRightEdgeClipsUpToIt() throws Exception {
        pickIntoClipView();
        int right = activity.clipView.getWidth();
        // The second point lies 40 px past the view's right edge. The cut's bounds stop at that
        // edge, so its width is right minus the stroke's left x of 20.
        stroke(20, 20, right + 40, 20, 20, 60, 20, 20);
        okay();
        assertEquals(right - 20, activity.bitmap.getWidth());
        assertEquals(Color.RED, activity.bitmap.getPixel(10, 10));
    }

    @Test
    public void aRecreatedScreenStillGetsItsClip() throws Exception {
        // Swaps the setUp instance for one rebuilt by recreate(), so the flow must work with the
        // new instance's views and fields.
        activity = Robolectric.buildActivity(RiActivity.class).setup().recreate().get();
        pickIntoClipView();
        stroke(20, 20, 120, 20, 20, 100, 20, 20);
        okay();
        assertSame(activity.bitmap, ImageHelper.getBitmap(activity.imageView));
        assertEquals(100, activity.bitmap.getWidth());
    }

    @Test
    public void straightStrokeDeliversNothing() throws Exception {
        pickIntoClipView();
        // Every point has y = 20, so the stroke encloses no area and okay must leave both bitmap
        // and imageView empty.
        stroke(20, 20, 70, 20, 120, 20);
        okay();
        assertNull(activity.bitmap);
        assertNull(ImageHelper.getBitmap(activity.imageView));
    }

    @Test
    public void closeAndBackOnlyHideClipRoot() throws Exception {
        pickIntoClipView();
        view(R.id.close_clip_root).performClick();
        assertEquals(View.INVISIBLE, view(R.id.clip_root).getVisibility());

        pickIntoClipView();
        // Back goes straight to onKeyDown. With clip_root showing, it only hides it, opening no
        // confirm dialog and not finishing the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, view(R.id.clip_root).getVisibility());
        assertNull(activity.confirmDialog);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPickLargerThanThePanelIsFittedToIt() throws Exception {
        activity.imageView.showPopup(10, 10);
        activity.imageView.popup.findView(R.id.choose_image).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                Activity.RESULT_OK, Screens.picked(Screens.image(640, 480, Color.RED)));
        Screens.waitFor(() -> ImageHelper.getBitmap(activity.imageView) != null);
        ViewGroup.LayoutParams params = activity.imageView.getLayoutParams();
        // 640x480 is 4:3, so a panel width of w gives a height of w*3/4; with w = 400 the params
        // read 400x300.
        assertEquals(activity.width + "x" + activity.width * 3 / 4, params.width + "x" + params.height);
    }

    @Test
    public void mainMenuPickGoesToExchangeViewAndRestoreClears() throws Exception {
        view(R.id.from).performClick();
        activity.imageView.showPopup(10, 10);
        pick(activity.imageView.popup);
        Screens.waitFor(() -> ImageHelper.getBitmap(activity.imageView) != null);
        // When the pick comes from imageView's own popup, clip_root stays hidden and clipView gets
        // nothing, even though from was tapped first.
        assertEquals(View.INVISIBLE, view(R.id.clip_root).getVisibility());
        assertNull(ImageHelper.getBitmap(activity.clipView));

        view(R.id.restore).performClick();
        assertNull(ImageHelper.getBitmap(activity.imageView));
    }
}
