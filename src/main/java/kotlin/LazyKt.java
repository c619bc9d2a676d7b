package kotlin;

import unnamed.LazyFunctions;

/**
 * Adds nothing of its own; lazy and lazyOf come from LazyFunctions. It stands in for
 * kotlin-stdlib's LazyKt wherever this class comes first on the classpath.
 */
public final class LazyKt extends LazyFunctions {
}
