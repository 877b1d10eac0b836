/*
 * Supplies the pages of a dashboard pager, where listType decides each position's page. An "INFO"
 * entry gets a fresh event-info fragment, and any other entry gets a DashboardPageFragment showing
 * one PAGE_SIZE slice of the shared event list. Built fragments and their slices are cached by
 * position. A page recreated after destroyItem therefore reuses its earlier slice instead of
 * taking the next one.
 */
package com.fenvario.mobile.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.fenvario.mobile.Events.DashboardPageFragment;
import com.fenvario.mobile.Events.EventDashboardFragment;
import com.fenvario.mobile.Events.EventInfoActivity;
import com.fenvario.mobile.bean.EventMoreDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DashboardViewPagerAdapter extends FragmentStatePagerAdapter {

	int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created
	private HashMap<Integer, Fragment> mPageReferenceMap;
	private HashMap<Integer, ArrayList<EventMoreDetail>> mListReferenceMap;
	private ArrayList<String> listType; 	
	/**
	 * The constructor replaces this list with the caller's list, whose elements the pages are
	 * sliced from.
	 */
	private List<EventMoreDetail> eventMoreList = new ArrayList<EventMoreDetail>(); 
	
	/**
	 * Counts slices handed out so far; -1 means none, so the first new page gets slice 0.
	 */
	private int dashPageCount = -1;

	// Build a Constructor and assign the passed Values to appropriate values in the class
	public DashboardViewPagerAdapter(FragmentManager fm,int mNumbOfTabsumb, ArrayList<String> listType,List<EventMoreDetail> eventMoreList){
		super(fm);
		this.NumbOfTabs=mNumbOfTabsumb;
		this.listType=listType;
		this.eventMoreList=eventMoreList;
		if(mPageReferenceMap == null){
			mPageReferenceMap = new HashMap<Integer, Fragment>();
		}else {
			mPageReferenceMap.clear();
		}
		if(mListReferenceMap == null){
			mListReferenceMap = new HashMap<Integer, ArrayList<EventMoreDetail>>();
		}else {
			mListReferenceMap.clear();
		}
	}

	@Override
	public Fragment getItem(int position) {  
		// listType must hold an entry for every position up to getCount() - 1, or get throws
		// IndexOutOfBoundsException.
		if(listType.get(position).equalsIgnoreCase("INFO")){
			EventInfoActivity eventInfo = new EventInfoActivity().newInstance(false);
			mPageReferenceMap.put(position, eventInfo);
			return eventInfo;
			
		}else {
			DashboardPageFragment tab1 = (DashboardPageFragment)getFragment(position);
			if(tab1==null){
				ArrayList<EventMoreDetail> list = mListReferenceMap.get(position);
				if(list==null){
					// Slices are assigned in the order pages are first requested, not by position
					// number, so the counter only advances when a position has no stored slice.
					dashPageCount ++;
					list = new ArrayList<EventMoreDetail>();
					int start = dashPageCount * EventDashboardFragment.PAGE_SIZE;
					int end = (dashPageCount + 1) * EventDashboardFragment.PAGE_SIZE;

					// The end is clamped to the list size; with a PAGE_SIZE of 6 and 14 events,
					// the third new page gets indices 12 and 13 only.
					for (int i = start; i < (end > eventMoreList.size() ? eventMoreList.size() : end)  ; i++) {
						list.add(eventMoreList.get(i));
					}
				}
				tab1 =  new DashboardPageFragment().newInstance(list);
				mPageReferenceMap.put(position, tab1);
				// Remembering the slice lets destroyItem drop only the fragment while the position
				// keeps its events.
				mListReferenceMap.put(position, list);
			}
			return tab1;
		}
	}

	// This method return the titles for the Tabs in the Tab Strip

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	// This method return the Number of tabs for the tabs Strip
	@Override
	public int getCount() {
		return NumbOfTabs;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Only the fragment is forgotten; mListReferenceMap keeps the slice for when the page is
		// rebuilt.
		mPageReferenceMap.remove(position);
	}

	/**
	 * Returns null for a position whose fragment has not been built or has been destroyed.
	 */
	public Fragment getFragment(int key) {
		return mPageReferenceMap.get(key);
	}

}
