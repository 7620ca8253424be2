/*
 * Menu popup for an image view anchor with three actions: choose a new image, open colour
 * adjustment, or change the background colour. The adjustment and background popups are created on
 * first use and kept afterwards, so their slider and picker state survives between openings.
 * Opening the menu hides the adjustment entry while the image view has no bitmap.
 */
package app.ui.popup;

import tools.android.support.common.helper.ImageHelper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.norvinia.collageeditor.photo.R;

public class MainMenuPopup extends BasePopup {
    public ColorAdjustPopup adjustPopup;
    public BackColorPopup backColorPopup;

    public MainMenuPopup(Activity activity, Context context, View anchor) {
        super(activity, context, anchor, R.layout.huang_view);
        findView(R.id.choose_image).setOnClickListener(this);
        findView(R.id.edit_style).setOnClickListener(this);
        findView(R.id.back_color).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.choose_image:
            {
                // Any exception from starting the chooser or from the reset is caught and ignored,
                // so the click still just closes the menu.
                try {
                    ImageHelper.chooseImage(activity);
                    if (adjustPopup != null) {
                        // Clearing sourceBitmap makes the next slider touch capture the new image.
                        // Sliders return to neutral values: hue 0, scales 100. Their stored
                        // matrices are dropped too, so the new image starts unadjusted.
                        adjustPopup.sourceBitmap = null;
                        adjustPopup.hueMatrix = adjustPopup.lumMatrix = adjustPopup.saturationMatrix = null;
                        adjustPopup.hueSeekBar.setProgress(0);
                        adjustPopup.lumSeekBar.setProgress(100);
                        adjustPopup.saturationSeekBar.setProgress(100);
                    }
                } catch (Exception ex) {
                }

                break;
            }

            case R.id.edit_style:
            {
                if (adjustPopup == null) {
                    // Created with this menu's anchor, so the adjustments act on the same image
                    // view.
                    adjustPopup = new ColorAdjustPopup(activity, context, anchorView);
                }
                adjustPopup.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            }

            case R.id.back_color:
            {
                if (backColorPopup == null) {
                    backColorPopup = new BackColorPopup(activity, context);
                }
                // The background colour goes to the anchor's parent, not to the image view itself.
                backColorPopup.showAtAnchor((View) anchorView.getParent());
                break;
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // parent must be an ImageView because of this cast, including when callers open the menu
        // directly.
        Bitmap bitmap = ImageHelper.getBitmap((ImageView) parent);
        findView(R.id.edit_style).setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
        super.showAtLocation(parent, gravity, x, y);
    }
}
