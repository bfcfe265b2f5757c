package com.dorvalia.churchill.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.Settings;

/**
 * The last registration state and account state that the server reported, and the messages for a
 * failed registration.
 */
public class RegstateHelper {
	public static TextView mServerStatusView;
	public static TextView mAccStateView;

	private static final String UNKNOWN = "unknown";

	private static volatile boolean sIsRegistered = false;
	private static String sAccountState = UNKNOWN;

	public static boolean isOk(int regstate) {
		return regstate == 200;
	}

	/** Records the registration state that the stack reported last. */
	public static void setRegstate(int regstate) {
		sIsRegistered = isOk(regstate);
	}

	public static boolean getIsRegistered() {
		return sIsRegistered;
	}

	/** "unknown" until the server sends the account state. */
	public static String getAccountState() {
		return sAccountState;
	}

	public static void setAccountState(String accountState) {
		sAccountState = accountState;
	}

	/** The message for a failed registration's status code. */
	private static int getErrorMessage(int regstate) {
		if (regstate == 401 || regstate == 403 || regstate == 407) {
			return R.string.regstate_authentification_error;
		} else if (regstate >= 500 && regstate < 600) {
			return R.string.regstate_server_error;
		} else if (regstate == 408 || regstate == 0) {
			return R.string.regstate_unknown_error;
		}
		return R.string.regstate_default_error;
	}

	/** A dialog telling why the registration failed, with a way to the settings. */
	public static void showErrorMessage(final Context context, int regstate) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.regstate_error_title)
				.setMessage(getErrorMessage(regstate))
				.setPositiveButton(R.string.regstate_ok_button, null)
				.setNegativeButton(R.string.regstate_settings_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(context, Settings.class);
								// A receiver's context need not be an activity
								if (!(context instanceof Activity)) {
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								}
								context.startActivity(intent);
							}
						}).show();
	}

	/** Tells that the account is not registered, for actions that need it. */
	public static void showErrorToast(Context context) {
		Toast.makeText(context, R.string.account_not_registered, Toast.LENGTH_SHORT).show();
	}
}
