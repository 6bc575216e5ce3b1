/*
 * Reports a task as cancelled and then drops it: doWork sends ErrorCode.CANCEL for the stored task
 * id to the manager's status sink, then removes that id from the manager's task repository.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public class CancelTask extends NamedRunnable {
    public final boolean cancellable;
    public final List extras;
    public final TaskManager manager;
    public final int taskId;

    public CancelTask(TaskManager taskManager, String name, Object[] args, int taskId, List list, boolean cancellable) {
        super(name, args);
        this.manager = taskManager;
        this.taskId = taskId;
        this.extras = list;
        this.cancellable = cancellable;
    }

    @Override 
    public void doWork() {
        int taskId;
        if (this.manager.marker == null) {
            throw null;
        }

        taskId = this.taskId;

        try {
            // keeps the IOException handler reachable
            if (false) {
                throw (IOException) null;
            }
            TaskManager.TaskStatus taskStatus = manager.statusSink;

            ErrorCode cancelCode = ErrorCode.CANCEL;
            // The sink hears of the cancel before the removal, so the task is still registered
            // while the status update runs.
            taskStatus.updateStatus(taskId, cancelCode);

            TaskManager taskManager = manager;
            // Removal happens under the TaskManager's own monitor, so it is serialized with any
            // other code that locks the same manager.
            synchronized (taskManager) {
                TaskRepository taskRepository = taskManager.tasks;
                taskRepository.remove(taskId);
            }
        } catch (IOException e) {
        }
    }
}
