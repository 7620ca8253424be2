/*
 * Popup with one remove action that detaches the anchor view from its parent ViewGroup, taking it
 * out of the layout.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norvinia.collageeditor.photo.R;

public class RemoveStickerPopup extends BasePopup {
    public RemoveStickerPopup(Activity activity, Context context, View anchor) {
        super(activity, context, anchor, R.layout.yue_view);
        findView(R.id.remove_sticker).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored, and the popup stays open.
        if (v.getId() == R.id.remove_sticker) {
            dismiss();
            if (anchorView != null) {
                ViewGroup parent = (ViewGroup) anchorView.getParent();
                // The parent is null once the view has already been removed, so a repeated removal
                // does nothing.
                if (parent != null) {
                    parent.removeView(anchorView);
                }
            }
        }
    }
}
