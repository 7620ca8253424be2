package app.collage.common.dialog;

import android.app.Dialog;
import android.content.Context;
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
        setContentView(imageView);
        Glide.with(context).asGif().load(file).into(imageView);
    }
}
