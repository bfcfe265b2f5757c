/*
 * Handles the callback screen's call button. After checking registration, it reads both numbers
 * into Callback's static fields, records them in the recent-number lists, sends a request to the
 * callback server and parses the XML reply. A reply with a guid stores it in Callback.GUID and
 * updates the server state view, and the shared Handler then runs the message updater after a
 * delay. A failure during the request shows a toast and returns the buttons and status text to the
 * idle state. State is shared with Callback and CallbackListener through static fields.
 */
package com.dorvalia.churchill.dialer.callback.gui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.callback.model.ResponseSet;
import com.dorvalia.churchill.dialer.callback.utils.GlobalSettings;
import com.dorvalia.churchill.dialer.callback.utils.NumberFormater;
import com.dorvalia.churchill.dialer.callback.utils.XMLParser;
import com.dorvalia.churchill.util.RegstateHelper;
import com.dorvalia.churchill.util.SettingsManager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class CallButtonListener implements View.OnClickListener {

	/**
	 * Delay in milliseconds before the message updater first runs.
	 */
	private static final long REFRESH_TIME = 1500;
	/**
	 * Maximum number of entries kept in each recent-number list.
	 */
	private static final int LIST_SIZE = 5;
	private Callback context;
	private ResponseSet rs;
	private Handler mHandler;
	private Runnable mMessageUpdater;

	public CallButtonListener(Callback callback, Handler handler, Runnable theRunnable) {
		context = callback;
		mHandler = handler;
		mMessageUpdater = theRunnable;
	}

	public void onClick(View v) {
		if (!RegstateHelper.getIsRegistered()) {
			RegstateHelper.showErrorToast(context);
		} else {
			hideSoftKeyboard();
			// The buttons flip before the request so a second call cannot start; the catch block
			// flips them back.
			Callback.CALL_BUTTON.setEnabled(false);
			Callback.HANG_UP_BUTTON.setEnabled(true);

			try {
				getPhoneNumbers();
				updateNumberLists();
				rs = XMLParser.parseXML( composeUrl() );
				// A null reply becomes an exception whose message is the toast text.
				if (rs == null)
					throw new Exception(context.getResources().getString(R.string.null_error));

					rs.setText(GlobalSettings.replaceMessage(rs));

				// Codes listed in MAIN_ERROR_CODES end the attempt, with the reply's text as the
				// toast message.
				if (GlobalSettings.MAIN_ERROR_CODES.containsKey(rs.getCode())) {
					throw new Exception(rs.getText());
				}
				obtainUserID();
				startMessageListener();
			} catch (Exception e) {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
				Callback.CALL_BUTTON.setEnabled(true);
				Callback.HANG_UP_BUTTON.setEnabled(false);
				Callback.STATUS_MSG_FIELD.setText("");
			}
		}
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow( context.findViewById(R.id.call).getWindowToken(), 0);
	}

	private void startMessageListener() {
		// Resets CallbackListener's static stop flag and counter, then removes any pending post so
		// only one updater chain runs.
		CallbackListener.STOP_FLAG = false;
		CallbackListener.counter = 1;
		mHandler.removeCallbacks(mMessageUpdater);
		mHandler.postDelayed(mMessageUpdater, REFRESH_TIME);
	}

	/**
	 * Updates global variable with user id from response set
	 */
	private void obtainUserID() {
		if (rs.getGuid() != null) {
			Callback.GUID = rs.getGuid();
			Callback.STATUS_MSG_FIELD.setText(rs.getText());
			Callback.updateServerStateField();
		}
	}

	/**
	 * Updates auto completion lists for source and destination numbers
	 */
	private void updateNumberLists() {
		updateNumList(Callback.SOURCE_FIELD, Callback.SOURCE_NUMBER_LIST,
				Callback.SOURCE_NR);
		updateNumList(Callback.DEST_FIELD, Callback.DEST_NUMBER_LIST,
				Callback.DEST_NR);

	}

	private void getPhoneNumbers() {
		Callback.SOURCE_NR = NumberFormater.checkAndRemoveDashes( Callback.SOURCE_FIELD.getText().toString() );
		Callback.DEST_NR = NumberFormater.checkAndRemoveDashes( Callback.DEST_FIELD.getText().toString() );
	}

	private URL composeUrl() throws MalformedURLException {
		URL u = null;
		SettingsManager sm = new SettingsManager(context);
		// Once a guid exists, the request carries it with cmd=connect. Before that, the stored
		// user name and password are sent instead, so the first call logs in and its reply
		// supplies the guid.
		if (Callback.GUID != null)
			// url without login and password
			u = new URL(GlobalSettings.BASE_URL
					+ "guid=" + Callback.GUID
					+ "&cmd=connect"
					+ "&source=" + Callback.SOURCE_NR
					+ "&dest=" + Callback.DEST_NR
					+ "&type=" + Callback.TYPE);
		else
			// url with login and password
			u = new URL(GlobalSettings.BASE_URL
					+ "login=" + encode(sm.getUserName())
					+ "&password=" + encode(sm.getPassword())
					+ "&dest=" + Callback.DEST_NR
					+ "&source=" + Callback.SOURCE_NR
					+ "&type=" + Callback.TYPE);

		return u;
	}

	/**
	 * Encodes a value for use as a query parameter; null is left as it is
	 */
	private String encode(String value) {
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is unavailable, the raw value is sent unencoded.
			return value;
		}
	}

	private void updateNumList(AutoCompleteTextView field, List<String> list, String number) {
		// A number already in the list is skipped and keeps its place. With five entries
		// [a,b,c,d,e] and a new number f, a is dropped to give [b,c,d,e,f].
		if (!list.contains(number)) {
			if (list.size() == LIST_SIZE) {
				list.remove(0);
			}
			list.add(number);
			context.updateAdapter(field, list);
		}
	}

}
