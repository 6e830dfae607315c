/*
 * Callbacks for progress updates, errors, and the end of a task.
 */
package app.download;

public interface TaskListener {
    void onSuccess(TaskInfo task);

    void onFailure(TaskInfo task, Throwable error);

    void onStop(TaskInfo task);
}
