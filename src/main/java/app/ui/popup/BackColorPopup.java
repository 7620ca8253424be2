/*
 * Full-width popup holding a circular colour picker. Each colour the picker reports is applied as
 * the background of the view last given to showAtAnchor.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.norvinia.collageeditor.photo.R;
import com.github.caltavik.simpledroidcolorpicker.pickers.CircleColorPicker;

public class BackColorPopup extends BasePopup {
    public CircleColorPicker colorPicker;

    public BackColorPopup(Activity activity, Context context) {
        super(activity, context, null, R.layout.tian_view, ViewGroup.LayoutParams.MATCH_PARENT);
        colorPicker = findView(R.id.backColorPicker);
        // The picker starts at a mid grey value.
        colorPicker.setColor(Color.parseColor("#aaaaaa"));
        colorPicker.setOnColorChangedListener((color) -> {
            // anchorView stays null until showAtAnchor runs, because the constructor passes no
            // anchor.
            if (anchorView != null) {
                anchorView.setBackgroundColor(color);
            }
        });
    }

    public void showAtAnchor(View anchor) {
        // A null anchor is ignored, so the previous anchor and window state are kept.
        if (anchor == null) {
            return;
        }
        this.anchorView = anchor;
        this.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
