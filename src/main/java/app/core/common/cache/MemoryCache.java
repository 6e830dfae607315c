package app.core.common.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects handed between screens in memory by key (e.g. "photos": a WeakReference to the list
 * a photo preview shows).
 */
public final class MemoryCache {
    private static final MemoryCache INSTANCE = new MemoryCache();

    /** The objects by key. */
    public final Map<String, Object> cache = new HashMap<>();

    public static MemoryCache getInstance() {
        return INSTANCE;
    }
}
