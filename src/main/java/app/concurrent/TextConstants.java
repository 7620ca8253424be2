package app.concurrent;

/**
 * Names shared by the screens: intent extras, preference keys and the endings of the files that
 * ImageHelper.createOutputFile names in the saved-works folder.
 */
public final class TextConstants {
   /** The photo path handed from the camera to the editors. */
   public static final String EXTRA_IMAGE_PATH = "extra_image_path";
   /** Preference key of a GIF whose frames the GIF screen reads when it opens. */
   public static final String KEY_GIF_PATH = "key_gif_path";
   /** An editor's saved work. */
   public static final String IMAGE_OUTPUT = ".png";
   public static final String PHOTO_FILE_TYPE = ".jpg";
   public static final String GIF_OUTPUT = ".gif";
   public static final String VIDEO_OUTPUT = ".mp4";
}
