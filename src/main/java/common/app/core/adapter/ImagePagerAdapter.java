/*
 * Shows each image path as one full-size page: createItemView builds an ImageView that fills its
 * parent, and bindItem has Glide load the item's path as a File into that view.
 */
package common.app.core.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.collage.common.adapter.BaseRecyclerAdapter;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * One full-size page per image path, for a ViewPager2.
 */
public class ImagePagerAdapter extends BaseRecyclerAdapter {
    public ImagePagerAdapter(Context context) {
        super(context);
    }

    @Override
    public ImageView createItemView(ViewGroup parent) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void bindItem(ImageView view, Object item, int position) {
        // Items must be String file paths; any other item type fails the cast here.
        Glide.with(context).load(new File((String) item)).into(view);
    }
}
