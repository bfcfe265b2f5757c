/*
 * Checks registration as the user meets it. A wrong password brings an authentication dialog and
 * leaves the account unregistered until Settings holds the right one. An empty user name draws a
 * toast on leaving Settings. Each SIP status code maps to one dialog message, and the boot
 * broadcast starts both services.
 */
package com.dorvalia.churchill;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dorvalia.churchill.dialer.Main;
import com.dorvalia.churchill.dialer.Settings;
import com.dorvalia.churchill.dialer.sms.controller.IncomingMessageService;
import com.dorvalia.churchill.service.IPJSIPService;
import com.dorvalia.churchill.util.RegstateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	@Test
	public void wrongPasswordIsRefusedUntilMendedInSettings() {
		Main main = Host.start(Host.USER, "wrong");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.regstate_authentification_error),
				shadowOf(dialog).getMessage().toString());
		assertEquals("Not registered", text(main, R.id.server_state));

		// The splash screen is taken off the started list first, so that the next started activity
		// is the Settings screen that the dialog's negative button opens.
		Host.next(); // the splash screen
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		Settings settings = (Settings) Host.next();
		assertEquals(Host.USER, settings.findPreference("settings_key_user_name").getSummary());
		assertEquals(main.getString(R.string.settings_key_voice_summary),
				settings.findPreference("settings_key_voice").getSummary());
		PreferenceManager.getDefaultSharedPreferences(settings).edit()
				.putString("settings_key_password", Host.PASSWORD).commit();
		// Pausing and stopping Settings stands for leaving it; after idling, Main must show the
		// account as registered with a balance of 10.00.
		Host.controller(Settings.class).pause().stop();
		Host.idle();
		assertEquals("Registered", text(main, R.id.server_state));
		assertEquals("Account state: 10.00", text(main, R.id.account_state));
	}

	@Test
	public void leavingSettingsWarnsOnAnEmptyUserName() {
		Main main = Host.start();
		// The empty user name is written after Host.start, so it is in place when Settings opens
		// and closes.
		Host.settings("", Host.PASSWORD);
		Host.launch(new Intent(main, Settings.class));
		Host.controller(Settings.class).pause().stop();
		Host.idle();
		assertEquals(main.getString(R.string.error_empty_username), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errorMessageDependsOnTheCode() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Codes and messages are parallel arrays read by index: 401, 403 and 407 are
		// authentication errors, 500 and 503 are server errors, 408 and 0 are unknown errors, and
		// 486 gets the default message.
		int[] codes = { 401, 403, 407, 500, 503, 408, 0, 486 };
		int[] messages = { R.string.regstate_authentification_error, R.string.regstate_authentification_error,
				R.string.regstate_authentification_error, R.string.regstate_server_error,
				R.string.regstate_server_error, R.string.regstate_unknown_error,
				R.string.regstate_unknown_error, R.string.regstate_default_error };
		for (int i = 0; i < codes.length; i++) {
			RegstateHelper.showErrorMessage(activity, codes[i]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("code " + codes[i], activity.getString(messages[i]),
					shadowOf(dialog).getMessage().toString());
			assertEquals(activity.getString(R.string.regstate_error_title), shadowOf(dialog).getTitle().toString());
		}
	}

	@Test
	public void bootStartsBothServices() {
		// There is no Host.start here: the boot broadcast alone must start the services. The
		// started list keeps their order, with the SIP service first, asked for by its action, and
		// then the message service, asked for by its component.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idle();
		assertEquals(IPJSIPService.class.getName(), shadowOf(Host.app()).getNextStartedService().getAction());
		assertEquals(IncomingMessageService.class.getName(),
				shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
