// Stand-in for ExoPlayer (the served 2.14+ no longer has this shape of the API): called members only.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
}
