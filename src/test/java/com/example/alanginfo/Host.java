/*
 * Prepares the Robolectric host that every test boots first and gives the helpers the tests use to
 * move between screens. boot starts WebService and clears AQuery's pending loads. It then gives
 * the phone a fixed device id and links the device-style data folder to the app's real data
 * directory. The other helpers follow the intents one activity starts into the next: tile taps a
 * main-screen tile, next reads the started intent and open builds its activity. idle pumps the
 * main looper so that results from background threads reach the views.
 */
package com.example.alanginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.androidquery.callback.AjaxCallback;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.WebService;

/**
 * The host's part under Robolectric: the web service stand-in, the device's id and data folder,
 * and running the main looper while the app's background work finishes.
 */
public class Host {
	/**
	 * The id the shadow TelephonyManager reports; tests look for it among the push subscriptions.
	 */
	public static final String DEVICE_ID = "358240051111110";

	public static Application boot() throws Exception {
		WebService.start();
		// AQuery keeps the loads still running in a static list; a new process starts with none.
		AjaxCallback.cancel();
		Application app = RuntimeEnvironment.getApplication();
		// The app reads the device id, which needs this permission, so it is granted before the id
		// is set.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
		// The device's /data/data/<package>, which BackupRestoreUtility reads relative to "/".
		Path link = Paths.get("data/data/" + app.getPackageName());
		Files.createDirectories(link.getParent());
		// createSymbolicLink fails if the path exists, so a link left by an earlier boot, which
		// may point at an older data directory, is removed first.
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, Paths.get(app.getApplicationInfo().dataDir));
		return app;
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	public static void idle(BooleanSupplier done) throws InterruptedException {
		// The do-while idles the looper once before done is first checked, so work already posted
		// runs even if done already holds.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// Gives background threads time to post their results before the next pass.
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/** The intent that the activity started next, or null. */
	public static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Creates the activity that from started, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = next(from);
		// Fails when the started activity is of another class; if nothing was started, intent is
		// null and this line throws instead.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Builds the main screen and taps one of its tiles. */
	public static Activity tile(int id) {
		Activity main = Robolectric.buildActivity(AlangMainActivity.class).setup().get();
		main.findViewById(id).performClick();
		return main;
	}

	/** The intent inside the chooser that the activity started. */
	public static Intent shared(Activity from) {
		// A chooser wraps the real share intent in EXTRA_INTENT, so this returns the share intent
		// itself.
		return next(from).getParcelableExtra(Intent.EXTRA_INTENT);
	}

	public static void login(Application app, String company, String user) {
		// commit writes at once, so an activity built right after sees the login; the company goes
		// under SP_USER and the user under SP_PASSWORD, which is how a real login stores them.
		app.getSharedPreferences("SP_ALANG", 0).edit().putBoolean("SP_IS_LOGIN", true)
				.putString("SP_USER", company).putString("SP_PASSWORD", user).commit();
	}

	public static void assertNoRecord() {
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("No Record Found"));
	}
}
