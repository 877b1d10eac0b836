package com.fenvario.mobile.ResourceLibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.R;

/**
 * Picks the sort of the resource library. Started for result 501 with the extras "SortbyType ID"
 * (the column: 0 title, 1 resource type, 2 last updated; default 2), "SortbyType Desc",
 * "Sortby ID" (the direction: 0 ascending, 1 descending; default 1) and "Sortby Desc", as
 * GetResLibDB.GetResources reads them. Done returns the chosen ones in the same extras with
 * RESULT_OK, Reset returns the default sort, and Back returns nothing.
 */
public class ResourceLibSortFilter extends ResourceLibFilter {

	// The position in each list is the id.
	private String[] sortByTypes;
	private String[] sortBys;

	private ListView lvSortBy, lvSortOrder;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.res_lib_sort_filter);
		setHeader(getMessage(this, "APP_Search_Filter"));
		changeFontSize(this);

		sortByTypes = new String[]{"Title", "Resource type",
				text("APP_RL_LAST_UPDATED", "Last updated")};
		sortBys = new String[]{"Ascending", text("APP_RL_DES", "Descending")};

		Intent intent = getIntent();

		((TextView) findViewById(R.id.txtSortBy)).setText("Sort by");
		((TextView) findViewById(R.id.txtSortOrder)).setText("Order");
		lvSortBy = (ListView) findViewById(R.id.lvSortBy);
		lvSortOrder = (ListView) findViewById(R.id.lvSortOrder);
		bindList(lvSortBy, sortByTypes, intent.getIntExtra("SortbyType ID", 2));
		bindList(lvSortOrder, sortBys, intent.getIntExtra("Sortby ID", 1));

		bindButtons();
	}

	private void bindList(ListView listView, String[] items, int checked) {
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, items));
		listView.setItemChecked(checked, true);
	}

	private void returnSort(int typeID, int byID) {
		Intent data = new Intent();
		data.putExtra("SortbyType ID", typeID);
		data.putExtra("SortbyType Desc", sortByTypes[typeID]);
		data.putExtra("Sortby ID", byID);
		data.putExtra("Sortby Desc", sortBys[byID]);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDone() {
		returnSort(lvSortBy.getCheckedItemPosition(), lvSortOrder.getCheckedItemPosition());
	}

	@Override
	protected void onReset() {
		// The default sort: last updated, descending.
		returnSort(2, 1);
	}
}
