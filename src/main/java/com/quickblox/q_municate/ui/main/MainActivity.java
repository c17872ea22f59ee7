/*
 * Builds its only view in code, a padded TextView, and fills it from the in-memory AppSession
 * user; start opens the screen from any context.
 */
package com.quickblox.q_municate.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.users.model.QBUser;

/**
 * The chat's home screen: shows who is signed in, in a TextView with the id android.R.id.text1.
 */
public class MainActivity extends Activity {

	public static void start(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// A context that is not an Activity, such as the application, has no task to join, so
		// NEW_TASK is needed to start from it.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView txtUser = new TextView(this);
		txtUser.setId(android.R.id.text1);
		txtUser.setPadding(32, 32, 32, 32);

		QBUser user = AppSession.getSession().getUser();
		if (user != null) {
			// Uses a non-empty full name, otherwise the login. For example, an empty full name
			// with login a_b shows "Signed in as a_b (a_b)".
			String name = user.getFullName() != null && user.getFullName().length() > 0
					? user.getFullName() : user.getLogin();
			txtUser.setText("Signed in as " + name + " (" + user.getLogin() + ")");
		} else {
			txtUser.setText("Not signed in");
		}

		setContentView(txtUser);
	}
}
