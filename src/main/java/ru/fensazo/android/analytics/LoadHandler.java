package ru.fensazo.android.analytics;

import android.os.SystemClock;
import android.util.Log;

/**
 * Measures a screen's load: after reset(), the expected number of partLoaded() calls (one per finished
 * part) hands the elapsed milliseconds to the listener, once.
 */
public class LoadHandler {
    public interface Listener {
        void onLoaded(int elapsedMillis);
    }

    public final Object owner;
    public final int expected;
    public final Listener listener;
    public int count;
    /**
     * Set at construction, so counting works without calling reset() first.
     */
    public long startTime = SystemClock.uptimeMillis();

    public LoadHandler(Object owner, int expected, Listener listener) {
        this.owner = owner;
        this.expected = expected;
        this.listener = listener;
    }

    public LoadHandler(Object owner, int expected, Runnable listener) {
        // The Runnable ignores the elapsed time.
        this(owner, expected, elapsed -> listener.run());
    }

    public void reset() {
        count = 0;
        startTime = SystemClock.uptimeMillis();
    }

    public void partLoaded() {
        // Fires only when count reaches expected exactly; later calls go past it and never fire
        // again until reset(). With expected 0 or less it never fires.
        if (++count == expected) {
            int elapsed = (int) (SystemClock.uptimeMillis() - startTime);
            Log.d("LoadHandler", owner.getClass().getSimpleName() + " loaded in " + elapsed + " ms");
            listener.onLoaded(elapsed);
        }
    }
}
