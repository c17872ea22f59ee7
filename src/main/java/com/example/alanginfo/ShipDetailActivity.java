/*
 * Shows one ship's details from the map passed as IN_DETAIL, and a gallery of that ship's
 * products. The fetchProducts task first shows cached products that carry the ship's ID, then
 * fetches them from the server and caches them. Either step replaces productsMaps and sets a new
 * ProductAdapter. Buttons open the ship's PDF link, share a text summary, or share the displayed
 * image. Tapping a product opens its classified detail with the product ID and the ship name.
 */
package com.example.alanginfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.example.alanginfo.caching.NoteCaching;
import com.example.alanginfo.commons.WebCommunication;
import com.quickblox.q_municate.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ShipDetailActivity extends Activity {
	TextView txtTitle, txtPlot, txtProducts, txtImo, txtDes, txtDate, txtExName;
	AQuery aQuery;
	ImageView img, imgShare, imgShareContent;
	private ProgressDialog progressBar;
	Gallery gallery;
	ProductAdapter productAdapter;
	String response;
	/**
	 * Cache table for products. Rows are told apart by their reqObject column, which holds the
	 * ship ID.
	 */
	String table = "ShipProducts";
	Button btnPdf;
	ArrayList<HashMap<String, String>> productsMaps;
	/**
	 * Field map for the shown ship. Keys read here include ship_name, plot_no, imo, landed_date,
	 * description, exName, ship_img, pdffile and ID.
	 */
	HashMap<String, String> IN_DETAIL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ship_detail_screen);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtPlot = (TextView) findViewById(R.id.txtPlot);
		txtProducts = (TextView) findViewById(R.id.txtProducts);
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtDes = (TextView) findViewById(R.id.txtDesc);
		txtImo = (TextView) findViewById(R.id.txtImo);
		txtExName = (TextView) findViewById(R.id.txtExName);
		img = (ImageView) findViewById(R.id.img);
		aQuery = new AQuery(this);
		btnPdf = (Button) findViewById(R.id.btnPdf);
		gallery = (Gallery) findViewById(R.id.gallery);
		imgShare = (ImageView) findViewById(R.id.imgShare);
		imgShareContent = (ImageView) findViewById(R.id.imgShareContent);
		// If the extra is missing, the first get throws. The remaining fields then stay unset and
		// the product fetch is never started.
		try {
			IN_DETAIL = (HashMap<String, String>) getIntent()
					.getSerializableExtra("IN_DETAIL");
			txtTitle.setText(IN_DETAIL.get("ship_name"));
			txtPlot.setText(IN_DETAIL.get("plot_no"));
			txtImo.setText(IN_DETAIL.get("imo"));
			txtDate.setText(WebCommunication.getDateCurrentTimeZone(IN_DETAIL
					.get("landed_date")));
			txtDes.setText(IN_DETAIL.get("description"));
			txtExName.setText(IN_DETAIL.get("exName"));
			try {
				// The image load is wrapped on its own, so a failure there still lets the product
				// fetch start.
				aQuery.id(img).image(IN_DETAIL.get("ship_img"), true, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new fetchProducts().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

		btnPdf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// A link opens only when pdffile is non-blank. A missing key throws inside
					// this try, and nothing happens.
					if (IN_DETAIL.get("pdffile").trim().length() > 0) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(IN_DETAIL
								.get("pdffile")));
								startActivity(browserIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShipDetailActivity.this,
						ClassifiedDetailActivity.class);
				intent.putExtra("IN_IS_FROM_SHIP", true);
				intent.putExtra("IN_SHIP_NAME", txtTitle.getText().toString());
				// The product as the gallery shows it. The ship name passed on is the one on
				// screen, not the one from IN_DETAIL.
				intent.putExtra("IN_ID", ((HashMap<String, String>) parent.getItemAtPosition(position)).get("ID"));
				startActivity(intent);
			}
		});

		imgShareContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					// The summary uses the ship name from IN_DETAIL and the other values from the
					// screen, so the date is the converted one shown in txtDate.
					sendIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									getString(R.string.share_title)
											+ ": "
											+ IN_DETAIL.get("ship_name")
											+ "\n"
											+ "plot:"
											+ txtPlot.getText().toString()
											+ "\n"
											+ "imo:"
											+ txtImo.getText().toString()
											+ "\n"
											+ "Ex Name:"
											+ txtExName.getText().toString()
											+ "\n"
											+ "date:"
											+ txtDate.getText().toString()
											+ "\n"
											+ "description:"
											+ txtDes.getText().toString());
					startActivity(Intent.createChooser(sendIntent,
							"Share Description Using"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		imgShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// The image is taken from what the ImageView currently displays. When no URI
					// comes back, nothing is shared.
					Uri bmpUri = WebCommunication.getLocalBitmapUri(img);
					if (bmpUri != null) {
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.setType("image/*");
						shareIntent.putExtra(Intent.EXTRA_TEXT,
								getString(R.string.share_title));
						shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
						startActivity(Intent.createChooser(shareIntent,
								"Share Image Using"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Keeps the list that productsMaps held when it was made, so the background task's later
	 * reassignment of the field shows only through a new adapter.
	 */
	public class ProductAdapter extends BaseAdapter {
		AQuery androidAQuery = new AQuery(ShipDetailActivity.this);
		ArrayList<HashMap<String, String>> maps = productsMaps;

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
			try {
				// Reuses ShipListActivity's holder type. Only its txtShipName and imgShip fields
				// are set here.
				ShipListActivity.ViewHolder holder;
				if (convertView == null) {

					vi = getLayoutInflater()
							.inflate(R.layout.product_image_item, null);
					holder = new ShipListActivity.ViewHolder();
					holder.txtShipName = (TextView) vi.findViewById(R.id.txt);
					holder.imgShip = (ImageView) vi.findViewById(R.id.img);
					vi.setTag(holder);
				} else {
					holder = (ShipListActivity.ViewHolder) vi.getTag();
				}

				holder.txtShipName
						.setText(maps.get(position).get("prod_name"));
				// The image URL is built from the ship name on screen and the product's image
				// path, and spaces are then encoded. For example, "a b.jpg" becomes "a%20b.jpg".
				String path = WebCommunication
						.getFinalUrlFromUrl(txtTitle.getText()
								.toString(),
								maps.get(position).get("prod_Img"));
				path = path.replace(" ", "%20");
				Log.e("imagePath", path);
				androidAQuery.id(holder.imgShip).image(path, true, true, 300,
						300);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return vi;
		}

	}

	private class fetchProducts extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			progressBar = ProgressDialog.show(ShipDetailActivity.this, "",
					"Loading...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The field is reset first, so a failed cache read leaves an empty list.
			productsMaps = new ArrayList<HashMap<String, String>>();
			try {
				
				NoteCaching caching;
				String reqObj = IN_DETAIL.get("ID");
				// escape quotes so the id cannot break out of the SQL literal
				String safeReqObj = reqObj == null ? null : reqObj.replace("'", "''");
				caching = new NoteCaching(ShipDetailActivity.this);
				productsMaps = caching
						.getDataFromCache(
								table,
								"select * from '"+table+"' where reqObject='" + safeReqObj
										+ "'");
				if (productsMaps != null && productsMaps.size() > 0) {
					// show cached products while fresh data is being fetched
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressBar.isShowing()) {
								progressBar.dismiss();
							}
							productAdapter = new ProductAdapter();
							gallery.setAdapter(productAdapter);

						}
					});
				}
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
			try {
				WebCommunication communication = new WebCommunication();

				response = communication.getProductsForShip(IN_DETAIL
						.get("ID"));
				String status = response.substring(0, 1);
				if (status.equalsIgnoreCase("1")) {
					JSONArray jsonProducts = new JSONArray(
							response.substring(1));
					NoteCaching caching = new NoteCaching(
							ShipDetailActivity.this);
					// The ship ID is set before cacheData, which matches the reqObject filter that
					// the cache read above uses.
					caching.setReqObject(IN_DETAIL
							.get("ID"));
					productsMaps = caching.cacheData(jsonProducts, false, table);
					// Success requires at least one product. Otherwise the task returns false.
					if (productsMaps.size() > 0) {
						return true;
					}
				}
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
				productAdapter = new ProductAdapter();
				gallery.setAdapter(productAdapter);
			} else {
				// When the server gives nothing, the products heading is hidden. A gallery already
				// filled from the cache is left as it is.
				txtProducts.setVisibility(View.GONE);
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
