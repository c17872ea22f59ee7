/*
 * Checks the ship list, the login gate on opening a ship, the ship detail with its sharing,
 * products and PDF, the product detail, and the ship search. rows and text are shared with
 * SearchTest. The default time zone is set to UTC while the first test runs, so that dates show as
 * expected, and restored afterwards.
 */
package com.example.alanginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.util.Constants;
import com.example.alanginfo.caching.NoteCaching;
import com.quickblox.q_municate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShipTest {

	/** Waits for the list's rows and returns their texts. */
	static String rows(Activity a, int id) throws Exception {
		AdapterView<?> list = a.findViewById(id);
		Host.idle(() -> list.getAdapter() != null);
		String texts = "";
		for (int i = 0; i < list.getCount(); i++) {
			texts += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt)).getText() + ";";
		}
		return texts;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void shipsListedThenOpenedWithProductsPdfAndProductDetail() throws Exception {
		Application app = Host.boot();
		TimeZone zone = TimeZone.getDefault();
		// Dates shown depend on the default zone, so it is fixed and then restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			ShipListActivity list = Host.open(Host.tile(R.id.btn_ship_detail), ShipListActivity.class);
			assertEquals("Ocean Star;M.V. Nordic Pearl;Sea Breeze;Pacific Sea;", rows(list, R.id.lstShips));
			assertEquals(4, new NoteCaching(app).getDataFromCache("ships", "select * from ships").size());
			AdapterView<?> ships = list.findViewById(R.id.lstShips);
			// Without a login, opening a ship starts LoginScreen instead.
			ships.performItemClick(null, 2, 2);
			assertEquals(LoginScreen.class.getName(), Host.next(list).getComponent().getClassName());

			Host.login(app, "Harbour Metals", "demo@vendor.example");
			// the rows shown stay the adapter's when the background task replaces the field
			list.shipsMaps = new ArrayList<HashMap<String, String>>();
			// Now logged in, the same click opens the ship's detail.
			ships.performItemClick(null, 2, 2);
			ShipDetailActivity ship = Host.open(list, ShipDetailActivity.class);
			assertEquals("Sea Breeze", text(ship, R.id.txtTitle));
			// The shared text is made of the fields as shown.
			ship.findViewById(R.id.imgShareContent).performClick();
			assertEquals("Shared from Ship Yard Info: Sea Breeze\nplot:H-3\nimo:9345678\nEx Name:Breeze\ndate:02-02-2016\n"
					+ "description:Passenger ferry, 6,200 LDT.", Host.shared(ship).getStringExtra(Intent.EXTRA_TEXT));
			ImageView img = ship.findViewById(R.id.img);
			// Sharing the image needs it loaded first.
			Host.idle(() -> img.getDrawable() instanceof BitmapDrawable);
			ship.findViewById(R.id.imgShare).performClick();
			assertTrue(new File(Host.shared(ship).<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()).length() > 0);
			assertEquals("Life Boat;Fire Pump;", rows(ship, R.id.gallery));
			// The ship's products are cached under reqObject '13'.
			assertEquals(2, new NoteCaching(app).getDataFromCache("ShipProducts",
					"select * from ShipProducts where reqObject='13'").size());
			ship.findViewById(R.id.btnPdf).performClick();
			Intent pdf = Host.next(ship);
			// The PDF opens as an ACTION_VIEW intent on its url.
			assertEquals(Intent.ACTION_VIEW + " http://www.vendor.example/beta/pdf/sea-breeze.pdf",
					pdf.getAction() + " " + pdf.getData());

			// As with shipsMaps, so the click still reads the row that is shown.
			ship.productsMaps = new ArrayList<HashMap<String, String>>();
			((AdapterView<?>) ship.findViewById(R.id.gallery)).performItemClick(null, 0, 0);
			ClassifiedDetailActivity product = Host.open(ship, ClassifiedDetailActivity.class);
			// The product's id reaches its detail screen as IN_ID.
			assertEquals("205", product.getIntent().getStringExtra("IN_ID"));
			AdapterView<?> images = product.findViewById(R.id.gallery);
			Host.idle(() -> images.getAdapter() != null);
			assertEquals(2, images.getCount());
			assertEquals("Life Boat", text(product, R.id.txtTitle));
			assertEquals(View.GONE, product.findViewById(R.id.lnrCountry).getVisibility());
			// The image url puts the image under a folder named for the ship and encodes the
			// spaces as %20.
			assertEquals("http://www.vendor.example/beta/vendor/Sea%20Breeze/Life%20Boat%20(1).jpg",
					product.findViewById(R.id.img).getTag(Constants.TAG_URL));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void searchListsTheMatchingShips() throws Exception {
		Host.boot();
		Intent search = new Intent().putExtra("IN_IS_SEARCH", true).putExtra("IN_TXT_SEARCH", "sea");
		Activity list = Robolectric.buildActivity(ShipListActivity.class, search).setup().get();
		// The match ignores case: "sea" finds "Sea Breeze" and "Pacific Sea".
		assertEquals("Sea Breeze;Pacific Sea;", rows(list, R.id.lstShips));
	}
}
