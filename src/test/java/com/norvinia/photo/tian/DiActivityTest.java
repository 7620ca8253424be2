/*
 * Drives the collage screen DiActivity under Robolectric with native graphics. It picks grid
 * shapes from the shape list, places generated single-colour images into cells through the cell
 * menu and a faked picker result, and checks layout, borders, colour adjustment, back handling and
 * saving. The helpers click a view, then call Screens.idle so the posted work runs before views
 * are read. Each test gets a fresh activity, started after Screens.helpSeen is called for it, and
 * tearDown resets Screens.
 */
package com.norvinia.photo.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.github.caltavik.simpledroidcolorpicker.pickers.CircleColorPicker;
import com.norvinia.collageeditor.photo.R;
import com.norvinia.photo.huang.XuanView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.ui.popup.ColorAdjustPopup;
import tools.android.support.common.helper.ImageHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiActivityTest {
    private DiActivity activity;

    @Before
    public void setUp() {
        Screens.helpSeen(DiActivity.class);
        activity = Screens.start(DiActivity.class);
    }

    @After
    public void tearDown() {
        Screens.tearDown();
    }

    /**
     * Opens the shape menu and taps the shape at the given adapter position; the idle after the
     * first click lets the list lay out, since findViewHolderForAdapterPosition gives null for a
     * holder that is not laid out.
     */
    private void chooseShape(int position) {
        activity.findViewById(R.id.menu_shape).performClick();
        Screens.idle();
        RecyclerView shapes = activity.findViewById(R.id.shapeRecyclerView);
        shapes.findViewHolderForAdapterPosition(position).itemView.performClick();
        Screens.idle();
    }

    /**
     * Each grid child is a wrapper whose first child holds the XuanView as its own first child.
     */
    private XuanView cell(int index) {
        ViewGroup wrapper = (ViewGroup) activity.gridLayout.getChildAt(index);
        return (XuanView) ((ViewGroup) wrapper.getChildAt(0)).getChildAt(0);
    }

    /** Taps the cell, then the entry of its menu. */
    private void menu(int index, int entry) {
        XuanView view = cell(index);
        // A down and an up at the same point, with no move between them, make a tap, which must
        // leave the cell's popup showing.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.idle();
        assertTrue(view.popup.isShowing());
        view.popup.getContentView().findViewById(entry).performClick();
        Screens.idle();
    }

    /**
     * Opens the cell's choose-image entry, answers the picker request it started with an OK result
     * carrying a 40×40 image of the colour, then polls until the cell holds a bitmap; the cell is
     * looked up again for the return.
     */
    private XuanView place(int index, int color) throws Exception {
        menu(index, R.id.choose_image);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Screens.picked(Screens.image(40, 40, color)));
        Screens.waitFor(() -> ImageHelper.getBitmap(cell(index)) != null);
        return cell(index);
    }

    /** Drags the picker's handle from the centre to the right rim: a full-saturation red. */
    private static int pick(CircleColorPicker picker) {
        // Down, move and up all land on the rightmost pixel at half height, so the handle ends on
        // the rim level with the centre.
        float y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, picker.getWidth() - 1, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, picker.getWidth() - 1, y, 0));
        return picker.getColor();
    }

    /**
     * The view's background must be a ColorDrawable; any other background fails the cast.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void eachShapeLaysOutItsColumnsAndRowsOfCells() {
        // Entries follow adapter position, as {columns, rows}: position 0 is 1×1, 5 is 2×2 and 8
        // is 3×3.
        int[][] columnsRows = {{1, 1}, {1, 2}, {1, 3}, {2, 1}, {3, 1}, {2, 2}, {2, 3}, {3, 2}, {3, 3}};
        // Steps 1 to 9 give positions 1 to 8 and then 0 (9 % 9 = 0), so every shape is chosen
        // once.
        for (int step = 1; step <= 9; step++) {
            int position = step % 9;
            chooseShape(position);
            int columns = columnsRows[position][0], rows = columnsRows[position][1];
            assertEquals(columns, activity.gridLayout.getColumnCount());
            assertEquals(rows, activity.gridLayout.getRowCount());
            assertEquals(columns * rows, activity.gridLayout.getChildCount());
            View last = activity.gridLayout.getChildAt(columns * rows - 1);
            int side = activity.gridLayout.getWidth();
            // The grid is taken as square, its width serving for both axes; with 3 columns and a
            // side of 900 the last cell's left edge is 2 × 900 / 3 = 600, allowing 1 for rounding.
            assertEquals((columns - 1) * side / columns, last.getLeft(), 1);
            assertEquals((rows - 1) * side / rows, last.getTop(), 1);
            // Reopening the menu must show the chosen shape's item as activated.
            activity.findViewById(R.id.menu_shape).performClick();
            Screens.idle();
            RecyclerView shapes = activity.findViewById(R.id.shapeRecyclerView);
            assertTrue(shapes.findViewHolderForAdapterPosition(position).itemView.isActivated());
        }
    }

    @Test
    public void pickedImageLandsInTappedCellSurvivesShapeChangeAndRestoreClearsIt() throws Exception {
        // Shape 5 is 2×2, so cell 3 is its last; after switching to shape 8, which is 3×3, the
        // image must come back in cell 3, which is why the test waits for it.
        chooseShape(5);
        place(3, Color.RED);
        assertNull(ImageHelper.getBitmap(cell(0)));
        chooseShape(8);
        Screens.waitFor(() -> ImageHelper.getBitmap(cell(3)) != null);
        assertEquals(Color.RED, ImageHelper.getBitmap(cell(3)).getPixel(1, 1));
        // Restore keeps the nine cells of the 3×3 shape but empties them.
        activity.findViewById(R.id.restore).performClick();
        Screens.idle();
        assertEquals(9, activity.gridLayout.getChildCount());
        assertNull(ImageHelper.getBitmap(cell(3)));
    }

    @Test
    public void borderWidthAndColourPadEveryCellAndColourTheGrid() {
        chooseShape(8);
        activity.findViewById(R.id.menu_border).performClick();
        Screens.idle();
        ((SeekBar) activity.findViewById(R.id.borderSeekBar)).setProgress(12);
        int colour = pick(activity.findViewById(R.id.borderColorPicker));
        assertEquals(Color.RED, colour);
        assertEquals(colour, background(activity.gridLayout));
        // Each of the nine wrappers takes the seek bar value, 12, as padding on the sides checked.
        for (int i = 0; i < 9; i++) {
            View wrapper = activity.gridLayout.getChildAt(i);
            assertEquals(12, wrapper.getPaddingLeft());
            assertEquals(12, wrapper.getPaddingBottom());
        }
        // The cell's frame ends inside the border, so its photo isn't cut at the right and bottom.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup wrapper = (ViewGroup) activity.gridLayout.getChildAt(0);
        // With padding 12, a wrapper 300 wide must hold its frame ending at 288, and the same
        // holds for the height.
        assertEquals(wrapper.getWidth() - 12, wrapper.getChildAt(0).getRight());
        assertEquals(wrapper.getHeight() - 12, wrapper.getChildAt(0).getBottom());
    }

    /**
     * Wraps setProgress in the popup listener's start and stop callbacks, as a user drag would
     * produce them.
     */
    private static void slide(ColorAdjustPopup adjust, SeekBar bar, int progress) {
        adjust.seekListener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        adjust.seekListener.onStopTrackingTouch(bar);
    }

    @Test
    public void cellMenuEditStyleRecoloursTheImageAndBackgroundColoursTheCell() throws Exception {
        XuanView view = place(0, Color.RED);
        menu(0, R.id.edit_style);
        ColorAdjustPopup adjust = view.popup.adjustPopup;
        assertTrue(adjust.isShowing());
        // On a pure red image the test expects red to fall to about 128, within 2, with green
        // staying 0.
        slide(adjust, adjust.lumSeekBar, 50);
        int pixel = ImageHelper.getBitmap(view).getPixel(1, 1);
        assertEquals(128, Color.red(pixel), 2);
        assertEquals(0, Color.green(pixel));

        // The back-colour entry opens a colour popup; the picked colour must become the background
        // of the XuanView's parent.
        menu(0, R.id.back_color);
        int colour = pick(view.popup.backColorPopup.colorPicker);
        assertEquals(colour, background((View) view.getParent()));
    }

    @Test
    public void hueKeepsGreyGreyAndANewImageStartsWithoutEarlierStyle() throws Exception {
        XuanView view = place(0, Color.GRAY);
        menu(0, R.id.edit_style);
        ColorAdjustPopup adjust = view.popup.adjustPopup;
        // A hue shift of 90 must leave a grey pixel grey: its three channels stay within 2 of each
        // other.
        slide(adjust, adjust.hueSeekBar, 90);
        int grey = ImageHelper.getBitmap(view).getPixel(1, 1);
        assertEquals(Color.red(grey), Color.green(grey), 2);
        assertEquals(Color.green(grey), Color.blue(grey), 2);

        // Placing a new image in the same cell reuses the same view, so the test waits until it
        // shows pure green.
        place(0, Color.GREEN);
        Screens.waitFor(() -> ImageHelper.getBitmap(view).getPixel(1, 1) == Color.GREEN);
        // Luminance at 100 must leave pure green exactly as loaded, so the earlier hue of 90 must
        // not carry over to the new image.
        slide(adjust, adjust.lumSeekBar, 100);
        assertEquals(Color.GREEN, ImageHelper.getBitmap(view).getPixel(1, 1));
    }

    @Test
    public void backLeavesAtOnceWhenEmptyAndAsksToSaveOnceAnImageIsPlaced() throws Exception {
        // With no image placed, back finishes the activity at once.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        activity = Screens.start(DiActivity.class);
        place(0, Color.BLUE);
        // Once a cell holds an image, back keeps the activity open and shows a dialog instead.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveWritesTheCollage() throws Exception {
        place(0, Color.BLUE);
        activity.findViewById(R.id.save).performClick();
        // Saving runs in the background, so the test polls until activity.outputFile decodes.
        Screens.waitFor(() -> Screens.decode(activity.outputFile) != null);
        Bitmap saved = Screens.decode(activity.outputFile);
        // The saved image must be as wide as the image panel, with the placed blue image at its
        // centre.
        assertEquals(activity.findViewById(R.id.image_panel).getWidth(), saved.getWidth());
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }
}
