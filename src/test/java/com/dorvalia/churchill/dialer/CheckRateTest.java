/*
 * Checks the rate screen. A prefix is looked up, and the result table shows the destination, the
 * rate per minute and how many minutes the 10.00 balance buys. The table stays hidden when there
 * is no match, no input or no registration. RateInfo's parsing of the semicolon reply is checked
 * on its own.
 */
package com.dorvalia.churchill.dialer;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvalia.churchill.Host;
import com.dorvalia.churchill.R;
import com.dorvalia.churchill.util.RateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Check rate: a prefix gives the destination, rate and duration that the server computes. */
@RunWith(RobolectricTestRunner.class)
public class CheckRateTest {

	/**
	 * Types the prefix, presses the button and idles, so the answer has reached the views before
	 * any assertion.
	 */
	private static void check(CheckRate screen, String prefix) {
		((EditText) screen.findViewById(R.id.check_rate_prefix_edit)).setText(prefix);
		screen.findViewById(R.id.check_rate_button).performClick();
		Host.idle();
	}

	private static String text(CheckRate screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int tableVisibility(CheckRate screen) {
		return screen.findViewById(R.id.check_rate_info_table).getVisibility();
	}

	@Test
	public void prefixesGetTheServersRates() {
		Main main = Host.start();
		CheckRate screen = (CheckRate) Host.launch(new Intent(main, CheckRate.class));

		// Neither an empty prefix nor a prefix without a rate, such as 999, shows the table.
		check(screen, "");
		assertEquals(View.GONE, tableVisibility(screen));
		check(screen, "999");
		assertEquals(View.GONE, tableVisibility(screen));

		// balance 10.00 at 0.0200 a minute lasts 500 minutes
		check(screen, "44");
		assertEquals(View.VISIBLE, tableVisibility(screen));
		assertEquals("United Kingdom", text(screen, R.id.check_rate_info_destination));
		assertEquals("0.0200", text(screen, R.id.check_rate_info_rate));
		assertEquals("500 min", text(screen, R.id.check_rate_info_duration));

		// the longest matching prefix decides
		check(screen, "4420");
		// 4420 matches both 44 and 4420 and gets London's rate. 10.00 / 0.0150 is 666.67 minutes,
		// shown as 666, so the duration is cut off, not rounded.
		assertEquals("United Kingdom London", text(screen, R.id.check_rate_info_destination));
		assertEquals("0.0150", text(screen, R.id.check_rate_info_rate));
		assertEquals("666 min", text(screen, R.id.check_rate_info_duration));
	}

	@Test
	public void checkBeforeTheServiceConnects() {
		Main main = Host.start();
		// Only create() runs, so the screen is neither started nor resumed. The result of the
		// first press is not checked, and the second press must still show the rate.
		CheckRate screen = Robolectric.buildActivity(CheckRate.class, new Intent(main, CheckRate.class)).create().get();
		check(screen, "44");

		check(screen, "44");
		assertEquals("United Kingdom", text(screen, R.id.check_rate_info_destination));
	}

	@Test
	public void notRegisteredShowsTheToast() {
		Main main = Host.start(Host.USER, "wrong");
		CheckRate screen = (CheckRate) Host.launch(new Intent(main, CheckRate.class));
		// Clears toasts from the failed start, so the latest toast is the one that the press
		// raises.
		ShadowToast.reset();

		check(screen, "44");
		assertEquals(main.getString(R.string.account_not_registered), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, tableVisibility(screen));
	}

	@Test
	public void rateInfoRules() {
		RateInfo info = RateInfo.buildRateInfo("United Kingdom;0.0200;500 min");
		assertEquals("United Kingdom", info.getDestination());
		assertEquals("0.0200", info.getRate());
		assertEquals("500 min", info.getDuration());
		// A reply without a semicolon, null, and a reply with only two of the three fields all
		// give null.
		assertNull(RateInfo.buildRateInfo("No rate"));
		assertNull(RateInfo.buildRateInfo(null));
		assertNull(RateInfo.buildRateInfo("United Kingdom;0.0200"));
	}
}
