/*
 * Shows a paged list of news feed posts in one of four modes picked from the fragment arguments:
 * the main feed, one chapter's feed, one tag's feed, or the user's bookmarks, each optionally
 * narrowed by search text. onCreateView reads the mode, sets up the host toolbar icons, swipe
 * refresh and list, then either loads cached rows through rebind or asks the web service for a
 * page through getNewsFeedPosts. The reply arrives in startDrawing, which appends parsed posts in
 * filtered modes, or stamps the fetch time and reloads from the database for the main feed.
 * Refresh, search, login changes and returning from a detail screen reset or patch the shared
 * newsFeedList and pageIndex.
 */
package com.fenvario.mobile.Home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import com.fenvario.mobile.utility.MainFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.Adapter.NewsFeedsAdapter;
import com.fenvario.mobile.AppAnalytic;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.NewsFeedDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.News.ChapterInfoFragment;
import com.fenvario.mobile.News.NewsFeedDetailFragment;
import com.fenvario.mobile.OrganizationInfoList;
import com.fenvario.mobile.R;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.bean.NewsFeedInfo;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.media.VideoStreamingActivity;
import com.fenvario.mobile.parser.NewsFeedPostParser;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.FeedDividerItemDecoration;
import com.fenvario.mobile.utility.HidingScrollListener;
import com.fenvario.mobile.utility.MySwipeRefreshLayout;
import com.fenvario.mobile.utility.SearchListner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DashboardT1_New extends DashboardBase implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Log tag for the load-more trace; TAG below holds the tag filter instead.
     */
    private final String TAG_CLASS = DashboardT1_New.class.getSimpleName();
    /**
     * Static, so it is shared by every instance, and a pushed bookmark instance overwrites it;
     * onCreateView and onTabFragmentPresented reload it from this instance's own arguments.
     */
    public static boolean IS_BOOKMARKED = false;
    /**
     * Set when a post is opened; on returning, the post with the same POST_ID in the list is
     * replaced by this object, and then it is cleared.
     */
    public static NewsFeedInfo selectedNewsFeedInfo;

    private RecyclerView recyclerView;
    private MySwipeRefreshLayout swipeContainer;
    /**
     * One list object handed to the adapter; it is cleared on refresh, search and login change,
     * and appended to by startDrawing and rebind.
     */
    private ArrayList<NewsFeedInfo> newsFeedList;
    private NewsFeedsAdapter newsFeedsAdapter;
    private TextView txtMessage;
    private UserInfo userInfo;

    private ImageView imgBookmark, imgInfo;

    /**
     * One-based page number sent to the service and used by rebind to pick a window of cached
     * rows.
     */
    private int pageIndex = 1;
    /**
     * Stays 0 when the message is missing, so any positive gap since the last fetch counts as
     * stale.
     */
    private int wsTimeDuration;              // minutes
    /**
     * True from the start of a request until startDrawing ends; load-more is ignored meanwhile so
     * the same page is not requested twice.
     */
    boolean isLoading = false;
    private String CHAPTER_CODE, CHAPTER_NAME, TAG;

    public DashboardT1_New() {

    }

    /**
     * Stores the chapter mode in this instance's arguments and returns the same instance, so
     * callers chain it on a new DashboardT1_New().
     */
    public DashboardT1_New newInstance(String CHAPTER_CODE, String CHAPTER_NAME) {
        Bundle bundle = new Bundle();
        bundle.putString("CHAPTER_CODE", CHAPTER_CODE);
        bundle.putString("CHAPTER_NAME", CHAPTER_NAME);
        setArguments(bundle);
        return this;
    }

    /**
     * Tag mode; the tag is sent through the app-id parameter rather than the filter string.
     */
    public DashboardT1_New newInstance(String TAG) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", TAG);
        setArguments(bundle);
        return this;
    }

    /**
     * Bookmark mode; showOptions checks only that the key is present, not its value.
     */
    public DashboardT1_New newInstance(boolean IS_BOOKMARKED) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_BOOKMARKED", IS_BOOKMARKED);
        setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dashboard_t6, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ChangeFontSize = false;
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        // On tablets the detail pane is hidden and the list pane shown, so this feed fills the
        // list side alone.
        if (isTablet) {
            is5050View = false;
            HomeScreen.LLTabDetail.setVisibility(View.GONE);
            getHomeInstance().ResetListDetailWidth();
            HomeScreen.LLTabList.setVisibility(View.VISIBLE);
        }

        // Reset first because IS_BOOKMARKED is static and may still hold another instance's mode;
        // CHAPTER_NAME is not reset here.
        CHAPTER_CODE = null;
        TAG = null;
        IS_BOOKMARKED = false;
        if (getArguments() != null) {
            if (getArguments().containsKey("CHAPTER_CODE")) {
                CHAPTER_CODE = getArguments().getString("CHAPTER_CODE");
            }
            if (getArguments().containsKey("CHAPTER_NAME")) {
                CHAPTER_NAME = getArguments().getString("CHAPTER_NAME");
            }
            if (getArguments().containsKey("TAG")) {
                TAG = getArguments().getString("TAG");
            }
            if (getArguments().containsKey("IS_BOOKMARKED")) {
                IS_BOOKMARKED = getArguments().getBoolean("IS_BOOKMARKED");
            }
        }

        String APP_NewsFeedTimeMin = getMessage(getContext(), "APP_NewsFeedTimeMin");
        if (CommonFunctions.HasValue(APP_NewsFeedTimeMin)) {
            wsTimeDuration = Integer.parseInt(APP_NewsFeedTimeMin);
        }
        // Loaded before any request, since getNewsFeedPosts sends the user's chapter.
        getUserInfo();

        // These icons live in the host activity's toolbar and are shared by whatever fragment is
        // on screen, hence the showOptions and hideOptions toggling.
        imgBookmark = (ImageView) getHomeInstance().findViewById(R.id.imgBookmark);
        imgInfo = (ImageView) getHomeInstance().findViewById(R.id.imgInfo);
        showOptions();

        imgBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open Bookmarked fragment here
                ShowDetailView(new DashboardT1_New().newInstance(true), getMessage(getContext(), "APP_BookmarkTitle"), true);
            }
        });
        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open chapter info or Organization Info List fragment here
                MainFragment fragment;
                // Chapter info when a chapter is set, otherwise the organization list.
                if (CommonFunctions.HasValue(CHAPTER_CODE))
                    fragment = new ChapterInfoFragment().newInstance(CHAPTER_CODE);
                else
                    fragment = new OrganizationInfoList();
                ShowDetailView(fragment, getMessage(getContext(), "APP_InfoTitle"), true);
            }
        });

        txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        swipeContainer = (MySwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeColors(Constants.brandcolor);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // Paging uses the last loaded item's ROW_NUM and TOTAL_COUNT from the server rather than
        // counting rows locally.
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
                AndroidLog.e(TAG_CLASS, "Load More...");
                // Needs at least one loaded row, since the next page is worked out from the last
                // one.
                if (!isLoading && newsFeedList != null && newsFeedList.size() > 0) {
                    NewsFeedInfo newsFeedInfo = newsFeedList.get(newsFeedList.size() - 1);
                    int TOTAL_COUNT = newsFeedInfo.getTOTAL_COUNT();
                    int ROW_NUM = newsFeedInfo.getROW_NUM();

                    // Example: ROW_NUM 20 and TOTAL_COUNT 45 give pageIndex 20 / 20 + 1 = 2;
                    // ROW_NUM 40 gives 3; ROW_NUM 45 equals the total, so nothing is fetched.
                    if (ROW_NUM < TOTAL_COUNT) {
                        int pageSize = Integer.parseInt("20");
                        pageIndex = (int) (Math.floor(ROW_NUM / pageSize)) + 1;
                        // The integer division puts ROW_NUM below 20 on page 1, so a short first
                        // page never triggers a request.
                        if (pageIndex > 1) {
                            // Passing false keeps the cached main feed instead of asking the
                            // database to clear it first.
                            getNewsFeedPosts(false);
                        }
                    }
                }
            }
        });

        newsFeedList = new ArrayList<>();
        // The adapter's search box feeds executeSearch.
        newsFeedsAdapter = new NewsFeedsAdapter(getContext(), newsFeedList, itemClickListener, new SearchListner() {
            @Override
            public void onSearch(String text, boolean closed) {
                executeSearch(text);
            }
        });

        // A grid with one column lays the posts out as a single-column list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addItemDecoration(new FeedDividerItemDecoration(getContext(), 0, 0));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(newsFeedsAdapter);

        // A stored fetch time means the DB holds a cached main feed. The network is used only when
        // the cache is stale or the mode is filtered, and the device is online. Bookmarks, chapter
        // and tag feeds are never cached, so offline they show the empty message. Without a
        // stored time, always fetch.
        if (CommonFunctions.HasValue(AppSharedPref.getNewsFeedWsTime())) {
            if (((shouldCallNewsFeedWS() || CHAPTER_CODE != null || CommonFunctions.HasValue(TAG) || IS_BOOKMARKED) && CommonFunctions.checkNetworkRechability(getContext()))) {
                getNewsFeedPosts(true);
            } else {
                if (!IS_BOOKMARKED && CHAPTER_CODE == null && !CommonFunctions.HasValue(TAG)) {
                    rebind();
                } else
                    showHideEmptyMsg();
            }
        } else {
            getNewsFeedPosts(true);
        }

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Icons stay only while this is the sole fragment in its tab.
        if (getHomeInstance().mTabStacker.getCurrentTabSize() > 1 || getHomeInstance().mTabStacker.getCurrentTabSize() == 0)
            hideOptions();
    }

    /**
     * The bookmark icon appears only for the plain main feed with no search; the info icon appears
     * only in chapter mode. Both are tinted white.
     */
    private void showOptions() {
        boolean isBookMarked = false;
        if (getArguments() != null && getArguments().containsKey("IS_BOOKMARKED"))
            isBookMarked = true;

        if (CommonFunctions.HasValue(Search) || CommonFunctions.HasValue(TAG) || CommonFunctions.HasValue(CHAPTER_CODE) || CommonFunctions.HasValue(CHAPTER_NAME) || isBookMarked) {
            imgBookmark.setVisibility(View.GONE);
        } else {
            imgBookmark.setVisibility(View.VISIBLE);
            imgBookmark.post(new Runnable() {
                @Override
                public void run() {
                    imgBookmark.setImageDrawable(GetDrawable(R.drawable.ic_bookmark, Color.parseColor("#FFFFFF")));
                }
            });
        }

        if (CommonFunctions.HasValue(CHAPTER_CODE) || CommonFunctions.HasValue(CHAPTER_NAME)) {
            imgInfo.setVisibility(View.VISIBLE);
            imgInfo.post(new Runnable() {
                @Override
                public void run() {
                    imgInfo.setImageDrawable(GetDrawable(R.drawable.event_info, Color.parseColor("#FFFFFF")));
                }
            });
        } else {
            imgInfo.setVisibility(View.GONE);
        }
    }

    private void hideOptions() {
        if (imgBookmark != null)
            imgBookmark.setVisibility(View.GONE);
        if (imgInfo != null)
            imgInfo.setVisibility(View.GONE);
    }

    /**
     * Returns true when more minutes than wsTimeDuration have passed since the stored fetch time.
     * Example: stored 10:00, now 10:16, window 15 gives 16 > 15, so true; at 10:15 it gives false.
     * Any parse failure also gives false, so the cache is used.
     */
    private boolean shouldCallNewsFeedWS() {
        try {
            // Same pattern that startDrawing uses to store the time, so both sides parse alike.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            Date startDate = dateFormat.parse(AppSharedPref.getNewsFeedWsTime());
            String strEndDate = CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss");
            Date endDate = dateFormat.parse(strEndDate);

            long diffInMin = CommonFunctions.dateDiffInMin(startDate, endDate);
            if (diffInMin > wsTimeDuration) {
                return true;
            }
        } catch (Exception e) {
            AndroidLog.e(TAG, "" + e.getMessage());
        }

        return false;
    }

    /**
     * userInfo is null when nobody is logged in, and then no user chapter is sent.
     */
    private void getUserInfo() {
        if (CommonFunctions.HasValue(GetUserID())) {
            UserInfoParser infoParser = new UserInfoParser(getContext());
            userInfo = infoParser.getUserFromID(GetUserID());
            infoParser.close();
        } else
            userInfo = null;
    }

    /**
     * Acts only when the text differs ignoring case. It then restarts from page 1 with an empty
     * list and does a full fetch.
     */
    public void executeSearch(String search) {
        if (!Search.equalsIgnoreCase(search)) {
            Search = search;
            newsFeedsAdapter.setSearchText(Search);

            pageIndex = 1;
            if (newsFeedList != null)
                newsFeedList.clear();

            getNewsFeedPosts(true);
        }
    }

    @Override
    public void ShowButtons() {
        // A menu button at the tab root, back buttons deeper in the stack; share is never offered
        // here.
        if (getHomeInstance().mTabStacker.getCurrentTabSize() == 1)
            ShowMenuButton();
        else
            ShowBackButtonInBoth();
        if (getActivity() != null) {
            getActivity().findViewById(R.id.imgShare).setVisibility(View.GONE);
        }
        super.ShowButtons();
    }

    @Override
    public void performOncreate() {
        super.performOncreate();
    }

    @Override
    public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
        super.onTabFragmentPresented(presentReason);
        // Only when this fragment comes back into view after the one above it was popped.
        if (presentReason == TabStacker.PresentReason.BACK) {
            // Restores this instance's own mode, since a pushed bookmark instance may have changed
            // the static flag.
            if (getArguments() != null && getArguments().containsKey("IS_BOOKMARKED")) {
                IS_BOOKMARKED = getArguments().getBoolean("IS_BOOKMARKED");
            } else
                IS_BOOKMARKED = false;

            // Swaps in the object from the detail screen so the row shows it without a reload.
            if (selectedNewsFeedInfo != null) {
                for (int i = 0; i < newsFeedList.size(); i++) {
                    NewsFeedInfo info = newsFeedList.get(i);
                    if (info.getPOST_ID().equalsIgnoreCase(selectedNewsFeedInfo.getPOST_ID())) {
                        newsFeedList.set(i, selectedNewsFeedInfo);
                        break;
                    }
                }
                newsFeedsAdapter.updateList(newsFeedList);
                newsFeedsAdapter.notifyDataSetChanged();
                selectedNewsFeedInfo = null;
            } else if (!IS_BOOKMARKED && CHAPTER_CODE == null && !CommonFunctions.HasValue(TAG)) {
                if (newsFeedList != null)
                    newsFeedList.clear();
                clearSearch();
                rebind();
            }

            setHeader(Header);
            showOptions();
            ShowButtons();
        }
    }

    @Override
    public void onTabFragmentDismissed(TabStacker.DismissReason dismissReason) {
        super.onTabFragmentDismissed(dismissReason);
        // Hides the icons when another fragment covers this one or the stack is cleared.
        if (dismissReason == TabStacker.DismissReason.OVERLAPPED || dismissReason == TabStacker.DismissReason.CLEARING_STACK)
            hideOptions();
    }

    @Override
    public boolean performBack() {
        return super.performBack();
    }

    @Override
    public void PerformLoginLogout() {
        getUserInfo();
        if (imgBookmark != null) {
            imgBookmark.setVisibility(View.VISIBLE);
            imgBookmark.post(new Runnable() {
                @Override
                public void run() {
                    imgBookmark.setImageDrawable(GetDrawable(R.drawable.ic_bookmark, Color.parseColor("#FFFFFF")));
                }
            });
        }
        clearSearch();
        pageIndex = 1;
        if (newsFeedList != null)
            newsFeedList.clear();
        getNewsFeedPosts(true);

        super.PerformLoginLogout();
    }

    private NewsFeedsAdapter.ItemClickListener itemClickListener = new NewsFeedsAdapter.ItemClickListener() {
        @Override
        public void openUserProfile(String CHAPTER_CODE, String CHAPTER_NAME) {
            // Opens a chapter-mode feed, titled with the chapter name or a fallback message.
            MainFragment fragment = new DashboardT1_New().newInstance(CHAPTER_CODE, CHAPTER_NAME);
            ShowDetailView(fragment, CommonFunctions.HasValue(CHAPTER_NAME) ? CHAPTER_NAME : getMessage(getContext(), "APP_Feed_Detail"), true);
        }

        @Override
        public void onTagClicked(String TAG) {
            MainFragment fragment = new DashboardT1_New().newInstance(TAG);
            ShowDetailView(fragment, CommonFunctions.HasValue(TAG) ? TAG : getMessage(getContext(), "APP_Feed_Detail"), true);
        }

        @Override
        public void showFeedDetail(NewsFeedInfo newsFeedInfo, boolean callShowEditText) {
            // Stored before branching so that on return the matching row can be replaced.
            selectedNewsFeedInfo = newsFeedInfo;

            // Only POST items open the detail screen; asking to comment while logged out starts
            // login instead.
            if (newsFeedInfo.getPOST_TYPE().equalsIgnoreCase("POST")) {
                if (callShowEditText && !CommonFunctions.HasValue(GetUserID())) {
                    startLoginActivityForResult();
                } else {
                    MainFragment fragment = new NewsFeedDetailFragment().newInstance(newsFeedInfo, callShowEditText, "");
                    ShowDetailView(fragment, CommonFunctions.HasValue(newsFeedInfo.getCHAPTER_NAME()) ? newsFeedInfo.getCHAPTER_NAME() : getMessage(getContext(), "APP_Feed_Detail"), true);
                }
            } else {
                if (CommonFunctions.HasValue(newsFeedInfo.getLINK_URL())) {
                    new AppAnalytic(getContext()).SendAnalytic("Sponsor", "NEWS_FEED", newsFeedInfo.getPOST_ID(), "", "", false, false);

                    if (newsFeedInfo.getLINK_URL().startsWith("http")) {
                        openURLInWebView(newsFeedInfo.getLINK_URL(), "");
                    } else {
                        getHomeInstance().getEventInfoFromServer(newsFeedInfo.getLINK_URL(), false);
                        imgBookmark.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void playVideo(NewsFeedInfo newsFeedInfo) {
            Intent i = new Intent(getContext(), VideoStreamingActivity.class);
            i.putExtra("video_url", newsFeedInfo.getATTACHEMNT());
            startActivity(i);
        }

        @Override
        public void onBookmarkResult(NewsFeedInfo newsFeedInfo) {
            // Matters only in bookmark mode, where a post that is no longer bookmarked must leave
            // the list.
            if (IS_BOOKMARKED && newsFeedList != null) {
                // If the only row is now unbookmarked, the screen would be empty, so it goes back
                // instead.
                if (newsFeedList.size() == 1 && !newsFeedList.get(0).isIS_BOOKMARKED()) {
                    performBack();
                } else if (!newsFeedInfo.isIS_BOOKMARKED()) {
                    int pos = -1;
                    // pos is raised before the check so it matches the index; break right after
                    // remove ends the loop before the iterator is used again.
                    for (NewsFeedInfo info : newsFeedList) {
                        pos++;
                        if (newsFeedInfo.getPOST_ID().equalsIgnoreCase(info.getPOST_ID())) {
                            newsFeedList.remove(pos);
                            break;
                        }
                    }

                    if (newsFeedsAdapter != null) {
                        newsFeedsAdapter.updateList(newsFeedList);
                        newsFeedsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    private void getNewsFeedPosts(boolean showProgress) {
        isLoading = true;
        // The spinner always shows; showProgress decides only whether the cache is cleared before
        // insert.
        swipeContainer.setRefreshing(true);

        final WSRequest req = new WSRequest(Constants.WSUrl + "/" + "GetData", "", RunnableResponce.whileSame(() -> Search, startDrawing), WSResponce.METHOD_POST);
        String strSearch = "";
        // Example: Search "run" with chapter C1 gives
        // "TITLE=%run||CHAPTER_NAME=%run||SHORT_DESCRIPTION=%run||TAGS=%run,CHAPTER_CODE=C1". With
        // a search, the chapter wins over bookmarks.
        if (CommonFunctions.HasValue(Search)) {
            strSearch = "TITLE=%" + Search +
                    "||CHAPTER_NAME=%" + Search +
                    "||SHORT_DESCRIPTION=%" + Search +
                    "||TAGS=%" + Search;

            String strChapterCode = "";
            if (CHAPTER_CODE != null) {
                strChapterCode = ",CHAPTER_CODE=" + CHAPTER_CODE;
            } else if (IS_BOOKMARKED)
                strChapterCode = ",IS_BOOKMARKED=1";

            strSearch += strChapterCode;
        } else if (CHAPTER_CODE == null) {
            strSearch = (IS_BOOKMARKED) ? "IS_BOOKMARKED=1" : "";
        } else
            strSearch = "CHAPTER_CODE=" + CHAPTER_CODE;

        String strUserChapter = null;
        if (userInfo != null) {
            strUserChapter = userInfo.CHAPTER;
        }

        WSResponce wsResponce = new WSResponce(getContext());
        // Bookmark replies never touch the database. The database object is attached only for an
        // empty filter with no tag, which is the main feed without search; chapter mode always has
        // a filter.
        if (!IS_BOOKMARKED) {
            NewsFeedDB nfDB = new NewsFeedDB(getContext());
            if (showProgress)
                nfDB.DeleteAllBeforeInsert = true;
            if (!CommonFunctions.HasValue(strSearch) && !CommonFunctions.HasValue(TAG))
                req.SetdatabaseObj(nfDB);
        }

        // The user's chapter and the tag are sent only when CommonFunctions.HasDoubleValue accepts
        // them, otherwise as empty strings.
        String strAppId = CommonFunctions.getNewsFeedPostParam(CommonFunctions.HasDoubleValue(strUserChapter) ? strUserChapter : "", CommonFunctions.HasDoubleValue(TAG) ? TAG : "");
        // Page size "20", the same size the load-more math and rebind use.
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetNewsFeedPosts, this), strSearch, strAppId, Integer.toString(pageIndex), "20");
        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);
        wsResponce.AddRequest(req);

        wsResponce.showProgressDialog(false);
        wsResponce.Start();
    }

    /**
     * Runs when the reply arrives, with the reply text in Response.
     */
    private RunnableResponce startDrawing = new RunnableResponce() {
        @Override
        public void run() {
            try {
                swipeContainer.setRefreshing(false);
                // Filtered modes parse the reply directly; replies that are empty or contain
                // ERROR_MESSAGE add nothing.
                if ((CommonFunctions.HasValue(Search) || CommonFunctions.HasValue(TAG) || CHAPTER_CODE != null || IS_BOOKMARKED)) {
                    if (CommonFunctions.HasValue(Response) && !Response.contains("ERROR_MESSAGE")) {
                        NewsFeedPostParser newsFeedPostParser = new NewsFeedPostParser(Response);
                        ArrayList<NewsFeedInfo> feedListTemp = (ArrayList<NewsFeedInfo>) newsFeedPostParser.GetList();
                        if (feedListTemp != null && feedListTemp.size() > 0) {
                            if (newsFeedList == null)
                                newsFeedList = new ArrayList<>();
                            newsFeedList.addAll(feedListTemp);
                        }
                    }
                } else {
                    // The main feed records the GMT fetch time that shouldCallNewsFeedWS reads,
                    // then rereads the cached rows.
                    AppSharedPref.putString(AppSharedPref.NEWS_FEED_WS_TIME, CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"));
                    rebind();
                }
                // Cleared so a later pass does not parse the same reply again.
                Response = "";
            } catch (Exception e) {

            }

            if (newsFeedsAdapter != null) {
                newsFeedsAdapter.updateList(newsFeedList);
                newsFeedsAdapter.notifyDataSetChanged();
            }
            // Reset after the list is updated, so load-more sees the new last row.
            isLoading = false;
            showHideEmptyMsg();
        }
    };

    /**
     * Appends cached main-feed rows to the list. With rows already loaded it reads only the
     * current page's window: pageIndex 2 gives start 20 and end 40. With an empty list it reads
     * the whole table.
     */
    private void rebind() {
        NewsFeedDB nfdb = new NewsFeedDB(getContext());
        ArrayList<NewsFeedInfo> feedListTemp;
        if (newsFeedList != null && newsFeedList.size() > 0) {
            int pageSize = Integer.parseInt("20");
            int end = pageIndex * pageSize;
            int start = end - pageSize;
            feedListTemp = nfdb.getNewsFeedList(start, end);
        } else
            feedListTemp = nfdb.getNewsFeedList();

        nfdb.close();

        if (feedListTemp != null && feedListTemp.size() > 0) {
            if (newsFeedList == null)
                newsFeedList = new ArrayList<>();
            newsFeedList.addAll(feedListTemp);
        }

        if (newsFeedsAdapter != null) {
            newsFeedsAdapter.updateList(newsFeedList);
            newsFeedsAdapter.notifyDataSetChanged();
        }

        showHideEmptyMsg();
    }

    private void showHideEmptyMsg() {
        // An empty list shows APP_No_Result during a search and noRecord otherwise.
        if (newsFeedList == null || (newsFeedList != null && newsFeedList.size() == 0)) {
            txtMessage.setVisibility(View.VISIBLE);

            String message = getMessage(getContext(), CommonFunctions.HasValue(Search) ? "APP_No_Result" : "noRecord");
            txtMessage.setText(message);
        } else
            txtMessage.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        if (newsFeedList != null)
            newsFeedList.clear();

        getNewsFeedPosts(true);
    }

    /**
     * The adapter also gets the empty text.
     */
    private void clearSearch() {
        Search = "";
        if (newsFeedsAdapter != null)
            newsFeedsAdapter.setSearchText(Search);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful EventSplash result hides the toolbar icons instead of passing the result on
        // to the base class.
        if (requestCode == Constants.EventSplash && resultCode == Activity.RESULT_OK) {
            hideOptions();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
