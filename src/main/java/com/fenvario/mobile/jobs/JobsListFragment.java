/*
 * Shows a paged list of job postings under a search header, fetching pages from a web service and
 * keeping results in a local jobs database when no search term is set. On view creation it either
 * fetches or binds cached rows, based on a stored fetch time and a freshness window in minutes.
 * Every fetch goes through getJobsFeedPosts, whose completion callback startJobs does one of two
 * things: it rebinds the current page from the database, or it appends parsed search results to
 * jobsFeedList, the same list the inner JobsAdapter displays. Pull-to-refresh, a new search term
 * and an applied filter each reset pageIndex to 1 and clear the list before fetching. The scroll
 * listener's loadMore requests later pages. Shared preferences carry the fetch time, the selected
 * state and a filter-applied flag.
 */
package com.fenvario.mobile.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AlphabetIndexer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.JobsDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.ShowWebViewActivity;
import com.fenvario.mobile.bean.JobsModel;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.JobsFeedPostParser;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.FeedDividerItemDecoration;
import com.fenvario.mobile.utility.HidingScrollListener;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.MySwipeRefreshLayout;
import com.fenvario.mobile.utility.SearchListner;
import com.facebook.FacebookSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobsListFragment extends MainFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private boolean isFilterStarted = false;
    /**
     * Freshness window in minutes, compared with the time since the last cached fetch; it stays 0
     * when the "APP_NewsFeedTimeMin" message has no value, so any elapsed minute above zero counts
     * as stale.
     */
    private int wsTimeDuration;
    private int TOTAL_PAGE = 0;
    private int position = 0;
    private int totalDownloadedCount = 0;
    private int limit = 500;
    private int offset = 0;
    private int currentPage = 1;
    private int msgPosition = 0;
    String searchText = "";
    String stateFilter = "";
    private TextView txtjobMessage;

    public JobsListFragment() {
        isLoginRestrictedModule = false;
    }

    @Override
    public void performOncreate() {

    }

    private MySwipeRefreshLayout swipeContainer;

    private JobsAdapter jobAdapter;
    /**
     * Rows on screen. It is created in initUi and handed to the adapter, so clear() and addAll()
     * here change what the adapter reads until updateList swaps its reference.
     */
    private ArrayList<JobsModel> jobsFeedList;
    private RecyclerView recyclerView;
    private JobsDB jobdb;
    /**
     * Current search term. Empty means the database-backed feed is shown; non-empty means rows
     * come only from parsed response text.
     */
    String Search = "";
    /**
     * 1-based page number sent with each request; pages hold 20 rows, so page 3 makes Bind ask the
     * database for start 40 and end 60.
     */
    private int pageIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("JOBS");

        // Inflating without a parent drops the layout's own root parameters, so MATCH_PARENT is
        // set by hand.
        View v = inflater.inflate(R.layout.jobs_list_fragment, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        ChangeFontSize = false;

        // Read here because onViewCreated runs after onCreateView and needs wsTimeDuration in
        // shouldCallNewsFeedWS.
        String APP_NewsFeedTimeMin = getMessage(getContext(), "APP_NewsFeedTimeMin");
        if (CommonFunctions.HasValue(APP_NewsFeedTimeMin)) {
            wsTimeDuration = Integer.parseInt(APP_NewsFeedTimeMin);
        }
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShowMenuButton();
        initUi(view);

        jobdb = new JobsDB(getContext());

        // Cached rows are reused only when a fetch time was stored and the table has rows;
        // otherwise a fetch is forced, and when offline that path shows the warning dialog
        // instead.
        if (CommonFunctions.HasValue(AppSharedPref.getJobsFeedWsTime()) && jobdb.getCount() > 0) {
            // A stale cache with network access is refetched; a fresh cache, or no network, binds
            // the stored rows.
            if (shouldCallNewsFeedWS() && CommonFunctions.checkNetworkRechability(getContext())) {
                getJobsFeedPosts(true);
            } else {
                Bind();
            }
        } else {
            getJobsFeedPosts(true);
        }
    }

    /**
     * Compares the stored fetch time with the current GMT time, both in yyyy-MM-dd'T'HH:mm:ss. For
     * example, stored 10:00, now 10:45 and a 30-minute window give 45 > 30, so true. Any parse or
     * date error is logged and yields false, which makes the caller bind the cache.
     */
    private boolean shouldCallNewsFeedWS() {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            Date startDate = format.parse(AppSharedPref.getJobsFeedWsTime());
            String strEndDate = CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss");
            Date endDate = format.parse(strEndDate);
            long diffInMin = CommonFunctions.dateDiffInMin(startDate, endDate);
            if (diffInMin > wsTimeDuration) {
                return true;
            }
        } catch (Exception ex) {
            AndroidLog.e("test", "" + ex.getMessage());
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Set while a request is in flight and cleared at the end of startJobs, so loadMore skips
     * requesting another page meanwhile.
     */
    boolean isLoading = false;

    /**
     * Builds one POST request to GetData for page pageIndex of 20 rows. Its completion callback is
     * startJobs, wrapped together with a supplier of the current Search value. isRefresh sets the
     * database object's DeleteAllBeforeInsert flag; refresh, search and filter reloads pass true,
     * and loadMore passes false.
     */
    public void getJobsFeedPosts(boolean isRefresh) {
        if (CommonFunctions.checkNetworkRechability(getContext())) {

            String state = AppSharedPref.getString("jobState", "");

            isLoading = true;
            // The spinner stays on until startJobs stops it.
            swipeContainer.setRefreshing(true);
            WSResponce WS = new WSResponce(getContext());
            WSRequest wreqL = new WSRequest(Constants.WSUrl + "/GetData", "", RunnableResponce.whileSame(() -> Search, startJobs), WSResponce.METHOD_POST);

            // With search "nurse" and state "TX" the filter becomes
            // TITLE=%nurse||SUMMARY=%nurse,STATE_PROVINCE=TX. With only a state it is
            // STATE_PROVINCE=TX, and with neither it stays empty.
            String searchSTR = "";
            if (CommonFunctions.HasValue(Search)) {
                searchSTR = "TITLE=%" + Search + "||SUMMARY=%" + Search
                        + (CommonFunctions.HasValue(state) ? ",STATE_PROVINCE=" + state : "");
            } else if (CommonFunctions.HasValue(state)) {
                searchSTR = "STATE_PROVINCE=" + state;
            }

            JobsDB nfDB = new JobsDB(getContext());
            if (isRefresh) {
                nfDB.DeleteAllBeforeInsert = true;
            }
            // Search results are not cached in the local database
            if (!CommonFunctions.HasValue(Search)) {
                // Without a database object, results reach startJobs only as response text, which
                // it parses itself.
                wreqL.SetdatabaseObj(nfDB);
            }

            // The page size 20 here must match the 20 used in Bind and loadMore, or page
            // boundaries would disagree.
            String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetJobBoard), searchSTR, "", Integer.toString(pageIndex), "20");
            wreqL.AddParameters("request body", requestBody);
            wreqL.SetUploadJsonResponce(true);

            WS.AddRequest(wreqL);
            // The swipe spinner already shows progress, so the request's own dialog is turned off.
            WS.showProgressDialog(false);
            WS.Start();
        } else {
            // Offline: the spinner is stopped before the warning appears, since no callback will
            // stop it.
            swipeContainer.setRefreshing(false);
            RetryDialog(getMessage(getContext(), "internetUnavailable"));
        }
    }

    /**
     * The empty message shows only when the list is empty or null. Its text is APP_No_Result
     * during a search and noRecord otherwise.
     */
    private void showHideEmptyMsg() {
        if (jobsFeedList != null && (jobsFeedList == null || jobsFeedList.size() != 0)) {
            txtjobMessage.setVisibility(View.GONE);
        } else {
            txtjobMessage.setVisibility(View.VISIBLE);
            String message = getMessage(getContext(), CommonFunctions.HasValue(Search) ? "APP_No_Result" : "noRecord");
            txtjobMessage.setText(message);
        }
    }

    /**
     * Warning dialog whose title and button labels come from the message table.
     */
    private void RetryDialog(String sMsg) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
        alertbox.setTitle(getMessage(getContext(), "APP_Warning_dots"));
        alertbox.setMessage(sMsg);
        alertbox.setPositiveButton(getMessage(getContext(), "APP_Retry"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        alertbox.setNegativeButton(getMessage(getContext(), "APP_Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        alertbox.show();
    }

    /**
     * Completion callback. Without a search it stamps the GMT fetch time, sets the filter flag to
     * "no" and calls Bind, which loads the current page from the database. With a search it parses
     * the response, skipping empty text or text containing ERROR_MESSAGE, and appends the rows.
     * Either way it then gives jobsFeedList to the adapter, clears isLoading and updates the empty
     * message, even after an exception, which is only logged.
     */
    private RunnableResponce startJobs = new RunnableResponce() {

        @Override
        public void run() {
            try {
                swipeContainer.setRefreshing(false);
                if (!CommonFunctions.HasValue(Search)) {
                    AppSharedPref.putString(AppSharedPref.JOBS_FEED_WS_TIME, CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"));
                    AppSharedPref.putString("jobFilterApplyed", "no");
                    Bind();
                } else if (CommonFunctions.HasValue(Response) && !Response.contains("ERROR_MESSAGE")) {
                    JobsFeedPostParser parser = new JobsFeedPostParser(Response);
                    ArrayList<JobsModel> feedListTemp = (ArrayList<JobsModel>) parser.GetList();

                    if (feedListTemp != null && feedListTemp.size() > 0) {
                        if (jobsFeedList == null)
                            jobsFeedList = new ArrayList<>();
                        jobsFeedList.addAll(feedListTemp);
                    }
                }
                // The handled text is cleared so this callback object does not hold it into its
                // next run.
                Response = "";
            } catch (Exception ex) {
                AndroidLog.e("test", "" + ex.getMessage());
            }

            if (jobAdapter != null) {
                jobAdapter.updateList(jobsFeedList);
                jobAdapter.notifyDataSetChanged();
            }
            isLoading = false;

            showHideEmptyMsg();
        }
    };


    /**
     * Wires the message view, swipe refresh, adapter and list. It must run before any fetch, since
     * getJobsFeedPosts and startJobs use swipeContainer.
     */
    private void initUi(View view) {

        txtjobMessage = (TextView) view.findViewById(R.id.txtjobMessage);

        swipeContainer = (MySwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(this);

        swipeContainer.setColorSchemeColors(Constants.brandcolor);

        jobsFeedList = new ArrayList<>();

        // Header search events go to executeSearch, and the close flag is ignored, so clearing the
        // box sends an empty term.
        jobAdapter = new JobsAdapter(getContext(), new SearchListner() {
            @Override
            public void onSearch(String search, boolean close) {
                executeSearch(search);
            }
        }, jobsFeedList, brandcolor);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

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
                AndroidLog.e("test", "Load More...");
                // The next page comes from the last row. With ROW_NUM 40 of TOTAL_COUNT 95,
                // integer division gives 40 / 20 + 1 = 3. With ROW_NUM 19 it gives 1, and no
                // request is sent, so page 1 is not fetched again here. ROW_NUM equal to
                // TOTAL_COUNT means everything is loaded.
                if (!isLoading && jobsFeedList != null && jobsFeedList.size() > 0) {
                    JobsModel jobFeedInfo = jobsFeedList.get(jobsFeedList.size() - 1);
                    int TOTAL_COUNT = jobFeedInfo.getTOTAL_COUNT();
                    int ROW_NUM = jobFeedInfo.getROW_NUM();

                    if (ROW_NUM < TOTAL_COUNT) {

                        int pageSize = Integer.parseInt("20");
                        pageIndex = (int) Math.floor(ROW_NUM / pageSize) + 1;
                        if (pageIndex > 1) {
                            getJobsFeedPosts(false);
                        }
                    }
                }
            }
        });

        // The layout manager is built on the application context.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new FeedDividerItemDecoration(getContext(), 0, 0));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(jobAdapter);
    }

    /**
     * Acts only when the term differs ignoring case, so repeating a search does nothing. A new
     * term resets to page 1, empties the list and refetches. An empty term returns to the
     * database-backed feed.
     */
    public void executeSearch(String search) {
        if (!Search.equalsIgnoreCase(search)) {
            Search = search;
            jobAdapter.setSearchText(Search);
            pageIndex = 1;
            if (jobsFeedList != null)
                jobsFeedList.clear();
            getJobsFeedPosts(true);
        }
    }


    /**
     * Expects a JSON object with a data array. It records the filter flag as "no" and the current
     * time in milliseconds under lastJobApiDate, the value isJobApi24Hour reads, then clears the
     * job table before reading each entry. A key missing from any entry makes org.json throw
     * JSONException, which is logged and ends the method.
     */
    private void jsonParsing(String responce) {
        String jsonStr = responce;
        Log.e("JOb", "Response from url: " + jsonStr);
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // Getting JSON Array node
                JSONArray data = jsonObj.getJSONArray("data");

                Date dateCurrent = new Date();
                AppSharedPref.putString("jobFilterApplyed", "no");
                AppSharedPref.putLong("lastJobApiDate", dateCurrent.getTime());

                jobdb.deleteJobData();

                Log.e("delet data", "" + jobdb.getCount());
                for (int i = 0; i < data.length(); i++) {
                    JSONObject c = data.getJSONObject(i);
                    String location = c.getString("location");
                    String img_logo = c.getString("logo");
                    String url = c.getString("url");
                    String country = c.getString("country");
                    String city = c.getString("city");
                    String summary = c.getString("summary");
                    String state_province = c.getString("state_province");
                    String title = c.getString("title");
                    boolean img_featured = c.getBoolean("featured");
                    String dateTimePosted = c.getString("dateTimePosted");
                    Log.e("Api  img_featured", "" + img_featured);

                    HashMap<String, String> jobsfeed = new HashMap<>();
                    JobsModel jobsModel = new JobsModel();
                }

                // After the loop, noRecord is shown when the table query returns no rows and
                // hidden otherwise.
                Cursor c = jobdb.getList("");
                recyclerView.setAdapter(jobAdapter);
                if (c.getCount() > 0) {
                    txtjobMessage.setVisibility(View.GONE);
                } else {
                    txtjobMessage.setText(getMessage(getContext(), "noRecord"));
                    txtjobMessage.setVisibility(View.VISIBLE);
                }
            } catch (final JSONException e) {
                AndroidLog.e("test", "Json parsing error: " + e.getMessage());

            }
        }
    }

    /**
     * When the list already has rows, only the current page is requested: pageIndex 2 passes start
     * 20 and end 40. When the list is empty, as after any reset, the parameterless query is used
     * instead. Rows are appended, the adapter is refreshed and the empty message updated.
     * Exceptions are printed and the list is left as it was.
     */
    public void Bind() {
        try {
            ArrayList<JobsModel> jobListTemp = null;
            JobsDB nfdb = new JobsDB(getContext());
            if (jobsFeedList != null && jobsFeedList.size() > 0) {
                int pageSize = Integer.parseInt("20");
                int end = pageIndex * pageSize;
                int start = end - pageSize;
                jobListTemp = nfdb.getJobsFeedList(start, end);
            } else {
                jobListTemp = nfdb.getJobsFeedList();
            }
            // The database is closed before any view work.
            nfdb.close();

            if (jobListTemp != null && jobListTemp.size() > 0) {
                if (jobsFeedList == null)
                    jobsFeedList = new ArrayList<>();

                jobsFeedList.addAll(jobListTemp);
            }

            if (jobAdapter != null) {
                jobAdapter.updateList(jobsFeedList);
                jobAdapter.notifyDataSetChanged();
            }

            showHideEmptyMsg();

            isFilterStarted = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Request code 501 is the one onActivityResult matches when the filter screen returns.
     */
    private void startJobFilter() {
        searchText = "Operational";
        stateFilter = "Washington";
        //going to JobsFilter class
        startActivityForResult(new Intent(getContext(), JobsFilter.class), 501);
    }

    /**
     * Shows the filter icon on the host activity and attaches the click listener only when the
     * icon was not already visible. The icon is drawn filled whenever a jobState preference is
     * set.
     */
    @Override
    public void ShowButtons() {

        if (getActivity() != null) {
            if (getActivity().findViewById(R.id.imgFilter).getVisibility() != View.VISIBLE) {
                getActivity().findViewById(R.id.imgFilter).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.imgFilter).setOnClickListener(this);
            }
        }

        if (CommonFunctions.HasValue(AppSharedPref.getString("jobState", ""))) {
            ((ImageView) getHomeInstance().findViewById(R.id.imgFilter)).setImageDrawable(GetDrawable(R.drawable.ic_filter_filled));
        } else {
            ((ImageView) getHomeInstance().findViewById(R.id.imgFilter)).setImageDrawable(GetDrawable(R.drawable.ic_filter));
        }
        super.ShowButtons();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled.
        HideKeyBoard();

        int i = v.getId();
        if (i == R.id.imgFilter) {
            startJobFilter();
        }
    }

    /**
     * On a successful return from the filter screen, the filter icon is redrawn for the new state.
     * The list reloads from page 1 only when "jobFilterApplyed" reads "yes", which startJobs sets
     * back to "no" after its next non-search load.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 501) {
            if (resultCode == Activity.RESULT_OK) {
                ShowButtons();
                if (AppSharedPref.getString("jobFilterApplyed", "").equalsIgnoreCase("yes")) {
                    pageIndex = 1;
                    if (jobsFeedList != null)
                        jobsFeedList.clear();
                    getJobsFeedPosts(true);
                }
            }
        }
    }

    /**
     * Same reset as a new search but keeps the current term, so refreshing during a search reruns
     * that search.
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        if (jobsFeedList != null)
            jobsFeedList.clear();
        getJobsFeedPosts(true);
    }

    /**
     * Row 0 is always the search header, and rows 1 to n map to list entries 0 to n-1. The adapter
     * holds its own search term, set through setSearchText, only to prefill the header.
     */
    private class JobsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private SearchListner searchListner;
        private AlphabetIndexer mAlphabetIndexer;
        private Context mContext;
        private int brandcolor;
        private List<JobsModel> jobsFeedInfoList;
        private String Search;

        public JobsAdapter(Context mContext, SearchListner searchListner, List<JobsModel> jobsFeedInfoList, int brandcolor) {
            this.mContext = mContext;
            this.searchListner = searchListner;
            this.jobsFeedInfoList = jobsFeedInfoList;
            this.brandcolor = brandcolor;
        }


        public void setSearchText(String Search) {
            this.Search = Search;
        }

        /**
         * Only swaps the reference; callers must still call notifyDataSetChanged, as startJobs and
         * Bind do.
         */
        public void updateList(ArrayList<JobsModel> jobsFeedInfoList) {
            this.jobsFeedInfoList = jobsFeedInfoList;
        }

        /**
         * Type 0 inflates the search header and type 1 a job row, the only two values
         * getItemViewType returns.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View itemView;
            switch (viewType) {
                case 0:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search, parent, false);
                    viewHolder = new SearchHeaderViewHolder(itemView);
                    break;
                case 1:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.jobs_item, parent, false);
                    viewHolder = new MyViewHolder(itemView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    // The header mirrors the term: text and close icon shown while a search is
                    // active, both cleared otherwise.
                    if (CommonFunctions.HasValue(Search)) {
                        ((SearchHeaderViewHolder) holder).et_search.setText(Search);
                        ((SearchHeaderViewHolder) holder).imgClose.setVisibility(View.VISIBLE);
                    } else {
                        ((SearchHeaderViewHolder) holder).imgClose.setVisibility(View.GONE);
                        ((SearchHeaderViewHolder) holder).et_search.setText("");
                    }
                    break;
                case 1:
                    // Font sizes are reapplied on every bind. The list index is the position minus
                    // one, so position 3 shows entry 2.
                    updateFontSize((MyViewHolder) holder);

                    // Position 0 is the search header
                    final JobsModel jobsModel = jobsFeedInfoList.get(position - 1);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With a user id, the job URL gets that user's ENID appended; tablets
                            // open it through showDialogFragment and phones as a detail fragment.
                            // Without a user id the plain URL opens through ShowDetailView.
                            if (CommonFunctions.HasValue(GetUserID())) {
                                UserInfoParser parser = new UserInfoParser(getContext());
                                UserInfo ui = parser.getUserFromID(GetUserID());
                                parser.close();

                                String url = jobsModel.getURL() + ui.ENID;

                                if (isTablet) {
                                    showDialogFragment(38, null, url, jobsModel.getTITLE());
                                } else {
                                    ShowWebViewActivity sd = new ShowWebViewActivity().newInstance(url, jobsModel.getTITLE());
                                    LoadDetailFragment(sd);
                                }

                            } else {
                                ShowWebViewActivity sd = new ShowWebViewActivity().newInstance(jobsModel.getURL(), jobsModel.getTITLE());
                                ShowDetailView(sd, jobsModel.getTITLE());
                            }
                        }
                    });

                    ((MyViewHolder) holder).title.setText(jobsModel.getTITLE());
                    ((MyViewHolder) holder).title.setTextColor(brandcolor);

                    // The posted date is parsed as local time and shown as text relative to now; a
                    // parse error is printed.
                    try {
                        String dateStr = jobsModel.getPOSTED_DATE();
                        Date datePosted = CommonFunctions.convertStringToLocalDate("yyyy-MM-dd'T'HH:mm:ss", dateStr);
                        Date dateCurrent = new Date();
                        String strDiff = CommonFunctions.dateBetween(datePosted, dateCurrent, true);
                        ((MyViewHolder) holder).txtdate.setText(strDiff);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (CommonFunctions.HasValue(jobsModel.getSUMMARY())) {
                        ((MyViewHolder) holder).txtsummary.setText(jobsModel.getSUMMARY());
                    }
                    if (CommonFunctions.HasValue(jobsModel.getLOCATION())) {
                        ((MyViewHolder) holder).txtlocation.setText(jobsModel.getLOCATION());
                    }
                    if (CommonFunctions.HasValue(jobsModel.getCOMPANY())) {
                        ((MyViewHolder) holder).txtCompany.setText(jobsModel.getCOMPANY());
                    }

                    // The logo goes through the shared image loader when present; otherwise its
                    // view is hidden.
                    if (CommonFunctions.HasValue(jobsModel.getLOGO())) {
                        imageLoader.displayImage(jobsModel.getLOGO(), ((MyViewHolder) holder).imglogo, options, null);
                        ((MyViewHolder) holder).imglogo.setVisibility(View.VISIBLE);
                    } else {
                        ((MyViewHolder) holder).imglogo.setVisibility(View.GONE);
                    }

                    if (jobsModel.getFEATURED()) {
                        ((MyViewHolder) holder).img_featured.setVisibility(View.VISIBLE);
                    } else {
                        ((MyViewHolder) holder).img_featured.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return 0;
            return 1;
        }

        /**
         * Five jobs give 6 rows. No jobs during a search give 1, so the header stays and the
         * search can be cleared. No jobs and no search give 0, leaving only the empty message.
         */
        @Override
        public int getItemCount() {
            int size = 0;
            if (jobsFeedInfoList.size() > 0) {
                size = 1 + jobsFeedInfoList.size();
            } else if (CommonFunctions.HasValue(Search)) {
                size = 1;
            }
            return size;
        }

        /**
         * isSearched keeps the close icon visible after a search even once the text is erased.
         */
        private class SearchHeaderViewHolder extends RecyclerView.ViewHolder {
            private boolean isSearched = false;
            private ImageView imgClose;
            private ImageView imgSearch;
            private EditText et_search;

            public SearchHeaderViewHolder(View itemView) {
                super(itemView);

                et_search = (EditText) itemView.findViewById(R.id.et_search);
                imgClose = (ImageView) itemView.findViewById(R.id.imgClose);
                imgSearch = (ImageView) itemView.findViewById(R.id.imgSearch);

                imgSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PerformSearch();
                    }
                });

                // Clears the box and reports an empty term with close=true; executeSearch then
                // reloads the unsearched feed if a search was active.
                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isSearched = false;
                        et_search.setText("");
                        if (searchListner != null) {
                            searchListner.onSearch(et_search.getText().toString(), true);
                        }
                    }
                });

                // The search, done and go keyboard actions all run PerformSearch and consume the
                // event; other actions pass through.
                et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                                actionId == EditorInfo.IME_ACTION_DONE ||
                                actionId == EditorInfo.IME_ACTION_GO) {
                            PerformSearch();
                            return true;
                        }
                        return false;
                    }
                });

                String hint = MainDB.getMessage(mContext, "APP_Search");
                et_search.setHint(hint);

                et_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {
                    }

                    // The close icon appears at the first typed character and hides at empty text
                    // unless a search has run; other lengths leave it unchanged.
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        if (arg0.toString().length() == 1) {
                            imgClose.setVisibility(View.VISIBLE);
                        } else if (arg0.toString().length() == 0 && !isSearched) {
                            imgClose.setVisibility(View.GONE);
                        }
                    }
                });
            }

            /**
             * Asks the input method to hide the keyboard with both flags, then moves focus to the
             * close icon so the box loses it; exceptions are printed.
             */
            void HideKeyBord() {
                try {
                    InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (im != null) {
                        im.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                        im.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    et_search.clearFocus();
                    imgClose.requestFocus();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            /**
             * isSearched is set before the check. Blank text shows the enterSomething toast
             * instead of searching; otherwise the trimmed text is passed on.
             */
            void PerformSearch() {
                isSearched = true;
                if (CommonFunctions.HasValue(et_search.getText().toString())) {
                    HideKeyBord();
                    if (searchListner != null) {
                        searchListner.onSearch(et_search.getText().toString().trim(), false);
                    }
                } else {
                    Toast.makeText(mContext, MainDB.getMessage(mContext, "enterSomething"), Toast.LENGTH_SHORT).show();
                }
                HideKeyBord();
            }
        }

        /**
         * Each text view is tagged "donotchangefont", and its size comes from updateFontSize.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title, txtsummary, txtlocation, txtdate, txtCompany;
            public View view;
            public ImageView imglogo, img_featured;
            public RelativeLayout relativeLayout;

            public MyViewHolder(View rowView) {
                super(rowView);
                view = rowView;
                title = (TextView) view.findViewById(R.id.txtTitle);
                title.setTag("donotchangefont");
                txtsummary = (TextView) view.findViewById(R.id.txtsummary);
                txtsummary.setTag("donotchangefont");
                txtlocation = (TextView) view.findViewById(R.id.txtlocation);
                txtlocation.setTag("donotchangefont");
                txtdate = (TextView) view.findViewById(R.id.txtdate);
                txtdate.setTag("donotchangefont");
                txtCompany = (TextView) view.findViewById(R.id.txtCompany);
                txtCompany.setTag("donotchangefont");
                imglogo = (ImageView) view.findViewById(R.id.imglogo);
                img_featured = (ImageView) view.findViewById(R.id.img_featured);

                relativeLayout = (RelativeLayout) view.findViewById(R.id.jobRel);
                GetDrawable(R.drawable.ic_map_pin_fill, getResources().getColor(R.color.darker_gray));
            }
        }

        /**
         * Sizes in sp relative to Constants.FontSize; with 14 they are date 12, location 13,
         * company 14, summary 16 and title 17.
         */
        private void updateFontSize(MyViewHolder myViewHolder) {
            myViewHolder.txtdate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
            myViewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 3);
            myViewHolder.txtsummary.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
            myViewHolder.txtlocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 1);
            myViewHolder.txtCompany.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        }
    }

    /**
     * Integer division truncates at each step: 1500 minutes give 25 hours, so true; 1439 minutes
     * give 23, so false.
     */
    private boolean isJobApi24Hour() {
        // true when at least 24 hours have passed since the last job API call
        long olddate = AppSharedPref.getLong("lastJobApiDate");
        Date currentDate = new Date();
        long minutes = (currentDate.getTime() - olddate) / 1000 / 60;
        if ((minutes / 60) >= 24) {
            return true;
        } else {
            return false;
        }
    }
}
