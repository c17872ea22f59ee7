/*
 * Reads a search term and a category, rejects a blank term, and opens the matching list screen in
 * search mode with the trimmed term. Positions 0 and 1 open classifieds ("All" or "Ship"), 2 opens
 * news, 3 opens events, and any other position opens the directory.
 */
package com.example.alanginfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.quickblox.q_municate.R;

public class SearchActivity extends Activity {
	Spinner spnType;
	EditText txtSearch;
	Button btnSearch;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_screen);
		spnType = (Spinner) findViewById(R.id.spnType);
		txtSearch = (EditText) findViewById(R.id.edtSearchTxt);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A term that is empty or only whitespace shows an error on the field and starts
				// nothing.
				if (txtSearch.getText().toString().trim().length()==0)
				{
					txtSearch.setError(getString(R.string.value_required));
				}
				else
				{
					if (spnType.getSelectedItemPosition()==0)
					{
						intent = new Intent(SearchActivity.this, ClassifiedListActivity.class);
						intent.putExtra("IN_IS_SEARCH", true);
						// Classified lists take their filter from IN_TXT_TYPE, while the news list
						// reads IN_TYPE.
						intent.putExtra("IN_TXT_TYPE", "All");
						intent.putExtra("IN_TXT_SEARCH", txtSearch.getText().toString().trim());
						startActivity(intent);
					}
					else if (spnType.getSelectedItemPosition()==1)
					{
						intent = new Intent(SearchActivity.this, ClassifiedListActivity.class);
						intent.putExtra("IN_IS_SEARCH", true);
						intent.putExtra("IN_TXT_TYPE", "Ship");
						intent.putExtra("IN_TXT_SEARCH", txtSearch.getText().toString().trim());
						startActivity(intent);
					}
					else if (spnType.getSelectedItemPosition()==2)
					{
						intent = new Intent(SearchActivity.this, NewsListActivity.class);
						intent.putExtra("IN_IS_SEARCH", true);
						intent.putExtra("IN_TXT_SEARCH", txtSearch.getText().toString().trim());
						// NewsListActivity uses this value as its type, which decides both the
						// search call and the hidden picker's state.
						intent.putExtra("IN_TYPE", "news");
						startActivity(intent);
					}
					else if (spnType.getSelectedItemPosition()==3)
					{
						intent = new Intent(SearchActivity.this, NewsListActivity.class);
						intent.putExtra("IN_IS_SEARCH", true);
						intent.putExtra("IN_TXT_SEARCH", txtSearch.getText().toString().trim());
						intent.putExtra("IN_TYPE", "events");
						startActivity(intent);
					}
					else
					{
						// Any position after 3 lands here, with no type extra.
						intent = new Intent(SearchActivity.this, DirectoryListActivity.class);
						intent.putExtra("IN_IS_SEARCH", true);
						intent.putExtra("IN_TXT_SEARCH", txtSearch.getText().toString().trim());
						startActivity(intent);
					}
				} 
				
			}
		});
	}
}
