package transport;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import jobs.TransportConfig;

import timing.Clock;

/**
 * Dagger factory that builds a TransportConfig from the provided Clock on each get().
 */
public final class ConfigProviderFactory implements Factory<TransportConfig> {
    private final Provider<Clock> cp ;

    public ConfigProviderFactory (Provider<Clock> cp) {
        this.cp = cp ;
    }

    @Override
    public TransportConfig get() {
        return provideTransportConfig(cp.get());
    }

    public static ConfigProviderFactory create(Provider<Clock> cp) {
        return new ConfigProviderFactory(cp);
    }

    /**
     * A null result from ConfigModule.createConfig fails here with a NullPointerException carrying
     * this message.
     */
    public static TransportConfig provideTransportConfig(Clock clock) {
        return Preconditions.checkNotNull(ConfigModule.createConfig(clock),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
