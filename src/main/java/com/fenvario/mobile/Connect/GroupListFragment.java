/*
 * Shows the signed-in user's feed groups as a scrolling list, with a search box as its first row,
 * and opens a group's feed when a row is tapped. When the view is created, when login state
 * changes, or when the user comes back to the fragment, PerformLoginLogout either shows a
 * login-required message or posts a request. That request's reply is parsed into groupList by
 * startDrawing. groupList keeps the full set from the last load, and executeSearch filters it into
 * a new list for the adapter, so the filter can be widened again without reloading. The filter
 * text lives in the static Search field, so it outlasts the fragment and is reapplied after each
 * load.
 */
package com.fenvario.mobile.Connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.bean.FeedGroupInfo;
import com.fenvario.mobile.parser.FeedGroupParser;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.HidingScrollListener;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.SearchListner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * GetUserID, getMessage, imageLoader, ShowDetailView, Set5050View, is5050View and LastID are
 * inherited members, not declared here.
 */
public class GroupListFragment extends BaseEventDetailFragment {

    /**
     * Static, so one filter text is shared by every instance and kept after the fragment is
     * destroyed. An empty string means no filter, and executeSearch compares against it without
     * regard to case.
     */
    public static String Search = "";
    /**
     * Holds the full list from the last non-empty server reply. It is null until the first such
     * reply and is cleared in place on logout.
     */
    private ArrayList<FeedGroupInfo> groupList;
    private String ClickedID = "";
    private TextView txtMessage;
    private RecyclerView recyclerView;
    private ItemRecyclerViewAdapter adapter;
    /**
     * True from the moment getFeedGroup sends its request until startDrawing has handled the
     * reply.
     */
    boolean isLoading = false;
    private boolean isHigherLogic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the match-parent layout params have to be set by hand on
        // the next line.
        View v = inflater.inflate(R.layout.group_list_fragment, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        isHigherLogic = isHigherLogicLicenced();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        // The recycler view and adapter must exist before PerformLoginLogout runs, since its
        // results are written into txtMessage and the adapter.
        setUpRecyclerView(view);
        PerformLoginLogout();
    }

    @Override
    public void PerformLogin() {
        // The list is refreshed for the new login state before the base class handles the login;
        // logout below keeps the same order.
        PerformLoginLogout();
        super.PerformLogin();
    }

    @Override
    public void PerformLogout() {
        PerformLoginLogout();
        super.PerformLogout();

    }

    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();
        // The menu button is forced visible only when no tab is current, or when the Group tab has
        // a ConnectFeedFragment on top. Other cases keep what the base call set.
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("")
                || (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("Group") && getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof ConnectFeedFragment)) {
            getHomeInstance().ShowMenuButton();
        }
    }

    private void setUpRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.sectioned_recycler_view);
        recyclerView.setHasFixedSize(true);

        // Both callbacks are empty, so scrolling the list hides or shows nothing.
        com.fenvario.mobile.utility.HidingScrollListener hidingScrollListener = new HidingScrollListener() {
            @Override
            public void onHide() {

            }

            @Override
            public void onShow() {

            }
        };

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_recylerview));
        recyclerView.addItemDecoration(itemDecorator);
        recyclerView.addOnScrollListener(hidingScrollListener);

        // groupList is usually still null here. The adapter copes because getItemCount returns 0
        // for a null list with no search text, so no row is bound until data arrives.
        adapter = new ItemRecyclerViewAdapter(getContext(), groupList, searchListner);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void PerformLoginLogout() {
        // Without a context no message can be looked up and no request built, so the method does
        // nothing.
        if (getContext() == null)
            return;
        // When logged out, the list is emptied in place and the login-required message replaces
        // it; the adapter is pointed back at that list, since a search may have given it a copy.
        if (!CommonFunctions.HasValue(GetUserID())) {
            String Message = "";
            if (!CommonFunctions.HasValue(GetUserID()))
                Message = "ConnectLoginRequire";
            is5050View = false;
            LastID = "";
            txtMessage.setVisibility(View.VISIBLE);
            txtMessage.setText(getMessage(getContext(), Message));
            if (groupList != null)
                groupList.clear();
            if (adapter != null) {
                adapter.updateList(groupList);
                adapter.notifyDataSetChanged();
            }
        } else {
            is5050View = false;
            Set5050View();
            getFeedGroup();
        }
    }

    private void getFeedGroup() {
        isLoading = true;
        // The reply is delivered to startDrawing, which makes every list and message update for a
        // load.
        WSRequest req = new WSRequest(Constants.WSUrl + "/GetDataForum", "", startDrawing, WSResponce.METHOD_POST);
        // Only groups matching the ALLOWED=1 filter are requested; the resource string named
        // GetFeedGroup supplies the rest of the request body.
        String search = "ALLOWED=1";
        WSResponce wsResponce = new WSResponce(getContext());
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetFeedGroup, this), search, "");
        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);

        wsResponce.AddRequest(req);
        wsResponce.Start();
    }

    private RunnableResponce startDrawing = new RunnableResponce() {

        @Override
        public void run() {
            // When the base result is the code "21", the reply is ignored entirely: the list,
            // isLoading, the message and the filter all stay as they were.
            if (!super.performRun(GroupListFragment.this.getContext()).equals("21")) {
                try {
                    if (CommonFunctions.HasValue(Response)) {
                        if (!Response.contains("ERROR_MESSAGE")) {
                            FeedGroupParser parser = new FeedGroupParser(Response);
                            ArrayList<FeedGroupInfo> feedListTemp = (ArrayList<FeedGroupInfo>) parser.GetList();
                            // An empty, error or unparsable reply leaves groupList unchanged, so
                            // the previously loaded groups stay on screen. Any exception is
                            // dropped, and handling continues at the message step below.
                            if (feedListTemp != null && feedListTemp.size() > 0) {
                                // Contents are replaced in place rather than by assigning a new
                                // list, so an adapter holding groupList sees the new data.
                                // updateList is still called because a search may have given the
                                // adapter a filtered copy.
                                if (groupList == null)
                                    groupList = new ArrayList<>();
                                else
                                    groupList.clear();
                                groupList.addAll(feedListTemp);
                                if (adapter != null) {
                                    adapter.updateList(groupList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter = new ItemRecyclerViewAdapter(GroupListFragment.this.getContext(), groupList, searchListner);
                                    recyclerView.setAdapter(adapter);
                                }

                            }

                        }
                    }
                    Response = "";
                } catch (Exception e) {
                }
                isLoading = false;
                // This no-records message reflects the full list, not the filtered one;
                // executeSearch below may then replace it with the no-result message.
                if (groupList == null || (groupList != null && groupList.size() == 0)) {
                    txtMessage.setVisibility(View.VISIBLE);
                    String message = getMessage(GroupListFragment.this.getContext(), "noRecord");
                    txtMessage.setText(message);
                } else
                    txtMessage.setVisibility(View.GONE);
                // Re-apply the active filter to the freshly loaded list
                if (CommonFunctions.HasValue(Search)) {
                    executeSearch(Search, true);
                }
            }
        }
    };

    /**
     * Row 0 is always the search header and each group sits one row lower, so there are list size
     * plus one rows whenever groups exist.
     */
    public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * onCreateViewHolder switches on the literal values 0 and 1, so these two codes must keep
         * those values.
         */
        private int HEADER_TYPE = 0;
        private int ITEM_TYPE = 1;
        private SearchListner searchListner;
        private Context context;
        private ArrayList<FeedGroupInfo> arrayList;
        /**
         * Search is the adapter's own copy of the filter, set through setSearchText; inside the
         * adapter and its holders it shadows the fragment's static field. strPost and strPosts are
         * the singular and plural labels, read once in the constructor.
         */
        private String Search, strPost, strPosts;
        private DisplayImageOptions optionsPro;

        public ItemRecyclerViewAdapter(Context context, ArrayList<FeedGroupInfo> arrayList, SearchListner searchListner) {
            this.context = context;
            this.arrayList = arrayList;
            this.searchListner = searchListner;
            // Images are cached in memory only, not on disk. An empty URI or a failed load falls
            // back to the profile icon tinted with the brand color.
            optionsPro = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(false)
                    .showImageForEmptyUri(GetDrawable(R.drawable.icon_profile, MainFragment.brandcolor))
                    .showImageOnFail(GetDrawable(R.drawable.icon_profile, MainFragment.brandcolor))
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            strPost = getMessage(getContext(), "APP_Post");
            strPosts = getMessage(getContext(), "APP_Posts");
        }

        public void setSearchText(String Search) {
            this.Search = Search;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_row_layout, parent, false);

            RecyclerView.ViewHolder viewHolder = null;
            // Any other view type would leave the holder null, but getItemViewType only returns 0
            // or 1.
            switch (viewType) {
                case 0:
                    View searchView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search, parent, false);
                    viewHolder = new SearchHeaderViewHolder(searchView);
                    break;
                case 1:
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_row_layout, parent, false);
                    viewHolder = new ItemViewHolder(itemView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? HEADER_TYPE : ITEM_TYPE;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Position 0 is the search header, so items are shifted by one
            if (holder.getItemViewType() == ITEM_TYPE) {
                ((ItemViewHolder) holder).rootView.setTag(arrayList.get(position - 1));
                ((ItemViewHolder) holder).txtUserName.setText(arrayList.get(position - 1).getTITLE());
                // Example: a count of 1 gives "1 " followed by the APP_Post text, while 0 or 3 use
                // the APP_Posts text.
                int postCount = arrayList.get(position - 1).getTOTAL_POST();
                ((ItemViewHolder) holder).txtDisCount.setText(postCount + " " + (postCount == 1 ? strPost : strPosts));
                ((ItemViewHolder) holder).imgComment.setImageDrawable(GetDrawable(R.drawable.ic_comment_selected, context.getResources().getColor(R.color.light_gray_text)));
                // Visibility is set in both branches because rows are recycled; a row without an
                // icon must hide an image left over from an earlier group.
                if (CommonFunctions.HasValue(arrayList.get(position - 1).getGROUP_ICON())) {
                    ((ItemViewHolder) holder).imgUser.setVisibility(View.VISIBLE);
                    // overrideColorImage decides the tint once the image has arrived.
                    imageLoader.displayImage(arrayList.get(position - 1).getGROUP_ICON(), ((ItemViewHolder) holder).imgUser, optionsPro, overrideColorImage);
                } else {
                    ((ItemViewHolder) holder).imgUser.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Example: 5 groups give 6 rows. An empty or null list gives 1 row, the header alone,
            // but only while a filter text is set, so the user can clear a search that matched
            // nothing. Otherwise it gives 0 rows and no search box.
            int size = 0;
            if (arrayList != null && arrayList.size() > 0) {
                size = arrayList.size();
                size++;
            } else {
                if (CommonFunctions.HasValue(Search))
                    size++;
            }
            return size;
        }

        /**
         * Swaps the reference only; callers must call notifyDataSetChanged afterwards, as every
         * caller here does.
         */
        public void updateList(ArrayList<FeedGroupInfo> list) {
            arrayList = list;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView txtUserName, txtDisCount;
            private ImageView imgUser, imgComment;
            private View rootView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
                // Sizes follow Constants.FontSize: with 14, the title is 16 sp and the post count
                // 12 sp.
                txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
                txtUserName.setTextColor(MainFragment.brandcolor);
                txtDisCount = (TextView) itemView.findViewById(R.id.txtDisCount);
                txtDisCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
                imgUser = (ImageView) itemView.findViewById(R.id.imgUser);
                imgComment = (ImageView) itemView.findViewById(R.id.imgComment);
                rootView = itemView;
                // The group comes from the tag set in onBindViewHolder, so a click opens the group
                // currently bound to that recycled row.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FeedGroupInfo feedGroupInfo = (FeedGroupInfo) view.getTag();
                        if (feedGroupInfo != null) {
                            GroupFeedFragment fragment = new GroupFeedFragment().newInstance(
                                    feedGroupInfo.getPAGE_ID(),
                                    feedGroupInfo.is_PUBLIC(),
                                    feedGroupInfo.getTITLE(),
                                    feedGroupInfo.getCOMMUNITY_KEY());
                            // A group without a page ID passes null instead of the built fragment;
                            // ShowDetailView still receives the title.
                            ShowDetailView(CommonFunctions.HasValue(feedGroupInfo.getPAGE_ID()) ? fragment : null,
                                    feedGroupInfo.getTITLE());
                        }
                    }
                });
            }
        }

        private class SearchHeaderViewHolder extends RecyclerView.ViewHolder {
            /**
             * Set by a search request and cleared by the close icon. While it is true, emptying
             * the text by typing keeps the close icon visible, so the active filter can still be
             * removed.
             */
            private boolean isSearched = false;
            private ImageView imgClose, imgSearch;
            private EditText et_search;

            public SearchHeaderViewHolder(View itemView) {
                super(itemView);
                et_search = (EditText) itemView.findViewById(R.id.et_search);
                imgClose = (ImageView) itemView.findViewById(R.id.imgClose);
                imgSearch = (ImageView) itemView.findViewById(R.id.imgSearch);
                // Each new header holder is refilled from the adapter's filter text, so a
                // recreated header row shows the active search rather than an empty box.
                if (CommonFunctions.HasValue(Search)) {
                    et_search.setText(Search);
                    imgClose.setVisibility(View.VISIBLE);
                } else {
                    imgClose.setVisibility(View.GONE);
                }
                imgSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PerformSearch();
                    }
                });

                imgClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing sends an empty search. Because the listener calls executeSearch
                        // without forcing, this only refilters when a filter was active, and then
                        // it restores the full list.
                        isSearched = false;
                        et_search.setText("");
                        if (searchListner != null) {
                            searchListner.onSearch(et_search.getText().toString(), true);
                        }
                    }
                });

                et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // The Search, Done and Go keys submit the text; returning true consumes
                        // the action, so the default handling is not run.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                                actionId == EditorInfo.IME_ACTION_DONE ||
                                actionId == EditorInfo.IME_ACTION_GO) {
                            PerformSearch();
                            return true;
                        }
                        return false;
                    }
                });

                et_search.setHint(MainDB.getMessage(context, "APP_Search"));
                et_search.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        // The close icon appears when the first character is typed and hides again
                        // only when the box is emptied with no active search.
                        if (arg0.toString().length() == 1) {
                            imgClose.setVisibility(View.VISIBLE);
                        } else if (arg0.toString().length() == 0 && !isSearched) {
                            imgClose.setVisibility(View.GONE);
                        }
                    }
                });
            }

            /**
             * Sends two hide requests with different flags, then moves focus to the close icon so
             * the field no longer holds the cursor.
             */
            void HideKeyBord() {
                try {
                    InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (im != null) {
                        im.hideSoftInputFromWindow(et_search.getWindowToken(), 1);
                        im.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    et_search.clearFocus();
                    imgClose.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * The text is sent trimmed, so " run " filters by "run". Text for which HasValue is
             * false is not sent and only shows the enterSomething toast. The keyboard is hidden in
             * both cases, and isSearched is set in both.
             */
            void PerformSearch() {
                isSearched = true;
                if (CommonFunctions.HasValue(et_search.getText().toString())) {
                    HideKeyBord();
                    if (searchListner != null)
                        searchListner.onSearch(et_search.getText().toString().trim(), false);
                } else {
                    Toast.makeText(context, MainDB.getMessage(context, "enterSomething"), Toast.LENGTH_SHORT).show();
                }
                HideKeyBord();
            }
        }
    }

    public void executeSearch(String search, boolean forceSearch) {
        // Example: with the active filter "Run", a new request for "run" is skipped because the
        // comparison ignores case. startDrawing passes forceSearch as true, so a reload is always
        // refiltered.
        if (!Search.equalsIgnoreCase(search) || forceSearch) {
            Search = search;

            adapter.setSearchText(Search);

            if (groupList != null) {
                // Matches go into a new list, so groupList keeps every loaded group; an empty
                // filter copies all of it.
                ArrayList<FeedGroupInfo> feedListTemp = new ArrayList<>();
                if (CommonFunctions.HasValue(Search)) {
                    for (FeedGroupInfo groupInfo : groupList) {
                        // This is a case-insensitive substring match on the title: the filter
                        // "club" keeps "Book Club" and drops "Runners".
                        if (groupInfo.getTITLE().toLowerCase().contains(Search.toLowerCase())) {
                            feedListTemp.add(groupInfo);
                        }
                    }
                } else {
                    feedListTemp.addAll(groupList);
                }
                if (adapter != null) {
                    adapter.updateList(feedListTemp);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new ItemRecyclerViewAdapter(getContext(), feedListTemp, searchListner);
                    recyclerView.setAdapter(adapter);
                }
                // An empty result shows APP_No_Result. While a filter is set, the adapter still
                // shows the header row, so the search can be cleared.
                if (feedListTemp == null || (feedListTemp != null && feedListTemp.size() == 0)) {
                    txtMessage.setVisibility(View.VISIBLE);
                    String message = getMessage(getContext(), "APP_No_Result");
                    txtMessage.setText(message);
                } else
                    txtMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads the group list when the user navigates back to this fragment.
     *
     * @param presentReason
     */
    @Override
    public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
        super.onTabFragmentPresented(presentReason);
        // Other present reasons keep the current list and send no new request.
        if (presentReason == TabStacker.PresentReason.BACK) {
            PerformLoginLogout();
        }
    }

    private SearchListner searchListner = new SearchListner() {
        @Override
        public void onSearch(String Search, boolean close) {
            executeSearch(Search, false);
        }
    };

    private ImageLoadingListener overrideColorImage = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            try {
                if (bitmap != null) {
                    // PNG icons with transparent pixels are tinted with the text color
                    boolean hasalpha = false;
                    // Only URIs ending in ".png" are scanned, column by column, stopping at the
                    // first pixel equal to Color.TRANSPARENT. A 100 by 100 image with no such
                    // pixel costs 10,000 getPixel calls.
                    if (imageUri.endsWith(".png"))
                        outerloop:
                                for (int x = 0; x < bitmap.getWidth(); x++) {
                                    for (int y = 0; y < bitmap.getHeight(); y++) {
                                        if (bitmap.getPixel(x, y) == Color.TRANSPARENT) {
                                            hasalpha = true;
                                            break outerloop;
                                        }
                                    }
                                }
                    ((ImageView) view).setColorFilter(null);
                    // SRC_IN keeps each pixel's alpha and replaces its color, so the icon's shape
                    // is drawn in textColor.
                    if (hasalpha)
                        ((ImageView) view).setColorFilter(getResources().getColor(R.color.textColor),
                                android.graphics.PorterDuff.Mode.SRC_IN);
                    ((ImageView) view).setImageBitmap(bitmap);
                } else
                    ((ImageView) view).setImageResource(R.drawable.ic_group);
            } catch (Exception e) {

            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {

        }
    };
}
