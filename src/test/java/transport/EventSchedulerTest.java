/*
 * Runs the EventScheduler from EventSchedulerFactory with test-built parts: a list as executor, a
 * registry that knows only "cct", a proxy event store and a guard that runs its section at once.
 * Each schedule call only queues work, which the test then runs itself, so it can see that no
 * callback fired on the calling thread. One test expects the decorated event to be persisted, one
 * upload job to appear in JobScheduler and a null callback value. The other expects an unknown
 * backend and a throwing decorate to reach the callback as exceptions, with nothing stored or
 * scheduled.
 */
package transport;

import static org.junit.Assert.*;

import android.app.job.JobScheduler;
import android.content.Context;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.BackendRequest;
import com.google.android.datatransport.runtime.backends.BackendResponse;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventSchedulerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tasks handed to the scheduler's executor; none runs until a test removes and runs it.
     */
    private final List<Runnable> queued = new ArrayList<>();
    /**
     * The second argument of each persist call, in call order.
     */
    private final List<Object> stored = new ArrayList<>();
    /**
     * Whatever the schedule callback receives: null after success, otherwise the exception.
     */
    private final List<Object> results = new ArrayList<>();
    private final EventInternal event = EventInternal.builder().setTransportName("t").setEventMillis(1)
            .setUptimeMillis(1).setEncodedPayload(new EncodedPayload(Encoding.of("proto"), new byte[]{1})).build();

    // Records what reaches the store; answers with the zero values.
    private final EventStore store = (EventStore) Proxy.newProxyInstance(EventStore.class.getClassLoader(),
            new Class<?>[]{EventStore.class}, (proxy, method, args) -> {
                if (method.getName().equals("persist")) stored.add(args[1]);
                // Primitive return types need a non-null answer, because a proxy returning null
                // for a long or boolean method throws NullPointerException; long methods get 0,
                // boolean ones false and all others null.
                return method.getReturnType() == long.class ? 0L : method.getReturnType() == boolean.class ? false : null;
            });

    private EventScheduler scheduler(TransportBackend backend) {
        // A fixed clock at 1000 ms keeps every timestamp the scheduler computes the same.
        Clock clock = () -> 1000L;
        BackendRegistry backends = name -> name.equals("cct") ? backend : null;
        // Runs the critical section directly on the calling thread, without any locking.
        SynchronizationGuard guard = new SynchronizationGuard() {
            @Override public <T> T runCriticalSection(CriticalSection<T> section) { return section.execute(); }
        };
        ConfigProviderFactory config = ConfigProviderFactory.create(() -> clock);
        TransportFactory work = TransportFactory.create(() -> context, () -> store, config, () -> clock);
        // The executor supplier gives back queued::add, so schedule only enqueues a Runnable.
        return EventSchedulerFactory.create(() -> queued::add, () -> backends, work, () -> store, () -> guard).get();
    }

    private void schedule(EventScheduler scheduler, String backendName) {
        int before = results.size();
        scheduler.schedule(TransportContext.builder().setBackendName(backendName).build(), event, results::add);
        assertEquals("nothing happens on the caller's thread", before, results.size());
        // Runs the oldest queued task, which does the scheduler's work and reports to results.
        queued.remove(0).run();
    }

    @Test
    public void eventIsDecoratedStoredAndItsUploadJobScheduled() {
        EventScheduler scheduler = scheduler(new Backend() {
            @Override public EventInternal decorate(EventInternal e) { return e.toBuilder().addMetadata("by", "cct").build(); }
        });
        schedule(scheduler, "cct");

        assertEquals(1, stored.size());
        assertEquals("cct", ((EventInternal) stored.get(0)).get("by"));
        assertEquals(1, context.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    @Test
    public void missingBackendAndFailingBackendAreReportedToTheCallback() {
        RuntimeException failure = new IllegalStateException("decorate failed");
        EventScheduler scheduler = scheduler(new Backend() {
            @Override public EventInternal decorate(EventInternal e) { throw failure; }
        });
        schedule(scheduler, "none");
        schedule(scheduler, "cct");

        assertTrue(results.get(0) instanceof IllegalArgumentException);
        // The callback receives the backend's own exception object, not a wrapper around it.
        assertSame(failure, results.get(1));
        assertTrue(stored.isEmpty());
        assertTrue(context.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }

    /**
     * send answers with a fatal error; each test overrides only decorate.
     */
    private abstract static class Backend implements TransportBackend {
        @Override public BackendResponse send(BackendRequest request) { return BackendResponse.fatalError(); }
    }
}
