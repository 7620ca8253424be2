/*
 * Robolectric tests for the image editor screen. They cover adding, dragging, scaling, turning and
 * removing stickers, colouring text, saving the image panel, the back-key save dialog, the
 * first-visit help, picking and fitting a photo, and the cover grid. setUp marks the help as seen
 * and starts a fresh activity before each test. click presses a view and then runs 500 ms of
 * frames, touch builds multi-pointer MotionEvents from points in the parent's frame, and popup
 * returns the latest popup window. Screens.waitFor polls wherever a result may land after the call
 * that caused it.
 */
package com.norvinia.photo.tian;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.caltavik.simpledroidcolorpicker.pickers.CircleColorPicker;
import com.norvinia.collageeditor.photo.R;
import com.norvinia.photo.huang.ZeView;
import com.norvinia.photo.huang.ZhouView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.concurrent.TextConstants;
import tools.android.support.common.helper.ImageHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZhouActivityTest {
    private ZhouActivity activity;

    /**
     * The prefs file named after the package, in private mode; the help test clears it so the
     * screen counts as never visited.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);
    }

    @Before
    public void setUp() {
        // Help seen: its endless pulse would keep the looper busy.
        Screens.helpSeen(ZhouActivity.class);
        activity = Screens.start(ZhouActivity.class);
    }

    @After
    public void tearDown() {
        Screens.tearDown();
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    /** Runs layout passes and animations. */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * The frames after the press let any layout or animation it starts settle before the test
     * reads the views.
     */
    private void click(int id) {
        find(id).performClick();
        frames();
    }

    private static PopupWindow popup() {
        // Null while no popup has been shown, which the drag test expects.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void addText(String text) {
        activity.textInput.setText(text);
        click(R.id.add_sticker_text);
    }

    /** One touch event; xy are the pointers' points in the frame the view moves in. */
    private static void touch(View view, int action, float... xy) {
        // xy holds x,y pairs, so a trailing odd value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        Matrix inverse = new Matrix();
        // The view's matrix carries its translation, scale and rotation into the parent's frame.
        // Its inverse maps the given points back into the view's own frame, which
        // dispatchTouchEvent expects: with translation (30, 20), the parent point (80, 70) becomes
        // (50, 50). mapPoints writes the result into xy itself.
        view.getMatrix().invert(inverse);
        inverse.mapPoints(xy);
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are zero and both
        // precisions are 1; only the action and the pointers vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, ACTION_DOWN, x, y);
        touch(view, ACTION_UP, x, y);
    }

    @Test
    public void stickerFromPanelIsAddedAndRemovedThroughItsPopup() {
        click(R.id.menu_sticker);
        ((RecyclerView) find(R.id.stickerRecyclerView)).getChildAt(1).performClick();
        // Polled, since the sticker may be added after the click returns.
        Screens.waitFor(() -> activity.stickerLayout.getChildCount() == 1);
        ZeView sticker = (ZeView) activity.stickerLayout.getChildAt(0);

        // A tap near the sticker's top-left corner activates it and opens its popup, which holds
        // the remove button.
        tap(sticker, 10, 10);
        assertTrue(sticker.isActivated());
        popup().getContentView().findViewById(R.id.remove_sticker).performClick();
        assertEquals(0, activity.stickerLayout.getChildCount());
    }

    @Test
    public void colourTapColoursTheTextAndEmptyTextAddsNothing() {
        click(R.id.menu_text);
        CircleColorPicker picker = activity.colorPicker;
        // Half way from the centre down to the rim (hue 90, saturation 0.5), off the handle at the right rim.
        tap(picker, picker.getWidth() / 2f, picker.getHeight() / 2f + picker.radius / 2);
        // Lets the colour change reach the text input before its colour is read.
        frames();
        int colour = activity.textInput.getCurrentTextColor();
        assertEquals(90f, ImageHelper.hue(colour), 1f);

        addText("Hi");
        ZhouView sticker = (ZhouView) activity.stickerLayout.getChildAt(0);
        assertEquals("Hi", sticker.getText().toString());
        // The new text sticker takes the input's colour at the moment it is added.
        assertEquals(colour, sticker.getCurrentTextColor());

        addText("");
        assertEquals(activity.getString(R.string.tt9), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.stickerLayout.getChildCount());
    }

    @Test
    public void stickerDragsScalesAndTurns() {
        addText("Hi");
        View sticker = activity.stickerLayout.getChildAt(0);
        touch(sticker, ACTION_DOWN, 50, 50);
        touch(sticker, ACTION_MOVE, 80, 70);
        touch(sticker, ACTION_UP, 80, 70);
        // Down at (50, 50) and up at (80, 70) move the sticker by 80 - 50 = 30 and 70 - 50 = 20.
        assertEquals(30f, sticker.getTranslationX(), 0.01f);
        assertEquals(20f, sticker.getTranslationY(), 0.01f);
        // A drag does not count as a tap, so no popup opens.
        assertNull(popup());

        // The second finger goes from 20 px right of the first to 40 px below it.
        touch(sticker, ACTION_DOWN, 80, 70);
        // Pointer index 1 goes into the action's index bits, which makes this the second finger's
        // down.
        touch(sticker, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 80, 70, 100, 70);
        touch(sticker, ACTION_MOVE, 80, 70, 80, 110);
        // The span grows from 20 to 40 px, so the scale is 2. The direction turns from pointing
        // right to pointing down, which, with y growing downwards, is +90 degrees.
        assertEquals(2f, sticker.getScaleY(), 0.01f);
        assertEquals(90f, sticker.getRotation(), 0.01f);
    }

    @Test
    public void saveWritesTheImagePanelAndSaysSo() throws Exception {
        addText("Hi");
        click(R.id.save);
        // Polled, since the save may finish after the click.
        Screens.waitFor(() -> find(com.google.android.material.R.id.snackbar_text) != null);
        TextView message = (TextView) find(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.tt37), message.getText().toString());
        View panel = find(R.id.image_panel);
        Bitmap bitmap = Screens.decode(activity.outputFile);
        // Compared as WxH strings so that a mismatch shows both sizes.
        assertEquals(panel.getWidth() + "x" + panel.getHeight(), bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void aSaveThatFailsSaysSoAndKeepsTheScreen() {
        addText("Hi");
        // Points the output into a folder the test never creates, so writing the file fails.
        activity.outputFile = new File(activity.getCacheDir(), "missing/work.png");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button saves, and the test waits for the progress dialog to close before it
        // reads the toast.
        Screens.waitFor(() -> !activity.progressDialog.isShowing());
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAsksToSaveAndLeavingClosesTheScreen() {
        addText("Hi");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpShowsOnTheFirstVisitOnly() {
        // Clears the stored state so the help counts as unseen.
        prefs().edit().clear().commit();
        // Frames wait for the clock, so the pulse cannot keep the start busy.
        ShadowChoreographer.setPaused(true);
        View help = Screens.start(ZhouActivity.class).findViewById(R.id.help_shape_page);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());
        ShadowChoreographer.setPaused(false);
        // A second start, after the help was tapped away, no longer shows it.
        assertEquals(View.GONE, Screens.start(ZhouActivity.class).findViewById(R.id.help_shape_page).getVisibility());
    }

    @Test
    public void pickedImageShowsUnderTheCoversAndRestoreClearsAll() throws Exception {
        tap(activity.exchangeImageView, 20, 20);
        popup().getContentView().findViewById(R.id.choose_image).performClick();
        // The picker's intent is answered at once with an OK result that carries a 40x30 green
        // image.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, Screens.picked(Screens.image(40, 30, Color.GREEN)));
        Screens.waitFor(() -> activity.imageAdapter.bitmap != null);
        Bitmap shown = ImageHelper.getBitmap(activity.exchangeImageView);
        // The view shows the very bitmap the adapter holds.
        assertSame(shown, activity.imageAdapter.bitmap);
        // Reading (39, 29), the last pixel of a 40x30 image, also shows the bitmap is no smaller,
        // since getPixel throws outside its bounds.
        assertEquals(Color.GREEN, shown.getPixel(39, 29));

        addText("Hi");
        click(R.id.restore);
        assertEquals(0, activity.stickerLayout.getChildCount());
        // Restore removes the stickers and clears both the view's image and the adapter's bitmap.
        assertNull(ImageHelper.getBitmap(activity.exchangeImageView));
        assertNull(activity.imageAdapter.bitmap);
    }

    @Test
    public void aPhotoLargerThanThePanelIsFittedToIt() throws Exception {
        Intent intent = new Intent(activity, ZhouActivity.class)
                .putExtra(TextConstants.EXTRA_IMAGE_PATH, Screens.image(640, 480, Color.GREEN).getAbsolutePath());
        ZhouActivity zhou = Screens.start(ZhouActivity.class, intent);
        Screens.waitFor(() -> zhou.imageAdapter.bitmap != null);
        ViewGroup.LayoutParams params = zhou.exchangeImageView.getLayoutParams();
        // 640x480 is 4:3, so the view takes the screen width and three quarters of it as height,
        // by integer division: a width of 1080 gives 810.
        assertEquals(zhou.screenWidth + "x" + zhou.screenWidth * 3 / 4, params.width + "x" + params.height);
    }

    @Test
    public void coverCellsShowTheirCoversAndATapSetsTheCover() {
        click(R.id.menu_cover);
        RecyclerView grid = (RecyclerView) find(R.id.coverRecyclerView);
        // Cover a has a red band at the top, cover b a blue one at the bottom.
        Screens.waitFor(() -> Color.red(cell(grid, 0, 3)) > 150 && Color.blue(cell(grid, 1, grid.getChildAt(1).getHeight() - 3)) > 120);
        // Different top rows show that the two cells do not share one cover.
        assertNotEquals(cell(grid, 0, 3), cell(grid, 1, 3));
        grid.getChildAt(1).performClick();
        ImageView cover = (ImageView) find(R.id.cover_image);
        // Cell 1's cover has the blue bottom band, so the cover view shows it once its bottom
        // middle pixel turns blue.
        Screens.waitFor(() -> {
            Bitmap bitmap = ImageHelper.getBitmap(cover);
            return bitmap != null && Color.blue(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 2)) > 120;
        });
    }

    /** The colour a grid cell shows in its middle column at height y. */
    private static int cell(RecyclerView grid, int position, int y) {
        // The cell must be laid out first, since createBitmap throws on a zero width or height.
        View view = grid.getChildAt(position);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, y);
    }
}
