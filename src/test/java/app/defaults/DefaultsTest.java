/*
 * Checks the static default-body helpers. createDataSource hands back the source its factory
 * makes, getResponseHeaders gives an empty result, onSeekFinished accepts null without throwing,
 * and updateSelectedTrack passes its three long arguments on to the given callback.
 */
package app.defaults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.defaults.http.HttpDataSourceDefaults;
import app.defaults.http.ResponseHeaderDefaults;
import app.defaults.seek.SeekerDefaults;
import app.defaults.track.TrackSelectionDefaults;

import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DefaultsTest {
    @Test
    public void defaultBodiesForwardOrDoNothing() {
        HttpDataSource source = new HttpDataSource() {
        };
        assertSame(source, HttpDataSourceDefaults.$default$createDataSource(() -> source));

        assertTrue(ResponseHeaderDefaults.$default$getResponseHeaders(source).isEmpty());

        SeekerDefaults.$default$onSeekFinished(null);

        List<long[]> calls = new ArrayList<>();
        // The lambda records each call's three values; the test expects one call whose third value
        // is 3, the third number passed in.
        TrackSelectionDefaults.$default$updateSelectedTrack((p, b, a) -> calls.add(new long[]{p, b, a}),
                1, 2, 3, new ArrayList<>(), new MediaChunkIterator[0]);
        assertEquals(1, calls.size());
        assertEquals(3, calls.get(0)[2]);
    }
}
