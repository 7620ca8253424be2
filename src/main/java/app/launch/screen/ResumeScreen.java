package app.launch.screen;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norvinia.collageeditor.photo.R;

/**
 * Stand-in for the launch screen shown when the user comes back to Home: the splash layout
 * full screen, closed after one second (as the splash waits) or on release().
 */
public class ResumeScreen extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable closeTask = this::release;

    public ResumeScreen(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.yu_activity);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    public void show() {
        super.show();
        handler.postDelayed(closeTask, 1000);
    }

    public void release() {
        handler.removeCallbacks(closeTask);
        dismiss();
    }
}
