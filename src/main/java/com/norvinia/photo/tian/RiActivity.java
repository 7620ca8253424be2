/*
 * Hosts an editor screen that shows a picked image in a fixed 14:19 panel, with sticker and text
 * panels and a clip overlay. The clipMode field decides where a picked image goes: 0 sends it to
 * the main image view, 1 opens the clip overlay with it. Picking starts from the from button,
 * which sets clipMode to 1 and shows an ImageChoosePopup. The result arrives in onActivityResult,
 * is decoded by Glide and is applied on the main thread through handler.
 */
package com.norvinia.photo.tian;

import app.editor.StickerEditorActivity;
import app.ui.listener.BitmapLoadListener;
import app.ui.popup.ImageChoosePopup;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.esafirm.imagepicker.features.ImagePicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.esafirm.imagepicker.model.Image;
import com.norvinia.collageeditor.photo.R;
import com.norvinia.photo.huang.HongView;
import com.norvinia.photo.huang.XuanView;

import java.io.File;

public class RiActivity extends StickerEditorActivity {

    /**
     * Created on the first from click, then reused and anchored to the from view.
     */
    public ImageChoosePopup dropDownPopup;
    public HongView clipView;
    public XuanView imageView;
    public Bitmap bitmap;

    /**
     * 0 routes a loaded bitmap to imageView and 1 routes it to the clip overlay; any other value
     * drops it.
     */
    public int clipMode;
    /**
     * Panel size in pixels, set once in onCreate and used as the bounds in fitExchangeView.
     */
    public int height, width;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ri_activity);

        clipView = findViewById(R.id.freedomDrawView);
        findViewById(R.id.okay_clip_root).setOnClickListener(this);

        // The clip listener is added on every creation, as a recreated activity has a new clip view.
        clipView.addListener(new HongView.ActivityRef() {
            { activity = RiActivity.this; }
        });
        findViewById(R.id.menu_sticker).setOnClickListener(this);
        findViewById(R.id.menu_text).setOnClickListener(this);
        findViewById(R.id.restore).setOnClickListener(this);
        findViewById(R.id.from).setOnClickListener(this);
        findViewById(R.id.close_clip_root).setOnClickListener(this);

        imageView = findViewById(R.id.exchangeImageView);
        // The callback passed to bind sets clipMode back to 0, so later picks go to the main image
        // view.
        imageView.bind(this, 0, bitmap -> clipMode = 0);

        // Image panel keeps a 14:19 aspect ratio at full screen width
        width = displayMetrics.widthPixels;
        // For a 1080-pixel-wide screen, 1080 * 19 / 14 = 1465.7, which truncates to 1465.
        height = (int) (1F * width * 19 / 14);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width, height);
        findViewById(R.id.image_panel).setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.okay_clip_root:
                // There is no break here, so after clipping, control falls through and the overlay
                // is hidden just as it is on close.
                clipView.clipAndDeliver();
            case R.id.clip_root:
            case R.id.close_clip_root:
                findViewById(R.id.clip_root).setVisibility(View.INVISIBLE);
                break;
            case R.id.menu_sticker:
                showPanel(R.id.view_sticker_panel);
                break;
            case R.id.menu_text:
                showPanel(R.id.view_text_panel);
                break;
            case R.id.from:
                // Passes the close_panel view through onClick, where only the base class acts on
                // it, before the popup opens.
                onClick(findViewById(R.id.close_panel));
                clipMode = 1;
                if (null == dropDownPopup) {
                    dropDownPopup = new ImageChoosePopup(RiActivity.this, context, v);
                }
                dropDownPopup.showAsDropDown(v);
                break;
            case R.id.restore:
                // Clears all stickers and the main image, then calls the inherited
                // resolveOutputFile.
                stickerLayout.removeAllViews();
                imageView.setImageBitmap(null);
                resolveOutputFile();
                break;
        }
    }

    public final void showPanel(int resId) {
        try {
            if (findViewById(resId) == null) {
                return;
            }
            // Exactly one of the two panels is shown, and the other is set to GONE.
            findViewById(R.id.view_sticker_panel).setVisibility(resId == R.id.view_sticker_panel ? View.VISIBLE : View.GONE);
            findViewById(R.id.view_text_panel).setVisibility(resId == R.id.view_text_panel ? View.VISIBLE : View.GONE);
            View effectPanel = findViewById(R.id.effectPanel);
            // The container animates in only when it was hidden, so switching between panels does
            // not replay the animation.
            if (effectPanel.getVisibility() != View.VISIBLE) {
                effectPanel.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.ani_a);
                effectPanel.startAnimation(animation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A bitmap smaller than the panel in both dimensions fills the view.
     * Otherwise the view takes the bitmap's size scaled down to fit the panel. With a 1080x1465
     * panel, 800x600 fills it and 1200x900 is sized 1080x810.
     */
    public final void fitExchangeView(Bitmap bm) {
        if (bm == null) {
            return;
        }
        try {
            int w = bm.getWidth();
            int h = bm.getHeight();
            FrameLayout.LayoutParams params;
            if (w < width && h < height) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            } else {
                // The smaller ratio makes both sides fit: 900x2000 in 1080x1465 gives min(1.2,
                // 0.7325), which sizes the view 659x1465.
                float scale = Math.min(1f * width / w, 1f * height / h);
                params = new FrameLayout.LayoutParams((int) (w * scale), (int) (h * scale));
            }
            imageView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Back first closes a visible clip overlay and consumes the key; held-key repeats and
            // all other keys go to the base class.
            if (findViewById(R.id.clip_root).getVisibility() == View.VISIBLE) {
                findViewById(R.id.clip_root).setVisibility(View.INVISIBLE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        try {
            // Only ImagePicker results yield a path; any other result leaves path null and returns
            // below.
            if (ImagePicker.isPickerResult(requestCode, resultCode, data)) {
                Image image = ImagePicker.getFirstImage(data);
                if (image == null) {
                    return;
                }
                path = image.getPath();
            }
            if (TextUtils.isEmpty(path)) {
                return;
            }
            RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(new File(path));
            builder.listener(new BitmapLoadListener() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // The listener may run off the main thread, so view changes are posted to
                    // handler; clipMode is read when the post runs, not when the pick started.
                    handler.post(() -> {
                        try {
                            switch (clipMode) {
                                case 0:
                                    fitExchangeView(resource);
                                    imageView.setImageBitmap(resource);
                                    break;
                                case 1:
                                    findViewById(R.id.clip_root).setVisibility(View.VISIBLE);
                                    findViewById(R.id.okay_clip_root).setVisibility(View.GONE);
                                    clipView.setImageBitmap(resource);
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    });
                    // Returning false lets Glide go on to deliver the bitmap to the target that
                    // submit created.
                    return false;
                }
            });
            // submit starts the load with no view target, so the listener above is the only place
            // the bitmap is used.
            builder.submit();
        } catch (Exception e) {
        }
    }

}
