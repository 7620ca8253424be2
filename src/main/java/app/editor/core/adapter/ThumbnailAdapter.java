package app.editor.core.adapter;

import android.content.Context;
import android.widget.ImageView;

import app.collage.common.adapter.BaseRecyclerAdapter;

import com.bumptech.glide.Glide;

/**
 * The picture-in-picture frame thumbnails, as asset uris; lastIndex is the frame shown first.
 */
public class ThumbnailAdapter extends BaseRecyclerAdapter {
    public int lastIndex;

    public ThumbnailAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(ImageView view, Object item, int position) {
        Glide.with(context).load(item).into(view);
    }
}
