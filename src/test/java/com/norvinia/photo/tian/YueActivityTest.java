/*
 * Robolectric tests for the video screen. They check that recording needs both camera and
 * microphone, that the clock counts up, that recording stops by itself at 15 s or earlier on the
 * stop button, that the lens and torch buttons reach the camera view, and that the saved-video
 * dialog leads to a GIF and the GIF screen. Most tests start through recording() and drive time
 * with idleFor. They poll with Screens.waitFor wherever a result may come from posted work.
 */
package com.norvinia.photo.tian;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.camera.core.CameraX;

import app.concurrent.TextConstants;
import app.editor.core.dialog.VideoSavedDialog;

import com.norvinia.collageeditor.photo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YueActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Screens.tearDown();
    }

    /** Not made visible: each drawn frame moves Robolectric's clock 16 ms, off the 100 ms ticks. */
    private YueActivity recording(String... granted) {
        // Granted before the activity is built, so they are in place from its first lifecycle
        // step; a later call adds to earlier grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        YueActivity activity = Robolectric.buildActivity(YueActivity.class).create().start().resume().get();
        activity.findViewById(R.id.take_video).performClick();
        return activity;
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due on the
     * way, so timers fire as if that much time had passed.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void recordsOnlyWithCameraAndMicrophone() {
        YueActivity activity = recording(CAMERA);
        assertFalse(activity.cameraView.isRecording());
        assertFalse(activity.outputFile.exists());

        activity = recording(CAMERA, RECORD_AUDIO);
        assertTrue(activity.cameraView.isRecording());
        assertTrue(activity.outputFile.exists());
        assertEquals(View.VISIBLE, activity.timeRoot.getVisibility());
        // Five seconds of clock show as 00:00:05 in hours, minutes and seconds.
        idleFor(5000);
        assertEquals("00:00:05", ((TextView) activity.findViewById(R.id.recorder_time)).getText().toString());
    }

    @Test
    public void stopsByItselfAtFifteenSecondsAndShowsTheDialog() {
        YueActivity activity = recording(CAMERA, RECORD_AUDIO);
        // 14900 ms is just under the limit, so recording goes on; the next 100 ms reaches 15000 ms
        // and stops it.
        idleFor(14900);
        assertTrue(activity.cameraView.isRecording());
        idleFor(100);
        assertFalse(activity.cameraView.isRecording());
        // Polled, since the saved callback is handed to an executor and may run after the stop.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VideoSavedDialog);
        assertEquals(View.GONE, activity.timeRoot.getVisibility());
        assertEquals(R.id.take_video, activity.viewFlipper.getCurrentView().getId());
    }

    @Test
    public void stopVideoStopsEarlier() {
        YueActivity activity = recording(CAMERA, RECORD_AUDIO);
        idleFor(2000);
        activity.findViewById(R.id.stop_video).performClick();
        assertFalse(activity.cameraView.isRecording());
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VideoSavedDialog);
        // 20 s more, well past the 15 s limit, must leave the clock at the 2 s it showed when
        // stopped.
        idleFor(20000);
        assertEquals("00:00:02", ((TextView) activity.findViewById(R.id.recorder_time)).getText().toString());
    }

    @Test
    public void lensAndTorchReachTheCamera() {
        YueActivity activity = Screens.start(YueActivity.class);
        // CameraView starts on BACK, so FRONT here is what the activity set.
        assertEquals(CameraX.LensFacing.FRONT, activity.cameraView.getCameraLensFacing());
        activity.findViewById(R.id.camera_change).performClick();
        assertEquals(CameraX.LensFacing.BACK, activity.cameraView.getCameraLensFacing());
        activity.findViewById(R.id.flash_status).performClick();
        assertTrue(activity.cameraView.isTorchOn());
    }

    @Test
    public void theDialogMakesAGifAndOpensTheGifScreenWithItsFrames() {
        YueActivity activity = recording(CAMERA, RECORD_AUDIO);
        String video = activity.outputFile.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        // Frames at 0, 500000 and 1000000 µs give three frames inside the 1500 ms duration, which
        // is why the GIF screen waits for three items.
        for (long us = 0; us < 1_500_000; us += 500_000) {
            ShadowMediaMetadataRetriever.addFrame(video, us, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        }
        activity.findViewById(R.id.stop_video).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VideoSavedDialog);
        ((VideoSavedDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A one-slot array lets the lambda hand the intent out, since a captured local must be
        // effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept on the first
        // non-null poll and not read again.
        Screens.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HongActivity.class.getName(), next[0].getComponent().getClassName());
        String gif = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(TextConstants.KEY_GIF_PATH, null);
        assertTrue(new File(gif).exists());

        HongActivity hong = Screens.start(HongActivity.class, next[0]);
        Screens.waitFor(() -> hong.adapter.getItemCount() == 3);
    }
}
