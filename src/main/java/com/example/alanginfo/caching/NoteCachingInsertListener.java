/*
 * Single-method callback that is handed the ContentValues of a pending insert.
 */
package com.example.alanginfo.caching;

import android.content.ContentValues;

public interface NoteCachingInsertListener {

	void onBeforeInsert(ContentValues contentValue);
}
