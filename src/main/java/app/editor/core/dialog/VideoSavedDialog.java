package app.editor.core.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.concurrent.BackgroundExecutors;
import app.concurrent.TextConstants;
import app.editor.base.dialog.LoadingDialog;

import com.norvinia.collageeditor.photo.R;
import com.norvinia.photo.tian.HongActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tools.android.support.common.helper.ImageHelper;

/**
 * Tells that the video is saved and offers to make a GIF of it. The GIF's path is stored under
 * KEY_GIF_PATH, where the GIF screen, opened next, reads it and lists the GIF's frames.
 */
public class VideoSavedDialog extends AlertDialog {
    /** One frame every half second of video, each shown for as long. */
    private static final int STEP_MS = 500;

    public VideoSavedDialog(Context context, File file) {
        super(context);
        setMessage(context.getString(R.string.video_saved));
        setButton(BUTTON_POSITIVE, context.getString(R.string.video_make_gif), (dialog, which) -> makeGif(context, file));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.editor_close), (dialog, which) -> { });
    }

    private static void makeGif(Context context, File video) {
        LoadingDialog loading = new LoadingDialog(context);
        loading.show();
        Handler handler = new Handler(Looper.getMainLooper());
        BackgroundExecutors.pool.submit(() -> {
            // A hand-off file in the cache: the GIF screen deletes it once it has read the frames.
            File gif = new File(context.getCacheDir(), "video_" + System.currentTimeMillis() + TextConstants.GIF_OUTPUT);
            try {
                List<Bitmap> frames = frames(video);
                if (!frames.isEmpty()) {
                    ImageHelper.encodeGif(gif, STEP_MS, frames);
                }
            } catch (Exception e) {
                gif.delete();
            }
            handler.post(() -> {
                loading.dismiss();
                if (gif.exists()) {
                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                            .putString(TextConstants.KEY_GIF_PATH, gif.getAbsolutePath()).apply();
                    context.startActivity(new Intent(context, HongActivity.class));
                }
            });
        });
    }

    /** Frames at each step from the start, at half the video's size. */
    private static List<Bitmap> frames(File video) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            List<Bitmap> frames = new ArrayList<>();
            for (long ms = 0; ms < duration; ms += STEP_MS) {
                Bitmap frame = retriever.getFrameAtTime(ms * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame != null) {
                    frames.add(Bitmap.createScaledBitmap(frame, Math.max(1, frame.getWidth() / 2), Math.max(1, frame.getHeight() / 2), true));
                }
            }
            return frames;
        } finally {
            retriever.release();
        }
    }
}
