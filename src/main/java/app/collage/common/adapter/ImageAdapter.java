package app.collage.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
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

    /** Shows the whole image: a centre crop would show only the covers' empty middle. */
    @Override
    public ImageView createItemView(ViewGroup parent) {
        ImageView view = super.createItemView(parent);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    @Override
    public void bindItem(ImageView view, Object item, int position) {
        view.setBackground(bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
        Glide.with(context).load(item).into(view);
    }
}
