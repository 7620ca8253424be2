/*
 * Covers the camera screen. Once the screen starts, the shutter is enabled. A shot taken through
 * CameraView is written to a new file in the app's saved folder, and the shutter gives way to a
 * menu. From that menu, each editor icon starts its editor with the photo's path and finishes the
 * screen, while cancel deletes the file and brings the shutter back. The flash and facing switches
 * are checked against CameraView's values.
 */
package com.norvinia.photo.tian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.concurrent.TextConstants;

import com.google.android.cameraview.CameraView;
import com.norvinia.collageeditor.photo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import tools.android.support.common.helper.ImageHelper;

@RunWith(RobolectricTestRunner.class)
public class TianActivityTest {
    /**
     * Holds the bytes that CameraView handed to callbacks for the last shot, to be compared with
     * what landed on disk.
     */
    private byte[] taken;

    @After
    public void tearDown() {
        Screens.tearDown();
    }

    /** Starts the camera screen, presses the shutter and waits for the menu. */
    private TianActivity shoot() {
        TianActivity activity = Screens.start(TianActivity.class);
        // The callback is added before the shutter press, so it receives the same data the screen
        // saves.
        activity.cameraView.addCallback(new CameraView.Callback() {
            @Override
            public void onPictureTaken(CameraView cameraView, byte[] data) {
                taken = data;
            }
        });
        activity.findViewById(R.id.ic_camera).performClick();
        // The menu turning visible is the sign that the shot has been handled and saved.
        Screens.waitFor(() -> activity.findViewById(R.id.menus).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void shutterIsEnabledOnceTheCameraOpens() {
        TianActivity activity = Screens.start(TianActivity.class);
        assertTrue(activity.findViewById(R.id.ic_camera).isEnabled());
    }

    @Test
    public void pictureIsWrittenToANewFileAndTheMenuReplacesTheShutter() throws Exception {
        TianActivity activity = shoot();
        File file = activity.photoFile;
        assertEquals(ImageHelper.savedFolder(activity), file.getParentFile());
        assertTrue(file.getName().endsWith(TextConstants.PHOTO_FILE_TYPE));
        assertArrayEquals(taken, Files.readAllBytes(file.toPath()));
        // The first two bytes are checked against fixed values, so an empty or truncated capture
        // also fails here.
        assertEquals((byte) 0xFF, taken[0]);
        assertEquals((byte) 0xD8, taken[1]);
        assertEquals(View.GONE, activity.findViewById(R.id.ic_camera).getVisibility());
    }

    @Test
    public void eachMenuIconOpensItsEditorWithThePhoto() {
        int[] icons = {R.id.img_edit_icon, R.id.img_pip_icon, R.id.magazine_icon};
        Class<?>[] editors = {XuanActivity.class, YingActivity.class, ZhouActivity.class};
        for (int i = 0; i < icons.length; i++) {
            // Each pass uses a fresh screen and shot, since every icon click finishes the
            // activity.
            TianActivity activity = shoot();
            activity.findViewById(icons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(editors[i].getName(), started.getComponent().getClassName());
            assertEquals(activity.photoFile.getAbsolutePath(), started.getStringExtra(TextConstants.EXTRA_IMAGE_PATH));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void cancelDeletesThePhotoAndBringsTheShutterBack() {
        TianActivity activity = shoot();
        File file = activity.photoFile;
        // The shutter stays disabled while the menu shows, and it is enabled again after cancel.
        assertFalse(activity.findViewById(R.id.ic_camera).isEnabled());
        activity.findViewById(R.id.ic_cancel).performClick();
        assertFalse(file.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.menus).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ic_camera).getVisibility());
        assertTrue(activity.findViewById(R.id.ic_camera).isEnabled());
    }

    @Test
    public void flashAndFacingToggleAndReachTheCamera() {
        TianActivity activity = Screens.start(TianActivity.class);
        View flash = activity.findViewById(R.id.flash_switch);
        flash.performClick();
        // Each click moves the flash between the two values asserted and mirrors it in the
        // switch's activated state.
        assertEquals(2, activity.cameraView.getFlash());
        assertTrue(flash.isActivated());
        flash.performClick();
        assertEquals(0, activity.cameraView.getFlash());
        assertFalse(flash.isActivated());
        View exchange = activity.findViewById(R.id.ic_exchange_camera);
        exchange.performClick();
        // Facing likewise toggles between the two values asserted.
        assertEquals(1, activity.cameraView.getFacing());
        exchange.performClick();
        assertEquals(0, activity.cameraView.getFacing());
    }
}
