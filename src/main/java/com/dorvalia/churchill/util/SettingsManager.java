package com.dorvalia.churchill.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dorvalia.churchill.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reads the settings that the preference screen (R.layout.settings) writes to the default
 * SharedPreferences. The first one made sets the screen's defaults.
 */
public class SettingsManager {
	/** The default SharedPreferences key of the licence server's URL. */
	public static final String KEY_LICENCE_SERVER_URL = "licence_server_url";

	private static final int DEFAULT_TUNNEL_PORT = 443;

	private Context mContext;
	private SharedPreferences mPrefs;

	public SettingsManager(Context context) {
		mContext = context;
		PreferenceManager.setDefaultValues(context, R.layout.settings, false);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getServer() {
		return getString(R.string.settings_key_server);
	}

	public String getSipPort() {
		return getString(R.string.settings_key_sip_port);
	}

	public int getTunnelPort() {
		return DEFAULT_TUNNEL_PORT;
	}

	public String getUserName() {
		return getString(R.string.settings_key_user_name);
	}

	public String getPassword() {
		return getString(R.string.settings_key_password);
	}

	public String getVoiceNumber() {
		return getString(R.string.settings_key_voice);
	}

	public boolean getAreKeyTonesEnabled() {
		return mPrefs.getBoolean(mContext.getString(R.string.settings_key_keytones), true);
	}

	public boolean getIsKeyVibrationEnabled() {
		return mPrefs.getBoolean(mContext.getString(R.string.settings_key_vibration), true);
	}

	/** The chosen ringtone, or null for silent. */
	public Uri getRingtoneUri() {
		String uri = getString(R.string.settings_key_ringtone);
		return uri.equals("") ? null : Uri.parse(uri);
	}

	/**
	 * Asks the licence server whether the serial is valid: true only when it answers exactly "OK".
	 * An empty or unreachable server URL throws IOException.
	 */
	public boolean activate(String serial) throws IOException {
		String server = mPrefs.getString(KEY_LICENCE_SERVER_URL, "");
		URL url = new URL(server + "?serial=" + URLEncoder.encode(serial, "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			char[] buf = new char[256];
			int n;
			while ((n = reader.read(buf)) != -1) {
				body.append(buf, 0, n);
			}
			reader.close();
			return body.toString().equals("OK");
		} finally {
			conn.disconnect();
		}
	}

	private String getString(int keyResId) {
		String value = mPrefs.getString(mContext.getString(keyResId), "");
		return value == null ? "" : value;
	}
}
