/*
 * Checks NoteCaching's storage rules: what a replace with true removes, how reqObject limits a
 * replace with false, and how JSON keys become columns. Each test writes with cacheData and reads
 * back with getDataFromCache.
 */
package com.example.alanginfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.alanginfo.caching.NoteCaching;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteCachingTest {
	NoteCaching caching = new NoteCaching(RuntimeEnvironment.getApplication());

	ArrayList<HashMap<String, String>> rows(String table, String where) {
		// Ordering by rowid returns the rows in the order they were inserted.
		return caching.getDataFromCache(table, "select * from '" + table + "'" + where + " order by rowid");
	}

	@Test
	public void wholeTableIsReplacedAndNewKeysBecomeColumns() throws Exception {
		caching.cacheData(new JSONArray("[{\"news_title\":\"a\"},{\"news_title\":\"b\"}]"), true, "news");
		// With true the whole table is replaced; the new key adds a column, and a JSON null is
		// stored as the text "null".
		caching.cacheData(new JSONArray("[{\"news_title\":\"c\",\"news_img\":null}]"), true, "news");
		ArrayList<HashMap<String, String>> news = rows("news", "");
		assertEquals(1, news.size());
		assertEquals("c", news.get(0).get("news_title"));
		assertEquals("null", news.get(0).get("news_img"));
	}

	@Test
	public void reqObjectRowsAreReplacedOnlyForTheirOwnReqObject() throws Exception {
		caching.setReqObject("1");
		// With false only rows carrying the current reqObject are replaced.
		caching.cacheData(new JSONArray("[{\"company_name\":\"x\"},{\"company_name\":\"y\"}]"), false, "directories");
		caching.setReqObject("2");
		caching.cacheData(new JSONArray("[{\"company_name\":\"z\",\"plot_no\":\"7\"}]"), false, "directories");
		caching.setReqObject("1");
		caching.cacheData(new JSONArray("[{\"company_name\":\"x\"},{\"company_name\":\"y\"}]"), false, "directories");
		assertEquals(2, rows("directories", " where reqObject='1'").size());
		ArrayList<HashMap<String, String>> two = rows("directories", " where reqObject='2'");
		assertEquals(1, two.size());
		assertEquals("7", two.get(0).get("plot_no"));
		// plot_no was added as a column by the second write, so the reqObject 1 rows have it as
		// null.
		assertNull(rows("directories", " where reqObject='1'").get(0).get("plot_no"));
	}

	@Test
	public void dottedKeysReadBackAndAMissingTableIsEmpty() throws Exception {
		caching.cacheData(new JSONArray("[{\"tbl_product.ID\":\"41\"}]"), true, "classifieds");
		assertEquals("41", rows("classifieds", "").get(0).get("tbl_product.ID"));
		// A table never written gives an empty list, not an error.
		assertTrue(caching.getDataFromCache("ships", "select * from 'ships'").isEmpty());
	}
}
