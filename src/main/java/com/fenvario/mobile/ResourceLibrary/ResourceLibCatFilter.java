package com.fenvario.mobile.ResourceLibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.Databases.SharingLibCategoriesDB;
import com.fenvario.mobile.Databases.SharingLibSubCategoriesDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.ValidationDropDown;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a category of the resource library, then one of its sub-categories. Started for result
 * 500 with the extras "Category ID" (-1 for none), "Category Desc", "SubCategory ID" (-1 for none)
 * and "SubCategory Desc"; Done returns the chosen ones in the same extras with RESULT_OK, Reset
 * returns none chosen, and Back returns nothing.
 */
public class ResourceLibCatFilter extends ResourceLibFilter {

	private ListView lvCategory, lvSubCategory;
	private TextView txtSubCategory;

	private List<ValidationDropDown> categories;
	private List<ValidationDropDown> subCategories = new ArrayList<ValidationDropDown>();

	private int categoryID, subCategoryID;
	private String categoryDesc, subCategoryDesc;
	private String APP_Tab_All;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.res_lib_cat_filter);
		setHeader(getMessage(this, "APP_Search_Filter"));
		changeFontSize(this);

		Intent intent = getIntent();
		categoryID = intent.getIntExtra("Category ID", -1);
		categoryDesc = intent.getStringExtra("Category Desc");
		subCategoryID = intent.getIntExtra("SubCategory ID", -1);
		subCategoryDesc = intent.getStringExtra("SubCategory Desc");
		APP_Tab_All = text("APP_Tab_All", "All");

		lvCategory = (ListView) findViewById(R.id.lvCategory);
		lvSubCategory = (ListView) findViewById(R.id.lvSubCategory);
		txtSubCategory = (TextView) findViewById(R.id.txtSubCategory);
		((TextView) findViewById(R.id.txtCategory)).setText(text("APP_Category_colon", "Category:"));
		txtSubCategory.setText("Sub category:");

		bindButtons();

		bindCategories();
		bindSubCategories();
	}

	/** "All" first, then the stored categories; the current one is checked. */
	private void bindCategories() {
		SharingLibCategoriesDB cdb = new SharingLibCategoriesDB(this);
		categories = cdb.getCategoryDropdownList();
		cdb.close();

		List<String> names = new ArrayList<String>();
		names.add(APP_Tab_All);
		int checked = 0;
		for (int i = 0; i < categories.size(); i++) {
			names.add(categories.get(i).CATEGORY);
			if (categories.get(i).CATEGORY_ID == categoryID)
				checked = i + 1;
		}
		// A category that is no longer listed counts as none.
		if (checked == 0) {
			categoryID = -1;
			categoryDesc = "";
		}
		lvCategory.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvCategory.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, names));
		lvCategory.setItemChecked(checked, true);
		lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					categoryID = -1;
					categoryDesc = "";
				} else {
					categoryID = categories.get(position - 1).CATEGORY_ID;
					categoryDesc = categories.get(position - 1).CATEGORY;
				}
				// A new category starts with all of its sub-categories.
				subCategoryID = -1;
				subCategoryDesc = "";
				bindSubCategories();
			}
		});
	}

	/**
	 * "All" and the sub-categories of the chosen category. The list is hidden when no category is
	 * chosen or it has no sub-categories.
	 */
	private void bindSubCategories() {
		subCategories = new ArrayList<ValidationDropDown>();
		if (categoryID != -1) {
			SharingLibSubCategoriesDB sdb = new SharingLibSubCategoriesDB(this);
			subCategories = sdb.getSubCategoryDropdownList(categoryID);
			sdb.close();
		}
		int visibility = subCategories.isEmpty() ? View.GONE : View.VISIBLE;
		txtSubCategory.setVisibility(visibility);
		lvSubCategory.setVisibility(visibility);

		List<String> names = new ArrayList<String>();
		names.add(APP_Tab_All);
		int checked = 0;
		for (int i = 0; i < subCategories.size(); i++) {
			names.add(subCategories.get(i).SUBCATEGORY);
			if (subCategories.get(i).SUBCATEGORY_ID == subCategoryID)
				checked = i + 1;
		}
		if (checked == 0) {
			subCategoryID = -1;
			subCategoryDesc = "";
		}
		lvSubCategory.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvSubCategory.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, names));
		lvSubCategory.setItemChecked(checked, true);
		lvSubCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					subCategoryID = -1;
					subCategoryDesc = "";
				} else {
					subCategoryID = subCategories.get(position - 1).SUBCATEGORY_ID;
					subCategoryDesc = subCategories.get(position - 1).SUBCATEGORY;
				}
			}
		});
	}

	private void returnFilter() {
		Intent data = new Intent();
		data.putExtra("Category ID", categoryID);
		data.putExtra("Category Desc", categoryDesc);
		data.putExtra("SubCategory ID", subCategoryID);
		data.putExtra("SubCategory Desc", subCategoryDesc);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDone() {
		returnFilter();
	}

	@Override
	protected void onReset() {
		categoryID = -1;
		categoryDesc = "";
		subCategoryID = -1;
		subCategoryDesc = "";
		returnFilter();
	}
}
