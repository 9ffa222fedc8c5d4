package transport;

import javax.inject.Provider;

import java.util.concurrent.Executor;

import backend.BackendRegistry;

import dagger.internal.Factory;

import jobs.Transport;

import store.EventStore;

import sync.Scheduler;

/**
 * Dagger factory for EventScheduler. Providers are resolved only in get(), never in the
 * constructor or in create.
 */
public final class EventSchedulerFactory implements Factory<EventScheduler> {
    private final Provider<Executor> executorProvider ;
    private final Provider<BackendRegistry> backendsProvider ;
    private final Provider<Transport> transportProvider ;
    private final Provider<EventStore> eventStoreProvider ;
    private final Provider<Scheduler> schedulerProvider ;

    public EventSchedulerFactory (
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendsProvider,
            Provider<Transport> transportProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<Scheduler> schedulerProvider) {
        this.executorProvider = executorProvider;
        this.backendsProvider = backendsProvider;
        this.transportProvider = transportProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public EventScheduler get() {
        return newInstance(executorProvider.get(),backendsProvider.get(), transportProvider.get(),
                eventStoreProvider.get(), schedulerProvider.get());
    }

    /**
     * Only wraps the providers. Nothing is resolved until get() is called.
     */
    public static EventSchedulerFactory create(Provider<Executor> executorProvider,
                                               Provider<BackendRegistry> backendsProvider,
            Provider<Transport> transportProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<Scheduler> schedulerProvider) {
        return new EventSchedulerFactory(
                executorProvider,
                backendsProvider,
                transportProvider,
                eventStoreProvider,
                schedulerProvider);
    }

    /**
     * Builds an EventScheduler without going through providers. The argument order must match the
     * EventScheduler constructor.
     */
    public static EventScheduler newInstance(Executor executor, BackendRegistry cs,
            Transport transport,
            EventStore eventStore,
            Scheduler scheduler) {
        return new EventScheduler(
                executor,
                cs,
                transport,
                eventStore,
                scheduler);
    }
}
