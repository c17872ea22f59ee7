/*
 * Collects registration details in a form, checks them locally and submits them to the server on a
 * background task. The sign-up button runs isValid, which stops at the first failing check and
 * marks only that field, and it starts AsyncSignUp only when every check passes. AsyncSignUp reads
 * the form, sends it through WebCommunication.getRegister and treats a reply starting with "1" as
 * success. onPostExecute then either shows a toast and leaves the screen, or shows a failure toast
 * and keeps the form for another try. A separate underlined text opens the privacy policy page in
 * WebViewActivity.
 */
package com.example.alanginfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.alanginfo.commons.WebCommunication;
import com.quickblox.q_municate.R;

public class SignUpActivity extends Activity {


	EditText edtCompany,edtContact,edtDesig,edtAddress,edtTelephone,edtEmail,edtWeb,edtAct,edtPassword,edtConfirm;
	TextView txtPrivacy;
	Spinner spnCountry;
	private ProgressDialog progressBar;
	Button btnSignUp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sign_up_screen);

		edtCompany=(EditText) findViewById(R.id.edtCompany);
		edtContact=(EditText) findViewById(R.id.edtContact);
		txtPrivacy=(TextView) findViewById(R.id.txtPrivacy);
		edtDesig=(EditText) findViewById(R.id.edtDesig);
		edtAddress=(EditText) findViewById(R.id.edtAddress);
		edtTelephone=(EditText) findViewById(R.id.edtTelephone);
		edtEmail=(EditText) findViewById(R.id.edtEmail);
		edtWeb=(EditText) findViewById(R.id.edtWeb);
		edtAct=(EditText) findViewById(R.id.edtAct);
		edtPassword=(EditText) findViewById(R.id.edtPassword);
		edtConfirm=(EditText) findViewById(R.id.edtConfirm);
		spnCountry=(Spinner) findViewById(R.id.spnCountry);
		btnSignUp=(Button) findViewById(R.id.btn_wel_signup);
		
		// The underline spans the whole text so it reads as a link; a flags value of 0 is passed
		// to setSpan.
		SpannableString content = new SpannableString("Privacy Policy");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		txtPrivacy.setText(content);

		txtPrivacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try
				{
					Intent browserIntent = new Intent(SignUpActivity.this,WebViewActivity.class);
					browserIntent.putExtra("IN_URL", "http://www.shipportal.example/privacy-policy.html");
					SignUpActivity.this.startActivity(browserIntent);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}


			}
		});


		btnSignUp.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View view) {
					
				if(isValid())
				{
					new AsyncSignUp().execute();
				}
				
			}
		});

	}

	/**
	 * Checks run in a fixed order: company, contact, telephone and email are required, then email
	 * format, then password equality, then a chosen country. Only the first failure is flagged, so
	 * fixing one field can reveal the next error. Designation, address, web, act and the password
	 * itself are not required, so an empty password with an empty confirmation passes. Emptiness
	 * is checked on trimmed text but the email pattern on untrimmed text, so trailing spaces fail
	 * the format check.
	 */
	public boolean isValid()
	{
		boolean isValid=false;
		if(edtCompany.getText().toString().trim().length()==0)
		{
			edtCompany.setError(getString(R.string.value_required));
		}
		else if(edtContact.getText().toString().trim().length()==0)
		{

			edtContact.setError(getString(R.string.value_required));

		}
		else if(edtTelephone.getText().toString().trim().length()==0)
		{

			edtTelephone.setError(getString(R.string.value_required));

		}
		else if(edtEmail.getText().toString().trim().length()==0)
		{
			edtEmail.setError(getString(R.string.value_required));

		}
		else if(!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches())
		{
			edtEmail.setError("Please enter valid Email");

		}
		
		
		else if(!edtPassword.getText().toString().equals(edtConfirm.getText().toString()))
		{

			edtConfirm.setError("Password and Confirm password not match!!");

		}
		else if(spnCountry.getSelectedItemPosition()==0)
		{

			Toast.makeText(SignUpActivity.this, "Please select country",Toast.LENGTH_SHORT).show();

		}
		else
		{
			isValid=true;
		}
		return isValid;
	}
	
	private class AsyncSignUp extends AsyncTask<Void,Void,Boolean>
	{

		@Override
		protected void onPreExecute() {
			progressBar = ProgressDialog.show(SignUpActivity.this, "", "Loading...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try
			{
				WebCommunication ws=new WebCommunication();

				// Arguments are positional and must match getRegister's parameter order; the
				// country is sent as the selected item's text and the platform as the fixed string
				// "android".
				String response=ws.getRegister(edtCompany.getText().toString(), 
						edtContact.getText().toString(), 
						edtDesig.getText().toString(), 
						edtTelephone.getText().toString(),
						spnCountry.getSelectedItem().toString(), 
						edtEmail.getText().toString(), 
						edtAddress.getText().toString(),
						edtAct.getText().toString(), 
						edtEmail.getText().toString(), 
						edtPassword.getText().toString(), 
						"android", 
						edtWeb.getText().toString());

				
				// Success means a first character of "1"; an empty reply makes substring throw,
				// which the catch turns into false.
				if(response.substring(0, 1).equalsIgnoreCase("1"))
				{
					return true;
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
				Toast.makeText(SignUpActivity.this,"Registration Successful!!",Toast.LENGTH_SHORT).show();
				
				// Closes this screen after success, returning to the screen that started it.
				onBackPressed();
			}
			else
			{
				Toast.makeText(SignUpActivity.this,"Registration failed,please try again!!",Toast.LENGTH_SHORT).show();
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
