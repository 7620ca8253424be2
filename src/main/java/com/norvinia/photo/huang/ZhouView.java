package com.norvinia.photo.huang;

import app.ui.listener.FloatPairCallback;
import app.ui.popup.RemoveStickerPopup;
import app.editor.ui.touch.StickerTouchListener;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.norvinia.collageeditor.photo.R;

/**
 * Text sticker with the same fixed background, text centred at 16sp, and the same remove-sticker
 * popup behaviour as the image sticker. StickerTouchListener handles its touches. onValuesChanged
 * creates the popup once and reuses it, placing it so its horizontal centre is at x and its bottom
 * edge, less the triangle height, sits above y.
 */
public class ZhouView extends AppCompatTextView implements FloatPairCallback {

    public Context context;
    public Resources resources;

    public ZhouView(Context context) {
        super(context);
        initView();
    }

    public ZhouView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ZhouView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public final void initView() {
        setOnTouchListener(new StickerTouchListener());
        context = getContext();
        resources = getResources();
        setBackgroundResource(R.drawable.awa_59);
        setGravity(Gravity.CENTER);
        // The single-argument setTextSize uses scaled pixels, so the size follows the user's font
        // scale.
        setTextSize(16);
    }

    public RemoveStickerPopup popup;

    @Override
    public void onValuesChanged(float x, float y) {
        if (popup == null) {
            popup = new RemoveStickerPopup(null, context, this);
        }
        // The vertical offset equals the popup's triangle height, so the pointer tip lands at y.
        popup.showAtLocation(this, Gravity.NO_GRAVITY, (int) (x - resources.getDimensionPixelSize(R.dimen.pop_view_size) / 2),
                (int) y - resources.getDimensionPixelSize(R.dimen.pop_triangle_view_height));
    }
}
