package com.norvinia.photo.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import app.concurrent.TextConstants;
import app.editor.StickerEditorActivity;

import com.bumptech.glide.Glide;
import com.esafirm.imagepicker.features.ImagePicker;
import com.norvinia.collageeditor.photo.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test helper: starts screens as the app does, idles the main looper, waits for background loads. */
public final class Screens {
    private Screens() {
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Marks an editor's help as dismissed, as the app stores it; its endless pulse never lets the looper idle. */
    public static void helpSeen(Class<? extends Activity> screen) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), 0).edit().putInt(screen.getName(), 1).commit();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A real PNG file of one colour. */
    public static File image(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return file(bitmap);
    }

    /** The bitmap as a real PNG file. */
    public static File file(Bitmap bitmap) throws Exception {
        File file = File.createTempFile("img", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A saved image, or null while it can't be read whole; from its bytes, as decodeFile fails under NATIVE graphics on JDK 17. */
    public static Bitmap decode(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }

    /** The picker's answer, as the picker stand-in returns it. */
    public static Intent picked(File... files) {
        java.util.ArrayList<com.esafirm.imagepicker.model.Image> images = new java.util.ArrayList<>();
        for (File file : files) {
            images.add(new com.esafirm.imagepicker.model.Image(file.getAbsolutePath()));
        }
        return new Intent().putParcelableArrayListExtra("selectedImages", images);
    }

    /** Opens the editor with a photo that can't be read, then picks it: each time the progress closes with load_failed. */
    public static void unreadablePhotoIsReported(Class<? extends StickerEditorActivity> type) {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        StickerEditorActivity activity = start(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(TextConstants.EXTRA_IMAGE_PATH, missing.getAbsolutePath()));
        String failed = activity.getString(R.string.load_failed);
        waitFor(() -> !activity.progressDialog.isShowing());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        shadowOf(activity).callOnActivityResult(ImagePicker.REQUEST_CODE, Activity.RESULT_OK, picked(missing));
        assertTrue(activity.progressDialog.isShowing());
        waitFor(() -> !activity.progressDialog.isShowing());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    public static void tearDown() {
        Glide.tearDown();
    }
}
