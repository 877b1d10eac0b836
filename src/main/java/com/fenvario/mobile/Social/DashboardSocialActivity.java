/*
 * Lists social media entries, using either the stored rows or a fresh server download depending on
 * sync dates. onViewCreated starts a GetSmartSync request. Its callback startMore compares the
 * date last saved in preferences with the server's SOCIAL date and re-download date. If the local
 * data counts as newer and no re-download is due, startDrawingSocial binds the stored rows at
 * once; otherwise getFromSrever downloads GetSocial into SocialDetailParser, and the same callback
 * saves the new date and binds. Clicking an item opens an RSS item list, a web page or a feed view
 * depending on the item.
 */
package com.fenvario.mobile.Social;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.ShowWebViewActivity;
import com.fenvario.mobile.bean.SocialDetail;
import com.fenvario.mobile.parser.GetSynkDate;
import com.fenvario.mobile.parser.SocialDetailParser;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.ListDetailView;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.TwitterFeeds;

public class DashboardSocialActivity extends ListDetailView {
	/**
	 * Detail fragment currently open on phones; performBack gives it the first chance to handle
	 * back.
	 */
	private MainFragment show;
	private SocialDetail socialItem;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		trackView("Social");
		// The sync request is started before the base onViewCreated runs.
		initializeViewsAndSetListeners();
		ShowMenuButton();
		super.onViewCreated(view, savedInstanceState);
	}

    public void initializeViewsAndSetListeners() {
        fromModule = 6;
        ExecuteEvent();
    }


    private void ExecuteEvent() {
        WSResponce WS = new WSResponce(getContext());
        WSRequest wreqL = new WSRequest(Constants.WSUrl + "/GetData", "",
                startMore, WSResponce.METHOD_POST);
        String params = CommonFunctions.getSmartSyncParam("");

        String requestBody = CommonFunctions.getRequestBody(
                getString(R.string.GetSmartSync), "", params);
        wreqL.AddParameters("request body", requestBody);
        wreqL.SetUploadJsonResponce(true);

        WS.AddRequest(wreqL);
        WS.Start();
    }

    private RunnableResponce startMore = new RunnableResponce() {

        @Override
        public void run() {
            try {
                String date = "";
                String reDownloadDate = "";

                // With an empty response both dates stay empty, which leaves fromlocal false and
                // forces a server download.
                if (CommonFunctions.HasValue(Response)) {
                    GetSynkDate obj = new GetSynkDate(Response);

                    date = obj.GetDate("SOCIAL");
                    reDownloadDate = obj
                            .GetReDownloadDate("SOCIAL");
                }

                String LastDate = getFromPref(getResourceString(
                        R.string.GetSocial, DashboardSocialActivity.this));

                boolean fromlocal = false;
                // fromlocal needs both the saved date and the server date; if either is missing
                // the list is downloaded again.
                if (CommonFunctions.HasValue(LastDate)
                        && CommonFunctions.HasValue(date))
                    fromlocal = (CommonFunctions.compareDate(LastDate, date) > 0);

                boolean shouldReDownload = false;
                if (CommonFunctions.HasValue(LastDate)
                        && CommonFunctions.HasValue(reDownloadDate))
                    shouldReDownload = (CommonFunctions.compareDate(LastDate,
                            reDownloadDate) < 0);

                // The stored rows are used only when they count as newer and no re-download is
                // due.
                if (fromlocal && CommonFunctions.HasValue(LastDate)
                        && !shouldReDownload) {
                    startDrawingSocial.run();
                } else {
                    // When compareDate places the server date below the re-download date, the
                    // re-download date is the one saved, so the saved date no longer falls below
                    // it at the next check.
                    if (CommonFunctions.HasValue(date)
                            && CommonFunctions.HasValue(reDownloadDate)
                            && CommonFunctions.compareDate(date, reDownloadDate) < 0) {

                        date = reDownloadDate;
                    }

                    // The date rides along on the callback's object and is saved to preferences
                    // only when the download succeeds.
                    startDrawingSocial.object = date;
                    getFromSrever();
                }
            } catch (Exception ex) {

            }
        }
    };

    private void getFromSrever() {
        SocialDetailParser sp = new SocialDetailParser(getContext());
        // The downloaded rows replace the stored social rows instead of being added to them.
        sp.DeleteAllBeforeInsert = true;
        WSResponce WS = new WSResponce(getContext());
        WSRequest wreqL = new WSRequest(Constants.WSUrl + "/GetData", "",
                startDrawingSocial, WSResponce.METHOD_POST);
        String requestBody = CommonFunctions.getRequestBody(
                getString(R.string.GetSocial), "", "");

        wreqL.AddParameters("request body", requestBody);
        wreqL.SetUploadJsonResponce(true);
        wreqL.SetdatabaseObj(sp);

        WS.AddRequest(wreqL);
        WS.Start();
    }


    private RunnableResponce startDrawingSocial = new RunnableResponce() {
        @Override
        public void run() {
            // A failed request saves no date, but the stored rows are still bound below, so
            // earlier data stays visible.
            if (isSuccess) {
                if (object != null && object instanceof String) {
                    SaveToPref(
                            getResourceString(R.string.GetSocial,
                                    DashboardSocialActivity.this), object
                                    .toString());
                }
            }

            SocialDetailParser sp = new SocialDetailParser(getContext());
            Bind(sp.Fetch());
            sp.close();
        }
    };

    @Override
    public void OnListItemClick(Object o) {
        socialItem = (SocialDetail) o;
        // An RSS_COUNT other than "0" opens the feed's item list; otherwise a valid MEDIA_URL
        // opens as a web page, and any other URL goes to the feed view. Tablets show these as
        // dialogs, phones load them as detail fragments.
        if (isTablet) {
            if (!socialItem.RSS_COUNT.equals("0"))
                showDialogFragment(6, (SocialDetail) o, null, Header);
            else if (isValidURL(socialItem.MEDIA_URL)) {
                showDialogFragment(12, null, socialItem.MEDIA_URL, Header);
            } else
                showDialogFragment(6, null, socialItem.MEDIA_URL, Header);
        } else {
            if (!socialItem.RSS_COUNT.equals("0")) {
                show = new SocialItemDetailActivity().newInstance(socialItem);
                show.Header = socialItem.MEDIA_NAME;
                LoadDetailFragment(show);
            } else if (isValidURL(socialItem.MEDIA_URL)) {
                // Any open detail is dismissed before the web view replaces it.
                if (show != null)
                    show.dismiss();
                show = new ShowWebViewActivity().newInstance(socialItem.MEDIA_URL, Header, socialItem.MEDIA_ID);
                LoadDetailFragment(show);
                trackView("Social Details");
            } else {
                show = new TwitterFeeds().newInstance(socialItem.MEDIA_URL);
                show.Header = Header;
                trackView("Social Details");
                LoadDetailFragment(show);
            }
        }
    }

    /**
     * The open detail takes back first: an RSS feed showing one of its items shows its item list
     * again. Otherwise the base back runs.
     */
    @Override
    public boolean performBack() {
        if (show != null && show.performBack())
            return true;
        return super.performBack();
    }

    @Override
    public Object GetObectClicked(Cursor c) {
        return SocialDetailParser.CursorToObj(c);
    }


    @Override
    public Object GetObjFromID(String ID) {
        // Looks up a single row by its ID and turns it into a SocialDetail through the same
        // converter used for clicks.
        SocialDetailParser sp = new SocialDetailParser(getContext());
        Cursor c = sp.FetchFromID(ID);
        sp.close();
        return SocialDetailParser.CursorToObj(c);
    }


}
