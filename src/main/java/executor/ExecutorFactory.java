/*
 * One method that creates an executor service from a thread factory and a policy.
 */
package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {
    ExecutorService newService(ThreadFactory threadFactory, ExecutorPolicy policy);
}
