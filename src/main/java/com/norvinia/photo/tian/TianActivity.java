/*
 * Runs a camera screen: the CameraView starts in onResume and stops in onPause, and the capture
 * button takes a picture. When the picture arrives, cameraCallback stops the preview, writes the
 * bytes to a new output file on a background pool, then swaps the capture button for an action
 * menu through menuHandler. From that menu the user can discard the shot, which deletes the file
 * and restarts the preview, or send its path to one of three editor activities and finish.
 * photoFile is the state shared between the save task and those menu clicks.
 */
package com.norvinia.photo.tian;

import tools.android.support.common.helper.ImageHelper;

import app.editor.BasePermissionActivity;
import app.concurrent.BackgroundExecutors;
import app.concurrent.TextConstants;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;

import com.norvinia.collageeditor.photo.R;
import com.google.android.cameraview.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Future;

public class TianActivity extends BasePermissionActivity {

    /**
     * Toggled between 0 and 1 and passed to setFacing on each switch click.
     */
    public int cameraFacing = 0;
    /**
     * Alternates between 0 and 2 on each flash click; the button is activated whenever the mode is
     * not 0.
     */
    public int flashMode = 0;
    /**
     * Set by the save task on a background thread and read by the menu clicks on the main thread.
     */
    public File photoFile;
    public CameraView cameraView;
    public Future saveTask;
    public Handler menuHandler = new Handler();
    /**
     * Puts the screen in review mode, with the capture button gone and the action menu shown;
     * ic_cancel reverses both.
     */
    public final Runnable hideCameraRunnable = () -> {
        try {
            findViewById(R.id.ic_camera).setVisibility(View.GONE);
            findViewById(R.id.menus).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    };
    public final CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onCameraClosed(CameraView cameraView) {
            super.onCameraClosed(cameraView);
            // The capture button stays enabled only between the camera's open and close events.
            TianActivity.this.findViewById(R.id.ic_camera).setEnabled(false);
        }

        @Override
        public void onCameraOpened(CameraView cameraView) {
            super.onCameraOpened(cameraView);
            TianActivity.this.findViewById(R.id.ic_camera).setEnabled(true);
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            super.onPictureTaken(cameraView, data);
            // The preview stops once a picture arrives; ic_cancel or the next onResume starts it
            // again.
            cameraView.stop();
            // Write the captured picture off the main thread, then show the action menu
            saveTask = BackgroundExecutors.pool.submit(() -> {
                try {
                    // Each capture makes a new file and replaces the earlier photoFile reference.
                    photoFile = ImageHelper.createOutputFile(context, TextConstants.PHOTO_FILE_TYPE);
                    if (null != photoFile) {
                        if (null != data) {
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(photoFile);
                                fos.write(data);
                            } catch (Exception ignored) {
                            } finally {
                                if (null != fos) {
                                    // close runs even when write throws, and any failure of close
                                    // itself is absorbed by the outer catch.
                                    fos.close();
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                // The menu is posted whether or not the save succeeded. menuHandler was created with
                // the activity, so the runnable runs on that thread.
                menuHandler.post(hideCameraRunnable);
            });
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tian_activity);

        cameraView = findViewById(R.id.cameraView);
        cameraView.addCallback(cameraCallback);

        findViewById(R.id.ic_camera).setOnClickListener(this);
        findViewById(R.id.ic_cancel).setOnClickListener(this);
        findViewById(R.id.return_back).setOnClickListener(this);
        findViewById(R.id.flash_switch).setOnClickListener(this);
        findViewById(R.id.ic_exchange_camera).setOnClickListener(this);
        findViewById(R.id.img_edit_icon).setOnClickListener(this);
        findViewById(R.id.img_pip_icon).setOnClickListener(this);

        findViewById(R.id.magazine_icon).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Start and stop are tied to resume and pause, so the camera runs only while the
            // screen is in front.
            cameraView.start();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            cameraView.stop();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        try {
            switch (v.getId()) {
                case R.id.ic_camera:
                    cameraView.takePicture();
                    break;
                case R.id.ic_cancel:
                    // Discarding deletes the saved file if one exists, then restores the capture
                    // button and restarts the preview.
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                    try {
                        findViewById(R.id.ic_camera).setVisibility(View.VISIBLE);
                        findViewById(R.id.menus).setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                    cameraView.start();
                    break;
                case R.id.return_back:
                    finish();
                    break;
                case R.id.flash_switch:
                    if (flashMode == 0) {
                        cameraView.setFlash(flashMode = 2);
                    } else {
                        cameraView.setFlash(flashMode = 0);
                    }
                    // The activated state follows the flash: on for mode 2, off for mode 0.
                    v.setActivated(flashMode != 0);
                    break;
                case R.id.ic_exchange_camera:
                    if (cameraFacing == 0) {
                        cameraView.setFacing(cameraFacing = 1);
                    } else {
                        cameraView.setFacing(cameraFacing = 0);
                    }
                    break;
                case R.id.img_edit_icon:
                    intent = new Intent(context, XuanActivity.class);
                    // Each editor gets the saved file path under EXTRA_IMAGE_PATH, and this screen
                    // finishes so that back does not return to the camera.
                    intent.putExtra(TextConstants.EXTRA_IMAGE_PATH, photoFile.getAbsolutePath());
                    startActivity(intent);
                    finish();
                    break;
                case R.id.img_pip_icon:
                    intent = new Intent(context, YingActivity.class);
                    intent.putExtra(TextConstants.EXTRA_IMAGE_PATH, photoFile.getAbsolutePath());
                    startActivity(intent);
                    finish();
                    break;
                case R.id.magazine_icon:
                    intent = new Intent(context, ZhouActivity.class);
                    intent.putExtra(TextConstants.EXTRA_IMAGE_PATH, photoFile.getAbsolutePath());
                    startActivity(intent);
                    finish();
                    break;
            }

        } catch (Exception ignored) {
        }
    }
}
