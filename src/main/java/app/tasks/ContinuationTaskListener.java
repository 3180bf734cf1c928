/*
 * Chains a continuation that returns a task. onComplete on the first task schedules a
 * ContinuationRunnable on the given executor, which calls the continuation and registers this
 * object on the task it returns. That task's success, failure or cancellation is then forwarded to
 * completionSource, so the completion source settles only once the second task finishes.
 */
package app.tasks;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public final class ContinuationTaskListener<TResult, TContinuationResult> implements OnSuccessListener<TContinuationResult>, OnFailureListener, OnCompleteListener, OnCanceledListener {
    public final Continuation continuation;
    public final TaskCompletionSource completionSource;
    public final Executor executor;

    public ContinuationTaskListener(@NonNull Executor executor, @NonNull Continuation continuation, @NonNull TaskCompletionSource completionSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.completionSource = completionSource;
    }

    @Override
    public final void onCanceled() {
        completionSource.setCanceled();
    }

    @Override
    public final void onFailure(@NonNull Exception exception) {
        completionSource.setException(exception);
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        completionSource.setResult(result);
    }

    @Override
    public final void onComplete(@NonNull Task task) {
        // Runs on the supplied executor, not on the thread that reported completion.
        Runnable runnable = new ContinuationRunnable(this, task);
        executor.execute(runnable);
    }

    @Override
    public final void throwUnsupported() {
        throw new UnsupportedOperationException();
    }
}
