package ru.fensazo.android.util;

/**
 * Back presses go to an implementer first; a false return leaves default handling in place.
 */
public interface BackPressHandler {

    /** returns true if back press was handled */
    boolean handleBackPress();
}
