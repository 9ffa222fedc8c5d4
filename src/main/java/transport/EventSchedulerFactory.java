/*
 * Dagger factory for EventScheduler. It holds providers for the executor, backend registry, work
 * scheduler, event store and guard. get() pulls one value from each provider and passes them to
 * newInstance, so every call builds a separate EventScheduler.
 */
package transport;

import javax.inject.Provider;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import dagger.internal.Factory;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class EventSchedulerFactory implements Factory<EventScheduler> {
    /**
     * The providers are kept unresolved; each is asked for its value only inside get().
     */
    private final Provider<Executor> executorProvider ;
    private final Provider<BackendRegistry> backendsProvider ;
    private final Provider<WorkScheduler> workSchedulerProvider ;
    private final Provider<EventStore> eventStoreProvider ;
    private final Provider<SynchronizationGuard> guardProvider ;

    public EventSchedulerFactory (
            Provider<Executor> executorProvider,
            Provider<BackendRegistry> backendsProvider,
            Provider<WorkScheduler> workSchedulerProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SynchronizationGuard> guardProvider) {
        this.executorProvider = executorProvider;
        this.backendsProvider = backendsProvider;
        this.workSchedulerProvider = workSchedulerProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.guardProvider = guardProvider;
    }

    @Override
    public EventScheduler get() {
        // Providers are asked in constructor-argument order: executor, backends, work scheduler,
        // event store, guard.
        return newInstance(executorProvider.get(),backendsProvider.get(), workSchedulerProvider.get(),
                eventStoreProvider.get(), guardProvider.get());
    }

    /**
     * Wraps the five providers without calling any of them.
     */
    public static EventSchedulerFactory create(Provider<Executor> executorProvider,
                                               Provider<BackendRegistry> backendsProvider,
            Provider<WorkScheduler> workSchedulerProvider,
            Provider<EventStore> eventStoreProvider,
            Provider<SynchronizationGuard> guardProvider) {
        return new EventSchedulerFactory(
                executorProvider,
                backendsProvider,
                workSchedulerProvider,
                eventStoreProvider,
                guardProvider);
    }

    /**
     * Builds an EventScheduler directly from ready values, without providers. get() uses the same
     * path.
     */
    public static EventScheduler newInstance(Executor executor, BackendRegistry backends,
            WorkScheduler workScheduler,
            EventStore eventStore,
            SynchronizationGuard guard) {
        return new EventScheduler(
                executor,
                backends,
                workScheduler,
                eventStore,
                guard);
    }
}
