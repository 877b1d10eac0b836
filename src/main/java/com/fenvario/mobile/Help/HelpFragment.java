/*
 * Lists help topics and opens the selected one for reading. On view creation, a POST to the
 * GetData service starts with a GetHelpParser as its database object. Its startDrawing callback
 * opens another GetHelpParser, binds the fetched cursor to the list and closes the parser. A
 * clicked row becomes a GetHelp object. Its URL, or its content when the URL is not valid, then
 * goes to a dialog on tablets or to a detail fragment on phones.
 */
package com.fenvario.mobile.Help;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.ShowWebViewActivity;
import com.fenvario.mobile.bean.GetHelp;
import com.fenvario.mobile.parser.GetHelpParser;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.ListDetailView;

public class HelpFragment extends ListDetailView {
    private ShowWebViewActivity show;

    RunnableResponce startDrawing = new RunnableResponce() {
        @Override
        public void run() {
            GetHelpParser hp = new GetHelpParser(getContext());
            Bind(hp.Fetch());
            hp.close();

        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The request is started before super.onViewCreated runs.
        initializeViewsAndSetListeners();
        ShowMenuButton();
        AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initializeViewsAndSetListeners() {
        fromModule = 12;
        ExecuteEvent();
    }

    private void ExecuteEvent() {

        GetHelpParser hp = new GetHelpParser(getContext());
        hp.DeleteAllBeforeInsert = true;
        WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "", startDrawing, WSResponce.METHOD_POST);
        WSResponce wsResponce = new WSResponce(getContext());
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetHelp), "", "");
        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);
        req.SetdatabaseObj(hp);
        wsResponce.AddRequest(req);
        wsResponce.Start();
    }

    @Override
    public void OnListItemClick(Object o) {
        GetHelp help = (GetHelp) o;

        // A detail view opened by an earlier click is dismissed before a new one is made.
        if (show != null)
            show.dismiss();

        // Example: a HELP_URL that fails isValidURL is replaced by HELP_CONTENT as the string
        // passed on, on both the tablet and the phone path.
        if (isTablet)
            showDialogFragment(12, null, isValidURL(help.HELP_URL) ? help.HELP_URL : help.HELP_CONTENT, getMessage(getContext(), "APP_Details"));
        else {

            show = new ShowWebViewActivity().newInstance(true, isValidURL(help.HELP_URL) ? help.HELP_URL : help.HELP_CONTENT, getMessage(getContext(), "APP_Details"), help.HELP_ID);
            LoadDetailFragment(show);
        }
    }

    @Override
    public Object GetObectClicked(Cursor c) {

        // Turns the clicked row's cursor into the GetHelp that OnListItemClick casts.
        return GetHelpParser.CursorToObj(c);

    }

    @Override
    public Object GetObjFromID(String ID) {
        GetHelpParser hp = new GetHelpParser(getContext());
        Cursor c = hp.FetchFromID(ID);
        hp.close();
        return GetHelpParser.CursorToObj(c);
    }


}
