/*
 * Frame container that tracks which child sticker is selected through the activated state. A down
 * touch that no child consumes reaches this view's own listener and deactivates every child.
 * bringChildToFront marks only the given child as activated, then moves it to the end of the child
 * list so it draws on top.
 */
package com.norvinia.photo.huang;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class YingView extends FrameLayout {

    public YingView(@NonNull Context context) {
        super(context);
        initTouchListener();
    }

    public YingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    public YingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchListener();
    }

    public void deselectAll() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setActivated(false);
        }
    }

    @Override
    public void bringChildToFront(View child) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            view.setActivated(child == view);
        }
        super.bringChildToFront(child);
    }

    public final void initTouchListener() {
        // Lets simultaneous pointers be dispatched to different children.
        setMotionEventSplittingEnabled(true);
        setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                deselectAll();
            }
            // Returning false leaves the touch unconsumed after deselecting.
            return false;
        });
    }
}
