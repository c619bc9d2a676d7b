// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks, not served):
// a task that is already complete when it is handed out.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        // On failure this still returns; the library throws RuntimeExecutionException.
        return result;
    }

    public Exception getException() {
        return exception;
    }

    /** The task is complete, so the listener is called at once. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
