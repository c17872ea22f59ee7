/*
 * Shows the directory's category names, read from a string array resource, in a plain list. A tap
 * starts DirectoryListActivity with the category's 1-based id and its title as extras.
 */
package com.example.alanginfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quickblox.q_municate.R;

/**
 * Lists the directory's categories. A tap opens that category's list; category 1, the ship
 * breakers, is the one whose rows show plot numbers.
 */
public class DirectoryMenuActivity extends Activity {
	ListView lst;
	String[] categories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list_screen);
		// The ids lstShips and txtview_broker come from the shared news_list_screen layout, so its
		// header text is overwritten here with "Directory".
		lst = (ListView) findViewById(R.id.lstShips);
		((TextView) findViewById(R.id.txtview_broker)).setText("Directory");
		categories = getResources().getStringArray(R.array.directory_categories);
		lst.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categories));
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DirectoryMenuActivity.this, DirectoryListActivity.class);
				// Ids are 1-based: the first row (position 0) sends IN_ID 1 and the second sends
				// 2. Reordering the array therefore changes which category each row asks for.
				intent.putExtra("IN_ID", position + 1);
				intent.putExtra("IN_TITLE", categories[position]);
				startActivity(intent);
			}
		});
	}

	/**
	 * Public, with a single View parameter, so a layout can bind it as a click handler; it acts
	 * like the system back key.
	 */
	public void back(View v) {
		onBackPressed();
	}
}
