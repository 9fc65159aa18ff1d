/*
 * Lists the countries with their names and flags and supports fast-scroll sections. The
 * constructor starts a CurrencyFetchTask, which later fills in currencies, sectionIndex and
 * sections. Each row gets a CountryClickListener, which opens the Country screen with the
 * currencies known at click time.
 */
package com.taldeno.ui.rates;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taldeno.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class CountryAdapter extends ArrayAdapter implements SectionIndexer
{
    ArrayList countries  = new ArrayList();
    int       rowLayout = R.layout.countryrow;
    Context   context;
    String    currencies;

    public CountryAdapter(Context context, ArrayList ctry) {
        super(context, R.layout.countryrow, ctry);
        this.context   = context;
        this.countries = ctry;

        // The fetch runs asynchronously. Until it finishes, currencies, sectionIndex and sections
        // stay null.
        new CurrencyFetchTask(this).execute("");
    }

    /**
     * sectionIndex maps each upper-case initial to the first position with that initial. sections
     * holds those initials sorted. Both are set only after a successful currency fetch.
     */
    HashMap  sectionIndex;
    String[] sections;

    public int getPositionForSection(int section) {
        try {
            // Any failure returns 0 and scrolls to the top. This covers null data before the fetch
            // ends or a section out of range.
            return ((Integer) sectionIndex.get(sections[section])).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getSectionForPosition(int i) {
        // Every position reports section 0.
        return 0;
    }

    public Object[] getSections() {
        return sections;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // inflate the row layout
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(rowLayout, parent, false);

            // initialize the view holder
            holder           = new ViewHolder();
            holder.nameView  = (TextView)  convertView.findViewById(R.id.countryname);
            holder.flagView  = (ImageView) convertView.findViewById(R.id.countryflag);
            convertView.setTag(holder);
        }
        else {
            // recycle the already inflated view
            holder = (ViewHolder) convertView.getTag();
        }

        // update the item view
        CountryInfo country = (CountryInfo) countries.get(position);
        holder.nameView.setText(country.name);
        // The flag drawable is looked up by the name "ic_flag_" plus the iso.
        holder.flagView.setImageResource (context.getResources().getIdentifier("ic_flag_"+country.iso, "drawable", "com.taldeno"));
        // A fresh listener is bound on every call, so a recycled row always opens the country it
        // now shows.
        convertView.setOnClickListener(new CountryClickListener(this, country));

        return convertView;
    }
}
