/*
 * Shows a list of news or events items, either for the chosen type or for a search term passed in
 * by the caller. Each load runs in the fetchNewsDetails task. For a plain list it first shows the
 * type's cached rows, then fetches from the server, stores the result in the cache and re-reads it
 * newest first. A search skips the cache and shows the parsed server result without storing it.
 * The task and the UI thread share newsMaps, type and progressBar, and each NewsAdapter keeps the
 * list it was built from. Tapping a row opens the detail screen with that row's map.
 */
package com.example.alanginfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.example.alanginfo.caching.NoteCaching;
import com.example.alanginfo.commons.WebCommunication;
import com.quickblox.q_municate.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class NewsListActivity extends Activity {
	ListView lstNews;
	NewsAdapter newsAdapter;
	/**
	 * Replaced with a new list by each load rather than changed in place, so the list on screen
	 * changes only when a new NewsAdapter is set.
	 */
	ArrayList<HashMap<String, String>> newsMaps;
	/**
	 * Raw server reply: the first character is a status flag and the rest is a JSON array.
	 */
	String response;
	private ProgressDialog progressBar;
	Spinner spnType;
	TextView txtType;
	/**
	 * Either "news" or "events". It is used both as the cache table name and as the server query
	 * type.
	 */
	String type = "news";
	boolean IN_IS_SEARCH = false;
	String IN_TXT_SEARCH = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list_screen);
		lstNews = (ListView) findViewById(R.id.lstShips);
		spnType = (Spinner) findViewById(R.id.spnType);
		txtType = (TextView) findViewById(R.id.txtType);
		
		// In search mode the type comes from the caller and the type picker is hidden, so only one
		// type can be shown.
		IN_IS_SEARCH = getIntent().getBooleanExtra("IN_IS_SEARCH", false);
		if (IN_IS_SEARCH)
		{
			IN_TXT_SEARCH = getIntent().getStringExtra("IN_TXT_SEARCH");
			type = getIntent().getStringExtra("IN_TYPE");
			spnType.setVisibility(View.GONE);
			txtType.setVisibility(View.GONE);
		}
		else
		{
			spnType.setVisibility(View.VISIBLE);
			txtType.setVisibility(View.VISIBLE);
		}
		spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Position 0 means news and position 1 means events. A reload happens only when
				// the picked type differs from the current one, so picking the same entry again
				// does not fetch. For example, with type "news", picking position 1 sets "events",
				// clears the list and starts a new fetch.
				switch (pos) {
				case 0:
					if (type.equalsIgnoreCase("events"))
					{
						type = "news";
						// The adapter is detached before the list is replaced and reloaded.
						lstNews.setAdapter(null);
						newsMaps = new ArrayList<HashMap<String,String>>();
						try {
							new fetchNewsDetails().execute();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					break;
				case 1:
					if (type.equalsIgnoreCase("news"))
					{
						type = "events";
						lstNews.setAdapter(null);
						newsMaps = new ArrayList<HashMap<String,String>>();
						try {
							new fetchNewsDetails().execute();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// The first load runs here whatever the spinner reports. With the starting type "news", a
		// position-0 selection changes nothing.
		new fetchNewsDetails().execute();
		
		lstNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NewsListActivity.this, NewsDetailActivity.class);
				// The row as the list shows it, from the adapter's own list.
				intent.putExtra("IN_DETAIL", (HashMap<String, String>) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Handler for a layout button; it behaves the same as the system Back key.
	 */
	public void back(View v) {
		onBackPressed();
	}

	/**
	 * Keeps the list that newsMaps held when it was made, so the background task's later
	 * reassignment of the field shows only through a new adapter.
	 */
	public class NewsAdapter extends BaseAdapter {
		AQuery androidAQuery = new AQuery(NewsListActivity.this);
		ArrayList<HashMap<String, String>> maps = newsMaps;

		@Override
		public int getCount() {
			return maps.size();
		}

		@Override
		public Object getItem(int position) {
			return maps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// Rows are recycled. Only a new row is inflated and given a ViewHolder, and a reused
			// row gets its holder back from its tag.
			if (convertView == null) {

				vi = getLayoutInflater().inflate(R.layout.news_list_item, null);
				holder = new ViewHolder();
				holder.txtTitle = (TextView) vi.findViewById(R.id.txtTitle);
				holder.txtDate = (TextView) vi
						.findViewById(R.id.txtDate);
				holder.imgNews = (ImageView) vi.findViewById(R.id.img);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			holder.txtTitle.setText(maps.get(position).get("news_title"));
			// news_dt is shown after conversion by getDateCurrentTimeZone, not as the raw stored
			// value.
			holder.txtDate.setText(WebCommunication.getDateCurrentTimeZone(maps.get(position).get("news_dt")));
			// The image loads asynchronously through AQuery with both the memory and the file
			// cache turned on.
			androidAQuery.id(holder.imgNews).image(maps.get(position).get("news_img"), true, true,300,300);

			return vi;
		}

	}

	public static class ViewHolder {

		public TextView txtTitle;
		public TextView txtDate;
		public ImageView imgNews;
	}

	private class fetchNewsDetails extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Each run stores its own dialog in the shared field, so a later run replaces the
			// reference held by an earlier one.
			progressBar = ProgressDialog.show(NewsListActivity.this, "","Loading...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The field is reset first, so a failed cache read leaves an empty list rather than
			// the previous type's rows.
			newsMaps = new ArrayList<HashMap<String, String>>();
			try {
				if (!IN_IS_SEARCH)
				{
					NoteCaching caching = new NoteCaching(NewsListActivity.this);
					newsMaps = caching
							.getDataFromCache(
									type,
									"select * from '"+type+"' order by news_dt desc");
				}
				if (newsMaps != null && newsMaps.size() > 0) {
					// show cached items while fresh data is being fetched
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (progressBar.isShowing()) {
								progressBar.dismiss();
							}
							newsAdapter = new NewsAdapter();
							lstNews.setAdapter(newsAdapter);
					
						}
					});
				}
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			
			try {
				WebCommunication communication = new WebCommunication();
				if (IN_IS_SEARCH)
				{
					if (type.equalsIgnoreCase("events"))
					{
						response = communication.getEventsByName(IN_TXT_SEARCH);
					}
					else
					{
						response = communication.getNewsByName(IN_TXT_SEARCH);
					}
					// The first character is the status and the JSON follows it. For example,
					// "1[{...}]" gives status "1" and the array "[{...}]". Any other status falls
					// through to false.
					String status = response.substring(0, 1);
					if (status.equalsIgnoreCase("1")) {
						JSONArray jsonNews = new JSONArray(response.substring(1));
						NoteCaching caching = new NoteCaching(NewsListActivity.this);
						newsMaps = caching.parseData(jsonNews);
						if (newsMaps != null && newsMaps.size() > 0)
						{
							return true;
						}
					}
				}
				else
				{
					response = communication.getNews(type);
					String status = response.substring(0, 1);
					if (status.equalsIgnoreCase("1")) {
						JSONArray jsonNews = new JSONArray(response.substring(1));
						NoteCaching caching = new NoteCaching(NewsListActivity.this);
						// The parsed rows are cached, then read back from the cache newest first,
						// so the list shows the cache's order and contents.
						newsMaps = caching.cacheData(jsonNews,true,type);
						newsMaps = caching
								.getDataFromCache(
										type,
										"select * from '"+type+"' order by news_dt desc");
						if (newsMaps != null && newsMaps.size() > 0)
						{
							return true;
						}
					}
			}
			} catch (Exception e) {
				e.printStackTrace();

			}

			// Reached when the request throws, the status is not "1", or no rows come back. A
			// cached list that is already shown stays on screen.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
			if (result) {
				newsAdapter = new NewsAdapter();
				lstNews.setAdapter(newsAdapter);
			} else {
				// The toast shows only when nothing is loaded. If the network step fails after the
				// cached rows were shown, the cached list stays and no message appears.
				if (newsMaps == null || newsMaps.size() == 0) {
					Toast.makeText(NewsListActivity.this,
							"No Record Found", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// a dialog left showing would outlive this screen, and dismissing it later throws
		if (progressBar != null && progressBar.isShowing())
			progressBar.dismiss();
		super.onDestroy();
	}
}
