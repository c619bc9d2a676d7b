package kotlin;

import unnamed.LazyFunctions;

/**
 * Adds nothing of its own; everything comes from LazyFunctions.
 */
public final class LazyKt extends LazyFunctions {
}
