package com.dorvalia.churchill;

import static org.junit.Assert.*;

import android.content.Intent;

import com.dorvalia.churchill.dialer.Launcher;
import com.dorvalia.churchill.dialer.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		Launcher l = Robolectric.buildActivity(Launcher.class).setup().get();
		Intent next = Shadows.shadowOf(l).getNextStartedActivity();
		Main m = Robolectric.buildActivity(Main.class, next).setup().get();
		assertNotNull(m);
	}
}
