/*
 * Dagger factory that supplies a SchedulerConfig, built by SchedulerConfig.getDefault from the
 * Clock given by its provider.
 */
package transport;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

public final class ConfigProviderFactory implements Factory<SchedulerConfig> {
    private final Provider<Clock> clockProvider ;

    public ConfigProviderFactory (Provider<Clock> clockProvider) {
        this.clockProvider = clockProvider ;
    }

    @Override
    public SchedulerConfig get() {
        // Each get() asks clockProvider for a Clock and builds a new default config. Nothing is
        // cached here.
        return provideTransportConfig(clockProvider.get());
    }

    /**
     * Only stores the provider; no Clock is requested until get().
     */
    public static ConfigProviderFactory create(Provider<Clock> clockProvider) {
        return new ConfigProviderFactory(clockProvider);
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
