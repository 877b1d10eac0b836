/*
 * Lists the tracks of the current event from a TrackParser cursor and opens the sessions of a
 * tapped track. Rebind fetches the cursor for the current Search text, installs a fresh
 * ListAdapter and restores a saved scroll position. Search, goNxt and performOncreate all rebuild
 * the list through Rebind. Each row carries its track id and title as a comma-joined tag.
 * addDetailView splits that tag to build an EventSessionActivity, which is pushed onto the tab
 * stack on tablets and shown as a detail view on phones.
 */
package com.fenvario.mobile.Events;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.EventTracks;
import com.fenvario.mobile.parser.TrackParser;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

public class EventTrackActivity extends BaseEventDetailFragment {
	
	
	/**
	 * List position to scroll to on the next Rebind; it is restored from saved state and reset to
	 * 0 after use.
	 */
	private int Pos=0;
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if(savedInstanceState!=null)
		{
			Pos=savedInstanceState.getInt("Pos");	
		}
		super.onViewStateRestored(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Turns the offset row id back into a list position, so a stored id of 503 saves position
		// 3.
		outState.putInt("Pos", lastid-500);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Tracks - " + GetEventCode());
		SubModule="Track";
		View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		Header = getMessage(getContext(),"APP_Tracks");
		ChangeFontSize=false;

		// On tablets the detail pane is hidden and the list pane is shown at its reset width, so
		// the track list takes the screen.
		if (isTablet) {
			is5050View = false;

			HomeScreen.LLTabDetail.setVisibility(View.GONE);
			getHomeInstance().ResetListDetailWidth();

			HomeScreen.LLTabList.setVisibility(View.VISIBLE);

		}		
		
		return v;
	}

	@Override
	public void toggleEventButtons() {
				
		super.toggleEventButtons();
		
		// An empty current tab name gets the menu button; otherwise only tablets get a back
		// button.
		if(getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("")){
			getHomeInstance().ShowMenuButton();
		} else {
			if(isTablet)
				getHomeInstance().ShowBackButton();
		}
		
	}
	
	@Override
	public void performOncreate() {
		getView().findViewById(R.id.imgMore).setVisibility(View.GONE);
		listview.setBackgroundColor(Color.WHITE);
		Rebind();
	}
	
	@Override
	public boolean performBack() {
		
		// With only one fragment on the tab stack, back triggers the More button instead of
		// popping, and the press is reported as handled.
		if(getHomeInstance().mTabStacker.getCurrentTabSize()==1){
			getHomeInstance().findViewById(R.id.LLMoreButton).performClick();;
			return true;
		}
		return super.performBack();
	}
	
	@Override
	public LinearLayout GetListParantView() {
		return (LinearLayout) getView().findViewById(R.id.LLlist);
	}

	@Override
	public LinearLayout GetTabView() {
		return (LinearLayout) getView().findViewById(R.id.llHeader);
	}
	
	@Override
	public void PerformListSearch(String Search, boolean Clear) {
		LastID= "";
		Rebind();
		super.PerformListSearch(Search, Clear);
	}
	
	@Override
	public void ShowButtons() {
		AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
		super.ShowButtons();
		
	}
	
	@Override
	public void goNxt() {
		super.goNxt();		
		Rebind();
	}
	
	public void addDetailView(String IDs) {
		// The tag split yields the track id at index 0 and its title at index 1; a blank tag gives
		// two empty strings.
		detail = new EventSessionActivity().newInstance(true,
				getID(0, CommonFunctions.HasValue(IDs) ? IDs : ""),
				getID(1, CommonFunctions.HasValue(IDs) ? IDs : ""));
		if (isTablet)
				getHomeInstance().mTabStacker.replaceFragment(new EventSessionActivity().newInstance(true,
						getID(0, CommonFunctions.HasValue(IDs) ? IDs : ""),
						getID(1, CommonFunctions.HasValue(IDs) ? IDs : "")), null);
		else
			ShowDetailView(detail, getMessage(getContext(),"APP_Sessions"));
		
	}

	private String getID(int position) {
		String[] trackList = null;
		if (CommonFunctions.HasValue(LastID) && LastID.contains(","))
			trackList = LastID.split(",");
		return trackList == null ? "" : trackList[position];
	}
	
	/**
	 * Returns the comma-separated part at position, or an empty string when IDs is blank or has no
	 * comma; for "12,Keynote", position 0 gives "12" and position 1 gives "Keynote".
	 */
	private String getID(int position, String IDs) {
		String[] trackList = null;
		if (CommonFunctions.HasValue(IDs) && IDs.contains(","))
			trackList = IDs.split(",");
		return trackList == null ? "" : trackList[position];
	}

	void Rebind(){
		try{
			TrackParser trackParser = new TrackParser(getContext());
			
			ListAdapter adapter = new ListAdapter(getContext(), trackParser.Fetch(Search));
			listview.setAdapter(adapter);		
			listview.SetNoItemMessage("");
			listview.ShowHideSearchBar(true);
			// An empty cursor shows a no-result message while searching and a no-record message
			// otherwise, and the search bar stays visible only while a search is active.
			if(adapter==null || adapter.getCursor()==null || adapter.getCursor().getCount() < 1) {
				listview.SetNoItemMessage(CommonFunctions
						.HasValue(Search) ? getMessage(getContext(), "APP_No_Result")
								: getMessage(getContext(), "noRecord"));
				listview.ShowHideSearchBar(CommonFunctions
						.HasValue(Search));
			}
			if(Pos>=0)
				listview.setSelection(Pos);
			// Reset so that later rebinds after a search or paging start from the top instead of
			// the restored position.
			Pos=0;
		}catch(Exception c){}
		
	}
	
	public class ListAdapter extends CursorAdapter {
		
		public ListAdapter(Context context, Cursor c) {				
			super(context, c, false);					
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
	 
			View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_speaker_item, parent, false);

			return retView;
		}
		
		@Override
		public long getItemId(int position) {			
			// Every row reports id 0; the click handler reads the track from the row tag instead.
			return 0;
		}
		
		

		@Override
		public void bindView(View rowView, Context context, Cursor cursor) {
			int pos = cursor.getPosition()	;
			TextView txtSpeakerName = (TextView) rowView	.findViewById(R.id.txtSpeakerName);		

			EventTracks track = TrackParser.cursorToTrack(cursor);
			txtSpeakerName.setText(track.TRACK_TITLE);
			txtSpeakerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
			// Id and title are joined by a comma; addDetailView depends on this format to split
			// them again.
			rowView.setTag( track.TRACK_ID + "," + track.TRACK_TITLE);
			// Row ids are offset by 500 so the saved position can be recovered from lastid
			rowView.setId(500+pos);
			
			rowView.setBackgroundColor(Color.TRANSPARENT);
			
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addDetailView(v.getTag().toString());

				}
			});
		}
	}
}
