/*
 * Shows a list of directory entries, either for the category id passed in the intent or as the
 * results of a name search. The background task first puts any cached rows for that id on screen.
 * It then asks the server, and a response that starts with "1" carries a JSON array, which is
 * parsed into drsMaps and, outside search mode, written to the cache. drsMaps is shared by the
 * task and the adapter, so a new adapter must be set after each reassignment. Tapping a row opens
 * DirectoryDetailActivity with that row's map and the id.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.example.alanginfo.caching.NoteCaching;
import com.example.alanginfo.commons.WebCommunication;
import com.quickblox.q_municate.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class DirectoryListActivity extends Activity {
	ListView lst;
	ArrayList<HashMap<String, String>> drsMaps;
	String response;
	DrsAdapter adapter;
	/**
	 * Names the cache table both for the read query and for cacheData, so rows written by one run
	 * are found by the next.
	 */
	String table = "directories";
	boolean IN_IS_SEARCH = false;
	String IN_TXT_SEARCH = "";
	TextView txtview_broker;
	private ProgressDialog progressBar;
	/**
	 * Category id from the intent, defaulting to 1. It selects the cached rows (reqObject), the
	 * server request and whether plot numbers are shown.
	 */
	int IN_ID;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list_screen);
		lst = (ListView) findViewById(R.id.lstShips);
		txtview_broker = (TextView) findViewById(R.id.txtview_broker);
		// In search mode the cache read is skipped, and the getDirectoryByName results are parsed
		// but never cached.
		IN_IS_SEARCH = getIntent().getBooleanExtra("IN_IS_SEARCH", false);
		if (IN_IS_SEARCH) {
			IN_TXT_SEARCH = getIntent().getStringExtra("IN_TXT_SEARCH");
		}
		try {
			IN_ID = getIntent().getIntExtra("IN_ID", 1);
			txtview_broker.setText(getIntent().getStringExtra("IN_TITLE"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		new fetchDirectories().execute();

		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(DirectoryListActivity.this,
						DirectoryDetailActivity.class);
				// The row as the list shows it, from the adapter's own list.
				intent.putExtra("IN_DETAIL", (HashMap<String, String>) arg0.getItemAtPosition(arg2));
				intent.putExtra("IN_ID", IN_ID);
				startActivity(intent);
			}
		});

	}

	public void back(View v) {
		onBackPressed();
	}

	/**
	 * Keeps the list that drsMaps held when it was made, so the background task's later
	 * reassignment of the field shows only through a new adapter.
	 */
	public class DrsAdapter extends BaseAdapter {
		AQuery androidAQuery;
		ArrayList<HashMap<String, String>> maps = drsMaps;

		public DrsAdapter() {
			androidAQuery = new AQuery(DirectoryListActivity.this);
		}

		public int getCount() {
			return maps.size();
		}

		public Object getItem(int position) {
			return maps.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across a new adapter or list.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			ViewHolder holder;
			// Inflates only when there is no recycled row, and the holder kept in the tag spares
			// repeated findViewById calls on reused rows.
			if (convertView == null) {
				vi = getLayoutInflater().inflate(
						R.layout.directories_list_item, null);
				holder = new ViewHolder();
				holder.txtTitle = (TextView) vi.findViewById(R.id.txtTitle);
				holder.txtPlot = (TextView) vi.findViewById(R.id.txtPlot);
				holder.txtAddress = (TextView) vi.findViewById(R.id.txtAddress);
				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();

			holder.txtTitle.setText(maps.get(position).get("company_name"));
			// Only category 1 fills in and shows the plot line, as the plot_no string prefixed
			// with a label. Every other id leaves txtPlot as the layout inflates it.
			if (IN_ID == 1) {
				holder.txtPlot.setText(getString(R.string.plot_no)
						+ maps.get(position).get("plot_no"));
				holder.txtPlot.setVisibility(View.VISIBLE);
			}
			holder.txtAddress.setText(maps.get(position).get("address"));

			return vi;
		}
	}

	public static class ViewHolder {
		public TextView txtTitle, txtPlot, txtAddress;

	}

	private class fetchDirectories extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {

			progressBar = ProgressDialog.show(DirectoryListActivity.this, "",
					"Loading...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			// Starts from an empty list, so search mode, which skips the cache, reaches the size
			// check with zero rows and no stale data.
			drsMaps = new ArrayList<HashMap<String, String>>();
			try {
				if (!IN_IS_SEARCH) {
					// Reads the rows tagged with this id in rowid order. For example, IN_ID 3
					// selects the rows cached with reqObject '3'.
					drsMaps = new NoteCaching(DirectoryListActivity.this)
							.getDataFromCache(table, "select * from '" + table
									+ "' where reqObject='" + IN_ID
									+ "' order by rowid");
				}
				if (drsMaps != null && drsMaps.size() > 0) {
					// doInBackground runs off the UI thread, so the cached rows are handed to the
					// list through runOnUiThread while the network request goes on.
					runOnUiThread(new Runnable() {
						public void run() {
							if (progressBar.isShowing())
								progressBar.dismiss();
							adapter = new DrsAdapter();
							lst.setAdapter(adapter);
						}
					});
				}
			} catch (Throwable e1) {
				// Throwable is caught, so a failed cache read still lets the network request below
				// run.
				e1.printStackTrace();
			}
			try {
				WebCommunication communication = new WebCommunication();
				response = communication.getDirectories(IN_ID);
				if (IN_IS_SEARCH) {
					response = communication
							.getDirectoryByName(IN_TXT_SEARCH);
					// a leading "1" marks a successful response, the JSON follows it
					if (response.substring(0, 1).equalsIgnoreCase("1")) {
						JSONArray jsonDrs = new JSONArray(
								response.substring(1));
						NoteCaching caching = new NoteCaching(
								DirectoryListActivity.this);
						drsMaps = caching.parseData(jsonDrs);
						if (drsMaps != null && drsMaps.size() > 0) {
							// A search counts as success only when at least one row was parsed,
							// and an empty result falls through to false.
							return true;
						}
					}

				} else {
					if (response.substring(0, 1).equalsIgnoreCase("1")) {
						JSONArray jsonDrs = new JSONArray(
								response.substring(1));
						NoteCaching caching = new NoteCaching(
								DirectoryListActivity.this);
						// Tags the cached rows with this id so the query above finds them on the
						// next visit.
						caching.setReqObject(IN_ID + "");
						drsMaps = caching.cacheData(jsonDrs, false, table);
						// Returns true even when the array is empty, which then shows an empty
						// list.
						return true;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached when the response lacks the leading "1" or something throws. drsMaps may
			// still hold the cached rows shown earlier.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressBar.isShowing())
				progressBar.dismiss();
			if (result) {
				adapter = new DrsAdapter();
				lst.setAdapter(adapter);
			} else {
				// The toast appears only when nothing is on screen. When cached rows were already
				// shown, a failed server call stays silent.
				if (drsMaps == null || drsMaps.size() == 0) {
					Toast.makeText(DirectoryListActivity.this,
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
