/*
 * Exercises the web callback screen against a local CallbackService, started before and stopped
 * after each test. open() writes the service's base URL into preferences and walks from Main
 * through More to Callback. Callback exposes its fields and buttons as static members, which the
 * helpers use directly. The tests cover a call with its status messages and hang-up, the service's
 * errors, and the settings and both contact pickers used to fill the numbers.
 */
package com.dorvalia.churchill.dialer.callback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import com.dorvalia.callback.CallbackService;
import com.dorvalia.churchill.Host;
import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.Contacts;
import com.dorvalia.churchill.dialer.ContactsTest;
import com.dorvalia.churchill.dialer.Main;
import com.dorvalia.churchill.dialer.MoreView;
import com.dorvalia.churchill.dialer.callback.gui.Callback;
import com.dorvalia.churchill.dialer.callback.gui.Settings;
import com.dorvalia.churchill.persistence.Contact;
import com.dorvalia.churchill.persistence.ContactsRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Web callback through the stand-in service: call, messages, hang up, history, phone books, errors. */
@RunWith(RobolectricTestRunner.class)
public class CallbackTest {
	/**
	 * JUnit creates a new test instance per test, so each test gets its own service.
	 */
	private CallbackService mService = new CallbackService();

	@Before
	public void setUp() throws Exception { mService.start(); }

	@After
	public void tearDown() { mService.stop(); }

	private static void pref(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString(key, value).commit();
	}

	/** Main → More → Callback, with the stand-in service. */
	private Callback open() {
		Main main = Host.start();
		pref("callback_base_url", mService.getBaseUrl());
		MoreView more = (MoreView) Host.launch(new Intent(main, MoreView.class));
		// Position 1 of the More list opens Callback, which Host.next returns.
		more.getListView().performItemClick(null, 1, 1);
		return (Callback) Host.next();
	}

	private static void call(String source, String dest) {
		Callback.SOURCE_FIELD.setText(source);
		Callback.DEST_FIELD.setText(dest);
		Callback.CALL_BUTTON.performClick();
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	@Test
	public void callsBackHangsUpAndKeepsTheNumbers() {
		open();
		call("555-0100", "44-20-7946-0000");
		// The service records the call with both numbers reduced to digits.
		assertEquals("1000:5550100>442079460000", mService.getLastCall());
		assertEquals("Login success", text(Callback.STATUS_MSG_FIELD));
		// After a 1.5 s start, the status messages change once a second, and the loop checks them
		// in order.
		Host.advance(1500);
		for (String message : new String[] { "Source is alerting", "Source number connected",
				"Destination is alerting", "Destination number connected", "Clients connected", "Clients connected" }) {
			assertEquals(message, text(Callback.STATUS_MSG_FIELD));
			Host.advance(1000);
		}
		// The account state from the reply is shown with a label.
		assertEquals("Account state: 10.00", text(Callback.ACC_STATE_VIEW));

		Callback.HANG_UP_BUTTON.performClick();
		Host.advance(1000);
		// After hang-up, Call is enabled again, Hang up is disabled and the status text is
		// cleared.
		assertTrue(Callback.CALL_BUTTON.isEnabled() && !Callback.HANG_UP_BUTTON.isEnabled());
		assertEquals("", text(Callback.STATUS_MSG_FIELD));

		// Destroying and relaunching shows that the numbers used were stored as digits and offered
		// as the first suggestions.
		Host.controller(Callback.class).pause().stop().destroy();
		Host.launch(new Intent(Host.app(), Callback.class));
		assertEquals("5550100", Callback.SOURCE_FIELD.getAdapter().getItem(0));
		assertEquals("442079460000", Callback.DEST_FIELD.getAdapter().getItem(0));
	}

	@Test
	public void wrongPasswordAndEmptyDestinationShowTheServiceErrors() {
		open();
		// The password is changed after open(), so the call reads it from preferences at call
		// time.
		pref("settings_key_password", "wrong");
		call("5550100", "442079460000");
		assertEquals("Login incorrect", ShadowToast.getTextOfLatestToast());
		assertTrue(Callback.CALL_BUTTON.isEnabled());

		pref("settings_key_password", Host.PASSWORD);
		call("5550100", "");
		assertEquals("Wrong Parameters", ShadowToast.getTextOfLatestToast());
		// The empty destination is refused without any call reaching the service's record.
		assertNull(mService.getLastCall());
	}

	/** Opens the callback settings from the menu; back() returns to the callback screen. */
	private static Settings settings(Callback callback) {
		// Callback is paused and stopped by hand, as Android would do when Settings covers it;
		// back() reverses that.
		shadowOf(callback).clickMenuItem(Callback.SETTINGS_MENU_ID);
		Host.controller(Callback.class).pause().stop();
		return (Settings) Host.next();
	}

	private static void back() {
		Host.controller(Settings.class).pause().stop().destroy();
		Host.controller(Callback.class).restart().resume();
	}

	private static IntentForResult pick(Callback callback, int button) {
		callback.findViewById(button).performClick();
		return shadowOf(callback).getNextStartedActivityForResult();
	}

	@Test
	public void settingsFixedNumbersAndBothPhoneBooks() {
		Callback callback = open();
		Contact ann = new Contact();
		long annId = ContactsTest.add("Ann", "555-0199", Phone.TYPE_MOBILE);
		ann.setId(annId);
		ann.setSipNumber("2000");
		ContactsRepository.getInstance().save(ann);

		Settings settings = settings(callback);
		ListPreference book = (ListPreference) settings.findPreference("address_book_selection");
		assertEquals("Contacts", book.getSummary());
		assertEquals("Standard", settings.findPreference("connection_type").getSummary());
		// Value "1" selects the summary "Address book", and the summary updates at once.
		book.setValue("1");
		((EditTextPreference) settings.findPreference("source_number")).setText("5550100");
		((EditTextPreference) settings.findPreference("dest_number")).setText("442079460000");
		assertEquals("Address book", book.getSummary());
		assertEquals("5550100", settings.findPreference("source_number").getSummary());
		back();
		assertEquals("5550100", text(Callback.SOURCE_FIELD));
		assertEquals("442079460000", text(Callback.DEST_FIELD));

		// the phone's people picker answers with the picked person
		IntentForResult picker = pick(callback, R.id.sConButton);
		// The result URI is the contact's id appended to the old People content URI, and the
		// picked number fills the source field.
		shadowOf(callback).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(android.provider.Contacts.People.CONTENT_URI, annId)));
		assertEquals("555-0199", text(Callback.SOURCE_FIELD));

		((ListPreference) settings(callback).findPreference("address_book_selection")).setValue("2");
		back();
		// With the book set to "2", the destination button opens the app's own Contacts list,
		// whose first row gives Ann's SIP number 2000.
		picker = pick(callback, R.id.dConButton);
		Contacts contacts = (Contacts) Host.launch(picker.intent);
		contacts.getListAdapter().getView(0, null, contacts.getListView()).performClick();
		// The Contacts screen's result code and intent are handed back as the picker's result.
		shadowOf(callback).receiveResult(picker.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		assertEquals("2000", text(Callback.DEST_FIELD));
	}
}
