package app.engine2;

/**
 * The HUD font settings slot of GameContext (setHud). Nothing in the app reads it.
 */
public class FontConfig {
}
