/*
 * Runs a login form. When both fields are non-empty, AsyncLogin sends the username, the password
 * and the device's push registration flag to the server. A response that starts with "1" and holds
 * a non-empty JSON array counts as success, and company_name is taken from its first element. On
 * success the login flag and values are saved to the "SP_ALANG" preferences and the screen closes.
 * Otherwise a failure toast is shown and the user can try again. The privacy link opens
 * WebViewActivity on a fixed page, and the sign-up button opens SignUpActivity.
 */
package com.example.alanginfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.alanginfo.commons.WebCommunication;
import com.quickblox.q_municate.R;
import com.quickblox.q_municate.core.gcm.GSMHelper;

import org.json.JSONArray;

public class LoginScreen extends Activity {
	Button btnLogin, btnSignUp;
	EditText edtUser, edtPass;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
	 * background work completes.
	 */
	String company_name = "";
	TextView txtPrivacy;
	private GSMHelper gsmHelper;
	private ProgressDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_welcome_screen);
		edtPass = (EditText) findViewById(R.id.edtPass);
		edtUser = (EditText) findViewById(R.id.edtUser);
		txtPrivacy = (TextView) findViewById(R.id.txtPrivacy);
		btnLogin = (Button) findViewById(R.id.btn_wel_login);
		btnSignUp = (Button) findViewById(R.id.btn_wel_signup);
		gsmHelper = new GSMHelper(LoginScreen.this);

		SpannableString content = new SpannableString("Privacy Policy");
		// The span covers the whole text, from 0 to its length, so the entire label is underlined.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		txtPrivacy.setText(content);

		txtPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent browserIntent = new Intent(LoginScreen.this,
							WebViewActivity.class);
					browserIntent.putExtra("IN_URL",
							"http://app.example/privacy-policy.html");
					startActivity(browserIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		btnSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(LoginScreen.this, SignUpActivity.class));
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Trimming rejects whitespace-only input. Only the first empty field gets an
				// error, so with both empty only the username is marked.
				if (edtUser.getText().toString().trim().length() == 0) {
					edtUser.setError(getString(R.string.value_required));
				} else if (edtPass.getText().toString().trim().length() == 0) {
					edtPass.setError(getString(R.string.value_required));
				} else {
					new AsyncLogin().execute();
				}

			}
		});

	}

	private class AsyncLogin extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {

			progressBar = ProgressDialog
					.show(LoginScreen.this, "", "Loading...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			try {
				WebCommunication communication = new WebCommunication();
				// The untrimmed field text is sent, while the check above trimmed it.
				String response = communication.getLogin(edtUser.getText()
						.toString(), edtPass.getText().toString(),
						gsmHelper.isDeviceRegistered());
				// substring(0, 1) throws on an empty response. The catch below turns that into a
				// failed login.
				if (response.substring(0, 1).equalsIgnoreCase("1")) {
					JSONArray jsonUser = new JSONArray(response.substring(1));
					// An empty array is treated as a failed login even though the status is "1".
					if (jsonUser.length() > 0) {
						company_name = jsonUser.getJSONObject(0).getString(
								"company_name");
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
			if (progressBar.isShowing())
				progressBar.dismiss();

			if (result) {
				// commit writes synchronously, so the values are stored before finish() closes the
				// screen.
				SharedPreferences.Editor editor = getSharedPreferences(
						"SP_ALANG", MODE_PRIVATE).edit();
				editor.putBoolean("SP_IS_LOGIN", true);
				editor.putString("SP_USER", company_name);
				editor.putString("SP_PASSWORD", edtUser.getText().toString());
				editor.commit();
				Toast.makeText(LoginScreen.this, "Login Successful!!",
						Toast.LENGTH_SHORT).show();
				// The screen closes only on success. On failure it stays open with the entered
				// values.
				finish();
				
			} else {
				Toast.makeText(LoginScreen.this, "Login Failed!!",
						Toast.LENGTH_SHORT).show();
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
