/*
 * Asks the system vibrator for a 30 ms pulse and does nothing when no vibrator service is
 * returned.
 */
package app.engine2;

import android.content.Context;
import android.os.Vibrator;

import app.engine.GameContext;

/**
 * Short haptic feedback.
 */
public class VibrationHelper {
	@SuppressWarnings("deprecation")
	public static void vibrate() {
		Vibrator vibrator = (Vibrator) GameContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) vibrator.vibrate(30);
	}
}
