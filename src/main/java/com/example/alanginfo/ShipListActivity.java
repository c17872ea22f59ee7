/*
 * Shows a list of ships and opens a detail or login screen when a row is tapped. The list holds
 * either all ships or those matching a search text passed in the starting intent. onCreate reads
 * the search extras and starts fetchShipDetails. For a plain listing, that task first shows
 * whatever NoteCaching returns for the ships table, then asks WebCommunication for fresh rows and
 * builds a new adapter from them. The fields shipsMaps and progressBar are shared by the UI thread
 * and the task, and each ShipAdapter reads shipsMaps once, when it is built.
 */
package com.example.alanginfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class ShipListActivity extends Activity {

	ListView lstShips;
	ArrayList<HashMap<String,String>> shipsMaps;
	/**
	 * table is both the cache table name and the table named in the cache query; response holds
	 * the last raw reply from the web call.
	 */
	String response,table="ships";
	private ProgressDialog progressBar;
	ShipAdapter shipAdapter;
	/**
	 * When true the cache step is skipped and the server is asked by name with IN_TXT_SEARCH.
	 */
	boolean IN_IS_SEARCH=false;
	String IN_TXT_SEARCH="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ship_list_screen);

		lstShips = (ListView) findViewById(R.id.lstShips);
		
		// Read before the task starts, because doInBackground reads both search fields.
		IN_IS_SEARCH=getIntent().getBooleanExtra("IN_IS_SEARCH",false);
		if(IN_IS_SEARCH)
		{
			IN_TXT_SEARCH=getIntent().getStringExtra("IN_TXT_SEARCH");
		}
		new fetchShipDetails().execute();

		lstShips.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				try
				{
					SharedPreferences settings ;
					settings = getSharedPreferences("SP_ALANG", 
							Context.MODE_PRIVATE);
					
					
					// Details open only when the SP_IS_LOGIN flag in SP_ALANG is true; the row's
					// whole map, as returned by ShipAdapter.getItem, is passed as the IN_DETAIL
					// extra.
					if(settings.getBoolean("SP_IS_LOGIN", false))
					{
						Intent nextScreen = new Intent(ShipListActivity.this,ShipDetailActivity.class);
						nextScreen.putExtra("IN_DETAIL",(HashMap<String,String>)parent.getItemAtPosition(position));
						startActivity(nextScreen);
						
					}
					else
					{
						startActivity(new Intent(ShipListActivity.this,LoginScreen.class));
					}
					
				}
				catch(Exception e)
				{
					// Any failure here falls back to the login screen.
					e.printStackTrace();
					startActivity(new Intent(ShipListActivity.this,LoginScreen.class));
				}
				
				
				
			}
		});
	}

	/**
	 * Loads rows on a background thread and returns true only when the web reply yields at least
	 * one row; cached rows, if any, are shown earlier through runOnUiThread while the network call
	 * is still pending.
	 */
	private class fetchShipDetails extends AsyncTask<Void,Void ,Boolean>
	{



		@Override
		protected void onPreExecute() {
			progressBar = ProgressDialog.show(ShipListActivity.this, "", "Loading...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Starts empty so that in a search, where the cache step is skipped, the later size
			// checks see zero rows instead of null.
			shipsMaps=new ArrayList<HashMap<String,String>>();
			try
			{
				if(!IN_IS_SEARCH)
				{
				NoteCaching caching=new NoteCaching(ShipListActivity.this);
				shipsMaps =caching.getDataFromCache(table, "select * from '"+table+"'");
				}
				if(shipsMaps!=null&&shipsMaps.size()>0)
				{

					// Showing cached rows here dismisses the dialog early, so the user sees stored
					// data while the web request below still runs.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(progressBar.isShowing())
								progressBar.dismiss();


							shipAdapter=new ShipAdapter();

							lstShips.setAdapter(shipAdapter);
						}
					});
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			try
			{
				WebCommunication communication=new WebCommunication();
				if(IN_IS_SEARCH)
				{
					response=communication.getShipByName(IN_TXT_SEARCH);

					// A reply counts as success only when its first character is "1", and the rest
					// is parsed as a JSON array, e.g. "1[...]" parses "[...]". An empty reply
					// makes substring throw, and the catch turns that into a false result.
					if(response.substring(0, 1).equalsIgnoreCase("1"))
					{
						JSONArray jsonAShips=new JSONArray(response.substring(1));

						NoteCaching caching=new NoteCaching(ShipListActivity.this);

						// Search results go through parseData, whereas the full listing below goes
						// through cacheData, so only the full listing passes the table name to
						// NoteCaching.
						shipsMaps=caching.parseData(jsonAShips);

						if(shipsMaps!=null&&shipsMaps.size()>0)
						{

							return true;

						}
					}
				}
				else
				{
					response=communication.getAllShipDetail();

					if(response.substring(0, 1).equalsIgnoreCase("1"))
					{
						JSONArray jsonAShips=new JSONArray(response.substring(1));

						NoteCaching caching=new NoteCaching(ShipListActivity.this);

						shipsMaps=caching.cacheData(jsonAShips, true, table);

						if(shipsMaps!=null&&shipsMaps.size()>0)
						{

							return true;

						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(progressBar.isShowing())
				progressBar.dismiss();

			if(result)
			{

				shipAdapter=new ShipAdapter();

				lstShips.setAdapter(shipAdapter);
			}
			else
			{
				// A failed refresh shows no toast while shipsMaps still holds rows from the cache,
				// so the cached list stays on screen.
				if(shipsMaps==null||shipsMaps.size()==0)
				Toast.makeText(ShipListActivity.this,"No Record Found",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Keeps the list that shipsMaps held when it was made, so the background task's later
	 * reassignment of the field shows only through a new adapter.
	 */
	public class ShipAdapter extends BaseAdapter
	{
		
		AQuery androidAQuery;
		
		
		ArrayList<HashMap<String,String>> maps=shipsMaps;

		public ShipAdapter() {
			androidAQuery=new AQuery(ShipListActivity.this);
			
			
		}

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

			View vi=convertView;

			ViewHolder holder;

			// A view is inflated only when none is recycled; its holder is kept in the tag so
			// later rows skip the findViewById lookups.
			if(convertView==null){ 


				vi = getLayoutInflater().inflate(R.layout.ship_list_item, null);

				holder = new ViewHolder();

				holder.txtShipName= (TextView) vi.findViewById(R.id.txt);
				holder.imgShip=(ImageView)vi.findViewById(R.id.img);
				vi.setTag(holder);

			}
			else {

				holder = (ViewHolder) vi.getTag();
			}




			holder.txtShipName.setText(maps.get(position).get("ship_name"));
			
			// The image is fetched by AQuery from the URL in ship_img and set on the holder's
			// image view, which may be a recycled row's.
			androidAQuery.id(holder.imgShip).image(maps.get(position).get("ship_img"), true, true, 300, 300);

			return vi;
		}
	}

	public static class ViewHolder

	{

		public ImageView imgShip;

		public TextView txtShipName;
	}

	/**
	 * Its View parameter fits a layout click handler; it acts like the system back key.
	 */
	public void back(View v)
	{
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// a dialog left showing would outlive this screen, and dismissing it later throws
		if (progressBar != null && progressBar.isShowing())
			progressBar.dismiss();
		super.onDestroy();
	}
}
