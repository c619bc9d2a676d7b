/*
 * Turns an analytics interface into a working object through a dynamic proxy. createProxy binds
 * the interface to a handler that holds one Tracker, and every call on the proxy goes to invoke.
 * invoke answers Object methods itself, returns the tracker for getTracker, and builds and sends a
 * hit for methods annotated with Event.
 */
package ru.fensazo.android.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Implements an analytics interface: getTracker() returns the tracker, each @Event method sends
 * one event whose label is the first String argument and whose value is the first number.
 */
public class AnalyticsHandler implements InvocationHandler {
    public final Tracker tracker;

    public AnalyticsHandler(Tracker tracker) {
        this.tracker = tracker;
    }

    public static Object createProxy(Class<?> type, Tracker tracker) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new AnalyticsHandler(tracker));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Object methods such as toString and hashCode run on this handler, so they never produce
        // analytics.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        if (method.getName().equals("getTracker")) {
            return tracker;
        }
        Event event = method.getAnnotation(Event.class);
        if (event != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(event.category())
                    .setAction(event.action());
            boolean labelSet = false, valueSet = false;
            // A null args array (a method with no parameters) gives an event with only a category
            // and an action. Example: track("home", 5, "x") gives label "home" and value 5; the
            // later String is ignored.
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof String && !labelSet) {
                    builder.setLabel((String) arg);
                    labelSet = true;
                } else if (arg instanceof Number && !valueSet) {
                    builder.setValue(((Number) arg).longValue());
                    valueSet = true;
                }
            }
            tracker.send(builder.build());
        }
        // Unannotated methods other than getTracker do nothing, and both they and event methods
        // return null.
        return null;
    }
}
