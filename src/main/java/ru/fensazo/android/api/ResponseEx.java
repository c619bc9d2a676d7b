package ru.fensazo.android.api;

/**
 * The whole API envelope {"response": ...} parsed as one object.
 */
public class ResponseEx<T> {
    /**
     * The payload; Gson leaves it null when the key is absent.
     */
    public T response;
}
