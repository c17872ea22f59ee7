/*
 * Reuses QBLoginCommand's CommandTask with its own actions. run first creates the account, then
 * signs in through QBLoginCommand.signIn, which also starts the AppSession.
 */
package com.quickblox.q_municate_core.qb.commands;

import android.content.Context;

import com.quickblox.chat.QBChatService;
import com.quickblox.users.model.QBUser;

import java.io.File;

/**
 * Signs a user up on the chat service and then in, off the main thread, then sends
 * "signup_success_action" with the user under "user", or "signup_fail_action" with the exception
 * under "error".
 */
public class QBSignUpCommand {

	public static final String SUCCESS_ACTION = "signup_success_action";
	public static final String FAIL_ACTION = "signup_fail_action";

	/** image: the user's picture; not uploaded, callers pass null. */
	public static void start(Context context, final QBUser user, File image) {
		new QBLoginCommand.CommandTask(context, SUCCESS_ACTION, FAIL_ACTION) {

			@Override
			protected QBUser run() throws Exception {
				// If signUp throws, signIn is never reached and the fail action carries that
				// exception.
				QBChatService.signUp(user);
				return QBLoginCommand.signIn(user);
			}
		}.execute();
	}
}
