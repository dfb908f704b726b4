package de.i42.notfallapp2.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide registry of shared objects by type. BaseApplication registers them at start.
 */
public class ServiceLocator {

    private static ServiceLocator instance;

    private final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public synchronized <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    /**
     * Null if nothing is registered under that type.
     */
    public synchronized <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }
}
