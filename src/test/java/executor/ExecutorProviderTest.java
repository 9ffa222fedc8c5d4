/*
 * Checks that the service made by ExecutorProvider's factory creates its threads with the given
 * thread factory and runs submitted work one task at a time, in the order it was submitted.
 */
package executor;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExecutorProviderTest {

    @Test
    public void factoryServiceRunsWorkInOrderOnOneThreadOfTheGivenFactory() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        // The thread factory names each thread "worker", so every task's record shows which thread
        // ran it.
        ExecutorService service = ExecutorProvider.getFactory().newService(r -> new Thread(r, "worker"), null);
        service.execute(() -> ran.add("1 " + Thread.currentThread().getName()));
        // submit hands back the task's result through the future, and get blocks until the task
        // has run.
        assertEquals("2 worker", service.submit(() -> "2 " + Thread.currentThread().getName()).get());
        service.execute(() -> ran.add("3 " + Thread.currentThread().getName()));
        service.shutdown();
        // Waiting for termination makes sure the third task has finished before the list is
        // compared.
        service.awaitTermination(5, TimeUnit.SECONDS);
        assertEquals(List.of("1 worker", "3 worker"), ran);
    }
}
