/*
 * Error body with an int code and a message, each exposed through a getter.
 */
package ru.fensazo.android.api.object;

public class FensazoErrorObject {

    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
