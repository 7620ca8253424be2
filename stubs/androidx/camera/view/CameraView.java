// Stand-in for androidx.camera.view.CameraView of the early CameraX releases (a device; the served CameraX no longer has this API): a plain view that keeps lens facing and torch, and records to a file once bound.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.camera.core.CameraX;
import androidx.camera.core.VideoCapture;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class CameraView extends View {
    private CameraX.LensFacing lensFacing = CameraX.LensFacing.BACK;
    private boolean torchOn;
    private LifecycleOwner owner;
    private File file;
    private Executor executor;
    private VideoCapture.OnVideoSavedListener listener;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraLensFacing(CameraX.LensFacing lensFacing) {
        this.lensFacing = lensFacing;
    }

    public CameraX.LensFacing getCameraLensFacing() {
        return lensFacing;
    }

    public void enableTorch(boolean torch) {
        torchOn = torch;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public void bindToLifecycle(LifecycleOwner owner) {
        this.owner = owner;
    }

    /** Like the camera's own view, this does nothing before the camera is bound. */
    public void startRecording(File file, Executor executor, VideoCapture.OnVideoSavedListener listener) {
        if (owner == null) {
            return;
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            executor.execute(() -> listener.onError(VideoCapture.VideoCaptureError.UNKNOWN_ERROR, String.valueOf(e.getMessage()), e));
            return;
        }
        this.file = file;
        this.executor = executor;
        this.listener = listener;
    }

    public void stopRecording() {
        if (!isRecording()) {
            return;
        }
        File saved = file;
        VideoCapture.OnVideoSavedListener savedListener = listener;
        file = null;
        executor.execute(() -> savedListener.onVideoSaved(saved));
    }

    public boolean isRecording() {
        return file != null;
    }
}
