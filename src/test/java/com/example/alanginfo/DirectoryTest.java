/*
 * Exercises the directory under Robolectric: the category menu, two category lists with and
 * without plot numbers, the detail screen's mail, call and share intents, and what a list shows
 * when a category has no rows. category taps a menu row, waits for the list's first child and
 * returns the list; shipBreakers boots the app first.
 */
package com.example.alanginfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.alanginfo.caching.NoteCaching;
import com.quickblox.q_municate.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
	Application app;
	Activity menu;

	ListView category(int row) throws Exception {
		ListView rows = menu.findViewById(R.id.lstShips);
		// Positions are 0-based, so row 0 opens the category with IN_ID 1.
		rows.performItemClick(rows.getChildAt(row), row, row);
		Activity list = Host.open(menu, DirectoryListActivity.class);
		ListView lst = list.findViewById(R.id.lstShips);
		Host.idle(() -> lst.getChildCount() > 0);
		return lst;
	}

	ListView shipBreakers() throws Exception {
		app = Host.boot();
		menu = Host.open(Host.tile(R.id.btn_directory), DirectoryMenuActivity.class);
		// Lets pending main-thread work run before the first tap.
		Host.idle(() -> true);
		return category(0);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static View root(ListView list) {
		return ((Activity) list.getContext()).getWindow().getDecorView();
	}

	int cached(String category) {
		// Raw SQL selects by the reqObject value each category was cached under, for example "1"
		// for the first category.
		return new NoteCaching(app).getDataFromCache("directories", "select * from 'directories' where reqObject='" + category + "'").size();
	}

	@Test
	public void categoriesListTheirCompaniesAndOnlyShipBreakersShowPlots() throws Exception {
		ListView list = shipBreakers();
		assertEquals("Directory", text(menu.getWindow().getDecorView(), R.id.txtview_broker));
		// Four categories, from the directory_categories array.
		assertEquals(4, ((ListView) menu.findViewById(R.id.lstShips)).getAdapter().getCount());
		assertEquals("Ship Breakers", text(root(list), R.id.txtview_broker));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Alpha Ship Breakers", text(list.getChildAt(0), R.id.txtTitle));
		assertEquals("Plot No: V-12", text(list.getChildAt(0), R.id.txtPlot));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.txtPlot).getVisibility());
		list = category(1);
		assertEquals("Traders", text(root(list), R.id.txtview_broker));
		assertEquals("Westgate Plate Traders", text(list.getChildAt(0), R.id.txtTitle));
		// The traders' rows hide the plot line, unlike the first category's.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.txtPlot).getVisibility());
		// Both categories keep three rows each in the one directories table; the second list's
		// refresh left the first list's rows in place.
		assertEquals(3, cached("1"));
		assertEquals(3, cached("2"));
	}

	@Test
	public void detailMailsEveryAddressCallsTheFirstNumberAndShares() throws Exception {
		ListView list = shipBreakers();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = Host.open((Activity) list.getContext(), DirectoryDetailActivity.class);
		View root = detail.getWindow().getDecorView();
		assertEquals("Alpha Ship Breakers", text(root, R.id.txtTitle));
		assertEquals("V-12", text(root, R.id.txtPlot));
		assertEquals(View.VISIBLE, root.findViewById(R.id.lnrPlot).getVisibility());
		root.findViewById(R.id.txtEmail).performClick();
		assertArrayEquals(new String[] { "info@alpha.example", "sales@alpha.example" },
				Host.next(detail).getStringArrayExtra(Intent.EXTRA_EMAIL));
		root.findViewById(R.id.txtphone).performClick();
		Intent call = Host.next(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The phone tap starts a direct ACTION_CALL to the first listed number.
		assertEquals("tel:0284 200 1001", call.getDataString());
		root.findViewById(R.id.txtMobile).performClick();
		// The mobile tap dials only the first of the two mobile numbers.
		assertEquals("tel:90000 00101", Host.next(detail).getDataString());
		root.findViewById(R.id.imgShareContent).performClick();
		Intent share = Host.shared(detail);
		// Several mobiles or emails are joined with semicolons in the shared text.
		assertEquals("Shared from Ship Yard Info: Alpha Ship Breakers\nAddress:Plot V-12, Yard Road, Sosiya\nPerson Name:A. Shah\n"
				+ "Mobile:90000 00101;90000 00102\nPhone:0284 200 1001\nEmail:info@alpha.example;sales@alpha.example",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aCategoryWithoutRowsKeepsItsCacheOrSaysNoRecord() throws Exception {
		app = Host.boot();
		NoteCaching cache = new NoteCaching(app);
		// Seeds category 5 with one row under reqObject "5" before its list opens. replaceAll is
		// false, so only rows with that tag are replaced.
		cache.setReqObject("5");
		cache.cacheData(new JSONArray("[{\"company_name\":\"Old Co\",\"address\":\"Here\"}]"), false, "directories");
		// AsyncTasks run one after another, so category 5's reply is handled before category 6's.
		ListView[] lists = new ListView[2];
		for (int i = 0; i < 2; i++) {
			Intent intent = new Intent(app, DirectoryListActivity.class).putExtra("IN_ID", 5 + i);
			// Both lists are built before idling, so their background tasks are queued together.
			lists[i] = Robolectric.buildActivity(DirectoryListActivity.class, intent).setup().get().findViewById(R.id.lstShips);
		}
		Host.idle(() -> ShadowToast.getLatestToast() != null);
		Host.assertNoRecord();
		// One toast for the two empty categories: the category with cached rows shows them and
		// stays silent.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Old Co", text(lists[0].getChildAt(0), R.id.txtTitle));
		// Category 6 had nothing cached, so its list stays empty.
		assertEquals(0, lists[1].getChildCount());
	}
}
