package com.example.alanginfo.caching;

import java.util.ArrayList;

/*

	List of NoteTable objects with lookup by table name.

 */


public class NoteArrayList extends ArrayList{

	@Override
	public NoteTable get(int location) {
		return (NoteTable) super.get(location);
	}
	
	public NoteTable get(String tableName){
		
		NoteTable dbTableAtomD = null;
		
		for(int i=0, j=this.size(); i<j; i++){
			if(((NoteTable) super.get(i)).getTableName().equals(tableName))
			{
				dbTableAtomD = (NoteTable) super.get(i);
				break;
			}
		}
		return dbTableAtomD;
	}
}
