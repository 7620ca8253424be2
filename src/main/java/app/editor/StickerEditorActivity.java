/*
 * Editor screen where the user places image and text stickers over a picture and saves the result.
 * On the first onStart it wires the buttons, fills a five-column sticker grid from asset files and
 * links the color picker to the text field. Picking an asset loads it through Glide and adds a
 * sized, centered image view to the sticker layout. Saving runs on the shared background pool: it
 * captures the image panel into a bitmap, writes it to the output file chosen in onCreate, and
 * posts results through the main-thread handler. Back presses close the effect panel first,
 * otherwise they ask whether to save before leaving.
 */
package app.editor;

import tools.android.support.common.helper.ImageHelper;

import app.concurrent.BackgroundExecutors;
import app.concurrent.TextConstants;
import app.editor.base.adapter.StickerAdapter;
import app.editor.base.dialog.SaveConfirmDialog;
import app.ui.listener.BitmapLoadListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvinia.collageeditor.photo.R;
import com.norvinia.photo.huang.YingView;
import com.norvinia.photo.huang.ZeView;
import com.norvinia.photo.huang.ZhouView;
import com.github.caltavik.simpledroidcolorpicker.pickers.CircleColorPicker;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.concurrent.Future;

public class StickerEditorActivity extends BasePermissionActivity {
   public YingView stickerLayout;
   public File outputFile;
   public EditText textInput;
   public CircleColorPicker colorPicker;
   public StickerAdapter stickerAdapter;
   /**
    * Guards the onStart setup so that listeners, the adapter and the help animation are created
    * once, even though onStart runs each time the screen returns.
    */
   public boolean initialized;
   public Future saveTask;
   public SaveConfirmDialog confirmDialog;
   /**
    * Posted with a 100 ms delay after the keyboard hide is requested. Reusing one instance lets
    * the same Runnable be posted from each close path.
    */
   public Runnable hidePanelTask = () -> {
      this.findViewById(R.id.effectPanel).setVisibility(View.GONE);
   };
   /**
    * Shared by the help loop, the help-overlay click and onDestroy, which all stop the loop
    * through cancelAnimator.
    */
   public ValueAnimator helpAnimator;
   /**
    * Created on the first text sticker and then passed to every later one, so all text stickers
    * share one params object; changing it would affect all of them.
    */
   public FrameLayout.LayoutParams stickerLayoutParams;

   // Shows the help overlay with a pulsing hint until it has been dismissed once.
   public final void startHelpAnimation() {
      try {
         // The flag lives in preferences named after the package under a key equal to this class
         // name. Any non-zero value means the overlay was dismissed before; the help click writes
         // 1.
         if (this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE).getInt(this.getClass().getName(), 0) != 0) {
            return;
         }

         View imageHelp = this.findViewById(R.id.help_shape_page);
         imageHelp.setVisibility(View.VISIBLE);
         imageHelp.setOnClickListener(this);
         helpAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
         // v runs from 0 to 1 over each pulse. The spot grows from scale 0 to 3 and fades from
         // alpha 1 to 0; for example, at v = 0.5 it is at scale 1.5 and half transparent.
         helpAnimator.addUpdateListener((animation) -> {
            try {
               float v = (float) animation.getAnimatedValue();

               View view = this.findViewById(R.id.water_spot_shape);
               view.setScaleX(3 * v);
               view.setScaleY(3 * v);
               view.setAlpha(1 - v);
            } catch (Exception e) {

            }

         });
         // Restarting from onAnimationEnd with a 1500 ms delay makes an endless loop of 200 ms
         // pulses. The loop ends only when cancelAnimator removes this listener before cancelling.
         helpAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
               super.onAnimationEnd(animation);
               helpAnimator.setStartDelay(1500L);
               helpAnimator.start();
            }

            public void onAnimationStart(Animator animation) {
               super.onAnimationStart(animation);
               View imagePop = findViewById(R.id.view_image_pop);
               // Flips the pop image's visibility at the start of each pulse, so it shows on every
               // other cycle.
               imagePop.setVisibility(imagePop.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
         });
         helpAnimator.setDuration(200L);
         helpAnimator.setInterpolator(new AccelerateInterpolator());
         helpAnimator.setRepeatMode(ValueAnimator.RESTART);
         helpAnimator.setStartDelay(500L);
         helpAnimator.start();
      } catch (Exception e) {

      }

   }

   /**
    * A null uri is ignored. Errors while building or submitting the request are swallowed, so a
    * failed load adds nothing.
    */
   public final void loadStickerFromUri(Uri uri) {
      if (uri != null) {
         try {
            RequestBuilder<Bitmap> request = Glide.with(this.context).asBitmap().load(uri);
            request.listener(new BitmapLoadListener() {
               public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource source, boolean isFirstResource) {
                  // Adding the view is posted to the main-thread handler, so it happens on the UI
                  // thread whatever thread Glide calls back on. Returning false lets Glide go on
                  // to notify the target as usual.
                  handler.post(() -> {
                     addStickerBitmap(resource);
                  });

                  return false;
               }
            });
            request.submit();
         } catch (Exception e) {

         }
      }

   }

   public void onClick(View view) {
      super.onClick(view);

      int id = view.getId();
      if (id == R.id.previous) {
         this.showExitDialog();
      } else if (id == R.id.save) {
         // The progress dialog is shown and the sticker selection cleared on the main thread
         // before the task is submitted, so the capture is taken after the selection is gone.
         this.showProgressDialog();
         this.stickerLayout.deselectAll();
         this.saveTask = BackgroundExecutors.pool.submit(() -> {
            try {
               Bitmap bitmap = ImageHelper.captureView(this.findViewById(R.id.image_panel));
               ImageHelper.saveBitmap(this.context, bitmap, this.outputFile);
               // The snackbar appears only if the output file exists after saving. Its action
               // opens that file.
               if (this.outputFile != null && this.outputFile.exists()) {
                  this.handler.post(() -> {
                     Snackbar.make(view, R.string.tt37, Snackbar.LENGTH_LONG).setAction(R.string.tt38,
                             v -> ImageHelper.openFile(this.context, StickerEditorActivity.this
                                     .outputFile)).show();
                  });
               }
            } catch (Exception exception) {
            }

            // Runs whether or not the save threw an Exception, so the loading dialog closes on
            // both paths.
            this.handler.post(() -> {
               this.dismissDialog();
            });
         });
      } else if (id == R.id.add_sticker_text) {
         // Empty text only shows a toast and keeps the panel open. Otherwise the text becomes a
         // sticker, the field is cleared, and the panel closes through the same path as the close
         // button.
         String text = this.textInput.getText().toString();
         if (TextUtils.isEmpty(text)) {
            ImageHelper.showToast(R.string.tt9);
            return;
         } else {
            this.addStickerText(text);
            this.textInput.setText("");
            this.onClick(this.findViewById(R.id.close_panel));
         }
      } else if (id == R.id.close_panel) {
         try {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            View focusedView = this.getCurrentFocus();
            if (focusedView != null) {
               // The keyboard is hidden only when some view holds focus. The panel itself is
               // hidden after the 100 ms delay either way.
               inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                       InputMethodManager.HIDE_NOT_ALWAYS);
            }
         } catch (Exception e) {

         }
         this.handler.postDelayed(this.hidePanelTask,100L);
      } else if (id == R.id.help_shape_page) {
         try {
            // Stops the pulse loop, hides the overlay and stores 1, so startHelpAnimation returns
            // early on every later start.
            this.cancelAnimator(this.helpAnimator);
            view.setVisibility(View.GONE);
            this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE).edit().putInt(this.getClass().getName(), 1).apply();
         } catch (Exception e) {

         }
      }

   }

   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must follow super.onCreate, which assigns the context that resolveOutputFile passes on.
      // Both save paths write to the file resolved here.
      this.resolveOutputFile();
   }

   public void onDestroy() {
      super.onDestroy();
      // Interrupts a save still running on the pool and stops the help loop, so neither keeps
      // working after the screen is gone.
      if (this.saveTask != null) {
         this.saveTask.cancel(true);
      }

      this.cancelAnimator(this.helpAnimator);
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Every back-key event is consumed. Only the first event of a press acts, so holding the key
      // does not repeat it: an open effect panel is closed, otherwise the exit dialog is shown.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (event.getRepeatCount() == 0) {
            if (this.findViewById(R.id.effectPanel).getVisibility() == View.VISIBLE) {
               this.onClick(this.findViewById(R.id.close_panel));
            } else {
               this.showExitDialog();
            }
         }
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   public void onStart() {
      super.onStart();

      try {
         if (!this.initialized) {
            this.initialized = true;
            this.findViewById(R.id.previous).setOnClickListener(this);
            this.findViewById(R.id.close_panel).setOnClickListener(this);
            this.findViewById(R.id.add_sticker_text).setOnClickListener(this);
            this.findViewById(R.id.save).setOnClickListener(this);
            // Consumes every touch on the effect panel, so touches on it do not pass through to
            // views behind it.
            this.findViewById(R.id.effectPanel).setOnTouchListener(TouchBlocker.INSTANCE);
            this.stickerLayout = this.findViewById(R.id.stickerLayout);
            RecyclerView stickerRecyclerView = this.findViewById(R.id.stickerRecyclerView);
            stickerRecyclerView.setAdapter(stickerAdapter = new StickerAdapter(context));
            // A tapped grid cell loads that sticker's uri and then closes the panel. Any failure
            // is swallowed.
            stickerAdapter.onItemClickListener = (adapter, position) -> {
                try {
                    loadStickerFromUri((Uri) stickerAdapter.getItem(position));
                    onClick(findViewById(R.id.close_panel));
                } catch (Exception e) {

                }
            };
            stickerRecyclerView.setLayoutManager(new GridLayoutManager(context, 5));
            loadStickerList();
            colorPicker = findViewById(R.id.colorPicker);
            textInput = findViewById(R.id.text);
            colorPicker.setOnColorChangedListener((color) -> {
                textInput.setTextColor(color);
            });
            startHelpAnimation();
        }
      } catch (Exception e) {
      }

      // Runs on every start, even if setup threw. It does nothing once all four permissions are
      // granted.
      this.requestPermissions();
   }

   public final void loadStickerList() {
      try {
         // The adapter's items are cleared first so reloading does not duplicate entries. Each
         // file name under the huang asset folder then becomes one item.
         this.stickerAdapter.items.clear();
         String[] names = this.getAssets().list("huang");
         int count = names.length;

         for(int index = 0; index < count; ++index) {
            this.stickerAdapter.addItem(ImageHelper.assetUri("huang/" + names[index]));
         }

         this.stickerAdapter.notifyDataSetChanged();
      } catch (Exception e) {
      }

   }

   /**
    * Always reports the touch as handled. TouchBlocker calls it for each event on the effect
    * panel.
    */
   public static boolean consumeTouch(View view, MotionEvent event) {
      return true;
   }

   public final void addStickerBitmap(Bitmap bitmap) {
      if (bitmap != null) {
         try {
            int defaultSize = this.resources.getDimensionPixelSize(R.dimen.sticker_default_size);
            ZeView stickerView = new ZeView(this.context);
            FrameLayout.LayoutParams params;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Size rule, with default size D and screen width W. For example, with D = 200 and W =
            // 1080, a 50×40 bitmap gets 200×200, and a 2000×1500 bitmap is capped to a 1080×1080
            // square. A 300×2000 bitmap keeps 300×2000 because only one side reaches W.
            if (width < defaultSize && height < defaultSize) {
               params = new FrameLayout.LayoutParams(defaultSize, defaultSize);
            } else if (width >= this.displayMetrics.widthPixels && height >= this.displayMetrics.widthPixels) {
               params = new FrameLayout.LayoutParams(this.displayMetrics.widthPixels, this.displayMetrics.widthPixels);
            } else {
               params = new FrameLayout.LayoutParams(width, height);
            }

            // New stickers are centered and brought to the front, so the latest one sits on top.
            params.gravity = Gravity.CENTER;
            stickerView.setImageBitmap(bitmap);
            this.stickerLayout.addView(stickerView, params);
            stickerView.bringToFront();
         } catch (Exception e) {

         }
      }

   }

   public final void resolveOutputFile() {
      this.outputFile = ImageHelper.createOutputFile(this.context, TextConstants.IMAGE_OUTPUT);
   }

   /**
    * Empty text is ignored. The color is read from the picker once when the sticker is made, so
    * later picker changes affect only the input field.
    */
   public final void addStickerText(String text) {
      if (!TextUtils.isEmpty(text)) {
         TextView textView = new ZhouView(this.context);
         textView.setText(text);
         textView.setTextColor(this.colorPicker.getColor());
         if (this.stickerLayoutParams == null) {
            int width = this.resources.getDimensionPixelSize(R.dimen.sticker_text_width);
            // Width uses getDimensionPixelSize, which rounds; height uses getDimensionPixelOffset,
            // which truncates.
            int height = this.resources.getDimensionPixelOffset(R.dimen.sticker_text_height);
            this.stickerLayoutParams = new FrameLayout.LayoutParams(width, height);
            this.stickerLayoutParams.gravity = Gravity.CENTER;
         }

         this.stickerLayout.addView(textView, this.stickerLayoutParams);
         textView.bringToFront();
      }

   }

   // Asks whether to save before leaving; either way the screen is closed afterwards.
   public void showExitDialog() {
      // Built on the first call and reused, so later calls show the same dialog with the same
      // callback.
      if (this.confirmDialog == null) {
         this.confirmDialog = new SaveConfirmDialog(this.context, (save) -> {
             if (save) {
                 this.showProgressDialog();
                 this.stickerLayout.deselectAll();
                 this.saveTask = BackgroundExecutors.pool.submit(() -> {
                     try {
                         Bitmap bitmap = ImageHelper.captureView(this.findViewById(R.id.image_panel));
                         ImageHelper.saveBitmap(this.context, bitmap,
                                 this.outputFile);
                     } catch (Exception e) {
                         // A failed save says so and keeps the screen open, so the edit is kept.
                         this.postFailure(R.string.save_failed);
                         return;
                     }

                     // Reached only when the save succeeded.
                     this.handler.post(() -> {
                         ImageHelper.showToast(R.string.tt17);
                         // Calling onBackPressed directly does not go through onKeyDown, so this
                         // leaves the screen instead of reopening the exit dialog.
                         this.onBackPressed();
                     });
                 });
             } else {
                 this.onBackPressed();
             }

         });
      }

      this.confirmDialog.show();
   }
}
