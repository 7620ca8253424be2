/*
 * Builds an alert with the save message and two buttons: the positive one calls the callback with
 * true, the negative one with false. Cancelling it, as with the back key, calls neither.
 */
package app.editor.base.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.norvinia.collageeditor.photo.R;

/**
 * Asks whether to save the work before leaving; the callback hears the answer.
 */
public class SaveConfirmDialog extends AlertDialog {
    public interface Callback {
        void onResult(boolean save);
    }

    public SaveConfirmDialog(Context context, Callback callback) {
        super(context);
        setMessage(context.getString(R.string.save_confirm_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.save_confirm_save), (dialog, which) -> callback.onResult(true));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.save_confirm_leave), (dialog, which) -> callback.onResult(false));
    }
}
