/*
 * Removes the chat's SQLite file by name through Context.deleteDatabase; the tables kept by
 * NoteCaching in the other database are left alone.
 */
package com.quickblox.q_municate_core.db.managers;

import android.content.Context;

/**
 * The chat's cached data, kept in its own SQLite database (not the app's "ijoomer" one).
 */
public class ChatDatabaseManager {

	public static final String DATABASE_NAME = "chat.db";

	/** Deletes the chat's database, so nothing of an earlier account carries over. */
	public static void clearAllCache(Context context) {
		context.deleteDatabase(DATABASE_NAME);
	}
}
