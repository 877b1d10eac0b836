/*
 * Shows the local news list and a saved subset, switching between them with the insaved flag. On
 * view creation the Saved button is wired and a smart-sync request is sent. Its callback,
 * startNews, compares the server's sync and re-download dates with the date stored after the last
 * download. It then either refetches local news through getFromSrever or binds the stored rows.
 * startDrawingNews stores the new date only after a successful download and always binds a list.
 * insaved is a static field of MainFragment, read here both directly and through the class name.
 * performBack and onActivityResult move between the full list, the saved list and the detail view.
 */
package com.fenvario.mobile.News;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.mobile.Databases.LocalNewsSelectedDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.LocalFetchNews;
import com.fenvario.mobile.parser.GetSynkDate;
import com.fenvario.mobile.parser.LocalFetchNewsParser;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;

public class GetLocalNewsDetails extends BaseNewsActivity
{


	public GetLocalNewsDetails()
	{
		isLoginRestrictedModule = true;	
	}
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) 
	{
		if(savedInstanceState != null)
		{
		// insaved is restored before super so the base restore logic sees the same mode that was
		// saved.
		insaved = savedInstanceState.getBoolean("insaved");
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		 outState.putBoolean("insaved", insaved);
	     super.onSaveInstanceState(outState);
		}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		TextView txtBack = (TextView) getActivity().findViewById(R.id.back);
		txtBack.setText(getMessage(getContext(),"APP_Back"));
		trackView("LocalNews");
		// The Saved button is wired before ExecuteEvent starts the request whose callbacks bind a
		// list.
		initUI();
		ExecuteEvent();
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onResume() 
	{
		// Recounts saved items on every resume, before the base class resumes.
		BindSavedNewsCount(getContext());
		super.onResume();
	}
	
	public void initUI() 
	{				
		fromModule = 33;
		    
		LLSaved = getActivity().findViewById(R.id.LLSaved);
		LLSaved.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Tapping Saved clears the current selection and opens the saved list only when
				// LocalNewsSelectedDB has rows; with zero rows the tap does nothing.
				LastID = "";
				lastid = -1;
				LocalNewsSelectedDB n = new LocalNewsSelectedDB(getContext());
				int count = n.GetCount();
				n.close();
				if(count > 0){
				BindSaveNewList();
				}
			}
		});
	}
	
	private RunnableResponce startNews= new RunnableResponce()
	{
		public void run() 
		{	
			try
			{
				String date = "";
				String reDownloadDate="";
				if(CommonFunctions.HasValue(Response))
				{	
					GetSynkDate obj = new GetSynkDate(Response);
					// Both dates are read for the "LOCAL" entry. They stay "" when the reply is
					// empty, which forces a download below.
					date = obj.GetDate("LOCAL");
					reDownloadDate=obj.GetReDownloadDate("LOCAL");
				}
				// LastDate is the value startDrawingNews stored under the GetLocalNews string
				// after the last successful download.
				String LastDate = getFromPref(getString(R.string.GetLocalNews));
				boolean fromlocal = false;
				if(CommonFunctions.HasValue(LastDate) && CommonFunctions.HasValue(date))
				{
					// Stored rows are reused only when compareDate(LastDate, date) is greater than
					// 1. A result of 1 or less, or a missing date on either side, leaves fromlocal
					// false.
					fromlocal = (CommonFunctions.compareDate(LastDate,date) > 1) ? true : false;
				}
				boolean shouldReDownloadData = false;
				if (CommonFunctions.HasValue(LastDate) && CommonFunctions.HasValue(reDownloadDate))
				{
					// A negative compareDate(LastDate, reDownloadDate) forces a download even when
					// fromlocal is true.
					shouldReDownloadData=(CommonFunctions.compareDate(LastDate, reDownloadDate) < 0) ? true:false;
				}
				// A download happens if any one of these holds: fromlocal is false, no date is
				// stored, or a re-download is required.
				if(!fromlocal || !CommonFunctions.HasValue(LastDate) || shouldReDownloadData == true)
				{
					if(CommonFunctions.HasValue(date) && CommonFunctions.HasValue(reDownloadDate))
					{
						// When compareDate(date, reDownloadDate) is negative, reDownloadDate
						// replaces date as the value to store after the download.
						if(CommonFunctions.compareDate(date, reDownloadDate)<0)
						{
							date=reDownloadDate;
						}
					}
					// The date rides on the callback object, so it is saved only after the server
					// call succeeds.
					startDrawingNews.object = date;
					getFromSrever();
				}
				else
				{
					if(MainFragment.insaved){	
						BindSaveNewList();
					}
					else{
						BindNews();
					}
				}
			}
			catch(Exception x)
			{}
		}
	};	
	
	private RunnableResponce startDrawingNews= new RunnableResponce()
	{
		public void run() 
		{	
			try
			{
				// A failed call keeps the old stored date. When none was stored, the next sync
				// downloads again.
				if(isSuccess && object != null && object instanceof String)
				{
					SaveToPref(getString(R.string.GetLocalNews) , object.toString());
				}
			}
			catch(Exception x)
			{		
			}
			
			// A list is bound whether or not the download succeeded, showing whatever rows are
			// stored locally.
			if(MainFragment.insaved){	
				BindSaveNewList();
			}
			else{
				BindNews();
			}
		}
	};	
	
	public void BindNews()
	{	
		LocalFetchNewsParser sp = new LocalFetchNewsParser(getContext());
		Bind(sp.Fetch());	
		sp.close();
		// Returning to the full list clears insaved and sets ShowSaved, so BindSavedNewsCount
		// shows the Saved control again. The back button is swapped for the menu icon.
		insaved = false;
		ShowSaved = true;
		BindSavedNewsCount(getContext());
		getActivity().findViewById(R.id.llBackButton).setVisibility(View.GONE);
		getActivity().findViewById(R.id.imgMenu).setVisibility(View.VISIBLE);
	}
	
	public void BindSaveNewList()
	{
		LocalNewsSelectedDB n = new LocalNewsSelectedDB(getContext());
		Bind(n.NewsFetch());
		n.close();
		insaved = true;
		// With ShowSaved false, BindSavedNewsCount hides the Saved control while the saved list is
		// shown.
		ShowSaved = false;
		BindSavedNewsCount(getContext());
		ShowBackButtonInBoth();
	}
	
	private void ExecuteEvent() 
	{
		WSResponce WS = new WSResponce(getContext());
		WSRequest wreqL = new WSRequest(Constants.WSUrl + "/GetData", "Local_news", startNews, WSResponce.METHOD_POST);
		// The smart-sync request is built from an empty parameter, and its reply goes to
		// startNews.
		String params = CommonFunctions.getSmartSyncParam("");
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetSmartSync), "", params);
		wreqL.AddParameters("request body", requestBody);
		wreqL.SetUploadJsonResponce(true);
		WS.AddRequest(wreqL);
		WS.Start();
	}
	
	@Override
	public void ShowButtons() 
	{
		BindSavedNewsCount(getContext());
		super.ShowButtons();
	}
	
	@Override
	public boolean performBack() 
	{
		// Returns true when the back press was handled here: a selected item was closed or the
		// saved list was left. Returns false to let the caller go back further.
		setHeader(Header);
		super.performBack();
		
		if(CommonFunctions.HasValue(LastID))
		{
			// Phone on the full list: clear the selection and restore the Saved control and menu
			// icon.
			if((insaved == false && isTablet == false))
			{
				LastID = "";
				lastid = -1;
				ShowSaved = true;
				BindSavedNewsCount(getContext());
				getActivity().findViewById(R.id.llBackButton).setVisibility(View.GONE);
				getActivity().findViewById(R.id.imgMenu).setVisibility(View.VISIBLE);
			}
			else if(insaved == true && isTablet == true)
			{
				LastID = "";
				lastid = -1;
				BindNews();
			}
			else
			{
				// Remaining cases, a phone on the saved list or a tablet on the full list: rebind
				// and reposition the saved list while it has rows, otherwise show the full list.
				LastID = "";
				lastid = -1;

				LocalNewsSelectedDB n = new LocalNewsSelectedDB(getActivity());
				int count = n.GetCount();
				if(count > 0)
				refreshAndSetPosition();
				else
				{
					BindNews();
				}
			}
			return true;
		}
		else if(insaved == true)
		{
			LastID = "";
			lastid = -1;
			BindNews();
			return true;
		}
		else
		return false;
	}
	
	void getFromSrever()
	{
		LocalFetchNewsParser sp = new LocalFetchNewsParser(getContext());
		// The parser is handed to the request with SetdatabaseObj. BindNews later reads the stored
		// rows through a new LocalFetchNewsParser.
		sp.DeleteAllBeforeInsert = true;		
		WSResponce WS = new WSResponce(getContext());
        WSRequest wreqL = new WSRequest(Constants.WSUrl + "/GetData", "", startDrawingNews, WSResponce.METHOD_POST);
        // getLocalNumber returns "" when reading CO_ID fails, and the request is still sent.
        String param = CommonFunctions.getLocalNewsParam(getLocalNumber());
    	String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetLocalNews), "", param);
        wreqL.AddParameters("request body", requestBody);
        wreqL.SetUploadJsonResponce(true);
        wreqL.SetdatabaseObj(sp);
        WS.AddRequest(wreqL);
		WS.Start();
	}
	
	@Override
	public void OnListItemClick(Object o)
	{
		// On a phone, opening an item sets ShowSaved to false, hiding the Saved control while the
		// detail fragment is shown.
		if(!isTablet)
		{
			ShowSaved = false;
		}
		// On a tablet with the saved list showing, the list is rebound and repositioned before the
		// item opens in a dialog.
		if(!ShowSaved && isTablet)
		{
			refreshAndSetPosition();
		}
		BindSavedNewsCount(getContext());
		if(isTablet)
		{
			showDialogFragment(33, (LocalFetchNews)o, "", Header);
		}
		else
		{
			((ImageView) getActivity().findViewById(R.id.imgShare)).setVisibility(View.GONE);
			LoadDetailFragment(new LocalNewsDetail().newInstance((LocalFetchNews)o, "",ShowSaved));
		}
		super.OnListItemClick(o);
	}
	

	public void refreshAndSetPosition()
	{
		BindSaveNewList();
		// Chooses the list selection from position, firstPos and lastPos. For example, with
		// firstPos 3 and position 3, row 2 is selected; if position instead equals lastPos, row 4
		// is selected.
		if(position == firstPos)
        	twListView.setSelection(firstPos -1);
        	else if(position == lastPos)
        	twListView.setSelection(firstPos +1);
        	else 
        	twListView.setSelection(firstPos);		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100: stay on the saved list while it has rows; otherwise go back as if back
		// were pressed.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK)
		{
			LocalNewsSelectedDB n = new LocalNewsSelectedDB(getActivity());
			int count = n.GetCount();
			if(count > 0)
			{
				BindSaveNewList();
			}
			else
			{
				performBack();
			}
		}
		else if(requestCode == 0 && resultCode == Activity.RESULT_OK)
		{
			BindSaveNewList();
		}
		else if(resultCode == Activity.RESULT_OK && requestCode == Constants.Login && detail != null)
		{
			detail.performOncreate();
		}
	}
	@Override
	public Object GetObectClicked(Cursor c)
	{
		return LocalFetchNewsParser.CursorToObj(c, true);
	}
	
	@Override
	public Object GetObjFromID(String ID)
	{
		Cursor c = null;
		// The row is looked up in the saved-news database while insaved is true, and in the local
		// news store otherwise.
		if(insaved)
		{
			LocalNewsSelectedDB n = new LocalNewsSelectedDB(getContext());
			c = n.NewsFetch(ID);
			n.close();
		}
		else
		{
			LocalFetchNewsParser sp = new LocalFetchNewsParser(getContext());
			c = sp.FetchFromID(ID);
			sp.close();
		}
		return LocalFetchNewsParser.CursorToObj(c,false);
	}
	
	/**
	 * Any exception from UserInfoParser is swallowed, leaving the result as "".
	 */
	private String getLocalNumber(){
		String localNumber = "";
		try
		{
		 localNumber =new UserInfoParser(getContext())
		.getString("CO_ID");
			
		}
		catch(Exception x)
		{
			
		}
		return localNumber;
	}
}
