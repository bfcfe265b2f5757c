/*
 * Callback screen: the user picks a source and a destination number, either typed, chosen from
 * recent-number dropdowns or picked from a phone book, and asks the callback server to connect
 * them. Views, numbers, recent lists, the guid and the connection type live in public static
 * fields, so the button listeners can reach them without holding this activity. onCreate builds
 * the views and listeners, and onStart reloads preferences and clears the guid. onPause writes the
 * recent lists to files, and onStop sends an end command for the current guid.
 */
package com.dorvalia.churchill.dialer.callback.gui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.callback.utils.FileHandler;
import com.dorvalia.churchill.dialer.callback.utils.GlobalSettings;
import com.dorvalia.churchill.dialer.callback.utils.XMLParser;
import com.dorvalia.churchill.util.RegstateHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Callback extends Activity {
    /** types of contact activities **/
    private final static int SOURCE_CONTACT = 0;
    /**
     * These values double as request codes for startActivityForResult, so onActivityResult knows
     * which field to fill.
     */
    private final static int DEST_CONTACT = 1;
    
    /** current type of phone book **/
    private int phoneBookType;

    /** authorization id gets from server during login **/
    public static String GUID;
    
    /** type of connection **/
    public static String TYPE;

    /** views **/
    public static TextView STATUS_MSG_FIELD;
    public static TextView SERVER_STATUS_VIEW;
    public static TextView ACC_STATE_VIEW;
    public static Button CALL_BUTTON;
    public static Button HANG_UP_BUTTON;
    public static AutoCompleteTextView SOURCE_FIELD;
    public static AutoCompleteTextView DEST_FIELD;
    
    /** auto completion lists **/
    public static List<String> SOURCE_NUMBER_LIST;
    public static List<String> DEST_NUMBER_LIST;
    
    /** menu item ids **/
    public static final int SETTINGS_MENU_ID = 1;
    
    /** phone numbers **/
    public static String DEST_NR;
    public static String SOURCE_NR;
    
    /** used for messages periodical updating **/
    private Handler mHandler;
    /**
     * Passed to the call button listener, which posts this same Runnable on this same Handler.
     */
    private Runnable mMessageUpdater;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callback_layout);
        GlobalSettings.loadMultiMaps();
        mHandler = new Handler();
        // The updater must exist before initCallButton hands it to the call button listener.
        mMessageUpdater = new CallbackListener(this, mHandler);
        // The lists are loaded before the number fields, whose dropdowns are filled from them.
        loadAutoComplitionLists();
        // The status views must exist before onStart calls updateServerStateField.
        initStatusFields();
        initSourceNumberField();
        initDestNumberField();
        initCallButton();
	    initHangUpButton();
        initMessageField();
    }
    
    public void onStart() {
    	super.onStart();
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    // Fixed numbers fill only empty fields, so text already in a field is kept.
	    loadFixedNumbers(prefs);
	    loadUserAccountData(prefs);
	    // Runs after loadUserAccountData has cleared GUID, so it shows the not-registered text.
	    updateServerStateField();
    }
    
    protected void onPause() {
    	// Saving on every pause keeps the lists on disk even if the activity never returns.
    	saveAutocompletionLists();
    	super.onPause();
    }
    
    protected void onStop() {
    	StringBuffer url = new StringBuffer();
		// Only a session that received a guid is ended; the reply and any error are ignored.
		if (GUID != null) {
			url.append(GlobalSettings.BASE_URL);
			url.append("guid=");
			url.append(GUID);
			url.append("&cmd=end");
			try {
				XMLParser.parseXML(new URL(url.toString()));
			} catch (Exception e) {
			}
		}
		super.onStop();
	}
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
    		case (SOURCE_CONTACT):
    			// Results other than RESULT_OK, such as a cancelled pick, leave the field
    			// unchanged.
    			if (resultCode == Activity.RESULT_OK) {
    					setNumberFromPhoneBook(data, SOURCE_FIELD);
    			}
    			break;
    		case (DEST_CONTACT):
    			if (resultCode == Activity.RESULT_OK) {
    					setNumberFromPhoneBook(data, DEST_FIELD);
    			}
    			break;
    		default:
    			break;
    	}
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, Callback.SETTINGS_MENU_ID, 0, "Settings")
			.setIcon(R.drawable.settings);
		return result;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case SETTINGS_MENU_ID:
				try {
					Intent i = new Intent(Callback.this, Settings.class);
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
		// Every item is reported as handled, including unknown ids.
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_CALL:
				// call button clicked
				CALL_BUTTON.performClick();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
	    } 
	}
	
    /**
     * Saves auto completion lists to files
     */
    private void saveAutocompletionLists() {
    	// A write error only shows a toast; the lists in memory are unchanged.
    	try {
			FileHandler.writeList(SOURCE_NUMBER_LIST, "sourcenumbers.dat", this);
			FileHandler.writeList(DEST_NUMBER_LIST, "destnumbers.dat", this);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * Initializes status message field
     */
    private void initMessageField() {
    	STATUS_MSG_FIELD = (TextView) findViewById(R.id.statusMsg);
    }
    
    /**
     * Intializes server and account state fields
     */
    private void initStatusFields() {
    	SERVER_STATUS_VIEW = (TextView) findViewById(R.id.server_state);
		ACC_STATE_VIEW = (TextView) findViewById(R.id.account_state);
    }
    
    /**
     * Intializes hang up button
     */
    private void initHangUpButton() {
    	HANG_UP_BUTTON = (Button) findViewById(R.id.hangup);
	    HANG_UP_BUTTON.setEnabled(false);
	    HANG_UP_BUTTON.setOnClickListener(new HangUpButtonListener(this));
    }
    
    /**
     * Intializes call button
     */
    private void initCallButton() {
    	CALL_BUTTON = (Button) findViewById(R.id.call);
	    CALL_BUTTON.setOnClickListener(new CallButtonListener(this, mHandler, mMessageUpdater));
    }
    
    /**
     * Loads number source and number destination lists from file
     */
    private void loadAutoComplitionLists() {
		try {
			    SOURCE_NUMBER_LIST = FileHandler.readList( "sourcenumbers.dat", this );
			    DEST_NUMBER_LIST = FileHandler.readList( "destnumbers.dat", this );
		} catch (Exception e) {
			Toast.makeText( this, e.getMessage(), Toast.LENGTH_LONG ).show();
		}
    }
    
    /**
     * Initializes destination number field and dest number contact button
     */
    private void initDestNumberField() {
        DEST_FIELD = (AutoCompleteTextView) findViewById(R.id.destination);
        updateAdapter(DEST_FIELD, DEST_NUMBER_LIST);

        ImageButton dCon = (ImageButton) findViewById(R.id.dConButton);
        dCon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                retrievePhoneNumber(DEST_CONTACT);
            }
        });
    }

    /**
     * Initializes source number field and source number contact button
     */
    private void initSourceNumberField() {
        SOURCE_FIELD = (AutoCompleteTextView) findViewById(R.id.source);
        updateAdapter(SOURCE_FIELD, SOURCE_NUMBER_LIST);

        ImageButton sCon = (ImageButton) findViewById(R.id.sConButton);
        sCon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                retrievePhoneNumber(SOURCE_CONTACT);
            }
        });
    }
    
    /**
     * Start either enabled internal or Google phone book activity
     * @param type
     *            - type of output data
     */
    private void retrievePhoneNumber(int type) {
    	// phoneBookType comes from the address_book_selection preference: 1 opens the system
    	// contacts picker, 2 opens the app's own Contacts activity, and any other value, including
    	// the initial 0, does nothing.
    	switch (phoneBookType) {
			case 1:
				Intent intent = new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
		        startActivityForResult(intent, type);
				break;
			case 2:
		        intent = new Intent(getApplicationContext(), com.dorvalia.churchill.dialer.Contacts.class);
				intent.setAction(Intent.ACTION_PICK);
		        startActivityForResult(intent, type);
				break;
			default:
				
				break;
		}
    }
    
    /**
	 * Loads phone book type and connection type from preferences
	 */
    private void loadUserAccountData(SharedPreferences prefs) {
		if (!RegstateHelper.getIsRegistered()) {
			RegstateHelper.showErrorToast(this);
		}
		
		String selectedPhoneBook = prefs.getString("address_book_selection", "none");
		if (!selectedPhoneBook.equals("none")) {
			// Any value other than "none" must be an integer string, or parseInt throws; "none"
			// leaves the previous type in place.
			phoneBookType = Integer.parseInt(selectedPhoneBook);
		}
		
		String connectionType = prefs.getString("connection_type", "none");
    	if (!connectionType.equals("none")) {
    		TYPE = connectionType;
    	}
		
    	// A missing callback_base_url keeps the base URL already set.
    	GlobalSettings.BASE_URL = prefs.getString("callback_base_url", GlobalSettings.BASE_URL);
    	// Clearing the guid makes the next call log in again with the user name and password.
    	GUID = null;
	}
    
    /**
     * Loads fixed source and destination phone numbers from preference file
     */
    private void loadFixedNumbers(SharedPreferences prefs) {
    	String savedSrNumber = prefs.getString("source_number", "none");
		String savedDeNumber = prefs.getString("dest_number", "none");
		// Both preferences must be present; if either is missing, neither field is filled and
		// focus is left alone.
		if (!savedSrNumber.equals("none") && !savedDeNumber.equals("none")) {
			if (isNumberFieldEmpty(SOURCE_FIELD))
				SOURCE_FIELD.setText(savedSrNumber);
			if (isNumberFieldEmpty(DEST_FIELD))
				DEST_FIELD.setText( savedDeNumber );

			// set focus to source number field if it is empty
			if (savedSrNumber.equals("")) {
				SOURCE_FIELD.requestFocus();
			} else { // or to destination number field if it is not
				DEST_FIELD.requestFocus();
			}
		}
    }
    
    /**
	 * Checks whether number field is empty or not
	 * 
	 * @return is field empty
	 */
    private boolean isNumberFieldEmpty(AutoCompleteTextView field) {
    	return field.getText().toString().equals("");
    }
    
    /**
     * Sets phone number to field from selected phone book
     * @param data
     * @param field
     */
    private void setNumberFromPhoneBook(Intent data, AutoCompleteTextView field) {
    	switch (phoneBookType) {
			case 1:
				// Reads the NUMBER column from the first row of the picked contact; an empty
				// cursor leaves the field unchanged.
				Uri contactData = data.getData();
        		Cursor c = getContentResolver().query(contactData, null, null, null, null);
        		if (c.moveToFirst()) {
        			String number = c.getString(c.getColumnIndexOrThrow(Contacts.People.NUMBER));
        			field.setText(number);
        		}
        		c.close();
				break;
			case 2:
				// The app's own contacts screen returns the number in the sip_number extra.
				String number = data.getStringExtra("sip_number");
				field.setText(number);
				break;
			default:
				break;
		}
    }
    
    /**
     * Updates list and value of given drop down list
     * 
     * @param field
     *            - source or destination field
     * @param numList
     *            - list of last completed numbers
     */
	public void updateAdapter(AutoCompleteTextView field, List<String> numList) {
		// Copied and reversed so the most recently added number is listed first, while the stored
		// list keeps oldest-first order for trimming; stored [a,b,c] is shown as c, b, a.
		List<String> templist = new ArrayList<String>();
		templist.addAll(numList);
		Collections.reverse(templist);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, templist);
		field.setAdapter(adapter);
	}
	
	/**
	 * Static so the call button listener can refresh it once a guid arrives; it depends on
	 * initStatusFields having set SERVER_STATUS_VIEW.
	 */
	public static void updateServerStateField() {
		if (GUID == null)
			SERVER_STATUS_VIEW.setText(R.string.account_not_registered);
		else
			SERVER_STATUS_VIEW.setText(R.string.account_registered);
	}
}
