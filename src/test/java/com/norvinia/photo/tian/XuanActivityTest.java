/*
 * Tests the XuanActivity editor. A photo passed by path, or picked later, is shown sized to the
 * screen width, and an unreadable one is reported. Tapping a cover in the filter grid applies that
 * FilterEffect to the shown bitmap. Loading goes through the real asynchronous path, so each test
 * polls with Screens.waitFor until imageView has a drawable.
 */
package com.norvinia.photo.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.concurrent.TextConstants;

import com.esafirm.imagepicker.features.ImagePicker;
import com.norvinia.collageeditor.photo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import studio.editor.core.filter.FilterEffect;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XuanActivityTest {
    /**
     * Two opaque colours fill the left and right halves of the filter photo, and their grays must
     * differ for the grayscale check below.
     */
    private static final int LEFT = 0xFF336699, RIGHT = 0xFFCC8844;

    @Before
    public void setUp() {
        Screens.helpSeen(XuanActivity.class);
    }

    @After
    public void tearDown() {
        Screens.tearDown();
    }

    private static XuanActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XuanActivity.class)
                .putExtra(TextConstants.EXTRA_IMAGE_PATH, file.getAbsolutePath());
        XuanActivity activity = Screens.start(XuanActivity.class, intent);
        Screens.waitFor(() -> activity.imageView.getDrawable() != null);
        return activity;
    }

    private static Bitmap shown(XuanActivity activity) {
        // Assumes that imageView holds a BitmapDrawable; anything else throws ClassCastException
        // here.
        return ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
    }

    /** Taps the cover of that effect in the filter panel and returns the photo shown then. */
    private static Bitmap tap(XuanActivity activity, FilterEffect effect) {
        RecyclerView grid = activity.findViewById(R.id.coverRecyclerView);
        int position = 0;
        // A linear search for the cover whose Pair.second is this effect, compared by reference.
        while (((Pair) activity.coverAdapter.getItem(position)).second != effect) {
            position++;
        }
        // A view holder exists only once its row is bound, so the grid is scrolled and the looper
        // idled before findViewHolderForAdapterPosition.
        grid.scrollToPosition(position);
        Screens.idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shown(activity);
    }

    @Test
    public void opensThePassedPhotoSizedToTheScreenWidth() throws Exception {
        XuanActivity activity = open(Screens.image(200, 100, Color.RED));
        int width = activity.displayMetrics.widthPixels;
        ViewGroup.LayoutParams params = activity.imageView.getLayoutParams();
        assertEquals(width, params.width);
        // 200x100 is 2:1, so the height is half the width: a 480-wide screen gives 480x240.
        assertEquals(width / 2, params.height);
        // filterView shares the same LayoutParams object, so a size change to one applies to both.
        assertSame(params, activity.filterView.getLayoutParams());
        assertEquals(Color.RED, shown(activity).getPixel(0, 0));
    }

    @Test
    public void aPickedPhotoReplacesIt() throws Exception {
        XuanActivity activity = open(Screens.image(200, 100, Color.RED));
        activity.onActivityResult(ImagePicker.REQUEST_CODE, Activity.RESULT_OK, Screens.picked(Screens.image(100, 200, Color.BLUE)));
        Screens.waitFor(() -> shown(activity).getPixel(0, 0) == Color.BLUE);
        int width = activity.displayMetrics.widthPixels;
        // The 100x200 photo is portrait and is fitted so its height equals the screen width,
        // making it width/2 by width, for example 240x480 on a 480-wide screen.
        assertEquals(width / 2, activity.imageView.getLayoutParams().width);
        assertEquals(width, activity.imageView.getLayoutParams().height);
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheProgressAndSaysSo() {
        Screens.unreadablePhotoIsReported(XuanActivity.class);
    }

    @Test
    public void tappingACoverAppliesItsEffectToThePhoto() throws Exception {
        Bitmap halves = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        halves.eraseColor(LEFT);
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                halves.setPixel(x, y, RIGHT);
            }
        }
        File file = Screens.file(halves);
        XuanActivity activity = open(file);
        Bitmap source = shown(activity);
        // Samples are taken on the middle row at x = 1 and x = w - 2, one pixel in from each edge.
        int w = source.getWidth(), y = source.getHeight() / 2;
        activity.findViewById(R.id.menu_filter).performClick();
        Screens.idle();

        Bitmap gray = tap(activity, FilterEffect.GRAY_SCALE);
        assertNotSame(source, gray);
        for (int x : new int[]{1, w - 2}) {
            int p = gray.getPixel(x, y);
            assertEquals(Color.red(p), Color.green(p));
            assertEquals(Color.green(p), Color.blue(p));
        }
        // Equal channels show the result is gray, and reds that differ across the halves show it
        // was not flattened to one tone.
        assertTrue(Color.red(gray.getPixel(1, y)) != Color.red(gray.getPixel(w - 2, y)));

        Bitmap negative = tap(activity, FilterEffect.NEGATIVE);
        int p = negative.getPixel(1, y);
        // LEFT's red is 0x33, so its negative is 0xCC (51 becomes 204), with one level of rounding
        // allowed per channel.
        assertEquals(255 - Color.red(LEFT), Color.red(p), 1);
        assertEquals(255 - Color.green(LEFT), Color.green(p), 1);
        assertEquals(255 - Color.blue(LEFT), Color.blue(p), 1);

        Bitmap flipped = tap(activity, FilterEffect.FLIP_HORIZONTAL);
        // A horizontal flip swaps the halves exactly, so no tolerance is needed.
        assertEquals(RIGHT, flipped.getPixel(1, y));
        assertEquals(LEFT, flipped.getPixel(w - 2, y));

        // NONE hands back the original bitmap object and hides filterView.
        assertSame(source, tap(activity, FilterEffect.NONE));
        assertEquals(android.view.View.INVISIBLE, activity.filterView.getVisibility());
    }

    @Test
    public void theCoverGridListsTwentyFourCovers() throws Exception {
        XuanActivity activity = Screens.start(XuanActivity.class);
        assertEquals(24, activity.coverAdapter.getItemCount());
        for (Object item : activity.coverAdapter.items) {
            String path = (String) ((Pair) item).first;
            activity.getAssets().open(path.substring("file:///android_asset/".length())).close();
        }
    }
}
