package com.example.alanginfo.caching;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches the web service's rows in the app's SQLite database "ijoomer", one table per list. Every
 * value is kept as text, and each row carries the reqObject it was stored under.
 */
public class NoteCaching {

	public static final String DB_NAME = "ijoomer";
	public static final String REQ_OBJECT = "reqObject";

	/**
	 * The helper and the context it was built for are static and shared by every instance; a
	 * different application context replaces the helper.
	 */
	private static SQLiteOpenHelper helper;
	private static Context owner;

	private SQLiteDatabase db;
	/**
	 * Column lists this instance knows. getTable fills them on first use of each table, and
	 * cacheData adds columns as it alters tables.
	 */
	private NoteArrayList tables = new NoteArrayList();
	/**
	 * This tag is written into every inserted row's reqObject column. It also picks the rows
	 * deleted when replaceAll is false, and keeps its initial value until setReqObject is called.
	 */
	private String reqObject = "";

	public NoteCaching(Context context) {
		db = open(context.getApplicationContext());
	}

	// One helper for the whole app, so every screen and task shares its connection.
	private static synchronized SQLiteDatabase open(Context context) {
		// A new helper is made on first use and whenever a different context arrives. The
		// constructor always passes the application context, so normally one helper exists.
		if (helper == null || owner != context) {
			owner = context;
			// Version 1 with empty onCreate and onUpgrade: the helper creates no schema, and
			// cacheData makes tables on demand.
			helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	public void setReqObject(String reqObject) {
		this.reqObject = reqObject;
	}

	public ArrayList<HashMap<String, String>> parseData(JSONArray jsonArray) throws JSONException {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			HashMap<String, String> row = new HashMap<String, String>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Every value becomes text through String.valueOf. For example, 12 is stored as
				// "12", a JSON null as the text "null", and nested objects or arrays as their JSON
				// text.
				row.put(key, String.valueOf(object.get(key)));
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Stores the rows in the table and returns them. With replaceAll the whole table is replaced,
	 * otherwise only the rows of the current reqObject.
	 */
	public ArrayList<HashMap<String, String>> cacheData(JSONArray jsonArray, boolean replaceAll, String table) throws JSONException {
		ArrayList<HashMap<String, String>> rows = parseData(jsonArray);
		// Parsing happens before the transaction starts, so a JSONException leaves the database
		// untouched.
		db.beginTransaction();
		try {
			NoteTable noteTable = getTable(table);
			// A table missing both from memory and from SQLite is created with only the reqObject
			// column; data columns are added below as keys appear.
			if (noteTable == null) {
				db.execSQL("CREATE TABLE " + quote(table) + " (" + quote(REQ_OBJECT) + " TEXT)");
				noteTable = new NoteTable(table, new ArrayList<String>());
				noteTable.getColumns().add(REQ_OBJECT);
				tables.add(noteTable);
			}
			// replaceAll clears the rows of every reqObject. Otherwise only the rows stored under
			// the current reqObject go, so tags sharing one table survive each other's refresh
			// (the directory tests keep "1" and "2" side by side).
			if (replaceAll) {
				db.execSQL("DELETE FROM " + quote(table));
			} else {
				db.execSQL("DELETE FROM " + quote(table) + " WHERE " + quote(REQ_OBJECT) + "=?", new Object[] { reqObject });
			}
			for (HashMap<String, String> row : rows) {
				StringBuilder names = new StringBuilder(quote(REQ_OBJECT));
				StringBuilder marks = new StringBuilder("?");
				ArrayList<Object> values = new ArrayList<Object>();
				values.add(reqObject);
				for (String key : row.keySet()) {
					// A key seen for the first time widens the table with a TEXT column, and
					// earlier rows read NULL there. For example, rows {a:1} then {a:2,b:3} cause
					// one ALTER, for b.
					if (!noteTable.getColumns().contains(key)) {
						db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(key) + " TEXT");
						noteTable.getColumns().add(key);
					}
					names.append(",").append(quote(key));
					marks.append(",?");
					values.add(row.get(key));
				}
				// Each insert names only its own row's keys, so any other column stays NULL for
				// that row. Values are bound as parameters, while column names go through quote.
				db.execSQL("INSERT INTO " + quote(table) + " (" + names + ") VALUES (" + marks + ")", values.toArray());
			}
			// Without this call endTransaction rolls back, so an exception from any statement
			// undoes the delete as well as the inserts.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return rows;
	}

	/**
	 * Runs the query and returns its rows, or an empty list when the table does not exist yet.
	 * Columns are read by position, as getColumnIndex misses dotted names such as "tbl_product.ID".
	 */
	public ArrayList<HashMap<String, String>> getDataFromCache(String table, String query) {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		if (getTable(table) == null) {
			return rows;
		}
		Cursor cursor = db.rawQuery(query, null);
		try {
			String[] names = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < names.length; i++) {
					// Maps are keyed by column name, so when a join returns two columns with the
					// same name, the later one overwrites the earlier.
					row.put(names[i], cursor.getString(i));
				}
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	private NoteTable getTable(String table) {
		NoteTable noteTable = tables.get(table);
		if (noteTable == null) {
			ArrayList<String> columns = new ArrayList<String>();
			Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
			try {
				while (cursor.moveToNext()) {
					columns.add(cursor.getString(1));
				}
			} finally {
				cursor.close();
			}
			if (columns.size() > 0) {
				noteTable = new NoteTable(table, columns);
				tables.add(noteTable);
			}
		}
		return noteTable;
	}

	private static String quote(String name) {
		// Doubles any embedded double quote and wraps the name in double quotes, so a"b becomes
		// "a""b" and any JSON key can serve as a column name.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
