/*
 * Response to a push setting request carrying a disable flag.
 */
package ru.fensazo.android.api.object;

@SuppressWarnings("unused")
public class PushResponse extends FensazoResponse {
    public int disable;
}
