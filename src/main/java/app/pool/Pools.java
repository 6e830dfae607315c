/*
 * Wraps an androidx pool so that an empty pool falls back to a factory and each Poolable's
 * DefaultVerifier flag tracks whether the object is in the pool. createPool builds the usual
 * pairing: a thread-safe androidx SynchronizedPool of the given size inside this class's
 * SynchronizedPool, with a resetter that does nothing.
 */
package app.pool;

import android.util.Log;

/**
 * Creates pools that build new objects through a factory when empty
 * and mark {@link Poolable} objects as released or acquired.
 */
public final class Pools {
    public interface Poolable {
        StateVerifier getVerifier();
    }

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> createPool(int size, Factory<T> factory) {
        androidx.core.util.Pools.Pool<T> pool = new androidx.core.util.Pools.SynchronizedPool<>(size);
        // The double cast lets the Object-typed no-op resetter serve any T.
        return new SynchronizedPool<T>(pool, factory, (Resetter<T>) (Resetter<?>) DEFAULT_RESEATER);
    }

    public static final Resetter<Object> DEFAULT_RESEATER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
        }
    };

    public static final class SynchronizedPool<T> implements androidx.core.util.Pools.Pool<T> {
        public final androidx.core.util.Pools.Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public SynchronizedPool(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public boolean release(T object) {
            // StateVerifier's private constructor limits subclasses to its nested DefaultVerifier,
            // so this cast holds. The flag is set even if the full inner pool then drops the
            // object.
            if (object instanceof Poolable) {
                ((StateVerifier.DefaultVerifier) ((Poolable) object).getVerifier()).isReleased = true;
            }
            resetter.reset(object);
            // Returns false when the inner pool is full; androidx's pools throw
            // IllegalStateException if the object is already in the pool.
            return pool.release(object);
        }

        @Override
        public T acquire() {
            T object = pool.acquire();
            // An empty pool never yields null here: the factory builds a new object, which is
            // logged only when verbose logging is on for the tag.
            if (object == null) {
                object = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE))
                    Log.v(TAG, "Created new " + object.getClass());
            }
            // Reused and newly built objects alike are marked as acquired.
            if (object instanceof Poolable) {
                ((StateVerifier.DefaultVerifier) ((Poolable) object).getVerifier()).isReleased = false;
            }
            return object;
        }
    }

    private static final String TAG = "FactoryPools";
}
