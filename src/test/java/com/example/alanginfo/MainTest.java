/*
 * Covers the main screen: start from the launcher through the splash screen, tile navigation, push
 * registration and log-out. The push tests read the subscriptions back through QBMessages and the
 * registration id through PrefsHelper. They idle until both show this device, so they depend on
 * WebService answering those calls.
 */
package com.example.alanginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.example.alanginfo.caching.NoteCaching;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.q_municate.R;
import com.quickblox.q_municate_core.utils.PrefsHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * The list is returned as the callback left it, so it holds the ids only if onSuccess ran
	 * before getSubscriptions returned.
	 */
	static ArrayList<String> subscribedDevices() {
		ArrayList<String> devices = new ArrayList<String>();
		QBMessages.getSubscriptions(new QBEntityCallbackImpl<ArrayList<QBSubscription>>() {
			@Override
			public void onSuccess(ArrayList<QBSubscription> subscriptions, Bundle args) {
				for (QBSubscription subscription : subscriptions) {
					devices.add(subscription.getDevice().getId());
				}
			}
		});
		return devices;
	}

	static String registrationId() {
		// Empty until push registration has stored an id.
		return PrefsHelper.getPrefsHelper().getPref("registration_id", "");
	}

	@Test
	public void startCountsNewClassifiedsShowsTheTickerAndBacksUpTheCache() throws Exception {
		Application app = Host.boot();
		// The newest cached classified is of 20 March 2016, so the count is asked from the 21st.
		new NoteCaching(app).cacheData(new JSONArray("[{\"prod_name\":\"Old\",\"uploadDate\":\"/Date(1458475200000)/\"}]"), true, "classifieds");
		// The same intent the system launcher would send, so the splash screen starts as on a
		// device.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
		// The splash screen finishes once its startup work is done and it has started the main
		// screen.
		Host.idle(() -> splash.isFinishing());
		AlangMainActivity main = Host.open(splash, AlangMainActivity.class);

		assertEquals(View.VISIBLE, main.lnrSteel.getVisibility());
		assertTrue(main.txtSteel.getText().toString().startsWith("Plate scrap"));
		assertEquals(View.VISIBLE, main.txtClassifiedCount.getVisibility());
		// WebService reports two classifieds newer than the cached one, and the main screen shows
		// that count.
		assertEquals("2", main.txtClassifiedCount.getText().toString());
		// the cache's backup stays in the app's own storage, out of other apps' reach
		assertTrue(new File(app.getFilesDir(), "tempData/dbBackup/ijoomer").length() > 0);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "tempData/dbBackup/ijoomer").exists());
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		Host.boot();
		AlangMainActivity main = Robolectric.buildActivity(AlangMainActivity.class).setup().get();
		// tiles[i] must open screens[i]; chat opens LoginScreen because no one is logged in.
		int[] tiles = { R.id.btn_news, R.id.btn_directory, R.id.btn_ship_detail, R.id.btn_classified, R.id.btn_search, R.id.btn_chat, R.id.btnRegister, R.id.btnLogin };
		Class<?>[] screens = { NewsListActivity.class, DirectoryMenuActivity.class, ShipListActivity.class, ClassifiedListActivity.class, SearchActivity.class, LoginScreen.class, SignUpActivity.class, LoginScreen.class };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), Host.next(main).getComponent().getClassName());
		}
	}

	@Test
	public void freshInstallRegistersForPushOnce() throws Exception {
		Host.boot();
		Robolectric.buildActivity(AlangMainActivity.class).setup();
		// Waits until the id is stored and this device is subscribed.
		Host.idle(() -> registrationId().length() > 0 && subscribedDevices().contains(Host.DEVICE_ID));
		String id = registrationId();

		// A second start on the same install; the sleep lets any new registration begin before the
		// looper is idled.
		Robolectric.buildActivity(AlangMainActivity.class).setup();
		Thread.sleep(200);
		Host.idle(() -> true);
		assertEquals(id, registrationId());
		// Counting matches rather than checking contains catches a second subscription for the
		// same device.
		assertEquals(1, subscribedDevices().stream().filter(Host.DEVICE_ID::equals).count());
	}

	@Test
	public void logOutClearsTheLoginAndDeletesOnlyThisDevicesSubscription() throws Exception {
		Application app = Host.boot();
		Host.login(app, "Harbour Metals", "demo@vendor.example");
		// Another device's subscription, which log-out must leave alone.
		QBMessages.subscribe("reg-other", "other-device", new QBEntityCallbackImpl<QBSubscription>());
		AlangMainActivity main = Robolectric.buildActivity(AlangMainActivity.class).setup().get();
		// A logged-in start subscribes this device; log-out needs that subscription to delete.
		Host.idle(() -> subscribedDevices().contains(Host.DEVICE_ID));
		assertEquals("LogOut", main.btnLogin.getText().toString());
		assertEquals(View.GONE, main.btnRegister.getVisibility());

		// While logged in, this button logs out instead of opening LoginScreen.
		main.btnLogin.performClick();
		assertFalse(app.getSharedPreferences("SP_ALANG", 0).getBoolean("SP_IS_LOGIN", true));
		assertEquals("Login", main.btnLogin.getText().toString());
		assertEquals(View.VISIBLE, main.btnRegister.getVisibility());
		assertFalse(subscribedDevices().contains(Host.DEVICE_ID));
		assertTrue(subscribedDevices().contains("other-device"));
	}
}
