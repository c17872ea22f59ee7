/*
 * Holds a cached table's name with the live list of its column names; NoteCaching adds to that
 * same list in place whenever it alters the table.
 */
package com.example.alanginfo.caching;

import java.util.ArrayList;

/*

	One cached table: its name and the columns it holds.

 */

public class NoteTable {

	private String tableName;
	private ArrayList<String> columns;

	public NoteTable(String tableName, ArrayList<String> columns) {
		this.tableName = tableName;
		this.columns = columns;
	}

	public String getTableName() {
		return tableName;
	}

	public ArrayList<String> getColumns() {
		return columns;
	}
}
