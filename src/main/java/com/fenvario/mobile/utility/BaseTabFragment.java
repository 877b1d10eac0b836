/*
 * Builds the tab strip for fragments, creates the list view a subclass shows, keeps the selected
 * tab across state saves, and shows an overflow popup menu. After the view is created,
 * initializeListView fills the subclass's list parent with either an indexed recycler view or a
 * searchable IndexableListView. A delayed task then sends the first OnTabClick for the default
 * tab. CurrentTab and isViewCreated are shared by AddTab, the click handlers and that delayed
 * task, and they decide whether choosing a default tab fetches at once or waits.
 */
package com.fenvario.mobile.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvario.mobile.Events.SpeakersListActivity;
import com.fenvario.mobile.MemberLocator.MemberLocator;
import com.fenvario.mobile.R;
import com.fenvario.mobile.ResourceLibrary.ResourceLibActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class BaseTabFragment extends MainFragment {

	/**
	 * Counts only tabs added through AddTab(LinearLayout, ...); image tabs do not increment it.
	 */
	public int NoOfTabs = 0;

	public abstract LinearLayout GetListParantView();

	public abstract void OnTabClick(int tabIndex);

	/**
	 * Receives text from the list's search bar, but only when it differs from Search, ignoring
	 * case.
	 */
	public abstract void PerformListSearch(String text, boolean clear);

	public int CurrentTab = -1;
	/**
	 * Set to true by the delayed task in onViewCreated and restored from saved state, so a
	 * recreated view does not replay OnTabClick for the default tab.
	 */
	public boolean isViewCreated = false;

	/**
	 * When false, the initial OnTabClick in onViewCreated is skipped.
	 */
	public boolean PerformClick = true;
	/**
	 * True only while a text or image tab's click handler is running.
	 */
	public boolean Tabclicked = false;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Both keys are suffixed with getCurrentCalss(), so the saved values are tied to that
		// name.
		outState.putInt("CurrentTab"+getCurrentCalss(), CurrentTab);
		outState.putBoolean("isViewCreated"+getCurrentCalss(), isViewCreated);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if(savedInstanceState!=null){
			CurrentTab = savedInstanceState.getInt("CurrentTab"+getCurrentCalss());
			isViewCreated = savedInstanceState.getBoolean("isViewCreated"+getCurrentCalss());

		}
		super.onViewStateRestored(savedInstanceState);
	}

	public IndexableListView listview;

	public String indexSections = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public void SetListView() {
		// The subclass type picks the widget: these two get a fast-scroll recycler view with an
		// index bar, and every other subclass gets an IndexableListView with a search bar.
		if(this instanceof SpeakersListActivity || this instanceof MemberLocator)
		{

			recyclerView = new IndexFastScrollRecyclerView(getContext(), null);
			recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			recyclerView.setVisibility(View.VISIBLE);
			recyclerView.setHasFixedSize(true);
			recyclerView.setBackgroundColor(getResources().getColor(R.color.feed_list_bg));
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
			recyclerView.setLayoutManager(linearLayoutManager);

			// optional setting
			recyclerView.setIndexTextSize(12);
			// A zero alpha makes the index bar background fully transparent.
			recyclerView.setIndexBarColor("#00ffffff");
			recyclerView.setIndexBarCornerRadius(0);
			recyclerView.setIndexBarTransparentValue((float) 0.4);
			recyclerView.setIndexbarMargin(0);
			recyclerView.setIndexbarWidth(40);
			recyclerView.setPreviewPadding(0);
			recyclerView.setIndexBarTextColor(brandcolor);
			recyclerView.setPreviewTextSize(60);
			recyclerView.setPreviewColor("#33334c");
			recyclerView.setPreviewTextColor("#FFFFFF");
			recyclerView.setPreviewTransparentValue(0.6f);
			recyclerView.setIndexBarVisibility(true);
			recyclerView.setIndexbarHighLateTextColor("#33334c");
			recyclerView.setIndexBarHighLateTextVisibility(true);

			recyclerView.addOnScrollListener(new HidingScrollListener() {
				@Override
				public void onHide() {
				}

				@Override
				public void onShow() {
				}

			});

		}else {
			listview = new IndexableListView(getContext(), getMessage(getContext(),"enterSomething"), getMessage(getContext(),
					"APP_Search"));
			listview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			// Puts an earlier search text back into the rebuilt list's search bar.
			if(CommonFunctions.HasValue(Search)){
				listview.SetSearchText(Search);
			}
			listview.setVerticalFadingEdgeEnabled(false);
			listview.setCacheColorHint(0);
			listview.setFastScrollEnabled(true);
			listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			listview.setSearchListner(new SearchListner() {

				@Override
				public void onSearch(String searchText, boolean clear) {
					// Searching for the same text again, even in a different case, does not reach
					// PerformListSearch.
					if (!Search.equalsIgnoreCase(searchText)) {
						Search = searchText;
						PerformListSearch(searchText, clear);
					}
				}
			});
		}

	}

	public IndexFastScrollRecyclerView recyclerView;

	public void initializeListView() {

		LinearLayout LLListView = GetListParantView();
		// With no list parent nothing is built and PerformLoginLogout is never reached.
		if (LLListView != null) {
			SetListView();
			// Removing the old views first means a second call replaces the list instead of
			// stacking another one.
			LLListView.removeAllViews();
			if(this instanceof SpeakersListActivity || this instanceof MemberLocator)
				LLListView.addView(recyclerView);
			else
				LLListView.addView(listview);
			PerformLoginLogout();
		}
	}

	/**
	 * Shows the tab strip and the search bar (only when a list view exists), then runs
	 * performOncreate.
	 */
	public void PerformLoginLogout() {
		if (GetTabView() != null)
			GetTabView().setVisibility(View.VISIBLE);
		if(listview!=null)
			listview.ShowHideSearchBar(true);
		performOncreate();
	}

	public abstract LinearLayout GetTabView();

	/**
	 * Every tab's slider is hidden and only the one whose tag equals Tab is shown. OnTabClick runs
	 * only when this changes CurrentTab, so picking the current tab again does nothing.
	 */
	public void PerformTabClick(LinearLayout layout, int Tab) {

		// layout may itself be the strip, because findViewById also matches the view it is called
		// on.
		LinearLayout layout1 = layout.findViewById(R.id.llMainTab);
		for (int i = 0; i < layout1.getChildCount(); i++) {
			View vTab = layout1.getChildAt(i);
			if (vTab.findViewById(R.id.llSlider) != null) {
				vTab.findViewById(R.id.llSlider).setVisibility(View.INVISIBLE);
				if (Tab == Integer.parseInt(vTab.getTag().toString())) {
					vTab.findViewById(R.id.llSlider).setVisibility(
							View.VISIBLE);
					int tab = Integer.parseInt(vTab.getTag().toString());
					if (CurrentTab != tab) {
						CurrentTab = tab;
						OnTabClick(CurrentTab);
					}
				}
			}
		}
	}
	public void PerformTabClick(int ParentID, int Tab) {

		LinearLayout layout = (LinearLayout) getView().findViewById(ParentID);
		PerformTabClick(layout, Tab);
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	public void onViewCreated(View view, Bundle saveInstance) {

		super.onViewCreated(view, saveInstance);

		initializeListView();
		// Posted 100 ms later, so it runs after the current pass, including tabs added right after
		// this call. The default tab's OnTabClick fires here only when the view had not been
		// created before and PerformClick is set.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if(CurrentTab!=-1){
					if(PerformClick && !isViewCreated){
						OnTabClick(CurrentTab);
					}
				}
				// From here on, AddTab with isdefault fires OnTabClick at once.
				isViewCreated = true;
			}
		}, 100);

	}

	public void ShowCount(View main, int TabPos, int TabCount) {
		LinearLayout layout = (LinearLayout) main
				.findViewById(R.id.llMainTab);
		// A separator follows each tab except the last, so tabs sit at even child indexes; TabPos
		// 2 is child 4. A count of zero or less hides the badge.
		View v = layout.getChildAt(TabPos * 2);
		if (v != null) {
			TextView txtCount = v.findViewById(R.id.txtCount);
			if (TabCount > 0) {
				txtCount.setText("" + TabCount);
				txtCount.setVisibility(View.VISIBLE);
			} else
				txtCount.setVisibility(View.GONE);
		}
	}
	public void AddLine(int ParrentID) {
		LinearLayout main = (LinearLayout) getView().findViewById(ParrentID);
		AddLine(main);
	}
	public void AddLine(LinearLayout main) {
		LinearLayout layout = (LinearLayout) main
				.findViewById(R.id.llMainTab);
		View v = new View(getContext());
		LinearLayout.LayoutParams vP = new LinearLayout.LayoutParams(CommonFunctions.convertDpToPixel(2, getContext()),
				ViewGroup.LayoutParams.MATCH_PARENT);
		vP.setMargins(0, CommonFunctions.convertDpToPixel(5, getContext()), 0,
				CommonFunctions.convertDpToPixel(5, getContext()));
		v.setLayoutParams(vP);
		v.setBackgroundColor(Color.LTGRAY);
		layout.addView(v);
	}

	public void AddLine(LinearLayout main,int index) {
		LinearLayout layout = (LinearLayout) main
				.findViewById(R.id.llMainTab);
		if(layout!=null){
			View v = new View(getContext());
			// The tag lets the next call find and remove this separator, so at most one tagged
			// separator exists in the strip at a time.
			v.setTag("LINE_SEPARATOR");
			LinearLayout.LayoutParams vP = new LinearLayout.LayoutParams(CommonFunctions.convertDpToPixel(2, getContext()),
					ViewGroup.LayoutParams.MATCH_PARENT);
			vP.setMargins(0, CommonFunctions.convertDpToPixel(5, getContext()), 0,
					CommonFunctions.convertDpToPixel(5, getContext()));
			v.setLayoutParams(vP);
			v.setBackgroundColor(Color.LTGRAY);
			View vs = layout.findViewWithTag("LINE_SEPARATOR");
			if(vs!=null){
				layout.removeView(vs);
			}
			// index is a child position counted after any older tagged separator has been removed.
			layout.addView(v, index);
		}
		}
		public void AddTab(LinearLayout main, String Tab, boolean isdefault) {

		LinearLayout layout = (LinearLayout) main
				.findViewById(R.id.llMainTab);
		if (layout == null) {
			layout = new LinearLayout(getContext());
			layout.setId(R.id.llMainTab);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			layout.setBackgroundResource(R.drawable.session_button);
			layout.setPadding(0, 0, 0, 1);
			main.addView(layout, 0);
		}
		if (layout.getChildCount() > 0) {
			AddLine(main);
		}
		View view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_item,
				null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// separator lines double the child count, so tab index is count minus half
		view.setTag(layout.getChildCount() - layout.getChildCount() / 2);
		if (isdefault) {
			CurrentTab = layout.getChildCount() - layout.getChildCount() / 2;
			view.findViewById(R.id.llSlider).setVisibility(View.VISIBLE);

			
		}
		view.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Tabclicked stays true only while PerformTabClick and any OnTabClick it triggers
				// are running.
				LastID = "";
				Tabclicked = true;
				PerformTabClick(((View) v.getParent()).getId(),
						Integer.parseInt(v.getTag().toString()));
				Tabclicked = false;
			}

		});
		((TextView) view.findViewById(R.id.btnTab)).setText(Tab);
				// For classes whose simple name contains NewEventsActivity, brandcolor and
				// ImageColor are reset from Constants before this tab is coloured.
				if(getClass().getSimpleName().contains("NewEventsActivity"))
		{
			brandcolor = Constants.brandcolor;
			ImageColor =brandcolor;

		}
		((TextView) view.findViewById(R.id.btnTab)).setTextColor(brandcolor);
		// On phones, resource library tabs get a fixed 12 sp size, a tag and 10 dp vertical
		// padding, all set before changeFontSize runs below.
		if(this instanceof ResourceLibActivity && !isTablet)
		{
			((TextView) view.findViewById(R.id.btnTab)).setTextSize(12);
			((TextView) view.findViewById(R.id.btnTab)).setTag("donotchangefont");
			((TextView) view.findViewById(R.id.btnTab)).setPadding(0,CommonFunctions.convertDpToPixel(10,getContext()),0,CommonFunctions.convertDpToPixel(10,getContext()));
		}
		view.findViewById(R.id.llSlider).setBackgroundColor(brandcolor);
		layout.addView(view);
		NoOfTabs++;
		changeFontSize(getContext());
	}

	public void AddTab(int ParrentID, String Tab, boolean isdefault) {

		LinearLayout main;

		// The parent is looked up in the fragment's own view first, then in the whole activity, so
		// the strip may sit outside the fragment.
		if (getView().findViewById(ParrentID) != null)
			main = (LinearLayout) getView().findViewById(ParrentID);
		else
			main = (LinearLayout) getActivity().findViewById(ParrentID);
		AddTab(main, Tab, isdefault);

		// fetch data when the default tab is added after the view exists
		if (isViewCreated) {
			// Before the delayed task in onViewCreated runs, the default tab waits for that task;
			// afterwards it is fetched here. Adding a non-default tab never triggers a fetch.
			if (CurrentTab != -1 && isdefault)
				OnTabClick(CurrentTab);
		}
	}


	/**
	 * Adds an image-only tab from tab_item_res_lib. Its click calls OnTabClick directly with the
	 * tag index, so CurrentTab, the slider and the changed-selection check are bypassed.
	 */
	public void AddTab(int ParrentID, int imageID) {

		LinearLayout main;

		if (getView().findViewById(ParrentID) != null)
			main = (LinearLayout) getView().findViewById(ParrentID);
		else
			main = (LinearLayout) getActivity().findViewById(ParrentID);
		LinearLayout layout = (LinearLayout) main.findViewById(R.id.llMainTab);
		if (layout == null) {
			layout = new LinearLayout(getContext());
			layout.setId(R.id.llMainTab);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			// Centres the wrap-content image tabs inside the full-width strip.
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundResource(R.drawable.session_button);
			layout.setPadding(0, 0, 0, 1);
			main.addView(layout, 0);
		}
		if (layout.getChildCount() > 0) {
			AddLine(main);
		}
		View view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.tab_item_res_lib, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// separator lines double the child count, so tab index is count minus half
		view.setTag(layout.getChildCount() - layout.getChildCount() / 2);
		view.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				LastID = "";
				Tabclicked = true;
				OnTabClick(Integer.parseInt(v.getTag().toString()));
				Tabclicked = false;
			}

		});

		((ImageView) view.findViewById(R.id.imgTab)).setImageResource(imageID);

		if(getClass().getSimpleName().equals("EventsActivity"))
		{
			brandcolor = Constants.brandcolor;
			ImageColor =brandcolor;

		}
		GetDrawable(imageID, brandcolor);
		layout.addView(view);
		changeFontSize(getContext());
	}

	public PopupWindow pwMore;

	public void showPopUpWindow(View view,
	                            LinkedHashMap<Integer, String> menuList) {

		// An empty map shows nothing and leaves pwMore as it was.
		if (menuList.size() > 0) {
			LinearLayout LLPw = new LinearLayout(getContext());
			int padd = CommonFunctions.convertDpToPixel(10, getContext());

			{
				pwMore = new PopupWindow();

				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				Set set = menuList.entrySet();
				Iterator i = set.iterator();
				while (i.hasNext()) {
					Map.Entry me = (Map.Entry) i.next();
					// Each key becomes the id of its item view and is passed to onMenuClick; each
					// value is a message id that AddMenuItem resolves to text.
					AddMenuItem(me.getValue().toString(), Integer.parseInt(me.getKey().toString()),padd,param, LLPw);
				}
				// hide the separator after the last item
				if(LLPw.getChildCount() > 0) {
					// Every added item is followed by a line, so the last child is always a line;
					// an item whose message is empty adds neither.
					LLPw.getChildAt(LLPw.getChildCount() - 1).setVisibility(View.GONE);
				}
				// 1 is LinearLayout.VERTICAL.
				LLPw.setOrientation(1);
				pwMore.setContentView(LLPw);
				// Lollipop and later use the getDrawable overload that takes a theme, passed as
				// null; with no context, no background is set.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (getContext()!=null))
					pwMore.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.popup, null));
				else if(getContext()!=null)
					pwMore.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.popup));

				pwMore.setOutsideTouchable(false);
				pwMore.setFocusable(true);
				pwMore.setWidth(CommonFunctions.convertDpToPixel(250,getContext()));
				pwMore.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
				Rect rMore = CommonFunctions.locateView(view);
				// The x offset lines up the popup's right edge with the anchor's right edge, and y
				// puts it just below the anchor. For an anchor spanning 500 to 600 px, with 250 dp
				// converting to 500 px, x = 500 + 100 - 500 = 100.
				pwMore.showAtLocation(view, Gravity.LEFT | Gravity.TOP,
						(rMore.left + (rMore.width()) - CommonFunctions.convertDpToPixel(250, getContext())),
						rMore.top+rMore.height());
			}
		}

	}

	/**
	 * Adds nothing when the text for MessageID is empty, which keeps the item and line pairs that
	 * showPopUpWindow relies on.
	 */
	void AddMenuItem(String MessageID,int ID, int padd, LinearLayout.LayoutParams param, ViewGroup LLPw) {

		if(CommonFunctions.HasValue(getMessage(getContext(),MessageID))){
			TextViewPlus tvShortByDate = new TextViewPlus(getContext());
			tvShortByDate.setCustomFont(getContext(),getContext().getString(R.string.regular));
			tvShortByDate.setText(getMessage(getContext(),MessageID));
			tvShortByDate.setPadding(padd, padd, padd, padd);
			tvShortByDate.setTextColor(Color.WHITE);
			tvShortByDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tvShortByDate.setId(ID);// to identify
			tvShortByDate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onMenuClick(v.getId());
				}
			});
			tvShortByDate.setLayoutParams(param);
			LLPw.addView(tvShortByDate);
			LLPw.addView(addVerticleLine());

		}

	}
	/**
	 * The base handling only dismisses the popup; id is not used here.
	 */
	public void onMenuClick(int id) {
		if (pwMore != null) {
			pwMore.dismiss();
		}

	}

}
