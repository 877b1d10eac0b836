/*
 * Shows the members of one community as alphabetical sections in an indexed list, fetched page by
 * page from the GetDataForum web service. onViewCreated resets paging and calls getFeedMembers,
 * which posts a request carrying a FeedMembersDB object. The startDrawing callback then calls
 * Rebind, which reads every stored member back from FeedMembersDB and rebuilds the sections and
 * adapter. Scrolling near the end asks for the next page only while no load is running, no error
 * was seen and the last stored row is below the total count. Connect-request and back-navigation
 * callbacks patch single members in the in-memory sections.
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
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.bean.AttendeeSectionModel;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.utility.AndroidLog;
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

public class HLGroupMemberListFragment extends BaseConnectDetailFragment {
    private final String TAG = HLGroupMemberListFragment.class.getSimpleName();

    /**
     * Sections built by Rebind and shared with the adapter and the callbacks, which edit members
     * in place; null until the first successful rebind.
     */
    private ArrayList<AttendeeSectionModel> AttendeeSectionModelArrayList;
    private AttendeesAdapter attendeesAdapter;
    private String Search = "", ClickedID = "";
    private IndexFastScrollRecyclerView recyclerView;
    /**
     * True from getFeedMembers until startDrawing finishes, so loadMore cannot start a second
     * request for the same page.
     */
    boolean isLoading = false;
    /**
     * One-based page number sent with each request; page 1 also tells the database object to clear
     * old rows first.
     */
    private int pageIndex = 1;
    private String COMMUNITY_KEY;
    private TextView txtMessage;
    /**
     * Set once the service returns an error, and then stops all further paging until onViewCreated
     * resets it.
     */
    private boolean isErrorFound = false;

    /**
     * Stores the key in this instance's own arguments and returns the same instance, not a new
     * fragment; onCreateView reads the key back from there.
     */
    public HLGroupMemberListFragment newInstance(String COMMUNITY_KEY) {
        Bundle bundle = new Bundle();
        bundle.putString("COMMUNITY_KEY", COMMUNITY_KEY);
        setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with no parent drops the root's layout params from XML, which is why full-size
        // params are set by hand on the next line.
        View v = inflater.inflate(R.layout.group_members_fragment, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        // Without the argument COMMUNITY_KEY stays null and is passed as null to the request
        // parameters.
        if (getArguments() != null && getArguments().containsKey("COMMUNITY_KEY")) {
            COMMUNITY_KEY = getArguments().getString("COMMUNITY_KEY");
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        setUpRecyclerView(view);
        // Both resets are needed each time the view is rebuilt, so that paging starts again at
        // page 1 and an earlier error no longer blocks loadMore.
        isErrorFound = false;
        pageIndex = 1;
        getFeedMembers();
    }

    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();
        // The menu button is shown only when the current tab name is empty.
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("")){
            getHomeInstance().ShowMenuButton();
        }
    }

    private void setUpRecyclerView(View view) {

        recyclerView = (IndexFastScrollRecyclerView) view.findViewById(R.id.sectioned_recycler_view);

        recyclerView.setVisibility(View.VISIBLE);
        // The index bar is styled below but fast scrolling itself stays off.
        recyclerView.setFastScrollEnabled(false);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        //initing index fast scroller
        recyclerView.setIndexTextSize(12);
        // The alpha byte is 00, so the bar background is fully transparent and only its letters
        // show.
        recyclerView.setIndexBarColor("#00ffffff");
        recyclerView.setIndexBarCornerRadius(0);
        recyclerView.setIndexBarTransparentValue(0.4f);
        recyclerView.setIndexbarMargin(0);
        recyclerView.setIndexbarWidth(40);
        recyclerView.setPreviewPadding(0);
        recyclerView.setIndexBarTextColor(brandcolor);
        recyclerView.setPreviewTextSize(60);
        recyclerView.setPreviewColor("#33334c");
        recyclerView.setPreviewTextColor("#FFFFFF");
        recyclerView.setPreviewTransparentValue(0.6f);


        recyclerView.setIndexBarVisibility(true);
        recyclerView.setIndexbarHighLateTextColor("#33334c");
        recyclerView.setIndexBarHighLateTextVisibility(true);

        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }

            @Override
            public void loadMore() {
                super.loadMore();
                AndroidLog.e(TAG, "Load More...");
                // Requires a non-empty list, so nothing pages before the first page has been
                // drawn.
                if (!isLoading && AttendeeSectionModelArrayList != null && AttendeeSectionModelArrayList.size() > 0) {
                    FeedMembersDB cdb = new FeedMembersDB(getContext());
                    UserInfo lastUser = cdb.GetLastRecord();
                    cdb.close();
                    if (lastUser != null) {
                        // The last stored record tells how far paging has got. For example, with
                        // ROW_NUM 40 and TOTAL_COUNT 57, 40 < 57, so pageIndex goes from 2 to 3
                        // and the next 20 rows are requested. At 57 of 57 nothing is fetched. Both
                        // fields must parse as integers.
                        int TOTAL_COUNT = Integer.parseInt(lastUser.TOTAL_COUNT);
                        int ROW_NUM = Integer.parseInt(lastUser.ROW_NUM);
                        if (ROW_NUM < TOTAL_COUNT && !isErrorFound) {
                            pageIndex++;
                            getFeedMembers();
                        }
                    }
                }
            }
        });
    }

    private RunnableResponce startDrawing = new RunnableResponce() {
        @Override
        public void run() {
            // When performRun returns "21" the rest is skipped, so Response and isLoading keep
            // their current values.
            String errorCode = super.performRun(getContext());
            if (!errorCode.equals("21")) {
                try {
                    // A blank response or one that contains ERROR_MESSAGE is treated as an error;
                    // it stops paging and leaves the list as it was.
                    if (CommonFunctions.HasValue(Response) && !Response.contains("ERROR_MESSAGE"))
                        Rebind();
                    else {
                        isErrorFound = true;
                    }
                } catch (Exception e) {
                    AndroidLog.e(TAG, "" + e.getMessage());
                }
                // Clearing Response and isLoading lets the next loadMore send a request.
                Response = "";
                isLoading = false;
            }
        }
    };

    private void getFeedMembers() {
        // Set before the request starts so scroll events that come while it runs are ignored.
        isLoading = true;
        FeedMembersDB cdb = new FeedMembersDB(getContext());
        // Only the first page asks the database to delete existing rows, so later pages add to the
        // rows already stored.
        if (pageIndex == 1)
            cdb.DeleteAllBeforeInsert = true;
        WSRequest req = new WSRequest(Constants.WSUrl + "/GetDataForum", "", startDrawing, WSResponce.METHOD_POST);
        WSResponce wsResponce = new WSResponce(getContext());
        String param = CommonFunctions.getFeedMemberParamHL(COMMUNITY_KEY);
        // Page size is fixed at "20", which matches the row counts that loadMore compares.
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetFeedMembers, this), "", param, Integer.toString(pageIndex), "20");
        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);
        req.SetdatabaseObj(cdb);
        req.SetReadResponse(true);
        wsResponce.AddRequest(req);
        wsResponce.Start();
    }

    /**
     * Rebuilds every section from the database, not only the newest page. Rows are grouped by the
     * upper-cased first character of their trimmed sortcolumn, and rows with no sortcolumn are
     * dropped. For example, sortcolumns "adam", "Alice" and "bob" give section A with two members
     * and section B with one.
     */
    private void Rebind() {
        FeedMembersDB cdb = new FeedMembersDB(getContext());
        Cursor c = cdb.getAllContactsList(this.Search);
        cdb.close();
        if (AttendeeSectionModelArrayList == null) {
            AttendeeSectionModelArrayList = new ArrayList<>();
        } else {
            AttendeeSectionModelArrayList.clear();
        }
        HashMap<String, ArrayList<UserInfo>> map = new HashMap<>();
        // An empty or null cursor goes to the else branch, which shows a no-record or no-result
        // message.
        if (c != null && c.getCount() > 0) {
            String GroupCurr;
            c.moveToFirst();
            do {
                UserInfo userInfo = FeedMembersDB.UserCursorToObj(c);
                String sortColumn = MainDB.getString(c, "sortcolumn");
                if (CommonFunctions.HasValue(sortColumn)) {
                    GroupCurr = CommonFunctions.convertStringToUpperCase(sortColumn.trim().substring(0, 1));
                    ArrayList<UserInfo> itemArray;
                    if (map.containsKey(GroupCurr)) {
                        itemArray = map.get(GroupCurr);
                    } else {
                        itemArray = new ArrayList<>();
                    }
                    itemArray.add(userInfo);
                    map.put(GroupCurr, itemArray);
                }
            } while (c.moveToNext());
            if (map != null && map.size() > 0) {
                Set<String> keys = map.keySet();
                List list = new ArrayList(keys);
                // Natural String order, so keys such as digits sort before letters. The
                // LinkedHashSet keeps that sorted order when the sections are added.
                Collections.sort(list);
                Set resultSet = new LinkedHashSet(list);
                Iterator<String> iterator = resultSet.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    AttendeeSectionModelArrayList.add(new AttendeeSectionModel(key, map.get(key)));
                }
            }
            boolean isOptOut = isOptOut();
            // The adapter is made only once. Later rebinds reattach it if needed and push the new
            // opt-out flag and data into it.
            if (attendeesAdapter == null) {
                attendeesAdapter = new AttendeesAdapter(getContext(), AttendeeSectionModelArrayList, brandcolor,
                                                        new SearchListner() {
                                                            @Override
                                                            public void onSearch(String search, boolean close) {
                                                                executeSearch(search);
                                                            }
                                                        }, new AttendeesAdapter.ItemClickListener() {
                    @Override
                    public void showMessageDetailView(String ID, String header) {
                        showMessageDetail(ID, header);
                    }

                    @Override
                    public void sendConnectReq(String ClickedID) {
                        // Kept in a field because runReqSendHL gets no arguments. A second tap
                        // before the reply comes overwrites the ID, so the reply then marks the
                        // second member.
                        HLGroupMemberListFragment.this.ClickedID = ClickedID;
                        sendConnectRequestHL(ClickedID, runReqSendHL);
                    }

                    @Override
                    public void showDetail(String ID, String Header, boolean isCompany, UserInfo userInfo) {
                        // Shared static slot, read back in onTabFragmentPresented when the user
                        // returns from the detail view.
                        ConnectFeedFragment.selectedUserInfo = userInfo;
                        addview(ID, Header, isCompany, userInfo.LOGIN_USER_ID);
                    }
                },isOptOut,true,false);
                // The adapter's own search box is hidden, so executeSearch is not reached from it
                // here.
                attendeesAdapter.shouldShowSearchBox(false);
                recyclerView.setAdapter(attendeesAdapter);
            } else {
                if (recyclerView.getAdapter() != attendeesAdapter)
                    recyclerView.setAdapter(attendeesAdapter);
                attendeesAdapter.updateOptOut(isOptOut);
                attendeesAdapter.updateData(AttendeeSectionModelArrayList);
                attendeesAdapter.notifyDataSetChanged();
            }
            // An empty message clears any earlier no-items text.
            recyclerView.SetNoItemMessage("", txtMessage);
        } else {
            // The adapter is handed the now-empty list so old sections disappear.
            if (attendeesAdapter != null) {
                attendeesAdapter.updateData(AttendeeSectionModelArrayList);
                attendeesAdapter.notifyDataSetChanged();
            }
            // A non-empty Search shows a no-result message; otherwise a no-record message is
            // shown.
            recyclerView.SetNoItemMessage(CommonFunctions.HasValue(Search) ? getMessage(getContext(), "APP_No_Result") : getMessage(getContext
                    (), "noRecord"), txtMessage);
        }
    }

    private void showMessageDetail(String ID, String header) {
        Intent intentRL = new Intent(getContext(), HLReplyMessage.class);
        intentRL.putExtra("RECEIVERID", ID);
        intentRL.putExtra("DISPLAY_NAME", header);
        startActivity(intentRL);
    }

    /**
     * Posts a send ("S") connection request built from the host HomeScreen's user ID and meeting
     * code. The host activity must be a HomeScreen or the casts fail. The reply goes to
     * runSendReq.
     */
    private void sendConnectionReq(String ClickedID) {
        this.ClickedID = ClickedID;
        WSResponce WS = new WSResponce(c);
        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", runSendReq, WSResponce.METHOD_POST);
        String param = CommonFunctions.getSendContactReqParam(((HomeScreen) c).GetUserID(), ClickedID, ((HomeScreen) c).GetMeetingCode(), "S");
        String requestBody = CommonFunctions.getRequestBody(this.c.getResources().getString(R.string.ConnectReqSend), "", "", param);
        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        WS.AddRequest(wsreq);
        WS.SetShowNetNotavalableMessage(true);
        WS.Start();
    }

    RunnableResponce runSendReq = new RunnableResponce() {
        @Override
        public void run() {
            // Only an ERROR_CODE of "00" counts as success. On success the request is recorded in
            // RequestsDB before the list is rebuilt and callConnectWS runs.
            if (CommonFunctions.HasValue(Response) && CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE").equalsIgnoreCase("00")) {
                RequestsDB rdb = new RequestsDB(c);
                rdb.SendRequest(ClickedID, "S");
                rdb.close();
                Rebind();
                if (attendeesAdapter != null)
                    callConnectWS(false, false);
            }
        }
    };

    private void showAlert(final String Message) {
        // Posted to the UI thread because the dialog may be asked for from a web-service callback.
        // Pressing OK rebuilds the list the same way runSendReq does.
        c.runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(c);
                String title = HomeScreen.getMessage(c, "alertTitle");
                if (CommonFunctions.HasValue(title)) {
                    builder.setTitle(title);
                }
                builder.setMessage(Message);
                builder.setNeutralButton(HomeScreen.getMessage(c, "APP_OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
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
    }

    private RunnableResponce runReqSendHL = new RunnableResponce() {
        @Override
        public void run() {
            // On success only the in-memory copy changes: the first member whose ID matches
            // ClickedID, ignoring case, gets REQUEST_STATUS "P", and the adapter is refreshed
            // without reading the database again.
            if (CommonFunctions.HasValue(Response) && CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE").equalsIgnoreCase("00")) {
                if (AttendeeSectionModelArrayList != null && AttendeeSectionModelArrayList.size() > 0) {
                    for (int i = 0; i < AttendeeSectionModelArrayList.size(); i++) {
                        AttendeeSectionModel attendeeSectionModel = AttendeeSectionModelArrayList.get(i);
                        if (attendeeSectionModel != null && attendeeSectionModel.getItemArrayList() != null && attendeeSectionModel.getItemArrayList().size() > 0) {
                            boolean isFound = false;
                            for (int j = 0; j < attendeeSectionModel.getItemArrayList().size(); j++) {
                                UserInfo userInfo = attendeeSectionModel.getItemArrayList().get(j);
                                if (userInfo.ID.equalsIgnoreCase(ClickedID)) {
                                    userInfo.REQUEST_STATUS = "P";
                                    ArrayList<UserInfo> alUsers = attendeeSectionModel.getItemArrayList();
                                    alUsers.set(j, userInfo);
                                    attendeeSectionModel.setItemArrayList(alUsers);
                                    isFound = true;
                                    break;
                                }
                            }
                            // Stops at the first section that holds the member, since an ID is
                            // expected in one section only.
                            if (isFound) {
                                AttendeeSectionModelArrayList.set(i, attendeeSectionModel);
                                break;
                            }
                        }
                    }
                    if (attendeesAdapter != null) {
                        attendeesAdapter.updateData(AttendeeSectionModelArrayList);
                        attendeesAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Tapping yourself, matched by member ID or by login ID, opens UserProfile with
     * Constants.Logout as the request code. Any other member opens a NewMemberProfile tagged
     * "GROUP_MEMBER", or a null fragment when the ID is empty.
     */
    private void addview(String ID, String Header, boolean isCompany, String LOGIN_USER_ID) {
        hideSearchHeader();
        String loggedInUserID = GetUserID();
        if (loggedInUserID.equalsIgnoreCase(ID) || LOGIN_USER_ID.equalsIgnoreCase(loggedInUserID)) {
            startActivityForResult(new Intent(getContext(), UserProfile.class).putExtra("HeaderText", Header), Constants.Logout);
        } else {
            ShowDetailView((CommonFunctions.HasValue(ID)) ? (new NewMemberProfile()).newInstance(ID, isCompany, "GROUP_MEMBER") : null, Header);
        }
    }

    @Override
    public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
        super.onTabFragmentPresented(presentReason);
        // On return from a detail view, the member stored in showDetail replaces its matching
        // entry, so changes made there show without a reload. The static slot is cleared only when
        // a match is found.
        if( presentReason == TabStacker.PresentReason.BACK ){
            if(ConnectFeedFragment.selectedUserInfo != null && AttendeeSectionModelArrayList != null && AttendeeSectionModelArrayList.size() > 0 ) {
                for(int i=0;i<AttendeeSectionModelArrayList.size();i++){
                    AttendeeSectionModel attendeeSectionModel = AttendeeSectionModelArrayList.get(i);
                    if(attendeeSectionModel != null && attendeeSectionModel.getItemArrayList() != null && attendeeSectionModel.getItemArrayList().size() > 0 ) {
                        boolean isFound = false;
                        for(int j=0;j<attendeeSectionModel.getItemArrayList().size();j++){
                            UserInfo userInfo = attendeeSectionModel.getItemArrayList().get(j);
                            if(userInfo.ID.equalsIgnoreCase(ConnectFeedFragment.selectedUserInfo.ID)){
                                ArrayList<UserInfo> alUsers = attendeeSectionModel.getItemArrayList();
                                alUsers.set(j, ConnectFeedFragment.selectedUserInfo);
                                attendeeSectionModel.setItemArrayList(alUsers);
                                isFound = true;
                                ConnectFeedFragment.selectedUserInfo = null;
                                break;
                            }
                        }
                        if(isFound){
                            AttendeeSectionModelArrayList.set(i, attendeeSectionModel);
                            break;
                        }
                    }
                }
                if(attendeesAdapter != null ) {
                    attendeesAdapter.updateData(AttendeeSectionModelArrayList);
                    attendeesAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
