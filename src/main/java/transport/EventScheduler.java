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

/**
 * Prepares each event for its backend off the caller's thread, then has the scheduler store and
 * dispatch it.
 */
public class EventScheduler implements Scheduler {
    private static final Logger LOGGER  = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backends;
    private final WorkScheduler transport;
    private final EventStore eventStore;
    private final SynchronizationGuard scheduler;

    public EventScheduler(Executor executor, BackendRegistry backends, WorkScheduler transport, EventStore eventStore, SynchronizationGuard scheduler) {
        this.executor = executor;
        this.backends = backends;
        this.transport = transport;
        this.eventStore = eventStore;
        this.scheduler = scheduler;
    }

    @Override
    public void schedule(TransportContext event, EventInternal payload, TransportScheduleCallback callback) {
        // Returns at once. The callback always runs later on an executor thread.
        executor.execute(() -> scheduleEvent(event, callback, payload));
    }

    private void scheduleEvent(TransportContext event, TransportScheduleCallback callback, EventInternal payload) {
        try {
            TransportBackend backend = backends.get(event.getBackendName());
            // When the backend is not registered, nothing is scheduled and the callback gets an
            // IllegalArgumentException.
            if (backend == null) {
                String errorMessage = String.format("Transport backend '%s' is not registered",
                        event.getBackendName());
                LOGGER.warning(errorMessage);
                callback.onSchedule(new IllegalArgumentException(errorMessage));
                return;
            }

            final EventInternal prepared = backend.decorate(payload);
            scheduler.runCriticalSection(()-> storeAndSend(event, prepared));
            // A null result means the event was prepared and handed to the scheduler, not that it
            // was stored or dispatched. Errors raised inside storeAndSend never reach this
            // callback.
            callback.onSchedule(null);
        } catch (Exception exception) {
            LOGGER.warning("Error scheduling event " + exception.getMessage());
            callback.onSchedule(exception);
        }
    }

    private Object storeAndSend(TransportContext event, EventInternal payload) {
        // The event is stored before dispatch is called.
        eventStore.persist(event, payload);
        transport.schedule(event, 1);
        return null;
    }
}
