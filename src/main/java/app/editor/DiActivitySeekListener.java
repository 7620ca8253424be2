/*
 * Copies each seek bar progress value into the activity's borderWidth and then calls updateBorder.
 * The border is redrawn only after the new width has been stored.
 */
package app.editor;

import app.ui.listener.SeekBarListener;

import android.widget.SeekBar;

import com.norvinia.photo.tian.DiActivity;

public class DiActivitySeekListener extends SeekBarListener {
    public final DiActivity activity;

    public DiActivitySeekListener(DiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.borderWidth = progress;
        activity.updateBorder();
    }
}
