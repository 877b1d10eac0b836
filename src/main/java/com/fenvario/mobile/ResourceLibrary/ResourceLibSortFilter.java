package com.fenvario.mobile.ResourceLibrary;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

/**
 * Picks the sort of the resource library. Started for result 501 with the extras "SortbyType ID"
 * (the column: 0 title, 1 resource type, 2 last updated; default 2), "SortbyType Desc",
 * "Sortby ID" (the direction: 0 ascending, 1 descending; default 1) and "Sortby Desc", as
 * GetResLibDB.GetResources reads them. Done returns the chosen ones in the same extras with
 * RESULT_OK, Reset returns the default sort, and Back returns nothing.
 */
public class ResourceLibSortFilter extends BaseActivity {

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

		TextView txtDone = (TextView) findViewById(R.id.txtDone);
		txtDone.setText(text("APP_Done", "Done"));
		GradientDrawable gdDone = new GradientDrawable();
		gdDone.setColor(Constants.brandcolor);
		gdDone.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));
		txtDone.setBackground(gdDone);
		txtDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnSort(lvSortBy.getCheckedItemPosition(), lvSortOrder.getCheckedItemPosition());
			}
		});

		TextView txtClear = (TextView) findViewById(R.id.txtClear);
		txtClear.setTextColor(Constants.brandcolor);
		txtClear.setText(text("APP_Reset_ALL", "Reset all"));
		txtClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The default sort: last updated, descending.
				returnSort(2, 1);
			}
		});

		findViewById(R.id.llBackButton).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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

	/** The resource message for key, or the plain label when there is none. */
	private String text(String key, String plain) {
		String message = getMessage(this, key);
		return CommonFunctions.HasValue(message) ? message : plain;
	}
}
