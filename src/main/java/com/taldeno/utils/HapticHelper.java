/*
 * Gives dial-key feedback. start reads the settings, creates the tone generator and subscribes to
 * SettingsChangeNotifier. playTone then sounds and vibrates according to the cached flags. stop
 * unsubscribes and releases the generator. Each start needs a matching stop, since the notifier is
 * a process-wide singleton that keeps every registered listener.
 */
package com.taldeno.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.taldeno.utils.settings.SettingsChangeNotifier;

/**
 * Dial-pad feedback: the key's DTMF tone ("dial_press_tone") and a short vibration
 * ("dial_press_vibrate", and only while the system's haptic feedback is on). The settings are read
 * again whenever SettingsChangeNotifier says they changed.
 */
public class HapticHelper implements SettingsChangeNotifier.Listener {
	/**
	 * Each key tone runs this long, then stops on its own.
	 */
	private static final int TONE_LENGTH_MS = 150;
	private static final long VIBRATE_MS = 30L;

	public boolean vibrationEnabled;
	/** The system's haptic feedback setting; 0 is off. */
	public int vibrateMode;
	public Vibrator vibrator;

	private final Context context;
	private final int stream;
	private boolean toneEnabled;
	private ToneGenerator toneGenerator;

	/**
	 * @param inCall tones go to the voice call stream during a call, else to the DTMF stream
	 */
	public HapticHelper(Context context, boolean inCall) {
		this.context = context;
		stream = inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_DTMF;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void start() {
		// Settings are read first so playTone sees current flags before any change notice arrives.
		onSettingsChanged();
		// Guarded so a second start does not replace, and leak, a live generator.
		if (toneGenerator == null) {
			try {
				// The constructor can throw RuntimeException when the audio system refuses it. The
				// helper then runs without tones, since playTone checks for null.
				toneGenerator = new ToneGenerator(stream, ToneGenerator.MAX_VOLUME / 2);
			} catch (RuntimeException e) {
				AppLog.exception("HapticHelper", "No tone generator", e);
			}
		}
		SettingsChangeNotifier.getInstance(context).addListener(this);
	}

	public void stop() {
		SettingsChangeNotifier.getInstance(context).removeListener(this);
		if (toneGenerator != null) {
			toneGenerator.release();
			// Cleared so a later start builds a fresh generator.
			toneGenerator = null;
		}
	}

	public void playTone(int tone) {
		if (toneEnabled && toneGenerator != null) {
			toneGenerator.startTone(tone, TONE_LENGTH_MS);
		}
		// Vibration needs both the app setting and the system haptic setting.
		if (vibrationEnabled && vibrateMode != 0) {
			vibrator.vibrate(VIBRATE_MS);
		}
	}

	@Override
	public void onSettingsChanged() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Both app settings default to true when never set.
		toneEnabled = prefs.getBoolean("dial_press_tone", true);
		vibrationEnabled = prefs.getBoolean("dial_press_vibrate", true);
		// A missing system value counts as 1, on.
		vibrateMode = Settings.System.getInt(context.getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
	}
}
