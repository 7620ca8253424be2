/*
 * An image editor screen that shows one picture in an image view with a filter overlay on top,
 * plus a grid of filter previews and switchable sticker, text and filter panels. A picture path
 * comes either from the launching intent's EXTRA_IMAGE_PATH extra or from an image-picker result.
 * Glide decodes it on the background pool, and the main-thread handler then hands the bitmap to
 * both views and sizes them. Picking a cover sends its FilterEffect to the overlay, and the
 * overlay's result listener copies the filtered bitmap back into the image view. The three view
 * fields and the adapter are set in onCreate, and every later callback relies on them.
 */
package com.norvinia.photo.tian;

import tools.android.support.common.helper.ImageHelper;

import app.editor.StickerEditorActivity;
import app.concurrent.BackgroundExecutors;
import app.concurrent.TextConstants;
import studio.editor.core.adapter.FilterCoverAdapter;
import studio.editor.core.filter.FilterEffect;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.esafirm.imagepicker.features.ImagePicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.model.Image;
import com.norvinia.collageeditor.photo.R;
import com.norvinia.photo.fillter.ZhangView;
import com.norvinia.photo.huang.XuanView;

import java.io.File;

public class XuanActivity extends StickerEditorActivity {
    /**
     * Overlay that takes the source bitmap and a chosen FilterEffect. It is shown while a filter
     * is applied and hidden again once its result reaches imageView.
     */
    public ZhangView filterView;
    /**
     * Displays the current picture and receives each filtered result. It is bound in onCreate,
     * before any load can post to it.
     */
    public XuanView imageView;

    /**
     * Holds Pair entries of a preview asset path and a FilterEffect, filled in onCreate. Its item
     * order is the grid order.
     */
    public FilterCoverAdapter coverAdapter;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        // Cancelled or failed results leave the current image untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only a picker result sets path. Any other request leaves it null and returns at the empty
        // check below.
        if (ImagePicker.isPickerResult(requestCode, resultCode, data)) {
            // Only the first picked image is used, even if the picker returned several.
            Image image = ImagePicker.getFirstImage(data);
            if (image == null) {
                return;
            }
            path = image.getPath();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final Uri fromFile = Uri.fromFile(new File(path));
        if (fromFile != null) {
            showProgressDialog();
            // The future is kept in saveTask. Decoding runs off the main thread because get()
            // below blocks until Glide finishes or fails.
            this.saveTask = BackgroundExecutors.pool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        RequestBuilder<Bitmap> request = Glide.with(XuanActivity.this.context).asBitmap().load(fromFile);
                        // The request targets the display's width and height in pixels. A read or
                        // decode error makes get() throw, which lands in the catch below.
                        final Bitmap bitmap = request.submit(XuanActivity.this.displayMetrics.widthPixels,
                                XuanActivity.this.displayMetrics.heightPixels).get();

                        // Views may only be touched on the main thread, so the decoded bitmap is
                        // applied inside a handler post.
                        XuanActivity.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                XuanActivity.this.imageView.setImageBitmap(bitmap);
                                XuanActivity.this.filterView.setSourceBitmap(bitmap);
                                // fit the image into the screen width, keeping its aspect ratio
                                int displayWidth = XuanActivity.this.displayMetrics.widthPixels;
                                int realWidth, realHeight;
                                // Wider-than-tall images take the full display width; all others,
                                // squares included, take it as height. With a display width of
                                // 1080, a 2000x1000 bitmap gives 1080x540 and a 1000x2000 bitmap
                                // gives 540x1080. Both results fit the square image panel set in
                                // onCreate.
                                if (bitmap.getWidth() > bitmap.getHeight()) {
                                    realWidth = displayWidth;
                                    realHeight = (int) (displayWidth * 1.0f / bitmap.getWidth() * bitmap.getHeight());
                                } else {
                                    realHeight = displayWidth;

                                    realWidth = (int) (displayWidth * 1.0f * bitmap.getWidth() / bitmap.getHeight());
                                }
                                // One params object is shared by both views, so the overlay covers
                                // exactly the area of the image beneath it.
                                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(realWidth, realHeight);
                                // The sized image sits centred in its parent.
                                lp.gravity = Gravity.CENTER;
                                XuanActivity.this.imageView.setLayoutParams(lp);
                                XuanActivity.this.filterView.setLayoutParams(lp);
                                XuanActivity.this.imageView.setImageBitmap(bitmap);
                                XuanActivity.this.filterView.setSourceBitmap(bitmap);

                                // Closes the progress dialog opened before the task was submitted;
                                // it runs only on the success path.
                                XuanActivity.this.dismissDialog();
                            }
                        });
                    } catch (Exception e) {
                        // A picture that can't be read closes the progress dialog and says so.
                        XuanActivity.this.postFailure(R.string.load_failed);
                    }
                }
            });

        }
    }

    /**
     * Shows the panel with the given id and hides the other two of the three named panels. An id
     * not found in the layout returns before anything changes. The effect panel is then made
     * visible, and any exception is swallowed.
     */
    public final void showPanel(int panelId) {
        try {
            View panelView = this.findViewById(panelId);
            if(panelView == null){
                return;
            }

            // An id outside these three leaves all three panels gone while the effect panel still
            // opens.
            findViewById(R.id.view_cover_panel).setVisibility(panelId==R.id.view_cover_panel?View.VISIBLE:View.GONE);
            findViewById(R.id.view_sticker_panel).setVisibility(panelId==R.id.view_sticker_panel?View.VISIBLE:View.GONE);
            findViewById(R.id.view_text_panel).setVisibility(panelId==R.id.view_text_panel?View.VISIBLE:View.GONE);

            View effectPanelView = this.findViewById(R.id.effectPanel);
            // The slide-in animation plays only when the effect panel goes from hidden to visible.
            // Switching between panels while it is open does not replay it.
            if (effectPanelView.getVisibility() != View.VISIBLE) {
                effectPanelView.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.ani_a);
                effectPanelView.startAnimation(animation);
            }
        }catch (Exception e){

        }
    }

    /**
     * Sets up the views, then fills the filter grid, then starts the initial image load. The load
     * comes last because its posted callback writes to imageView and filterView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuan_activity);

        try {

            // These clicks are routed to onClick in this class, which maps each menu item to its
            // panel.
            findViewById(R.id.menu_filter).setOnClickListener(this);
            findViewById(R.id.menu_sticker).setOnClickListener(this);
            findViewById(R.id.menu_text).setOnClickListener(this);


            this.filterView = this.findViewById(R.id.fillterView);
            // A finished filter replaces the displayed picture. Hiding the overlay lets the image
            // view show the result.
            this.filterView.setOnFilterResultListener((bitmap) -> {
                this.imageView.setImageBitmap(bitmap);
                this.filterView.setVisibility(View.INVISIBLE);
            });

            View imagePanel = this.findViewById(R.id.image_panel);
            // The image panel is a square whose side equals the screen width, the largest box the
            // fitting code ever produces.
            imagePanel.setLayoutParams(new FrameLayout.LayoutParams(this.displayMetrics.widthPixels, this.displayMetrics.widthPixels));

            RecyclerView coverRecyclerView = this.findViewById(R.id.coverRecyclerView);
            this.coverAdapter = new FilterCoverAdapter(this.context);
            coverRecyclerView.setAdapter(coverAdapter);
            // Each item is a Pair whose second element is the FilterEffect. The overlay is made
            // visible before the effect is applied, so the preview shows on top of the image.
            coverAdapter.onItemClickListener = (adapter, pos) -> {
                Pair cover = (Pair) coverAdapter.getItem(pos);
                this.filterView.setVisibility(View.VISIBLE);
                this.filterView.setFilterEffect((FilterEffect) cover.second);
            };
            // Previews are laid out in three columns.
            coverRecyclerView.setLayoutManager(new GridLayoutManager(this.context, 3));

            this.imageView = this.findViewById(R.id.exchangeImageView);
            this.imageView.bind(this, 0, null);
        } catch (Exception e) {
        }

        try {
            // Clearing first keeps the list at exactly the 24 entries added below, even if
            // onCreate runs again. The NONE entry comes first, so it is the top-left cell.
            coverAdapter.items.clear();

            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/p.jpg"), FilterEffect.NONE));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/a.jpg"), FilterEffect.AUTO_FIX));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/c.jpg"), FilterEffect.BRIGHTNESS));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/d.jpg"), FilterEffect.CONTRAST));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/f.jpg"), FilterEffect.DOCUMENTARY));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/g.jpg"), FilterEffect.DUE_TONE));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/h.jpg"), FilterEffect.FILL_LIGHT));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/i.jpg"), FilterEffect.FISH_EYE));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/l.jpg"), FilterEffect.GRAIN));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/m.jpg"), FilterEffect.GRAY_SCALE));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/n.jpg"), FilterEffect.LOMISH));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/o.jpg"), FilterEffect.NEGATIVE));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/q.jpg"), FilterEffect.POSTERIZE));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/s.jpg"), FilterEffect.SATURATE));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/t.jpg"), FilterEffect.SEPIA));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/u.jpg"), FilterEffect.SHARPEN));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/v.jpg"), FilterEffect.TEMPERATURE));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/w.jpg"), FilterEffect.TINT));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/x.jpg"), FilterEffect.VIGNETTE));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/e.jpg"), FilterEffect.CROSS_PROCESS));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/b.jpg"), FilterEffect.BLACK_WHITE));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/j.jpg"), FilterEffect.FLIP_HORIZONTAL));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/k.jpg"), FilterEffect.FLIP_VERTICAL));
            coverAdapter.items.add(new Pair(ImageHelper.assetPath("di/r.jpg"), FilterEffect.ROTATE));

            // Without this notification the grid would not redraw to show the newly added items.
            coverAdapter.notifyDataSetChanged();
        }catch (Exception e){

        }

        // A missing or empty EXTRA_IMAGE_PATH extra skips the initial load, leaving the editor
        // without an image until one is picked.
        String source = this.extras.getString(TextConstants.EXTRA_IMAGE_PATH, null);
        if (!TextUtils.isEmpty(source)) {
            final Uri fromFile = Uri.fromFile(new File(source));
            if (fromFile != null) {
                showProgressDialog();
                // Same decode-and-post pipeline as the picker result path, started here for the
                // path passed in the launching intent.
                this.saveTask = BackgroundExecutors.pool.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            RequestBuilder<Bitmap> request = Glide.with(XuanActivity.this.context).asBitmap().load(fromFile);
                            final Bitmap bitmap = request.submit(XuanActivity.this.displayMetrics.widthPixels,
                                    XuanActivity.this.displayMetrics.heightPixels).get();

                            XuanActivity.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    XuanActivity.this.imageView.setImageBitmap(bitmap);
                                    XuanActivity.this.filterView.setSourceBitmap(bitmap);
                                    // fit the image into the screen width, keeping its aspect ratio
                                    int displayWidth = XuanActivity.this.displayMetrics.widthPixels;
                                    int realWidth, realHeight;
                                    // Same fitting rule as above: landscape bitmaps get the screen
                                    // width as width, all others get it as height.
                                    if (bitmap.getWidth() > bitmap.getHeight()) {
                                        realWidth = displayWidth;
                                        realHeight = (int) (displayWidth * 1.0f / bitmap.getWidth() * bitmap.getHeight());
                                    } else {
                                        realHeight = displayWidth;

                                        realWidth = (int) (displayWidth * 1.0f * bitmap.getWidth() / bitmap.getHeight());
                                    }
                                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(realWidth, realHeight);
                                    lp.gravity = Gravity.CENTER;
                                    XuanActivity.this.imageView.setLayoutParams(lp);
                                    XuanActivity.this.filterView.setLayoutParams(lp);
                                    XuanActivity.this.imageView.setImageBitmap(bitmap);
                                    XuanActivity.this.filterView.setSourceBitmap(bitmap);

                                    // The dialog closes only after both views hold the bitmap and
                                    // share the new layout size.
                                    XuanActivity.this.dismissDialog();
                                }
                            });
                        } catch (Exception e) {
                            // A picture that can't be read closes the progress dialog and says so.
                            XuanActivity.this.postFailure(R.string.load_failed);
                        }
                    }
                });

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The superclass sees every click first; ids not matched below fall to default and return
        // without changing panels.
        super.onClick(v);
        switch (v.getId()) {
            default:
                return;
            // Each menu item opens its panel: filter shows the cover grid, sticker the sticker
            // panel, text the text panel.
            case R.id.menu_filter:
                showPanel(R.id.view_cover_panel);
                break;
            case R.id.menu_sticker:
                showPanel(R.id.view_sticker_panel);
                break;
            case R.id.menu_text:
                showPanel(R.id.view_text_panel);
                break;
        }
    }
}
