// Stand-in for JW Player's ErrorEvent (com.longtailvideo.jwplayer, not served): a player error's message and cause.
package com.longtailvideo.jwplayer.events;

public class ErrorEvent {
    public final String message;
    public final Exception exception;

    public ErrorEvent(String message, Exception exception) {
        this.message = message;
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }
}
