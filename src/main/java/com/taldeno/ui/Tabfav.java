/*
 * Activity that lists up to five favorite numbers kept in preference keys fav1 to fav5 and lets
 * the user add one by picking a contact. onCreate builds three table rows per saved favorite, and
 * tapping the number, icon or name hands the number to the dialer and closes the screen.
 * onActivityResult collects a picked contact's numbers into the numbers and numberLabels arrays,
 * counted by numberCount. A single number is saved at once. Several numbers are offered in a
 * context menu whose item orders 7000+i map back to array indexes in onContextItemSelected.
 * saveFavorite writes the chosen number and restarts the activity so the list is rebuilt.
 */
package com.taldeno.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldeno.R;
import com.taldeno.toolbox.ContentLookup;
import com.taldeno.toolbox.PhoneNumberHelper;
import com.taldeno.utils.AppLog;

public class Tabfav extends Activity {

    private static String LOG_TAG = "Tabfav";

    // multiple numbers (context menu / contact picker)
    private String contactName = "";
    /**
     * Number about to be saved; it is assigned just before each saveFavorite call.
     */
    private String selectedNumber;
    /**
     * Parallel with numberLabels: entry i holds the i-th phone number of the picked contact, and
     * only the first numberCount entries belong to the current pick.
     */
    private String[] numbers = new String[100];
    private String[] numberLabels = new String[100];
    /**
     * Reset to zero at the start of each contact pick; it bounds the loops in both context-menu
     * methods.
     */
    private int numberCount = 0;

    // -----------------------------------------------------------------------
    // Favorites (fav1..fav5 in SharedPreferences)
    // -----------------------------------------------------------------------

    private String lookupContactName(String number) {
        // Returns the display name of the first contact whose phone matches the number through
        // PhoneLookup. With no match, or on any exception, it returns the localized "unknown"
        // text.
        String name = "";
        try {
            // Assigned first so that every failure path still returns this default.
            name = (String) getResources().getText(R.string.unknown);
            String[] projection = new String[]{ "display_name", "number" };
            // The number is URI-encoded before being appended to the filter path, so characters
            // such as "+" or spaces reach the lookup intact.
            Uri contentUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex("display_name"));
            }
            cursor.close();
        } catch (Exception e) {
            // ignore
        }
        return name;
    }

    /**
     * Stores selectedNumber in the first empty slot among fav1 to fav4; when all four are filled,
     * fav5 is overwritten. Example: with fav1 and fav2 set and fav3 empty, the number goes to
     * fav3. A number that is already saved is not checked for and can fill another slot. After
     * committing, it starts a new Tabfav and finishes this one, because rows are only built in
     * onCreate.
     */
    private void saveFavorite() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        if (pref.getString("fav1", "").equals("")) {
            editor.putString("fav1", selectedNumber);
        } else if (pref.getString("fav2", "").equals("")) {
            editor.putString("fav2", selectedNumber);
        } else if (pref.getString("fav3", "").equals("")) {
            editor.putString("fav3", selectedNumber);
        } else if (pref.getString("fav4", "").equals("")) {
            editor.putString("fav4", selectedNumber);
        } else {
            editor.putString("fav5", selectedNumber);
        }
        editor.commit();
        Intent favoritesIntent = new Intent(this, Tabfav.class);
        startActivity(favoritesIntent);
        finish();
    }

    /**
     * Appends three rows for one favorite to the tab_fav table: the bold number with a dial icon,
     * the contact name looked up for it, and a divider image. Each clickable view gets its own
     * listener holding the number.
     */
    private void addFavoriteRow(String number) {
        TableLayout favLayout = (TableLayout) findViewById(R.id.tab_fav);

        // number row
        TableRow row = new TableRow(this);
        row.setLayoutParams(new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        row.setGravity(android.view.Gravity.CENTER);
        // The row also carries the number as its tag.
        row.setTag(number);

        TextView tvnumber = new TextView(this);
        tvnumber.setText(number);
        tvnumber.setTextColor(Color.WHITE);
        tvnumber.setTextSize(16);
        tvnumber.setPadding(4, 2, 4, 0);
        tvnumber.setTypeface(Typeface.DEFAULT_BOLD);
        tvnumber.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        tvnumber.setOnClickListener(new DialNumberClickListener(this, number));
        row.addView(tvnumber);

        ImageView phoneIcon = new ImageView(this);
        phoneIcon.setImageResource(R.drawable.ic_ab_dialer_holo_dark);
        phoneIcon.setLayoutParams(new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        phoneIcon.setPadding(4, 2, 4, 0);
        phoneIcon.setOnClickListener(new DialIconClickListener(this, number));
        row.addView(phoneIcon);

        favLayout.addView(row, new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // subtitle row
        TableRow subrow = new TableRow(this);
        subrow.setLayoutParams(new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        subrow.setGravity(android.view.Gravity.CENTER);

        TextView tvsubtitle = new TextView(this);
        // Runs a contacts query on the calling thread for every favorite row built.
        tvsubtitle.setText(lookupContactName(number));
        tvsubtitle.setTextSize(12);
        tvsubtitle.setPadding(4, 0, 4, 2);
        tvsubtitle.setLayoutParams(new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        tvsubtitle.setOnClickListener(new DialSubtitleClickListener(this, number));
        subrow.addView(tvsubtitle);

        favLayout.addView(subrow, new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // Stretching column 0 lets the number and name text take the spare width left beside the
        // icon.
        favLayout.setColumnStretchable(0, true);

        // divider
        TableRow liner = new TableRow(this);
        liner.setLayoutParams(new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        liner.setGravity(android.view.Gravity.CENTER);

        ImageView ivliner = new ImageView(this);
        ivliner.setPadding(0, 2, 0, 2);
        ivliner.setImageResource(R.drawable.divider_horizontal);
        ivliner.setLayoutParams(new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        liner.addView(ivliner);
        favLayout.addView(liner, new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        favLayout.setColumnStretchable(0, true);
    }

    // -----------------------------------------------------------------------
    // onActivityResult — contact picker
    // -----------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles only request code 199 with RESULT_OK. Other codes and cancelled results are just
        // logged.
        AppLog.debug(LOG_TAG, "onActivityResult(): " + Integer.toString(requestCode) + "," + Integer.toString(resultCode));
        if (requestCode == 199 && resultCode == RESULT_OK) {
            Uri contactData = intent.getData();
            // The returned contact URI is read for its _ID and display name, and the ID then
            // selects that contact's rows in the phone table.
            Cursor c = getContentResolver().query(contactData, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                String id = c.getString(c.getColumnIndexOrThrow(BaseColumns._ID));
                String cname = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                // Reset before collecting so numbers from an earlier pick are not mixed in.
                numberCount = 0;
                contactName = cname;
                Cursor phones = getContentResolver().query(
                        Phone.CONTENT_URI, null,
                        Phone.CONTACT_ID + " = " + id, null, null);
                if (phones != null) {
                    while (phones.moveToNext()) {
                        String phoneNumber = phones.getString(
                                phones.getColumnIndex(Phone.NUMBER));
                        AppLog.debug(LOG_TAG, "found: " + phoneNumber);
                        // Each number is labelled by phone type: home, mobile (the gsm string),
                        // work, or other for any remaining type.
                        switch (phones.getInt(phones.getColumnIndex(Phone.TYPE))) {
                            case Phone.TYPE_HOME:
                                numbers[numberCount] = phoneNumber;
                                numberLabels[numberCount] = getResources().getString(R.string.t_home);
                                break;
                            case Phone.TYPE_MOBILE:
                                numbers[numberCount] = phoneNumber;
                                numberLabels[numberCount] = getResources().getString(R.string.gsm);
                                break;
                            case Phone.TYPE_WORK:
                                numbers[numberCount] = phoneNumber;
                                numberLabels[numberCount] = getResources().getString(R.string.t_work);
                                break;
                            default:
                                numbers[numberCount] = phoneNumber;
                                numberLabels[numberCount] = getResources().getString(R.string.t_other);
                                break;
                        }
                        numberCount++;
                    }
                    phones.close();
                }
                // With no numbers nothing is saved. With one number it is normalized and saved at
                // once. With more, the user chooses from a context menu that onCreateContextMenu
                // builds from these arrays.
                if (numberCount == 0) {
                    AppLog.debug(LOG_TAG, "no number");
                } else if (numberCount == 1) {
                    AppLog.debug(LOG_TAG, "only 1 number");
                    selectedNumber = PhoneNumberHelper.normalizeNumber(numbers[0]);
                    saveFavorite();
                } else {
                    AppLog.debug(LOG_TAG, "more than 1 number");
                    // Registering the icon just before showing makes onCreateContextMenu run for
                    // this view and populate the choices.
                    ImageView ctc = (ImageView) findViewById(R.id.img_addctcbook);
                    registerForContextMenu(ctc);
                    ctc.showContextMenu();
                }
            }
            if (c != null) c.close();
        }
        AppLog.debug(LOG_TAG, "onActivityResult() ends");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Finds the item whose order equals 7000+i, normalizes numbers[i] and saves it. For a user
        // whose isoctry is CA or US, a 10-digit normalized number that was not written with "+"
        // and does not start with 1 or 011 may get a leading 1.
        AppLog.debug(LOG_TAG, "onContextItemSelected()");
        for (int i = 0; i < numberCount; i++) {
            if (item.getOrder() == (7000 + i)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                String isoctry = prefs.getString("isoctry", "");
                String number = numbers[item.getOrder() - 7000];
                String phoneNumber = PhoneNumberHelper.normalizeNumber(number);

                // A null normalized number skips the prefix check entirely.
                if (phoneNumber != null && !number.startsWith("+") && (isoctry.equals("CA") || isoctry.equals("US"))
                        && phoneNumber.length() == 10) {
                    if (phoneNumber.startsWith("1") || phoneNumber.startsWith("011")) {
                        AppLog.debug(LOG_TAG, "1 was not added to the number");
                    } else {
                        try {
                            ContentLookup contentLookup = new ContentLookup(this);
                            String[] columns = new String[]{ "areaCode" };
                            String selection = "areaCode=?";
                            // The lookup key is characters 1 and 2 of the number, so "5551234567"
                            // queries areaCode "55".
                            String[] selectionArgs = new String[]{ phoneNumber.substring(1, 3) };
                            String knownAreaCode = contentLookup.queryFirstColumn("countryareacode", columns, selection, selectionArgs);
                            // Only a lookup result of "0" adds the prefix; any other result or an
                            // exception leaves the number unchanged.
                            if (knownAreaCode.equals("0")) {
                                phoneNumber = "1" + phoneNumber;
                            } else {
                                AppLog.debug(LOG_TAG, "adding 1 to the number would not help");
                            }
                        } catch (Exception e) {
                            AppLog.error(LOG_TAG, "exception while validating the number");
                        }
                    }
                }
                selectedNumber = phoneNumber;
                saveFavorite();
                break;
            }
        }
        // Returns true for every item, marking the selection as handled even when no order
        // matched.
        return true;
    }

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(LOG_TAG, "create");
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_fav);

        // An empty string marks an unused slot. Rows are added in slot order, so empty slots are
        // skipped without shifting the others.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String fav1 = prefs.getString("fav1", "");
        String fav2 = prefs.getString("fav2", "");
        String fav3 = prefs.getString("fav3", "");
        String fav4 = prefs.getString("fav4", "");
        String fav5 = prefs.getString("fav5", "");

        if (!fav1.equals("")) addFavoriteRow(fav1);
        if (!fav2.equals("")) addFavoriteRow(fav2);
        if (!fav3.equals("")) addFavoriteRow(fav3);
        if (!fav4.equals("")) addFavoriteRow(fav4);
        if (!fav5.equals("")) addFavoriteRow(fav5);

        ((ImageView) findViewById(R.id.img_eddctc))
                .setOnClickListener(new EditContactClickListener(this));
        // If the layout has no add-contact icon, the resulting exception is ignored and no
        // listener is attached.
        try {
            ImageView addic = (ImageView) findViewById(R.id.img_addctcbook);
            addic.setOnClickListener(new ContactPickerClickListener(this));
        } catch (Exception e) {
            // ignore
        }
        ((Button) findViewById(R.id.butcancel))
                .setOnClickListener(new CancelClickListener(this));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Titles the menu with the picked contact's name and adds one "label: number" item per
        // collected number. Each item has order 7000+i so that onContextItemSelected can recover
        // index i, and all items share the view's id.
        super.onCreateContextMenu(menu, v, menuInfo);
        AppLog.debug(LOG_TAG, "onCreateContextMenu()");
        menu.setHeaderTitle(contactName);
        for (int i = 0; i < numberCount; i++) {
            menu.add(0, v.getId(), 7000 + i, numberLabels[i] + ": " + numbers[i]);
        }
    }
}
