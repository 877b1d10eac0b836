/*
 * Shows a paged list of feed posts in a single-column RecyclerView, loading 20 posts per request
 * from a web service and adding later pages as the user scrolls. onCreateView reads the arguments
 * and builds the adapter and scroll listener. onViewCreated and goEventBind call performOncreate,
 * which checks login and event access before requesting page 1. The startDrawing callback merges
 * the parsed response into feedList and refreshes the adapter and the empty-state message.
 * pageIndex, isLoading and isErrorFound are shared by the scroll listener, the request and the
 * callback. The search text lives in the static SearchFeed, which all instances share until
 * performBack clears it.
 */
package com.fenvario.mobile.Events;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.Adapter.FeedsAdapter;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Connect.ConnectFeedFragment;
import com.fenvario.mobile.Connect.FeedDetailFragment;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.Member.NewMemberProfile;
import com.fenvario.mobile.Member.UserProfile;
import com.fenvario.mobile.R;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.bean.FeedInfo;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.parser.FeedPostParser;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.FeedDividerItemDecoration;
import com.fenvario.mobile.utility.HidingScrollListener;
import com.fenvario.mobile.utility.SearchListner;

import java.util.ArrayList;

public class FeedListFragment extends BaseEventDetailFragment {

    private final String TAG = FeedListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private TextView txtMessage;
    /**
     * 1-based page number sent with each request; reset to 1 on every reload and raised by one for
     * each further page.
     */
    private int pageIndex = 1;
    /**
     * True from the start of getFeedPosts until startDrawing finishes, so loadMore asks for no
     * other page meanwhile.
     */
    boolean isLoading = false;
    private String USER_ID;
    /**
     * Feed page whose posts are requested; when opened from an event it is replaced by the event's
     * FEED_PAGE_ID.
     */
    private String PAGE_ID;
    /**
     * Request code matched in onActivityResult to reload the feed from its first page.
     */
    private final static int FEED_REQUEST_CODE = 101;
    private FeedInfo feedInfo;
    private FeedsAdapter feedsAdapter;
    private ArrayList<FeedInfo> feedList;

    /**
     * This static variable is to hold search Feed
     */
    public static String SearchFeed = "";

    private ImageView imgNewPost;

    private NewEventInfo eventInfo;
    private boolean isFromEvent = false;
    private String TITLE;

    /**
     * Stores USER_ID in this instance's own arguments and returns the same instance, so it is
     * called on a newly built fragment; each overload replaces the whole bundle, so only the last
     * call's keys survive.
     */
    public FeedListFragment newInstance(String USER_ID) {
        Bundle bundle = new Bundle();
        bundle.putString("USER_ID", USER_ID);
        this.setArguments(bundle);
        return this;
    }

    public FeedListFragment newInstance(boolean isFromEvent) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("FROM_EVENT", isFromEvent);
        this.setArguments(bundle);
        return this;
    }

    /**
     * TITLE, when set, also becomes the header of the post detail view opened from this list.
     */
    public FeedListFragment newInstance(String PAGE_ID, boolean isFromEvent, String TITLE) {
        Bundle bundle = new Bundle();
        bundle.putString("PAGE_ID", PAGE_ID);
        bundle.putString("TITLE", TITLE);
        bundle.putBoolean("FROM_EVENT", isFromEvent);
        this.setArguments(bundle);
        return this;
    }

    /**
     * Set when a response is empty or carries ERROR_MESSAGE; it stops loadMore until a reload or a
     * new search clears it.
     */
    boolean isErrorFound = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.feed_list_fragment, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Applies to the whole activity window, so the layout is resized rather than covered when
        // the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        ChangeFontSize = false;
        // On a tablet the detail pane is hidden and the list pane shown, so the feed has the list
        // area to itself.
        if (isTablet) {
            is5050View = false;
            HomeScreen.LLTabDetail.setVisibility(View.GONE);
            getHomeInstance().ResetListDetailWidth();
            HomeScreen.LLTabList.setVisibility(View.VISIBLE);
        }

        if (getArguments() != null) {
            if (getArguments().containsKey("USER_ID")) {
                USER_ID = getArguments().getString("USER_ID");
            }

            if (getArguments().containsKey("PAGE_ID")) {
                PAGE_ID = getArguments().getString("PAGE_ID");
            }

            if (getArguments().containsKey("TITLE")) {
                TITLE = getArguments().getString("TITLE");
            }

            if (getArguments().containsKey("FROM_EVENT")) {
                isFromEvent = getArguments().getBoolean("FROM_EVENT");
            }
        }

        // isHigherLogic is computed only when no event code is set and stays false otherwise; it
        // must be known before the adapter below is built and before any search string is
        // composed.
        if (!CommonFunctions.HasValue(GetEventCode())) {
            isHigherLogic = isHigherLogicLicenced();
        }

        txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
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
                // Paging relies on the last loaded post, whose ROW_NUM and TOTAL_COUNT must hold
                // integer text. For example, ROW_NUM 20 and TOTAL_COUNT 45 raise pageIndex to 2
                // and request that page, while ROW_NUM 45 stops paging.
                if (!isLoading && feedList != null && feedList.size() > 0) {
                    FeedInfo feedInfo = feedList.get(feedList.size() - 1);
                    int TOTAL_COUNT = Integer.parseInt(feedInfo.getTOTAL_COUNT());
                    int ROW_NUM = Integer.parseInt(feedInfo.getROW_NUM());
                    if (ROW_NUM < TOTAL_COUNT && !isErrorFound) {
                        pageIndex++;
                        getFeedPosts(PAGE_ID);
                    }
                }
            }
        });
        feedList = new ArrayList<>();
        feedsAdapter = new FeedsAdapter(getContext(), feedList, itemClickListener,
                new SearchListner() {
                    @Override
                    public void onSearch(String queryText, boolean isClose) {
                        executeSearch(queryText);
                    }
                }, isHigherLogic);
        // A user-specific feed shows that user's header above the posts.
        if (CommonFunctions.HasValue(USER_ID)) {
            feedsAdapter.setShowUserHeader(true, USER_ID);
        }
        // Restore the search text kept in the static field
        if (CommonFunctions.HasValue(SearchFeed)) {
            feedsAdapter.setSearchText(SearchFeed);
        }
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new FeedDividerItemDecoration(getContext(), 0, 0));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(feedsAdapter);

        // Takes PAGE_ID from the event before the first load; performOncreate repeats this on each
        // bind.
        if (isFromEvent) {
            eventInfo = getEventInfo();
            if (eventInfo != null) {
                PAGE_ID = eventInfo.FEED_PAGE_ID;
            }
        }

        return v;
    }

    private boolean isHigherLogic;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The new-post button belongs to the home activity's layout and is looked up only once;
        // performOncreate sets its visibility, so it relies on this lookup succeeding.
        if (imgNewPost == null) {
            if (getHomeInstance() != null) {
                imgNewPost = (ImageView) getHomeInstance().findViewById(R.id.imgNewPost);
                imgNewPost.setImageDrawable(GetDrawable(R.drawable.ic_plus, Color.parseColor("#FFFFFF")));
            }
        }
        performOncreate();
    }

    @Override
    public void goEventBind() {
        super.goEventBind();
        performOncreate();
    }

    @Override
    public void performOncreate() {
        super.performOncreate();
        if (isFromEvent) {
            eventInfo = getEventInfo();
            if (eventInfo != null) {
                PAGE_ID = eventInfo.FEED_PAGE_ID;
            }
        }

        if (CommonFunctions.HasValue(GetUserID())) {

            // Loads when the feed is not tied to an event, or when the event exists and allows its
            // feed page; a fresh load clears the error stop and restarts at page 1, so
            // startDrawing replaces rather than appends the list.
            if ((isFromEvent && eventInfo != null && eventInfo.FEED_PAGE_ALLOWED) || !isFromEvent) {
                isErrorFound = false;
                pageIndex = 1;
                getFeedPosts(PAGE_ID);
                imgNewPost.setVisibility(View.VISIBLE);
            } else {
                txtMessage.setVisibility(View.VISIBLE);
                String message = getMessage(getContext(), "APP_Feed_Access");
                txtMessage.setText(message);

                imgNewPost.setVisibility(View.GONE);
            }
        } else {
            txtMessage.setVisibility(View.VISIBLE);
            String message = getMessage(getContext(), "ConnectLoginRequire");
            txtMessage.setText(message);

            imgNewPost.setVisibility(View.GONE);
        }
    }

    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();
        // An empty tab name shows the menu button; any other tab shows the back button, and only
        // on tablets.
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("")) {
            getHomeInstance().ShowMenuButton();
        } else if (isTablet) {
            getHomeInstance().ShowBackButton();
        }
    }

    private void getFeedPosts(String PAGE_ID) {
        isLoading = true;
        // Event feeds go to /GetData and forum feeds to /GetDataForum; the reply reaches
        // startDrawing through RunnableResponce.whileSame together with a supplier of the current
        // SearchFeed.
        WSRequest req = new WSRequest(Constants.WSUrl +
                (CommonFunctions.HasValue(GetEventCode()) ? "/GetData" : "/GetDataForum"),
                "", RunnableResponce.whileSame(() -> SearchFeed, startDrawing), WSResponce.METHOD_POST);

        // With SearchFeed "run" and isHigherLogic false the filter becomes
        // CAPTION=%run||USER_NAME=%run; with isHigherLogic true MESSAGE is matched instead of
        // CAPTION.
        String search = "";
        // Set search query only if the SearchFeed Variable has value
        if (CommonFunctions.HasValue(SearchFeed)) {
            String type = isHigherLogic ? "MESSAGE" : "CAPTION";
            search = type + "=%" + SearchFeed + "||USER_NAME=%" + SearchFeed;
        }
        // A user-specific feed overwrites any search text with USER_ID=<id>, so searching does not
        // narrow a user's feed.
        if (CommonFunctions.HasValue(USER_ID)) {
            search = "USER_ID=" + USER_ID;
        }

        WSResponce wsResponce = new WSResponce(getContext());
        String param = CommonFunctions.getFeedPostParam(PAGE_ID);

        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetFeedPosts, this),
                search, param, Integer.toString(pageIndex), "20");

        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);
        wsResponce.AddRequest(req);
        wsResponce.Start();
    }

    private FeedsAdapter.ItemClickListener itemClickListener = new FeedsAdapter.ItemClickListener() {
        @Override
        public void openUserProfile(String USER_ID, String USER_NAME) {
            // The own profile, with IDs compared ignoring case, opens UserProfile as an activity
            // with Constants.Logout as request code; others open NewMemberProfile in the detail
            // view, tagged EVENT_CONNECT or LEFT_CONNECT. An empty USER_ID passes null as the
            // fragment.
            String module = GetUserID().equalsIgnoreCase(USER_ID) ? "LOGGED_IN_USER" :
                    isFromEvent ? "EVENT_CONNECT" : "LEFT_CONNECT";
            if (module.equalsIgnoreCase("LOGGED_IN_USER")) {
                startActivityForResult(new Intent(getContext(), UserProfile.class)
                                .putExtra("HeaderText", getMessage(getContext(), "APP_Profile")),
                        Constants.Logout);
            } else {
                ShowDetailView(CommonFunctions.HasValue(USER_ID) ?
                        new NewMemberProfile().newInstance(USER_ID, false, module) : null,
                        getMessage(getContext(), "APP_Profile"));
            }
        }

        @Override
        public void showFeedDetail(FeedInfo feedInfo, boolean isMessageSetFocus) {
            // The post is kept in a static field so onTabFragmentPresented can put the edited copy
            // back into this list on return.
            ConnectFeedFragment.selectedFeedInfo = feedInfo;
            ShowDetailView(new FeedDetailFragment().newInstance(feedInfo, isMessageSetFocus, TITLE),
                    CommonFunctions.HasValue(TITLE) ? TITLE : getMessage(getContext(), "APP_Feed_Detail"), true);
        }
    };

    private RunnableResponce startDrawing = new RunnableResponce() {
        @Override
        public void run() {
            // A "21" result from performRun ends the callback at once, leaving the list and
            // message unchanged.
            if (super.performRun(getContext()).equals("21")) {
                return;
            }
            try {
                // An empty response or one containing ERROR_MESSAGE sets isErrorFound; a valid but
                // empty page leaves the list unchanged.
                if (CommonFunctions.HasValue(Response) && !Response.contains("ERROR_MESSAGE")) {
                    FeedPostParser parser = new FeedPostParser(Response);
                    ArrayList<FeedInfo> feedListTemp = (ArrayList<FeedInfo>) parser.GetList();
                    if (feedListTemp != null && feedListTemp.size() > 0) {
                        if (feedList == null) {
                            feedList = new ArrayList<>();
                        }
                        // New pages are appended; a first page (a reload) replaces the list, so
                        // two loads of it do not repeat rows.
                        if (pageIndex == 1)
                            feedList.clear();
                        feedList.addAll(feedListTemp);
                    }
                } else {
                    isErrorFound = true;
                }
                Response = "";
            } catch (Exception e) {
            }
            // The adapter is refreshed even after a parse exception, and isLoading is cleared so
            // loadMore can fetch again.
            if (feedsAdapter != null) {
                feedsAdapter.updateList(feedList);
                feedsAdapter.notifyDataSetChanged();
            }
            isLoading = false;
            if (feedList != null && (feedList != null && feedList.size() != 0)) {
                txtMessage.setVisibility(View.GONE);
            } else {
                txtMessage.setVisibility(View.VISIBLE);

                // An empty list shows APP_No_Result while a search is active, otherwise
                // APP_Add_New_Post.
                String key = CommonFunctions.HasValue(SearchFeed) ? "APP_No_Result" : "APP_Add_New_Post";
                String message = getMessage(getContext(), key);
                txtMessage.setText(message);
            }
        }
    };

    public void executeSearch(String queryText) {
        // Runs only when the text differs ignoring case, so "Run" after "run" sends no request. A
        // new query restarts at page 1 on an emptied list with the error stop cleared.
        if (!SearchFeed.equalsIgnoreCase(queryText)) {
            SearchFeed = queryText;
            feedsAdapter.setSearchText(SearchFeed);

            pageIndex = 1;
            if (feedList != null) {
                feedList.clear();
            }
            isErrorFound = false;
            getFeedPosts(PAGE_ID);
        }
    }

    @Override
    public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
        super.onTabFragmentPresented(presentReason);
        // On return by back, the post edited in the detail view replaces the first entry with the
        // same POST_ID, ignoring case; with no match the list keeps its entries.
        if (presentReason == TabStacker.PresentReason.BACK) {
            getHomeInstance().removeKeyboardListeners();
            if (ConnectFeedFragment.selectedFeedInfo != null) {
                // Find the selected post in the list
                for (int i = 0; i < feedList.size(); i++) {
                    FeedInfo feedInfo = feedList.get(i);
                    if (feedInfo.getPOST_ID().equalsIgnoreCase(ConnectFeedFragment.selectedFeedInfo.getPOST_ID())) {
                        // Replace it with the updated post
                        feedList.set(i, ConnectFeedFragment.selectedFeedInfo);
                        break;
                    }
                }
                feedsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When request 101 returns RESULT_OK the feed reloads from page 1 on an emptied list.
        if (requestCode == FEED_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            pageIndex = 1;
            if (feedList != null) {
                feedList.clear();
            }
            isErrorFound = false;
            getFeedPosts(PAGE_ID);
        }
    }

    @Override
    public boolean performBack() {
        // Clearing the static search text on leaving means the next feed opened starts unfiltered.
        SearchFeed = "";
        return super.performBack();
    }
}
