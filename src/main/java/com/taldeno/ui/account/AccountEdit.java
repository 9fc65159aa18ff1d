/*
 * Account editing screen whose behavior all comes from BasePrefsWizard.
 */
package com.taldeno.ui.account;

import com.taldeno.wizards.BasePrefsWizard;

public class AccountEdit extends BasePrefsWizard {
}
