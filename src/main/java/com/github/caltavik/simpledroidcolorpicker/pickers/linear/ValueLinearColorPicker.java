/*
 * Draws a rounded bar shaded from black to the current hue and saturation at full value, with a
 * round handle placed along it by value. Touches set value from the x position, recolour the
 * handle and report the colour to the listener; setColor and setHsv set all three components from
 * outside. Drawing, shading and touch all share one track from left() to right().
 */
package com.github.caltavik.simpledroidcolorpicker.pickers.linear;

import tools.android.support.common.helper.ImageHelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.caltavik.simpledroidcolorpicker.pickers.ColorPicker;

/**
 * A horizontal value slider: black on the left, the colour at full value on the right.
 */
public class ValueLinearColorPicker extends ColorPicker {

    public ValueLinearColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ValueLinearColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The track runs between the handle's centre positions, so the handle never leaves the view.
    private float left() {
        // e.g. with no padding, a 24 px handle and a 2 px stroke the track starts at 0 + 12 + 2 =
        // 14.
        return getPaddingLeft() + handleSize / 2f + handleStrokePaint.getStrokeWidth();
    }

    private float right() {
        return getWidth() - getPaddingRight() - handleSize / 2f - handleStrokePaint.getStrokeWidth();
    }

    public void setHsv(float hue, float saturation, float value) {
        this.hue = hue;
        this.saturation = saturation;
        this.value = value;
        updateShader();
        handlePaint.setColor(getColor());
        invalidate();
    }

    @Override
    public void setColor(int color) {
        setHsv(ImageHelper.hue(color), ImageHelper.saturation(color), ImageHelper.value(color));
    }

    public void updateShader() {
        // Before layout the width is 0 and the track ends mean nothing; onSizeChanged calls this
        // again once the size is known. The gradient ignores value, so changing value alone needs
        // no new shader.
        if (getWidth() > 0) {
            huePaint.setShader(new LinearGradient(left(), 0, right(), 0, Color.BLACK,
                    ImageHelper.hsvToColor(hue, saturation, 1f), Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the handle plus its stroke on both sides plus vertical padding; the width takes
        // what the parent offers.
        final int height = handleSize + 2 * (int) handleStrokePaint.getStrokeWidth() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    public void onDraw(Canvas canvas) {
        final float barHalf = handleSize / 4f;
        canvas.drawRoundRect(left(), centerY - barHalf, right(), centerY + barHalf, barHalf, barHalf, huePaint);
        // e.g. a track from 14 to 214 and value 0.5 put the handle at 114.
        final float handleX = left() + value * (right() - left());
        canvas.drawCircle(handleX, centerY, handleSize / 2f, handlePaint);
        canvas.drawCircle(handleX, centerY, handleSize / 2f, handleStrokePaint);
    }

    @Override
    public void onTouch(int action, float x, float y) {
        // DOWN, MOVE and UP all go on to set the value below; every other action returns here.
        if (action == MotionEvent.ACTION_DOWN) {
            if (getParent() != null) {
                // Keeps a scrolling parent from taking a horizontal drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return;
        }
        final float width = right() - left();
        // Clamped to 0..1: a touch left of the track gives 0, one past its right end gives 1. A
        // track of zero or negative width keeps the old value instead of dividing by it.
        value = width <= 0 ? value : Math.max(0f, Math.min(1f, (x - left()) / width));
        final int color = getColor();
        handlePaint.setColor(color);
        invalidate();
        if (colorListener != null) {
            colorListener.onColorChanged(color);
        }
    }
}
