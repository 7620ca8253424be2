/*
 * Checks HongActivity, which gathers picked images into a reorderable list and merges them into a
 * GIF. Images come from a faked multi-select picker result, are appended to adapter.items and hide
 * the add hint. Drag and swipe go straight to itemTouchHelperCallback, and swipe offers undo
 * through a snackbar. Merging writes one GIF into the saved-works folder at the frame rate from
 * the seek bar and previews it in a dialog. A GIF path stored in shared preferences opens as its
 * frames instead.
 */
package com.norvinia.photo.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.collage.common.dialog.GifPreviewDialog;
import app.concurrent.TextConstants;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.norvinia.collageeditor.photo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import tools.android.support.common.helper.ImageHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HongActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Screens.tearDown();
    }

    /**
     * Clicks add_image, checks that the launched picker intent allows several images, and answers
     * it with an OK result listing the files; it returns the activity so picks can be nested.
     */
    private HongActivity pick(HongActivity activity, File... files) {
        activity.findViewById(R.id.add_image).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Screens.picked(files));
        Screens.idle();
        return activity;
    }

    private HongActivity withPicked(File... files) {
        return pick(Screens.start(HongActivity.class), files);
    }

    /**
     * GIFs in the saved-works folder; listFiles may return null, which
     * mergingFewerThanTwoImagesWritesNothing accepts.
     */
    private File[] gifs() {
        return ImageHelper.savedFolder(context).listFiles((dir, name) -> name.endsWith(".gif"));
    }

    /** The snackbar shows once an earlier test's one, still held by the shared manager, has slid away. */
    private String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void pickedImagesAreAppendedAndHideTheHint() throws Exception {
        File a = Screens.image(8, 8, Color.RED), b = Screens.image(8, 8, Color.BLUE);
        HongActivity activity = Screens.start(HongActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.click_add_images).getVisibility());
        // Two separate picks append in order, so items end as [a, b] and the second pick does not
        // replace the first.
        pick(pick(activity, a), b);
        assertEquals(Arrays.asList(a, b), activity.adapter.items);
        assertEquals(View.GONE, activity.findViewById(R.id.click_add_images).getVisibility());
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
    }

    @Test
    public void dragSwapsAndSwipeRemovesWithUndo() throws Exception {
        File a = Screens.image(8, 8, Color.RED), b = Screens.image(8, 8, Color.GREEN), c = Screens.image(8, 8, Color.BLUE);
        HongActivity activity = withPicked(a, b, c);
        RecyclerView list = activity.recyclerView;
        // Moving position 0 onto 1 swaps the first two: [a, b, c] becomes [b, a, c].
        activity.itemTouchHelperCallback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList(b, a, c), activity.adapter.items);

        // Swiping position 1 removes a, leaving [b, c]; the snackbar's undo must put a back at
        // position 1.
        activity.itemTouchHelperCallback.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        assertEquals(Arrays.asList(b, c), activity.adapter.items);
        assertEquals(context.getString(R.string.tt36), snackbarText(activity));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(Arrays.asList(b, a, c), activity.adapter.items);
    }

    @Test
    public void mergesTheImagesIntoAGifAtTheChosenRate() throws Exception {
        HongActivity activity = withPicked(Screens.image(40, 30, Color.RED), Screens.image(40, 30, Color.BLUE));
        // The rate starts at 24 fps, and progress 4 must give 10 fps.
        assertEquals("24 fps", activity.mSeekbarTv.getText().toString());
        activity.mSeekbar.setProgress(4);
        assertEquals("10 fps", activity.mSeekbarTv.getText().toString());

        activity.findViewById(R.id.merge_gif_ctrl).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GifPreviewDialog);
        // The merging view must be hidden once the preview dialog is up.
        assertEquals(View.GONE, activity.findViewById(R.id.merge_ing_root).getVisibility());
        File[] gifs = gifs();
        assertEquals(1, gifs.length);
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(gifs[0].toPath()));
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()), header, data);
        assertEquals(2, decoder.getFrameCount());
        // At 10 fps each frame is shown 1000 / 10 = 100 ms, the delay read back for frame 0.
        assertEquals(100, decoder.getDelay(0));

        // The preview plays it.
        ImageView preview = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Glide loads the preview asynchronously, so the test waits for a GifDrawable, then
        // expects both frames and a non-zero size.
        Screens.waitFor(() -> preview.getDrawable() instanceof GifDrawable);
        assertEquals(2, ((GifDrawable) preview.getDrawable()).getFrameCount());
        assertTrue(preview.getWidth() > 0 && preview.getHeight() > 0);
    }

    @Test
    public void mergingFewerThanTwoImagesWritesNothing() throws Exception {
        // With one image, merging must show the tt30 message and write no GIF.
        HongActivity activity = withPicked(Screens.image(8, 8, Color.RED));
        activity.findViewById(R.id.merge_gif_ctrl).performClick();
        assertEquals(context.getString(R.string.tt30), snackbarText(activity));
        File[] gifs = gifs();
        assertTrue(gifs == null || gifs.length == 0);
    }

    @Test
    public void aStoredGifOpensAsItsFrames() throws Exception {
        // Builds a three-frame GIF in the cache and stores its path under KEY_GIF_PATH in the
        // preferences named after the package.
        File gif = new File(context.getCacheDir(), "stored.gif");
        Bitmap frame = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        ImageHelper.encodeGif(gif, 100, Arrays.asList(frame, frame, frame));
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(TextConstants.KEY_GIF_PATH, gif.getAbsolutePath()).commit();

        // Starting the activity must turn the GIF into three list items, each an existing file,
        // and then hide the merging view.
        HongActivity activity = Screens.start(HongActivity.class);
        Screens.waitFor(() -> activity.adapter.getItemCount() == 3);
        assertTrue(((File) activity.adapter.getItem(0)).exists());
        Screens.waitFor(() -> activity.findViewById(R.id.merge_ing_root).getVisibility() == View.GONE);
    }
}
