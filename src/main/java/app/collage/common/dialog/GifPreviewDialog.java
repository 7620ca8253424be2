package app.collage.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows a GIF file playing.
 */
public class GifPreviewDialog extends Dialog {
    public GifPreviewDialog(Context context, File file) {
        super(context);
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        // Wraps the GIF: a match-parent view in a window that wraps it stays 0 high, so Glide would wait.
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Glide.with(context).asGif().load(file).into(imageView);
    }
}
