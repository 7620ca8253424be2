package app.collage.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

/**
 * The collage shapes, as drawable ids; the selected one sits on a dark frame.
 */
public class ShapeAdapter extends BaseRecyclerAdapter {
    public ShapeAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindItem(ImageView view, Object item, int position) {
        view.setImageResource((Integer) item);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setBackgroundColor(position == selectedPosition ? Color.DKGRAY : Color.TRANSPARENT);
        view.setActivated(position == selectedPosition);
    }
}
