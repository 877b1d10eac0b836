package com.fenvario.mobile.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.fenvario.mobile.Connect.GroupMemberListFragment;
import com.fenvario.mobile.Connect.HLGroupMemberListFragment;
import com.fenvario.mobile.Events.FeedListFragment;
import com.fenvario.mobile.utility.MainFragment;

import java.util.HashMap;

/**
 * Group pager with two tabs: 0 is the feed for PAGE_ID and 1 is the member list.
 */
public class GroupFeedViewPagerAdapter extends FragmentStatePagerAdapter {

	CharSequence Titles[];  // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
	int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created
	private boolean FromEvent = false;
	private String COMMUNITY_KEY;
	private boolean isHigherLogic = false;
	private String PAGE_ID;
	private String TITLE;
	private HashMap<Integer, Fragment> mPageReferenceMap;

	// Build a Constructor and assign the passed Values to appropriate values in the class
	public GroupFeedViewPagerAdapter(FragmentManager fm,CharSequence mTitles[], int mNumbOfTabsumb, boolean FromEvent,String PAGE_ID,String TITLE,boolean isHigherLogic,String COMMUNITY_KEY){
		super(fm);
		this.Titles=mTitles;
		this.NumbOfTabs=mNumbOfTabsumb;
		this.FromEvent=FromEvent;
		this.PAGE_ID=PAGE_ID;
		this.TITLE=TITLE;
		this.isHigherLogic=isHigherLogic;
		this.COMMUNITY_KEY=COMMUNITY_KEY;
		mPageReferenceMap = new HashMap<Integer, Fragment>();
	}

	@Override
	public Fragment getItem(int position) {  

		if (position == 0) // if the position is 0 we are returning the First tab
		{
			Fragment tab1 =  new FeedListFragment().newInstance(PAGE_ID, FromEvent, TITLE);
			((MainFragment) tab1).setHeader = false;
			mPageReferenceMap.put(position, tab1);
			return tab1;
		}
		else if (position == 1) {
			Fragment tab1;
			if(isHigherLogic){
				// HL member lists are keyed by COMMUNITY_KEY, the others by PAGE_ID.
				tab1 = new HLGroupMemberListFragment().newInstance(COMMUNITY_KEY);
			}else{
				tab1 = new GroupMemberListFragment().newInstance(PAGE_ID);
			}

			((MainFragment) tab1).setHeader = false;
			mPageReferenceMap.put(position, tab1);
			return tab1;
		}
		else {
			// No fragment exists past position 1, so NumbOfTabs must not exceed 2.
			return null;
		}
	}

	// This method return the titles for the Tabs in the Tab Strip

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles needs an entry for each tab.
		return Titles[position];
	}

	// This method return the Number of tabs for the tabs Strip
	@Override
	public int getCount() {
		return NumbOfTabs;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Dropping the reference makes getFragment return null for a page the pager has destroyed.
		mPageReferenceMap.remove(position);
	}

	public Fragment getFragment(int key) {
		return mPageReferenceMap.get(key);
	}

}
