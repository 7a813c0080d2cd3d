/*
 * Gives the scene the handlers and runnables it posts to, so work started on the GL thread
 * continues on the page's thread.
 */
package app.renderer;

import android.os.Handler;

/**
 * The page that hosts a scene. The scene calls initScene and updateScene on the GL thread, then
 * posts the matching runnable on the page's handler.
 */
public interface SceneHandlers {
	Handler getInitSceneHandler();

	Handler getUpdateSceneHandler();

	Runnable getInitSceneRunnable();

	Runnable getUpdateSceneRunnable();

	void initScene();

	void updateScene();
}
