/*
 * Tests the YingActivity frame editor, whose blurView holds a blurred copy of the photo plus a
 * mask and overlay from the chosen cover. Without a path it shows white and the first of two
 * covers. With a path, the photo is shown sharp over its blurred copy and fitted to the square
 * panel. Further tests pick a photo through the touch popup, drag it, save it and read back the
 * file, and check that RiView draws covers set before it is measured.
 */
package com.norvinia.photo.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import app.concurrent.TextConstants;

import com.norvinia.collageeditor.photo.R;
import com.norvinia.photo.huang.RiView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YingActivityTest {
    private static final int PURPLE = 0xFF800080;

    /** The help pulse of the first visit never ends, so the looper would never idle: mark it seen. */
    @Before
    public void setUp() {
        Screens.helpSeen(YingActivity.class);
    }

    @After
    public void tearDown() {
        Screens.tearDown();
    }

    private static YingActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YingActivity.class);
        if (path != null) {
            intent.putExtra(TextConstants.EXTRA_IMAGE_PATH, path);
        }
        YingActivity activity = Screens.start(YingActivity.class, intent);
        // Loading is asynchronous, so both the blurred photo and the cover's overlay must be in
        // place before a test reads them.
        Screens.waitFor(() -> activity.blurView.photo != null && activity.blurView.overlay != null);
        return activity;
    }

    private static Bitmap shown(YingActivity activity) {
        return ((BitmapDrawable) activity.mainImageView.getDrawable()).getBitmap();
    }

    /** The frame ring of the overlays sits at (22, 60): white in a.png, yellow in b.png. */
    private static int ring(Bitmap overlay) {
        // The ring's point is given on a 120-wide grid and scaled to the overlay's real width, so
        // a 240-wide overlay is sampled at x = 44 on its middle row.
        return overlay.getPixel(22 * overlay.getWidth() / 120, overlay.getHeight() / 2);
    }

    @Test
    public void withoutPathShowsWhiteSpaceAndFirstFrame() {
        YingActivity activity = open(null);

        // There are two covers. With no photo, the sharp and blurred images are both white, the
        // overlay is the first cover's, and the mask is opaque at (60,60).
        assertEquals(2, activity.thumbnailAdapter.getItemCount());
        assertEquals(Color.WHITE, shown(activity).getPixel(5, 5));
        assertEquals(Color.WHITE, activity.blurView.photo.getPixel(5, 5));
        assertEquals(Color.WHITE, ring(activity.blurView.overlay));
        assertEquals(255, Color.alpha(activity.blurView.mask.getPixel(60, 60)));
    }

    @Test
    public void pathIsShownSharpOverItsBlurredCopy() throws Exception {
        // Left half red, right half blue.
        Bitmap source = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        for (int y = 0; y < 480; y++) {
            for (int x = 240; x < 480; x++) {
                source.setPixel(x, y, Color.BLUE);
            }
        }
        File file = Screens.file(source);

        YingActivity activity = open(file.getAbsolutePath());

        Bitmap sharp = shown(activity);
        Bitmap blurred = activity.blurView.photo;
        // This point is eight pixels left of the red/blue seam. The sharp image is pure red here
        // and pure blue at the mirrored x, while the blur mixes both colours.
        int x = sharp.getWidth() / 2 - 8;
        int y = sharp.getHeight() / 2;
        assertEquals(Color.RED, sharp.getPixel(x, y));
        assertEquals(Color.BLUE, sharp.getPixel(sharp.getWidth() - x, y));
        int mixed = blurred.getPixel(x, y);
        assertTrue(Integer.toHexString(mixed), Color.red(mixed) > 100 && Color.blue(mixed) > 20);
        // Five pixels in from the left edge, the blur is far from the seam and stays pure red.
        assertEquals(Color.RED, blurred.getPixel(5, y));
        // Larger than the square panel, so it is fitted to it.
        int side = activity.displayMetrics.widthPixels;
        assertEquals(side + "x" + side, activity.mainImageView.getLayoutParams().width + "x" + activity.mainImageView.getLayoutParams().height);
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheProgressAndSaysSo() {
        Screens.unreadablePhotoIsReported(YingActivity.class);
    }

    @Test
    public void coversSetBeforeTheFirstMeasureAreDrawn() {
        YingActivity activity = open(null);
        // A fresh RiView gets its photo and covers before any measure. Drawn at 100x100, it must
        // still paint the photo, which shows as red in the centre through the clear mask and
        // overlay.
        RiView view = new RiView(activity);
        Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Bitmap clear = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view.setPhoto(photo);
        view.setMaskAndOverlay(clear, clear);
        int side = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        view.measure(side, side);
        view.layout(0, 0, 100, 100);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(50, 50));
    }

    @Test
    public void tappingAnotherFrameHandsItsOverlayAndMask() {
        YingActivity activity = open(null);
        Bitmap firstMask = activity.blurView.mask;
        activity.findViewById(R.id.menu_cover).performClick();
        Screens.idle();
        RecyclerView grid = activity.findViewById(R.id.coverRecyclerView);

        // Position 1 is the second cover. Its overlay loads asynchronously, so the wait polls the
        // ring's colour.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        // b.png's yellow ring (#FFD54F, give or take its decoding).
        Screens.waitFor(() -> Color.blue(ring(activity.blurView.overlay)) < 100);
        // Changing the cover replaces the mask with a new bitmap, which is still opaque at
        // (60,60).
        assertNotSame(firstMask, activity.blurView.mask);
        assertEquals(255, Color.alpha(activity.blurView.mask.getPixel(60, 60)));
    }

    private static void touch(YingActivity activity, int action, float x, float y) {
        activity.mainImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void pickedPhotoStaysInTheFrameOverItsBlurredCopyWhenTouchedAndSaved() throws Exception {
        YingActivity activity = open(null);
        // 240×360: top half green, bottom half purple.
        Bitmap source = Bitmap.createBitmap(240, 360, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        Canvas bottom = new Canvas(source);
        bottom.clipRect(0, 180, 240, 360);
        bottom.drawColor(PURPLE);
        File file = Screens.file(source);

        // A tap with no movement on the image opens the chooser popup, found as the application's
        // latest PopupWindow.
        touch(activity, MotionEvent.ACTION_DOWN, 160, 100);
        touch(activity, MotionEvent.ACTION_UP, 160, 100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.choose_image).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, Screens.picked(file));
        // The pick loads in the background, so the wait ends once the sharp image's top-left is
        // green and the blurred copy is no longer white.
        Screens.waitFor(() -> shown(activity).getPixel(5, 5) == Color.GREEN && activity.blurView.photo.getPixel(5, 5) != Color.WHITE);
        // A drag of 10 px to the left.
        touch(activity, MotionEvent.ACTION_DOWN, 160, 100);
        touch(activity, MotionEvent.ACTION_MOVE, 150, 100);
        touch(activity, MotionEvent.ACTION_UP, 150, 100);
        activity.findViewById(R.id.save).performClick();
        // Saving runs in the background, and decode returns null until the file reads whole, so
        // polling it waits for the write to finish.
        Screens.waitFor(() -> Screens.decode(activity.outputFile) != null);

        Bitmap saved = Screens.decode(activity.outputFile);
        // The saved image has the width of image_panel, so the pixels below can be checked at
        // panel positions.
        assertEquals(activity.findViewById(R.id.image_panel).getWidth(), saved.getWidth());
        // Frame a's white ring, the sharp photo inside it, and the blur across the halves outside it.
        int ring = saved.getPixel(66, 160);
        // The ring only needs every channel above 230, which leaves room for decoding. Point
        // (160,100) is the tap point, still green after the drag.
        assertTrue(Integer.toHexString(ring), Color.red(ring) > 230 && Color.green(ring) > 230 && Color.blue(ring) > 230);
        assertEquals(Color.GREEN, saved.getPixel(160, 100));
        int backdrop = saved.getPixel(46, 160);
        // A red above 20 and a green above 40 show the purple and green halves blended in the
        // backdrop.
        assertTrue(Integer.toHexString(backdrop), Color.red(backdrop) > 20 && Color.green(backdrop) > 40);
    }
}
