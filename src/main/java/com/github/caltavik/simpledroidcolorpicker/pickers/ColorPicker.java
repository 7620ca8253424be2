package com.github.caltavik.simpledroidcolorpicker.pickers;

import tools.android.support.common.helper.ImageHelper;

import app.colorpicker.core.picker.listener.OnColorChangedListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.caltavik.simpledroidcolorpicker.R$styleable;

/**
 * Base of the pickers: keeps the colour as hue (degrees 0..360), saturation and value (0..1), the
 * paints of the colour area and the handle, and hands touches to onTouch in view coordinates.
 */
public abstract class ColorPicker extends View {
    /** Hues from red round to red again, for sweep or linear hue gradients. */
    public static final int[] HUE_COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    public Paint huePaint;
    public Paint handlePaint;
    public Paint handleStrokePaint;
    public int handleStrokeColor;
    public float hue;
    public float saturation;
    public float value;
    public float centerX;
    public float centerY;
    public int handleSize;
    /** The handle's touch target: a press within half of it grabs the handle. */
    public int size;
    public boolean touchingHandle;
    public OnColorChangedListener colorListener;

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R$styleable.ColorPicker, defStyle, 0);
        try {
            handleStrokeColor = a.getColor(R$styleable.ColorPicker_handleStrokeColor, Color.WHITE);
            hue = a.getFloat(R$styleable.ColorPicker_hue, 0f);
            saturation = a.getFloat(R$styleable.ColorPicker_saturation, 1f);
            value = a.getFloat(R$styleable.ColorPicker_value, 1f);
        } finally {
            a.recycle();
        }
        // Attributes come first: subclasses read hue, saturation and value in init().
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init() {
        handleSize = dp(24);
        size = dp(36);
        huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(getColor());
        handleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleStrokePaint.setStyle(Paint.Style.STROKE);
        handleStrokePaint.setStrokeWidth(dp(2));
        handleStrokePaint.setColor(handleStrokeColor);
    }

    public int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public int getMaxPadding() {
        return Math.max(Math.max(getPaddingLeft(), getPaddingRight()), Math.max(getPaddingTop(), getPaddingBottom()));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onTouch(event.getActionMasked(), event.getX(), event.getY());
        return true;
    }

    /** Gets MotionEvent.ACTION_DOWN, ACTION_MOVE, ACTION_UP and the like with view coordinates. */
    public abstract void onTouch(int action, float x, float y);

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        colorListener = listener;
    }

    public abstract void setColor(int color);

    public int getColor() {
        return ImageHelper.hsvToColor(hue, saturation, value);
    }
}
