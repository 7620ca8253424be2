/*
 * Turns a FilterEffect into a new bitmap made from the source and hands it to the listener; NONE
 * hands back the source bitmap itself. apply draws the source once onto a fresh ARGB_8888 bitmap
 * through a colour matrix and either a geometric matrix or, for FISH_EYE, a warped mesh. It then
 * paints a full-size shader layer over the result and, for POSTERIZE, masks the pixels. Both
 * setSourceBitmap and setOnFilterResultListener must be called first, or setFilterEffect does
 * nothing.
 */
package com.norvinia.photo.fillter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import studio.editor.core.filter.FilterEffect;

import java.util.Random;

/**
 * Sits over the photo while a filter runs. Android's media effects need OpenGL, so each effect is
 * computed here on a Canvas: a colour matrix, a geometric matrix or mesh, and a shader drawn on top.
 * Every effect starts again from the source bitmap.
 */
public class ZhangView extends View {
    public interface OnFilterResultListener {
        void onFilterResult(Bitmap bitmap);
    }

    private static final int MESH = 16;
    private Bitmap source;
    private OnFilterResultListener listener;

    public ZhangView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        source = bitmap;
    }

    public void setOnFilterResultListener(OnFilterResultListener listener) {
        this.listener = listener;
    }

    public void setFilterEffect(FilterEffect effect) {
        if (source != null && listener != null) {
            listener.onFilterResult(effect == FilterEffect.NONE ? source : apply(source, effect));
        }
    }

    private static Bitmap apply(Bitmap src, FilterEffect effect) {
        int w = src.getWidth(), h = src.getHeight();
        // A quarter turn swaps width and height, so a 400×300 source gives a 300×400 result.
        boolean turn = effect == FilterEffect.ROTATE;
        Bitmap out = Bitmap.createBitmap(turn ? h : w, turn ? w : h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        ColorMatrix colors = new ColorMatrix();
        Matrix matrix = new Matrix();
        Paint top = new Paint();
        switch (effect) {
            case AUTO_FIX: colors.setSaturation(1.2f); colors.postConcat(scale(1.15f, 1.15f, 1.15f, -19, -19, -19)); break;
            case BRIGHTNESS: colors = scale(1.3f, 1.3f, 1.3f, 0, 0, 0); break;
            // Colour matrices work on 0..255 channel values. Here 128 maps to 1.5 × 128 − 64 = 128
            // and 200 maps to 236, so mid-grey stays put and other levels spread away from it.
            case CONTRAST: colors = scale(1.5f, 1.5f, 1.5f, -64, -64, -64); break;
            case DOCUMENTARY: colors.setSaturation(0); top.setShader(vignette(w, h)); break;
            // luminance runs from dark blue (32, 16, 96) to warm white (255, 224, 160)
            case DUE_TONE: colors.setSaturation(0); colors.postConcat(scale(223 / 255f, 208 / 255f, 64 / 255f, 32, 16, 96)); break;
            // Lifts black to 51 while white stays at 0.8 × 255 + 51 = 255.
            case FILL_LIGHT: colors = scale(0.8f, 0.8f, 0.8f, 51, 51, 51); break;
            case GRAIN: top.setShader(grain()); top.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY)); break;
            case GRAY_SCALE: colors.setSaturation(0); break;
            case LOMISH: colors = scale(1.3f, 1.3f, 1.3f, -38, -38, -38); top.setShader(vignette(w, h)); break;
            // Each channel becomes 255 minus itself, e.g. 40 becomes 215.
            case NEGATIVE: colors = scale(-1, -1, -1, 255, 255, 255); break;
            case SATURATE: colors.setSaturation(1.6f); break;
            case SEPIA: colors.set(new float[]{.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0}); break;
            case SHARPEN: top.setShader(highPass(src)); top.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY)); break;
            case TEMPERATURE: colors = scale(1.15f, 1f, 0.85f, 0, 0, 0); break;
            case TINT: colors = scale(0.8f, 0.8f, 0.8f, 51, 0, 51); break;
            case VIGNETTE: top.setShader(vignette(w, h)); break;
            case CROSS_PROCESS: colors = scale(1.2f, 1.1f, 0.8f, -25, -13, 25); break;
            // After greying, levels of 64 and below clamp to 0 and levels of 192 and above clamp
            // to 255.
            case BLACK_WHITE: colors.setSaturation(0); colors.postConcat(scale(2, 2, 2, -128, -128, -128)); break;
            case FLIP_HORIZONTAL: matrix.setScale(-1, 1, w / 2f, h / 2f); break;
            case FLIP_VERTICAL: matrix.setScale(1, -1, w / 2f, h / 2f); break;
            // Rotating 90° about the origin sends (x, y) to (−y, x), off the left edge; moving by
            // h brings it to (h − y, x), inside the h-wide result.
            case ROTATE: matrix.setRotate(90); matrix.postTranslate(h, 0); break;
            default: break;
        }
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Effects that set no colours keep the identity matrix, so the colour filter changes
        // nothing for them.
        paint.setColorFilter(new ColorMatrixColorFilter(colors));
        if (effect == FilterEffect.FISH_EYE) {
            // A 16 × 16 grid of cells needs 17 × 17 points, which fishEye lays out over the same w
            // × h area.
            canvas.drawBitmapMesh(src, MESH, MESH, fishEye(w, h), 0, null, 0, paint);
        } else {
            canvas.drawBitmap(src, matrix, paint);
        }
        if (top.getShader() != null) {
            // drawPaint covers the whole canvas with the shader, blended by OVERLAY for grain and
            // sharpen and drawn plainly over the picture for the vignettes.
            canvas.drawPaint(top);
        }
        if (effect == FilterEffect.POSTERIZE) {
            // four levels a channel: only the top two bits of each stay
            int[] pixels = new int[w * h];
            // Width w holds here because only ROTATE swaps the dimensions. A channel of 0x7F
            // becomes 0x40 and 0xFF becomes 0xC0.
            out.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] &= 0xFFC0C0C0;
            }
            out.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        return out;
    }

    private static ColorMatrix scale(float r, float g, float b, float offR, float offG, float offB) {
        // Rows are red, green, blue and alpha: each colour channel is multiplied by its factor and
        // shifted by its offset, and alpha passes through.
        return new ColorMatrix(new float[]{r, 0, 0, 0, offR, 0, g, 0, 0, offG, 0, 0, b, 0, offB, 0, 0, 0, 1, 0});
    }

    /** Clear in the middle, darkening to the corners. */
    private static Shader vignette(int w, int h) {
        // The radius is half the diagonal, so the darkest stop falls exactly at the corners, while
        // the inner half of the radius stays fully transparent.
        return new RadialGradient(w / 2f, h / 2f, (float) Math.hypot(w, h) / 2,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, 0xC0000000}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
    }

    /** Grey noise around mid-grey, overlaid so mid-grey leaves the photo as it is. */
    private static Shader grain() {
        int[] noise = new int[64 * 64];
        Random random = new Random();
        for (int i = 0; i < noise.length; i++) {
            // Grey levels from 96 to 159 fill a 64×64 tile, repeated over the picture, with new
            // noise on each call.
            int v = 96 + random.nextInt(64);
            noise[i] = Color.rgb(v, v, v);
        }
        Bitmap bitmap = Bitmap.createBitmap(noise, 64, 64, Bitmap.Config.ARGB_8888);
        return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /** Mid-grey plus half the difference between the source and its blur, for overlaying. */
    private static Shader highPass(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        // Blurs by shrinking to about a quarter and scaling back up; the +1 keeps each side at
        // least one pixel for tiny sources.
        Bitmap blur = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(src, w / 4 + 1, h / 4 + 1, true), w, h, true);
        Bitmap pass = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setAlpha(128);
        // The inverted blur drawn at half alpha over the source gives about (source + 255 − blur)
        // / 2 per channel.
        paint.setColorFilter(new ColorMatrixColorFilter(scale(-1, -1, -1, 255, 255, 255)));
        new Canvas(pass).drawBitmap(blur, 0, 0, paint);
        return new BitmapShader(pass, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    /** Mesh points pushed out from the centre (twice as large there), corners fixed. */
    private static float[] fishEye(int w, int h) {
        float[] mesh = new float[(MESH + 1) * (MESH + 1) * 2];
        float half = (float) Math.hypot(w, h) / 2;
        int i = 0;
        for (int y = 0; y <= MESH; y++) {
            for (int x = 0; x <= MESH; x++) {
                float dx = w * x / (float) MESH - w / 2f, dy = h * y / (float) MESH - h / 2f;
                // k is 2 at the centre and falls to 1 at the corners, whose distance is half; a
                // point halfway to a corner gets k = 1.5 and lands three quarters of the way
                // there.
                float k = 2 - (float) Math.hypot(dx, dy) / half;
                mesh[i++] = w / 2f + dx * k;
                mesh[i++] = h / 2f + dy * k;
            }
        }
        return mesh;
    }
}
