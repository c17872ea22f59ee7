/*
 * Checks the news list, its switch to events, the caching of both, and the detail screen's text
 * and image sharing. newsList boots, opens the list from its tile and waits until rows are laid
 * out. The tests read rows through the ListView's children, so only rows on screen can be read.
 */
package com.example.alanginfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.alanginfo.caching.NoteCaching;
import com.quickblox.q_municate.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Set by newsList so the tests can open NoteCaching on the same application.
	 */
	Application app;

	ListView newsList() throws Exception {
		app = Host.boot();
		ListView list = Host.open(Host.tile(R.id.btn_news), NewsListActivity.class).findViewById(R.id.lstShips);
		// The adapter is set after the background load, and rows exist as children only after
		// layout.
		Host.idle(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	/**
	 * Works only for rows laid out as children of the list.
	 */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void newsAreCachedAndListedNewestFirstThenEvents() throws Exception {
		ListView list = newsList();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Scrap steel arrivals rise in April", text(list, 0, R.id.txtTitle));
		// Dates show as day-month-year.
		assertEquals("12-04-2016", text(list, 0, R.id.txtDate));
		assertEquals("Port handles record tonnage", text(list, 3, R.id.txtTitle));
		NoteCaching cache = new NoteCaching(app);
		// All four fetched news rows went into the news table.
		assertEquals(4, cache.getDataFromCache("news", "select * from 'news'").size());
		((Spinner) ((Activity) list.getContext()).findViewById(R.id.spnType)).setSelection(1);
		// Selection 1 switches to events; the wait ends when the three event rows are laid out.
		Host.idle(() -> list.getAdapter() != null && list.getChildCount() == 3);
		assertEquals("Ship Recycling Expo 2016", text(list, 0, R.id.txtTitle));
		assertEquals("19-05-2016", text(list, 0, R.id.txtDate));
		assertEquals(3, cache.getDataFromCache("events", "select * from 'events'").size());
	}

	@Test
	public void detailSharesItsTextAndLoadedImage() throws Exception {
		ListView list = newsList();
		NewsListActivity news = (NewsListActivity) list.getContext();
		// the rows shown stay the adapter's when the background task replaces the field
		news.newsMaps = new ArrayList<HashMap<String, String>>();
		// Clicking the first row opens NewsDetailActivity for that item.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = Host.open(news, NewsDetailActivity.class);
		assertEquals("Scrap steel arrivals rise in April", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("Twelve ships beached this month.\n\nMost were bulk carriers.",
				((TextView) detail.findViewById(R.id.txtDesc)).getText().toString().trim());
		detail.findViewById(R.id.imgShareContent).performClick();
		Intent text = Host.shared(detail);
		// In the shared text the paragraph breaks become a single space.
		assertEquals("Shared from Ship Yard Info: Scrap steel arrivals rise in April\nTwelve ships beached this month. Most were bulk carriers.",
				text.getStringExtra(Intent.EXTRA_TEXT));
		ImageView img = detail.findViewById(R.id.img);
		// The image loads in the background, and sharing it needs the drawable.
		Host.idle(() -> img.getDrawable() instanceof BitmapDrawable);
		detail.findViewById(R.id.imgShare).performClick();
		Intent image = Host.shared(detail);
		assertEquals("image/*", image.getType());
		Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image is shared as a stream of a written file that is not empty.
		assertEquals(true, new java.io.File(uri.getPath()).length() > 0);
	}
}
