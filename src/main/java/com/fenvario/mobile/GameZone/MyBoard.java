/*
 * Shows the user's own point history for the current game, together with their total points and
 * current rank. onViewCreated builds an IndexableListView inside LLEvent and posts a GetMyboard
 * request at once, giving it a MyBoardDB whose DeleteAllBeforeInsert is true. The callback calls
 * Bind only if the fragment is still attached. If the table has rows, Bind adds a header, attaches
 * a cursor adapter, and shows the LLMyPoints section with the total and rank. If it has none, Bind
 * shows a one-button alert, and pressing that button leaves the screen through onBackPressed.
 */
package com.fenvario.mobile.GameZone;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MyBoardDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.IndexableListView;
import com.fenvario.mobile.utility.MainFragment;

/**
 * Show my board screen
 */
public class MyBoard extends MainFragment
{
	/**
	 * Built in code in onViewCreated rather than taken from the layout, so it is null before that
	 * point.
	 */
	private IndexableListView listView;
	//total points record by a user
	private TextView txtTotalPoint;
	//show my current rank
	private TextView txtMyRank;
	/**
	 * Bind touches the fragment's views, so the isAdded check stops it from running on a fragment
	 * that is no longer attached.
	 */
	RunnableResponce	responce = new RunnableResponce()
	{

		@Override
		public void run() 
		{
			// Skipped when the screen was left before the board arrived.
			if (isAdded())
				Bind();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The flag is stored before super.onCreate, so the base fragment already sees it as false.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		trackView("Game Myboard - "+GetGameID());
		// The view is inflated with no parent, so match-parent layout params are set explicitly on
		// the next line.
		View v = inflater.inflate(R.layout.myboard, null);
		
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		Header=getMessage(getContext(), "APP_Myboard");//set title to header
		super.onCreateView(inflater, container, savedInstanceState);
		return v;
	
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		setHeader(Header);

		int fontSize;
		// The inherited ChangeFontSize flag is turned off before the fixed sizes below are
		// applied.
		ChangeFontSize=false;
		//reference for views used
			txtTotalPoint=(TextView)view.findViewById(R.id.txtTotalPoint);
			txtMyRank=(TextView)view.findViewById(R.id.txtRank);
			
			TextView txtTotalPointLabel=(TextView)view.findViewById(R.id.txtTotalPointLabel);
			TextView txtMyRankLabel=(TextView)view.findViewById(R.id.txtMyRankLabel);
			// On a tablet the labels use NormalTabletFontSize+5; on a phone they use
			// NormalFontSize. In both cases the two values are one sp larger than their labels.
			if(isTablet)
				fontSize=Constants.NormalTabletFontSize+5;
			else
				fontSize=Constants.NormalFontSize;
			txtTotalPointLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
			txtMyRankLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
			
			txtTotalPoint.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize+1);
			txtMyRank.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize+1);
			
			
			txtTotalPointLabel.setText(getMessage(getContext(),"APP_TotalPoint"));
			txtMyRankLabel.setText(getMessage(getContext(),"APP_MyRank"));
	
			LinearLayout LLEvent =(LinearLayout)view.findViewById(R.id.LLEvent);
	         listView =new IndexableListView(getContext(),"",getMessage(getContext(),"APP_Search"));
	        listView.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	        listView.setVerticalFadingEdgeEnabled(false);
	        
	        // A transparent cache color hint keeps the list background from showing a solid color
	        // while it scrolls.
	        listView.setCacheColorHint(Color.TRANSPARENT);
	        listView.setFastScrollEnabled(true);
	        listView.setDivider(null);
	        listView.setDividerHeight(0);
        
	        // LLEvent is emptied first, so the new list is its only child.
	        LLEvent.removeAllViews();
	        LLEvent.addView(listView);
	        
	        //fetch my board data from the server
	        MyBoardDB gdb =new MyBoardDB(getContext());
	        // Only the flag is set on the database object given to the request; the table is not
	        // cleared here.
	        gdb.DeleteAllBeforeInsert=true;
	        WSResponce WS =new WSResponce(getContext());

	        WSRequest wrSession = new WSRequest(Constants.WSUrl+"/GetData", "",responce,WSResponce.METHOD_POST);

	        String param = CommonFunctions.getMyBoardParam(GetGameID());
	        // The request body is built from the GetMyboard resource name and the game-specific
	        // parameter string.
	        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMyboard, this), "", param);

	        wrSession.AddParameters("request body", requestBody);
	        wrSession.SetUploadJsonResponce(true);
	        wrSession.SetdatabaseObj(gdb);
	        WS.AddRequest(wrSession);
	        // Start is called only after the request has been queued.
	        WS.Start();
		
	}
	private void Bind()
	{
		View retView;
		MyBoardDB gdb =new MyBoardDB(getContext());
		//read data from database
		if(gdb.GetCount()>0)//show record if any
		{
		// The header reuses the game_rules_header layout; its txtRank column is labelled with the
		// APP_Points text.
		retView =LayoutInflater.from(getContext()).inflate(R.layout.game_rules_header, null, false);
		int fontSize;
		if(isTablet)
			fontSize=Constants.NormalTabletFontSize;
		else
			fontSize=Constants.NormalFontSize;
		retView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		 listView.addHeaderView(retView);
		 TextView txtDesc=(TextView)retView.findViewById(R.id.txtDesc);
		 TextView txtRank=(TextView)retView.findViewById(R.id.txtRank);
		 txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		 txtRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		 txtDesc.setText(getMessage(getContext(), "APP_Description"));
		 txtDesc.setHint(getMessage(getContext(), "APP_Points"));
		 txtRank.setHint(getMessage(getContext(), "APP_Points"));
		 txtRank.setText(getMessage(getContext(), "APP_Points"));
		 
		 listView.setAdapter(new ListAdapter(getContext(), gdb.Fetch()));//update data to list
			// The LLMyPoints section becomes visible only when the table has rows.
			getView().findViewById(R.id.LLMyPoints).setVisibility(View.VISIBLE);
			
			//show total points and current rank on screen
			txtTotalPoint.setText(""+gdb.GetTotalPoints());
			txtMyRank.setText(""+gdb.GetRank());
		}//if records
		else //if no record found
		{
			//show no data and show alert to user
			this.ShowAlertSingleButton(getMessage(getContext(),"MyBoardZero"), null);
		}
		// The MyBoardDB opened for this bind is closed once the adapter and totals have been set.
		gdb.close();
		
	}
	@Override
	public void onNeutralButtonClick()
	{
		// The base handling runs first, then the screen is left through onBackPressed.
		super.onNeutralButtonClick();
		//close the screen on click of ok button of alert
		onBackPressed();
	}

	/**
	 * This screen has no tabs, so nothing is set up here.
	 */
	@Override
	public void performOncreate() 
	{
	}
	/**
	 * Show back button on header
	 */
	@Override
	public void ShowButtons() 
	{
		// The back button is set up before the base class shows its own buttons.
		ShowBackButtonInBoth();
		super.ShowButtons();
	}
	
	/**
	 * A cursor adapter with automatic requery turned off; each history row is inflated from
	 * myboard_item.
	 */
	private class ListAdapter extends CursorAdapter
	{

		private ListAdapter(Context context, Cursor c) 
		{
			super(context, c, false);
		}

		/**
		 * create item view
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) 
		{
			View retView =LayoutInflater.from(parent.getContext()).inflate(R.layout.myboard_item, parent, false);
			return retView;
		}

		@Override
		public long getItemId(int position) 
		{
			// Every row reports an item ID of 0.
			return 0;
		}

		/**
		 * bind data to views
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) 
		{
			TextView txtDate=(TextView)view.findViewById(R.id.txtDate);		
			TextView txtDesc=(TextView)view.findViewById(R.id.txtDesc);	
			TextView txtPoints=(TextView)view.findViewById(R.id.txtPoints);	
			//image for icon of activity
			ImageView imgImage=(ImageView)view.findViewById(R.id.imgImage);
			// The placeholder image is set before loading starts, so a recycled row does not show
			// the previous row's icon while the new one loads.
			imgImage.setImageResource(R.drawable.no_img);
			
			
			view.setBackgroundColor(Color.TRANSPARENT);
			//set font size to views
			int fontSize;
			if(isTablet)
				fontSize=Constants.NormalTabletFontSize;
			else
				fontSize=Constants.NormalFontSize;
			// The date is drawn 3 sp smaller than the description and points.
			txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize-3);
			txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			// A date is shown only when the cursor has an ACTIVITY_DATE column, formatted with the
			// fragment's date pattern and hour pattern joined by a space. Otherwise the text is
			// cleared so a recycled row does not keep an old date.
			txtPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			//show activity date On item of the list
			if(cursor.getColumnIndex("ACTIVITY_DATE")!=-1)
				txtDate.setText(CommonFunctions.convertDateToString(MyBoard.this.getCurrentDateFormat()+" "+MyBoard.this.getCurrentHourFormat(), MainDB.getDate(cursor, "ACTIVITY_DATE")));
			else
				txtDate.setText("");
			//show icon image in list
			imageLoader.displayImage(MainDB.getString(cursor, "ICON_PATH"),imgImage,options,overrideColorImage);
			// The hint shows the APP_Points text in the points view whenever the POINTS value
			// gives it no text.
			txtPoints.setHint(getMessage(context,"APP_Points"));
			txtDesc.setText(MainDB.getString(cursor, "DESCRIPTION"));
			txtPoints.setText(MainDB.getString(cursor, "POINTS"));
		}
	}
};
