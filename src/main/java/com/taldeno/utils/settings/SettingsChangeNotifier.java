/*
 * Process-wide holder of settings listeners. Whoever changes settings calls notifySettingsChanged,
 * and every registered listener runs on that caller's thread.
 */
package com.taldeno.utils.settings;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the parts that keep settings in memory to read them again after the user changed them.
 */
public final class SettingsChangeNotifier {

	public interface Listener {
		void onSettingsChanged();
	}

	private static SettingsChangeNotifier instance;
	/**
	 * Copy-on-write lets a listener add or remove listeners during notification without breaking
	 * the loop. Such a change does not affect the pass in progress.
	 */
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	private SettingsChangeNotifier() {
	}

	/**
	 * Synchronized so two threads cannot each create an instance. The context argument is not
	 * used.
	 */
	public static synchronized SettingsChangeNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsChangeNotifier();
		}
		return instance;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public void notifySettingsChanged() {
		for (Listener listener : listeners) {
			listener.onSettingsChanged();
		}
	}
}
