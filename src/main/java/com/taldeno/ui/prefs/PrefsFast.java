package com.taldeno.ui.prefs;

import com.taldeno.ui.prefs.cupcake.MainPrefs;

/**
 * The settings as the help menu opens them: the list of groups.
 */
public class PrefsFast extends MainPrefs {
}
