/*
 * Builds a square photo collage. A shape list picks one of nine row-and-column grids, and each
 * grid cell holds an image view that shows a picture chosen with the image picker. applyLayout
 * sets the grid's counts and calls buildCells, which creates nested frames for each cell, reloads
 * any image already stored in paths for that cell index, and then calls updateBorder. The
 * selectedIndex field, fed by the callback each cell view is bound with, decides which cell a
 * picker result fills in onActivityResult. The border is the grid's background color showing
 * through each cell's padding, so color and width changes only need updateBorder.
 */
package com.norvinia.photo.tian;

import app.editor.DiActivitySeekListener;
import app.editor.StickerEditorActivity;
import app.collage.common.adapter.ShapeAdapter;
import app.ui.listener.BitmapLoadListener;
import app.ui.listener.IntCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.esafirm.imagepicker.features.ImagePicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.model.Image;
import com.norvinia.collageeditor.photo.R;
import com.norvinia.photo.huang.XuanView;
import com.github.caltavik.simpledroidcolorpicker.pickers.CircleColorPicker;

import java.io.File;

public class DiActivity extends StickerEditorActivity
{
    /**
     * Holds the cell wrappers; it is emptied and refilled on each applyLayout, and its background
     * color is what shows as the border.
     */
    public GridLayout gridLayout;
    public CircleColorPicker borderColorPicker;
    public int borderColor;
    //边框宽度
    public int borderWidth = 5;
    /**
     * Image path per cell index, kept across layout changes; buildCells reloads entries whose
     * index fits the new cell count, while higher entries stay stored but unshown and still count
     * in showExitDialog.
     */
    public SparseArray<String> paths = new SparseArray<>();
    /**
     * Current layout drawable, reapplied by restore; its default matches shape item 0, which
     * onCreate marks as selected.
     */
    public int layoutId = R.drawable.awa_49;
    /**
     * Handed to every cell view in buildCells together with its index, so a reported index becomes
     * the target cell for the next picker result.
     */
    public IntCallback intCallback = new IntCallback() {
        @Override
        public void onIndexChanged(int index)
        {
            selectedIndex = index;
        }
    };
    /**
     * Stays 0, the first cell, until a cell reports its index through intCallback.
     */
    public int selectedIndex;
    //形状适配器
    public ShapeAdapter shapeAdapter;

    /**
     * Loads the image as a bitmap with Glide and applies it through handler rather than through a
     * view target; exceptions while loading or sizing the view are swallowed, leaving the view
     * unchanged.
     */
    public final void loadImage(final ImageView imageView, Uri imageUri)
    {
        try
        {
            if (imageView == null || imageUri == null) return;
            RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(imageUri);
            builder.listener(new BitmapLoadListener()
            {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
                {
                    // The bitmap is applied in a task posted through handler, not directly inside
                    // the listener callback.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (resource == null) return;
                            try
                            {
                                int imageWidth = imageView.getWidth();
                                int imageHeight = imageView.getHeight();
                                // Sizing rule: a bitmap smaller than the view in both dimensions
                                // makes the view fill its frame; otherwise the view takes the
                                // bitmap's pixel size. Example: in a 540x540 view a 400x300 bitmap
                                // fills the frame, while an 800x300 bitmap makes the view 800x300.
                                imageView.setLayoutParams(resource.getWidth() < imageWidth && resource.getHeight() < imageHeight ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) : new FrameLayout.LayoutParams(resource.getWidth(), resource.getHeight()));
                                imageView.setImageBitmap(resource);
                            } catch (Exception e)
                            {
                            }
                        }
                    });
                    // Returning false lets Glide also deliver the bitmap to the request's own
                    // target.
                    return false;
                }
            });
            // Starts the request without a view target, so the listener above is the only place
            // the bitmap reaches the view.
            builder.submit();
        } catch (Exception e)
        {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.di_activity);

        findViewById(R.id.menu_shape).setOnClickListener(this);
        findViewById(R.id.menu_border).setOnClickListener(this);
        findViewById(R.id.menu_sticker).setOnClickListener(this);
        findViewById(R.id.menu_text).setOnClickListener(this);
        findViewById(R.id.restore).setOnClickListener(this);

        gridLayout = findViewById(R.id.gridLayout);
        borderColorPicker = findViewById(R.id.borderColorPicker);

        // Makes the image panel a square as wide as the screen, which buildCells relies on when it
        // divides the width to get row heights.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels);
        findViewById(R.id.image_panel).setLayoutParams(params);

        //初始化形状适配器
        RecyclerView shapeRecyclerView = findViewById(R.id.shapeRecyclerView);
        shapeRecyclerView.setAdapter(shapeAdapter = new ShapeAdapter(context));
        // Marks the first item, matching the default layoutId.
        shapeAdapter.selectedPosition = 0;
        // Applies the tapped item's drawable as the layout, then passes the close_panel view to
        // onClick as though it had been tapped.
        shapeAdapter.onItemClickListener = (adapter, position) -> {
            int selected = shapeAdapter.selectedPosition;
            applyLayout((Integer) (selected == -1 ? null : shapeAdapter.getItem(selected)));
            onClick(findViewById(R.id.close_panel));
        };
        shapeRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        // The nine items match the cases handled in applyLayout, in the same order.
        shapeAdapter.addItem(R.drawable.awa_49);
        shapeAdapter.addItem(R.drawable.awa_51);
        shapeAdapter.addItem(R.drawable.awa_52);
        shapeAdapter.addItem(R.drawable.awa_53);
        shapeAdapter.addItem(R.drawable.awa_54);
        shapeAdapter.addItem(R.drawable.awa_55);
        shapeAdapter.addItem(R.drawable.awa_56);
        shapeAdapter.addItem(R.drawable.awa_57);
        shapeAdapter.addItem(R.drawable.awa_58);
        shapeAdapter.notifyDataSetChanged();

        //默认布局
        applyLayout(layoutId);
        SeekBar sk = findViewById(R.id.borderSeekBar);
        // Starts the slider at the default border width.
        sk.setProgress(borderWidth);
        sk.setOnSeekBarChangeListener(new DiActivitySeekListener(this));
        // A new color is stored and applied to the grid at once.
        borderColorPicker.setOnColorChangedListener(color -> {
            borderColor = color;
            updateBorder();
        });
    }

    /**
     * Shows the panel with the given id and hides the other three; an id not found in the layout,
     * such as 0, returns before anything changes.
     */
    public final void showPanel(final int panelId)
    {
        try
        {
            if (findViewById(panelId) == null) return;
            findViewById(R.id.view_shape_panel).setVisibility(panelId == R.id.view_shape_panel ? View.VISIBLE : View.GONE);
            findViewById(R.id.view_shape_border_panel).setVisibility(panelId == R.id.view_shape_border_panel ? View.VISIBLE : View.GONE);
            findViewById(R.id.view_sticker_panel).setVisibility(panelId == R.id.view_sticker_panel ? View.VISIBLE : View.GONE);
            findViewById(R.id.view_text_panel).setVisibility(panelId == R.id.view_text_panel ? View.VISIBLE : View.GONE);

            View effectPanel = findViewById(R.id.effectPanel);
            // The effect panel animates in only when it was hidden, so switching between panels
            // does not replay the animation.
            if (effectPanel.getVisibility() != View.VISIBLE)
            {
                effectPanel.setVisibility(View.VISIBLE);
                effectPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.ani_a));
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * 刷新边框
     */
    public final void updateBorder()
    {
        // Each cell wrapper gets borderWidth padding on all sides, so the grid background shows
        // borderWidth wide at the outer edge and twice that between neighbouring cells. With the
        // default of 5, that is 5 px outside and 10 px seams.
        gridLayout.setBackgroundColor(borderColor);
        int childCount = gridLayout.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            gridLayout.getChildAt(i).setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        }
    }

    /**
     * Fills the grid with cellCount cells. Each cell is a wrapper whose padding forms the border,
     * holding a gray inner frame and a cell view bound to its index; zero or negative counts add
     * nothing.
     */
    public final void buildCells(int cellCount)
    {
        if (cellCount <= 0) return;

        // Read from the grid's current width at call time, so cell sizes follow whatever width the
        // grid has then.
        float width = gridLayout.getWidth();
        int rowCount = gridLayout.getRowCount();
        int columnCount = gridLayout.getColumnCount();
        // Heights also divide the width, because the panel is square. Example: width 1080 with 3
        // columns and 2 rows gives 360x540 cells. A single column or row uses MATCH_PARENT.
        ViewGroup.LayoutParams wrapParams = new ViewGroup.LayoutParams(columnCount == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (width / columnCount) //排版后定长
                , rowCount == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (width / rowCount));
        // Shared by both inner layers in every cell.
        ViewGroup.LayoutParams fpParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < cellCount; i++)
        {
            FrameLayout wrapper = new FrameLayout(context);
            // Allows multi-touch events to be split among the wrapper's children instead of all
            // going to one.
            wrapper.setMotionEventSplittingEnabled(true);
            gridLayout.addView(wrapper, wrapParams);

            FrameLayout wrapTwo = new FrameLayout(context);
            // Gray shows in a cell until an image fills it.
            wrapTwo.setBackgroundColor(Color.parseColor("#aaaaaa"));
            wrapTwo.setMotionEventSplittingEnabled(true);
            // Fills the wrapper inside its padding, so the border shows on all four sides.
            wrapper.addView(wrapTwo, fpParams);

            XuanView xuanView = new XuanView(context);
            // The index i ties the view to its entry in paths and, through intCallback, to
            // selectedIndex.
            xuanView.bind(this, i, intCallback);
            // A stored path for this index is reloaded, which keeps chosen images when the layout
            // is rebuilt.
            String imagePath = paths.get(i);
            if (!TextUtils.isEmpty(imagePath))
            {
                loadImage(xuanView, Uri.fromFile(new File(imagePath)));
            }
            wrapTwo.addView(xuanView, fpParams);
        }

        // Applies the current color and width to the new wrappers.
        updateBorder();
    }

    /**
     * 应用布局
     */
    public final void applyLayout(int layoutId)
    {
        try
        {
            // Stored first so restore and later rebuilds use this layout.
            this.layoutId = layoutId;
            // Old cells are discarded here; their images come back from paths in buildCells.
            gridLayout.removeAllViews();
            // Each drawable maps to a column and row count; an unknown id keeps the previous
            // counts, so the old grid shape is rebuilt.
            switch (layoutId)
            {
                case R.drawable.awa_49:
                    gridLayout.setColumnCount(1);
                    gridLayout.setRowCount(1);
                    break;
                case R.drawable.awa_51:
                    gridLayout.setColumnCount(1);
                    gridLayout.setRowCount(2);
                    break;
                case R.drawable.awa_52:
                    gridLayout.setColumnCount(1);
                    gridLayout.setRowCount(3);
                    break;
                case R.drawable.awa_53:
                    gridLayout.setColumnCount(2);
                    gridLayout.setRowCount(1);
                    break;
                case R.drawable.awa_54:
                    gridLayout.setColumnCount(3);
                    gridLayout.setRowCount(1);
                    break;
                case R.drawable.awa_55:
                    gridLayout.setColumnCount(2);
                    gridLayout.setRowCount(2);
                    break;
                case R.drawable.awa_56:
                    gridLayout.setColumnCount(2);
                    gridLayout.setRowCount(3);
                    break;
                case R.drawable.awa_57:
                    gridLayout.setColumnCount(3);
                    gridLayout.setRowCount(2);
                    break;
                case R.drawable.awa_58:
                    gridLayout.setColumnCount(3);
                    gridLayout.setRowCount(3);
                    break;
                default:
                    break;
            }
            // Example: awa_57 sets 3 columns and 2 rows, so six cells are built.
            buildCells(gridLayout.getRowCount() * gridLayout.getColumnCount());
        } catch (Exception e)
        {
        }
    }

    /**
     * 存在内容则弹出提示
     */
    @Override
    public void showExitDialog()
    {
        // Asks for confirmation only when a cell path or a sticker exists; otherwise it leaves at
        // once.
        if (paths.size() > 0 || stickerLayout.getChildCount() > 0)
        {
            super.showExitDialog();
            return;
        }

        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) return;

        String imagePath = null;
        try
        {
            // Only image picker results set a path; other request codes leave it null and return
            // below.
            if (ImagePicker.isPickerResult(requestCode, resultCode, data))
            {
                Image image = ImagePicker.getFirstImage(data);
                if (image == null) return;
                imagePath = image.getPath();
            }

            if (TextUtils.isEmpty(imagePath)) return;

            // The wrapper at selectedIndex holds the gray frame, whose first child is the cell
            // view created in buildCells. An index past the current cells returns here.
            ViewGroup viewGroup = (ViewGroup) gridLayout.getChildAt(selectedIndex);
            if (viewGroup == null) return;
            ViewGroup frameLayout = (ViewGroup) viewGroup.getChildAt(0);
            ImageView imageView = (ImageView) frameLayout.getChildAt(0);
            // The path is saved before loading so a later rebuild shows it too.
            paths.put(selectedIndex, imagePath);
            loadImage(imageView, Uri.fromFile(new File(imagePath)));
        } catch (Exception e)
        {
        }
    }

    @Override
    public void onClick(View v)
    {
        // The superclass handles every click first, so ids not listed below still reach it.
        super.onClick(v);
        int id = v.getId();
        int panelId = 0;
        switch (id)
        {
            case R.id.menu_shape:
                panelId = R.id.view_shape_panel;
                break;
            case R.id.menu_border:
                panelId = R.id.view_shape_border_panel;
                break;
            case R.id.menu_sticker:
                panelId = R.id.view_sticker_panel;
                break;
            case R.id.menu_text:
                panelId = R.id.view_text_panel;
                break;
            case R.id.restore:
                //还原
                paths.clear();
                // Paths are cleared before the rebuild so the new cells start empty; stickers are
                // then removed and resolveOutputFile is called, and no panel opens.
                applyLayout(layoutId);
                stickerLayout.removeAllViews();
                resolveOutputFile();
                return;
            // Any other id, including close_panel, opens no panel here.
            default:
                return;
        }
        showPanel(panelId);
    }
}
