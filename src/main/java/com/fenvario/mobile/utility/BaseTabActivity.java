/*
 * Builds a horizontal tab strip inside a parent layout for an activity and tracks which tab is
 * selected. AddTab creates the strip on first use, puts a grey separator from AddLine before every
 * tab after the first, and tags each tab with its index. Tab clicks go to PerformTabClick, which
 * moves the slider indicator and calls the subclass's OnTabClick only when the selection changes.
 * CurrentTab holds the selection, and onStart replays it.
 */
package com.fenvario.mobile.utility;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.R;

public abstract class BaseTabActivity extends BaseActivity {

	/**
	 * Receives the 0-based tab index whenever the selection changes, and again from onStart.
	 */
	public abstract void OnTabClick(int tabIndex);

	/**
	 * -1 means no tab has been clicked or marked as the default yet.
	 */
	public int CurrentTab = -1;

	public void PerformTabClick(int ParentID, int Tab) {

		LinearLayout layout = (LinearLayout) findViewById(ParentID).findViewById(
				R.id.llMainTab);
		// Separators have no llSlider child, so only tab views are touched; every tab's slider is
		// hidden and only the matching one is shown again.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View vTab = layout.getChildAt(i);
			if (vTab.findViewById(R.id.llSlider) != null) {
				vTab.findViewById(R.id.llSlider).setVisibility(View.INVISIBLE);
				if (Tab==Integer.parseInt(vTab.getTag().toString())) {
					vTab.findViewById(R.id.llSlider).setVisibility(View.VISIBLE);
					int tab= Integer.parseInt(vTab.getTag().toString());
					// Clicking the tab that is already selected does not call OnTabClick again.
					if(CurrentTab!=tab){
						CurrentTab=tab;
						OnTabClick(CurrentTab);
					}
				}
			}
		}
	}
	@Override
	public void onStart() {
		// Delivers the current tab again on every start, before the superclass start, once a tab
		// has been chosen.
		if(CurrentTab!=-1){	OnTabClick(CurrentTab);}
		super.onStart();
	}
	public void AddLine(int ParrentID) {

		LinearLayout layout = (LinearLayout) ((LinearLayout) findViewById(ParrentID)).findViewById(R.id.llMainTab);
		View v = new View(this);
		// The separator is 2 dp wide and full height, with 5 dp margins above and below.
		LinearLayout.LayoutParams vP = new LinearLayout.LayoutParams(CommonFunctions.convertDpToPixel(2, this), ViewGroup.LayoutParams.MATCH_PARENT);
		vP.setMargins(0, CommonFunctions.convertDpToPixel(5, this), 0,
				CommonFunctions.convertDpToPixel(5, this));
		v.setLayoutParams(vP);
		v.setBackgroundColor(Color.LTGRAY);
		layout.addView(v);
	}

	public void AddTab(int ParrentID, String Tab, boolean isdefault) {
		LinearLayout main = (LinearLayout) findViewById(ParrentID);
		LinearLayout layout = (LinearLayout) main.findViewById(R.id.llMainTab);
		if (layout == null) {
			layout = new LinearLayout(this);
			layout.setId(R.id.llMainTab);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			layout.setBackgroundResource(R.drawable.session_button);
			layout.setPadding(0, 0, 0, 1);
			main.addView(layout, 0);
		}
		if(layout.getChildCount()>0){AddLine(ParrentID);}
		View view = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.tab_item, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// separator lines double the child count, so tab index is count minus half
		view.setTag(layout.getChildCount() - layout.getChildCount() / 2);
		if (isdefault) {
			// For a third tab the strip already holds tab, line, tab, line, so 4 - 4 / 2 = 2.
			// Marking the default only sets CurrentTab and shows the slider; OnTabClick is not
			// called here.
			CurrentTab=layout.getChildCount() - layout.getChildCount() / 2;
			view.findViewById(R.id.llSlider).setVisibility(View.VISIBLE);
		}
		view.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The clicked tab's parent is the llMainTab strip, so its id goes in as ParentID.
				// findViewById also matches the view it is called on, so the inner lookup in
				// PerformTabClick returns that strip again.
				PerformTabClick(((View) v.getParent()).getId(),
						Integer.parseInt(v.getTag().toString()));
			}

		});
		((TextView) view.findViewById(R.id.btnTab)).setText(Tab);
		((TextView) view.findViewById(R.id.btnTab)).setTextColor(Constants.brandcolor);
		view.findViewById(R.id.llSlider).setBackgroundColor(Constants.brandcolor);
		layout.addView(view);

		changeFontSize(this);
	}
}
