/*
 * Shows a splash screen while two background tasks run one after the other, then opens
 * AlangMainActivity and finishes. fetchClassifiedCount takes the newest cached classified's
 * uploadDate, turns it into a date string and asks the server for a count, which it stores in the
 * static classifiedCount. Its onPostExecute starts fetchSteelTicker, which stores the first ticker
 * entry in the static TickerSteel. Only after that task ends are the dialog closed,
 * BackupRestoreUtility run and the main screen opened, so both statics are already set or left
 * unchanged when it starts.
 */
package com.example.alanginfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.example.alanginfo.caching.NoteCaching;
import com.example.alanginfo.commons.BackupRestoreUtility;
import com.example.alanginfo.commons.WebCommunication;
import com.quickblox.q_municate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public class SplashScreen extends Activity {
	private ProgressDialog progressBar;
	/**
	 * Static, so the value outlives this activity; it is left unchanged when the cache has no
	 * classifieds or the request fails.
	 */
	public static int classifiedCount=0;
	public static String TickerSteel="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		try
		{
			new fetchClassifiedCount().execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Intent i = new Intent(getBaseContext(), AlangMainActivity.class);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Takes the digits between the first '(' and ')' as milliseconds, truncates them to whole
	 * seconds, adds one day and formats the result as dd-MMMM-yyyy in the default time zone. For
	 * example, "(86400000)" gives 86400 + 86400 = 172800 s, which is 03-January-1970 in UTC. Any
	 * parse failure returns "".
	 */
	public String getDateCurrentTimeZone(String timeStamp) {
		String formattedDate = "";
		try {
			String date=timeStamp.substring(timeStamp.indexOf('(')+1, timeStamp.indexOf(')'));
			Log.e("date", date);
			long timestamp = Long.parseLong(date);
			// millis to seconds, plus one day
			timestamp=(timestamp/1000)+(24*60*60);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy");
			Date dateTime = calendar.getTime();
			formattedDate = sdf.format(dateTime);
		} catch (Exception e) {
		}
		return formattedDate;
	}
	
	/**
	 * Parses with the Date(String) constructor and formats in the same dd-MMMM-yyyy pattern; text
	 * that the constructor cannot parse throws.
	 */
	public String parseDateToddMMyyyy(String strDate) {
		Date date = new Date(strDate);
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMM-yyyy");

		String formattedDate =formatter.format(date);

		return formattedDate;
	}

	private class fetchClassifiedCount  extends AsyncTask<Void, Void,Void >
	{



		@Override
		protected void onPreExecute() {
			progressBar = ProgressDialog.show(SplashScreen.this, "", "Loading...");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try
			{
				ArrayList<HashMap<String,String>> classifiedsMaps;
				NoteCaching caching=new NoteCaching(SplashScreen.this);

				// Only the newest row by uploadDate is needed, since only its date is sent to the
				// server.
				classifiedsMaps	=caching.getDataFromCache("classifieds", "select * from classifieds order by uploadDate desc limit 1");

				if(classifiedsMaps!=null&&classifiedsMaps.size()>0)
				{
					String date = classifiedsMaps.get(0).get("uploadDate");
					Log.e("date", date);
					// An empty string from getDateCurrentTimeZone is still passed to the server.
					classifiedCount=new WebCommunication().getClassifiedCount(getDateCurrentTimeZone(date));
				}


			}
			catch(Exception e)
			{
				e.printStackTrace();
				
			}


			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Chaining here makes the ticker request run only after the count task ends, whether
			// or not it succeeded, and the first task's dialog stays up through both tasks.
			new fetchSteelTicker().execute();

		}
	}
	
	private class fetchSteelTicker  extends AsyncTask<Void, Void,Void >
	{

		String response;

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try
			{
				WebCommunication ws=new WebCommunication();
				
				response=ws.getTickerSteel();

				
				// Success means a first character of "1"; only the first array element's
				// steel_ticker is kept.
				if(response.substring(0, 1).equalsIgnoreCase("1"))
				{

					JSONArray jsonMain=new JSONArray(response.substring(1));
					
					TickerSteel=jsonMain.getJSONObject(0).getString("steel_ticker");

				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Clears any earlier value so a failed fetch leaves an empty ticker.
				TickerSteel="";
				
			}


			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(progressBar.isShowing())
				progressBar.dismiss();

			try
			{
				// Runs on the UI thread before the main screen opens; a failure is only logged and
				// does not block navigation.
				new BackupRestoreUtility().backupRestore(SplashScreen.this);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}


			Intent i = new Intent(getBaseContext(), AlangMainActivity.class);

			startActivity(i);
			finish();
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
