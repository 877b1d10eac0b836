/*
 * Shows connection requests in a dialog-style fragment with two tabs, labelled from the
 * "APP_Tab_Received" and "APP_Tab_Sent" messages, and an indexed, searchable list. Rebind loads
 * rows from RequestsDB for the current tab and the current Search text, then sets a ContactAdapter
 * in request mode on the list. The search listener and tab clicks change state and call Rebind,
 * and the adapter's own callback calls Rebind again, so every change reloads the list from the
 * database.
 */
package com.fenvario.mobile.Connect;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.fenvario.mobile.Adapter.ContactAdapter;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.BaseConnectDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.IndexableListView;
import com.fenvario.mobile.utility.SearchListner;

public class Requests extends BaseConnectDetailFragment {

    private IndexableListView list ;
    private ContactAdapter adapter;

    private String Search = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate so they are already in place when the base
        // class's onCreate runs.
        ShowAsDialog = true;
        setHeader = false;

        super.onCreate(savedInstanceState);
    }
    public void onResume() {
        super.onResume();
        // On tablets with a dialog, the window becomes a square whose side is the smaller screen
        // dimension; a 1200x800 screen gives 800x800.
        if(CommonFunctions.isTablet( getContext()) && getDialog()!=null){
            Window window = getDialog().getWindow();
            window.setLayout(Math.min(getScreenHeight(), getScreenWidth()), Math.min(getScreenHeight(), getScreenWidth()));
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On tablets, a touch outside the dialog does not close it.
        if(isTablet)
            getDialog().setCanceledOnTouchOutside(false);

            View layout = inflater.inflate(R.layout.connect_main, null);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ChangeFontSize = false;

        // Turns off the shared showAdds preference each time the view is created.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A CurrentTab of -1 also selects the first tab, so the first tab is selected unless
        // CurrentTab is 1.
        AddTab(R.id.LLTab, getMessage(getContext(), "APP_Tab_Received"), CurrentTab == 0 || CurrentTab == -1);
        AddTab(R.id.LLTab, getMessage(getContext(), "APP_Tab_Sent"), CurrentTab == 1);

        list = (IndexableListView) view.findViewById(R.id.indexList);

        list.SetSearchMessage(getMessage(getContext(), "enterSomething"));
        list.SetSearchHint(getMessage(getContext(), "APP_Search"));

        list.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        list.setVerticalFadingEdgeEnabled(false);
        list.setFastScrollEnabled(true);

        list.setCacheColorHint(0);
        list.setSearchListner(new SearchListner() {
            @Override
            public void onSearch(String search, boolean focus) {
                // The comparison ignores case, so retyping the same text in another case does not
                // reload. The adapter is dropped before Rebind, which builds a new one.
                if(!Search.equalsIgnoreCase(search)) {
                    Search = search;
                    adapter = null;
                    Rebind();
                }
            }
        });
    }

    public void Rebind(){
        try {
            RequestsDB db = new RequestsDB(getContext());
            Cursor c = db.GetRequests(CurrentTab == 1, Search);
            db.close();
            list.SetNoItemMessage("");
            // With no rows, the previous adapter stays on the list and only the empty message
            // changes.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                adapter = new ContactAdapter(getContext(), c, brandcolor);
                adapter.SetRunnableResponce(new RunnableResponce() {
                    @Override
                    public void run() {
                        Rebind();

                        super.run();

                    }
                });
                adapter.ChangeType(ContactAdapter.Request);
                // The adapter gets received mode only on tab 0.
                adapter.SetisReceiveReq(CurrentTab == 0);
                list.setAdapter(adapter);
            } else {
                // With no rows, the search bar stays visible only while search text is present.
                // The message is "no result" for a search and "no record" otherwise.
                list.ShowHideSearchBar(CommonFunctions.HasValue(Search));
                list.SetNoItemMessage(CommonFunctions.HasValue(Search) ? getMessage(getContext(), "APP_No_Result") : getMessage(getContext(), "noRecord"));
            }
        }catch (Exception e){
            // Errors are only printed, and the ad or count step below still runs.
            e.printStackTrace();
        }

        // Phones start ads; tablets instead refresh the count on the list fragment when it is a
        // NewConnectHome.
        if(!isTablet)
            StartAds();
        else if(isTablet && getListFragment() instanceof NewConnectHome)
            ((NewConnectHome) getListFragment()).updateCount();
    }

    @Override
    public void OnTabClick(int Tab) {
        // Reloads the list and then passes the click on to the base class.
        Rebind();
        super.OnTabClick(Tab);
    }
}
