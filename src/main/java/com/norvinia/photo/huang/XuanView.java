/*
 * Image sticker that opens a main-menu popup for its slot. bind must supply the activity, slot
 * position and callback before showPopup, because the activity is passed when the popup is first
 * created. showPopup reports the position to the callback, then shows the popup, created once and
 * reused, with its centre at x and its top at y. StickerTouchListener handles touches.
 */
package com.norvinia.photo.huang;

import app.ui.listener.IntCallback;
import app.ui.popup.MainMenuPopup;
import app.editor.ui.touch.StickerTouchListener;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatImageView;

import com.norvinia.collageeditor.photo.R;

public class XuanView extends AppCompatImageView {
    public Activity activity;
    public Context context;
    public int position;
    public MainMenuPopup popup;
    public Resources resources;
    public IntCallback listener;

    public XuanView(Context context) {
        super(context);
        init();
    }

    public XuanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XuanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void bind(Activity activity, int position, IntCallback listener) {
        this.activity = activity;
        this.position = position;
        this.listener = listener;
    }

    public void showPopup(float x, float y) {
        if (listener != null) {
            listener.onIndexChanged(position);
        }
        if (popup == null) {
            popup = new MainMenuPopup(activity, context, this);
        }
        // Subtracts half the popup width so the popup is centred horizontally on x. The half-width
        // is integer-divided before subtracting.
        popup.showAtLocation(this, Gravity.NO_GRAVITY, (int) (x - resources.getDimensionPixelSize(R.dimen.pop_view_size) / 2), (int) y);
    }

    public final void init() {
        setOnTouchListener(new StickerTouchListener());
        context = getContext();
        resources = getResources();
    }
}
