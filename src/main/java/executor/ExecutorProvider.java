/*
 * Holds the process-wide ExecutorFactory. Its default builds fixed-size thread pools with an
 * unbounded queue, whose threads exit after 60 idle seconds.
 */
package executor;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorProvider {
    private static final ExecutorFactory defaultFactory = new DefaultExecutorFactory();
    private static volatile ExecutorFactory factory = defaultFactory;

    public static ExecutorFactory getFactory() {
        return factory;
    }

    private static class DefaultExecutorFactory implements ExecutorFactory {

        @Override
        @NonNull
        public ExecutorService newService(ThreadFactory threadFactory, ExecutorPolicy policy) {
            // newService always builds a single-thread pool, so tasks run one at a time in
            // submission order.
            return this.createExecutor(1, threadFactory, policy);
        }

        @NonNull
        public ExecutorService createExecutor(int threads, ThreadFactory threadFactory,
                ExecutorPolicy policy) {
            // Core and maximum size are equal and the LinkedBlockingQueue has no bound, so extra
            // tasks wait in the queue instead of adding threads or being rejected.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue(), threadFactory);
            // Lets even core threads die after 60 idle seconds, so an unused pool holds no
            // threads.
            executor.allowCoreThreadTimeOut(true);
            // The wrapper hides the ThreadPoolExecutor setters from callers.
            return Executors.unconfigurableExecutorService(executor);
        }
    }
}
