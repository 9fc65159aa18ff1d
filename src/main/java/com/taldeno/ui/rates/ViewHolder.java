/*
 * Caches one country row's name and flag views, so a recycled row skips the view lookups.
 */
package com.taldeno.ui.rates;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    TextView nameView;
    ImageView flagView;
}
