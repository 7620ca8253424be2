package tools.android.support.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.esafirm.imagepicker.features.ImagePicker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Image, file and colour helpers shared by every screen. Saved works (editor saves, photos, GIFs,
 * videos) all go to one folder, which the gallery lists.
 */
public final class ImageHelper {
   /** The application context, handed over once as the first screen starts; showToast uses it. */
   public static Context context;
   private static long lastStamp;

   public static void showToast(int resId) {
      Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
   }

   public static Uri assetUri(String path) {
      return Uri.parse(assetPath(path));
   }

   public static String assetPath(String path) {
      return "file:///android_asset/" + path;
   }

   /** The saved-works folder, created when missing. */
   public static File savedFolder(Context context) {
      File dir = new File(context.getExternalFilesDir(null), "works");
      dir.mkdirs();
      return dir;
   }

   /**
    * Names a new file in the saved-works folder with the given ending; the file itself is written
    * by the caller. Names follow the clock, one millisecond apart at least, so they never repeat.
    */
   public static synchronized File createOutputFile(Context context, String ending) {
      lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
      return new File(savedFolder(context), "work_" + lastStamp + ending);
   }

   /** The saved images (not videos), newest first. */
   public static List<String> loadImages(Context context) {
      List<String> paths = new ArrayList<>();
      File[] files = savedFolder(context).listFiles((dir, name) -> name.matches(".*\\.(png|jpg|gif)"));
      if (files != null) {
         Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
         for (File file : files) {
            paths.add(file.getAbsolutePath());
         }
      }
      return paths;
   }

   public static Bitmap captureView(View view) {
      Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
      view.draw(new Canvas(bitmap));
      return bitmap;
   }

   public static void saveBitmap(Context context, Bitmap bitmap, File file) throws IOException {
      try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
         bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
      }
      notifyGallery(context, file.getAbsolutePath());
   }

   public static void notifyGallery(Context context, String path) {
      MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
   }

   private static Intent fileIntent(Context context, String action, File file) {
      Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
      String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
      Intent intent = new Intent(action).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      if (Intent.ACTION_SEND.equals(action)) {
         return intent.setType(type == null ? "image/*" : type).putExtra(Intent.EXTRA_STREAM, uri);
      }
      return intent.setDataAndType(uri, type);
   }

   public static void openFile(Context context, File file) {
      context.startActivity(fileIntent(context, Intent.ACTION_VIEW, file));
   }

   public static void shareImage(Context context, File file) {
      context.startActivity(Intent.createChooser(fileIntent(context, Intent.ACTION_SEND, file), null));
   }

   public static Bitmap getBitmap(ImageView imageView) {
      Drawable drawable = imageView == null ? null : imageView.getDrawable();
      return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
   }

   /** Starts the image picker for one image; the result comes back to the activity. */
   public static void chooseImage(Activity activity) {
      ImagePicker.create(activity).single().start();
   }

   /** Writes the frames as a looping GIF, each shown for delayMs. */
   public static void encodeGif(File file, int delayMs, List<Bitmap> frames) throws IOException {
      try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
         AnimatedGifEncoder encoder = new AnimatedGifEncoder();
         encoder.start(out);
         encoder.setRepeat(0);
         encoder.setDelay(delayMs);
         for (Bitmap frame : frames) {
            encoder.addFrame(frame);
         }
         encoder.finish();
      }
   }

   /** Writes each frame of the GIF at gifPath to a PNG file in the cache, in order. */
   public static List<File> extractFrames(Context context, String gifPath) throws IOException {
      ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(new File(gifPath).toPath()));
      GifHeader header = new GifHeaderParser().setData(data).parseHeader();
      StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()), header, data);
      List<File> files = new ArrayList<>();
      for (int i = 0; i < decoder.getFrameCount(); i++) {
         decoder.advance();
         Bitmap frame = decoder.getNextFrame();
         File file = new File(context.getCacheDir(), "frame_" + System.nanoTime() + ".png");
         try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
         }
         files.add(file);
      }
      return files;
   }

   // Colour math of the colour pickers: angles are degrees from the positive x axis, 0..360.

   public static float distance(float x1, float y1, float x2, float y2) {
      return (float) Math.hypot(x2 - x1, y2 - y1);
   }

   public static double angleRad(float x1, float y1, float x2, float y2) {
      return Math.atan2(y2 - y1, x2 - x1);
   }

   public static float angle(float x1, float y1, float x2, float y2) {
      float degrees = (float) Math.toDegrees(angleRad(x1, y1, x2, y2));
      return degrees < 0 ? degrees + 360 : degrees;
   }

   public static int hsvToColor(float hue, float saturation, float value) {
      return Color.HSVToColor(new float[]{hue, saturation, value});
   }

   private static float[] hsv(int color) {
      float[] hsv = new float[3];
      Color.colorToHSV(color, hsv);
      return hsv;
   }

   public static float hue(int color) {
      return hsv(color)[0];
   }

   public static float saturation(int color) {
      return hsv(color)[1];
   }

   public static float value(int color) {
      return hsv(color)[2];
   }
}
