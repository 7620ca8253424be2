/*
 * Draws a square view filled by one paint whose shader layers a center-cropped photo, cut by a
 * mask, under an overlay. setPhoto and setMaskAndOverlay store bitmaps and call refreshShader,
 * which builds nothing until all three bitmaps are present. onMeasure sets width and height to the
 * screen width and rebuilds the shader, so results depend on bitmaps and measurement in either
 * order. onDraw fills the whole view with the paint once measured.
 */
package com.norvinia.photo.huang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

public class RiView extends View {

    public Bitmap photo;
    public Bitmap mask;
    public Bitmap overlay;
    
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public DisplayMetrics dm = getResources().getDisplayMetrics();
    /**
     * Size the shaders are fitted to; zero until onMeasure runs.
     */
    public int width, height;
    public boolean measured;

    public final void refreshShader() {
        if (mask == null || photo == null || overlay == null) return;

        // The mask is stretched to exactly width by height, ignoring its aspect ratio.
        Shader maskShader = new BitmapShader(mask, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        maskShader.setLocalMatrix(createScaleMatrix(mask.getWidth(), mask.getHeight()));

        Shader photoShader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        int bitW = photo.getWidth();
        int bitH = photo.getHeight();

        // Center-crop the photo into the view area
        Matrix matrix = new Matrix();
        float scale;
        float transX = 0;
        float transY = 0;

        // Compares aspect ratios without division: the photo is relatively wider, so it is fitted
        // to the height and cropped at the sides. With a 1080x1080 view and a 2000x1000 photo,
        // scale is 1.08, the scaled width is 2160, and transX is -540.
        if ((bitW * height > width * bitH)) {
            scale = (float) height / (float) bitH;
            transX = (width - bitW * scale) * 0.5f;
        } else {
            scale = (float) width / (float) bitW;
            // Taller photos are fitted to the width and shifted up by half the overflow, so an
            // equal amount is cropped top and bottom.
            transY = (height - bitH * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
        // Translation is rounded to whole pixels after scaling, so it is applied in view
        // coordinates.
        matrix.postTranslate(Math.round(transX), Math.round(transY));
        photoShader.setLocalMatrix(matrix);
        
        Shader overlayShader = new BitmapShader(overlay, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        overlayShader.setLocalMatrix(createScaleMatrix(overlay.getWidth(), overlay.getHeight()));

        // XOR keeps each layer only where the other is transparent, so the photo shows through the
        // mask's transparent areas and is removed where both are opaque.
        ComposeShader cutPhotoShader = new ComposeShader(photoShader, maskShader, PorterDuff.Mode.XOR);

        // The overlay is drawn over the cut photo.
        ComposeShader shader = new ComposeShader(cutPhotoShader, overlayShader, PorterDuff.Mode.SRC_OVER);
        paint.setShader(shader);
        postInvalidate();
    }

    public RiView(Context context) {
        super(context);
        // A software layer is used so the nested ComposeShader is drawn without hardware
        // acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The colour shows as a solid white fill until a shader is set.
        paint.setColor(Color.WHITE);
    }

    public RiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint.setColor(Color.WHITE);
    }

    public RiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint.setColor(Color.WHITE);
    }

    public final Matrix createScaleMatrix(int bitmapWidth, int bitmapHeight) {
        Matrix matrix = new Matrix();
        // Each axis is scaled separately to fill width by height. Before measurement both factors
        // are zero.
        float scaleX = (float) width / bitmapWidth;
        float scaleY = (float) height / bitmapHeight;
        matrix.setScale(scaleX, scaleY);
        return matrix;
    }

    public final void setPhoto(Bitmap photo) {
        this.photo = photo;
        refreshShader();
    }

    public final void setMaskAndOverlay(Bitmap mask, Bitmap overlay) {
        this.mask = mask;
        this.overlay = overlay;
        refreshShader();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured)
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measured = true;
        // The size comes from the display width, not the measure specs, so the shaders assume a
        // square as wide as the screen.
        width = dm.widthPixels;
        height = width;
        // Bitmaps set before this pass got shaders built at zero size; they are built again here.
        refreshShader();
    }
}
