package com.dorvalia.churchill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.providers.contacts.AddressBookProvider;
import com.dorvalia.churchill.dialer.Calling;
import com.dorvalia.churchill.dialer.Launcher;
import com.dorvalia.churchill.dialer.Main;
import com.dorvalia.churchill.dialer.callstate.Callstate;
import com.dorvalia.churchill.dialer.sms.controller.IncomingMessageService;
import com.dorvalia.churchill.persistence.ContactsRepository;
import com.dorvalia.churchill.persistence.DatabaseHelper;
import com.dorvalia.churchill.service.IPJSIPService;
import com.dorvalia.churchill.service.PJSIPService;
import com.dorvalia.churchill.util.RegstateHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTabHost;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The phone's part in a run, which Robolectric leaves to its caller: it binds the real
 * PJSIPService, creates the services that Main starts, registers the address book, starts the
 * activities that the app asks for and idles the main looper. An account that the stand-in server knows is 1000 / secret.
 */
public class Host {
	public static final String USER = "1000";
	public static final String PASSWORD = "secret";

	private static final Map<Class<?>, ActivityController<?>> sLive = new HashMap<Class<?>, ActivityController<?>>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Points the settings at the stand-in SIP server on this machine, with this account. */
	public static void settings(String user, String password) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit();
		editor.putString("settings_key_server", "127.0.0.1");
		editor.putString("settings_key_user_name", user);
		editor.putString("settings_key_password", password);
		editor.commit();
	}

	/** Starts the app from its Launcher as the phone does, with a known account, and returns Main. */
	public static Main start() {
		return start(USER, PASSWORD);
	}

	public static Main start(String user, String password) {
		resetProcess();
		settings(user, password);
		// A phone calls onServiceDisconnected only when a service dies, never on an unbind.
		shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
		Robolectric.setupContentProvider(AddressBookProvider.class, "com.android.contacts;contacts");
		ServiceController<PJSIPService> service = Robolectric.buildService(PJSIPService.class);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IPJSIPService.class.getName()),
				new ComponentName(app(), PJSIPService.class), service.get().onBind(null));
		launch(new Intent(app(), Launcher.class));
		Main main = (Main) next();
		// The phone creates the services that Main has started, after Main's onCreate.
		service.create();
		Robolectric.buildService(IncomingMessageService.class).create();
		idle();
		return main;
	}

	/** The statics of the app's process, which a new process on the phone would not have. */
	private static void resetProcess() {
		sLive.clear();
		DatabaseHelper.closeDb();
		setStatic(ContactsRepository.class, "sInstance", null);
		setStatic(Main.class, "mTabHost", null);
		setStatic(RegstateHelper.class, "sIsRegistered", false);
		setStatic(RegstateHelper.class, "sAccountState", "unknown");
		setStatic(Main.class, "sSpecialInfo", null);
		setStatic(Calling.class, "mRunning", false);
		Callstate.is_confirmed = false;
	}

	public static void setStatic(Class<?> cls, String name, Object value) {
		try {
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the next activity that the app asked for, and returns it; null when there is none. */
	public static Activity next() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return intent == null ? null : launch(intent);
	}

	/**
	 * Starts an activity for an intent, resolving implicit ones through the manifest; an activity
	 * that is already running gets the intent as a new one, as singleTask and reorder-to-front do.
	 */
	public static Activity launch(Intent intent) {
		Class<? extends Activity> cls = resolve(intent);
		ActivityController<?> live = sLive.get(cls);
		if (live != null && !live.get().isFinishing() && !live.get().isDestroyed()) {
			live.newIntent(intent);
			idle();
			return live.get();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		sLive.put(cls, controller);
		idle();
		return controller.get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> resolve(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				throw new IllegalStateException("No activity for " + intent);
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		try {
			return (Class<? extends Activity>) Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The live controller of a running activity, to pause, resume or destroy it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controller(Class<T> cls) {
		return (ActivityController<T>) sLive.get(cls);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass on the phone's clock, running what falls due. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits up to five seconds of real time for the app's background threads, idling meanwhile. */
	public static void waitFor(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 250; i++) {
				idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		throw new AssertionError("Condition not met in time");
	}

	/** The label of the main screen's tab with this tag. */
	public static String tabLabel(String tag) {
		ShadowTabHost tabHost = shadowOf(Main.mTabHost);
		return shadowOf(tabHost.getSpecByTag(tag)).getIndicatorLabel();
	}
}
