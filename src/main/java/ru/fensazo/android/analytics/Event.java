package ru.fensazo.android.analytics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an analytics interface method whose calls are sent as a Google Analytics event.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Event {
    /**
     * Sent as the event action.
     */
    String action();

    /**
     * Sent as the event category.
     */
    String category();
}
