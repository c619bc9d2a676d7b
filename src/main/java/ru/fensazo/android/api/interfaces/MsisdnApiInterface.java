/*
 * An interface with no members, so implementing it requires no methods.
 */
package ru.fensazo.android.api.interfaces;

public interface MsisdnApiInterface {
}
