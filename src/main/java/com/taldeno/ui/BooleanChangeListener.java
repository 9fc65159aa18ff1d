/*
 * Callback interface that is handed a single boolean value each time it is notified of a change.
 */
package com.taldeno.ui;

public interface BooleanChangeListener {
    void onChanged(boolean bool);
}
