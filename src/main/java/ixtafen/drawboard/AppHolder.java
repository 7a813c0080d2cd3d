package ixtafen.drawboard;

/**
 * The drawing surface's name for AppState: the statics are AppState's own.
 */
public class AppHolder extends AppState {
}
