package unnamed;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

/**
 * The lazy functions kotlin.LazyKt offers to Kotlin-compiled callers: lazy(initializer),
 * lazy(mode, initializer) and lazyOf(value).
 */
public class LazyFunctions {

    /**
     * The initializer runs once, under a lock, on the first getValue().
     */
    public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        return new LazyValue<>(LazyThreadSafetyMode.SYNCHRONIZED, initializer);
    }

    /**
     * SYNCHRONIZED runs the initializer once under a lock; PUBLICATION lets racing threads run it
     * and keeps the first value set; NONE takes no care of threads.
     */
    public static <T> Lazy<T> lazy(LazyThreadSafetyMode mode, Function0<? extends T> initializer) {
        return new LazyValue<>(mode, initializer);
    }

    /**
     * A Lazy that is already initialized with value.
     */
    public static <T> Lazy<T> lazyOf(T value) {
        // The null initializer is never invoked: value is set before the Lazy is returned, so
        // getValue returns it directly.
        LazyValue<T> lazy = new LazyValue<>(LazyThreadSafetyMode.NONE, null);
        lazy.value = value;
        return lazy;
    }

    public static class LazyValue<T> implements Lazy<T> {
        private static final Object UNSET = new Object();

        public final LazyThreadSafetyMode mode;
        public volatile Function0<? extends T> initializer;
        public volatile Object value = UNSET;

        public LazyValue(LazyThreadSafetyMode mode, Function0<? extends T> initializer) {
            this.mode = mode;
            this.initializer = initializer;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T getValue() {
            // Read without the lock first; once value is set, no call locks again.
            if (value == UNSET) {
                if (mode == LazyThreadSafetyMode.SYNCHRONIZED) {
                    synchronized (this) {
                        if (value == UNSET) {
                            value = initializer.invoke();
                            initializer = null;
                        }
                    }
                } else {
                    // Only the initializer runs outside the lock, so racing threads may each run
                    // it; the first to store wins and the other results are dropped.
                    Function0<? extends T> init = initializer;
                    if (init != null) {
                        T computed = init.invoke();
                        synchronized (this) {
                            if (value == UNSET) {
                                value = computed;
                                // Cleared only after value is written, so a thread that reads a
                                // null initializer finds value already set.
                                initializer = null;
                            }
                        }
                    }
                }
            }
            return (T) value;
        }

        @Override
        public boolean isInitialized() {
            return value != UNSET;
        }

        @Override
        public String toString() {
            // Never triggers initialization.
            return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
        }
    }
}
