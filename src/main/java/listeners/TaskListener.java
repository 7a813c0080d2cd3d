/*
 * Receives a task's progress, numbered stage changes and its final success.
 */
package listeners;

public interface TaskListener {
    void onProgress(double progress);

    void onStage(int Stage);

    void onSuccess();
}
