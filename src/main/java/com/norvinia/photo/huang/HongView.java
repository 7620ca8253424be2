/*
 * Turns an image view into a free-hand clipping surface: touches collect view-coordinate points
 * into touchPoints, and onDraw shows them as a red trail while drawing and as a translucent fill
 * once the gesture ends. Closing the path shows the confirm control in every registered activity,
 * and hiding happens on any other redraw. clipAndDeliver then runs on a background pool, crops the
 * displayed image to the points' bounding box, masks it with the traced path, and posts the result
 * back to the activities. touchPoints and pathClosed are the state shared between touch handling,
 * drawing and clipping.
 */
package com.norvinia.photo.huang;

import app.concurrent.BackgroundExecutors;
import app.ui.listener.BitmapLoadListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.norvinia.collageeditor.photo.R;
import com.norvinia.photo.tian.RiActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Free-hand clipping tool
 */
public class HongView extends AppCompatImageView {

    public Context context;

    /**
     * Its colour is switched on every draw: red while the path is open, translucent white once it
     * is closed.
     */
    public Paint strokePaint = new Paint();
    public Paint transparentPaint = new Paint();
    /**
     * Stays null until the asynchronous load finishes, and onDraw skips the cursor until then.
     */
    public Bitmap cursorBitmap;
    /**
     * Null until the first addListener call; both setControlsVisible and the delivery step return
     * early while it is null.
     */
    public List<ActivityRef> listeners;
    /**
     * Synchronized because the UI thread appends points while the background clip reads and clears
     * them.
     */
    public List<Point> touchPoints =
            Collections.synchronizedList(new ArrayList<Point>());

    // if path is closed, show "Okay" button
    public boolean pathClosed = false;
    public DisplayMetrics displayMetrics;

    /**
     * Called by every constructor. Stroke width is 2dp rounded, so a density of 3.0 gives (int)
     * 6.5 = 6 pixels. Any exception is swallowed, which can leave later fields unset.
     */
    public final void init() {
        try {
            context = getContext();
            displayMetrics = getResources().getDisplayMetrics();
            strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            strokePaint.setStrokeWidth(
                    (int) (2.0F * context.getResources().getDisplayMetrics().density + 0.5F));
            strokePaint.setColor(Color.RED);
            strokePaint.setAntiAlias(true);
            transparentPaint.setColor(Color.parseColor("#00ffffff"));
            transparentPaint.setAntiAlias(true);
            setScaleType(ScaleType.CENTER_CROP);

            RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().load(R.drawable.awa_46);

            requestBuilder.listener(new BitmapLoadListener() {
                @Override
                public boolean onResourceReady(Bitmap resource, Object model,
                                   Target<Bitmap> target,
                                   DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide finish the request normally after the bitmap is
                    // stored.
                    cursorBitmap = resource;
                    return false;
                }
            });

            // Requests a 64dp square, so a density of 2.0 asks for 128 by 128 pixels.
            requestBuilder.submit((int) (displayMetrics.density * 64),
                    (int) (displayMetrics.density * 64));

        } catch (Exception e) {
        }
    }

    /**
     * Gives the smallest x, raised to 0 when negative but with no upper limit; points at x -5 and
     * 40 give 0. With no points it stays Integer.MAX_VALUE, so callers first check that the list
     * is not empty.
     */
    private int getClipLeft() {
        int clipLeft = Integer.MAX_VALUE;
        for (Point p : touchPoints)
            if (clipLeft > p.x)
                clipLeft = p.x;
        if (clipLeft < 0)
            clipLeft = 0;
        return clipLeft;
    }

    /**
     * Gives the largest x, raised to 0 when negative and lowered to the view's width. With no
     * points it returns 0.
     */
    private int getClipRight() {
        int clipRight = Integer.MIN_VALUE;
        for (Point p : touchPoints)
            if (clipRight < p.x)
                clipRight = p.x;
        if (clipRight < 0)
            clipRight = 0;
        if (clipRight > getWidth())
            clipRight = getWidth();
        return clipRight;
    }

    /**
     * Same rule as getClipLeft, applied to y.
     */
    private int getClipTop() {
        int clipTop = Integer.MAX_VALUE;
        for (Point p : touchPoints)
            if (clipTop > p.y)
                clipTop = p.y;
        if (clipTop < 0)
            clipTop = 0;
        return clipTop;
    }

    /**
     * Same rule as getClipRight, applied to y and the view's height.
     */
    private int getClipBottom() {
        int clipBottom = Integer.MIN_VALUE;
        for (Point p : touchPoints)
            if (clipBottom < p.y)
                clipBottom = p.y;
        if (clipBottom < 0)
            clipBottom = 0;
        if (clipBottom > getHeight())
            clipBottom = getHeight();
        return clipBottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled view, or a hidden view or parent, passes touches on. The parent must be a
        // FrameLayout or null, or the cast below throws.
        if (!isEnabled())
            return false;

        boolean visibility = getVisibility() == VISIBLE;
        FrameLayout rootLayout = (FrameLayout) this.getParent();

        if (rootLayout != null) {
            visibility = visibility
                    && rootLayout.getVisibility() == VISIBLE;
        }

        if (!visibility)
            return false;

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        // The action is not masked, so extra-pointer actions match no case and only trigger a
        // redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press starts a new outline, discarding the previous points and reopening
                // the path.
                touchPoints.clear();
                touchPoints.add(new Point(touchX, touchY));
                pathClosed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                touchPoints.add(new Point(touchX, touchY));
                break;
            // Lifting the finger closes the path, so the next draw fills it and shows the
            // controls. Cancel closes it without adding a point.
            case MotionEvent.ACTION_UP:
                touchPoints.add(new Point(touchX, touchY));
                pathClosed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                pathClosed = true;
                break;
        }

        postInvalidate();
        // Returning true keeps this view receiving the move and up events of the gesture.
        return true;
    }

    public HongView(Context context) {
        super(context);

        init();
    }

    public HongView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public HongView(Context context, @Nullable AttributeSet attrs,
                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void setControlsVisible(boolean visible) {
        if (listeners == null)
            return;

        for (ActivityRef listener : listeners) {
            // Each listener's activity must contain a view with this id; GONE also removes it from
            // layout.
            listener.activity.findViewById(R.id.okay_clip_root)
                    .setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Maps a rectangle in view coordinates onto the bitmap as shown under CENTER_CROP. Any
     * failure, such as a drawable that is not a BitmapDrawable or a rectangle outside the scaled
     * image, returns null.
     */
    public final Bitmap cropBitmap(int x, int y, int width, int height) {
        Bitmap result = null;
        try {

            // Get original bitmap
            BitmapDrawable drawable = (BitmapDrawable) getDrawable();
            Bitmap bitmap = drawable.getBitmap();

            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            int viewWidth = getWidth();
            int viewHeight = getHeight();

            // The view uses CENTER_CROP: the bitmap is scaled to fill the view
            // and centred, so compute the scale and the offset of the shown image.
            float scale;
            float leftMargin = 0;
            float topMargin;
            // Compares aspect ratios by cross-multiplying. For a 2000x1000 bitmap in a 1000x1000
            // view, 2,000,000 > 1,000,000, so scale is 1.0 and leftMargin is (1000 - 2000) / 2 =
            // -500: half the overflow is cut off each side.
            if (originalWidth * viewHeight > viewWidth * originalHeight) {
                scale = (float) viewHeight / originalHeight;
                leftMargin = (viewWidth - originalWidth * scale) * 0.5f;
                topMargin = 0;
            } else {
                scale = (float) viewWidth / originalWidth;
                topMargin = (viewHeight - originalHeight * scale) * 0.5f;
            }

            // Create matrix for the displayed scale and offset
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(Math.round(leftMargin), Math.round(topMargin));

            // Create bitmap at the displayed size
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);

            // Return bitmap after fitting the clipping size
            result = Bitmap.createBitmap(scaled, (int) (x - leftMargin),
                    (int) (y - topMargin), width, height);

        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Take the current touchPoints and produce a clipped image. Delivers the
     * result to listeners.
     */
    public final void clipAndDeliver() {
        BackgroundExecutors.pool.submit(() -> {
            // The list is held for the whole clip, so the UI thread neither changes the points
            // while they are read nor starts a new stroke that the clear below would erase.
            synchronized (touchPoints) {
                try {
                    // A lone point passes this check but gives a zero-sized box, which the check
                    // below rejects.
                    if (touchPoints.size() < 1)
                        return;

                    int clipLeft = getClipLeft();
                    int clipTop = getClipTop();
                    int clipRight = getClipRight();
                    int clipBottom = getClipBottom();

                    Rect clipRect = new Rect(clipLeft, clipTop, clipRight, clipBottom);

                    // Zero when all points share an x or a y, for example a vertical stroke, and
                    // then nothing is clipped.
                    int clipWidth = Math.abs(clipRect.left - clipRect.right);
                    int clipHeight = Math.abs(clipRect.top - clipRect.bottom);

                    if (clipWidth <= 0 || clipHeight <= 0)
                        return;

                    Bitmap bitmap =
                            cropBitmap(clipLeft, clipTop, clipWidth, clipHeight);

                    // Setup paint brush and bitmap for drawing onto
                    Paint brush = new Paint();
                    brush.setAntiAlias(true);
                    brush.setStyle(Paint.Style.FILL_AND_STROKE);
                    brush.setColor(Color.WHITE);

                    // The mask canvas matches the crop exactly, so mask and crop align at 0,0.
                    final Bitmap clipped =
                            Bitmap.createBitmap(clipWidth, clipHeight, Bitmap.Config.ARGB_8888);
                    final Canvas clippedCan = new Canvas(clipped);

                    Path touchPath = new Path();

                    // convert the coordinates to area of crop offset so path starts at 0,0
                    touchPath
                            .moveTo(touchPoints.get(0).x - clipRect.left,
                                    touchPoints.get(0).y - clipRect.top);

                    int size = touchPoints.size();
                    for (int i = 1; i < size; i++)
                        touchPath.lineTo(touchPoints.get(i).x - clipRect.left,
                                touchPoints.get(i).y - clipRect.top);

                    // Use the touch path to cut the image
                    clippedCan.drawPath(touchPath, brush);
                    brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    clippedCan.drawBitmap(bitmap, 0, 0, brush);
                    // Clearing the points before posting means the next draw shows no outline and
                    // hides the controls.
                    touchPoints.clear();

                    // Delivery runs on the UI thread, since it updates the activities' views.
                    // Every listener receives the same Bitmap instance.
                    post(new Runnable() {

                        @Override
                        public void run() {
                            if (listeners == null)
                                return;

                            for (ActivityRef listener : listeners) {
                                listener.activity.bitmap = clipped;
                                listener.activity.fitExchangeView(listener.activity.bitmap);
                                listener.activity.imageView.setImageBitmap(listener.activity.bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Null is ignored and the list is created lazily; the same listener can be added twice and is
     * then updated twice.
     */
    public void addListener(ActivityRef listener) {
        if (listener == null)
            return;

        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
    }

    /**
     * With fewer than two points nothing is drawn and the controls are hidden. The closed branch
     * returns early so the hide call at the end does not undo showing the controls.
     */
    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);

            if (touchPoints.size() > 1) {

                if (pathClosed) {
                    Path touchPath = new Path();

                    touchPath.moveTo(touchPoints.get(0).x,
                            touchPoints.get(0).y);
                    int size = touchPoints.size();
                    for (int i = 1; i < size; i++)
                        touchPath.lineTo(touchPoints.get(i).x,
                                touchPoints.get(i).y);

                    // Color is reset here because the open branch below sets it back to red on
                    // each draw.
                    strokePaint.setColor(Color.parseColor("#33ffffff"));
                    canvas.drawPath(touchPath, strokePaint);

                    setControlsVisible(true);
                    return;
                } else {
                    strokePaint.setColor(Color.RED);
                    for (int i = 1; i < touchPoints.size(); i++) {
                        canvas.drawLine(touchPoints.get(i - 1).x,
                                touchPoints.get(i - 1).y, touchPoints.get(i).x,
                                touchPoints.get(i).y, strokePaint);
                    }

                    if (cursorBitmap != null) {
                        Point endPoint = touchPoints.get(touchPoints.size() - 1);
                        // Subtracting the height puts the cursor image's bottom-left corner on the
                        // last touch point.
                        canvas.drawBitmap(cursorBitmap,
                                endPoint.x, endPoint.y - cursorBitmap.getHeight(), strokePaint);
                    }
                }
            }

            setControlsVisible(false);

        } catch (Exception e) {
        }
    }

    /**
     * Resizes the view to the bitmap's aspect ratio inside its FrameLayout parent and centres it.
     * A landscape 800x400 bitmap in a 1000-wide parent gets full width and height 400 * (1000 /
     * 800) = 500. Other bitmaps fill the height instead. The bitmap is passed to the superclass
     * even if resizing throws.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                FrameLayout.LayoutParams params;
                int iWidth = bitmap.getWidth();
                int iHeight = bitmap.getHeight();
                FrameLayout frameLayout = (FrameLayout) getParent();
                float layoutWidth = frameLayout.getWidth();
                float layoutHeight = frameLayout.getHeight();

                if (iWidth > iHeight) {
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            (int) (iHeight * (layoutWidth / iWidth)));
                } else {
                    params = new FrameLayout.LayoutParams((int) (iWidth * (layoutHeight / iHeight)),
                            FrameLayout.LayoutParams.MATCH_PARENT);
                }

                params.gravity = Gravity.CENTER;
                setLayoutParams(params);
            }
        } catch (Exception e) {
        }

        super.setImageBitmap(bitmap);
    }

    /**
     * Holds the activity that receives clipped results and whose confirm control is toggled.
     */
    public static class ActivityRef {
        public RiActivity activity;
    }
}
