/*
 * Hands transport events to storage and upload scheduling. schedule only queues work on the
 * executor. The queued task looks up the backend named by the context, lets it decorate the event,
 * then persists the event and asks the WorkScheduler to schedule work, both inside the
 * synchronization guard. The callback receives null when this succeeds, or the exception that
 * stopped it.
 */
package transport;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import com.google.android.datatransport.TransportScheduleCallback;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.scheduling.Scheduler;

import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public class EventScheduler implements Scheduler {
    /**
     * The logger is named after TransportRuntime, not after this class.
     */
    private static final Logger LOGGER  = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backends;
    private final WorkScheduler workScheduler;
    private final EventStore eventStore;
    private final SynchronizationGuard guard;

    public EventScheduler(Executor executor, BackendRegistry backends, WorkScheduler workScheduler, EventStore eventStore, SynchronizationGuard guard) {
        this.executor = executor;
        this.backends = backends;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
        this.guard = guard;
    }

    @Override
    public void schedule(TransportContext transportContext, EventInternal event, TransportScheduleCallback callback) {
        // Returns at once. Lookup, storage and the callback all run later on the executor's
        // thread.
        executor.execute(() -> scheduleEvent(transportContext, callback, event));
    }

    private void scheduleEvent(TransportContext transportContext, TransportScheduleCallback callback, EventInternal event) {
        try {
            TransportBackend backend = backends.get(transportContext.getBackendName());
            // For an unregistered backend, nothing is stored and the callback receives an
            // IllegalArgumentException naming it.
            if (backend == null) {
                String errorMessage = String.format("Transport backend '%s' is not registered",
                        transportContext.getBackendName());
                LOGGER.warning(errorMessage);
                callback.onSchedule(new IllegalArgumentException(errorMessage));
                return;
            }

            final EventInternal prepared = backend.decorate(event);
            // Persisting and scheduling run together inside the guard's critical section, with the
            // decorated event, not the original.
            guard.runCriticalSection(()-> storeAndSend(transportContext, prepared));
            // The callback fires only after the critical section has returned.
            callback.onSchedule(null);
        } catch (Exception exception) {
            // Any exception from decorate, the guard, persist or schedule is logged and passed to
            // the callback, not rethrown.
            LOGGER.warning("Error scheduling event " + exception.getMessage());
            callback.onSchedule(exception);
        }
    }

    private Object storeAndSend(TransportContext transportContext, EventInternal event) {
        eventStore.persist(transportContext, event);
        workScheduler.schedule(transportContext, 1);
        // runCriticalSection is given a lambda that must return a value, so this method returns
        // null.
        return null;
    }
}
