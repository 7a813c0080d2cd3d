/*
 * Sets the design-to-display scale that scene code multiplies its sizes by.
 */
package setup;

import com.k3d.engine.core.Scene;

import app.engine.GameState;

/**
 * Runs once the GL scene exists and the display size is known, before the first scene is built.
 * Sizes in the scene code (fonts, covers, bars) are pixels of a 1080-pixel-wide design;
 * GameState.scale converts them to this display.
 */
public class Initializer {
    public static final float DESIGN_WIDTH = 1080f;

    public static void run() {
        // Before the GL surface has a width, scale keeps whatever value it held. For example, a
        // 720-pixel-wide screen gives 720 / 1080 = 0.667, and a 1440-pixel one gives 1.333.
        if (Scene.screenWidth > 0) {
            GameState.scale = Scene.screenWidth / DESIGN_WIDTH;
        }
    }
}
