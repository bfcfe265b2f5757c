/*
 * Checks what a fresh start shows: the splash screen, the four tab labels and the registered
 * status with a 10.00 balance. It also checks that the More tab lists four entries, each opening
 * its own screen.
 */
package com.dorvalia.churchill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvalia.churchill.dialer.CheckRate;
import com.dorvalia.churchill.dialer.Main;
import com.dorvalia.churchill.dialer.MoreView;
import com.dorvalia.churchill.dialer.Settings;
import com.dorvalia.churchill.dialer.SplashScreen;
import com.dorvalia.churchill.dialer.callback.gui.Callback;
import com.dorvalia.churchill.dialer.sms.MessagesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTabsSplashAndRegistration() {
		Main main = Host.start();

		// Host.next starts the splash screen that Main asked for, so that its finish can fall due
		// on the looper clock.
		Activity splash = Host.next();
		assertEquals(SplashScreen.class, splash.getClass());
		assertEquals("Dialpad", Host.tabLabel("TAB_DIALPAD"));
		assertEquals("Contacts", Host.tabLabel("TAB_CONTACTS"));
		assertEquals("Call log", Host.tabLabel("TAB_CALL_LOGS"));
		assertEquals("More", Host.tabLabel("TAB_MORE"));
		assertEquals("Registered", text(main, R.id.server_state));
		assertEquals("Account state: 10.00", text(main, R.id.account_state));
		// Two seconds of looper time must be enough for the splash screen to close itself.
		Host.advance(2000);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void moreTabOpensItsFourScreens() {
		Main main = Host.start();
		MoreView more = (MoreView) Host.launch(new Intent(main, MoreView.class));
		ListView list = more.getListView();
		// The array follows the list's order, so position i must start screens[i].
		Class<?>[] screens = { MessagesView.class, Callback.class, CheckRate.class, Settings.class };

		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// Each click records one started activity, which the next line takes off the list, so
			// clicks and checks stay in step.
			shadowOf(list).performItemClick(i);
			assertEquals(screens[i].getName(),
					shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
