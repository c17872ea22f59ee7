/*
 * Shows one news item passed as a serialized map under IN_DETAIL: its title, its description
 * rendered from HTML and an image loaded through AQuery. One share button sends the title with a
 * second description field as plain text. The other shares the displayed image through the URI
 * from WebCommunication.getLocalBitmapUri.
 */
package com.example.alanginfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.example.alanginfo.commons.WebCommunication;
import com.quickblox.q_municate.R;

import java.util.HashMap;

public class NewsDetailActivity extends Activity {
	ImageView img,imgShare,imgShareContent;
	TextView txtTitle, txtDate, txtDesc;
	AQuery aQuery;
	/**
	 * Map read with the keys news_title, news_desc, news_desc2 and news_img. The share handlers
	 * also use it, so it is kept after onCreate.
	 */
	HashMap<String, String> IN_DETAIL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_screen);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtDesc = (TextView) findViewById(R.id.txtDesc);
		img = (ImageView) findViewById(R.id.img);
		aQuery = new AQuery(this);
		imgShare=(ImageView)findViewById(R.id.imgShare);
		imgShareContent=(ImageView)findViewById(R.id.imgShareContent);
		// A missing or wrong extra throws here and is caught, so the screen still opens with empty
		// views.
		try {
			IN_DETAIL=(HashMap<String, String>)getIntent().getSerializableExtra("IN_DETAIL");
			txtTitle.setText(IN_DETAIL.get("news_title"));
			txtDesc.setText(Html.fromHtml(IN_DETAIL.get("news_desc")));
			// The two true flags turn on AQuery's memory and file caching for this image URL.
			aQuery.id(img).image(IN_DETAIL.get("news_img"),true,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		imgShareContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {					
						Intent intent = new Intent(
								android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						// The text reads "<share_title>: <news_title>" followed by a newline and
						// news_desc2, not the displayed news_desc.
						intent.putExtra(Intent.EXTRA_TEXT,getString(R.string.share_title)+": "+IN_DETAIL.get("news_title")+"\n"+IN_DETAIL.get("news_desc2"));
						startActivity(Intent.createChooser(intent, "Share Description Using"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		imgShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					
					Uri bmpUri=WebCommunication.getLocalBitmapUri(img);
					// When no URI comes back, nothing is shared and no message is shown.
					if(bmpUri!=null)
					{
						Intent intent = new Intent(
								android.content.Intent.ACTION_SEND);
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_TEXT,getString(R.string.share_title));
						intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
						// The chooser makes the user pick the receiving app on each share.
						startActivity(Intent.createChooser(intent, "Share Image Using"));
					}
				
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
}
