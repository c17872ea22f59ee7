/*
 * Shows one directory entry passed in as a serialized map under IN_DETAIL. Phone, mobile and email
 * are underlined, and tapping them places a call or opens a mail composer. The plot row appears
 * only when IN_ID is 1. All setup except the share icon sits in one try block: if the map is
 * absent, the fields stay empty and the call and email taps are never wired. The share icon is
 * wired regardless and sends a plain-text summary.
 */
package com.example.alanginfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quickblox.q_municate.R;

import java.util.HashMap;

public class DirectoryDetailActivity extends Activity {

	TextView  txtAddress,txtTitle,txtpersons,txtplot,txtPhone,txtMobile,txtEmail;
	LinearLayout lnrPlot;
	ImageView imgShareContent;
	
	HashMap<String, String> IN_DETAIL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directories_detail_screen);
		
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtpersons = (TextView) findViewById(R.id.txtPerson);
		txtplot = (TextView) findViewById(R.id.txtPlot);
		txtPhone = (TextView) findViewById(R.id.txtphone);
		txtMobile = (TextView) findViewById(R.id.txtMobile);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		
		lnrPlot=(LinearLayout) findViewById(R.id.lnrPlot);
		imgShareContent=(ImageView) findViewById(R.id.imgShareContent);
		
		
		try{
			IN_DETAIL=(HashMap<String, String>) getIntent().getSerializableExtra("IN_DETAIL");
			txtTitle.setText(IN_DETAIL.get("company_name"));
			
			txtAddress.setText(IN_DETAIL.get("address"));
			
			// The underline marks the number as tappable; the listener below does the dialing.
			SpannableString contentPhone = new SpannableString(IN_DETAIL.get("telephone"));
			contentPhone.setSpan(new UnderlineSpan(), 0, contentPhone.length(), 0);
			txtPhone.setText(contentPhone);
			
			SpannableString contentMobile = new SpannableString(IN_DETAIL.get("mobile"));
			contentMobile.setSpan(new UnderlineSpan(), 0, contentMobile.length(), 0);
			txtMobile.setText(contentMobile);
			
			// IN_ID defaults to 0, so the plot row keeps its layout visibility unless the caller
			// passes 1.
			if(getIntent().getIntExtra("IN_ID", 0)==1)
			{
				txtplot.setText(IN_DETAIL.get("plot_no"));
				lnrPlot.setVisibility(View.VISIBLE);
			}
				
			txtpersons.setText(IN_DETAIL.get("contact_person"));
			
			SpannableString contentEmail = new SpannableString(IN_DETAIL.get("email"));
			contentEmail.setSpan(new UnderlineSpan(), 0, contentEmail.length(), 0);
			txtEmail.setText(contentEmail);

			txtEmail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						// Semicolon-separated addresses each become a recipient. For example,
						// "a@x;b@y" gives two.
						String[] recepients=IN_DETAIL.get("email").split(";");
						String emailSubject="";
						String emailMessage=getString(R.string.share_title) +"\n"+ "http://directory-portal.example/";
						
						Intent emailIntent=new Intent(Intent.ACTION_SEND);
						// The message/rfc822 MIME type steers the chooser toward mail apps.
						emailIntent.setType("message/rfc822");
						emailIntent.putExtra(Intent.EXTRA_EMAIL,recepients);
						emailIntent.putExtra(Intent.EXTRA_SUBJECT,emailSubject);
						emailIntent.putExtra(Intent.EXTRA_TEXT,emailMessage);
						
						startActivity(emailIntent);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			
			txtPhone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try{
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						
						// Only the first number is dialed. For example, " 123; 456 " gives
						// "tel:123". ACTION_CALL dials directly, and a refused call permission
						// raises an exception that the catch logs.
						String [] strs=IN_DETAIL.get("telephone").trim().split(";");        			
						String number = "tel:"+strs[0].trim();
						
						callIntent.setData(Uri.parse(number));
						startActivity(callIntent);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			
			txtMobile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try{
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						
						String [] strs=IN_DETAIL.get("mobile").trim().split(";");        			
						String number = "tel:"+strs[0].trim();
						
						callIntent.setData(Uri.parse(number));
						startActivity(callIntent);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Attached outside the try, so it exists even when loading failed. In that case
		// IN_DETAIL.get throws inside the click and the catch logs it.
		imgShareContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try{
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					// Address and person are read back from their text views, while the other
					// fields come straight from the map.
					sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_title)+": "+IN_DETAIL.get("company_name")+"\n"+"Address:"+txtAddress.getText().toString()+"\n"+
							"Person Name:"+txtpersons.getText().toString()+"\n"+
							"Mobile:"+IN_DETAIL.get("mobile")+"\n"+
							"Phone:"+IN_DETAIL.get("telephone")+"\n"+
							"Email:"+IN_DETAIL.get("email"));
					startActivity(Intent.createChooser(sendIntent,"Share Description Using"));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
	}

}
