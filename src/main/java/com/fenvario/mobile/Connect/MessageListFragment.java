/*
 * Shows a searchable, indexed list of connect messages read from the local messages database
 * through a cursor adapter, and opens a detail view for a tapped row. The FromEvent argument sets
 * event mode, which changes the header, the query and which access checks apply. Login, logout,
 * event binding, resume after an opt-out change, back navigation and tab clicks all lead into
 * PerformLoginLogout or Rebind. PerformLoginLogout either locks the list behind a message or
 * rebinds it. Rebind reuses the current adapter under some conditions and otherwise builds a new
 * one.
 */
package com.fenvario.mobile.Connect;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fenvario.mobile.Adapter.MessageAdapter;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MainMenuDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.BaseConnectDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.IndexableListView;
import com.fenvario.mobile.utility.SearchListner;

public class MessageListFragment extends BaseConnectDetailFragment implements View.OnClickListener {
    /**
     * Static, so the last query is shared by every instance; executeSearch compares against it to
     * skip repeat queries, and OnTabClick resets it to empty.
     */
    public static String Search = "";
    private static final String TAG = MessageListFragment.class.getSimpleName();
    private IndexableListView list;
    private LinearLayout LLTitle;
    private MessageAdapter adapter;
    private boolean FromEvent;
    private Requests popup;
    /**
     * Set false by the locked branch of PerformLoginLogout and true by the other branch;
     * performBack only delegates to the base class while it is true.
     */
    private boolean isAuthorized = true;
    /**
     * Snapshot of isOptOut taken in onViewCreated and refreshed by isOptOutChanged, so onResume
     * can detect a change made while the fragment was away.
     */
    private boolean prevOptOutValue = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before the base onCreate is called, so the value is already in place when that
        // call runs.
        is5050View = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the mode written by onSaveInstanceState, so a recreated fragment keeps
            // event or non-event behaviour.
            FromEvent = savedInstanceState.getBoolean("FromEvent");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("FromEvent", FromEvent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Missing arguments mean non-event mode.
        FromEvent = (getArguments() != null) ? getArguments().getBoolean("FromEvent") : false;
        SubModule = FromEvent ? "Connect" : "";
        // Inflating with a null parent means the root's XML layout params are not applied, which
        // is why match_parent params are set explicitly on the next line.
        View view = inflater.inflate(R.layout.connect_list, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        detail = null;
        return view;
    }

    /**
     * An instance method that puts arguments on this object and returns it. It must be called on a
     * newly built fragment before it is attached. The empty USERID means no row is preselected.
     */
    public MessageListFragment newInstance(boolean FromEvent) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("FromEvent", FromEvent);
        bundle.putInt("CurrentList", 1);
        bundle.putString("USERID", "");
        setArguments(bundle);
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Baseline for isOptOutChanged.
        prevOptOutValue = isOptOut();

        LLTitle = (LinearLayout) view.findViewById(R.id.LLTitle);
        list = (IndexableListView) view.findViewById(R.id.indexList);
        list.setVisibility(View.VISIBLE);
        list.setDivider(GetDrawable(R.drawable.item_divider));
        list.setDividerHeight(2);
        list.SetSearchMessage(getMessage(getContext(), "enterSomething"));
        list.SetSearchHint(getMessage(getContext(), "APP_Search"));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });
        list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        list.setVerticalFadingEdgeEnabled(false);
        list.setFastScrollEnabled(true);
        list.setCacheColorHint(0);
        list.setSearchListner(new SearchListner() {
            @Override
            public void onSearch(String query, boolean fromButton) {
                executeSearch(query);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions run one ahead of cursor rows, so tapping position 3 reads cursor
                // row 2. The cursor's earlier position is saved and restored at the end so the
                // adapter's cursor is left where it was.
                if (adapter != null && adapter.getCursor() != null) {
                    Cursor c = adapter.getCursor();
                    int pos = c.getPosition();
                    c.moveToPosition(position - 1);
                    String ID = "";
                    // Message rows are keyed by USERID, all other rows by ID.
                    if (adapter.Type == MessageAdapter.Message)
                        ID = MainDB.getString(c, "USERID");
                    else
                        ID = MainDB.getString(c, "ID");
                    // On tablets, tapping the row whose detail is already open does nothing, so
                    // the same detail pane is not rebuilt.
                    if (isTablet && LastID.equalsIgnoreCase(ID))
                        return;
                    LastID = ID;
                    if (adapter.Type == MessageAdapter.Message)
                        addview(LastID, MainDB.getString(c, "FULL_NAME"),
                                false);
                    else if (adapter instanceof MessageAdapter)
                        addview(LastID, getMessage(getContext(), "APP_Profile"),
                                MainDB.getBoolean(c, "IS_COMPANY_RECORD"));
                    // Passes the cursor row offset by 500 along with the chosen ID, so tapping
                    // position 3 sends 502.
                    adapter.SetSelection(500 + position - 1, LastID);
                    c.moveToPosition(pos);
                }
            }
        });
        if (getArguments() != null) {
            FromEvent = getArguments().getBoolean("FromEvent");
            // Ads stay on in event mode or on phones and are off only on tablets outside event
            // mode. This overrides the false written in onCreateView.
            AppSharedPref.putBoolean(AppSharedPref.showAdds, FromEvent
                    || !isTablet);
            // Restores the preselected row; Rebind reopens its detail when no detail is shown.
            LastID = getArguments().getString("USERID");
            getArguments().getInt("CurrentList");
        }
    }

    /**
     * In event mode the header is a fixed message. Otherwise it is the menu database name for
     * CONNECT, or "Connect" when that name has no value.
     */
    void SetDefaultHeader() {
        if (FromEvent)
            Header = getMessage(getContext(), "APP_Connections");
        else {
            // Opened only to read the name and closed before the header is applied.
            MainMenuDB mdb = new MainMenuDB(getContext());
            Header = CommonFunctions.HasValue(mdb.FetchName("CONNECT")) ? mdb
                    .FetchName("CONNECT") : "Connect";
            if (!isEventConnectVisible() && FromEvent) {
                Header = getMessage(getContext(), "APP_Attendees");
            }
            mdb.close();
        }
        setHeader(Header);
    }

    @Override
    public void PerformLoginLogout() {
        if (getContext() != null) {
            // Locks the list in three cases: no user ID, event mode without registration, or
            // non-event mode with opt-out. The message below is chosen in the same order, and a
            // missing login also launches the login screen.
            if (!CommonFunctions.HasValue(GetUserID()) || (FromEvent && !isREGInEvent())
                    || (!FromEvent && isOptOut())) {
                SetDefaultHeader();
                if (!FromEvent)
                    ShowMenuButton();
                boolean loggedin = CommonFunctions.HasValue(GetUserID());
                String Message = "";
                if (!loggedin) {
                    Message = "ConnectLoginRequire";
                    startLoginActivityForResult();
                } else if (!isREGInEvent() && FromEvent)
                    Message = "NotRegInSession";
                else if (!FromEvent && isOptOut())
                    Message = "optOutForConnect";
                // Clears the selection and the adapter field, so the next Rebind after access is
                // granted builds a new adapter.
                isAuthorized = false;
                is5050View = false;
                CurrentTab = -1;
                LastID = "";
                list.SetNoItemMessage(getMessage(getContext(), Message));
                list.ShowHideSearchBar(false);
                list.setFastScrollEnabled(false);
                adapter = null;
                if (LLTitle != null)
                    LLTitle.setVisibility(View.GONE);
            } else {
                is5050View = false;
                isAuthorized = true;
                isOptOut();
                if (LLTitle != null)
                    LLTitle.setVisibility(View.VISIBLE);
                list.setFastScrollEnabled(true);
                // The view mode is set before SetView rebinds the list.
                Set5050View();
                SetView();
            }
        }
    }

    void SetView() {
        Rebind();
    }

    public void executeSearch(String search) {
        // The comparison ignores case, so changing only the letter case does not query again.
        // Dropping the adapter makes Rebind build a new one.
        if (!Search.equalsIgnoreCase(search)) {
            Search = search;
            adapter = null;
            Rebind();
        }
    }

    public void updateCount() {
        if (getHomeInstance() != null)
            getHomeInstance().showAlertCount();
    }

    @Override
    public boolean performBack() {
        // Returns whether back was handled. An unauthorized fragment always returns false.
        boolean succ = false;
        if (isAuthorized) {
            succ = super.performBack();
            if (!isTablet) {
                detail = null;
                LastID = "";
            }
            if (succ && !FromEvent)
                ;
            else if (!succ && !isTablet) {
                CurrentTab = 1;
                Header = "";
                adapter = null;
                SetView();
                SetDefaultHeader();
                ShowMenuButton();
                succ = true;
            } else if (!succ && !isTablet)
                detail = null;
            updateCount();
        }
        return succ;
    }

    /**
     * Tablets use the Contacts header. Phones use the mode-based default.
     */
    void SetDefaultVIew() {
        detail = null;
        if (isTablet) {
            Header = getMessage(getContext(), "APP_Contacts");
            setHeader(Header);
        } else
            SetDefaultHeader();
        if (!FromEvent || isTablet)
            ShowMenuButton();
    }

    @Override
    public void performOncreate() {
    }

    void addview(String ID, String Header, boolean isCompany) {
        // An empty ID passes null to ShowDetailView instead of a detail fragment.
        hideSearchHeader();
        ShowDetailView(CommonFunctions.HasValue(ID) ? new MessageDetail().newInstance(ID) : null, Header);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Switches to requests: clears the selection and adapter, sets the Request header,
            // rebinds, then asks the server for requests.
            case R.id.LLMessages:
                LastID = "";
                detail = null;
                adapter = null;
                Header = getMessage(getContext(), "APP_Request");
                setHeader(Header);
                CurrentTab = -1;
                SetView();
                GetReqFromServer(null);
                break;
        }
    }

    void performShowHideViews() {
        ShowBackButtonInBoth();
    }

    @Override
    public void PerformLogin() {
        // Dropping the tablet detail lets the Rebind reached through PerformLoginLogout reopen
        // LastID, because Rebind only does that when detail is null.
        if (isTablet)
            detail = null;
        PerformLoginLogout();
        super.PerformLogin();
    }

    @Override
    public void goEventBind() {
        PerformLoginLogout();
        super.goEventBind();
    }

    @Override
    public void PerformLogout() {
        PerformLoginLogout();
        super.PerformLogout();
    }

    public void Rebind() {
        // A visible requests popup is refreshed along with the list.
        if (popup != null && popup.isVisible())
            popup.Rebind();
        Cursor c = null;
        try {
            String Name = "";
            // Opted-out non-event mode leaves the cursor null, so the empty branch below shows the
            // opt-out message.
            if (!FromEvent && isOptOut())
                ;
            else {
                AndroidLog.e(TAG, "----Start----");
                MessagesDB cdb = new MessagesDB(getContext());
                c = cdb.getConnectMessageList(Search, FromEvent);
                cdb.close();
            }
            list.SetNoItemMessage("");
            list.ShowHideSearchBar(true);
            // Keeps the existing adapter when its cursor has rows, or in event mode when the user
            // is not registered. Otherwise a new adapter is built below.
            if ((adapter != null && adapter.getCursor() != null && adapter.getCursor().getCount() != 0)
                    || adapter != null && FromEvent && (!isREGInEvent() || !FromEvent)) {
                if (adapter.Type != MessageAdapter.Message) {
                    adapter.SetisReceiveReq(false);

                    // Non-message adapters get a callback that runs Rebind again, so the list
                    // refreshes after the adapter's own action completes.
                    adapter.SetRunnableResponce(new RunnableResponce() {
                        @Override
                        public void run() {
                            Rebind();
                            super.run();
                        }
                    });
                }
                adapter.changeCursor(c);
                AndroidLog.e(TAG, "----End----");
            } else {
                // A new adapter always starts in Message mode, and any active search text is put
                // back into the search bar.
                adapter = new MessageAdapter(getContext(), c, brandcolor);
                adapter.ChangeType(MessageAdapter.Message);
                adapter.SetisReceiveReq(false);
                if (CommonFunctions.HasValue(Search))
                    list.SetSearchText(Search);
                list.setAdapter(adapter);
            }
            // With rows to show, and registration when in event mode: if no detail is open, the
            // detail for LastID is reopened and that row is selected. An empty LastID selects
            // nothing.
            if (c != null && c.getCount() > 0 && (!FromEvent || (isREGInEvent() && FromEvent))) {
                c.moveToFirst();
                if (detail == null) {
                    String ID = "";
                    if (CommonFunctions.HasValue(LastID))
                        ID = LastID;
                    if (CommonFunctions.HasValue(ID))
                        addview(ID, Name, false);
                    adapter.SetSelection(ID);
                }
            } else {
                // The search bar stays visible only when a search is active. A search with no hits
                // shows the no-result text instead of the login, registration or opt-out reason.
                list.ShowHideSearchBar(CommonFunctions.HasValue(Search));
                String Message = getMessage(getContext(), "noRecord");

                if (!CommonFunctions.HasValue(GetUserID()))
                    Message = getMessage(getContext(), "ConnectLoginRequire");
                else if (!isREGInEvent() && FromEvent)
                    Message = getMessage(getContext(), "NotRegInSession");
                else if (!FromEvent && isOptOut())
                    Message = getMessage(getContext(), "optOutForConnect");
                list.SetNoItemMessage(CommonFunctions.HasValue(Search) ? getMessage(
                        getContext(), "APP_No_Result") : Message);
                list.setFastScrollEnabled(true);
                // Drops the adapter so the next Rebind builds a new one.
                adapter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateCount();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void OnTabClick(int Tab) {
        // A tab click always rebuilds the adapter and clears the search. The selection is also
        // cleared when Tabclicked is set.
        adapter = null;
        if (Tabclicked) {
            LastID = "";
            detail = null;
        }
        if (!CommonFunctions.HasValue(Header))
            SetDefaultHeader();
        // The view may not exist yet, so the rebind waits until the list is created.
        if (list != null) {
            Search = "";
            list.SetSearchText("");
            Rebind();
        }
        super.OnTabClick(Tab);
    }

    private boolean isOptOutChanged() {
        // Reports each change only once. For example, with a stored false and a current true it
        // returns true and stores true, and the next call returns false.
        boolean changed = !(prevOptOutValue == isOptOut());
        prevOptOutValue = isOptOut();
        return changed;

    }

    @Override
    public void onResume() {
        // An opt-out change made elsewhere rebuilds the header and access state as if the tab had
        // been clicked.
        if (isOptOutChanged()) {
            Tabclicked = true;
            SetDefaultHeader();
            PerformLoginLogout();
        }
        super.onResume();
    }

    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();
        // The menu button shows on the root tab or on the Group tab when ConnectFeedFragment is on
        // top. Otherwise tablets get a back button.
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("")
                || (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("Group")
                && getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof ConnectFeedFragment))
            getHomeInstance().ShowMenuButton();
        else if (isTablet)
            getHomeInstance().ShowBackButton();
    }

    @Override
    public void ShowButtons() {
        // Same ads rule as in onViewCreated: on in event mode or on phones.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, FromEvent || !isTablet);
        super.ShowButtons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
        super.onTabFragmentPresented(presentReason);
        // On return from a pushed fragment, phones clear the selection before rebinding. Tablets
        // keep theirs so the open detail stays.
        if (presentReason == TabStacker.PresentReason.BACK) {
            if (!isTablet) {
                detail = null;
                LastID = "";
            }
            Rebind();
        }
    }
}
