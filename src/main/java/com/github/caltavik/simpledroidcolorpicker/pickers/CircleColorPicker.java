/*
 * Draws a circular hue and saturation wheel with a draggable handle, and turns handle positions
 * into colors. onSizeChanged fixes the wheel radius and places the handle from the current hue and
 * saturation. onTouch either drags the handle or, for a tap inside the wheel, uses animateTo to
 * slide the handle there. Touch and animation moves pass through setHandlePosition, which converts
 * the point back to hue and saturation, recolors the handle, redraws, and notifies the color
 * listener and an optional linked value picker. Brightness is not part of the wheel position: it
 * is kept in value and shown as an overlay whose alpha is 1 - value.
 */
package com.github.caltavik.simpledroidcolorpicker.pickers;

import tools.android.support.common.helper.ImageHelper;

import app.colorpicker.core.picker.listener.OnColorChangedListener;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.caltavik.simpledroidcolorpicker.pickers.linear.ValueLinearColorPicker;

public class CircleColorPicker extends ColorPicker {
    /**
     * Handle position relative to the wheel's center, not to the view, because onDraw translates
     * the canvas to the center before drawing it.
     */
    public float handleX;
    public float handleY;
    public Paint saturationPaint;
    public Paint valuePaint;
    /**
     * Wheel radius in pixels, set in onSizeChanged, and saturation is the handle's distance from
     * the center divided by this.
     */
    public float radius;
    /**
     * Optional linked brightness picker that setHandlePosition keeps in sync, and null means no
     * link.
     */
    public ValueLinearColorPicker valuePicker;

    public CircleColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircleColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        // The sweep gradient is centered at (0, 0) because onDraw draws the wheel after
        // translating the canvas to the view's center.
        huePaint.setShader(new SweepGradient(0, 0, HUE_COLORS, null));
        saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A paint's default color is black, so this alpha darkens the wheel by how far value is
        // below 1, e.g. value 0.5 gives (int) 127.5 = 127, and value 1 gives 0, which means no
        // overlay.
        valuePaint.setAlpha((int) ((1 - value) * 255));
        if (isInEditMode()) {
            handlePaint.setColor(Color.RED);
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // move circle with hue/saturation gradient to the center
        canvas.translate(centerX, centerY);
        // hue sweep gradient
        canvas.drawCircle(0, 0, radius, huePaint);
        // saturation gradient (white center fading out)
        canvas.drawCircle(0, 0, radius, saturationPaint);
        // fade out with current value as alpha
        canvas.drawCircle(0, 0, radius + 1, valuePaint);
        // picker handle
        canvas.drawCircle(handleX, handleY, handleSize / 2f, handlePaint);
        // handle stroke
        canvas.drawCircle(handleX, handleY, handleSize / 2f, handleStrokePaint);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The view is always square, sized to the smaller of the two offered sizes, e.g. 800 by
        // 600 gives 600 by 600, and the measure spec modes are not consulted.
        final int smallerSize = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(smallerSize, smallerSize);
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius leaves room for padding, half the handle and half its stroke, so a handle at
        // full saturation still fits inside the view.
        radius = Math.min(centerX, centerY) - getMaxPadding() - (handleSize / 2f) - (handleStrokePaint.getStrokeWidth() / 2);
        // Converts hue in degrees and saturation as a fraction of the radius into a point, e.g.
        // hue 90, saturation 0.5 and radius 200 give (0, 100), which is below the center because
        // screen y grows downward.
        handleX = (float) Math.cos(Math.toRadians(hue)) * saturation * radius;
        handleY = (float) Math.sin(Math.toRadians(hue)) * saturation * radius;
        // Runs from opaque white at the center to fully transparent white at the rim, so the
        // center reads as saturation 0, and it depends on radius, which is why it is rebuilt on
        // every size change.
        saturationPaint.setShader(new RadialGradient(0, 0, radius, 0xFFFFFFFF, 0xFFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    public void onTouch(final int action, float x, float y) {
        // subtract center coordinates to make them relative
        x -= centerX;
        y -= centerY;
        // distance from center
        final float distance = ImageHelper.distance(x, y, 0f, 0f);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A drag only starts when the finger goes down within size / 2 of the handle, and
                // size is not set in this class.
                touchingHandle = ImageHelper.distance(x, y, handleX, handleY) < size / 2f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchingHandle) {
                    final double angle = ImageHelper.angleRad(0, 0, x, y);
                    // The handle keeps the finger's angle but its distance is capped at radius,
                    // e.g. a finger 300 px out on a 200 px wheel puts the handle on the rim, so
                    // saturation never exceeds 1 while dragging.
                    setHandlePosition((float) Math.cos(angle) * Math.min(distance, radius), (float) Math.sin(angle) * Math.min(distance, radius));
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap that did not start on the handle moves the handle to the tap point only
                // when that point lies inside the wheel, and taps outside are ignored.
                if (!touchingHandle) {
                    // finger not on handle, move handle to current position
                    if (distance < radius) {
                        // touching inside circle
                        animateTo(x, y);
                    }
                } else {
                    // Ends the drag, so the next gesture needs a fresh ACTION_DOWN on the handle.
                    touchingHandle = false;
                }
                break;
        }
    }

    public void animateTo(final float x, final float y) {
        // Moves the handle from its current point to the target in a straight line, and since both
        // ends are inside the wheel the whole path is too. The names x and y are only keys for
        // reading the animated values back.
        final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("x", handleX, x),
                PropertyValuesHolder.ofFloat("y", handleY, y));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final float handleX = (Float) animation.getAnimatedValue("x");
                final float handleY = (Float) animation.getAnimatedValue("y");
                // Each frame goes through setHandlePosition, so the listener and the value picker
                // are notified on every frame, not just at the end.
                CircleColorPicker.this.setHandlePosition(handleX, handleY);
            }
        });
        animator.start();
    }

    public void setHandlePosition(final float x, final float y) {
        handleX = x;
        handleY = y;
        // Hue and saturation are recomputed from the point, so they match where the handle is
        // drawn, while value is left unchanged.
        hue = ImageHelper.angle(0, 0, x, y);
        saturation = ImageHelper.distance(0, 0, x, y) / radius;
        final int color = ImageHelper.hsvToColor(hue, saturation, value);
        handlePaint.setColor(color);
        invalidate();
        if (colorListener != null) {
            colorListener.onColorChanged(color);
        }
        if (valuePicker != null) {
            valuePicker.setHsv(hue, saturation, value);
        }
    }

    @Override
    public void setColor(final int color) {
        final float colorHue = ImageHelper.hue(color);
        final float colorSaturation = ImageHelper.saturation(color);
        final float targetX = (float) Math.cos(Math.toRadians(colorHue)) * colorSaturation * radius;
        final float targetY = (float) Math.sin(Math.toRadians(colorHue)) * colorSaturation * radius;
        // Value is applied at once, but hue and saturation only change as the animation frames
        // call setHandlePosition.
        value = ImageHelper.value(color);
        valuePaint.setAlpha((int) ((1 - value) * 255));
        animateTo(targetX, targetY);
    }

    public void setValueLinearColorPicker(final ValueLinearColorPicker valuePicker) {
        this.valuePicker = valuePicker;
        if (valuePicker != null) {
            // Pushes the current color to the newly linked picker before listening to it, so both
            // start in step.
            valuePicker.setHsv(hue, saturation, value);
            valuePicker.setOnColorChangedListener(new OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    // Only the brightness is taken from the reported color, so hue and saturation
                    // stay as the wheel set them, but the handle is painted with the reported
                    // color as it is.
                    value = ImageHelper.value(color);
                    valuePaint.setAlpha((int) ((1 - value) * 255));
                    CircleColorPicker.this.handlePaint.setColor(color);
                    CircleColorPicker.this.invalidate();
                }
            });
        }
    }
}
