package app.collage.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Images (asset uris or files) in a grid; once bitmap is set, each item is drawn over it, as the
 * magazine covers are over the photo.
 */
public class ImageAdapter extends BaseRecyclerAdapter {
    public Bitmap bitmap;

    public ImageAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(ImageView view, Object item, int position) {
        view.setBackground(bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
        Glide.with(context).load(item).into(view);
    }
}
