/*
 * Mutable static values shared across the game: design size, scale, pause flag, offsets and a
 * frame counter.
 */
package app.engine;

public class GameState {
    public static int designWidth = 164;
    public static int designHeight = 164;

    public static float scale = 1.0f;

    public static boolean paused = false;

    public static float offsetX = 0;
    public static float offsetY = 0;

    public static int frameCount = 0;
}
