/*
 * Supplies the default data-source creation by asking the given factory for a fresh data source
 * through its no-argument createDataSource method.
 */
package app.defaults.http;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

// Static body of the HttpDataSource.Factory default method.
public final class HttpDataSourceDefaults {
   public static DataSource $default$createDataSource(HttpDataSource.Factory factory) {
      return factory.createDataSource();
   }
}
