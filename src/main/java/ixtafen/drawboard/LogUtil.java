/*
 * Writes debug and error messages to Logcat under the fixed tag DrawBoard.
 */
package ixtafen.drawboard;

import android.util.Log;

public class LogUtil {
    public static void logDebug(String msg) {
        Log.d("DrawBoard", msg);
    }

    public static void logError(String msg) {
        Log.e("DrawBoard", msg);
    }
}
