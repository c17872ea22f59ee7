/*
 * Walks the classified screens under Robolectric: the list and its cache, the login gate for
 * guests, filtering by type through the spinner, and the buyer and seller detail screens with
 * their image gallery and both share actions.
 */
package com.example.alanginfo;

import static com.example.alanginfo.ShipTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.androidquery.util.Constants;
import com.example.alanginfo.caching.NoteCaching;
import com.quickblox.q_municate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassifiedTest {

	@Test
	public void classifiedsListedFilteredAndOpened() throws Exception {
		Application app = Host.boot();
		// The list is awaited by watching this static counter go from 3 back to 0.
		SplashScreen.classifiedCount = 3;
		ClassifiedListActivity list = Host.open(Host.tile(R.id.btn_classified), ClassifiedListActivity.class);
		Host.idle(() -> SplashScreen.classifiedCount == 0);
		assertEquals("Life Boat;Marine Paint Stock;Anchor Chain;Used Pump Motors;Fire Pump;Copper Cable Wanted;"
				+ "Generator;Steel Plates Wanted;Pump;", rows(list, R.id.lst));
		// All nine listed rows are in the classifieds table, read back through the same cache
		// class.
		assertEquals(9, new NoteCaching(app).getDataFromCache("classifieds", "select * from classifieds").size());
		AdapterView<?> lst = list.findViewById(R.id.lst);
		lst.performItemClick(null, 0, 0);
		// Without a login, a tap opens LoginScreen instead of a detail screen.
		assertEquals(LoginScreen.class.getName(), Host.next(list).getComponent().getClassName());

		Host.login(app, "Harbour Metals", "demo@vendor.example");
		Spinner type = list.findViewById(R.id.spnType);
		// Position 1 of the type spinner leaves only the two "Wanted" rows.
		type.setSelection(1);
		Host.idle(() -> lst.getCount() == 2);
		assertEquals("Copper Cable Wanted;Steel Plates Wanted;", rows(list, R.id.lst));
		// the rows shown stay the adapter's when the background task replaces the field
		list.classifiedsMaps = new ArrayList<HashMap<String, String>>();
		lst.performItemClick(null, 0, 0);
		ClassifiedDetailActivity buyer = Host.open(list, ClassifiedDetailActivity.class);
		assertEquals("Copper Cable Wanted", ShipTest.text(buyer, R.id.txtTitle));
		// The buyer's detail hides the country row; the seller's detail below shows India.
		assertEquals(View.GONE, buyer.findViewById(R.id.lnrCountry).getVisibility());

		type.setSelection(2);
		// Also waits until the first row is the seller's, because the count alone already matches
		// the previous filter's.
		Host.idle(() -> lst.getCount() == 2 && lst.getItemAtPosition(0).toString().contains("Marine"));
		lst.performItemClick(null, 1, 1);
		ClassifiedDetailActivity seller = Host.open(list, ClassifiedDetailActivity.class);
		assertEquals("Used Pump Motors India", ShipTest.text(seller, R.id.txtTitle) + " " + ShipTest.text(seller, R.id.txtCountry));
		AdapterView<?> images = seller.findViewById(R.id.gallery);
		Host.idle(() -> images.getAdapter() != null);
		assertEquals(2, images.getCount());
		images.performItemClick(null, 1, 1);
		// Tapping the second gallery image sets its URL as the main image's TAG_URL tag.
		assertEquals("http://www.vendor.example/beta/classified/pump-motors-2.jpg",
				seller.findViewById(R.id.img).getTag(Constants.TAG_URL));
		seller.findViewById(R.id.imgShareContent).performClick();
		// The content share sends a fixed first line followed by the description.
		assertEquals("Shared from Ship Yard Info\nTen motors, 5 to 30 kW.", Host.shared(seller).getStringExtra(Intent.EXTRA_TEXT));
		ImageView img = seller.findViewById(R.id.img);
		// The image share needs the loaded bitmap, so the test waits for a BitmapDrawable before
		// tapping.
		Host.idle(() -> img.getDrawable() instanceof BitmapDrawable);
		seller.findViewById(R.id.imgShare).performClick();
		// The shared stream points at a written, non-empty file.
		assertTrue(new File(Host.shared(seller).<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()).length() > 0);
	}
}
