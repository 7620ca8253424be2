package app.ui.listener;

import a5p3JNL.gbf.Ih7.BSdJ2q.v008bdyq.P9VX;
import a5p3JNL.gbf.Ih7.ldrAy.ABzIOA.E2SvgvDY;
import a5p3JNL.gbf.Ih7.ldrAy.nQS;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public class BitmapLoadListener implements nQS<Bitmap> {
    @Override
    public boolean Ih7(@Nullable  P9VX model, Object resource, E2SvgvDY<Bitmap> target, boolean isFirstResource) {
        // Always returns false, and none of the arguments are read.
        return false;
    }


}
