/*
 * Receives batch progress, the saved entries on success, or a failure.
 */
package listeners;

import java.util.List;

public interface BatchListener {
    void onProgress(double progress);

    void onBatchSuccess(List<SaveEntry> saveEntries);

    void onFail();
}
