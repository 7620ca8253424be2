/*
 * Runs a photo editor screen on top of the sticker editor, with an image panel sized to the screen
 * width, a two-column grid of cover images read from the xuan asset folder, and sticker, text and
 * cover panels. The photo path comes from the starting intent's extras or from an image picker
 * result. loadImage decodes it with Glide and posts the bitmap back through handler, where
 * fitImageView sizes exchangeImageView and the cover adapter receives the bitmap. Menu clicks
 * reach onClick, which switches panels with showPanel or, for restore, clears the stickers and the
 * loaded photo.
 */
package com.norvinia.photo.tian;

import tools.android.support.common.helper.ImageHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.esafirm.imagepicker.features.ImagePicker;

import app.concurrent.TextConstants;
import app.collage.common.adapter.ImageAdapter;
import app.editor.StickerEditorActivity;
import app.ui.listener.BitmapLoadListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.model.Image;
import com.norvinia.collageeditor.photo.R;
import com.norvinia.photo.huang.XuanView;

import java.io.File;

public class ZhouActivity extends StickerEditorActivity  {

    public ImageView coverImage;
    public ImageAdapter imageAdapter;
    /**
     * Both are set once in onCreate, and fitImageView uses them as the box a photo must fit into.
     */
    public int screenWidth;
    public int panelHeight;
    public XuanView exchangeImageView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhou_activity);

        // All four views route their clicks to onClick below.
        findViewById(R.id.menu_sticker).setOnClickListener(this);
        findViewById(R.id.menu_text).setOnClickListener(this);
        findViewById(R.id.menu_cover).setOnClickListener(this);
        findViewById(R.id.restore).setOnClickListener(this);

        exchangeImageView = findViewById(R.id.exchangeImageView);
        exchangeImageView.bind(this, 0, null);

        screenWidth = displayMetrics.widthPixels;
        // The panel keeps a 14:19 width to height ratio, e.g. a 1080 px wide screen gives (int)
        // (1080 * 19 / 14) = 1465 px.
        panelHeight = (int) (screenWidth * 1f * 19 / 14);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, panelHeight);
        View imagePanel = findViewById(R.id.image_panel);
        imagePanel.setLayoutParams(params);

        RecyclerView coverRecyclerView = findViewById(R.id.coverRecyclerView);
        coverRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        coverRecyclerView.setAdapter(imageAdapter = new ImageAdapter(context));
        coverRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL));
        // The lambda reads coverImage only when an item is clicked, so it works even though
        // coverImage is assigned further down.
        imageAdapter.onItemClickListener = (adapter, position) -> Glide.with(context).load((Uri) imageAdapter.getItem(position)).into(coverImage);

        try {
            // Each asset under xuan becomes one grid item, and the list is cleared first so items
            // are not duplicated. Any failure leaves the grid as it was and shows no error.
            String[] files = getAssets().list("xuan");
            imageAdapter.items.clear();
            for (String file : files) {
                imageAdapter.addItem(ImageHelper.assetUri("xuan/" + file));
            }
            imageAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

        coverImage = findViewById(R.id.cover_image);

        // Shows the first cover by default, which depends on the asset loop having added at least
        // one item.
        Glide.with(context).load((Uri) imageAdapter.getItem(0)).into(coverImage);

        // The photo named by the starting intent is loaded last, after every view that the load
        // callback updates has been found.
        loadImage(extras.getString(TextConstants.EXTRA_IMAGE_PATH, null));
    }

    public final void loadImage(String filePath) {
        // Null or empty paths are a no-op, which covers a missing EXTRA_IMAGE_PATH extra.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        BitmapLoadListener listener = new BitmapLoadListener() {

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // The view updates are posted to handler instead of running inside the Glide
                // callback, and any exception they throw is swallowed.
                handler.post(()->{
                    try {
                        showBitmap(ZhouActivity.this, resource);
                        exchangeImageView.setImageBitmap(resource);

                        imageAdapter.bitmap = resource;
                        imageAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                });
                // Returning false lets Glide hand the result on to its target as usual.
                return false;
            }

        };

        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(new File(filePath));
        builder.listener(listener);
        // submit() starts the load without a view target, so the listener above is the only place
        // the bitmap is used.
        builder.submit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String filePath = null;

        try {
            if (ImagePicker.isPickerResult(requestCode, resultCode, data)) {
                Image image = ImagePicker.getFirstImage(data);
                // A picker result with no image ends here without loading anything.
                if (image == null) {
                    return;
                }
                filePath = image.getPath();
            }

            // When the result is not the picker's, filePath stays null and loadImage does
            // nothing.
            loadImage(filePath);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the panel with the given id and hides the other two panels, and any other id hides all
     * three. An id not found in the layout changes nothing.
     */
    public final void showPanel(int id) {
        try {
            if (findViewById(id) == null) {
                return;
            }
            findViewById(R.id.view_cover_panel).setVisibility(id == R.id.view_cover_panel ? View.VISIBLE : View.GONE);
            findViewById(R.id.view_sticker_panel).setVisibility(id == R.id.view_sticker_panel ? View.VISIBLE : View.GONE);
            findViewById(R.id.view_text_panel).setVisibility(id == R.id.view_text_panel ? View.VISIBLE : View.GONE);

            View effectPanel = findViewById(R.id.effectPanel);
            // The effect panel is animated in only when it was hidden, so switching between panels
            // does not replay the animation.
            if (effectPanel.getVisibility() != View.VISIBLE) {
                effectPanel.setVisibility(View.VISIBLE);
                effectPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.ani_a));
            }
        } catch (Exception e) {
        }
    }

    public final void fitImageView(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            FrameLayout.LayoutParams params;
            // Both sides must be strictly smaller than the panel for the view to fill it.
            // Otherwise the view takes the bitmap's size scaled down to fit the panel.
            if (bitmap.getWidth() < screenWidth && bitmap.getHeight() < panelHeight) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                // The smaller ratio makes the limiting side just fit, e.g. a 2000 by 1000 bitmap
                // in a 1080 by 1465 box gives scale 0.54 and a 1080 by 540 view, while a bitmap of
                // exactly 1080 by 1465 gets scale 1.
                float scale = Math.min(1f * screenWidth / bitmap.getWidth(), 1f * panelHeight / bitmap.getHeight());
                params = new FrameLayout.LayoutParams((int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
            }
            exchangeImageView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }


    /**
     * Static entry used by the load callback, and it only forwards to fitImageView.
     */
    public static void showBitmap(ZhouActivity activity, Bitmap bitmap) {
        activity.fitImageView(bitmap);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, and this switch only adds the four ids
        // registered in onCreate.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.menu_sticker:
                showPanel(R.id.view_sticker_panel);
                break;
            case R.id.menu_text:
                showPanel(R.id.view_text_panel);
                break;
            case R.id.menu_cover:
                showPanel(R.id.view_cover_panel);
                break;
            case R.id.restore:
                // Restore removes every sticker, the shown photo and the adapter's copy of it,
                // then calls resolveOutputFile, which is not defined in this class.
                stickerLayout.removeAllViews();

                exchangeImageView.setImageBitmap(null);

                imageAdapter.bitmap = null;
                imageAdapter.notifyDataSetChanged();

                resolveOutputFile();
                break;
        }
    }

}
