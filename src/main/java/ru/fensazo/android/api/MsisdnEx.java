package ru.fensazo.android.api;

/**
 * The whole MSISDN API envelope {"response": ...} parsed as one object.
 */
public class MsisdnEx<T> {
    /**
     * The payload; Gson leaves it null when the key is absent.
     */
    public T response;
}
