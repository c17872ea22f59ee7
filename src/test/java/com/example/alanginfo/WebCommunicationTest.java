/*
 * Checks WebCommunication's image url rules and the date formatting of WebCommunication and
 * SplashScreen. The default time zone is saved when the test object is made and restored after
 * each test.
 */
package com.example.alanginfo;

import static org.junit.Assert.assertEquals;

import com.example.alanginfo.commons.WebCommunication;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebCommunicationTest {
	TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void imageUrlRules() {
		String url = "http://www.vendor.example/vendor/images/Pump (1).jpg";
		// The folder is the name before "(", with the space before it dropped; the big-image url
		// drops the vendor segment.
		assertEquals("http://www.vendor.example/vendor/images/Pump/Pump (1).jpg", WebCommunication.getFinalUrlFromUrl(url));
		assertEquals("http://www.vendor.example/images/Pump (1).jpg", WebCommunication.getFinalUrlFromUrlForBigImage(url));
		// The dots in the ship name become underscores in the folder.
		assertEquals("http://www.vendor.example/vendor/images/M_V_ Star/Pump (1).jpg", WebCommunication.getFinalUrlFromUrl("M.V. Star", url));
		assertEquals("http://www.vendor.example/images/bigImg/M_V_ Star/Pump (1).jpg", WebCommunication.getFinalUrlForBigImg("M.V. Star", url));
		// A name without "(" cannot be cut to a folder, so the url stays as it was.
		assertEquals("http://h/a.jpg", WebCommunication.getFinalUrlFromUrl("http://h/a.jpg"));
	}

	@Test
	public void datesShowAsDayMonthYear() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// 1700000000000 ms is 14 November 2023 in UTC; text that is not a date gives "".
		assertEquals("14-11-2023", WebCommunication.getDateCurrentTimeZone("/Date(1700000000000)/"));
		assertEquals("", WebCommunication.getDateCurrentTimeZone("none"));
		// The splash screen asks for the classifieds of the day after the newest cached one.
		assertEquals("15-November-2023", new SplashScreen().getDateCurrentTimeZone("/Date(1700000000000)/"));
	}
}
