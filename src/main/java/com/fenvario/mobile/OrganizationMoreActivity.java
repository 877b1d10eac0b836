/*
 * Fragment listing the "More" items for one module, drawn either from local MoreParser data or
 * from a fresh download. ExecuteEvent sends a smart-sync request, and its reply goes to startMore,
 * which reads the MORE sync date and re-download date. startMore compares these with the date
 * saved under R.string.GetMore to decide whether to download again. A download through
 * getFromSrever passes a MoreParser with DeleteAllBeforeInsert set and ends in startDrawing, which
 * saves the new date on success and binds the rows for Module. Item clicks show the item's URL, or
 * its contents when the URL is not valid, in a dialog on tablets or a detail web view on phones.
 */
package com.fenvario.mobile;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.bean.EventMoreDetail;
import com.fenvario.mobile.parser.GetSynkDate;
import com.fenvario.mobile.parser.MoreParser;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.ListDetailView;

public class OrganizationMoreActivity extends ListDetailView {

	private EventMoreDetail event;
	private String Module;
	private ShowWebViewActivity show;

	/**
	 * Stores Module in this same object's arguments and returns it, rather than creating a new
	 * fragment; onViewCreated reads the value back.
	 */
	public OrganizationMoreActivity newInstance(String Module) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("Module", Module);
		OrganizationMoreActivity fragment = this;
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		trackView("More");
		Module = getArguments().getString("Module");
		initializeViewsAndSetListeners();
		ShowMenuButton();
		super.onViewCreated(view, savedInstanceState);
	}

	private void initializeViewsAndSetListeners() {
		fromModule = 5;
		ExecuteEvent();
	}

	private RunnableResponce startMore = new RunnableResponce() {
		@Override
		public void run() {
			try {
				String date = "";
				String reDownloadDate = "";
				if (CommonFunctions.HasValue(Response)) {
					GetSynkDate obj = new GetSynkDate(Response);
					date = obj.GetDate("MORE");
					reDownloadDate = obj.GetReDownloadDate("MORE");
				}
				String LastDate = getFromPref(getResourceString(R.string.GetMore));
				boolean fromlocal = false;
				if ((CommonFunctions.HasValue(LastDate))
						&& (CommonFunctions.HasValue(date))) {
					// Local data is used only when compareDate ranks the saved date above the
					// server's MORE date; a missing date, or a saved date below the re-download
					// date, forces a download.
					if (CommonFunctions.compareDate(LastDate, date) > 0)
						fromlocal = true;
				}
				boolean shouldReDownload = false;
				if (CommonFunctions.HasValue(LastDate) && CommonFunctions.HasValue(reDownloadDate)) {
					//if Last downloaded date is below ReDownload date then it redownloads the info.
					if (CommonFunctions.compareDate(LastDate, reDownloadDate) < 0) {
						shouldReDownload = true;
					}
				}
				if (!fromlocal || !CommonFunctions.HasValue(LastDate) || shouldReDownload) {

					if (CommonFunctions.HasValue(date) && CommonFunctions.HasValue(reDownloadDate)
							&& CommonFunctions.compareDate(date,reDownloadDate) < 0) {
						// When the server date is below the re-download date, the re-download date
						// is saved instead, so that the same re-download date does not trigger
						// another download next time.
						date = reDownloadDate;
					}

					// The date travels in startDrawing.object and is saved there only after a
					// successful download.
					startDrawing.object = date;
					getFromSrever();
				} else {
					startDrawing.run();
				}
			} catch (Exception e) {
			}
		}
	};

	private RunnableResponce startDrawing = new RunnableResponce() {
		@Override
		public void run() {
			// Saving only on success keeps the old date, so a failed download is tried again on
			// the next sync.
			if (isSuccess && object != null && object instanceof String)
				SaveToPref(getResourceString(R.string.GetMore),
						object.toString());
			MoreParser mp = new MoreParser(getContext());
			Bind(mp.Fetch(Module));
			mp.close();
		}
	};

	private void ExecuteEvent() {
		WSResponce WS = new WSResponce(getContext());
		WSRequest wreqL = new WSRequest(Constants.WSUrl + "/GetData",
				"SMK_MORE", startMore, WSResponce.METHOD_POST);

		String params = CommonFunctions.getSmartSyncParam("");
		String requestBody = CommonFunctions.getRequestBody(
				getString(R.string.GetSmartSync), "", params);

		wreqL.AddParameters("request body", requestBody);
		wreqL.SetUploadJsonResponce(true);
		WS.AddRequest(wreqL);
		WS.Start();
	}

	private void getFromSrever() {
		MoreParser em = new MoreParser(getContext());
		em.DeleteAllBeforeInsert = true;
		WSResponce WS = new WSResponce(getContext());
		WSRequest wreqL = new WSRequest(Constants.WSUrl + "/GetData",
				"", startDrawing, WSResponce.METHOD_POST);
		String params = "";
		String requestBody = CommonFunctions.getRequestBody(
				getString(R.string.GetMore), "", params);

		wreqL.AddParameters("request body", requestBody);
		wreqL.SetUploadJsonResponce(true);
		wreqL.SetdatabaseObj(em);
		WS.AddRequest(wreqL);
		WS.Start();
	}

	@Override
	public void OnListItemClick(Object o) {
		ShowBackButtonInMobile();
		event = (EventMoreDetail) o;
		// An open detail view is backed out of and dismissed before the next one is shown, so only
		// one stays open.
		if (show != null) {
			show.performBack();
			show.dismiss();
		}
		// Tablets show the item in dialog fragment 12 with the list Header; phones load a
		// ShowWebViewActivity carrying the title and ID into the detail pane.
		if (isTablet) {
			showDialogFragment(12, null, (isValidURL(event.URL)?event.URL
					:event.Contents),
					Header);
		} else {
			show = new ShowWebViewActivity().newInstance((isValidURL(
					event.URL) ? event.URL : event.Contents),
					event.Title,event.ID);
			LoadDetailFragment(show);
		}
		trackView("More Details");
	}

	@Override
	public Object GetObectClicked(Cursor c) {
		return MoreParser.CursorToObj(c);
	}

	@Override
	public Object GetObjFromID(String ID) {
		MoreParser mp = new MoreParser(getContext());
		Cursor c = mp.FetchFromID(ID);
		mp.close();
		return MoreParser.CursorToObj(c);
	}

}
