/*
 * An EditText that switches between a keypad mode, which uses the input type and text size it was
 * inflated with, and a text mode for typing addresses. setKeypadMode changes the input settings
 * only when the mode actually changes. The mode switch, focus, layout and touch paths all end by
 * updating the soft keyboard. It is hidden in keypad mode and shown in text mode only when a
 * caller allows it. Accessibility text-change events are reduced to single-character changes.
 */
package com.taldeno.ui.dialpad;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.internal.utils.UtilityWrapper;

import java.lang.reflect.Method;

public class DigitsEditText extends EditText {
	
	/**
	 * Null until the constructor's first setKeypadMode call, so that first call always applies the
	 * mode settings.
	 */
	private Boolean keypadMode = null;
	private Method softInputMethod = null;
	/** The layout's input type and text size, which keypad mode shows. */
	private int keypadInputType;
	private float keypadTextSize;
	
	/**
	 * The style argument is dropped, and construction goes through the two-argument constructor.
	 */
	public DigitsEditText(Context context, AttributeSet attributeSet, int i) {
		this(context, attributeSet);	
	}
	
	public DigitsEditText(Context context) {
		this(context, null);	
	}
	public DigitsEditText(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Captured before setKeypadMode runs, so the saved keypad values are the layout's own and
		// not those text mode sets.
		keypadInputType = getInputType();
		keypadTextSize = getTextSize();
		setKeypadMode(true, false);
		
	}
	
	/**
	 * In keypad mode the keyboard is hidden only if this view is the active input target. In text
	 * mode it is shown only when allowSoftKeyboard is true and is otherwise left as it is.
	 */
	private void updateSoftInput(boolean allowSoftKeyboard) {
		InputMethodManager inputMethodManager = 
			(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}
		if (keypadMode) {
			if(inputMethodManager.isActive(this))
				inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
		} else if (allowSoftKeyboard) {
			inputMethodManager.showSoftInput(this, 0);
		}
	}
    
	public final synchronized void setKeypadMode(boolean keypadOn, boolean allowSoftKeyboard) {
		// The mode-specific settings are reapplied only on the first call or on a real change, but
		// the keyboard update below runs on every call.
		if (keypadMode == null || keypadMode.booleanValue() != keypadOn) {
			keypadMode = keypadOn;
			
		    // The stored method is invoked with !keypadOn, so it receives true in text mode.
		    if (softInputMethod != null)
		    	UtilityWrapper.safelyInvokeMethod(softInputMethod, this, !keypadOn);
			
		    if (!keypadOn) {
		    	setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | 
		    			InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		    	// Text mode uses a fixed 14sp, while keypad mode restores the saved size in pixels
		    	// because getTextSize returns pixels.
		    	setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		    } else {
		    	setInputType(keypadInputType);
		    	setTextSize(TypedValue.COMPLEX_UNIT_PX, keypadTextSize);
		    }
		}
		
		updateSoftInput(allowSoftKeyboard);
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		
		// Gaining focus never opens the keyboard, and losing focus hides it if this view holds it.
		if (focused)
			updateSoftInput(false);
		else {
			InputMethodManager inputMethodManager = 
				(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager == null) {
				return;
			}
			if(inputMethodManager.isActive(this))
				inputMethodManager.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs after every layout so the keyboard state keeps matching the current mode.
		updateSoftInput(false);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);
		// Runs after the base touch handling, which can show the keyboard, so keypad mode hides it
		// again.
		updateSoftInput(false);
		return ret;
	}

	@Override
	public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
	    // Typing one digit after "123" gives added 1 and removed 0, so the event reports one
	    // character added at index 3. Deleting from "123" reports one removed at index 2. Equal
	    // counts suppress the event, as do focus events.
	    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
	        final int added = event.getAddedCount();
	        final int removed = event.getRemovedCount();
	        final int before = event.getBeforeText().length();
	        if (added > removed) {
				event.setRemovedCount(0);
				event.setAddedCount(1);
				event.setFromIndex(before);
	        } else if (removed > added) {
				event.setRemovedCount(1);
				event.setAddedCount(0);
				event.setFromIndex(before - 1);
	        } else
				return;
	    } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED)
			return;
		super.sendAccessibilityEventUnchecked(event);
	}
}
