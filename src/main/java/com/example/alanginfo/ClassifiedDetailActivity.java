/*
 * Shows one classified product: its title, country, HTML description, a main image and a
 * horizontal gallery of more images, with buttons to share the description text or the displayed
 * image. onCreate takes one of two paths, chosen by intent extras. With IN_IS_FROM_SHIP it holds
 * only an ID, and fetchClassifieds loads the record. Otherwise the record arrives as a serialized
 * map. Either path fills the views and then starts fetchClassifiedImgs, which fills imgUrls for
 * GridAdapter. IN_DETAIL, IN_ID, imgUrls and progressBar are shared between onCreate, the
 * listeners and the background tasks.
 */
package com.example.alanginfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.example.alanginfo.caching.NoteCaching;
import com.example.alanginfo.commons.WebCommunication;
import com.quickblox.q_municate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ClassifiedDetailActivity extends Activity{

	/**
	 * The product record as column name to value; set from the intent extra or by
	 * fetchClassifieds, and read later by the description share button.
	 */
	HashMap<String, String> IN_DETAIL;
	TextView txtTitle, txtDesc, txtDate, txtCountry;
	WebView webDesc;
	
	AQuery aQuery;
	ImageView img,imgShare, imgShareContent;
	Gallery gallery;
	/**
	 * Product ID that fetchClassifiedImgs queries; it must be set before that task starts.
	 */
	String IN_ID = "";
	/**
	 * Gallery rows, each read by its prod_img key; replaced on each fetchClassifiedImgs run and
	 * shared by GridAdapter and the gallery click listener.
	 */
	ArrayList<HashMap<String, String>> imgUrls;
	/**
	 * Holds whichever loading dialog was shown last, as both tasks assign it in onPreExecute.
	 */
	private ProgressDialog progressBar;

	GridAdapter gridAdapter;
	
	LinearLayout lnrCountry;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classified_detail_screen);

		txtTitle = (TextView)findViewById(R.id.txtTitle);
		webDesc = (WebView)findViewById(R.id.webDesc);
		gallery =(Gallery)findViewById(R.id.gallery);
		txtCountry = (TextView)findViewById(R.id.txtCountry);
		img =(ImageView)findViewById(R.id.img);
		imgShare =(ImageView)findViewById(R.id.imgShare);
		lnrCountry =(LinearLayout)findViewById(R.id.lnrCountry);
		imgShareContent =(ImageView)findViewById(R.id.imgShareContent);
		
		aQuery = new AQuery(ClassifiedDetailActivity.this);
		
		
		// Only the ID travels in this case, so the views are filled after the background fetch
		// finishes.
		if(getIntent().getBooleanExtra("IN_IS_FROM_SHIP", false)){
			IN_ID = getIntent().getStringExtra("IN_ID");
			new fetchClassifieds().execute();
		}else{

			// A missing key in the passed map throws inside this block, and the catch then skips
			// every later step, including the image fetch.
			try{
				IN_DETAIL = (HashMap<String, String>) getIntent().getSerializableExtra("IN_DETAIL");
				
				IN_ID = IN_DETAIL.get("tbl_product.ID");
				
				
				txtTitle.setText(IN_DETAIL.get("prod_name"));
				// The country row is hidden for an empty value or the placeholder 0.
				if(IN_DETAIL.get("country").length() == 0 || IN_DETAIL.get("country").equalsIgnoreCase("0")){
				 	lnrCountry.setVisibility(View.GONE);
				}else{
					txtCountry.setText(IN_DETAIL.get("country"));
				}
				
				// The description is rendered as HTML, with an empty base URL and history URL.
				webDesc.loadDataWithBaseURL("", IN_DETAIL.get("description"), "text/html", "UTF-8", "");
				
				
				// No share-text button when the description is blank after trimming.
				if(IN_DETAIL.get("description").trim().length() == 0){
					imgShareContent.setVisibility(View.GONE);
				}
				
				
				String img = "";
				
				// The main image URL depends on the source: search results are resolved with the
				// ship name, Buyer or Seller items are used as stored, and others pass through
				// getFinalUrlFromUrl.
				if(getIntent().getBooleanExtra("IN_IS_SEARCH", false)){
					img = WebCommunication.getFinalUrlForBigImg(getIntent().getStringExtra("IN_SHIP_NAME"),IN_DETAIL.get("prod_Img"));
				}else if(IN_DETAIL.get("prod_from").equalsIgnoreCase("Buyer") || IN_DETAIL.get("prod_from").equalsIgnoreCase("Seller")){
					img = IN_DETAIL.get("prod_Img");
				}else{
					img = WebCommunication.getFinalUrlFromUrl(IN_DETAIL.get("prod_Img"));
				}
				
				// Spaces are percent-encoded so the URL can be requested; for example a b.jpg
				// becomes a%20b.jpg.
				img = img.replace(" ", "%20");
				
				// The two true flags turn on AQuery's memory and file caches.
				aQuery.id(this.img).image(img, true, true);
				
				
				new fetchClassifiedImgs().execute();
				
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
		
		}
			
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				
				try{
					String img = "";
					
					// Must match the URL choice in GridAdapter.getView so the enlarged image is
					// the one tapped; pos indexes imgUrls directly.
					if(getIntent().getBooleanExtra("IN_IS_FROM_SHIP", false) || getIntent().getBooleanExtra("IN_IS_SEARCH", false)){
						img = WebCommunication.getFinalUrlForBigImg(getIntent().getStringExtra("IN_SHIP_NAME"),imgUrls.get(pos).get("prod_img"));
					}else{
						img = imgUrls.get(pos).get("prod_img");
					}
					
					img = img.replace(" ", "%20");
					
					Log.e("clicked img url", img);
					
					// A target width of 0 loads the image without downsampling, and no_image is
					// shown if the load fails.
					aQuery.id(ClassifiedDetailActivity.this.img).image(img, true, true,0, R.drawable.no_image);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			
			}
		});
		
		imgShareContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					
					// Shares description2 rather than the HTML description field, prefixed by the
					// share_title string.
					String output = ClassifiedDetailActivity.this.getString(R.string.share_title)+"\n"+IN_DETAIL.get("description2");
					
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, output);
					
					ClassifiedDetailActivity.this.startActivity(Intent.createChooser(sharingIntent, "Share Description Using"));
				
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
		
		imgShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// img here is the main ImageView field, so whatever it currently displays is
					// what gets shared; nothing happens when no bitmap is available.
					Uri bmpUri = ClassifiedDetailActivity.this.getLocalBitmapUri(img);
					if (bmpUri != null) {
					    // Construct a ShareIntent with link to image
					    Intent shareIntent = new Intent();
					    shareIntent.setAction(Intent.ACTION_SEND);
					    shareIntent.setType("image/*");
					    
					    shareIntent.putExtra(Intent.EXTRA_TEXT, ClassifiedDetailActivity.this.getString(R.string.share_title));
					    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
					    // Launch sharing dialog for image
					    
					    ClassifiedDetailActivity.this.startActivity(Intent.createChooser(shareIntent, "Share Image Using"));
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
		
	}
	
	
	/**
	 * Copies the bitmap currently shown in imageView to a new PNG in the public Downloads folder
	 * and returns a file Uri to it. Returns null when the drawable is not a BitmapDrawable, for
	 * example while nothing has loaded, or when writing throws. Each call creates a new file named
	 * with the current time in milliseconds, and nothing here deletes those files.
	 */
	public Uri getLocalBitmapUri(ImageView imageView) 
	{
	    // Extract Bitmap from ImageView drawable
	    Bitmap bmp = null;
	    if (imageView.getDrawable() instanceof BitmapDrawable){
	        bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
	    } else {
	        return null;
	    }
	    // Store image in the public Downloads directory
	    Uri bmpUri = null;
	    try 
	    {
	        File file =  new File(Environment.getExternalStoragePublicDirectory(
	                Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
	        // Creates Downloads if it is missing; the result is ignored, and a write failure
	        // surfaces from the stream below instead.
	        file.getParentFile().mkdirs();
	        FileOutputStream out = new FileOutputStream(file);
	        // PNG is lossless, so the quality value 90 has no effect.
	        bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
	        out.close();
	        bmpUri = Uri.fromFile(file);
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	    return bmpUri;
	}
	
	/**
	 * Loads one product record by IN_ID into IN_DETAIL, fills the views, then chains
	 * fetchClassifiedImgs.
	 */
	private class fetchClassifieds extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			ClassifiedDetailActivity.this.progressBar = ProgressDialog.show(ClassifiedDetailActivity.this, "", "Loading...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			ArrayList<HashMap<String, String>> classifieds = new ArrayList<HashMap<String, String>>();

			try {
				WebCommunication webCommunication = new WebCommunication();

				String classifiedsString = webCommunication.getClassifiedByID(IN_ID);

				// Reply format: a leading 1 marks success and the rest is a JSON array, so
				// 1[{...}] parses [{...}]. Any other first character returns false. An empty reply
				// throws on substring and also ends as false through the catch.
				if (classifiedsString.substring(0, 1).equalsIgnoreCase("1")) {
					JSONArray jsonArray = new JSONArray(classifiedsString.substring(1));
					NoteCaching caching = new NoteCaching(ClassifiedDetailActivity.this);

					classifieds = caching.parseData(jsonArray);

					// Only the first record is kept; an empty array throws here and the task
					// reports false.
					IN_DETAIL = classifieds.get(0);
					return true;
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

			// Dismissed before fetchClassifiedImgs starts below, since that task stores its own
			// dialog in the same field.
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}

			if (result) {
				try {
					txtTitle.setText(IN_DETAIL.get("prod_name"));
				
					// The fetched record names its key ID, unlike the tbl_product.ID key read from
					// the intent map; fetchClassifiedImgs queries with this value.
					IN_ID = IN_DETAIL.get("ID");
					
					
					if(IN_DETAIL.get("country").length() == 0 || IN_DETAIL.get("country").equalsIgnoreCase("0")){
						lnrCountry.setVisibility(View.GONE);
					}else{
						txtCountry.setText(IN_DETAIL.get("country"));
					}
					
					webDesc.loadDataWithBaseURL("", IN_DETAIL.get("description"), "text/html", "UTF-8", "");
					
					if(IN_DETAIL.get("description").trim().length() == 0){
						imgShareContent.setVisibility(View.GONE);
					}
					
					if(IN_DETAIL.get("description").trim().length() == 0){
						imgShareContent.setVisibility(View.GONE);
					}
					
					String img = "";
					
					if(IN_DETAIL.get("prod_from").equalsIgnoreCase("Buyer") || IN_DETAIL.get("prod_from").equalsIgnoreCase("Seller")){
						img = IN_DETAIL.get("prod_Img");
					}else{
						// Images that are not from a Buyer or Seller are resolved together with
						// the ship name passed in the intent.
						img = WebCommunication.getFinalUrlFromUrl(getIntent().getStringExtra("IN_SHIP_NAME"), IN_DETAIL.get("prod_Img"));
					}
					
					img = img.replace(" ", "%20");
					
					aQuery.id(ClassifiedDetailActivity.this.img).image(img, true, true);
					
					new fetchClassifiedImgs().execute();

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(ClassifiedDetailActivity.this, "No Record Found", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * Loads the product's extra image rows for IN_ID into imgUrls; on success it binds a new
	 * GridAdapter, otherwise it hides the gallery.
	 */
	private class fetchClassifiedImgs extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			ClassifiedDetailActivity.this.progressBar = ProgressDialog.show(ClassifiedDetailActivity.this, "", "Loading...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Reset first, so on any failure the list is left empty rather than holding rows from
			// an earlier run.
			imgUrls = new ArrayList<HashMap<String, String>>();

			try {
				WebCommunication webCommunication = new WebCommunication();

				String classifiedsString = webCommunication.getImgsForProduct(IN_ID);

				if (classifiedsString.substring(0, 1).equalsIgnoreCase("1")) {
					JSONArray jsonArray = new JSONArray(classifiedsString.substring(1));
					NoteCaching caching = new NoteCaching(ClassifiedDetailActivity.this);

					imgUrls = caching.parseData(jsonArray);

					return true;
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

			if (result) {
				try {

					gridAdapter = new GridAdapter();
					gallery.setAdapter(gridAdapter);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				gallery.setVisibility(View.GONE);
			}
			
		}
	}
	
	
	/**
	 * Gallery adapter with one item per imgUrls entry, reusing ShipListActivity.ViewHolder with
	 * its text hidden so only the thumbnail shows.
	 */
	public class GridAdapter extends BaseAdapter {

		AQuery androidAQuery;

		public GridAdapter() {
			androidAQuery = new AQuery(ClassifiedDetailActivity.this);
		}

		@Override
		public int getCount() {
			return imgUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imgUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			ShipListActivity.ViewHolder holder;

			try {

				// A fresh view gets its holder stored as the tag; recycled views reuse it instead
				// of looking up the children again.
				if (convertView == null) {
					vi = getLayoutInflater().inflate(R.layout.product_image_item, null);
					holder = new ShipListActivity.ViewHolder();

					holder.txtShipName = (TextView) vi.findViewById(R.id.txt);
					holder.imgShip = (ImageView) vi.findViewById(R.id.img);

					vi.setTag(holder);

				} else {
					holder = (ShipListActivity.ViewHolder) vi.getTag();
				}
				
				
				holder.txtShipName.setVisibility(View.GONE);
				
				String imagePath = "";
				
				if(getIntent().getBooleanExtra("IN_IS_FROM_SHIP", false) || getIntent().getBooleanExtra("IN_IS_SEARCH", false)){
					imagePath = WebCommunication.getFinalUrlForBigImg(getIntent().getStringExtra("IN_SHIP_NAME"),imgUrls.get(position).get("prod_img"));
				}else{
					imagePath = imgUrls.get(position).get("prod_img");
				}
				
				imagePath = imagePath.replace(" ", "%20");
				
				Log.e("imagePath", imagePath);
				
				// Thumbnails are downsampled to a target width of 200 pixels and fall back to
				// no_image.
				androidAQuery.id(holder.imgShip).image(imagePath, true, true, 200, R.drawable.no_image);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return vi;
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
