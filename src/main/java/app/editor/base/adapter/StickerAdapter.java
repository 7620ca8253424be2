/*
 * Fills each cell with a sticker image that Glide loads from the item, fitted whole inside the
 * cell.
 */
package app.editor.base.adapter;

import android.content.Context;
import android.widget.ImageView;

import app.collage.common.adapter.BaseRecyclerAdapter;

import com.bumptech.glide.Glide;

/**
 * The sticker images, as asset uris.
 */
public class StickerAdapter extends BaseRecyclerAdapter {
    public StickerAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(ImageView view, Object item, int position) {
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(item).into(view);
    }
}
