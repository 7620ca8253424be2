/*
 * Base activity that the editor screens extend for shared setup and lifecycle work. onCreate fills
 * context, resources, display metrics and a never-null extras bundle, and points ImageHelper at
 * the application context, so subclasses must call super.onCreate before using them. It keeps one
 * reusable loading dialog and reports pause and resume to MobclickAgent. On a flagged restart it
 * replaces any ResumeScreen with a new one. Runtime permission results go to EasyPermissions,
 * which calls the empty granted and denied callbacks and reruns requestPermissions once request
 * code 1 is fully granted.
 */
package app.editor;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;
import pub.devrel.easypermissions.helper.PermissionHelper;

import tools.android.support.common.helper.ImageHelper;

import app.editor.base.dialog.LoadingDialog;
import app.launch.screen.ResumeScreen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvinia.collageeditor.photo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class BasePermissionActivity extends AppCompatActivity implements View.OnClickListener, PermissionCallbacks {
   /**
    * A Handler created here binds to the Looper of the thread that constructs the activity, which
    * is the main thread. Work posted through it from pool threads therefore runs on the UI thread.
    */
   public final Handler handler = new Handler();
   public Context context;
   public DisplayMetrics displayMetrics;
   public Bundle extras;
   public LoadingDialog progressDialog;
   public Resources resources;
   /**
    * When set, the next onRestart clears it and shows a fresh ResumeScreen, so the screen appears
    * once per setting.
    */
   public boolean needsRestart;
   /**
    * Set in onDestroy so that a late onRestart does not show a ResumeScreen on a torn-down
    * activity.
    */
   public boolean destroyed;
   public ResumeScreen dialog;

   /**
    * Listeners are removed before cancel because cancel fires onAnimationEnd, and the help
    * animation's end listener would otherwise start the animator again.
    */
   public final void cancelAnimator(ValueAnimator animator) {
      if (animator != null) {
         animator.removeAllListeners();
         animator.removeAllUpdateListeners();
         animator.cancel();
      }
   }

   /**
    * Cancels each non-null future with interruption. A null or empty collection does nothing, and
    * any exception thrown while iterating or cancelling is swallowed so cleanup never throws.
    */
   public final void cancelFutures(Collection<Future> futures) {
      try {
         if (futures != null && !futures.isEmpty()) {
            Iterator<Future> iterator = futures.iterator();

            while(iterator.hasNext()) {
               Future future = iterator.next();
               if (future != null) {
                  future.cancel(true);
               }
            }

         }
      } catch (Exception e) {
      }
   }

   // Returns true when granted; otherwise asks for the permission and returns false.
   public final boolean hasPermission(String permission) {
      // A null or empty name returns false without showing any prompt.
      if (TextUtils.isEmpty(permission)) {
         return false;
      } else {
         if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
         } else {
            // The answer arrives later in onRequestPermissionsResult under request code 1007. This
            // call still returns false, so callers must act on the callback rather than on this
            // result.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1007);
            return false;
         }
      }
   }

   /**
    * If release throws, the exception is swallowed before the field is cleared, so the old screen
    * stays referenced.
    */
   public final void releaseDialog() {
      try {
         if (this.dialog != null) {
            this.dialog.release();
         }

         this.dialog = null;
      } catch (Exception e) {
      }

   }

   /**
    * Does nothing when no loading dialog has been created. The instance is kept so that
    * showProgressDialog can show it again.
    */
   public void dismissDialog() {
      if (this.progressDialog != null) {
         this.progressDialog.dismiss();
      }

   }

   /** From any thread: closes the loading dialog on the main thread and shows why the work failed. */
   public void postFailure(int messageId) {
      this.handler.post(() -> {
         this.dismissDialog();
         ImageHelper.showToast(messageId);
      });
   }

   public void onClick(View view) {
   }

   /**
    * context is assigned first because the rest of the setup and every subclass read it. A missing
    * extras bundle is replaced with an empty one so later lookups need no null check.
    */
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.context = this;
      ImageHelper.context = this.getApplicationContext();
      this.displayMetrics = this.getResources().getDisplayMetrics();
      this.extras = this.getIntent().getExtras();

      if (this.extras == null) {
         this.extras = new Bundle();
      }

      this.getSupportFragmentManager();
      this.resources = this.getResources();
   }

   /**
    * Marks the activity destroyed before touching dialogs, so a racing onRestart will not show a
    * new ResumeScreen.
    */
   public void onDestroy() {
      super.onDestroy();
      this.destroyed = true;
      this.dismissDialog();

      try {
         if (this.dialog != null) {
            this.dialog.release();
         }

         this.dialog = null;
      } catch (Exception e) {
      }

   }

   public void onPause() {
      super.onPause();
      // Uses the context stored in onCreate, so this relies on onCreate having run.
      MobclickAgent.onPause(this.context);
   }

   public void onPermissionsDenied(int requestCode, List<String> permissions) {
   }

   public void onPermissionsGranted(int requestCode, List<String> permissions) {
   }

   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // EasyPermissions receives this activity as the receiver and dispatches to
      // onPermissionsGranted or onPermissionsDenied, and to any method annotated
      // @AfterPermissionGranted with the same request code.
      EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, new Object[]{this});
   }

   public void onResume() {
      super.onResume();
      MobclickAgent.onResume(this.context);
   }

   public void onRestart() {
      super.onRestart();
      // The flag is cleared before anything else, so a second restart does not repeat the screen.
      // The old screen is released first so only one ResumeScreen is held at a time.
      if (this.needsRestart && !this.destroyed) {
         this.needsRestart = false;

         try {
            this.releaseDialog();
            ResumeScreen screen = new ResumeScreen(this.context, true, false);
            this.dialog = screen;
            screen.show();
         } catch (Exception e) {
         }
      }

   }

   /**
    * Request code 1 ties this method to the annotation: after the user grants all four
    * permissions, EasyPermissions calls it again, hasPermissions then returns true, and the method
    * does nothing.
    */
   @AfterPermissionGranted(1)
   public void requestPermissions() {
      final String[] permissions = new String[]{"android.permission.INTERNET", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
      if (!EasyPermissions.hasPermissions(this, permissions)) {
         String rationaleText = this.getString(R.string.tt18);
         final PermissionHelper helper = PermissionHelper.newInstance(this);
         String rationale = rationaleText;
         // Falls back to the library's own rationale text if the app string comes back null.
         if (rationaleText == null) {
            rationale = helper.getContext().getString(pub.devrel.easypermissions.R.string.rationale_ask);
         }

         final String positiveButton = helper.getContext().getString(android.R.string.ok);
         final String negativeButton = helper.getContext().getString(android.R.string.cancel);
         if (EasyPermissions.hasPermissions(helper.getContext(), permissions.clone())) {
            // Already granted: report every permission as granted to the host.
            EasyPermissions.onRequestPermissionsResult(1, permissions.clone(), new int[permissions.length], new Object[]{helper.getHost()});
         } else {
            // A theme of -1 leaves the rationale dialog unstyled. Request code 1 matches the
            // annotation above, so a full grant comes back into this method.
            helper.requestPermissions(rationale, positiveButton, negativeButton, -1, 1, permissions.clone());
         }
      }

   }

   /**
    * Creates the LoadingDialog lazily once and reuses it, so dismissDialog always reaches the same
    * instance.
    */
   public void showProgressDialog() {
      if (this.progressDialog == null) {
         this.progressDialog = new LoadingDialog(this.context);
      }

      this.progressDialog.show();
   }
}
