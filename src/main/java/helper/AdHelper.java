package helper;

/**
 * The ad slot of GameContext (setAudio/getAudio). Nothing in the app fills or reads it.
 */
public class AdHelper {
}
