package transport;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import callback.Callback;

import runtime.Event;
import runtime.EventPayload;
import runtime.TransportRuntime;

import backend.Backend;
import backend.BackendRegistry;

import jobs.Transport;

import store.EventStore;

import sync.Scheduler;

/**
 * Prepares each event for its backend off the caller's thread, then has the scheduler store and
 * dispatch it.
 */
public class EventScheduler implements EventSender {
    private static final Logger LOGGER  = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backends;
    private final Transport transport;
    private final EventStore eventStore;
    private final Scheduler scheduler;

    public EventScheduler(Executor executor, BackendRegistry backends, Transport transport, EventStore eventStore, Scheduler scheduler) {
        this.executor = executor;
        this.backends = backends;
        this.transport = transport;
        this.eventStore = eventStore;
        this.scheduler = scheduler;
    }

    @Override
    public void send(Event event, EventPayload payload, Callback callback) {
        // Returns at once. The callback always runs later on an executor thread.
        executor.execute(() -> scheduleEvent(event, callback, payload));
    }

    private void scheduleEvent(Event event, Callback callback, EventPayload payload) {
        try {
            Backend backend = backends.get(event.getBackendName());
            // When the backend is not registered, nothing is scheduled and the callback gets an
            // IllegalArgumentException.
            if (backend == null) {
                String errorMessage = String.format("Transport backend '%s' is not registered",
                        event.getBackendName());
                LOGGER.warning(errorMessage);
                callback.onResult(new IllegalArgumentException(errorMessage));
                return;
            }

            final EventPayload prepared = backend.prepare(payload);
            scheduler.schedule(()-> storeAndSend(event, prepared));
            // A null result means the event was prepared and handed to the scheduler, not that it
            // was stored or dispatched. Errors raised inside storeAndSend never reach this
            // callback.
            callback.onResult(null);
        } catch (Exception exception) {
            LOGGER.warning("Error scheduling event " + exception.getMessage());
            callback.onResult(exception);
        }
    }

    private Object storeAndSend(Event event, EventPayload payload) {
        // The event is stored before dispatch is called.
        eventStore.store(event, payload);
        transport.dispatch(event, 1);
        return null;
    }
}
