/*
 * Records video from the camera through CameraX's CameraView into one output file, for at most 15
 * seconds. The take_video button starts recording together with a timer that ticks every 100 ms on
 * handler, updating a progress ring and an hh:mm:ss label. Recording and timer stop on stop_video,
 * when the timer reaches 15000 ms, or in onDestroy. The ViewFlipper advances once on a successful
 * start and once on each stop. The camera is bound to the activity lifecycle only when both CAMERA
 * and RECORD_AUDIO are granted; this is tried in onStart and again after a permission result. A
 * saved video opens a VideoSavedDialog on the main thread unless the activity is destroyed.
 */
package com.norvinia.photo.tian;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;

import tools.android.support.common.helper.ImageHelper;

import app.editor.BasePermissionActivity;
import app.concurrent.BackgroundExecutors;
import app.concurrent.TextConstants;
import app.editor.core.dialog.VideoSavedDialog;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraX;
import androidx.camera.core.VideoCapture;
import androidx.camera.view.CameraView;
import androidx.cardview.widget.CardView;

import com.norvinia.collageeditor.photo.R;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import java.io.File;

public class YueActivity extends BasePermissionActivity {

    /**
     * Starts on the front lens; camera_change toggles between front and back.
     */
    public CameraX.LensFacing lensFacing = CameraX.LensFacing.FRONT;
    public CameraView cameraView;
    public CardView timeRoot;
    public TextView timeView;
    public ViewFlipper viewFlipper;
    public CircleProgressbar progressBar;
    /**
     * Created once in onCreate, so every recording in this activity writes to the same file.
     */
    public File outputFile;

    /**
     * Milliseconds counted by timerRunnable; set to -1 at each start, so the first tick shows 99.
     */
    public int elapsedMillis;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yue_activity);

        this.cameraView = findViewById(R.id.cameraView);
        this.timeRoot = findViewById(R.id.recorder_time_root);
        this.timeView = findViewById(R.id.recorder_time);
        this.viewFlipper = findViewById(R.id.viewFlipper);
        this.progressBar = findViewById(R.id.progress);

        this.cameraView.setCameraLensFacing(lensFacing);

        this.outputFile = ImageHelper.createOutputFile(context, TextConstants.VIDEO_OUTPUT);

        findViewById(R.id.flash_status).setOnClickListener(this);
        findViewById(R.id.camera_change).setOnClickListener(this);
        findViewById(R.id.take_video).setOnClickListener(this);
        findViewById(R.id.stop_video).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flash_status:
                // The button's own activated state records whether the torch is on.
                v.setActivated(!v.isActivated());
                this.cameraView.enableTorch(v.isActivated());
                break;
            case R.id.camera_change:
                this.lensFacing = this.lensFacing == CameraX.LensFacing.BACK
                        ? CameraX.LensFacing.FRONT
                        : CameraX.LensFacing.BACK;
                this.cameraView.setCameraLensFacing(this.lensFacing);
                break;
            case R.id.take_video:
                try {
                    timeRoot.setVisibility(View.VISIBLE);
                    elapsedMillis = -1;
                    // Removing before posting keeps a repeated tap from running two timers at
                    // once.
                    handler.removeCallbacks(timerRunnable);
                    handler.post(timerRunnable);
                    // Callbacks run on the pool, not the main thread, which is why savedListener
                    // posts its dialog through handler.
                    this.cameraView.startRecording(outputFile, BackgroundExecutors.pool, savedListener);
                    // Flips the controls only after startRecording returns without throwing.
                    viewFlipper.showNext();
                } catch (Exception e) {
                    // A start that throws stops the timer it began, so nothing flips later.
                    handler.removeCallbacks(timerRunnable);
                    timeRoot.setVisibility(View.GONE);
                }
                break;
            case R.id.stop_video:
                stopRecording();
                break;
        }
    }

    /**
     * Called from the stop button and from the timer at 15000 ms; each call advances the
     * ViewFlipper once.
     */
    public final void stopRecording() {
        try {
            timeRoot.setVisibility(View.GONE);
            this.cameraView.stopRecording();
            handler.removeCallbacks(timerRunnable);
            viewFlipper.showNext();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick touches the views after destroy.
        handler.removeCallbacks(timerRunnable);
        this.cameraView.stopRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked here; bindCamera checks both permissions again before
        // binding.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            bindCamera();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        bindCamera();
    }

    public final void bindCamera() {
        if (!hasPermission(CAMERA) || !hasPermission(RECORD_AUDIO)) {
            return;
        }
        // Binding to this activity's lifecycle lets the camera open and close with it.
        this.cameraView.bindToLifecycle(this);
    }

    public final VideoCapture.OnVideoSavedListener savedListener = new VideoCapture.OnVideoSavedListener() {
        @Override
        public void onVideoSaved(@NonNull final File file) {
            // No dialog is shown for a save that finishes after the activity is destroyed.
            if (destroyed) {
                return;
            }
            handler.post(() -> new VideoSavedDialog(context, file).show());
        }

        @Override
        public void onError(@NonNull VideoCapture.VideoCaptureError videoCaptureError
                , @NonNull String message, @Nullable Throwable cause) {
        }
    };

    public final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedMillis += 100;
            progressBar.setProgress(elapsedMillis);
            // Progress runs from 0 to 15000 ms, the same limit that stops recording below.
            progressBar.setMaxProgress(15000);
            // Flipping activated on every tick makes the time label alternate state every 100 ms.
            timeView.setActivated(!timeView.isActivated());
            // Elapsed time as hh:mm:ss
            int seconds = elapsedMillis / 1000;
            String time;
            if (seconds <= 0) {
                time = "00:00:00";
            } else {
                // Example: elapsedMillis 12399 gives seconds 12, hours 0, minutes 0, and the label
                // 00:00:12.
                int hours = seconds / 3600;
                if (hours > 0) {
                    seconds -= hours * 3600;
                }
                int minutes = seconds / 60;
                if (minutes > 0) {
                    seconds -= minutes * 60;
                }
                if (hours >= 10) {
                    time = "" + hours;
                } else {
                    time = "0" + hours + ":"
                            + (minutes >= 10 ? minutes + "" : "0" + minutes) + ":"
                            + (seconds >= 10 ? seconds + "" : "0" + seconds);
                }
            }
            timeView.setText(time);
            // From -1 the count runs 99, 199, …, and first reaches 15000 or more at 15099 on the
            // 151st tick, which stops recording instead of posting another tick.
            if (elapsedMillis >= 15000) {
                stopRecording();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

}
