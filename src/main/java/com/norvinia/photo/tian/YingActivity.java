/*
 * Shows a photo centred in a square panel as wide as the screen, with a blurred copy of it behind
 * and a cover overlay chosen from a three-column grid of asset thumbnails. onCreate fills the
 * thumbnail adapter from the tian/thumbnail asset folder, then loads the incoming photo on the
 * background pool, falling back to a white asset when no path is given. The same onCreate also
 * loads the cover at the adapter's lastIndex. Glide loads, which block, run on the pool, and every
 * view change is posted through handler to the main thread. onActivityResult repeats the photo
 * load for an image chosen with ImagePicker. The cover, sticker and text menu buttons switch which
 * panel is visible inside a shared effect panel.
 */
package com.norvinia.photo.tian;

import tools.android.support.common.helper.ImageHelper;

import app.editor.StickerEditorActivity;
import app.concurrent.BackgroundExecutors;
import app.concurrent.TextConstants;
import app.editor.core.adapter.ThumbnailAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.esafirm.imagepicker.features.ImagePicker;
import jp.wasabeef.glide.transformations.internal.FastBlur;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.model.Image;
import com.norvinia.collageeditor.photo.R;
import com.norvinia.photo.huang.RiView;
import com.norvinia.photo.huang.XuanView;

import java.io.File;

public class YingActivity extends StickerEditorActivity {

    /**
     * Holds the cover thumbnail Uris added in onCreate; the tap listener and the first cover load
     * both read items from it on pool threads.
     */
    public ThumbnailAdapter thumbnailAdapter;

    /**
     * Receives the blurred photo through setPhoto and each chosen cover's blur and overlay bitmaps
     * through setMaskAndOverlay.
     */
    public RiView blurView;

    /**
     * Shows the unblurred photo; its layout size is set again after every load by the sizing rule
     * below.
     */
    public XuanView mainImageView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ying_activity);
        try {
            findViewById(R.id.menu_cover).setOnClickListener(this);
            findViewById(R.id.menu_sticker).setOnClickListener(this);
            findViewById(R.id.menu_text).setOnClickListener(this);

            blurView = findViewById(R.id.lp);

            View panel = findViewById(R.id.image_panel);
            // Makes the image panel a square whose side is the screen width in pixels.
            panel.setLayoutParams(new FrameLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels));

            RecyclerView coverRecyclerView = findViewById(R.id.coverRecyclerView);
            thumbnailAdapter = new ThumbnailAdapter(context);
            coverRecyclerView.setAdapter(thumbnailAdapter);
            // Each tap runs on the background pool because Glide's get() blocks until the decode
            // finishes; only the final view update is posted back through handler.
            thumbnailAdapter.onItemClickListener = (adapter, position) -> {
                BackgroundExecutors.pool
                        .submit(() -> {
                            try {
                                // The cast holds because only ImageHelper.assetUri results are
                                // added to the adapter.
                                Uri uri = (Uri) thumbnailAdapter.getItem(position);
                                String thumbnailUri = uri.toString();
                                // The blurred cover sits in the "blur" folder with an "s.png" suffix
                                String blurUri = thumbnailUri.replaceAll("thumbnail", "blur");
                                // For a Uri ending in tian/thumbnail/c1.jpg, the replace gives
                                // tian/blur/c1.jpg and this line gives tian/blur/c1s.png;
                                // replaceAll swaps every occurrence of the word, and a Uri with no
                                // dot makes substring throw, which the empty catch swallows so no
                                // cover changes.
                                blurUri = blurUri.substring(0, blurUri.lastIndexOf(".")) + "s.png";
                                RequestBuilder<Bitmap> overLayerRequest = Glide.with(context).asBitmap().load(Uri.parse(thumbnailUri));
                                // Both bitmaps are loaded before anything is posted, so
                                // setMaskAndOverlay gets a pair from the same cover; if either
                                // load fails nothing is posted.
                                final Bitmap overLayer = overLayerRequest.submit().get();
                                RequestBuilder<Bitmap> blurRequest = Glide.with(context).asBitmap().load(Uri.parse(blurUri));
                                final Bitmap blur = blurRequest.submit().get();
                                handler.post(() -> blurView.setMaskAndOverlay(blur, overLayer));
                            } catch (Exception e) {
                            }
                        });
            };
            // Lays the covers out three to a row.
            coverRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));

            mainImageView = findViewById(R.id.exchangeImageView);
            mainImageView.bind(this, 0, null);
        } catch (Exception e) {
        }
        try {
            // Lists file names in the asset folder; each name is joined back to the folder path to
            // form a full asset Uri.
            String[] names = getAssets().list("tian/thumbnail");
            for (String name : names) {
                thumbnailAdapter.addItem(ImageHelper.assetUri("tian/thumbnail/" + name));
            }
            // One refresh after every item is added, rather than one per item.
            thumbnailAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        // With no path passed in, or an empty one, a white asset image is shown instead of a user
        // photo.
        String path = extras.getString(TextConstants.EXTRA_IMAGE_PATH, null);
        final Uri uri;
        if (TextUtils.isEmpty(path)) {
            uri = ImageHelper.assetUri("white_space.png");
        } else {
            uri = Uri.fromFile(new File(path));
        }
        if (uri != null) {
            // The dialog stays up until the posted layout step calls dismissDialog or the failure
            // path runs.
            showProgressDialog();
            // The pending Future is kept in the inherited saveTask field.
            saveTask = BackgroundExecutors.pool
                    .submit(() -> {
                        try {
                            RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(uri);
                            // Glide is asked for a bitmap sized to the screen's width and height,
                            // not the file's full size, so the photo and its blurred copy stay
                            // near screen size.
                            final Bitmap originBitmap = request
                                    .submit(displayMetrics.widthPixels, displayMetrics.heightPixels)
                                    .get();
                            // Radius 25; false makes FastBlur blur a copy, so originBitmap stays
                            // sharp for mainImageView while the copy backs the blurred background.
                            final Bitmap blurBitmap = FastBlur.blur(originBitmap, 25, false);
                            handler.post(() -> {
                                FrameLayout.LayoutParams params;
                                // A bitmap narrower and shorter than the screen width fills the
                                // frame; otherwise the view takes the bitmap's size scaled down to
                                // fit. On a 1080-wide screen, 800×600 fills the frame and 1080×1440
                                // is set to 810×1080. Both sides are compared with the width
                                // because the panel is a square that wide.
                                if (originBitmap.getWidth() < displayMetrics.widthPixels &&
                                        originBitmap.getHeight() < displayMetrics.widthPixels) {
                                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);
                                } else {
                                    // Example of the other branch: 600×1500 on a 1080-wide screen
                                    // is taller than the panel, so scale = min(1.8, 0.72) = 0.72
                                    // and the view becomes 432×1080.
                                    float scale = Math.min(1f * displayMetrics.widthPixels / originBitmap.getWidth(),
                                            1f * displayMetrics.widthPixels / originBitmap.getHeight());
                                    params = new FrameLayout.LayoutParams((int) (originBitmap.getWidth() * scale),
                                            (int) (originBitmap.getHeight() * scale));
                                }
                                // Centres the sized view inside its FrameLayout parent.
                                params.gravity = Gravity.CENTER;
                                mainImageView.setLayoutParams(params);
                                mainImageView.setImageBitmap(originBitmap);
                                blurView.setPhoto(blurBitmap);
                                // Closes the dialog opened before the task was queued, only after
                                // both bitmaps are in their views.
                                dismissDialog();
                            });
                        } catch (Exception e) {
                            // A photo that can't be read closes the progress dialog and says so.
                            postFailure(R.string.load_failed);
                        }
                    });
        }
        // lastIndex is read on the main thread before the task is queued, and that item's cover is
        // loaded the same way a tap loads one, so a cover is applied with no tap.
        int startIndex = thumbnailAdapter.lastIndex;
        BackgroundExecutors.pool
                .submit(() -> {
                    try {
                        Uri thumbnail = (Uri) thumbnailAdapter.getItem(startIndex);
                        String thumbnailUri = thumbnail.toString();
                        String blurUri = thumbnailUri.replaceAll("thumbnail", "blur");
                        blurUri = blurUri.substring(0, blurUri.lastIndexOf(".")) + "s.png";
                        RequestBuilder<Bitmap> overLayerRequest = Glide.with(context).asBitmap().load(Uri.parse(thumbnailUri));
                        final Bitmap overLayer = overLayerRequest.submit().get();
                        RequestBuilder<Bitmap> blurRequest = Glide.with(context).asBitmap().load(Uri.parse(blurUri));
                        final Bitmap blur = blurRequest.submit().get();
                        handler.post(() -> blurView.setMaskAndOverlay(blur, overLayer));
                    } catch (Exception e) {
                    }
                });
    }

    /**
     * Shows the panel with the given id and hides the other two of the cover, sticker and text
     * panels; an id not in the layout returns before anything changes. The effect panel holding
     * them is shown and animated with ani_a only when it was not visible, so moving between panels
     * does not replay the animation.
     */
    public final void showPanel(int panelId) {
        try {
            if (findViewById(panelId) == null) {
                return;
            }
            findViewById(R.id.view_cover_panel).setVisibility(panelId == R.id.view_cover_panel ? View.VISIBLE : View.GONE);
            findViewById(R.id.view_sticker_panel).setVisibility(panelId == R.id.view_sticker_panel ? View.VISIBLE : View.GONE);
            findViewById(R.id.view_text_panel).setVisibility(panelId == R.id.view_text_panel ? View.VISIBLE : View.GONE);
            final View effectPanel = findViewById(R.id.effectPanel);
            if (effectPanel.getVisibility() != View.VISIBLE) {
                effectPanel.setVisibility(View.VISIBLE);
                effectPanel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.ani_a));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the three menu ids map to a panel, and any
        // other id returns without changing panels.
        super.onClick(v);
        int panelId;
        switch (v.getId()) {
            case R.id.menu_cover:
                panelId = R.id.view_cover_panel;
                break;
            case R.id.menu_sticker:
                panelId = R.id.view_sticker_panel;
                break;
            case R.id.menu_text:
                panelId = R.id.view_text_panel;
                break;
            default:
                return;
        }
        showPanel(panelId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        // Only an ImagePicker result sets path; results for other request codes leave it null and
        // return below.
        if (ImagePicker.isPickerResult(requestCode, resultCode, data)) {
            // Uses the first picked image.
            Image img = ImagePicker.getFirstImage(data);
            if (img == null) {
                return;
            }
            path = img.getPath();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Loads the picked photo the same way onCreate does, with no white fallback, because an
        // empty path has already returned.
        final Uri uri = Uri.fromFile(new File(path));
        if (uri != null) {
            showProgressDialog();
            saveTask = BackgroundExecutors.pool
                    .submit(() -> {
                        try {
                            RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(uri);
                            final Bitmap originBitmap = request
                                    .submit(displayMetrics.widthPixels, displayMetrics.heightPixels).get();
                            final Bitmap blurBitmap = FastBlur.blur(originBitmap, 25, false);
                            handler.post(() -> {
                                FrameLayout.LayoutParams params;
                                // Same sizing rule as in onCreate: fill the square panel when both
                                // sides are below the screen width, otherwise scale to fit it.
                                if (originBitmap.getWidth() < displayMetrics.widthPixels && originBitmap.getHeight() < displayMetrics.widthPixels) {
                                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);
                                } else {
                                    float scale = Math.min(1f * displayMetrics.widthPixels / originBitmap.getWidth(),
                                            1f * displayMetrics.widthPixels / originBitmap.getHeight());
                                    params = new FrameLayout.LayoutParams((int) (originBitmap.getWidth() * scale),
                                            (int) (originBitmap.getHeight() * scale));
                                }
                                params.gravity = Gravity.CENTER;
                                mainImageView.setLayoutParams(params);
                                mainImageView.setImageBitmap(originBitmap);
                                // Replacing the photo also replaces the blurred background; the
                                // cover set through setMaskAndOverlay is left as it was.
                                blurView.setPhoto(blurBitmap);
                                dismissDialog();
                            });
                        } catch (Exception e) {
                            // A photo that can't be read closes the progress dialog and says so.
                            postFailure(R.string.load_failed);
                        }
                    });
        }
    }
}
