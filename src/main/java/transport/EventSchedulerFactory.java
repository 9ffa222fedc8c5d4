package transport;

import javax.inject.Provider;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import dagger.internal.Factory;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Dagger factory for EventScheduler. Providers are resolved only in get(), never in the
 * constructor or in create.
 */
public final class EventSchedulerFactory implements Factory<EventScheduler> {
    private final Provider<Executor> executorProvider ;
    private final Provider<BackendRegistry> backendsProvider ;
    private final Provider<WorkScheduler> transportProvider ;
    private final Provider<EventStore> eventStoreProvider ;
    private final Provider<SynchronizationGuard> schedulerProvider ;

    public EventSchedulerFactory (
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendsProvider,
            Provider<WorkScheduler> transportProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SynchronizationGuard> schedulerProvider) {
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
            Provider<WorkScheduler> transportProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SynchronizationGuard> schedulerProvider) {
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
            WorkScheduler transport,
            EventStore eventStore,
            SynchronizationGuard scheduler) {
        return new EventScheduler(
                executor,
                cs,
                transport,
                eventStore,
                scheduler);
    }
}
