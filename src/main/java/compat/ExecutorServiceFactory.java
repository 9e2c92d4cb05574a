/*
 * Default ExecutorFactory that builds a fixed-size thread pool whose threads all exit when idle
 * and hides the pool behind a wrapper that cannot be reconfigured.
 */
package compat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ExecutorServiceFactory implements ExecutorFactory
{
   @Override
   public final ExecutorService newExecutor(final int corePoolSize, final ThreadFactory factory, final int maximumPoolSize)
   {
      // Core and maximum are both corePoolSize; with an unbounded queue the pool never grows past
      // its core size, so extra tasks wait in the queue.
      final ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);
      // Core threads also stop after 60 idle seconds, so an unused pool drops to zero threads.
      executor.allowCoreThreadTimeOut(true);
      // Callers cannot cast the result back to ThreadPoolExecutor to resize it.
      return Executors.unconfigurableExecutorService(executor);
   }
}
