/*
 * Popup that reuses the main menu layout with only the image-choosing entry visible. Clicking that
 * entry closes the popup and starts image selection for the activity through ImageHelper.
 */
package app.ui.popup;

import tools.android.support.common.helper.ImageHelper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norvinia.collageeditor.photo.R;

public class ImageChoosePopup extends BasePopup {
    public ImageChoosePopup(Activity activity, Context context, View anchor) {
        super(activity, context, anchor, R.layout.huang_view);
        findView(R.id.choose_image).setOnClickListener(this);
        findView(R.id.edit_style).setVisibility(View.GONE);
        findView(R.id.back_color).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The popup closes on any click before the id is checked.
        dismiss();
        if (v.getId() == R.id.choose_image) {
            ImageHelper.chooseImage(activity);
        }
    }
}
