/*
 * Shows the news list, choosing between the stored copy and a fresh server download. On view
 * creation a sync request runs, and its callback (startNews) compares the stored last-download
 * date with the server's news date and re-download date. It then either downloads, in which case
 * startDrawingNews saves the date and binds, or binds straight from local storage. The insaved
 * flag decides whether the full list or the saved-news list is showing, and it steers back
 * navigation and item lookups.
 */
package com.fenvario.mobile.News;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvario.mobile.Databases.NewsSelectedDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.FetchNews;
import com.fenvario.mobile.parser.FetchNewsParser;
import com.fenvario.mobile.parser.GetSynkDate;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;

public class GetNewsDetails extends BaseNewsActivity {

	private RunnableResponce startNews = new RunnableResponce() {

		public void run() {
			try {
				String date = "";
				String reDownloadDate ="";
				if (CommonFunctions.HasValue(Response)) {
					GetSynkDate obj = new GetSynkDate(Response);
					date = obj.GetDate("news");
					reDownloadDate = obj.GetReDownloadDate("news");

				}
				String LastDate = getFromPref(getResourceString(R.string.GetNews));

				boolean fromlocal =false;
				if (CommonFunctions.HasValue(LastDate) && CommonFunctions.HasValue(date))   {
					// Local data is reused only when compareDate of the stored and server dates
					// returns more than 1. If either date is empty, fromlocal stays false and a
					// download follows.
					fromlocal = CommonFunctions.compareDate(LastDate, date)>1 ? true:false;
				}

				boolean shouldReDownload = false;
				if(CommonFunctions.HasValue(LastDate) && CommonFunctions.HasValue(reDownloadDate)){
					// A re-download is forced when the stored date compares below the server's
					// re-download date.
					shouldReDownload = CommonFunctions.compareDate(LastDate, reDownloadDate)<0 ? true:false;
				}

				// A download happens when local data isn't fresh enough, no date was ever stored,
				// or a re-download is demanded.
				if (!fromlocal || !CommonFunctions.HasValue(LastDate) || shouldReDownload) {

					// If the news date compares below the re-download date, the re-download date
					// is the one saved after the download.
					if (CommonFunctions.HasValue(date) && CommonFunctions.HasValue(reDownloadDate)
							&& CommonFunctions.compareDate(date, reDownloadDate) < 0) {
						date = reDownloadDate;
					}

					// The chosen date travels on the download callback's object, so it is written
					// to preferences only after the response arrives.
					startDrawingNews.object = date;
					getFromSrever();

				} else {
					if (MainFragment.insaved) {
						BindSaveNewList();
					} else {
						BindNews();
					}
				}

			} catch (Exception e) {
			}
		}
	};

	private RunnableResponce startDrawingNews = new RunnableResponce() {

		public void run() {

			try {
				// The date is stored only on success with a String payload. After a failure the
				// old date stays, so the next launch downloads again, while binding still runs to
				// show whatever is stored.
				if (isSuccess && object != null && object instanceof String) {
					SaveToPref(getResourceString(R.string.GetNews), object.toString());
				}
			} catch (Exception e) {
			}

			if (MainFragment.insaved) {
				BindSaveNewList();
			} else {
				BindNews();
			}

		}
	};

	/**
	 * insaved is restored before the superclass handles the restored state.
	 */
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			insaved = savedInstanceState.getBoolean("insaved");
		}
		super.onViewStateRestored(savedInstanceState);
	}

	public void onSaveInstanceState(Bundle outState) {

		outState.putBoolean("insaved", insaved);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		trackView("News");
		initUI();
		ExecuteEvent();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		BindSavedNewsCount(getContext());
		super.onResume();
	}

	public void initUI() {
		fromModule = 7;
		LLSaved = getActivity().findViewById(R.id.LLSaved);
		LLSaved.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the selection first means the saved list opens with nothing selected.
				// The list opens only when at least one saved entry exists.
				LastID = "";
				lastid = -1;
				NewsSelectedDB n = new NewsSelectedDB(getContext());
				int count = n.GetCount();
				n.close();
				if (count > 0) {
					BindSaveNewList();
				}


			}
		});

	}
	
	public void BindNews()
	{
		FetchNewsParser sp=new FetchNewsParser(getContext());		
		Bind(sp.Fetch());		
		sp.close();							
		insaved=false;
		ShowSaved=true;	
		BindSavedNewsCount(getContext());

		// The NullPointerException catch covers a detached fragment (getActivity() null) or
		// missing header views.
		try {
			getActivity().findViewById(R.id.back).setVisibility(View.GONE);
			getActivity().findViewById(R.id.imgMenu).setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
		}

	}
	
	public void BindSaveNewList()
	{						
		NewsSelectedDB n=new NewsSelectedDB(getContext());
		Bind(n.NewsFetch());
		n.close();
		insaved=true;		
		ShowSaved = false;
		BindSavedNewsCount(getContext());
		ShowBackButtonInBoth();
	}	
	
	/**
	 * The first network step: the smart-sync response feeds startNews, and only that callback can
	 * trigger the news download.
	 */
	private void ExecuteEvent()
	{		 
		
		WSResponce WS=new WSResponce(getContext());
		WSRequest wreqL = new WSRequest((Constants.WSUrl + "/GetData"), "SMK_news", startNews, WSResponce.METHOD_POST);
		String params = CommonFunctions.getSmartSyncParam("");
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetSmartSync), "", params);
		wreqL.AddParameters("request body", requestBody);
		wreqL.SetUploadJsonResponce(true);
		WS.AddRequest(wreqL);
		WS.Start();
	}
	
	public void ShowButtons()
	{
		BindSavedNewsCount(getContext());	
		super.ShowButtons();
	}

	@Override
	public boolean performBack() {

        setHeader(Header);
		super.performBack();


		// An open item (LastID set) is closed in one of three ways. A phone on the full list just
		// restores the list header, a tablet on the saved list returns to the full list, and
		// otherwise the saved list is reloaded if it still has entries, else the full list is
		// shown.
		if (CommonFunctions.HasValue(LastID)) {

			if (!insaved && !isTablet) {
				LastID = "";
				lastid = -1;
				ShowSaved = true;
				BindSavedNewsCount(getContext());
				getActivity().findViewById(R.id.back).setVisibility(View.GONE);
				getActivity().findViewById(R.id.imgMenu).setVisibility(View.VISIBLE);


			} else if (insaved && isTablet) {
				LastID = "";
				lastid = -1;
				BindNews();
			} else {

				LastID = "";
				lastid = -1;
				NewsSelectedDB n = new NewsSelectedDB(getActivity());
				int count = n.GetCount();
				if (count > 0) {
					refreshAndSetPosition();
				} else {
					BindNews();
				}
			}
			return true;
		} else {




			// With no open item, back from the saved list returns to the full list and is
			// consumed. Back from the full list returns false so the host handles it.
			if (insaved) {
				LastID = "";
				lastid = -1;
				BindNews();
				return true;
			} else {
				return false;
			}
		}

	}

	void getFromSrever() {
		FetchNewsParser sp = new FetchNewsParser(getContext());
		// The parser is attached as the request's database object with DeleteAllBeforeInsert set,
		// so the response is written through it.
		sp.DeleteAllBeforeInsert = true;
		WSResponce WS = new WSResponce(getContext());
		WSRequest wreqL = new WSRequest(Constants.WSUrl + "/GetData", "", startDrawingNews,WSResponce.METHOD_POST);
		String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetNews), "", "");
		wreqL.AddParameters("request body", requestBody);
		wreqL.SetUploadJsonResponce(true);
		wreqL.SetdatabaseObj(sp);
		WS.AddRequest(wreqL);
		WS.Start();

	
	}

	@Override
	public void OnListItemClick(Object o) {
	
		// Phones always open the detail without the saved button. A tablet that isn't showing that
		// button refreshes the saved list first.
		if(!isTablet){
			ShowSaved = false;
		}
		
		if (!ShowSaved && isTablet) {
            refreshAndSetPosition();
		}
		
		BindSavedNewsCount(getContext());

		if (isTablet) {
			showDialogFragment(7, (FetchNews)o,"",Header);
		} else {
			((ImageView) getActivity().findViewById(R.id.imgShare))
					.setVisibility(View.GONE);
			LoadDetailFragment(new NewsDetail().newInstance((FetchNews) o, "",
					ShowSaved));

		}

		super.OnListItemClick(o);
	}

	public void refreshAndSetPosition() {
		BindSaveNewList();

		// Example: with firstPos 4 and position 4, the selection moves to 3. With position equal
		// to lastPos it moves to 5, otherwise it stays at 4.
		if (position == firstPos) {
			twListView.setSelection(firstPos - 1);
		} else if (position == lastPos) {
			twListView.setSelection(firstPos + 1);
		} else {
			twListView.setSelection(firstPos);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 100 returning OK reloads the saved list while entries remain, and otherwise
		// navigates back.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			NewsSelectedDB n = new NewsSelectedDB(getActivity());
			int count = n.GetCount();

			if (count > 0) {

				BindSaveNewList();
			} else {
				performBack();
			}

		} else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			
			BindSaveNewList();

		} else if (resultCode == Activity.RESULT_OK && requestCode == Constants.Login && detail != null) {
			detail.performOncreate();
		}
	}

	@Override
	public Object GetObectClicked(Cursor c) {
		return FetchNewsParser.CursorToObj(c,true);
	}

	@Override
	public Object GetObjFromID(String ID) {
		// The lookup source follows the current mode. Saved entries come from NewsSelectedDB and
		// the rest from the main news store.
		Cursor c= null;
		if(insaved){
			NewsSelectedDB n=new NewsSelectedDB(getContext());
			c=	n.NewsFetch(ID);
			n.close();
		}else{
			FetchNewsParser sp=new FetchNewsParser(getContext());
			c=sp.FetchFromID(ID);
			sp.close();
		}
		return FetchNewsParser.CursorToObj(c,false);
	}

}
