/*
 * start builds a CommandTask whose run signs in. doInBackground wraps either the user or the
 * exception in an Intent, and onPostExecute sends that Intent as a broadcast limited to this
 * package, where BaseActivity.addAction receivers handle it. QBSignUpCommand shares signIn.
 */
package com.quickblox.q_municate_core.qb.commands;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.quickblox.chat.QBChatService;
import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.users.model.QBUser;

/**
 * Signs a user into the chat service off the main thread, then sends "login_success_action" with
 * the user under "user", or "login_fail_action" with the exception under "error".
 */
public class QBLoginCommand {

	public static final String SUCCESS_ACTION = "login_success_action";
	public static final String FAIL_ACTION = "login_fail_action";

	public static void start(Context context, final QBUser user) {
		new CommandTask(context, SUCCESS_ACTION, FAIL_ACTION) {

			@Override
			protected QBUser run() throws Exception {
				return signIn(user);
			}
		}.execute();
	}

	/** Signs in and starts the AppSession with the token of that sign-in. Blocks. */
	static QBUser signIn(QBUser user) throws Exception {
		QBUser signedIn;
		String token;
		long expirationTime;
		// Sign-in and both token reads happen under one lock on QBChatService.class, so two
		// sign-ins from these commands cannot interleave and pair one user with the other's token.
		synchronized (QBChatService.class) {
			signedIn = QBChatService.signIn(user);
			token = QBChatService.getSessionToken();
			expirationTime = QBChatService.getSessionExpirationTime();
		}
		AppSession.startSession(signedIn, token, expirationTime);
		return signedIn;
	}

	/**
	 * Runs a chat service call in the background and sends its result to the app's own receivers
	 * on the main thread.
	 */
	abstract static class CommandTask extends AsyncTask<Void, Void, Intent> {

		private final Context context;
		private final String successAction;
		private final String failAction;

		CommandTask(Context context, String successAction, String failAction) {
			// Keeps only the application context, so a finished screen is not held while the task
			// runs and the broadcast can still be sent.
			this.context = context.getApplicationContext();
			this.successAction = successAction;
			this.failAction = failAction;
		}

		protected abstract QBUser run() throws Exception;

		@Override
		protected Intent doInBackground(Void... params) {
			try {
				return new Intent(successAction).putExtra("user", run());
			} catch (Exception e) {
				// The exception itself goes into the Intent as a Serializable extra.
				return new Intent(failAction).putExtra("error", e);
			}
		}

		@Override
		protected void onPostExecute(Intent result) {
			// setPackage limits delivery to this app's receivers.
			result.setPackage(context.getPackageName());
			context.sendBroadcast(result);
		}
	}
}
