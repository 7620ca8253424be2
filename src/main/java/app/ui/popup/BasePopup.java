/*
 * Base for the app's popups. It inflates a layout as the popup content, stores the activity,
 * context and anchor for subclasses, and makes the window focusable and closable by touches
 * outside it. Subclasses look up child views with findView once the super constructor has run, and
 * override onClick, which does nothing here.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BasePopup extends PopupWindow implements View.OnClickListener {
    public View contentView;
    public LayoutInflater inflater;
    public Activity activity;
    public Context context;
    public View anchorView;


    public BasePopup(Activity activity, Context context, View anchor, int layoutId) {
        // The content view is null here because initView sets it right after; the final true makes
        // the window focusable.
        super(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initView(activity, context, anchor, layoutId);
    }

    public <T extends View> T findView(int id) {
        return contentView.findViewById(id);
    }

    /**
     * Final because both constructors call it; a subclass override would run before the subclass
     * fields were initialised.
     */
    public final void initView(Activity activity, Context context, View anchor, int layoutId) {
        this.context = context;
        this.activity = activity;
        this.anchorView = anchor;
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(layoutId, null);
        setContentView(contentView);
        setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that touches outside the
        // window dismiss it.
        setBackgroundDrawable(new ColorDrawable());
    }

    public BasePopup(Activity activity, Context context, View anchor, int layoutId, int width) {
        super(null, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initView(activity, context, anchor, layoutId);
    }

    @Override
    public void onClick(View v) {

    }
}
