/*
 * Single shared touch listener that reports every touch event as consumed, so the view it is
 * attached to swallows all touches.
 */
package app.editor;

import android.view.MotionEvent;
import android.view.View;

public final class TouchBlocker implements View.OnTouchListener {
    public static final TouchBlocker INSTANCE = new TouchBlocker();

    private TouchBlocker() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        StickerEditorActivity.consumeTouch(view, event);
        return true;
    }
}
