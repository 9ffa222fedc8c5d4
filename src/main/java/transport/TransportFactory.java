/*
 * Supplies the WorkScheduler by passing a Context, EventStore, SchedulerConfig and Clock from its
 * four providers to SchedulingModule_WorkSchedulerFactory.workScheduler. A null result from that
 * call is turned into an exception.
 */
package transport;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.google.android.datatransport.runtime.scheduling.SchedulingModule_WorkSchedulerFactory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Dagger factory for Transport. clockProvider supplies the Clock.
 */
public final class TransportFactory implements Factory<WorkScheduler> {
    /**
     * All four providers stay unresolved until get() is called.
     */
    private final Provider<Context> contextProvider ;
    private final Provider<EventStore> storeProvider ;
    private final Provider<SchedulerConfig> configProvider ;
    private final Provider<Clock> clockProvider ;

    public TransportFactory(Provider<Context> contextProvider,
            Provider<EventStore> storeProvider,
            Provider<SchedulerConfig> configProvider,
            Provider<Clock> clockProvider) {
        this.contextProvider = contextProvider ;
        this.storeProvider = storeProvider;
        this.configProvider = configProvider ;
        this.clockProvider = clockProvider;
    }

    @Override
    public WorkScheduler get() {
        // Each get() asks all four providers, in parameter order, and builds a new WorkScheduler
        // from their values.
        return provideTransport(contextProvider.get(),
                storeProvider.get(),
                configProvider.get(),
                clockProvider.get());
    }

    /**
     * Only stores the providers; nothing is fetched or built here.
     */
    public static TransportFactory create(
            Provider<Context> contextProvider,
            Provider<EventStore> storeProvider,
            Provider<SchedulerConfig> configProvider,
            Provider<Clock> clockProvider) {
        return new TransportFactory(contextProvider, storeProvider, configProvider,
                clockProvider);
    }

    /**
     * A null result from SchedulingModule_WorkSchedulerFactory.workScheduler fails here with a NPE
     * carrying this message.
     */
    public static WorkScheduler provideTransport(Context context, EventStore store,
            SchedulerConfig config, Clock clock) {
        return Preconditions.checkNotNull(SchedulingModule_WorkSchedulerFactory.workScheduler(context, store, config,
                clock),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
