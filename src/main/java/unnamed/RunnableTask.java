/*
 * Wraps a Runnable as a delayed task bound to a scheduler, running it and then notifying that
 * scheduler once it ends, whether normally or by an exception.
 */
package unnamed;

import com.google.android.material.datepicker.UtcDates;

public final class RunnableTask extends DelayedTask {
    public final Runnable task;

    public RunnableTask(Runnable task, long delay, Scheduler dispatcher) {
        super(delay, dispatcher);
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            dispatcher.onTaskFinished();
        }
    }

    @Override
    public String toString() {
        return StringUtils2.create("Task[").append(UtcDates.キ(task)).append('@').append(UtcDates.鱒(task)).append(", ").append(delayMillis).append(", ").append(dispatcher).append(']').toString();
    }
}
