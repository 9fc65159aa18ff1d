/*
 * Shows one list row per call, filled from four parallel string arrays indexed by row position.
 * The base adapter gets only the times array, so its length sets the row count, and numbers,
 * minutes and costs must be at least as long. Each row shows a contact name from the phone's
 * contacts next to the number. When the time is not empty, the row also gets a details line and a
 * click handler that passes the number on through CallRowClickListener.
 */
package com.taldeno.ui;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldeno.R;

import java.text.DecimalFormat;

public final class CallRowAdapter extends ArrayAdapter {
  
	
	 /**
	  * Package-private, like numbers, so CallRowClickListener can read the row's number and finish
	  * this activity.
	  */
	 final Activity activity;
	 private final String[] times;
	 final String[] numbers;
	 private final String[] minutes;
	 private final String[] costs;
	
	 public CallRowAdapter(Activity activity, String[] numbers,String[] times, String[] minutes, String[] costs)
	 {
		 super(activity, R.layout.callrow, times);
		 this.activity = activity;
	     this.times = times;
	     this.numbers=numbers;
	     this.minutes=minutes;
	     this.costs=costs;
	 }
	  
	 /**
	  * Returns the display name of the first contact whose phone number matches, or an empty
	  * string when there is no match or the query throws.
	  */
	 private String lookupContactName(final String number){
		 String name = "";
		 try {
			 String[] projection = new String[] {
			         ContactsContract.PhoneLookup.DISPLAY_NAME,
			         ContactsContract.PhoneLookup.NUMBER
			    };
			 // The number is URI-encoded because it becomes a path segment of the lookup URI.
			 Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			 
			 Cursor cursor = activity.getContentResolver().query(contactUri, projection, null, null, null);

			 if (cursor != null && cursor.moveToFirst()) {
			       name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			 } 
			 cursor.close();
	          
		 } catch (Exception e) {
		 }
		 return name;
	 }
	 
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent)
	 {
		
	  View rowView = convertView;
	  // reuse views
	  if (rowView == null) {
	    LayoutInflater inflater = activity.getLayoutInflater();
	    rowView = inflater.inflate(R.layout.callrow, null, true);
	  }


	  TextView displayName = (TextView) rowView.findViewById(R.id.dst);
	  
	  
	  
	  TextView details = (TextView)rowView.findViewById(R.id.details);
	  
	  
	  String contactName = lookupContactName(numbers[position]);
	  // With no contact match the text starts with two spaces, e.g. "  12345".
	  displayName.setText(contactName+"  "+numbers[position]);

	  if (!"".equals(times[position])){
		  float c = Float.parseFloat(costs[position]);
		  DecimalFormat costFormat = new DecimalFormat("$0.000");
		  // A cost of "0.12" becomes "$0.120": three decimals and at least one digit before the
		  // point.
		  String dec = costFormat.format(c);
		  details.setText(times[position]+" - "+minutes[position]+" "+activity.getResources().getString(R.string.minute)+" - "+dec);
		  
		  // A new listener is set on every bind, so a reused row sends the number of its current
		  // position.
		  rowView.setOnClickListener(new CallRowClickListener(this, position));
		  // A reused row may come from one without details, so its icons are shown again.
		  rowView.findViewById(R.id.calltype).setVisibility(View.VISIBLE);
		  rowView.findViewById(R.id.redial).setVisibility(View.VISIBLE);
	  } else {
		  ImageView calltypeImg = (ImageView)rowView.findViewById(R.id.calltype);
		  ImageView redialImg = (ImageView)rowView.findViewById(R.id.redial);
		  // Invisible, so the hidden icons still take up their space in the layout.
		  calltypeImg.setVisibility(View.INVISIBLE);
		  redialImg.setVisibility(View.INVISIBLE);
		  // A reused row may come from one with details: its text and click listener go.
		  details.setText("");
		  rowView.setOnClickListener(null);
	  }
	  
	  return rowView;
	 }
}
