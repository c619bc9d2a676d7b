/*
 * Holds a message string and prints it after an "IabResult: " prefix.
 */
package ru.fensazo.android.util.iab;

public class IabResult {
    public String message;

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
