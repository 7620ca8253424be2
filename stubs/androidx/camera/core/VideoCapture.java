// Stand-in for androidx.camera.core.VideoCapture of the early CameraX releases (the served CameraX no longer has this API): the callback of a recording.
package androidx.camera.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class VideoCapture {
    public interface OnVideoSavedListener {
        void onVideoSaved(@NonNull File file);

        void onError(@NonNull VideoCaptureError videoCaptureError, @NonNull String message, @Nullable Throwable cause);
    }

    public enum VideoCaptureError {
        UNKNOWN_ERROR
    }
}
