/*
 * Table layout of twelve image keys driven by the KEYS table, where each row links a view id to a
 * key code, a DTMF tone and a theme name suffix. onFinishInflate wires clicks from that table.
 * onClick finds the row of the clicked view and forwards its codes to the OnDialKeyListener.
 * applyTheme uses the same rows to look up images, so a new key needs only a new row and a
 * matching view.
 */
package com.taldeno.widgets;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.taldeno.R;
import com.taldeno.utils.ThemeManager;

/**
 * The dial pad's twelve keys; a key tells the listener its key code and DTMF tone.
 */
public class Dialpad extends TableLayout implements View.OnClickListener {

	public interface OnDialKeyListener {
		void onTrigger(int keyCode, int dialTone);
	}

	/** Key view id, key code, tone, and the name the theme gives its image. */
	private static final Object[][] KEYS = {
			{ R.id.button0, KeyEvent.KEYCODE_0, ToneGenerator.TONE_DTMF_0, "0" },
			{ R.id.button1, KeyEvent.KEYCODE_1, ToneGenerator.TONE_DTMF_1, "1" },
			{ R.id.button2, KeyEvent.KEYCODE_2, ToneGenerator.TONE_DTMF_2, "2" },
			{ R.id.button3, KeyEvent.KEYCODE_3, ToneGenerator.TONE_DTMF_3, "3" },
			{ R.id.button4, KeyEvent.KEYCODE_4, ToneGenerator.TONE_DTMF_4, "4" },
			{ R.id.button5, KeyEvent.KEYCODE_5, ToneGenerator.TONE_DTMF_5, "5" },
			{ R.id.button6, KeyEvent.KEYCODE_6, ToneGenerator.TONE_DTMF_6, "6" },
			{ R.id.button7, KeyEvent.KEYCODE_7, ToneGenerator.TONE_DTMF_7, "7" },
			{ R.id.button8, KeyEvent.KEYCODE_8, ToneGenerator.TONE_DTMF_8, "8" },
			{ R.id.button9, KeyEvent.KEYCODE_9, ToneGenerator.TONE_DTMF_9, "9" },
			{ R.id.buttonstar, KeyEvent.KEYCODE_STAR, ToneGenerator.TONE_DTMF_S, "star" },
			{ R.id.buttonpound, KeyEvent.KEYCODE_POUND, ToneGenerator.TONE_DTMF_P, "pound" } };

	private OnDialKeyListener listener;

	public Dialpad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (Object[] key : KEYS) {
			// Every id in KEYS must exist in the inflated layout, or this throws
			// NullPointerException.
			findViewById((Integer) key[0]).setOnClickListener(this);
		}
	}

	public void setOnDialKeyListener(OnDialKeyListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		for (Object[] key : KEYS) {
			// Example: a tap on button5 matches the sixth row and sends KEYCODE_5 with
			// TONE_DTMF_5. Ids are distinct, so at most one row fires, and with no listener
			// nothing does.
			if (listener != null && v.getId() == (Integer) key[0]) {
				listener.onTrigger((Integer) key[1], (Integer) key[2]);
			}
		}
	}

	/** Theme drawables "btn_dial" (key background) and "dial_num_<key>" (key image). */
	public void applyTheme(ThemeManager theme) {
		// theme must not be null; ThemeManager.getInstance returns null when no theme is chosen.
		for (Object[] key : KEYS) {
			// The cast needs every key view to be an ImageView.
			ImageView button = (ImageView) findViewById((Integer) key[0]);
			// All keys share one background. A theme without it keeps the layout's own background.
			theme.applyBackground(button, "btn_dial");
			// Example: the star key asks for dial_num_star.
			theme.applyImage(button, "dial_num_" + key[3]);
		}
	}
}
