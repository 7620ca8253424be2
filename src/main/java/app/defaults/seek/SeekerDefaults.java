package app.defaults.seek;

import com.google.android.exoplayer2.extractor.BinarySearchSeeker;

// Static body of the TimestampSeeker default method.
public final class SeekerDefaults {
   /**
    * Empty on purpose: seekers with nothing to reset need not override this.
    */
   public static void $default$onSeekFinished(BinarySearchSeeker.TimestampSeeker seeker) {
   }
}
