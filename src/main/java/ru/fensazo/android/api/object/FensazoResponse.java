/*
 * Base for server replies: a nullable Integer code and a message, inherited by payload classes.
 */
package ru.fensazo.android.api.object;

public class FensazoResponse {
    public Integer code;
    public String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
