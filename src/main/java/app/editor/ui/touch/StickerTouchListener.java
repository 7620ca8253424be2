package app.editor.ui.touch;

import app.ui.listener.FloatPairCallback;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.norvinia.photo.collage.Vector2D;
import com.norvinia.photo.huang.XuanView;

/**
 * Moves a sticker view: one finger drags it, two fingers scale and rotate it. A touch brings it to
 * the front, and a tap asks it for its popup at the tap's screen point.
 */
public class StickerTouchListener implements View.OnTouchListener {
    private int firstId = -1, secondId = -1;
    private float lastX, lastY, lastSpan;
    private final Vector2D lastVector = new Vector2D();
    private boolean tap;
    private float downRawX, downRawY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Positions are taken in the parent's frame, which stays put while the view moves, scales
        // and rotates under the fingers.
        final MotionEvent e = MotionEvent.obtain(event);
        e.transform(view.getMatrix());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.bringToFront();
                tap = true;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                track(e, -1);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tap = false;
                track(e, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                track(e, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (Math.hypot(event.getRawX() - downRawX, event.getRawY() - downRawY) > slop) {
                    tap = false;
                }
                move(view, e);
                break;
            case MotionEvent.ACTION_UP:
                if (tap) {
                    showPopup(view, event.getRawX(), event.getRawY());
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                tap = false;
                break;
        }
        e.recycle();
        return true;
    }

    /** Follows the first two pointers other than the one at skipIndex (-1 skips none). */
    private void track(MotionEvent e, int skipIndex) {
        firstId = -1;
        secondId = -1;
        for (int i = 0; i < e.getPointerCount() && secondId == -1; i++) {
            if (i == skipIndex) {
                continue;
            }
            if (firstId == -1) {
                firstId = e.getPointerId(i);
                lastX = e.getX(i);
                lastY = e.getY(i);
            } else {
                secondId = e.getPointerId(i);
                lastVector.set(e.getX(i) - lastX, e.getY(i) - lastY);
                lastSpan = lastVector.length();
            }
        }
    }

    private void move(View view, MotionEvent e) {
        final int first = e.findPointerIndex(firstId);
        if (first < 0) {
            return;
        }
        final float x = e.getX(first);
        final float y = e.getY(first);
        final int second = secondId == -1 ? -1 : e.findPointerIndex(secondId);
        if (second < 0) {
            view.setTranslationX(view.getTranslationX() + x - lastX);
            view.setTranslationY(view.getTranslationY() + y - lastY);
        } else {
            final Vector2D vector = new Vector2D();
            vector.set(e.getX(second) - x, e.getY(second) - y);
            final float span = vector.length();
            if (lastSpan > 0 && span > 0) {
                view.setScaleX(view.getScaleX() * span / lastSpan);
                view.setScaleY(view.getScaleY() * span / lastSpan);
                // angleBetween normalizes both vectors in place; only their directions are kept.
                view.setRotation(view.getRotation() + Vector2D.angleBetween(lastVector, vector));
            }
            lastVector.set(vector);
            lastSpan = span;
        }
        lastX = x;
        lastY = y;
    }

    private static void showPopup(View view, float rawX, float rawY) {
        if (view instanceof FloatPairCallback) {
            ((FloatPairCallback) view).onValuesChanged(rawX, rawY);
        } else if (view instanceof XuanView) {
            ((XuanView) view).showPopup(rawX, rawY);
        }
    }
}
