/*
 * Holds one process-wide session object with the signed-in user, its token and the token's expiry
 * time in milliseconds. The session is made only by startSession, or lazily as an empty one by
 * getSession. The only thing written to disk here is the remember-me flag, through PrefsHelper.
 */
package com.quickblox.q_municate_core.models;

import com.quickblox.q_municate_core.utils.PrefsHelper;
import com.quickblox.users.model.QBUser;

/**
 * The signed-in chat user and the session token of the sign-in, kept in memory. A successful
 * sign-in (QBLoginCommand) starts it.
 */
public class AppSession {

	public static final String PREF_REMEMBER_ME = "remember_me";

	/**
	 * volatile so that isSessionExistOrNotExpired, which is not synchronized, still sees the
	 * latest session written by the synchronized methods.
	 */
	private static volatile AppSession activeSession;

	private volatile QBUser user;
	private final String token;
	private final long tokenExpirationTime;

	private AppSession(QBUser user, String token, long tokenExpirationTime) {
		this.user = user;
		this.token = token;
		this.tokenExpirationTime = tokenExpirationTime;
	}

	/** Starts the session of a sign-in, replacing any earlier one. */
	public static synchronized void startSession(QBUser user, String token, long tokenExpirationTime) {
		activeSession = new AppSession(user, token, tokenExpirationTime);
	}

	/** The current session; before any sign-in an empty one, without user or token. */
	public static synchronized AppSession getSession() {
		if (activeSession == null) {
			// The empty placeholder is stored, so later calls return it until startSession
			// replaces it; its user stays null unless updateUser sets one.
			activeSession = new AppSession(null, null, 0);
		}
		return activeSession;
	}

	public QBUser getUser() {
		return user;
	}

	public void updateUser(QBUser user) {
		this.user = user;
	}

	public static void saveRememberMe(boolean value) {
		PrefsHelper.getPrefsHelper().savePref(PREF_REMEMBER_ME, value);
	}

	/**
	 * True only while a signed-in session's token stays valid for longer than expirationTime
	 * milliseconds from now.
	 */
	public static boolean isSessionExistOrNotExpired(long expirationTime) {
		AppSession session = activeSession;
		return session != null && session.user != null && session.token != null
				&& session.tokenExpirationTime - System.currentTimeMillis() > expirationTime;
	}
}
