/*
 * Keeps NoteTable entries in list order and adds a lookup by table name that returns the first
 * entry whose name is equal, or null if none matches.
 */
package com.example.alanginfo.caching;

import java.util.ArrayList;

/*

	List of NoteTable objects with lookup by table name.

 */


public class NoteArrayList extends ArrayList<NoteTable>{

	@Override
	public NoteTable get(int location) {
		return super.get(location);
	}
	
	public NoteTable get(String tableName){
		
		NoteTable noteTable = null;
		
		for(int i=0, j=this.size(); i<j; i++){
			if(super.get(i).getTableName().equals(tableName))
			{
				noteTable = super.get(i);
				break;
			}
		}
		return noteTable;
	}
}
