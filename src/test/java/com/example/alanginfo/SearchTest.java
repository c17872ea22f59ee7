/*
 * Checks the search screen: blank input is rejected, and each type in the spinner sends its text
 * to the matching list screen with its own extras. The intents it sends are then built into
 * activities to check the results WebService returns, and that search results are not cached.
 */
package com.example.alanginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.alanginfo.caching.NoteCaching;
import com.quickblox.q_municate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	@SuppressWarnings("unchecked")
	public void eachTypeSendsItsScreenAndClassifiedsAreListed() throws Exception {
		Application app = Host.boot();
		SearchActivity search = Host.open(Host.tile(R.id.btn_search), SearchActivity.class);
		EditText text = search.findViewById(R.id.edtSearchTxt);
		Spinner type = search.findViewById(R.id.spnType);
		// Only spaces counts as empty, so an error is set and nothing starts.
		text.setText("  ");
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals("Value required", text.getError().toString());
		assertNull(Host.next(search));

		// Index i is the spinner position; sent[i] names the screen and the type extra that
		// position sends.
		String[] words = { "pump", "pump", "steel", "expo", "ship" };
		String[] sent = { "ClassifiedListActivity All", "ClassifiedListActivity Ship", "NewsListActivity news",
				"NewsListActivity events", "DirectoryListActivity null" };
		Intent[] intents = new Intent[5];
		for (int i = 0; i < 5; i++) {
			type.setSelection(i);
			// The expected words have no spaces, so the search text must be trimmed before it is
			// sent.
			text.setText(" " + words[i] + " ");
			search.findViewById(R.id.btnSearch).performClick();
			Intent it = intents[i] = Host.next(search);
			// Classified and news searches send IN_TYPE; the directory search sends neither extra,
			// which gives null.
			String kind = it.hasExtra("IN_TYPE") ? it.getStringExtra("IN_TYPE") : it.getStringExtra("IN_TXT_TYPE");
			// Class, type, text and search flag are joined into one string so a single compare
			// checks all four.
			assertEquals(sent[i] + " " + words[i] + " true", it.getComponent().getClassName().replace("com.example.alanginfo.", "") + " " + kind + " "
					+ it.getStringExtra("IN_TXT_SEARCH") + " " + it.getBooleanExtra("IN_IS_SEARCH", false));
		}
		ClassifiedListActivity all = Robolectric.buildActivity(ClassifiedListActivity.class, intents[0]).setup().get();
		assertEquals("Used Pump Motors;Fire Pump;Pump;", ShipTest.rows(all, R.id.lst));
		ClassifiedListActivity ships = Robolectric.buildActivity(ClassifiedListActivity.class, intents[1]).setup().get();
		// The Ship type narrows the three pump results to two and shows Ship as the broker label.
		assertEquals("Fire Pump;Pump;", ShipTest.rows(ships, R.id.lst));
		assertEquals("Ship", ShipTest.text(ships, R.id.txtview_broker));
		Class<?>[] lists = { NewsListActivity.class, NewsListActivity.class, DirectoryListActivity.class };
		// found[i] is the row count expected from the list built with intents[i + 2].
		int[] found = { 2, 2, 4 };
		for (int i = 0; i < 3; i++) {
			AdapterView<?> rows = Robolectric.buildActivity((Class<Activity>) lists[i], intents[i + 2]).setup().get().findViewById(R.id.lstShips);
			Host.idle(() -> rows.getAdapter() != null);
			assertEquals(found[i], rows.getCount());
		}
		// Results are not cached.
		assertEquals(0, new NoteCaching(app).getDataFromCache("classifieds", "select * from classifieds").size());
	}

	@Test
	public void noMatchShowsNoRecordFound() throws Exception {
		Host.boot();
		SearchActivity search = Host.open(Host.tile(R.id.btn_search), SearchActivity.class);
		((EditText) search.findViewById(R.id.edtSearchTxt)).setText("zzz");
		// The default spinner position sends the search to the classifieds list.
		search.findViewById(R.id.btnSearch).performClick();
		Host.open(search, ClassifiedListActivity.class);
		// The empty result is shown by a toast, which appears after the load.
		Host.idle(() -> ShadowToast.getLatestToast() != null);
		Host.assertNoRecord();
	}
}
