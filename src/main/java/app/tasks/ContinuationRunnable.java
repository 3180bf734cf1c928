/*
 * Runs the owner's continuation on a finished task and ties the Task it returns to the owner, so
 * that task's outcome reaches the owner's completion source.
 */
package app.tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;

public final class ContinuationRunnable implements Runnable {
    public final ContinuationTaskListener owner;
    public final Task task;

    public ContinuationRunnable(ContinuationTaskListener owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        Task result;
        try {
            // A RuntimeExecutionException is unwrapped, so the completion source gets the
            // underlying Exception cause when there is one; any other exception is set as it is.
            result = (Task)owner.continuation.then(task);
        }
        catch (RuntimeExecutionException e) {
            if (e.getCause() instanceof Exception) {
                owner.completionSource.setException((Exception)e.getCause());
            } else {
                owner.completionSource.setException(e);
            }
            return;
        }
        catch (Exception e) {
            owner.completionSource.setException(e);
            return;
        }
        // A null result cannot be followed, so the chain fails with a NullPointerException
        // instead.
        if (result == null) {
            owner.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }

        result.addOnSuccessListener(TaskExecutors.defaultExecutor, owner);
        result.addOnFailureListener(TaskExecutors.defaultExecutor, owner);
        result.addOnCanceledListener(TaskExecutors.defaultExecutor, owner);
    }
}
