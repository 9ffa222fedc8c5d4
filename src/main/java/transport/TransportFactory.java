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
 * Dagger factory for Transport. settingsProvider supplies the Clock.
 */
public final class TransportFactory implements Factory<WorkScheduler> {
    private final Provider<Context> contextProvider ;
    private final Provider<EventStore> storeProvider ;
    private final Provider<SchedulerConfig> configProvider ;
    private final Provider<Clock> settingsProvider ;

    public TransportFactory(Provider<Context> contextProvider,
            Provider<EventStore> storeProvider,
            Provider<SchedulerConfig> configProvider,
            Provider<Clock> settingsProvider) {
        this.contextProvider = contextProvider ;
        this.storeProvider = storeProvider;
        this.configProvider = configProvider ;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public WorkScheduler get() {
        return provideTransport(contextProvider.get(),
                storeProvider.get(),
                configProvider.get(),
                settingsProvider.get());
    }

    /**
     * Returns a factory, not a Transport. Use get() or provideTransport to obtain the instance.
     */
    public static TransportFactory newInstance(
            Provider<Context> contextProvider,
            Provider<EventStore> storeProvider,
            Provider<SchedulerConfig> configProvider,
            Provider<Clock> settingsProvider) {
        return new TransportFactory(contextProvider, storeProvider, configProvider,
                settingsProvider);
    }

    /**
     * A null result from SchedulingModule_WorkSchedulerFactory.workScheduler fails here with a NPE
     * carrying this message.
     */
    public static WorkScheduler provideTransport(Context context, EventStore store,
            SchedulerConfig config, Clock settings) {
        return Preconditions.checkNotNull(SchedulingModule_WorkSchedulerFactory.workScheduler(context, store, config,
                settings),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
