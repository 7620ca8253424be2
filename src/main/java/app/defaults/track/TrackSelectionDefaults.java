/*
 * Gives default bodies for both updateSelectedTrack overloads. The three-argument form throws
 * UnsupportedOperationException. The queue-aware form ignores the queue and chunk iterators and
 * passes position and durations to the selection's own three-argument method.
 */
package app.defaults.track;

import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.List;

// Static bodies of the TrackSelection default methods.
public final class TrackSelectionDefaults {
   @Deprecated
   public static void $default$updateSelectedTrack(TrackSelection selection, long position, long bufferedDuration, long availableDuration) {
      throw new UnsupportedOperationException();
   }

   public static void $default$updateSelectedTrack(TrackSelection selection, long position, long bufferedDuration, long availableDuration, List queue, MediaChunkIterator[] chunkIterators) {
      selection.updateSelectedTrack(position, bufferedDuration, availableDuration);
   }
}
