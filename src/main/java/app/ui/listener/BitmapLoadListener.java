/*
 * Glide bitmap request listener base that answers load failures by returning false, leaving
 * Glide's default failure handling in place; subclasses implement onResourceReady.
 */
package app.ui.listener;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public abstract class BitmapLoadListener implements RequestListener<Bitmap> {
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        return false;
    }


}
