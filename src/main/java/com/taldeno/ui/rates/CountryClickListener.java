/*
 * Opens the Country screen for the clicked country. It passes the iso, the name and the adapter's
 * current currencies, which may still be null or "KO".
 */
package com.taldeno.ui.rates;

import android.content.Intent;
import android.view.View;

final class CountryClickListener implements View.OnClickListener {
    final CountryAdapter adapter;
    private final CountryInfo country;

    CountryClickListener(CountryAdapter adapter,CountryInfo ctry) {
    	this.adapter = adapter;
        country = ctry;
    }

    public final void onClick(View v) {
        Intent i = new Intent(adapter.context, Country.class);
        i.putExtra("iso", country.iso);
        i.putExtra("name", country.name);
        i.putExtra("currencies", adapter.currencies);
        adapter.context.startActivity(i);
    }
}
