package com.dorvalia.churchill;

import android.widget.TextView;

import com.dorvalia.churchill.dialer.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its Launcher under Robolectric, the host, and prints what the main screen
 * shows. Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * Settings: -Dsip.user=1000 -Dsip.password=secret (an account of stubs/pjsip-server.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Main main = Host.start(System.getProperty("sip.user", Host.USER),
				System.getProperty("sip.password", Host.PASSWORD));
		System.out.println("Tabs: " + Host.tabLabel("TAB_DIALPAD") + " | " + Host.tabLabel("TAB_CONTACTS")
				+ " | " + Host.tabLabel("TAB_CALL_LOGS") + " | " + Host.tabLabel("TAB_MORE"));
		System.out.println(((TextView) main.findViewById(R.id.server_state)).getText());
		System.out.println(((TextView) main.findViewById(R.id.account_state)).getText());
	}
}
