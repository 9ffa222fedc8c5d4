package transport;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * Dagger factory that builds a TransportConfig from the provided Clock on each get().
 */
public final class ConfigProviderFactory implements Factory<SchedulerConfig> {
    private final Provider<Clock> cp ;

    public ConfigProviderFactory (Provider<Clock> cp) {
        this.cp = cp ;
    }

    @Override
    public SchedulerConfig get() {
        return provideTransportConfig(cp.get());
    }

    public static ConfigProviderFactory create(Provider<Clock> cp) {
        return new ConfigProviderFactory(cp);
    }

    /**
     * A null result from SchedulerConfig.getDefault fails here with a NullPointerException carrying
     * this message.
     */
    public static SchedulerConfig provideTransportConfig(Clock clock) {
        return Preconditions.checkNotNull(SchedulerConfig.getDefault(clock),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
