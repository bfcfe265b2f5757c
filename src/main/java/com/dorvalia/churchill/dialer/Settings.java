/*
 * Preference screen for the account that also talks to the bound IPJSIPService. onCreate binds the
 * service and loads the preferences, and the connection callbacks fill or clear mService. Every
 * preference change refreshes the user name and voice summaries. When the screen stops, a missing
 * credential is reported in a toast and the account is registered again through the service if it
 * is connected; onDestroy unbinds.
 */
package com.dorvalia.churchill.dialer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.service.IPJSIPService;
import com.dorvalia.churchill.util.SettingsManager;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = "Settings";
	
    /**
     * Null until onServiceConnected runs and again after a disconnect, so every use must check it.
     */
    private IPJSIPService mService = null;
    private ServiceConnection mConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        	mService = null;
        }
        
        public void onServiceConnected(ComponentName name, IBinder service) {
        	mService = IPJSIPService.Stub.asInterface(service);
        }
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Binding completes asynchronously, so mService can still be null when onStop runs.
			bindService(new Intent(IPJSIPService.class.getName()), mConn, Context.BIND_AUTO_CREATE);
			addPreferencesFromResource(R.layout.settings);
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			updateSummaries();
		} catch (Exception ex) {
			Log.e(TAG, "Cannot load settings", ex);
		}
    }

	protected void onDestroy() {
		super.onDestroy();
		unbindService(mConn);
	}
	
    protected void onStop() {
    	try {
    		super.onStop();
    		// Validation only shows a toast; registration below is attempted even when a
    		// credential is empty.
    		validateSettings();
    		if (mService != null) {
				mService.register();
			}
    	} catch (Exception ex) {
			// Any exception in this block, including one from validation, is logged with this same
			// message.
			Log.e(TAG, "Cannot register account: remote exception");
    	}
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_CALL) {
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updateSummaries();
	}
	
	/**
	 * Each summary shows the stored value, or the resource summary text when the key has no value
	 * yet.
	 */
	private void updateSummaries() {
		getPreferenceScreen().findPreference("settings_key_user_name").setSummary(
				getPreferenceScreen().getSharedPreferences().getString("settings_key_user_name", getString(R.string.settings_key_user_name_summary)));
		getPreferenceScreen().findPreference("settings_key_voice").setSummary(
				getPreferenceScreen().getSharedPreferences().getString("settings_key_voice", getString(R.string.settings_key_voice_summary)));
	}
	
	private void validateSettings() {
		String error = null;
		SettingsManager sm = new SettingsManager(this);
		
		// The user name is checked first, so at most one error is shown: an empty name hides an
		// empty password.
		if (isNullOrEmpty(sm.getUserName())) {
			error = getString(R.string.error_empty_username);
		} else if (isNullOrEmpty(sm.getPassword())) {
			error = getString(R.string.error_empty_password);
		}
		if (error != null) {
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	private boolean isNullOrEmpty(String str) {
		return str == null || str.equals("");
	}
}
