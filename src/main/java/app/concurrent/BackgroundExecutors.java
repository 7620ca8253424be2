/*
 * Holds one shared cached thread pool to which the editor submits its background save tasks.
 */
package app.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutors {
   public static ExecutorService pool = Executors.newCachedThreadPool();
}
