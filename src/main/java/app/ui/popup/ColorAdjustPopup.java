/*
 * Popup with hue, brightness and saturation sliders that recolours the anchor ImageView. When a
 * drag starts, the anchor's current bitmap is captured once as the source. When a drag ends, the
 * moved slider's matrix is rebuilt and the three matrices are combined. The source is then redrawn
 * through that filter into a new bitmap shown in the anchor. Each slider's matrix persists between
 * drags, so the result reflects all three current settings applied to the untouched source.
 */
package app.ui.popup;

import app.ui.listener.SeekBarListener;
import tools.android.support.common.helper.ImageHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.norvinia.collageeditor.photo.R;

public class ColorAdjustPopup extends BasePopup {
    /**
     * Captured on the first drag and then kept, so every redraw starts from the unadjusted image
     * and adjustments do not pile up.
     */
    public Bitmap sourceBitmap;
    /**
     * The three matrices stay null until their slider is first released; null means no change for
     * that channel.
     */
    public ColorMatrix saturationMatrix;
    public ColorMatrix lumMatrix;
    public ColorMatrix hueMatrix;

    public SeekBar hueSeekBar;
    public SeekBar lumSeekBar;
    public SeekBar saturationSeekBar;

    /**
     * Only drag start and stop are handled, so the image updates when a slider is released and not
     * while it moves.
     */
    public SeekBarListener seekListener = new SeekBarListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.hueSeekBar:
                    setHueMatrix(seekBar.getProgress());
                    break;
                case R.id.lumSeekBar:
                    setLumMatrix(seekBar.getProgress());
                    break;
                case R.id.saturationSeekBar:
                    setSaturationMatrix(seekBar.getProgress());
                    break;
            }
            // Combined in the order hue, then saturation, then brightness.
            ColorMatrix totalMatrix = getTotalMatrix(hueMatrix, saturationMatrix, lumMatrix);
            // A new ARGB_8888 bitmap the size of the source is created on every release, and the
            // source itself is never drawn over.
            Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(totalMatrix);
            paint.setColorFilter(filter);
            canvas.drawBitmap(sourceBitmap, 0, 0, paint);
            // The anchor must be an ImageView, since it is cast here.
            if (anchorView != null) {
                ((ImageView) anchorView).setImageBitmap(resultBitmap);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The source is captured only while it is null. Clearing it from outside makes the
            // next drag capture the anchor's current image.
            if (anchorView != null && sourceBitmap == null) {
                sourceBitmap = ImageHelper.getBitmap((ImageView) anchorView);
            }
        }

    };

    private void setHueMatrix(int progress) {
        hueMatrix = getHueMatrix(progress);
    }

    private void setLumMatrix(int progress) {
        lumMatrix = getLumMatrix(progress);
    }

    private void setSaturationMatrix(int progress) {
        saturationMatrix = getSaturationMatrix(progress);
    }

    /**
     * The anchor passed here is the image that every adjustment reads from and writes to.
     */
    public ColorAdjustPopup(Activity activity, Context context, View anchor) {
        super(activity, context, anchor, R.layout.yu_view, ViewGroup.LayoutParams.MATCH_PARENT);
        hueSeekBar = findView(R.id.hueSeekBar);
        hueSeekBar.setOnSeekBarChangeListener(seekListener);
        lumSeekBar = findView(R.id.lumSeekBar);
        lumSeekBar.setOnSeekBarChangeListener(seekListener);
        saturationSeekBar = findView(R.id.saturationSeekBar);
        saturationSeekBar.setOnSeekBarChangeListener(seekListener);
    }

    private static ColorMatrix getHueMatrix(int progress) {
        // Progress is clamped to -180..180 degrees. For example, 90 gives cos 0 and sin 1, a
        // quarter turn of hue.
        if (progress > 180) {
            progress = 180;
        }

        if (progress < -180) {
            progress = -180;
        }
        double value = Math.toRadians(progress);
        float cos = (float) Math.cos(value);
        float sin = (float) Math.sin(value);
        ColorMatrix mHueMatrix = new ColorMatrix();
        // Rotates the hue about the grey axis with luminance weights 0.213, 0.715 and 0.072, so
        // greys stay grey.
        mHueMatrix.set(new float[]{
                0.213f + cos * 0.787f - sin * 0.213f, 0.715f - cos * 0.715f - sin * 0.715f, 0.072f - cos * 0.072f + sin * 0.928f, 0, 0,
                0.213f - cos * 0.213f + sin * 0.143f, 0.715f + cos * 0.285f + sin * 0.140f, 0.072f - cos * 0.072f - sin * 0.283f, 0, 0,
                0.213f - cos * 0.213f - sin * 0.787f, 0.715f - cos * 0.715f + sin * 0.715f, 0.072f + cos * 0.928f + sin * 0.072f, 0, 0,
                0, 0, 0, 1, 0});
        return mHueMatrix;
    }

    /**
     * postConcat applies each matrix after the previous one, so matrix1 acts first. Null matrices
     * are skipped, and if all are null the result is the identity.
     */
    private static ColorMatrix getTotalMatrix(ColorMatrix matrix1, ColorMatrix matrix2, ColorMatrix matrix3) {

        ColorMatrix totalMatrix = new ColorMatrix();
        if (matrix1 != null)
            totalMatrix.postConcat(matrix1);
        if (matrix2 != null)
            totalMatrix.postConcat(matrix2);
        if (matrix3 != null)
            totalMatrix.postConcat(matrix3);
        return totalMatrix;
    }

    private static ColorMatrix getSaturationMatrix(int progress) {
        // Progress 100 gives 1, which leaves colours unchanged, 0 gives full grey, and 200 doubles
        // the saturation.
        float value = progress / 100f;
        ColorMatrix mSaturationMatrix = new ColorMatrix();
        mSaturationMatrix.setSaturation(value);
        return mSaturationMatrix;
    }

    private static ColorMatrix getLumMatrix(int progress) {
        // Red, green and blue are scaled by progress/100 while alpha is left alone. For example,
        // 50 halves the brightness.
        float value = progress / 100f;
        ColorMatrix mLumMatrix = new ColorMatrix();
        mLumMatrix.setScale(value, value, value, 1);
        return mLumMatrix;
    }
}
