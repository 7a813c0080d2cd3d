package listener;

import java.util.ArrayList;

/**
 * Stand-in for the photo picker library's result listener.
 */
public interface ResultCallback<T> {
    void onResult(ArrayList<T> result);

    void onCancel();
}
