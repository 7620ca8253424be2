// Stand-in for com.jackandphantom.circularprogressbar.CircleProgressbar (not served from a registry): draws progress out of max as an arc.
package com.jackandphantom.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private float maxProgress = 100;

    /**
     * Ignores attrs past the superclass, with a fixed red 6 dp stroke, while the library reads its
     * colours and widths from its own XML attributes.
     */
    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.RED);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        float sweep = maxProgress <= 0 ? 0 : 360 * Math.min(1, Math.max(0, progress / maxProgress));
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, -90, sweep, false, paint);
    }
}
