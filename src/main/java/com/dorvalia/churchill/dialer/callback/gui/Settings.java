package com.dorvalia.churchill.dialer.callback.gui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.dorvalia.churchill.R;

/**
 * This is just an simple class.
 * It is used to open settings ui.
 * 
 * All settings values are dynamic - can be changed in runtime.
 */
public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);      
        updateSummaries();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Gui values will be updated automatically.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		updateSummaries();
	}
	
	/**
	 * Gui values will be updated accordingly.
	 * It is used from in all settings building blocks.
	 */
	public void updateSummaries(){
		
		//summary is taken from the address book string array
		String address_book_selection = 
			getPreferenceScreen().getSharedPreferences().
			getString("address_book_selection", "");
		if(address_book_selection.equals("1")){
			getPreferenceScreen().
				findPreference("address_book_selection").
				setSummary(getResources().getTextArray(R.array.add_book_arr)[0]);
		} else {
			getPreferenceScreen().
				findPreference("address_book_selection").
				setSummary(getResources().getTextArray(R.array.add_book_arr)[1]);
		}
		
		String source_number = 
			getPreferenceScreen().getSharedPreferences().
			getString("source_number", "");
		getPreferenceScreen().
			findPreference("source_number").
			setSummary(source_number);
		
		String dest_number = 
			getPreferenceScreen().getSharedPreferences().
			getString("dest_number", "");
		getPreferenceScreen().
			findPreference("dest_number").
			setSummary(dest_number);
		
		
		String conn_types = 
			getPreferenceScreen().getSharedPreferences().
			getString("connection_type", "1");
		if(conn_types.equals("1")){
			getPreferenceScreen().
				findPreference("connection_type").
				setSummary(getResources().getTextArray(R.array.conn_types_arr)[0]);
		} else {
			getPreferenceScreen().
				findPreference("connection_type").
				setSummary(getResources().getTextArray(R.array.conn_types_arr)[1]);
		}
	}
	
	/**
	 * The call key is consumed on this screen.
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_CALL){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
