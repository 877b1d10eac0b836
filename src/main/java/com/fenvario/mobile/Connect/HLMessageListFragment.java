/*
 * A paged list of inbox or sent messages, fetched from the connect web service and shown in a
 * RecyclerView whose adapter also drives searching. Loading starts in onViewCreated and restarts
 * through SetView, executeSearch and login or logout. Each request asks for one 20-row page, and
 * the startDrawing callback appends the parsed rows to messageList and refreshes the adapter or an
 * empty-state text. Scrolling to the end loads the next page while the last row's ROW_NUM is below
 * its TOTAL_COUNT. The isLoading and isErrorFound flags and pageIndex are shared between the
 * scroll listener, the reset methods and the callback.
 */
package com.fenvario.mobile.Connect;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.Adapter.HLMessageAdapter;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.bean.HLMessageInfo;
import com.fenvario.mobile.parser.HLMessageParser;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.BaseConnectDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.DividerItemDecoration;
import com.fenvario.mobile.utility.HidingScrollListener;
import com.fenvario.mobile.utility.SearchListner;

import java.util.ArrayList;

public class HLMessageListFragment extends BaseConnectDetailFragment {
    private final String TAG = HLMessageListFragment.class.getSimpleName();

    private LinearLayout LLTitle;
    private HLMessageAdapter adapter;
    private ArrayList<HLMessageInfo> messageList;
    private RecyclerView list;
    private TextView txtMessage;
    private ImageView imgNewPost;
    private boolean FromEvent;
    /**
     * Static, so the search term is shared by every instance of this fragment and survives
     * re-creation. It feeds both the request filter and the no-result message.
     */
    public static String Search = "";
    private boolean prevOptOutValue = false;
    private boolean isAuthorized = true;
    /**
     * Static holder for the row last opened in the detail view; onTabFragmentPresented writes it
     * back into the list on return.
     */
    public static HLMessageInfo selectedMessageInfo;
    /**
     * True from getMessages until startDrawing finishes, so loadMore does not fire a second
     * request for a page already in flight.
     */
    private boolean isLoading = false;
    private boolean isErrorFound = false;
    private boolean isForInbox = true;

    /**
     * One-based page number sent with each request; every reset sets it back to 1.
     */
    private int pageIndex = 1;

    /**
     * Puts the flag on this same instance instead of a new one and returns it; onCreateView later
     * reads "FOR_INBOX" from these arguments to choose inbox or sent mode.
     */
    public HLMessageListFragment newInstance(boolean isForInbox) {
        HLMessageListFragment f = this;
        Bundle args = new Bundle();
        args.putBoolean("FOR_INBOX", isForInbox);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class starts in the single-pane layout.
        is5050View = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.hl_message_list_fragment, null);
        parent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        // hide advertisement
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        // Drops any detail view left from an earlier display so the list starts without one.
        detail = null;

        if (getArguments() != null && getArguments().containsKey("FOR_INBOX")) {
            isForInbox = getArguments().getBoolean("FOR_INBOX");
        }
        return parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stores the opt-out state at creation so onResume can tell whether it changed while the
        // fragment was away.
        prevOptOutValue = isOptOut();
        startLoginActivityForResult();
        LLTitle = (LinearLayout) view.findViewById(R.id.LLTitle);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        // The new-post button belongs to the home activity, not this layout, so other screens
        // share it; it is shown here only in inbox mode.
        imgNewPost = (ImageView) getHomeInstance().findViewById(R.id.imgNewPost);
        imgNewPost.setImageDrawable(GetDrawable(R.drawable.ic_plus, Color.parseColor("#FFFFFF")));
        if (isForInbox)
            imgNewPost.setVisibility(View.VISIBLE);

        imgNewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentRL = new Intent(getContext(), HLReplyMessage.class);
                startActivity(intentRL);
            }
        });

        list = (RecyclerView) view.findViewById(R.id.sectioned_recycler_view);
        list.addOnScrollListener(new HidingScrollListener() {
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

                // Paging reads its position from the last loaded row; an empty or null list means
                // no first page has arrived, so nothing is requested.
                if (!isLoading && messageList != null && messageList.size() > 0) {
                    HLMessageInfo feedInfo = messageList.get(messageList.size() - 1);
                    // Both counts arrive as strings from the parser. For example, TOTAL_COUNT 45
                    // with ROW_NUM 20 requests page 2, ROW_NUM 40 requests page 3, and ROW_NUM 45
                    // stops paging.
                    int TOTAL_COUNT = Integer.parseInt(feedInfo.getTOTAL_COUNT());
                    int ROW_NUM = Integer.parseInt(feedInfo.getROW_NUM());

                    if (ROW_NUM < TOTAL_COUNT) {
                        // After an error response no further pages are requested until
                        // executeSearch, SetView or onViewCreated clears isErrorFound.
                        if (!isErrorFound) {
                            pageIndex++;
                            getMessages();
                        }
                    }
                }
            }
        });

        messageList = new ArrayList<>();
        adapter = new HLMessageAdapter(getContext(), messageList, itemClickListener, new SearchListner() {
            @Override
            public void onSearch(String search, boolean isClose) {
                executeSearch(search);
            }
        }, true, isForInbox);

        // FromEvent decides whether login checks also require registration in the event; LastID is
        // handed to the base class.
        if (getArguments() != null) {
            FromEvent = getArguments().getBoolean("FromEvent");
            LastID = getArguments().getString("USERID");
            getArguments().getInt("CurrentList");
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(mLayoutManager);
        list.addItemDecoration(new DividerItemDecoration(getContext(), 15.0F, 15.0F));
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(adapter);
        // Clears any error left by an earlier display so this first load can be followed by
        // further pages.
        isErrorFound = false;

        getMessages();
    }

    public void executeSearch(String search) {
        // The comparison ignores case, so a term that differs only in letter case keeps the
        // current results and starts no request.
        if (Search.equalsIgnoreCase(search))
            return;
        Search = search;
        adapter.setSearchText(Search);
        // A new term restarts from page 1 with an empty list, because startDrawing appends pages
        // rather than replacing them.
        pageIndex = 1;
        if (messageList != null)
            messageList.clear();
        isErrorFound = false;
        getMessages();
    }

    private HLMessageAdapter.ItemClickListener itemClickListener = new HLMessageAdapter.ItemClickListener() {
        @Override
        public void showFeedDetail(HLMessageInfo feedInfo, boolean _showCommentBox) {
            addview(feedInfo);
        }

        @Override
        public void openUserProfile(String UserID, String UserName) {
        }
    };

    /**
     * Keeps the tapped row in the static holder before opening its detail, passing the inbox flag
     * so the detail knows which mailbox the row came from.
     */
    void addview(HLMessageInfo hlMessageInfo) {
        selectedMessageInfo = hlMessageInfo;
        ShowDetailView(new HLMessageDetail().newInstance(hlMessageInfo, isForInbox), Header);
    }

    void SetDefaultHeader() {
        if (isForInbox)
            Header = "Inbox";
        else
            Header = "Sent Items";
        setHeader(Header);
    }

    @Override
    public void PerformLoginLogout() {
        if (getContext() == null) return;
        // Access is refused when there is no user ID, or when the list was opened from an event
        // the user is not registered in; the first check takes priority for the message key.
        if (!CommonFunctions.HasValue(GetUserID()) || (FromEvent && !isREGInEvent())) {
            SetDefaultHeader();
            if (!FromEvent)
                ShowMenuButton();
            String Message = "";
            if (!CommonFunctions.HasValue(GetUserID()))
                Message = "ConnectLoginRequire";
            else if (!isREGInEvent() && FromEvent) {
                Message = "NotRegInSession";
            }
            isAuthorized = false;
            is5050View = false;
            CurrentTab = -1;
            LastID = "";
            txtMessage.setText(getMessage(getContext(), Message));
            txtMessage.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            // The adapter is dropped on refusal; SetView builds a new one when access is granted
            // again.
            adapter = null;
            if (LLTitle != null) LLTitle.setVisibility(View.GONE);
        } else {
            is5050View = false;
            isAuthorized = true;
            if (LLTitle != null) LLTitle.setVisibility(View.VISIBLE);
            txtMessage.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            // Only the authorized path switches to the split view and reloads from page 1 through
            // SetView.
            Set5050View();
            SetView();
        }
    }

    void SetView() {
        pageIndex = 1;
        if (messageList != null)
            messageList.clear();
        isErrorFound = false;
        // A null adapter means a logout or a back reset discarded it, so a fresh one is attached
        // to the same messageList; otherwise the cleared list is only redrawn.
        if (adapter == null) {
            adapter = new HLMessageAdapter(getContext(), messageList, itemClickListener, new SearchListner() {
                @Override
                public void onSearch(String search, boolean isClose) {
                    executeSearch(search);
                }
            }, true, isForInbox);
            list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        getMessages();
    }

    private RunnableResponce startDrawing = new RunnableResponce() {
        @Override
        public void run() {

            String STATUS = super.performRun(getContext());

            // Status "21" ends the callback before the list, the views or the loading flag are
            // touched.
            if (STATUS.equals("21")) {
                return;
            }

            try {
                // An empty body or one containing ERROR_MESSAGE sets isErrorFound, which stops
                // loadMore from asking for later pages.
                if (!CommonFunctions.HasValue(Response) || Response.contains("ERROR_MESSAGE")) {
                    isErrorFound = true;
                } else {
                    HLMessageParser parser = new HLMessageParser(Response);
                    ArrayList<HLMessageInfo> feedListTemp = (ArrayList<HLMessageInfo>) parser.GetList();

                    if (feedListTemp != null && feedListTemp.size() > 0) {
                        if (messageList == null) {
                            messageList = new ArrayList<>();
                        }
                        // Parsed rows are appended, so messageList grows page by page until a
                        // reset clears it.
                        messageList.addAll(feedListTemp);
                    }
                }

                // Clears the shared response text so the same body is not parsed again.
                Response = "";
            } catch (Exception ex) {

            }
            // The empty state also appears when opened from an event without registration, even if
            // rows arrived, since the condition reduces to FromEvent and not registered.
            if (messageList == null || messageList.size() <= 0 || (FromEvent && (!isREGInEvent() || !FromEvent))) {
                String Message = getMessage(getContext(), "noRecord");

                if (!CommonFunctions.HasValue(GetUserID())) {
                    Message = getMessage(getContext(), "ConnectLoginRequire");
                } else if (!isREGInEvent() && FromEvent) {
                    Message = getMessage(getContext(), "NotRegInSession");
                }

                // While a search term is set, the no-result text replaces the login or no-record
                // message.
                txtMessage.setText(CommonFunctions.HasValue(Search) ? getMessage(getContext(), "APP_No_Result") : Message);
                txtMessage.setVisibility(View.VISIBLE);
                if (adapter != null && messageList != null) {
                    adapter.updateList(messageList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (adapter != null) {
                    adapter.updateList(messageList);
                    adapter.notifyDataSetChanged();
                }

                txtMessage.setVisibility(View.GONE);
            }

            isLoading = false;
        }
    };

    private void getMessages() {
        isLoading = true;
        // The callback is wrapped together with a supplier of the current Search value rather than
        // a copy taken now.
        WSRequest req = new WSRequest(Constants.WSUrl + "/GetDataConnect", "", RunnableResponce.whileSame(() -> Search, startDrawing), WSResponce.METHOD_POST);
        String search = "";
        // For Search "abc" the filter becomes "SUBJECT=%abc||USER_NAME=%abc"; with no term the
        // filter stays empty.
        if (CommonFunctions.HasValue(Search))
            search = "SUBJECT=%" + Search + "||USER_NAME=%" + Search;

        WSResponce wsResponce = new WSResponce(getContext());
        String apiMethod = getResourceString(isForInbox ? R.string.ConnectMessages_INBOX_HL : R.string.ConnectMessages_SENT_HL, this);
        // Requests page pageIndex with 20 rows per page, the page size that loadMore's ROW_NUM
        // check relies on.
        String requestBody = CommonFunctions.getRequestBody(apiMethod, search, "", Integer.toString(pageIndex), "20");
        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);

        wsResponce.AddRequest(req);
        wsResponce.Start();
    }


    @Override
    public boolean performBack() {
        boolean succ = false;
        if (isAuthorized) {
            // Only an authorized list forwards back presses; a refused list returns false so the
            // press passes on.
            succ = super.performBack();
            if (!isTablet) {
                detail = null;
                LastID = "";
            }
            if (!succ || FromEvent) {
                // When the base class has nothing to pop on a phone, the press returns the screen
                // to a reloaded list with the default header and menu button, and counts as
                // handled.
                if (!succ && !isTablet) {
                    CurrentTab = 1;
                    Header = "";
                    adapter = null;
                    SetView();
                    SetDefaultHeader();
                    ShowMenuButton();
                    succ = true;
                } else if (!succ && !isTablet) {
                    detail = null;
                }
            }
        }
        return succ;
    }

    /**
     * Rebinding only refreshes the alert count badge in the home activity, which it skips while no
     * home instance exists.
     */
    public void Rebind() {

        updateCount();
    }

    public void updateCount() {

        if (getHomeInstance() != null) {
            getHomeInstance().showAlertCount();
        }
    }

    @Override
    public void PerformLogin() {
        // On tablets the side detail is cleared before access is checked again, so no detail from
        // the previous user stays visible.
        if (isTablet) detail = null;
        PerformLoginLogout();
        super.PerformLogin();
    }

    @Override
    public void goEventBind() {
        super.goEventBind();
    }

    @Override
    public void PerformLogout() {
        PerformLoginLogout();
        super.PerformLogout();
    }

    @Override
    public void onResume() {
        // A change in opt-out state since the last check resets the header and re-runs the login
        // checks, which reload the list when access is allowed.
        if (isOptOutChanged()) {
            SetDefaultHeader();
            PerformLoginLogout();
        }
        super.onResume();
    }

    private boolean isOptOutChanged() {
        // Updates the stored value as well, so one change triggers a single reload rather than one
        // on every resume.
        boolean isChanged = prevOptOutValue != isOptOut();
        prevOptOutValue = isOptOut();
        return isChanged;
    }

    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();

        // A named tab shows the back button on tablets, except for the Group tab while its top
        // fragment is the connect feed; an unnamed tab or that Group case shows the menu button.
        if (!getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("") && !(getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("Group") && (getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof ConnectFeedFragment))) {
            if (isTablet)
                getHomeInstance().ShowBackButton();
        } else {
            getHomeInstance().ShowMenuButton();
        }

        // The shared new-post button is shown only while this list is the top fragment and in
        // inbox mode.
        if (getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof HLMessageListFragment && isForInbox) {
            if (imgNewPost != null)
                imgNewPost.setVisibility(View.VISIBLE);
        } else {
            if (imgNewPost != null)
                imgNewPost.setVisibility(View.GONE);
        }
    }

    @Override
    public void ShowButtons() {
        super.ShowButtons();
    }

    @Override
    public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
        super.onTabFragmentPresented(presentReason);

        // On return from the detail view, the row whose MESSAGE_KEY matches the stored selection
        // is replaced with that object, so the list shows whatever state it now holds.
        if (presentReason == TabStacker.PresentReason.BACK) {
            if (messageList != null && selectedMessageInfo != null) {
                for (int i = 0; i < messageList.size(); i++) {
                    HLMessageInfo hlMessageInfo = messageList.get(i);
                    if (hlMessageInfo.getMESSAGE_KEY().equalsIgnoreCase(selectedMessageInfo.getMESSAGE_KEY())) {
                        messageList.set(i, selectedMessageInfo);
                        break;
                    }
                }

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            SetDefaultHeader();
        }
    }

    @Override
    public void onTabFragmentDismissed(TabStacker.DismissReason dismissReason) {
        super.onTabFragmentDismissed(dismissReason);

        // When another fragment covers this one, the shared new-post button is hidden so it does
        // not stay on the new screen.
        if (dismissReason == TabStacker.DismissReason.OVERLAPPED) {
            if (imgNewPost != null)
                imgNewPost.setVisibility(View.GONE);
        }
    }
}
