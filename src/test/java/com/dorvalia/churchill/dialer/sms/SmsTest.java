/*
 * Drives the SMS screens through Robolectric: a test starts Main through Host, reaches
 * MessagesView from the first item of MoreView, and writes and sends on NewConversationView. The
 * static helpers type and send a message, read a row's text or icon from a freshly built adapter
 * view, and pick an options-menu item by position. Lists are checked after their screen has been
 * paused and resumed through Host.controller.
 */
package com.dorvalia.churchill.dialer.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvalia.churchill.Host;
import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.Main;
import com.dorvalia.churchill.dialer.MoreView;
import com.dorvalia.churchill.dialer.sms.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** SMS: sending, receiving from the server on resume, and the conversations list. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	/**
	 * Types the text into the edit field and taps send; Host.idle then runs pending work, so
	 * callers can check the conversation or a toast straight after.
	 */
	private static void send(NewConversationView screen, String text) {
		((EditText) screen.findViewById(R.id.edit)).setText(text);
		screen.findViewById(R.id.sendBtn).performClick();
		Host.idle();
	}

	/**
	 * Passing a null convertView makes the adapter inflate a fresh row from its current data each
	 * time; the TextView with the given id is read from that row.
	 */
	private static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric's shadow reports which drawable resource the row's icon was created from, so it
	 * can be compared with R.drawable ids such as read_sms or new_sms.
	 */
	private static int rowIcon(ListView list, int row) {
		ImageView icon = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Builds the options menu afresh and selects the item at that position; in these tests 0 opens
	 * a new conversation and 1 empties the list.
	 */
	private static void menu(MessagesView view, int item) {
		RoboMenu menu = new RoboMenu(view);
		view.onCreateOptionsMenu(menu);
		view.onOptionsItemSelected(menu.getItem(item));
	}

	/**
	 * Taps row 0 of MoreView's list and takes the MessagesView that tap starts from Host.next.
	 */
	private static MessagesView openMessages(Main main) {
		MoreView more = (MoreView) Host.launch(new Intent(main, MoreView.class));
		more.getListView().performItemClick(null, 0, 0);
		return (MessagesView) Host.next();
	}

	@Test
	public void sentSmsIsInItsConversationAndTheList() {
		Main main = Host.start();
		MessagesView messages = openMessages(main);
		// A fresh start has no conversations.
		assertEquals(0, messages.getListView().getCount());

		menu(messages, 0);
		NewConversationView screen = (NewConversationView) Host.next();
		((EditText) screen.findViewById(R.id.msg_address)).setText("2000");
		send(screen, "Hello there, how are you?");
		ListView conversation = (ListView) screen.findViewById(R.id.conversationMsgs);
		assertEquals(1, conversation.getCount());
		assertEquals("Hello there, how are you?", rowText(conversation, 0, R.id.message_txt));
		// Sending clears the edit field.
		assertEquals("", ((EditText) screen.findViewById(R.id.edit)).getText().toString());
		screen.finish();

		// The second conversation gets its number from the intent as Message.DEST_NUMBER instead
		// of having it typed into msg_address.
		Intent toOther = new Intent(main, NewConversationView.class).putExtra(Message.DEST_NUMBER, "3000");
		screen = (NewConversationView) Host.launch(toOther);
		send(screen, "Hi");
		screen.finish();

		// one row per number, the latest first, read
		Host.controller(MessagesView.class).pause().resume();
		ListView list = messages.getListView();
		assertEquals(2, list.getCount());
		assertEquals("3000", rowText(list, 0, R.id.msg_address));
		assertEquals("2000", rowText(list, 1, R.id.msg_address));
		// The thumbnail keeps the first 15 characters and adds "...": "Hello there, ho" is 15
		// characters long.
		assertEquals("Hello there, ho...", rowText(list, 1, R.id.msg_thumbnail));
		assertEquals(R.drawable.read_sms, rowIcon(list, 1));

		menu(messages, 1);
		assertEquals(0, list.getCount());
	}

	@Test
	public void notRegisteredSendsNothing() {
		// Logs in with Host.USER and a wrong password, which PJSIPWrapper.registerAccount answers
		// with 403, so the send is refused with the not-registered toast and nothing is stored.
		Main main = Host.start(Host.USER, "wrong");
		Intent intent = new Intent(main, NewConversationView.class).putExtra(Message.DEST_NUMBER, "2000");
		NewConversationView screen = (NewConversationView) Host.launch(intent);
		send(screen, "Hi");
		assertEquals(main.getString(R.string.account_not_registered), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) screen.findViewById(R.id.conversationMsgs)).getCount());
	}

	@Test
	public void smsWaitingAtTheServerAreStoredNotifiedAndUnreadUntilOpened() {
		// Set before Host.start so the SMS notification takes this ringtone, checked through
		// notice.sound below.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
				.putString("settings_sms_key_ringtone", "content://media/sms_tone").commit();
		Main main = Host.start();
		// Sent to the user's own number: PJSIPWrapper.sendSMS keeps each message not addressed to
		// its command user waiting for the recipient, so these two come back to the sender.
		Intent toSelf = new Intent(main, NewConversationView.class).putExtra(Message.DEST_NUMBER, Host.USER);
		NewConversationView screen = (NewConversationView) Host.launch(toSelf);
		// These texts travel inside the XML the server answers with, where &, < and > are escaped;
		// the checks below expect them back exactly as typed.
		send(screen, "fish & chips");
		send(screen, "<b>bold</b>");
		screen.finish();

		// The waiting SMS are fetched on this resume, and the server's answer is posted to the
		// main looper, so Host.idle must run before the notification exists.
		Host.controller(Main.class).pause().resume();
		Host.idle();

		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.drawable.sms_notific, notice.icon);
		assertEquals("content://media/sms_tone", notice.sound.toString());

		MessagesView messages = openMessages(main);
		ListView list = messages.getListView();
		assertEquals(1, list.getCount());
		// new_sms marks the conversation as unread.
		assertEquals(R.drawable.new_sms, rowIcon(list, 0));

		// Opening the conversation is what marks it read, which shows after the next resume.
		list.performItemClick(null, 0, 0);
		screen = (NewConversationView) Host.next();
		ListView conversation = (ListView) screen.findViewById(R.id.conversationMsgs);
		// the two sent and the two received, whole
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < conversation.getCount(); i++) {
			texts.add(rowText(conversation, i, R.id.message_txt));
		}
		assertEquals(4, texts.size());
		// Each text appearing twice, once sent and once received, shows the received copies kept
		// all their special characters.
		assertEquals(2, Collections.frequency(texts, "fish & chips"));
		assertEquals(2, Collections.frequency(texts, "<b>bold</b>"));
		screen.finish();

		Host.controller(MessagesView.class).pause().resume();
		// The list was taken before the conversation was opened; the resume refreshes its rows.
		assertEquals(R.drawable.read_sms, rowIcon(list, 0));
	}
}
