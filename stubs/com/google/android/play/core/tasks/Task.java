// Stand-in for Play Core 1.x's Task (com.google.android.play.core.tasks): a task that is
// already complete when it is made, with a result or an exception; listeners run at once.
package com.google.android.play.core.tasks;

public class Task<ResultT> {
    private final ResultT result;
    private final Exception exception;

    public Task(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public ResultT getResult() {
        // Play Core throws RuntimeExecutionException for a failed task instead.
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }
}
