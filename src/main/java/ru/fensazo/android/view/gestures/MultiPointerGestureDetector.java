/*
 * Tracks up to two pointers of a touch stream in fixed slots, keeping each slot's start and
 * current position, and reports gesture start, update and end to one Listener. Moves update the
 * current positions and begin a gesture. Any pointer going down or up ends the gesture, reads the
 * pointers still down into fresh slots as new start positions, and starts again if a gesture had
 * been active. Cancel ends and clears. The active flag pairs every start with one end, and restart
 * lets a caller rebase the start positions without lifting fingers.
 */
package ru.fensazo.android.view.gestures;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;

public class MultiPointerGestureDetector {

    /**
     * Slot i's pointer id, or INVALID_POINTER_ID when empty; only the first pointerCount slots are
     * filled.
     */
    public final int[] pointerIds = new int[2];
    public final float[] startX = new float[2];
    public final float[] startY = new float[2];
    public final float[] currentX = new float[2];
    public final float[] currentY = new float[2];
    public Listener listener = null;
    public boolean active;
    public int pointerCount;

    public interface Listener {

        void onGestureStart(final MultiPointerGestureDetector detector);

        void onGestureUpdate(final MultiPointerGestureDetector detector);

        void onGestureEnd(final MultiPointerGestureDetector detector);
    }

    public MultiPointerGestureDetector() {
        reset();
    }

    public static MultiPointerGestureDetector create() {
        return new MultiPointerGestureDetector();
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    public float[] getCurrentX() {
        return currentX;
    }

    public float[] getCurrentY() {
        return currentY;
    }

    public float[] getStartX() {
        return startX;
    }

    public float[] getStartY() {
        return startY;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void reset() {
        // Position arrays are left as they are; readers use only the first pointerCount slots.
        active = false;
        pointerCount = 0;
        for (int i = 0; i < pointerIds.length; i++) {
            pointerIds[i] = MotionEvent.INVALID_POINTER_ID;
        }
    }

    public void restart() {
        if (!active) {
            return;
        }
        // The listener sees an end, then a start whose start positions equal the current ones, so
        // deltas measured from the start reset to zero.
        onGestureEnd();
        for (int i = 0; i < startX.length; i++) {
            startX[i] = currentX[i];
            startY[i] = currentY[i];
        }
        onGestureStart();
    }

    public final void onGestureStart() {
        if (!active) {
            active = true;
            if (listener != null) {
                listener.onGestureStart(this);
            }
        }
    }

    public final void onGestureEnd() {
        if (active) {
            active = false;
            if (listener != null) {
                listener.onGestureEnd(this);
            }
        }
    }

    // returns true if gesture detector is able to get started
    public boolean canStart() {
        // Not final, so a subclass can hold back the start until its own condition holds.
        return true;
    }

    public final int nextPointerIndex(MotionEvent event, int pointerIndex) {
        // Skip the pointer that is going up; getPointerCount() still counts it
        int count = event.getPointerCount();
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        // Example: two pointers with POINTER_UP at index 1: slot 0 maps to index 0 and slot 1 to
        // index 2, which is past the count, so it gets -1.
        if ((action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_POINTER_UP) &&
                (pointerIndex >= actionIndex)) {
            pointerIndex++;
        }
        // -1 when there is no such pointer
        pointerIndex = pointerIndex < count ? pointerIndex : -1;
        return pointerIndex;
    }

    public boolean handleEvent(MotionEvent event) {

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Update current pointer positions
                for (int i = 0; i < pointerIds.length; i++) {
                    // Empty or lifted slots give -1 and keep their last position.
                    int pointerIndex = event.findPointerIndex( pointerIds[i] );
                    if (pointerIndex != -1) {
                        currentX[i] = event.getX(pointerIndex);
                        currentY[i] = event.getY(pointerIndex);
                    }
                }
                // Start the gesture if possible, then send the update if active
                if (!active && canStart()) {
                    onGestureStart();
                }
                if (active && listener != null) {
                    listener.onGestureUpdate(this);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // Read before onGestureEnd clears active.
                boolean wasActive = active;
                onGestureEnd();
                reset();
                // Initialize internal data about the gesture
                // To compute a number of pointers down
                for (int i = 0; i < pointerIds.length; i++) {
                    // Slots fill in index order and stop at the first missing pointer; pointers
                    // past the first two indices are not tracked.
                    int pointerIndex = nextPointerIndex(event, i);
                    if (pointerIndex == -1) {
                        break;
                    }
                    pointerIds[i] = event.getPointerId(pointerIndex);
                    currentX[i] = startX[i] = event.getX(pointerIndex);
                    currentY[i] = startY[i] = event.getY(pointerIndex);
                    pointerCount++;
                }
                // Restart the gesture if it was active and at least one pointer
                // is still down
                if (wasActive && pointerCount > 0) {
                    onGestureStart();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onGestureEnd();
                reset();
                return true;
        }
        // All events are reported as handled, including actions not listed above.
        return true;
    }

    public int getPointerCount() {
        return pointerCount;
    }
}
