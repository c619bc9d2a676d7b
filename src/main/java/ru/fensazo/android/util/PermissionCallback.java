/*
 * Marker interface with no methods, so implementing it adds no behavior.
 */
package ru.fensazo.android.util;

public interface PermissionCallback {
}
