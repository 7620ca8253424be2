/*
 * Holds a list of items for a RecyclerView and gives each one a single ImageView cell, which
 * subclasses fill through bindItem. Each bind also sets a click handler that records the clicked
 * position in selectedPosition, redraws the list and then tells onItemClickListener. The add and
 * set methods change the items but leave refreshing to the caller.
 */
package app.collage.common.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What the grid adapters share: the items, one image cell per item, and the click listener. A tap
 * makes the item selectedPosition before the listener hears it.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, int position);
    }

    public final Context context;
    public final List<Object> items = new ArrayList<>();
    /**
     * -1 means no cell is selected; subclasses compare it with the bound position to mark the
     * selected cell.
     */
    public int selectedPosition = -1;
    public OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /** Shows one item in its cell. */
    public abstract void bindItem(ImageView view, Object item, int position);

    public Object getItem(int position) {
        return items.get(position);
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public void addItems(Collection<?> newItems) {
        items.addAll(newItems);
    }

    /**
     * Replaces the contents; like the add methods it calls no notify method, so the caller
     * refreshes the list.
     */
    public void setItems(Collection<?> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** A square-ish cell as wide as its column; the pager adapter overrides it with a full page. */
    public ImageView createItemView(ViewGroup parent) {
        ImageView view = new ImageView(context);
        // The height is 96 dp in pixels, e.g. 192 at a density of 2.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (96 * context.getResources().getDisplayMetrics().density)));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(createItemView(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageView) holder.itemView, getItem(position), position);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at click time, because the position given to the bind can be
            // stale after items move; a holder being removed gives NO_POSITION and the tap is
            // ignored.
            int clicked = holder.getBindingAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            // Set before the listener runs, so the listener can read the new selection; the full
            // redraw rebinds both the old and the new selected cells.
            selectedPosition = clicked;
            notifyDataSetChanged();
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, clicked);
            }
        });
    }
}
