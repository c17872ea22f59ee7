/*
 * Lets a screen map broadcast action names to Command handlers through one receiver, and shows a
 * single reusable progress dialog that the user cannot cancel. addAction registers that receiver
 * again with a filter covering every action added so far. onReceive looks up the Command for the
 * intent's action and runs it on the main thread. onDestroy dismisses the dialog and unregisters
 * the receiver.
 */
package com.quickblox.q_municate.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.quickblox.q_municate_core.core.command.Command;

import java.util.HashMap;
import java.util.Map;

/**
 * A screen that receives the chat commands' results and shows one progress dialog.
 */
public class BaseActivity extends Activity {

	private final Map<String, Command> actions = new HashMap<String, Command>();
	private BroadcastReceiver actionsReceiver;
	private ProgressDialog progress;

	/**
	 * From now until this screen is destroyed, a result sent under action reaches command with
	 * the result's extras. A later command for the same action replaces the earlier one.
	 */
	public void addAction(String action, Command command) {
		actions.put(action, command);

		// A receiver is registered with one filter, so adding an action means unregistering it and
		// registering again with the full set.
		if (actionsReceiver != null) {
			unregisterReceiver(actionsReceiver);
		} else {
			actionsReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					Command target = actions.get(intent.getAction());
					if (target != null) {
						Bundle extras = intent.getExtras();
						target.execute(extras != null ? extras : new Bundle());
					}
				}
			};
		}

		IntentFilter filter = new IntentFilter();
		for (String name : actions.keySet()) {
			filter.addAction(name);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 on, a receiver registered at run time must declare whether it is
			// exported. NOT_EXPORTED keeps it to the app's own broadcasts, which CommandTask sends
			// with setPackage.
			registerReceiver(actionsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(actionsReceiver, filter);
		}
	}

	public void showProgress() {
		// Built once and reused. setCancelable(false) keeps the back key from closing it, so only
		// hideProgress does.
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("Loading...");
			progress.setCancelable(false);
		}
		if (!progress.isShowing()) {
			progress.show();
		}
	}

	/** Closes the progress dialog; does nothing when none shows. */
	public void hideProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy, so the dialog does not outlive its screen's window.
		hideProgress();
		if (actionsReceiver != null) {
			unregisterReceiver(actionsReceiver);
			actionsReceiver = null;
		}
		super.onDestroy();
	}
}
