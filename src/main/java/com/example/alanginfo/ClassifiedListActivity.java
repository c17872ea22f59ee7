/*
 * Lists classified entries, first from a local cache and then refreshed from the server by a
 * background task. A spinner re-queries the cache for buyer, seller or all rows. Search mode comes
 * from intent extras: it skips the cache and hides the filter bar, asks the server by text and
 * type, and parses the reply without caching it. The shared field classifiedsMaps holds the rows,
 * and each new CustomAdapter reads it once when it is built. Tapping a row opens the detail screen
 * when the stored login flag is set, and the login screen otherwise.
 */
package com.example.alanginfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.json.JSONException;

public class ClassifiedListActivity extends Activity {

	ListView lstClassified;
	/**
	 * Rows being shown. The spinner handler and the background task replace this list wholesale,
	 * so each replacement is followed by a new adapter.
	 */
	ArrayList<HashMap<String, String>> classifiedsMaps;
	CustomAdapter custAdapter;
	// Progress Dialog Object
	private ProgressDialog progressBar;
	
	String table = "classifieds";
	String response;

	Spinner spnType;
	
	String type = "All";
	
	/**
	 * Search settings from the intent. IN_TXT_TYPE "Ship" also changes the title and how image
	 * URLs are built.
	 */
	boolean IN_IS_SEARCH=false;
	String IN_TXT_SEARCH="";
	String IN_TXT_TYPE="All";
	
	LinearLayout lnrClassifiedType;
	
	TextView txtTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classified_list_screen);
		
		lstClassified = (ListView) findViewById(R.id.lst);
		lnrClassifiedType = (LinearLayout) findViewById(R.id.lnrClassifiedType);
		spnType = (Spinner) findViewById(R.id.spnType);
		
		txtTitle = (TextView) findViewById(R.id.txtview_broker);
		
		IN_IS_SEARCH=getIntent().getBooleanExtra("IN_IS_SEARCH", false);

		 if(IN_IS_SEARCH)
		 {
			 IN_TXT_SEARCH=getIntent().getStringExtra("IN_TXT_SEARCH");
			 IN_TXT_TYPE=getIntent().getStringExtra("IN_TXT_TYPE");
			 if(IN_TXT_TYPE.equalsIgnoreCase("Ship"))
				 txtTitle.setText("Ship");
			 // The filter bar is hidden because its spinner only filters cached rows, which search
			 // mode never loads.
			 lnrClassifiedType.setVisibility(View.GONE);
		 }
		
		spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 1 keeps buyer rows and position 2 keeps seller rows, newest upload
				// first. Any other position, including 0, loads every cached row unordered.
				switch (position) {
				case 1:
					type = "Buyer";
					
					// Clearing the adapter first means an empty or failed query leaves a blank
					// list, not the previous type's rows.
					lstClassified.setAdapter(null);
					classifiedsMaps = new ArrayList<HashMap<String, String>>();
					try {
						NoteCaching noteCaching = new NoteCaching(
								ClassifiedListActivity.this);
						
						classifiedsMaps = noteCaching.getDataFromCache(table,
								"select * from '"+table+"' where prod_from='" + type + "' order by uploaddate desc");

						if (classifiedsMaps != null && classifiedsMaps.size() > 0) {
							custAdapter = new CustomAdapter();
							lstClassified.setAdapter(custAdapter);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;

				case 2:
					type = "Seller";
					
					lstClassified.setAdapter(null);
					classifiedsMaps = new ArrayList<HashMap<String, String>>();
					try {
						NoteCaching noteCaching = new NoteCaching(
								ClassifiedListActivity.this);
						
						classifiedsMaps = noteCaching.getDataFromCache(table,
								"select * from '"+table+"' where prod_from='" + type + "' order by uploaddate desc");

						if (classifiedsMaps != null && classifiedsMaps.size() > 0) {
							custAdapter = new CustomAdapter();
							lstClassified.setAdapter(custAdapter);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;

				default:
					type = "All";
					
					lstClassified.setAdapter(null);
					classifiedsMaps = new ArrayList<HashMap<String, String>>();
					try {
						NoteCaching noteCaching = new NoteCaching(
								ClassifiedListActivity.this);
						
						classifiedsMaps = noteCaching.getDataFromCache(table,
								"select * from '"+table+"'");

						if (classifiedsMaps != null && classifiedsMaps.size() > 0) {
							custAdapter = new CustomAdapter();
							lstClassified.setAdapter(custAdapter);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}

					break;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Started after the spinner listener is registered; it fills the list from the cache and
		// then from the server.
		new fetchClassifieds().execute();		
		
		lstClassified.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				try{
					
					// A missing login flag reads as false, which sends the user to the login
					// screen.
					SharedPreferences prefs = getSharedPreferences("SP_ALANG", MODE_PRIVATE);
					boolean isLogin=prefs.getBoolean("SP_IS_LOGIN", false);			
					if(isLogin)
					{
						Intent intent = new Intent(
								ClassifiedListActivity.this,
								ClassifiedDetailActivity.class);
						// The row as the list shows it, from the adapter's own list.
						HashMap<String, String> row = (HashMap<String, String>) arg0.getItemAtPosition(arg2);
						intent.putExtra("IN_DETAIL", row);
						try{
							// The ship name goes along only in search mode, and only when it is
							// present and not the literal text "null".
							if(IN_IS_SEARCH && row.get("ship_name")!=null && !row.get("ship_name").equalsIgnoreCase("null"))
							{
								intent.putExtra("IN_IS_SEARCH", IN_IS_SEARCH);
								intent.putExtra("IN_SHIP_NAME", row.get("ship_name"));
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						startActivity(intent);
					}
					else
					{
						startActivity(new Intent(ClassifiedListActivity.this,LoginScreen.class));
					}
					
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					// Any failure while building the detail intent also falls back to the login
					// screen.
					startActivity(new Intent(ClassifiedListActivity.this,LoginScreen.class));
				}
				
			
			}
		});
	}
	
	/**
	 * The Class fetchClassifieds.
	 */
	private class fetchClassifieds extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Dismissed by whichever comes first: the cache-display runnable below or
			// onPostExecute.
			progressBar = ProgressDialog.show(
					ClassifiedListActivity.this, "",
					"Loading...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Starts empty. In search mode it stays empty until the server reply is parsed.
			classifiedsMaps = new ArrayList<HashMap<String, String>>();
			try {
				if(!IN_IS_SEARCH)
				{
					NoteCaching noteCaching = new NoteCaching(
							ClassifiedListActivity.this);
					
					classifiedsMaps = noteCaching.getDataFromCache(table,
							"select * from '"+table+"'");
					
				}
				
				if (classifiedsMaps != null && classifiedsMaps.size() > 0) 
				{
					// Cached rows appear at once while the network request continues. Adapter and
					// dialog calls must run on the main thread, so they are posted there.
					ClassifiedListActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run() 
						{
							if (progressBar.isShowing()) 
							{
								progressBar.dismiss();
							}							
							custAdapter = new CustomAdapter();
							lstClassified.setAdapter(custAdapter);
						}
					});
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			try {
				WebCommunication webCommunication = new WebCommunication();
				if(IN_IS_SEARCH)
				{
					response = webCommunication.getClassifiedByName(IN_TXT_SEARCH, IN_TXT_TYPE);
				}
				else
				{
					response = webCommunication.getClassifieds();
				}
				
				// A reply is a status character followed by a JSON array. For example, "1[{...}]"
				// passes and "[{...}]" is parsed. Any other first character returns false.
				if (response.substring(0, 1).equalsIgnoreCase("1")) {
					JSONArray jsonArray = new JSONArray(
							response.substring(1));
					NoteCaching noteCaching = new NoteCaching(
							ClassifiedListActivity.this);
					if(IN_IS_SEARCH )
					{
						// Search results are only parsed, not cached. An empty array leaves the
						// list empty, which returns false.
						if (jsonArray.length() > 0) 
							classifiedsMaps = noteCaching.parseData(jsonArray);

						if (classifiedsMaps.size() > 0) 
						{
							return true;
						} 
					}
					else
					{
						// Outside search, the reply is written to the cache table and the stored
						// rows come back for display.
						classifiedsMaps = noteCaching.cacheData(jsonArray, true,table);
						if (classifiedsMaps.size() > 0) 
						{
							return true;
						} 
					}				

				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
			// On false, the toast appears only when there are no rows at all. Cached rows already
			// on screen stay.
			if (result) {
				custAdapter = new CustomAdapter();
				lstClassified.setAdapter(custAdapter);
			} else {
				if (classifiedsMaps == null || classifiedsMaps.size() == 0) {
					Toast.makeText(ClassifiedListActivity.this,
							"No Record Found", Toast.LENGTH_SHORT).show();
				}
			}
			// The splash screen's counter is reset each time a fetch finishes, whether it
			// succeeded or not.
			SplashScreen.classifiedCount=0;
		}
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it just performs back navigation.
	 */
	public void back(View _v) {
		onBackPressed();
	}
	
	/**
	 * Binds each row's product name and image into a ship_list_item view. Images load through
	 * AQuery with memory and file caching, a no_image fallback and a fade-in.
	 */
	public class CustomAdapter extends BaseAdapter {
		AQuery androidAQuery;
		// the list that classifiedsMaps held when this adapter was made; the background task's
		// later reassignment of the field shows only through a new adapter
		ArrayList<HashMap<String, String>> maps = classifiedsMaps;

		public CustomAdapter() {
			super();
			androidAQuery = new AQuery(ClassifiedListActivity.this);
		}

		@Override
		public int getCount() {

			return maps.size();
		}

		@Override
		public Object getItem(int arg0) {
			return maps.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			// The list position doubles as the row id; rows carry no stable key here.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;

			// Inflate only when there is no recycled view. The holder saves the view lookups on
			// reuse.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.ship_list_item,
						null);
				holder = new ViewHolder();
				holder.txtProdName = (TextView) view.findViewById(R.id.txt);
				holder.imgProd = (ImageView) view.findViewById(R.id.img);

				view.setTag(holder);
			} else {
				
				holder = (ViewHolder) view.getTag();
			}

			holder.txtProdName.setText(maps.get(position).get("prod_name"));
			
			// In a Ship search, the image URL is built from the ship name and the image value when
			// a ship name is present, and from the image value alone otherwise. Other modes pass
			// prod_Img as the URL unchanged.
			if(IN_IS_SEARCH &&  IN_TXT_TYPE.equalsIgnoreCase("Ship"))
			{
				if(maps.get(position).get("ship_name")!=null && !maps.get(position).get("ship_name").equalsIgnoreCase("null"))
				{
					androidAQuery.id(holder.imgProd).image(WebCommunication.getFinalUrlForBigImg(maps.get(position).get("ship_name"),maps.get(position).get("prod_Img")), true, true, 0, R.drawable.no_image, null, AQuery.FADE_IN);
				}
				else
				{
					androidAQuery.id(holder.imgProd).image(WebCommunication.getFinalUrlFromUrlForBigImage(maps.get(position).get("prod_Img")), true, true, 0, R.drawable.no_image, null, AQuery.FADE_IN);
				}
			}
			else
			{
				androidAQuery.id(holder.imgProd).image(maps.get(position).get("prod_Img"), true, true, 0, R.drawable.no_image, null, AQuery.FADE_IN);
			}
			
			return view;
		}
	}

	/**
	 * Child views cached per list row through the view tag.
	 */
	public static class ViewHolder {
		public TextView txtProdName;
		public ImageView imgProd;
	}

	@Override
	protected void onDestroy() {
		// a dialog left showing would outlive this screen, and dismissing it later throws
		if (progressBar != null && progressBar.isShowing())
			progressBar.dismiss();
		super.onDestroy();
	}
}
