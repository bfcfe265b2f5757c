/*
 * Turns the codec checkboxes of the settings into a codec-name-to-priority table for the SIP
 * stack. KEYS and CODECS are parallel arrays, and each codec's priority comes from its index in
 * them.
 */
package com.dorvalia.churchill.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvalia.churchill.R;

import java.util.Hashtable;

/**
 * Gives the stack's codec priorities from the codec settings: enabled codecs in the order of the
 * settings screen, disabled ones 0 (off).
 */
public class CodecsManager {
	/**
	 * Must keep the same length and order as CODECS; index i pairs a setting key with its codec
	 * name.
	 */
	private static final int[] KEYS = { R.string.settings_key_G729,
			R.string.settings_key_PCMU_8000, R.string.settings_key_PCMA_8000,
			R.string.settings_key_GSM_8000, R.string.settings_key_speex_8000,
			R.string.settings_key_iLBC_8000 };
	private static final String[] CODECS = { "G729/8000", "PCMU/8000",
			"PCMA/8000", "GSM/8000", "speex/8000", "iLBC/8000" };
	private static final int TOP_PRIORITY = 200;

	private Context mContext;

	public CodecsManager(Context context) {
		mContext = context;
	}

	public Hashtable<String, Integer> getPriorities() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		Hashtable<String, Integer> result = new Hashtable<String, Integer>();
		for (int i = 0; i < KEYS.length; i++) {
			boolean enabled = prefs.getBoolean(mContext.getString(KEYS[i]), true);
			// A setting never written counts as enabled. With all enabled, G729 gets 200, PCMU 199
			// and iLBC 195. Turning PCMU off gives it 0, while the others keep their values.
			result.put(CODECS[i], enabled ? TOP_PRIORITY - i : 0);
		}
		return result;
	}
}
