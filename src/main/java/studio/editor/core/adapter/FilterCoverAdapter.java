package studio.editor.core.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.util.Pair;

import app.collage.common.adapter.BaseRecyclerAdapter;

import com.bumptech.glide.Glide;

/**
 * The filter covers: each item is a Pair of the cover's asset path and its FilterEffect.
 */
public class FilterCoverAdapter extends BaseRecyclerAdapter {
    public FilterCoverAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(ImageView view, Object item, int position) {
        Glide.with(context).load(((Pair) item).first).into(view);
    }
}
