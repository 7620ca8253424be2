package app.defaults.http;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.Map;

// Static body of the DataSource default method.
public final class ResponseHeaderDefaults {
   /**
    * Sources without headers report an empty map, never null, to callers.
    */
   public static Map $default$getResponseHeaders(DataSource source) {
      return Collections.emptyMap();
   }
}
