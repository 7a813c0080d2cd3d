/*
 * Process-wide static references to the drawing views, toolbar, colour chooser, context, handler
 * and canvas and screen sizes, so other classes can reach them without passing them around.
 * release() clears the view, chooser, toolbar and context references and empties the handler's
 * queue; handler must be non-null when it is called.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import com.ixtafen.greendao.PicaureEntity;
import com.renroro.paper.WelcomeScene;
import com.renroro.paper.view.PaperSpaceView;

import ixtafen.drawboard.drawpad.CatcheView;
import ixtafen.drawboard.drawpad.DrawingView;

public class AppState {
    public static CatcheView catchView = null;
    public static Context context = null;
    public static int canvasHeight = 0;
    public static int canvasWidth = 0;
    public static ColorChooser colorChooser = null;
    public static int defaultColor = Color.argb(255, 51, 50, 46);
    public static int density = 0;
    public static DrawingView drawingView = null;
    public static Handler handler = null;
    public static WelcomeScene paperSettings = null;
    public static PaperSpaceView paperView = null;
    public static PicaureEntity pictureEntity = null;
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    public static String currentName = null;
    public static ToolBar toolBar = null;

    public static void release() {
        catchView = null;
        drawingView = null;
        colorChooser = null;
        toolBar = null;
        context = null;
        // Removing every pending callback and message before dropping the handler keeps queued
        // work from running after the references above are cleared.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    public static Context getContext() {
        return context;
    }


}
