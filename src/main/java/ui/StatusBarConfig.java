/*
 * A static field shared across the app; it reads 0 until something assigns it.
 */
package ui;

/**
 * Height in pixels of the system status bar, measured by the main page when it is created.
 */
public class StatusBarConfig {
    public static int statusBarHeight;
}
