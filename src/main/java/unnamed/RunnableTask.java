/*
 * Wraps a Runnable as a SchedulerTask that carries a submission time and a task context, runs the
 * wrapped code, and prints itself as "Task[<simple class name>@<hex address>, <submissionTime>,
 * <taskContext>]" for debugging.
 */
package unnamed;

public final class RunnableTask extends SchedulerTask {
    public final Runnable task;

    public RunnableTask(Runnable runnable, long j, TaskContextInfo taskContextInfo) {
        super(j, taskContextInfo);
        this.task = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            this.task.run();
        } finally {
            // This runs even when the task throws, and getClass() dereferences taskContext, so a
            // null context raises a NullPointerException at this point.
            this.taskContext.getClass();
        }
    }

    @Override
    public final String toString() {
        Runnable runnable = this.task;
        StringBuilder sb = new StringBuilder("Task[");
        sb.append(runnable.getClass().getSimpleName());
        sb.append('@');
        sb.append(CoroutineHelpers.hexAddress(runnable));
        sb.append(", ");
        sb.append(this.submissionTime);
        sb.append(", ");
        sb.append(this.taskContext);
        sb.append(']');
        return sb.toString();
    }
}
