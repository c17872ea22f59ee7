// Stand-in for the chat service SDK, not rebuilt: a plain in-memory version for this app.
package com.quickblox.chat;

import android.text.TextUtils;

import com.quickblox.users.model.QBUser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The chat service's accounts and sign-in, kept in memory for the life of the process. The calls
 * block, so callers make them off the main thread.
 */
public class QBChatService {

	/** How long a session token stays valid after its sign-in. */
	public static final long SESSION_LIFETIME_MS = TimeUnit.HOURS.toMillis(2);

	private static final Map<String, QBUser> accounts = new HashMap<String, QBUser>();
	private static int nextUserId = 1;

	private static String sessionToken;
	private static long sessionExpirationTime;

	/**
	 * Creates an account with the user's login, password and full name. Fails when the login or
	 * the password is empty, or when the login is taken. Returns the account, with its id and
	 * creation time.
	 */
	public static synchronized QBUser signUp(QBUser user) throws Exception {
		if (TextUtils.isEmpty(user.getLogin()) || TextUtils.isEmpty(user.getPassword())) {
			throw new Exception("login and password are required");
		}
		if (accounts.containsKey(user.getLogin())) {
			throw new Exception("login has already been taken");
		}

		QBUser account = copy(user);
		account.setId(nextUserId++);
		account.setCreatedAt(new Date());
		accounts.put(account.getLogin(), account);

		return copy(account);
	}

	/**
	 * Signs in with the user's login and password and opens a session whose token stays valid for
	 * SESSION_LIFETIME_MS. Fails with "Unauthorized" for an unknown login or a wrong password.
	 * Returns the account.
	 */
	public static synchronized QBUser signIn(QBUser user) throws Exception {
		QBUser account = user.getLogin() == null ? null : accounts.get(user.getLogin());
		if (account == null || !account.getPassword().equals(user.getPassword())) {
			throw new Exception("Unauthorized");
		}

		// The token is made up here; with the real SDK, the service's servers issue the session
		// token.
		sessionToken = UUID.randomUUID().toString();
		sessionExpirationTime = System.currentTimeMillis() + SESSION_LIFETIME_MS;

		return copy(account);
	}

	/** The token of the last sign-in, null before any. */
	public static synchronized String getSessionToken() {
		return sessionToken;
	}

	/** When the last sign-in's token expires, in milliseconds since the epoch. */
	public static synchronized long getSessionExpirationTime() {
		return sessionExpirationTime;
	}

	private static QBUser copy(QBUser user) {
		QBUser copy = new QBUser(user.getLogin(), user.getPassword(), user.getEmail());
		copy.setFullName(user.getFullName());
		copy.setId(user.getId());
		copy.setCreatedAt(user.getCreatedAt());
		return copy;
	}
}
