package com.fenvario.mobile.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.fenvario.mobile.Connect.ConnectListFragment;
import com.fenvario.mobile.Connect.GroupListFragment;
import com.fenvario.mobile.Connect.HLConnectOptions;
import com.fenvario.mobile.Connect.HLRequestListFragment;
import com.fenvario.mobile.Connect.MessageListFragment;
import com.fenvario.mobile.Events.FeedListFragment;
import com.fenvario.mobile.Events.RequestListFragment;
import com.fenvario.mobile.utility.MainFragment;

import java.util.HashMap;

/**
 * Tab pager with a fixed order: 0 is the feed (from an event) or groups, 1 is connections, 2 is HL
 * options or messages, and 3 and above are requests.
 */
public class ConnectViewPagerAdapter extends FragmentStatePagerAdapter {

	CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
	int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created
	private boolean FromEvent = false;
	private boolean isHigherLogic = false;

	/**
	 * Live tabs keyed by position, so getFragment can reach the one on screen. An entry is dropped
	 * when the pager destroys that page.
	 */
	private HashMap<Integer, Fragment> mPageReferenceMap;

	// Build a Constructor and assign the passed Values to appropriate values in the class
	public ConnectViewPagerAdapter(FragmentManager fm,CharSequence mTitles[], int mNumbOfTabsumb, boolean FromEvent,boolean isHigherLogic){
		super(fm);
		this.Titles=mTitles;
		this.NumbOfTabs=mNumbOfTabsumb;
		this.FromEvent=FromEvent;
		this.isHigherLogic=isHigherLogic;
		mPageReferenceMap = new HashMap<Integer, Fragment>();
	}

	@Override
	public Fragment getItem(int position) {  


		if (position == 0) // if the position is 0 we are returning the First tab
		{
			Fragment tab1;
			if(FromEvent){
				tab1 =  new FeedListFragment().newInstance(true);
				((MainFragment) tab1).setHeader = false;
				mPageReferenceMap.put(position, tab1);
				return tab1;
			}else{
				tab1 =  new GroupListFragment();
				((MainFragment) tab1).setHeader = false;
				mPageReferenceMap.put(position, tab1);
				return tab1;
			}
		}
		else if (position == 1) {
			ConnectListFragment tab1 = new ConnectListFragment().newInstance(FromEvent);
			tab1.setHeader = false;
			mPageReferenceMap.put(position, tab1);
			return tab1;
		}
		else if (position == 2) {
			// isHigherLogic switches positions 2 and 3 to the HL fragments; the other fragments
			// receive FromEvent.
			if(isHigherLogic){
				HLConnectOptions tab1 = new HLConnectOptions();
				tab1.setHeader = false;
				mPageReferenceMap.put(position, tab1);
				return tab1;
			}else{
				MessageListFragment tab1 = new MessageListFragment().newInstance(FromEvent);
				tab1.setHeader = false;
				mPageReferenceMap.put(position, tab1);
				return tab1;
			}

		}
		else {
			if(isHigherLogic){
				HLRequestListFragment tab2 = new HLRequestListFragment();
				tab2.setHeader = false;
				mPageReferenceMap.put(position, tab2);
				return tab2;
			}else{
				RequestListFragment tab2 = new RequestListFragment().newInstance(FromEvent);
				tab2.setHeader = false;
				mPageReferenceMap.put(position, tab2);
				return tab2;
			}
		}
	}

	// This method return the titles for the Tabs in the Tab Strip

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles must have at least NumbOfTabs entries.
		return Titles[position];
	}

	// This method return the Number of tabs for the tabs Strip
	@Override
	public int getCount() {
		// Every position past 3 gets another request tab.
		return NumbOfTabs;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// After this, getFragment returns null for this position until getItem runs again.
		mPageReferenceMap.remove(position);
	}

	public Fragment getFragment(int key) {
		return mPageReferenceMap.get(key);
	}
}
