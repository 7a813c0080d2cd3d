/*
 * One static slot; each new task replaces the one before.
 */
package app.engine2;

/**
 * The last task handed from the GL thread to the UI handler.
 */
public class TaskHolder {
	public static Runnable showTask;
}
