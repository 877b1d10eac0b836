/*
 * Shows a searchable, indexed list of connect contacts, event attendees, messages or connection
 * requests, with a detail pane for the chosen row. Arguments and saved state set FromEvent,
 * inRequest and the starting tab; PerformLoginLogout then either blocks the screen with a message
 * or builds the tabs through SetView, which always ends in Rebind. Rebind picks a cursor by mode,
 * reuses or rebuilds the ContactAdapter, opens a detail through addview and refreshes badges
 * through updateCount. Search, adapter, inRequest, CurrentTab, LastID and detail are shared by all
 * these methods, and setting adapter to null is how callers force Rebind to build a fresh adapter.
 */
package com.fenvario.mobile.Connect;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.Adapter.ContactAdapter;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.ConnectAttendeesDB;
import com.fenvario.mobile.Databases.ConnectContactsDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MainMenuDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.Member.NewMemberProfile;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.BaseConnectDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.IndexableListView;
import com.fenvario.mobile.utility.SearchListner;

public class NewConnectHome extends BaseConnectDetailFragment implements
        View.OnClickListener {
    /**
     * Static, so every instance shares it; it is cleared on view creation, on an authorized
     * refresh and on a tab 0 click, and while it is false OnTabClick calls callConnectWS.
     */
    public static boolean WSCalled = false;

    private LinearLayout LLTab, LLTitle;
    private IndexableListView list;
    /**
     * isAuthorized gates performBack; inRequest switches the list to received and sent requests
     * instead of contacts and messages.
     */
    private boolean isAuthorized = true, inRequest = false;
    private ContactAdapter adapter;
    /**
     * Current filter text; the search listener compares new text against it ignoring case.
     */
    private String Search = "";
    private View LLRequest;
    /**
     * Requests dialog used only on tablets; Rebind refreshes it whenever it is showing.
     */
    private Requests popup;
    private boolean FromEvent;
    /**
     * Last seen isOptOut() value, kept so onResume can tell when the opt-out setting changed.
     */
    private boolean prevOptOutValue = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        is5050View = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Bundle is null on first creation; otherwise the two flags written by onSaveInstanceState
        // are read back under the same keys.
        if (savedInstanceState != null) {
            FromEvent = savedInstanceState.getBoolean("FromEvent");
            inRequest = savedInstanceState.getBoolean("inRequest");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle arg0) {
        arg0.putBoolean("FromEvent", FromEvent);
        arg0.putBoolean("inRequest", inRequest);
        super.onSaveInstanceState(arg0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without arguments the screen runs in non-event mode, and SubModule is "Connect" only in
        // event mode.
        FromEvent = getArguments() != null ? getArguments().getBoolean(
                "FromEvent") : false;
        SubModule = FromEvent ? "Connect" : "";
        View view = inflater.inflate(R.layout.connect_main, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        // Ads are on in event mode or on phones, so only a tablet outside an event gets false.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, FromEvent || !isTablet);
        // Dropping any earlier detail fragment lets Rebind auto-open a row for the new view.
        detail = null;
        return view;
    }

    /**
     * Configures this same instance for event mode (first list, no preselected user) and returns
     * it rather than a new fragment.
     */
    public NewConnectHome newInstance() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("FromEvent", true);
        bundle.putInt("CurrentList", 0);
        bundle.putString("USERID", "");
        setArguments(bundle);
        return this;
    }

    /**
     * Non-event setup; onViewCreated reads CurrentList 2 as request mode and 1 as the messages
     * tab, and USERID as the row to preselect.
     */
    public NewConnectHome newInstance(int CurrentList, String USERID) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("FromEvent", false);
        bundle.putInt("CurrentList", CurrentList);
        bundle.putString("USERID", USERID);
        setArguments(bundle);
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SetDefaultHeader();
        // Snapshot taken here, so the first onResume compares against the opt-out value at view
        // creation.
        prevOptOutValue = isOptOut();
        // LLRequest lives in the activity layout, not in this fragment's view, which is why
        // onDestroy hides it on tablets.
        LLRequest = getActivity().findViewById(R.id.LLMessages);
        LLTab = (LinearLayout) view.findViewById(R.id.LLTab);
        LLTitle = (LinearLayout) view.findViewById(R.id.LLTitle);
        startLoginActivityForResult();
        list = (IndexableListView) view.findViewById(R.id.indexList);
        list.SetSearchMessage(getMessage(getContext(), "enterSomething"));
        list.SetSearchHint(getMessage(getContext(), "APP_Search"));
        if (isTablet) {
            list.setLayoutParams(Titleparam);
        } else {
            list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        list.setVerticalFadingEdgeEnabled(false);
        list.setFastScrollEnabled(true);
        list.setCacheColorHint(0);
        list.setSearchListner(new SearchListner() {

            @Override
            public void onSearch(String search, boolean clear) {
                // Rebinds only when the text really changed, e.g. going from "ann" to "Ann" does
                // nothing; nulling adapter makes Rebind build a new one.
                if (!Search.equalsIgnoreCase(search)) {
                    Search = search;
                    adapter = null;
                    Rebind();
                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // On phones row clicks are ignored in request mode, and clicks are ignored when no
                // cursor is bound.
                if ((!inRequest || isTablet) && adapter != null
                        && adapter.getCursor() != null) {
                    Cursor c = adapter.getCursor();
                    // The cursor position is saved so it can be restored after reading; list
                    // position arg2 is one above the cursor row, e.g. clicked position 3 reads
                    // cursor row 2.
                    int pos = c.getPosition();
                    c.moveToPosition(arg2 - 1);
                    String ID;
                    // Message rows are keyed by the other user's USERID, all other rows by their
                    // own ID.
                    if (adapter.Type == ContactAdapter.Message)
                        ID = MainDB.getString(c, "USERID");
                    else
                        ID = MainDB.getString(c, "ID");
                    // On tablets clicking the row already shown does nothing, while phones always
                    // open the detail.
                    if (!isTablet || !LastID.equalsIgnoreCase(ID)) {
                        LastID = ID;
                        if (adapter.Type == ContactAdapter.Message)
                            addview(LastID,
                                    MainDB.getString(c, "FULL_NAME"), false);
                        else if (adapter instanceof ContactAdapter)
                            addview(LastID,
                                    getMessage(getContext(), "APP_Profile"),
                                    MainDB.getBoolean(c, "IS_COMPANY_RECORD"));
                        adapter.SetSelection(500 + arg2 - 1, LastID);
                        c.moveToPosition(pos);
                    }
                }
            }
        });
        if (isTablet) {
            LLTitle.removeAllViews();
            LLTitle.addView(addTitle(Header));
            LLTitle.addView(addVerticleLine());
        }
        // Arguments are read again here and override the restored FromEvent; CurrentList 2 enters
        // request mode on the Received tab, 1 selects the messages tab, and any other value leaves
        // CurrentTab as it was.
        if (getArguments() != null) {
            FromEvent = getArguments().getBoolean("FromEvent");
            AppSharedPref.putBoolean(AppSharedPref.showAdds, FromEvent || !isTablet);
            LastID = getArguments().getString("USERID");
            int CurrentList = getArguments().getInt("CurrentList");
            if (CurrentList == 2) {
                inRequest = true;
                CurrentTab = 0;
            } else if (CurrentList == 1) {
                CurrentTab = 1;
            }
        }
        LLRequest.setOnClickListener(this);
        // Cleared before the refresh so a tab click during it fetches from the server again.
        WSCalled = false;
        PerformLoginLogout();
    }

    void SetDefaultHeader() {
        MainMenuDB mdb = new MainMenuDB(getContext());
        // Uses the menu name stored for "CONNECT" when it has a value, else "Connect"; event mode
        // without visible connect then switches to the attendees title.
        Header = CommonFunctions.HasValue(mdb.FetchName("CONNECT")) ? mdb
                .FetchName("CONNECT") : "Connect";
        if (!isEventConnectVisible() && FromEvent)
            Header = getMessage(getContext(), "APP_Attendees");
        mdb.close();
        setHeader(Header);
    }

    @Override
    public void PerformLoginLogout() {
        if (getContext() != null) {
            // Three blocking cases, checked in the same order as the message keys below: no user
            // ID, event mode without registration, or non-event mode with opt-out.
            if (!CommonFunctions.HasValue(GetUserID())
                    || (FromEvent && !isREGInEvent())
                    || (!FromEvent && isOptOut())) {
                SetDefaultHeader();
                if (!FromEvent)
                    ShowMenuButton();
                String Message = "";
                if (!CommonFunctions.HasValue(GetUserID()))
                    Message = "ConnectLoginRequire";
                else if (!isREGInEvent() && FromEvent)
                    Message = "NotRegInSession";
                else if (!FromEvent && isOptOut())
                    Message = "optOutForConnect";
                // Blocked state: tabs, selection and adapter are cleared and CurrentTab -1 means
                // no tab, so the list shows only the chosen message with search and fast scroll
                // off.
                isAuthorized = false;
                is5050View = false;
                inRequest = false;
                CurrentTab = -1;
                LastID = "";
                HomeScreen.LLTabDetail.setVisibility(View.GONE);
                if (isTablet)
                    getHomeInstance().ResetListDetailWidth();
                list.SetNoItemMessage(getMessage(getContext(), Message));
                list.ShowHideSearchBar(false);
                list.setFastScrollEnabled(false);
                adapter = null;
                LLTab.removeAllViews();
                LLRequest.setVisibility(View.GONE);
                if (LLTitle != null)
                    LLTitle.setVisibility(View.GONE);
            } else {
                is5050View = true;
                isAuthorized = true;
                WSCalled = false;
                // Reached with opt-out only in event mode, e.g. registered and opted out, which
                // forces the first tab.
                if (isOptOut())
                    CurrentTab = 0;
                if (!FromEvent)
                    LLRequest.setVisibility(View.VISIBLE);
                if (LLTitle != null)
                    LLTitle.setVisibility(View.VISIBLE);
                list.setFastScrollEnabled(true);
                Set5050View();
                SetView();
            }
        }
    }

    void SetView() {
        LLTab.removeAllViews();
        // Request mode shows Received and Sent; CurrentTab -1 counts as the first tab, so the
        // Received tab is selected after entering request mode.
        if (inRequest) {
            AddTab(R.id.LLTab,
                    getMessage(getContext(), "APP_Tab_Received"),
                    CurrentTab == 0 || CurrentTab == -1);
            AddTab(R.id.LLTab, getMessage(getContext(), "APP_Tab_Sent"),
                    CurrentTab == 1);
        } else if (!FromEvent
                || (FromEvent && isEventConnectVisible())) {
            AddTab(R.id.LLTab,
                    FromEvent ? getMessage(
                            getContext(), "APP_Tab_AllAttendees")
                            : getMessage(getContext(), "APP_Tab_MyContacts"),
                    CurrentTab == 0 || CurrentTab == -1);
            AddTab(R.id.LLTab,
                    getMessage(getContext(), "APP_Tab_Messages"),
                    CurrentTab == 1);
        } else if (FromEvent
                && (!isSpecificFooterVisible("DISPLAY_CONNECT") || !isConnectLicenced() || isOptOut()))
            OnTabClick(0);

        if (isTablet)
            LLTab.setPadding(
                    CommonFunctions
                            .convertDpToPixel(1, getContext()),
                    0,
                    CommonFunctions
                            .convertDpToPixel(1, getContext()), 0);
        // Rebind runs on every path, loading the list for whichever tab is now selected.
        Rebind();
    }

    public void updateCount() {
        ((HomeScreen) getContext()).showAlertCount();
        // Each database helper is closed right after reading its count.
        RequestsDB rdb = new RequestsDB(getContext());
        int Requests = rdb.GetRequestCount();
        rdb.close();

        MessagesDB mdb = new MessagesDB(getContext());
        int messages = mdb.GetNewMessageCount(GetEventCode());
        mdb.close();
        // The message badge goes on tab index 1 only when tabs exist, and not on a phone's request
        // tabs, where index 1 is Sent.
        if (LLTab.getChildCount() > 0 && (!inRequest || FromEvent)) {
            ShowCount(LLTab, 1, messages);
        }

        // The request badge is shown outside events only, and is hidden when the count is zero,
        // e.g. 0 pending requests hides it.
        if (Requests > 0 && !FromEvent) {
            ((TextView) LLRequest.findViewById(R.id.txtCount)).setText(""
                    + Requests);
            LLRequest.findViewById(R.id.txtCount).setVisibility(View.VISIBLE);
        } else
            LLRequest.findViewById(R.id.txtCount).setVisibility(View.GONE);
        getHomeInstance().showAlertCount();
    }

    @Override
    public boolean performBack() {
        boolean succ = false;
        // When not authorized, back is never consumed here and false is returned.
        if (isAuthorized) {
            succ = super.performBack();
            if (!isTablet) {
                detail = null;
                LastID = "";
            }
            // The base class handled back: outside events and request mode the requests button
            // returns.
            if (succ && !inRequest && !FromEvent)
                LLRequest.setVisibility(View.VISIBLE);
            else if (!succ && inRequest && !isTablet) {
                inRequest = false;
                // Computed before SetView clears the request tabs, so normally -1, which SetView
                // treats as the first tab selected.
                CurrentTab = LLTab.getChildCount() > 0 ? -1 : 1;
                Header = "";
                adapter = null;
                SetView();
                SetDefaultHeader();
                ShowMenuButton();
                succ = true;
                if (!FromEvent)
                    LLRequest.setVisibility(View.VISIBLE);
            } else if (!succ && !isTablet)
                detail = null;

            // Badges are refreshed after every authorized back, handled or not.
            updateCount();
        }
        return succ;
    }

    void SetDefaultVIew() {
        // Resets to the empty state: tablets use the contacts title, phones the default connect
        // header.
        detail = null;
        if (isTablet) {
            Header = getMessage(getContext(), "APP_Contacts");
            setHeader(Header);
        } else {
            SetDefaultHeader();
        }
        if (!FromEvent || isTablet)
            ShowMenuButton();
        if (!FromEvent)
            LLRequest.setVisibility(View.VISIBLE);
    }

    @Override
    public void performOncreate() {
        // Refreshes from the server only once WSCalled is true; contacts are requested with true
        // as the first flag.
        if (WSCalled)
            callConnectWS(true, false);
    }

    /**
     * Shows the message or profile detail view for the given ID.
     */
    void addview(String ID, String Header, boolean isCompany) {
        // On phones the requests button is hidden while a detail is open.
        if (!isTablet)
            LLRequest.setVisibility(View.GONE);
        LastID = ID;
        // The detail type follows the current tab; an empty ID passes a null fragment, leaving
        // just the titled empty pane that Rebind shows on tablets.
        if (inMessage())
            ShowDetailView(
                    CommonFunctions.HasValue(ID) ? (new MessageDetail())
                            .newInstance(ID) : null, Header);
        else
            ShowDetailView(
                    CommonFunctions.HasValue(ID) ? (new NewMemberProfile())
                            .newInstance(ID, isCompany,
                                    CommonFunctions.HasValue(GetEventCode()) ? "EVENT_CONNECT"
                                            : "LEFT_CONNECT") : null,
                    Header);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.LLMessages) {
            // Tablets open requests in a dialog; phones switch this same list into request mode in
            // place.
            if (isTablet) {
                popup = new Requests();
                popup.show(getActivity().getSupportFragmentManager(), "dialog");
            } else {
                // Selection, detail and adapter are reset so SetView and Rebind start clean on the
                // Received tab (CurrentTab -1), then requests are fetched with a null callback.
                inRequest = true;
                LastID = "";
                detail = null;
                adapter = null;
                Header = getMessage(getContext(), "APP_Request");
                setHeader(Header);
                CurrentTab = -1;
                SetView();
                GetReqFromServer(null);
            }
        }
    }

    // to show hide views on back and forth in request view
    void performShowHideViews() {
        LLRequest.setVisibility(View.GONE);
        ShowBackButtonInBoth();
    }

    @Override
    public void PerformLogin() {
        // Clearing detail on tablets lets Rebind auto-open the first row, since it only does so
        // when detail is null.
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

    boolean inMessage() {
        // Tab 1 means messages except on a phone in request mode, where it is Sent; e.g. phone,
        // inRequest, CurrentTab 1 gives false, so Rebind loads sent requests.
        return CurrentTab == 1 && (!inRequest || isTablet);
    }

    /**
     * to fetch data from db on search or click of tab.
     */
    public void Rebind() {
        // The tablet requests dialog is refreshed together with the list.
        if (popup != null && popup.isVisible()) {
            popup.Rebind();
        }
        try {
            Cursor c;
            String Name = "";
            // Cursor source in priority order: messages, then phone requests (sent when CurrentTab
            // is 1), then event attendees, then the user's contacts.
            if (inMessage()) {
                MessagesDB cdb = new MessagesDB(getContext());
                c = cdb.getConnectMessageList(Search, FromEvent);
            } else if (inRequest && !isTablet) {
                RequestsDB cdb = new RequestsDB(getContext());
                c = cdb.GetRequests(CurrentTab == 1, Search);
            } else if (FromEvent) {
                ConnectAttendeesDB cdb = new ConnectAttendeesDB(getContext());
                c = cdb.Search(Search, false);
            } else {
                ConnectContactsDB ccdb = new ConnectContactsDB(getContext());
                c = ccdb.getAllContactsList(Search);
            }
            list.SetNoItemMessage("");
            list.ShowHideSearchBar(true);
            // A new adapter is built when none exists or its cursor is missing or empty, except in
            // event mode without registration.
            if ((adapter == null
                    || adapter.getCursor() == null
                    || adapter.getCursor().getCount() == 0)
                    && !(FromEvent && (!isREGInEvent() || !FromEvent))) {
                adapter = new ContactAdapter(getContext(), c, brandcolor);
                // The adapter type is Message for the messages tab, Request in request mode, else
                // Contact; it decides which ID column row clicks read.
                adapter.ChangeType(inMessage() ? ContactAdapter.Message : inRequest ? ContactAdapter.Request : ContactAdapter.Contact);
                adapter.SetisReceiveReq(CurrentTab == 0);
                list.setAdapter(adapter);
            } else {
                if (adapter.Type != ContactAdapter.Message) {
                    adapter.SetisReceiveReq(CurrentTab == 0);
                    // The callback reloads the list and calls callConnectWS, passing true only for
                    // contact lists.
                    adapter.SetRunnableResponce(new RunnableResponce() {
                        @Override
                        public void run() {
                            Rebind();
                            if (adapter != null)
                                callConnectWS(adapter.Type == ContactAdapter.Contact, false);
                            super.run();
                        }
                    });
                }
                // An existing adapter keeps its state and just swaps to the new cursor.
                adapter.changeCursor(c);
            }
            // Rows exist and access is allowed: when no detail is open, LastID wins, and only a
            // tablet with no LastID falls back to the first row.
            if (c != null && c.getCount() > 0
                    && (!FromEvent || (isREGInEvent() && FromEvent))) {
                c.moveToFirst();
                if (detail == null) {
                    String ID = "";
                    if (CommonFunctions.HasValue(LastID))
                        ID = LastID;
                    else if (isTablet) {
                        if (inMessage()) {
                            LastID = MainDB.getString(c, "USERID");
                            Name = MainDB.getString(c, "FULL_NAME");
                        } else
                            LastID = MainDB.getString(c, "ID");
                        ID = LastID;
                    }
                    // Requests never open a detail automatically; the selection is still marked in
                    // the adapter, even when ID is empty.
                    if (CommonFunctions.HasValue(ID) && !inRequest) {
                        if (inMessage())
                            addview(ID, Name, false);
                        else
                            addview(ID,
                                    getMessage(getContext(), "APP_Profile"),
                                    MainDB.getBoolean(c, "IS_COMPANY_RECORD"));
                    }
                    adapter.SetSelection(ID);
                }
            } else {
                // With no rows the search bar stays visible only while a search is active, so the
                // user can still clear it.
                list.ShowHideSearchBar(CommonFunctions.HasValue(Search));
                String Message = getMessage(getContext(), "noRecord");
                // Same message priority as PerformLoginLogout; an active search always shows the
                // no-result text instead.
                if (!CommonFunctions.HasValue(GetUserID()))
                    Message = getMessage(getContext(), "ConnectLoginRequire");
                else if (!isREGInEvent() && FromEvent)
                    Message = getMessage(getContext(), "NotRegInSession");
                else if (!FromEvent && isOptOut())
                    Message = getMessage(getContext(), "optOutForConnect");

                list.SetNoItemMessage(CommonFunctions.HasValue(Search) ? getMessage(
                        getContext(), "APP_No_Result") : Message);

                list.setFastScrollEnabled(true);
                // The adapter is dropped so the next Rebind builds a new one, which the rows check
                // above needs.
                adapter = null;
                if (isTablet) {
                    // Tablets show an empty detail pane titled for messages on tab 1, otherwise
                    // for a profile.
                    if (CurrentTab == 1)
                        addview("", getMessage(getContext(),
                                "APP_Message_Details"), false);
                    else
                        addview("",
                                getMessage(getContext(), "APP_Profile"),
                                false);
                }
            }
        } catch (Exception e) {
            // Any failure while loading is printed and swallowed, so updateCount below still runs.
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
        // Leaving a request subview hides the requests button and shows the back button.
        if (inRequest)
            performShowHideViews();
        adapter = null;
        switch (Tab) {
            case 0:
                // Tabclicked comes from the base class; when set, the selection is reset, and tab
                // 0 also clears WSCalled so the server call below repeats.
                if (Tabclicked) {
                    LastID = "";
                    detail = null;
                    WSCalled = false;
                }
                break;
            case 1:
                if (Tabclicked) {
                    LastID = "";
                    detail = null;
                }
                break;
            default:
                break;
        }
        // An empty header, as left by performBack, is restored: the contacts title on tablets, the
        // default header on phones.
        if (!CommonFunctions.HasValue(Header)) {
            if (isTablet) {
                Header = getMessage(getContext(), "APP_Contacts");
                setHeader(Header);
            } else
                SetDefaultHeader();
        }
        // The tablet title row is updated only after onViewCreated has added its views.
        if (isTablet && LLTitle.getChildCount() > 0) {
            ((TextView) LLTitle.findViewById(R.id.tvTitle)).setText(Header);
            HomeScreen.LLTabDetail.setVisibility(View.VISIBLE);
        }

        if (list != null) {
            // Switching tabs always clears the search before reloading.
            Search = "";
            list.SetSearchText("");
            Rebind();
        }
        if (!WSCalled) {
            callConnectWS(false, false);
        }
        super.OnTabClick(Tab);
    }

    private boolean isOptOutChanged() {
        // The snapshot is updated on each call, so a change is reported once, e.g. false then true
        // returns true once and false on the next call.
        boolean changed = (prevOptOutValue == isOptOut()) ? false : true;
        prevOptOutValue = isOptOut();
        return changed;
    }

    @Override
    public void onResume() {

        // Tabclicked is set so a tab selection made during this refresh also resets the selection.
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
        // An empty current tab name in the home tab stacker means the menu button must be
        // restored.
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase(
                "")) {
            getHomeInstance().ShowMenuButton();
        }
    }

    @Override
    public void ShowButtons() {
        // The ads rule from onCreateView is applied again before the base shows its buttons.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, FromEvent || !isTablet);
        super.ShowButtons();
    }

    @Override
    public void onDestroy() {
        // The requests button belongs to the activity, so on tablets it is hidden here and does
        // not outlive this screen.
        if (isTablet)
            getActivity().findViewById(R.id.LLMessages).setVisibility(
                    View.GONE);
        super.onDestroy();
    }
}
