/*
 * Shows the members of one feed group as an alphabetical, sectioned list with a fast-scroll letter
 * index. Once the view exists, getFeedMembers sends a web service request for the group named by
 * PAGE_ID and passes a FeedMembersDB along with it. The startDrawing callback then runs Rebind,
 * which rebuilds the list from the local database rather than from the response text. Rebind
 * groups rows by the first letter of their sort column, creates the adapter once and refreshes it
 * on later calls. Row actions from the adapter lead to message detail, connection requests or
 * profile views, and each of these paths ends by rebinding again.
 */
package com.fenvario.mobile.Connect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.Adapter.AttendeesAdapter;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.FeedMembersDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.Member.NewMemberProfile;
import com.fenvario.mobile.Member.UserProfile;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.AttendeeSectionModel;
import com.fenvario.mobile.bean.FeedGroupInfo;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.utility.BaseConnectDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.HidingScrollListener;
import com.fenvario.mobile.utility.IndexFastScrollRecyclerView;
import com.fenvario.mobile.utility.SearchListner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GroupMemberListFragment extends BaseConnectDetailFragment {
    /**
     * Starts empty, and executeSearch compares against it so that typing the same text again, in
     * any letter case, does not trigger another rebind.
     */
    private String Search = "";
    private AttendeesAdapter attendeesAdapter;
    /**
     * Holds the member whose connection request is in flight; runSendReq reads it when the reply
     * arrives, so a second click before then overwrites it.
     */
    private String ClickedID = "";
    private ArrayList<FeedGroupInfo> groupList;
    private IndexFastScrollRecyclerView recyclerView;

    private String PAGE_ID;
    private TextView txtMessage;

    /**
     * Sets the arguments on this same instance and returns it instead of creating a new fragment,
     * so it has to be called before the fragment is added.
     */
    public GroupMemberListFragment newInstance(String PAGE_ID) {
        Bundle bundle = new Bundle();
        bundle.putString("PAGE_ID", PAGE_ID);
        setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.group_members_fragment, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        ChangeFontSize = false;

        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);

        // PAGE_ID stays null without this argument; it must be set here because onViewCreated
        // calls getFeedMembers right away and puts it into the request parameters.
        if (getArguments() != null && getArguments().containsKey("PAGE_ID")) {
            PAGE_ID = getArguments().getString("PAGE_ID");
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtMessage = (TextView) view.findViewById(R.id.txtMessage);

        setUpRecyclerView(view);

        // Nothing is drawn until the request completes and startDrawing calls Rebind.
        getFeedMembers();
    }

    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();
        // The menu button is shown only when no named tab is current, which is when the current
        // tab name is the empty string.
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("")) {
            getHomeInstance().ShowMenuButton();
        }
    }

    private void setUpRecyclerView(View view) {
        recyclerView = (IndexFastScrollRecyclerView) view.findViewById(R.id.sectioned_recycler_view);
        recyclerView.setVisibility(View.VISIBLE);

        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setIndexTextSize(12);
        // An alpha of 00 makes the bar background fully transparent, so only the letters and the
        // highlight colour show.
        recyclerView.setIndexBarColor("#00ffffff");
        recyclerView.setIndexBarCornerRadius(0);
        recyclerView.setIndexBarTransparentValue((float) 0.4);

        recyclerView.setIndexbarMargin(0);
        recyclerView.setIndexbarWidth(40.0F);

        recyclerView.setPreviewPadding(0);

        recyclerView.setIndexBarTextColor(brandcolor);
        recyclerView.setPreviewTextSize(60);
        recyclerView.setPreviewColor("#33334c");
        recyclerView.setPreviewTextColor("#FFFFFF");
        recyclerView.setPreviewTransparentValue((float) 0.6);

        recyclerView.setIndexBarVisibility(true);
        recyclerView.setIndexbarHighLateTextColor("#33334c");
        recyclerView.setIndexBarHighLateTextVisibility(true);

        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {
            }
        });
    }

    /**
     * Set true when a fetch starts and false in startDrawing; nothing else in this class reads it.
     */
    boolean isLoading = false;

    private RunnableResponce startDrawing = new RunnableResponce() {
        @Override
        public void run() {
            // Clears the inherited Response before rebinding, because the list comes from
            // FeedMembersDB and not from this text.
            Response = "";
            isLoading = false;
            Rebind();
        }
    };

    private void getFeedMembers() {
        isLoading = true;
        final FeedMembersDB cdb = new FeedMembersDB(getContext());
        final WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "", startDrawing, WSResponce.METHOD_POST);

        String LAST_UPDATED = cdb.GetLastModifiedDate();
        String strSearch = "";
        // "1900-01-01" is treated as meaning no earlier sync. In that case the search filter stays
        // empty and DeleteAllBeforeInsert is set, so all members are loaded into a cleared table;
        // otherwise only rows with LAST_UPDATED after the stored date are requested.
        if (!LAST_UPDATED.equalsIgnoreCase("1900-01-01")) {
            strSearch = "LAST_UPDATED>" + LAST_UPDATED;
        } else
            cdb.DeleteAllBeforeInsert = true;

        WSResponce wsResponce = new WSResponce(getContext());

        String param = CommonFunctions.getFeedMemberParam(PAGE_ID);
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetFeedMembers, this), strSearch, param);

        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);
        // The same FeedMembersDB instance travels with the request, and startDrawing later reads
        // the members back from that table.
        req.SetdatabaseObj(cdb);
        wsResponce.AddRequest(req);

        wsResponce.Start();

    }


    private void Rebind() {
        final FeedMembersDB cdb = new FeedMembersDB(getContext());
        // The current search text is passed into the query, so filtering happens in the database
        // and every rebind reflects the latest Search.
        final Cursor c = cdb.getAllContactsList(Search);
        cdb.close();

        ArrayList<AttendeeSectionModel> AttendeeSectionModelArrayList = new ArrayList<>();
        HashMap<String, ArrayList<UserInfo>> map = new HashMap<String, ArrayList<UserInfo>>();

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                UserInfo userInfo = FeedMembersDB.UserCursorToObj(c);
                ArrayList<UserInfo> itemArray = null;

                String sortColumn = MainDB.getString(c, "sortcolumn");
                // Rows with an empty sort column are never placed in any section, so they never
                // appear in the list.
                if (CommonFunctions.HasValue(sortColumn)) {
                    // The section key is the trimmed first character in upper case. For example, "
                    // alice" becomes "alice", then "a", then "A".
                    String GroupCurr = CommonFunctions.convertStringToUpperCase(sortColumn.trim().substring(0, 1));

                    if (map.containsKey(GroupCurr)) {
                        itemArray = map.get(GroupCurr);
                    } else {
                        itemArray = new ArrayList<UserInfo>();
                    }

                    itemArray.add(userInfo);
                    // Putting the list back is harmless when the key already exists, because it is
                    // the same list object.
                    map.put(GroupCurr, itemArray);
                }
            }
            while (c.moveToNext());

            if (map != null && map.size() > 0) {
                Set<String> keys = map.keySet();
                List SortedKeyList = new ArrayList(keys);
                // Keys are sorted in natural String order, so digit sections such as "3" come
                // before "A", because '3' is 51 and 'A' is 65. The LinkedHashSet keeps that order
                // for the iteration below.
                Collections.sort(SortedKeyList);

                Set resultSet = new LinkedHashSet(SortedKeyList);
                Iterator iterator = resultSet.iterator();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();

                    AttendeeSectionModelArrayList.add(new AttendeeSectionModel("" + key, map.get(key)));
                }
            }

            // The opt-out flag is read again on each rebind and passed to the adapter, whether it
            // is new or reused.
            boolean isOptOut = isOptOut();


            if (attendeesAdapter == null) {
                // The adapter is created only on the first non-empty rebind. Its listeners send
                // search text to executeSearch and row actions to the message, connect and profile
                // handlers below.
                attendeesAdapter = new AttendeesAdapter(getContext(), AttendeeSectionModelArrayList, brandcolor, new SearchListner() {
                    @Override
                    public void onSearch(String search, boolean hide) {
                        executeSearch(search);
                    }
                }, new AttendeesAdapter.ItemClickListener() {
                    @Override
                    public void showMessageDetailView(String ID, String header) {
                        showMessageDetail(ID, header);
                    }

                    @Override
                    public void sendConnectReq(String ID) {
                        sendConnectionReq(ID);
                    }

                    @Override
                    public void showDetail(String ID, String Header, boolean isCompany, UserInfo userInfo) {
                        addview(ID, Header, isCompany);
                    }
                }, isOptOut, false, false);

                recyclerView.setAdapter(attendeesAdapter);
            } else {
                // The adapter is attached again if the RecyclerView currently holds a different
                // one.
                if (recyclerView.getAdapter() != attendeesAdapter)
                    recyclerView.setAdapter(attendeesAdapter);
                attendeesAdapter.updateOptOut(isOptOut);
                attendeesAdapter.updateData(AttendeeSectionModelArrayList);
                attendeesAdapter.notifyDataSetChanged();
            }

            // An empty message clears any earlier "no records" text now that there are rows to
            // show.
            recyclerView.SetNoItemMessage("", txtMessage);

        } else {
            // The adapter is cleared with the empty list so that rows from an earlier search do
            // not stay on screen.
            if (attendeesAdapter != null) {
                attendeesAdapter.updateData(AttendeeSectionModelArrayList);
                attendeesAdapter.notifyDataSetChanged();
            }

            // When search text is present the message is "APP_No_Result"; with no search text it
            // is "noRecord".
            recyclerView.SetNoItemMessage(CommonFunctions.HasValue(Search) ? getMessage(getContext(), "APP_No_Result") : getMessage(getContext(), "noRecord"), txtMessage);
        }
    }

    private void showMessageDetail(String ID, String header) {
        // When the ID is empty, ShowDetailView is passed null instead of a MessageDetail.
        ShowDetailView(CommonFunctions.HasValue(ID) ? new MessageDetail().newInstance(ID) : null, header);

    }

    /**
     * This runs only when the response is non-empty. Only ERROR_CODE "00" records the request
     * locally, as status "S" for ClickedID, and both outcomes then rebind and refresh the connect
     * data.
     */
    RunnableResponce runSendReq = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                String ERROR_CODE = CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE");

                if (ERROR_CODE.equalsIgnoreCase("00")) {
                    RequestsDB rdb = new RequestsDB(GroupMemberListFragment.this.c);
                    rdb.SendRequest(ClickedID, "S");

                    rdb.close();

                    Rebind();

                    if (attendeesAdapter != null)
                        callConnectWS(false, false);
                } else {

                    Rebind();
                    if (attendeesAdapter != null)
                        callConnectWS(false, false);
                }

            }

        }
    };

    /**
     * The parameter shadows the field. It is copied into the field so that runSendReq knows which
     * member to record. c is cast to HomeScreen to get the user ID and meeting code.
     */
    private void sendConnectionReq(String ClickedID) {
        this.ClickedID = ClickedID;
        final WSResponce WS = new WSResponce(c);
        final WSRequest wsreq = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", runSendReq, WSResponce.METHOD_POST);

        String param = CommonFunctions.getSendContactReqParam(((HomeScreen) c).GetUserID(), ClickedID, ((HomeScreen) c).GetMeetingCode(), "S");
        String requestBody = CommonFunctions.getRequestBody(c.getResources().getString(R.string.ConnectReqSend), "", "", param);

        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        WS.AddRequest(wsreq);
        // If there is no network, the user sees a message instead of the request failing silently.
        WS.SetShowNetNotavalableMessage(true);

        WS.Start();
    }

    /**
     * The dialog is built on the UI thread through runOnUiThread, so this can be called from a
     * worker callback. Pressing OK rebinds the list and refreshes the connect data, in the same
     * way as runSendReq.
     */
    private void showAlert(final String Message) {
        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupMemberListFragment.this.c);
                String title = HomeScreen.getMessage(GroupMemberListFragment.this.c, "alertTitle");
                if (CommonFunctions.HasValue(title))
                    builder.setTitle(title);
                builder.setMessage(Message);
                builder.setNeutralButton(HomeScreen.getMessage(GroupMemberListFragment.this.c, "APP_OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Rebind();
                        if (attendeesAdapter != null)
                            callConnectWS(false, false);
                    }
                });
                builder.show();
            }
        });
    }

    public void executeSearch(String search) {
        // The comparison ignores letter case, so "Ann" after "ann" does not rebind.
        if (!Search.equalsIgnoreCase(search)) {
            Search = search;
            attendeesAdapter.setSearchText(Search);
            Rebind();
        }
    }

    private void addview(String ID, String Header, boolean isCompany) {
        hideSearchHeader();

        // The user's own row opens the UserProfile activity with the Constants.Logout request
        // code; any other non-empty ID opens a NewMemberProfile tagged "GROUP_MEMBER".
        if (GetUserID().equalsIgnoreCase(ID))
            startActivityForResult(new Intent(getContext(), UserProfile.class).putExtra("HeaderText", Header), Constants.Logout);
        else {
            ShowDetailView(CommonFunctions.HasValue(ID)
                    ? new NewMemberProfile().newInstance(ID, isCompany, "GROUP_MEMBER") : null, Header);
        }
    }
}
