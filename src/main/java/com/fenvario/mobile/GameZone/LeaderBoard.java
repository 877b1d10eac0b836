/*
 * A tabbed leaderboard screen for the current game, with a Today tab and an Overall tab. Clicking
 * a tab calls GetFromserver(true), which empties the local LeaderboardDB and posts a
 * GetLeaderboard request; the Today tab adds the suffix "_TODAY" to the request name. That request
 * is given both the database object and the responce callback. When the callback runs it calls
 * Bind, which fills the list from the local table filtered by the inherited Search field. A keypad
 * search also calls Bind, so it filters stored rows without fetching them again.
 */
package com.fenvario.mobile.GameZone;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.LeaderboardDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.BaseTabFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

/**
 * Shows the game leaderboard
 */
public class LeaderBoard extends BaseTabFragment 
{
	/**
	 * OnTabClick sets this back to 0 each time a tab is clicked.
	 */
	private int page=0;
	/**
	 * This callback is passed to every WSRequest built in GetFromserver; its run rebuilds the list
	 * by reading the local table, not the reply object.
	 */
	RunnableResponce	responce = new RunnableResponce()
	{
		@Override
		public void run() 
		{
			Bind();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The flag is stored before super.onCreate, so it is already false when the base
		// fragment's creation runs.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The game ID is part of the tracked label, so each game's leaderboard views are recorded
		// under a separate name.
		trackView("Game Leaderboard - "+GetGameID());

		// The view is inflated with no parent, so no container layout params apply, and
		// match-parent params are set on the next line instead.
		View v = inflater.inflate(R.layout.leaderboard, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		//set title for header
		Header=getMessage(getContext(), "APP_Leaderboard");
		// Header is assigned before this call, so it already holds the title when the base
		// onCreateView runs.
		super.onCreateView(inflater, container, savedInstanceState);
		return v;

	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setHeader(Header);//set header title
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * bind list to show records
	 */
	private void Bind()
	{
		int fontSize;

		LeaderboardDB gdb =new LeaderboardDB(getContext());
		//count records in the database
		int rec =gdb.GetCount();
		// The message is cleared first so that an empty-state message from an earlier bind does
		// not stay on screen once rows exist.
		listview.SetNoItemMessage("");
		// rec counts every stored row, whatever the search filter. When rows exist but the search
		// matches none, the APP_No_Result message is set below. When the table is empty, the
		// message depends on whether Search has a value.
		if(rec>0)
		{
			View retView =LayoutInflater.from(getContext()).inflate(R.layout.leaderboard_header, null, false);
			TextView txtScore=(TextView)retView.findViewById(R.id.txtScore);
			txtScore.setVisibility(View.VISIBLE);
			TextView txtName=(TextView)retView.findViewById(R.id.txtName);
			txtName.setVisibility(View.VISIBLE);
			if(isTablet)
				fontSize=Constants.NormalTabletFontSize;
			else
				fontSize=Constants.NormalFontSize;
			txtScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

			txtScore.setText(getMessage(getContext(),"App_Score"));
			txtName.setText(getMessage(getContext(),"APP_Name"));

			retView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			// The header is added only when the list reports exactly one header view; that count
			// then becomes 2, so later binds do not stack more copies of it.
			if(listview.getHeaderViewsCount()==1)
				listview.addHeaderView(retView);
			listview.setDivider(null);
			listview.setDividerHeight(0);
			//bind records to list
			ListAdapter adapter = new ListAdapter(getContext(), gdb.Search(Search));
			// The adapter wraps the cursor from gdb.Search(Search), so only rows matching the
			// current filter are listed.
			listview.setAdapter(adapter);
			//set no item message if the search returned nothing
			if(adapter.getCursor()==null ||adapter.getCursor().getCount()<1)
				listview.SetNoItemMessage(getMessage(getContext(),"APP_No_Result"));
		}//if no records
		else
		{
			//no search result or no leaderboard data
			listview.SetNoItemMessage(CommonFunctions.HasValue(Search)?getMessage(getContext(),"APP_No_Result"):getMessage(getContext(),"ZeroLeaderboard"));
		}
		// Each bind opens its own LeaderboardDB and closes it here, after the adapter has been
		// built.
		gdb.close();
	}

	/**
	 * create tabs
	 */
	@Override
	public void performOncreate() 
	{
		//Item one
		AddTab(R.id.LLEventTab, getMessage(getContext(), "APP_Today"),false);
		//Item two
		AddTab(R.id.LLEventTab, getMessage(getContext(), "APP_Overall"),true);
		//tabs have fixed fonts,don't make these flexible
		ChangeFontSize=false;
	}

	/**
	 * Get Loadmore view
	 */
	View getFooter()
	{
		// p holds the pixel value for 10 dp; it is the container's top padding and, further down,
		// the text padding on all sides.
		int p= CommonFunctions.convertDpToPixel(10,getContext());
		LinearLayout lay= new LinearLayout(getContext());
		int fontSize;
		lay.setId(R.id.txtSend);
		lay.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		lay.setPadding(0, p, 0, 0);
		TextView tv= CommonFunctions.getCoustomTextviewRegular(getContext());
		if(isTablet)
			fontSize=Constants.NormalTabletFontSize;
		else
			fontSize=Constants.NormalFontSize;
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
		tv.setGravity(Gravity.CENTER);
		tv.setText(getMessage(getContext(),"APP_LoadMore"));
		tv.setTextColor(Color.WHITE);
		p=CommonFunctions.convertDpToPixel(10,getContext());
		tv.setPadding(p, p, p, p);

		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setBackgroundColor(tv, R.color.gameHeader);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing false keeps the stored rows and sets DeleteAllBeforeInsert to false, so
				// the fetched rows are added next to the existing ones.
				GetFromserver(false);
			}
		});
		lay.addView(tv);
		return lay;
	}
	/**
	 * When DeleteAll is true the local table is emptied at once, before any request is sent, and
	 * the same value goes into DeleteAllBeforeInsert on the database object given to the request.
	 */
	private void GetFromserver(boolean DeleteAll)
	{
		LeaderboardDB gdb =new LeaderboardDB(getContext());
		if(DeleteAll)
			gdb.DeleteAll();
		gdb.DeleteAllBeforeInsert=DeleteAll;
		WSResponce WS =new WSResponce(getContext());

		// Every leaderboard request is a POST to the /GetData endpoint, and its callback is the
		// responce field.
		WSRequest wrSession = new WSRequest(Constants.WSUrl+"/GetData", "",responce,WSResponce.METHOD_POST);

		String param = CommonFunctions.getLeaderboardParam(GetGameID());
		String requestBody ;
		// Tab 0 is the Today tab, the first one added in performOncreate. If the GetLeaderboard
		// resource string is X, tab 0 sends X_TODAY and any other tab sends X.
		if(CurrentTab==0){
			requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetLeaderboard, this)+"_TODAY", "", param);
		}else{
			requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetLeaderboard, this), "", param);
		}
		wrSession.AddParameters("request body", requestBody);
		wrSession.SetUploadJsonResponce(true);
		// The database object passed here is the one whose DeleteAllBeforeInsert was just set, so
		// the flag travels with the request.
		wrSession.SetdatabaseObj(gdb);
		WS.AddRequest(wrSession);
		// Start is called only after the request has been queued with AddRequest.
		WS.Start();
	}
	/**
	 * A cursor adapter with automatic requery turned off; each row is inflated from
	 * leaderboard_item and filled in bindView.
	 */
	private class ListAdapter extends CursorAdapter
	{

		private ListAdapter(Context context, Cursor c) 
		{
			super(context, c, false);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) 
		{
			View retView =LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_item, parent, false);
			return retView;
		}

		@Override
		public long getItemId(int position) 
		{
			// Every row reports an item ID of 0, whatever its position.
			return 0;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) 
		{
			// Rows are recycled, so font size, hint and text are set again on every bind.
			TextView txtName=(TextView)view.findViewById(R.id.txtName);	
			TextView txtScore=(TextView)view.findViewById(R.id.txtScore);	
			TextView txtRank=(TextView)view.findViewById(R.id.txtRank);	
			view.setBackgroundColor(Color.TRANSPARENT);
			int fontSize;
			if(isTablet)
				fontSize=Constants.NormalTabletFontSize;
			else
				fontSize=Constants.NormalFontSize;
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			txtScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			txtRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			txtScore.setHint(getMessage(context,"APP_Points"));

			//show data
			txtName.setText(MainDB.getString(cursor, "FIRST_NAME")+" "+MainDB.getString(cursor, "LAST_NAME"));
			txtScore.setText(MainDB.getString(cursor,"POINTS"));
			// Ranks below 4 put the rank view in the selected state, so its styling can mark the
			// top three. For example, RANK 3 is selected and RANK 4 is not.
			txtRank.setSelected(MainDB.getInt(cursor,"RANK")<4);
			txtRank.setText(MainDB.getString(cursor,"RANK"));
			view.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	@Override
	public void OnTabClick(int Tab) 
	{
		// Search is cleared after the request starts, so any bind that runs after this point
		// queries the table with no filter.
		page=0;
		GetFromserver(true);
		Search="";
	}

	/**
	 * Show buttons on header
	 */
	@Override
	public void ShowButtons() 
	{
		// The back button is set up before the base class shows its own buttons.
		ShowBackButtonInBoth();
		super.ShowButtons();
	}

	/**
	 * manage layout for tabs
	 */
	@Override
	public LinearLayout GetListParantView() {

		// This depends on getView(), so it works only once the fragment's view exists; the list is
		// placed inside the LLEvent layout.
		return (LinearLayout)getView().findViewById(R.id.LLEvent);
	}

	@Override
	public LinearLayout GetTabView() {
		// No separate tab container is supplied for this screen.
		return null;
	}

	/**
	 * manage search operation on hitting search buton on keypad
	 */
	@Override
	public void PerformListSearch(String Search,boolean Clear) {
		// The Search and Clear arguments are not read here; Bind filters by the inherited Search
		// field.
		Bind();//update records on search buttom hit
	}
};
