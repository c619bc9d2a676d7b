/*
 * Contract for objects that recheck their own visibility on demand.
 */
package ru.fensazo.android.util;

public interface SelfVisibilityChecker {
    void checkVisibility();
}
