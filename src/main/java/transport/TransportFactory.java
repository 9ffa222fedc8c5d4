package transport;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import jobs.Transport;
import jobs.TransportConfig;

import store.EventStore;

import timing.Clock;

/**
 * Dagger factory for Transport. settingsProvider supplies the Clock.
 */
public final class TransportFactory implements Factory<Transport> {
    private final Provider<Context> contextProvider ;
    private final Provider<EventStore> storeProvider ;
    private final Provider<TransportConfig> configProvider ;
    private final Provider<Clock> settingsProvider ;

    public TransportFactory(Provider<Context> contextProvider,
            Provider<EventStore> storeProvider,
            Provider<TransportConfig> configProvider,
            Provider<Clock> settingsProvider) {
        this.contextProvider = contextProvider ;
        this.storeProvider = storeProvider;
        this.configProvider = configProvider ;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public Transport get() {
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
            Provider<TransportConfig> configProvider,
            Provider<Clock> settingsProvider) {
        return new TransportFactory(contextProvider, storeProvider, configProvider,
                settingsProvider);
    }

    /**
     * A null result from TransportModule.createTransport fails here with a NullPointerException
     * carrying this message.
     */
    public static Transport provideTransport(Context context, EventStore store,
            TransportConfig config, Clock settings) {
        return Preconditions.checkNotNull(TransportModule.createTransport(context, store, config,
                settings),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
