/*
 * Shows a member directory with list and map tabs plus a message mode, backed by a local
 * MemberLocatorDB table that a web service fills one page at a time. getList() builds a request
 * from the filter values that the MemberFilter activity leaves in shared preferences. The paged
 * response callback re-runs tabClick(), and Bind() then reads a cursor from the local table (or
 * from MessagesDB in message mode) and hands it to MemberAdapter, which draws a search row
 * followed by grouped member rows. Page number and sort order live both in fields and in the
 * SP_PAGE_NO and SP_CURRENT_SORT preferences, and SP_PAGE_NO must be advanced before a load-more
 * request because getList() reads it to choose the page.
 */
package com.fenvario.mobile.MemberLocator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AlphabetIndexer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.Adapter.CursorRecyclerViewAdapter;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Connect.MessageDetail;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MemberLocatorDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.Databases.StatesDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.Member.NewMemberProfile;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.sliceview.Slice;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.BaseConnectDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.DividerItemDecoration;
import com.fenvario.mobile.utility.HidingScrollListener;
import com.fenvario.mobile.utility.MapMarker;
import com.fenvario.mobile.utility.SearchListner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import static com.fenvario.mobile.utility.CommonFunctions.HasValue;
import static com.fenvario.mobile.utility.CommonFunctions.checkNetworkRechability;
import static com.fenvario.mobile.utility.CommonFunctions.getAppMembersParam;
import static com.fenvario.mobile.utility.CommonFunctions.getRequestBody;

/**
 * Fragment for the member directory; it is its own click listener for the sort button (imgMore)
 * and for the home screen's filter button, which ShowButtons() routes here.
 */
public class MemberLocator extends BaseConnectDetailFragment implements
		OnClickListener {
	/**
	 * ListTab and MapTab match the order of the two AddTab calls in performOncreate; inMessage()
	 * compares CurrentTab with MessageTab.
	 */
	private final int ListTab = 0, MapTab = 1, MessageTab = 2;

	/**
	 * Member last tapped in a list row or a map info window; showDetail() opens its profile or
	 * conversation.
	 */
	private UserInfo user;

	/**
	 * txtMessage shows the empty or no-result text when the cursor has no rows; txtPageNo shows
	 * the "Page x of y" label.
	 */
	private TextView txtMessage, txtPageNo;
	private MemberAdapter memberAdapter;
	private ImageView imgMore;
	private ListAdapter adapter;
	private LinearLayout LLTab, LLMap, LLPageNo;
	/**
	 * Local search text, applied only to the query on already downloaded rows in Bind(). While it
	 * is non-empty, load-more is blocked and the page total is computed from the matching rows.
	 */
	private String Search = "";
	/**
	 * Sort codes; the active one is sent to the service as its sort parameter and stored under
	 * SP_CURRENT_SORT. ByDist is 1 and ByCategory is 2.
	 */
	private int ByTitle = 0, ByCategory = 2, ByDist = 1;
	/**
	 * In-memory sort; getCurrentSortBy() uses it only as the default when no sort has been stored
	 * yet.
	 */
	private int CurrentShort = ByTitle;
	/**
	 * Stays true until onActivityResult first runs, so OnTabClick opens the filter on its own only
	 * on the first visit.
	 */
	private boolean firstTime = true;
	/**
	 * Stops a second MemberFilter launch while one is still open; onActivityResult clears it.
	 */
	private boolean isFilterStarted = false;

	private DisplayImageOptions optionsPro;
	/**
	 * While true, tabClick() sends any tab other than the list back to the list tab.
	 */
	private boolean goToList = true;

	private static final String SP_PAGE_NO = "downloadedMLPageNo";
	private static final String SP_CURRENT_SORT = "currentSortBy";
	/**
	 * Key for the day of the last completed download; OnTabClick empties the table when it has no
	 * value and reloads everything when isNextDay reports a new day.
	 */
	public static final String SP_MEMLOC = "memLocDay";
	/**
	 * Server page count, read from the first cursor row; load-more stops once the stored page
	 * number reaches it.
	 */
	private int TOTAL_PAGE = 0;
	/**
	 * Denominator of the page label; it equals TOTAL_PAGE unless a search is active.
	 */
	private static int totalPages = 0;

	/**
	 * Adapter position that Bind() scrolls to after rebinding the member list.
	 */
	private int position = 0;
	/**
	 * Row count of the last bound member cursor; Bind() uses it as the scroll target after a
	 * load-more.
	 */
	private int totalDownloadedCount = 0;
	/**
	 * Rows per page for performCalc() and for the map's offset.
	 */
	private int limit = 500;
	private int offset = 0;
	/**
	 * Page under the first visible row, kept by setPageText(); the map tab shows only this page's
	 * rows.
	 */
	private int currentPage = 1;
	/**
	 * First visible position of the message list, saved across tab switches.
	 */
	private int msgPosition = 0;
	/**
	 * Tab seen at the previous savePosition() call; it decides which scroll position gets saved.
	 */
	private int prevTab = 0;
	/**
	 * Set just before a load-more request. Bind() scrolls to the new rows and clears it, and the
	 * retry dialog uses it to choose between a full reload and a page rollback.
	 */
	private boolean fromLoadMore = false;
	/**
	 * The page label is shown only while this is true and the list tab is current.
	 */
	private boolean isPageNoNeeded = true;
	/**
	 * Set by savePosition() so the next Bind() keeps the saved position instead of reading it from
	 * the view it just switched away from; Bind() clears it at the end.
	 */
	private boolean isTabChanged = false;
	/**
	 * True while a paged request is outstanding; the load-more listener checks it so one scroll
	 * cannot send the same page twice.
	 */
	private boolean isLoading = false;

	public MemberLocator() {
		isMemberRestrictedModule = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The showAdds preference is cleared before the base onCreate runs.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.ChangeFontSize = false;
		trackView("Member Locator");
		// The layout is inflated without a parent, so its own layout params are lost and are set
		// here to fill both directions.
		View v = inflater.inflate(R.layout.member_locator, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		LLTab = (LinearLayout) v.findViewById(R.id.llTabEvents);
		txtMessage = (TextView) v.findViewById(R.id.txtMessage);
		txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize
				: Constants.FontSize);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Profile pictures are cached in memory and on disk, show the profile icon for an empty or
		// failed URI, honour EXIF orientation, and use RGB_565, which takes half the memory of
		// ARGB_8888.
		optionsPro = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
				.showImageOnFail(GetDrawable(R.drawable.icon_profile))
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		GetDrawable(R.drawable.icon_profile).setColorFilter(null);
	}

	@Override
	public LinearLayout GetListParantView() {
		return (LinearLayout) getView().findViewById(R.id.LLListEvents);
	}

	/**
	 * The Clear flag is not used: the text is stored and the list is re-read from the local table
	 * without a network call.
	 */
	@Override
	public void PerformListSearch(String Search, boolean Clear) {
		this.Search = Search;
		Bind();
	}

	@Override
	public LinearLayout GetTabView() {

		return (LinearLayout) getView().findViewById(R.id.llTabEvents);
	}

	/**
	 * Sets up the member RecyclerView: divider, a scroll listener that pages in more rows, and the
	 * tab strip.
	 */
	@Override
	public void performOncreate() {
		recyclerView.setFastScrollEnabled(false);
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 15, 15));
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
				// More rows are fetched only when the server has more pages, no local search is
				// active, no request is running and the list tab is shown. For example, at page 2
				// of 3 this stores 3 and requests it; at page 3 nothing happens.
				if (getPageNo() < TOTAL_PAGE
						&& !HasValue(Search) && !isLoading && CurrentTab == 0) {
					AndroidLog.e("Member Locator", "Load More...");
					fromLoadMore = true;
					// The page number is stored before getList() because getList() reads
					// getPageNo() to build the request; cancelling the retry dialog rolls it back.
					AppSharedPref.putInt(SP_PAGE_NO, getPageNo() + 1);
					getList(false, "");
				}
			}
		});

		goToList = true;
		LLMap = (LinearLayout) getView().findViewById(R.id.LLMap);
		LLPageNo = (LinearLayout) getView().findViewById(R.id.LLPageNo);
		imgMore = (ImageView) getView().findViewById(R.id.imgMore);
		txtPageNo = (TextView) getView().findViewById(R.id.txtPageNo);
		txtPageNo.setVisibility(View.GONE);
		imgMore.setImageDrawable(GetDrawable(R.drawable.ic_event_sort,
				brandcolor));
		imgMore.setOnClickListener(this);
		getView().findViewById(R.id.llTabEvents).setVisibility(View.VISIBLE);

		// On the first build the List and Map tabs and their divider line are added. When the tabs
		// already exist, tabClick() reselects the current tab.
		if (NoOfTabs == 0) {
			AddTab(R.id.llTabEvents, getMessage(getContext(), "APP_Tab_List"), true);
			AddTab(R.id.llTabEvents, getMessage(getContext(), "APP_Tab_Map"), false);
			AddLine(R.id.llTabEvents);
		} else {
			tabClick();
		}
		updateCount();
	}

	/**
	 * Hides the page label, detaches the old list's search bar and scroll listener, and empties
	 * the member table so the next session downloads its own rows.
	 */
	@Override
	public void PerformLogout() {

		if (LLPageNo != null) {
			LLPageNo.setVisibility(View.GONE);
		}

		if (listview != null) {
			listview.ShowHideSearchBar(false);
			listview.setOnScrollListener(null);
		}
		MemberLocatorDB db = new MemberLocatorDB(getContext());
		db.deleteAllRecords();
		db.close();
		super.PerformLogout();
	}

	@Override
	public void PerformLoginLogout() {

		super.PerformLoginLogout();
		// After a login with nothing downloaded, the filter opens so the user picks criteria
		// before the first download.
		if (HasValue(GetUserID())) {
			MemberLocatorDB mdb = new MemberLocatorDB(getContext());
			int Count = mdb.GetCount();
			mdb.close();
			if (Count == 0) {
				startMemberFilter();
			}
		}

	}
	@Override
	public void PerformLogin() {

		super.PerformLogin();

	}
	/**
	 * Request code 500 is matched in onActivityResult to reload with the new filter.
	 */
	private void startMemberFilter() {
		if(!isFilterStarted)
		{
			isFilterStarted = true;
			Intent intent = new Intent(getContext(),
					MemberFilter.class);
			startActivityForResult(intent, 500);
		}
	}
	/**
	 * Branch order matters: the list tab is re-run directly when current; otherwise goToList sends
	 * the user to the list before the map or message checks. For example, CurrentTab 1 with
	 * goToList true goes to the list, not the map.
	 */
	void tabClick() {
		if (CurrentTab == 0) {
			this.Tabclicked = true;
			OnTabClick(ListTab);
		} else if (goToList) {
			PerformTabClick(R.id.llTabEvents, ListTab);
		} else if (CurrentTab == 1) {
			OnTabClick(MapTab);
		} else if (CurrentTab == 2) {
			OnTabClick(MessageTab);
		} else {
			PerformTabClick(R.id.llTabEvents, MapTab);
		}
	}

	/**
	 * Only with a Connect licence: reads the new-message count, badges the MessageTab slot when
	 * the tab strip has children, and refreshes the home screen alert count.
	 */
	private void updateCount() {
		if(isConnectLicenced()) {
			MessagesDB mdb = new MessagesDB(getContext());
			int messages = mdb.GetNewMessageCount(false);
			mdb.close();
			if (LLTab != null && LLTab.getChildCount() > 0) {
				ShowCount(LLTab, MessageTab, messages);
			}
			getHomeInstance().showAlertCount();
		}
	}

	/**
	 * Rebuilds the visible list from local data: it picks the member or message cursor, recomputes
	 * the page label, creates a fresh adapter, then restores the scroll position or shows the
	 * empty text.
	 */
	public void Bind() {

		// With no user id nothing is rebound and the previous adapter stays.
		if (!HasValue(GetUserID())) {
			return;
		}
		this.ChangeFontSize = false;
		try {
			isLoading = false;
			LLPageNo.setVisibility(View.GONE);
			Cursor c = null;

			// Any "load more" footer built by getTextView() is taken off the old list by its id.
			TextView tv = (TextView) getView().findViewById(R.id.txtLoadMore);
			if (tv != null && listview != null) {
				listview.removeFooterView(tv);

			}

			if (!inMessage()) {
				MemberLocatorDB mdb = new MemberLocatorDB(getContext());

				String order = "";
				// The sort code becomes the order passed to the local query; ByTitle passes an
				// empty order.
				if (getCurrentSortBy() == ByCategory) {
					order = "CATEGORY";
				} else if (getCurrentSortBy() == ByDist) {
					order = "DISTANCE";
				}
				c = mdb.GetList(Search, order);
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				// Scroll target: after a load-more it is the old row count, and because adapter
				// row 0 is the search row, that lands on the last previously loaded member. After
				// a tab switch the saved position is kept; otherwise the current first visible row
				// is reused.
				if (fromLoadMore) {
					position = totalDownloadedCount;
				} else if (!isTabChanged) {
					position = linearLayoutManager.findFirstVisibleItemPosition();
				}

				if (c != null && c.moveToFirst()) {
					totalDownloadedCount = c.getCount();
					if(CurrentTab == ListTab && isPageNoNeeded)
					{
						LLPageNo.setVisibility(View.VISIBLE);
					}
					// Read from the first row, since moveToFirst() just positioned the cursor
					// there.
					TOTAL_PAGE = MainDB.getInt(c, "TOTAL_PAGE");
					// With a search the total comes from the matching rows: 1200 matches gives
					// performCalc(1200) = 3 pages.
					if (HasValue(Search)) {
						totalPages = performCalc(totalDownloadedCount);
					} else {
						totalPages = TOTAL_PAGE;
					}

					// findFirstVisibleItemPosition() returns -1 when nothing is laid out, so the
					// label is updated only for a real row.
					if (linearLayoutManager.findFirstVisibleItemPosition() >= 0) {
						setPageText(performCalc(linearLayoutManager.findFirstVisibleItemPosition()));
					}

					if (getPageNo() < TOTAL_PAGE) {
						if (HasValue(Search)) {
						} else {
						}
					}
				}

			} else if (inMessage()) {
				MessagesDB cdb = new MessagesDB(getContext());
				c = cdb.getConnectMessageList(Search, false);
				// The message list position is saved only when the tab did not just change.
				if (!isTabChanged)
					msgPosition = listview.getFirstVisiblePosition() >= 0 ? listview.getFirstVisiblePosition() : 0;

			}

			// A new adapter is built on every bind; its search row calls back here with the typed
			// text, which re-enters Bind().
			memberAdapter = new MemberAdapter(getContext(), new SearchListner() {
				@Override
				public void onSearch(String search, boolean close) {
					Search = search;
					Bind();
				}
			}, c);
			recyclerView.setAdapter(memberAdapter);

			// An empty member result resets paging so the next download starts at page 1. With a
			// search the adapter is kept, so its search row stays visible to clear the search;
			// without one the adapter is removed.
			if (isAdapterNull()) {
				if(!inMessage())
				{
					offset = 0;
					totalDownloadedCount = 0;
					currentPage = 1;
					LLPageNo.setVisibility(View.GONE);
				}

				String Message = "";
				if (HasValue(Search)) {
					Message = getMessage(getContext(), "APP_No_Result");
				} else {
					Message = getMessage(getContext(), "noRecord");
					recyclerView.setAdapter(null);
				}
				txtMessage.setText(Message);
				txtMessage.setVisibility(View.VISIBLE);

			} else {
				recyclerView.scrollToPosition(position);
				txtMessage.setVisibility(View.GONE);

			}
		} catch (Exception e) {
        }
		// The badge is refreshed and the one-shot flags cleared, so the next Bind() treats
		// scrolling as ordinary.
		updateCount();
		fromLoadMore = false;
		isTabChanged = false;
	}

	/**
	 * Turns a row count into a 1-based page count at limit rows per page. 0 gives 1 (value 0 is
	 * bumped), 500 gives 1, 501 gives 2, and 1200 gives 2 with remainder 200, so 3.
	 */
	int performCalc(int count) {
		int value = (count / limit);
		if ((count % limit != 0) || value == 0) {
			value = value+1;
		}
		return value;
	}

	/**
	 * The label and currentPage are updated together, because the map tab uses currentPage to pick
	 * its slice of rows.
	 */
	void setPageText(int currentPage) {
		if (txtPageNo == null) {
			txtPageNo = (TextView) getView().findViewById(R.id.txtPageNo);
		}
		txtPageNo.setText("Page " + currentPage + " of " + totalPages);
		this.currentPage = currentPage;
	}

	/**
	 * Scroll listener for the AbsListView listview: while the adapter has rows, the page label
	 * follows the first visible position.
	 */
	OnScrollListener srollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView arg0, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView arg0, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			if (listview != null
                    && listview.getFirstVisiblePosition() >= 0
					&& !isAdapterNull()) {
				setPageText(performCalc(listview
						.getFirstVisiblePosition()));
			}
		}
	};

	/**
	 * performOptout() runs before the base onResume, so the list is rebound or the opt-out text
	 * set first. Outside a detail screen the home filter button is forced visible.
	 */
	@Override
	public void onResume() {
		performOptout();

		super.onResume();

		if (!inDetail()) {
			if (getHomeInstance() != null
					&& getHomeInstance().findViewById(R.id.imgFilter)
							.getVisibility() != View.VISIBLE)
				getHomeInstance().findViewById(R.id.imgFilter).setVisibility(
						View.VISIBLE);
			// The plain filter icon means no title, category or address filter and the
			// chapter-only default (true); any other state shows the filled icon.
			if (!HasValue(AppSharedPref.getString("MemTitle", ""))
					&& !HasValue(AppSharedPref.getString("MemCategory", ""))
					&& !HasValue(AppSharedPref.getString("MemAddress", ""))
					&& AppSharedPref.getBoolean("MemChapterOnly", true)) {
				((ImageView) getHomeInstance().findViewById(R.id.imgFilter))
						.setImageResource(R.drawable.ic_filter);
			} else {
				((ImageView) getHomeInstance().findViewById(R.id.imgFilter))
						.setImageResource(R.drawable.ic_filter_filled);
			}
		}
	}
	@Override
	public void toggleEventButtons() {
		super.toggleEventButtons();
		// The menu button shows when the tab stack has at most one entry.
		if (getHomeInstance().mTabStacker.getCurrentTabSize() <= 1) {
			getHomeInstance().ShowMenuButton();
		}
	}
	/**
	 * Returns true when back was handled here, and false outside a detail screen so the caller
	 * handles it.
	 */
	@Override
	public boolean performBack() {
		if (inDetail()) {
			// Leaving a conversation rebinds the message list before the base back handling.
			if (inMessage()) {
				Bind();
				return super.performBack();
			}
			// From a detail opened from the map with fewer than three back-stack entries, the
			// stack is cleared, the home tab list is shown again, the header is restored
			// ("DIRECTORY" when empty) and the map is rebuilt.
			if (CurrentTab == MapTab
					&& getBackStackEntryCount() < 3) {
				ClearStack();
				HomeScreen.LLTabDetail.setVisibility(View.GONE);
				HomeScreen.LLTabList.setVisibility(View.VISIBLE);
				if (!HasValue(Header))
					Header = getHeader("DIRECTORY");
				setHeader(Header);
				OnTabClick(MapTab);
				return true;
			}
			return super.performBack();
		}

		return false;
	}

	/**
	 * In message mode, an opted-out user sees the opt-out text with no search bar and no scroll
	 * paging; in every other case the list is rebound.
	 */
	private void performOptout() {
		if (isOptOut() && inMessage()) {

			listview.ShowHideSearchBar(false);
			listview.SetNoItemMessage(getMessage(getContext(), "optOutForConnect"));
			listview.setOnScrollListener(null);

		} else {
			Bind();
		}
	}

	@Override
	public void refreshPage() {
		super.refreshPage();
		Bind();
	}

	/**
	 * Builds a centred, brand-coloured "load more" row; tapping it advances the stored page and
	 * fetches that page like the scroll listener does. Its id lets Bind() find and remove it.
	 */
	private TextView getTextView() {
		TextView textView = (TextView) CommonFunctions
				.getCoustomTextviewbold(getContext());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		textView.setPadding(CommonFunctions.convertDpToPixel(15, getContext()),
				CommonFunctions.convertDpToPixel(15, getContext()),
				CommonFunctions.convertDpToPixel(15, getContext()),
				CommonFunctions.convertDpToPixel(15, getContext()));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setText(getMessage(getContext(), "APP_LoadMore"));

		textView.setTextColor(brandcolor);
		textView.setId(R.id.txtLoadMore);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fromLoadMore = true;
				AppSharedPref.putInt(SP_PAGE_NO, getPageNo() + 1);
				getList(false, "");
			}

		});
		return textView;
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}


	@Override
	public void onClick(View v) {
		HideKeyBoard();
		// The sort menu lists name sort always, category sort only when the category label message
		// has text, and distance sort only when an address filter is set.
		switch (v.getId()) {

			case R.id.imgFilter:
				startMemberFilter();
				break;
			case R.id.imgMore:
				LinkedHashMap<Integer, String> menuList = new LinkedHashMap<>();
				menuList.put(R.id.sortbytitle, "sortByName");

				if(isCategoryNeeded())
				{
					menuList.put(R.id.btnCategory, "sortByCat");
				}
				if (HasValue(AppSharedPref.getString("MemAddress", "")))
				{
					menuList.put(R.id.sortbydist, "sortByDist");
				}

				showPopUpWindow(v, menuList);
				break;

		}
	}

	@Override
	public void onMenuClick(int id) {
		// LastID is cleared before each sort change.
		super.onMenuClick(id);
		switch (id)
		{
			case R.id.sortbytitle:
				LastID = "";
				performTitleSort();
				break;
			case R.id.btnCategory:
				LastID = "";
				performCategorySort();
				break;
			case R.id.sortbydist:
				LastID = "";
				performDistSort();
				break;
		}
	}
	/**
	 * The three sort actions only delegate and close the popup; resetAllBeforeWSCall decides
	 * whether anything reloads.
	 */
	public void performDistSort() {
		resetAllBeforeWSCall(ByDist, false);
		if (pwMore != null)
			pwMore.dismiss();
	}

	public void performTitleSort() {
		resetAllBeforeWSCall(ByTitle, false);
		if (pwMore != null)
			pwMore.dismiss();
	}

	public void performCategorySort() {
		resetAllBeforeWSCall(ByCategory, false);
		if (pwMore != null)
			pwMore.dismiss();
	}

	/**
	 * Picking the sort already in use does nothing. A new sort resets paging and reloads from page
	 * 1 with the table cleared, because each page comes from the server in the new order.
	 */
	private void resetAllBeforeWSCall(int currentSort, boolean resetSearch) {
		if (getCurrentSortBy() != currentSort) {
			CurrentShort = currentSort;
			resetAll(resetSearch);
			getList(true, "");
		}

	}

	/**
	 * Puts page 1 and the current sort into preferences, since getList() and Bind() read both from
	 * there. With resetSearch the local search and the old list's search box are cleared too.
	 */
	private void resetAll(boolean resetSearch) {
		if (resetSearch) {
			Search = "";
			if (listview != null) {
				listview.SetSearchText("");
			}
		}
		goToList = true;
		offset=0;
		totalDownloadedCount=0;
		currentPage = 1;
		position = 0;
		AppSharedPref.putInt(SP_PAGE_NO, 1);
		AppSharedPref.putInt(SP_CURRENT_SORT, CurrentShort);
	}

	public int getPageNo() {
		// Defaults to page 1 when nothing is stored.
		return AppSharedPref.getInt(SP_PAGE_NO, 1);
	}

	private int getCurrentSortBy() {

		// The stored sort wins; CurrentShort is only the fallback, which is why callers change
		// CurrentShort and then call resetAll() to store it.
		return AppSharedPref.getInt(SP_CURRENT_SORT, CurrentShort);
	}

	/**
	 * Runs when a paged download completes: it clears isLoading, records the day under SP_MEMLOC
	 * and re-runs the current tab, which reads the refreshed table.
	 */
	RunnableResponce performResponce = new RunnableResponce() {

		@Override
		public void run() {
			isLoading = false;
			getHomeInstance().storeCurrentDay(SP_MEMLOC);
			tabClick();
		}
	};

	/**
	 * Shown when the network is unreachable. Retry repeats the request, clearing the table first
	 * unless the failed call was a load-more, and passes the single-record id on when one was
	 * given.
	 */
	private void RetryDialog(String sMsg, final String id) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(
				getContext());
		alertbox.setTitle(getMessage(getContext(), "APP_Warning_dots"));

		alertbox.setMessage(sMsg);
		alertbox.setPositiveButton(getMessage(getContext(), "APP_Retry"),
				new DialogInterface.OnClickListener() {

					// retry the download
					public void onClick(DialogInterface arg0, int arg1) {

						getList(!fromLoadMore, HasValue(id) ? id : "");

					}
				});
		alertbox.setNegativeButton(getMessage(getContext(), "APP_Cancel"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						// A cancelled load-more gives back the page number it had advanced.
						if (fromLoadMore) {
							AppSharedPref.putInt(SP_PAGE_NO, getPageNo() - 1);
							fromLoadMore = false;
						}
					}
				});
		alertbox.show();
	}

	/**
	 * Message mode opens the conversation with user.USERID and refreshes the badge; otherwise the
	 * member profile opens with the record's ID and company flag.
	 */
	public void showDetail() {

		if (inMessage()) {

			MessageDetail md = new MessageDetail().newInstance(user.USERID);
			md.Header = user.FULL_NAME;
			LoadDetailFragment(md);
			updateCount();
		} else {
			NewMemberProfile md = new NewMemberProfile().newInstance(user.ID,
					user.IS_COMPANY_RECORD, "MEMBER_LOCATOR");
			md.Header = getMessage(getContext(), "APP_Details");
			LoadDetailFragment(md);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
								 Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any result ends the first visit and allows the filter to be launched again.
		firstTime = false;
		isFilterStarted = false;
		MemberLocatorDB db = new MemberLocatorDB(getContext());
		// A successful login or logout resets the paging fields and detaches the old list's scroll
		// listener.
		if ((requestCode == Constants.Login || requestCode == Constants.Logout)
				&& resultCode == Activity.RESULT_OK) {
			offset = 0;
			totalDownloadedCount = 0;
			currentPage = 1;
			if(listview != null)
			{
				listview.setOnScrollListener(null);
			}
		}

		// A confirmed filter switches to name sort, clears the search and reloads from page 1. Any
		// other result with an empty table binds the empty state instead.
		if (requestCode == 500 && resultCode == Activity.RESULT_OK) {

			CurrentShort = ByTitle;

			resetAll(true);
			getList(true, "");

		} else if (db.GetCount() < 1) {
			CurrentShort = ByTitle;
			resetAll(true);
			Bind();
		}

	}

	/**
	 * Runs for each tab selection: it shows the menu button, saves the outgoing scroll position
	 * through savePosition() and sets up the chosen tab.
	 */
	@Override
	public void OnTabClick(int Tab) {
		ShowMenuButton();
		switch (Tab) {
			case ListTab: {
				// A detail fragment still on the back stack is popped so the list is visible.
				if (getBackStackEntryCount() > 0) {
					popBackStackImmediate();
				}
				imgMore.setVisibility(View.VISIBLE);
				LLMap.setVisibility(View.GONE);
				savePosition(Tab);
				// With no recorded download day, the table is emptied, which leads to the filter
				// or to a fresh download below.
				if(!HasValue(AppSharedPref.getString(MemberLocator.SP_MEMLOC))){
					MemberLocatorDB db = new MemberLocatorDB(getContext());
					db.DeleteAll();
				}
				MemberLocatorDB mdb = new MemberLocatorDB(getContext());
				int Count = mdb.GetCount();
				mdb.close();
				// On a first visit with an empty table and no stored coordinates ("0" is getList's
				// default), the filter opens instead of a download. A new day reloads everything;
				// otherwise the table is rebound.
				if (Count == 0
						&& AppSharedPref.getString("Memlng", "0")
						.equals("0")
						&& AppSharedPref.getString("Memlat", "0")
						.equals("0")
						&& firstTime) {
					startMemberFilter();
				} else if(getHomeInstance().isNextDay(SP_MEMLOC))
				{
					CurrentShort = getCurrentSortBy();
					// The current sort is kept, and on a new day the paging is reset and the list
					// fully reloaded from page 1.
					resetAll(true);
					getList(true, "");
				}else {
					Bind();
				}
				break;
			}
			case MapTab: {
				LLPageNo.setVisibility(View.GONE);
				imgMore.setVisibility(View.GONE);

				LLMap.setVisibility(View.VISIBLE);
				savePosition(Tab);
				MemberLocatorDB mdb = new MemberLocatorDB(
						getContext());
				// The map shows only the page under the list's first visible row: currentPage 3
				// gives offset (3 - 1) * 500 = 1000 and asks for 500 rows from there.
				offset = (currentPage-1)*limit;
				List<UserInfo> obj = mdb.GetListObj(Search, limit, offset);
				mdb.close();
				// The previous map is removed before a new MapMarker with these rows is loaded
				// into LLMap; tapping a marker's info opens that member's detail.
				RemoveMap();
				MapMarker m = new MapMarker();
				m.SetInfoClickListener(new MapMarker.InfoClickListner() {

					@Override
					public void onClick(Object o) {
						user = (UserInfo) o;
						showDetail();
					}
				});
				m.setRadislist(obj);
				m.Header = Header;

				LoadFragment(R.id.LLMap, m, false);
				break;
			}
			case MessageTab:
				if (getBackStackEntryCount() > 0) {
					popBackStackImmediate();
				}
				LLPageNo.setVisibility(View.GONE);
				imgMore.setVisibility(View.GONE);
				LLMap.setVisibility(View.GONE);
				// The message list starts without a search, so both the field and the old list's
				// search box are cleared.
				Search = "";
				listview.SetSearchText("");
				savePosition(Tab);
				performOptout();
				break;
			default:
				break;
		}
	}

	/**
	 * Because && binds tighter than ||, the member position is saved when moving to Messages from
	 * List, or to Map from List. The message position is saved when moving to List from Messages,
	 * or to Map from Messages. The tab switch is recorded in every case.
	 */
	private void savePosition(int tabNo) {
		if (recyclerView != null) {
			if (tabNo == MessageTab && prevTab != MapTab
					&& prevTab != MessageTab || tabNo == MapTab
					&& prevTab == ListTab) {
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				position = manager.findFirstVisibleItemPosition() >= 0 ? manager
						.findFirstVisibleItemPosition() : 0;
			} else if (tabNo == ListTab && prevTab != MapTab
					&& prevTab != ListTab || tabNo == MapTab
					&& prevTab == MessageTab) {

				msgPosition = listview.getFirstVisiblePosition() >= 0 ? listview
						.getFirstVisiblePosition() : 0;

			}
		}
		isTabChanged = true;
		prevTab = tabNo;
	}

	/**
	 * Returns null when no user id is set; otherwise the parsed record for that id.
	 */
	private UserInfo getLoggedInUser() {

		if (HasValue(GetUserID())) {
			UserInfoParser parser = new UserInfoParser(getContext());
			UserInfo loggedInUser = parser.getUserFromID(GetUserID());
			parser.close();
			return loggedInUser;
		}
		return null;

	}

	/**
	 * Builds the GetMembers request from the filter preferences and starts it. A non-empty id asks
	 * for one record whose response goes to connectWS; otherwise the page from getPageNo() is
	 * asked for and performResponce runs afterwards.
	 */
	public void getList(boolean deleteAllBeforeInsert, final String id) {
		if (checkNetworkRechability(getContext())) {
			isLoading = true;
			// This local Search is the filter's title text and shadows the field used for
			// searching downloaded rows.
			String Search = "";
			String Longitude = "0";
			String Latitude = "0";
			String Radius = "-1";
			String Category = "";
			String city = "", state = "", country = "", zipcode = "";

			Search = AppSharedPref.getString("MemTitle", "");
			Longitude = AppSharedPref.getString("Memlng", "0");
			Latitude = AppSharedPref.getString("Memlat", "0");

			if(isCategoryNeeded())
			{
				Category = AppSharedPref.getString("MemCategory", "");
			}

			// Without an address filter, the coordinates are dropped and the radius goes back to
			// -1, whatever Memlng and Memlat hold.
			if (!HasValue(AppSharedPref.getString("MemAddress", ""))) {
				Longitude = "0";
				Latitude = "0";
				Radius = "-1";
			}

			// An enabled radius always sends MemRadius. Otherwise, when either coordinate is
			// missing or "0", the location is sent as the zip code if one is stored, else as city,
			// country and state.
			if (AppSharedPref.getBoolean("MemRadiusEnabled", false)) {
				Radius = String.valueOf(AppSharedPref.getInt("MemRadius", -1));

			} else {

				if (!HasValue(Latitude)
						|| Latitude.equalsIgnoreCase("0")
						|| !HasValue(Longitude)
						|| Longitude.equalsIgnoreCase("0")) {

					if (HasValue(AppSharedPref.getString("MemZip", ""))) {
						zipcode = AppSharedPref.getString("MemZip", "");
					} else if (HasValue(AppSharedPref.getString(
							"MemAddress", ""))) {
						city = AppSharedPref.getString("MemCity", "");

						country = AppSharedPref.getString("MemCountry",
								"USA");
						// Country defaults to "USA"; for the United States the stored state name
						// is turned into its code through StatesDB, while other countries send the
						// state as entered.
						if (CommonFunctions.isUnitedStates(country)) {
							state = AppSharedPref.getString("MemState",
									"");
							if (HasValue(state)) {
								StatesDB sdb = new StatesDB(getContext());
								state = sdb.GetStateCode(state);
								sdb.close();
							}
						} else {
							state = AppSharedPref.getString("MemState",
									"");
						}

					}

				}

			}


			MemberLocatorDB mdb = new MemberLocatorDB(getContext());
			// A full reload empties the table before the request starts and sets
			// DeleteAllBeforeInsert on the same MemberLocatorDB that is handed to the request.
			if (deleteAllBeforeInsert) {
				mdb.DeleteAllBeforeInsert = true;
				mdb.DeleteAll();
			}
			boolean MemChapterOnly = AppSharedPref.getBoolean("MemChapterOnly",
					true);
			String CHAPTER = null;
			// A chapter is sent only with chapter-only on (the default) and a logged-in user who
			// has one; otherwise CHAPTER stays null.
			if (MemChapterOnly) {
				UserInfo loggedInUser = getLoggedInUser();
				if (loggedInUser != null
						&& HasValue(loggedInUser.CHAPTER)) {
					CHAPTER = loggedInUser.CHAPTER;
				}
			}
			// The single-record request always asks for page "1" with the given id; the paged
			// request sends the stored page and an empty id.
			if (HasValue(id)) {
				WSResponce WS = new WSResponce(getContext());
				WSRequest wrSession = new WSRequest(Constants.WSUrl
						+ "/GetData", "", connectWS, WSResponce.METHOD_POST);
				String param = getAppMembersParam(Radius, Latitude, Longitude, Category,
						Search, getCurrentSortBy() + "", "1", id, CHAPTER, city, state, country, zipcode);
				String requestBody = getRequestBody(
						getResourceString(R.string.GetMembers, this), "", param);
				wrSession.AddParameters("request body", requestBody);
				wrSession.SetUploadJsonResponce(true);
				wrSession.SetdatabaseObj(mdb);
				WS.AddRequest(wrSession);
				WS.Start();
			} else {
				WSResponce WS = new WSResponce(getContext());
				WSRequest wrSession = new WSRequest(Constants.WSUrl
						+ "/GetData", "", performResponce,
						WSResponce.METHOD_POST);
				String param = getAppMembersParam(Radius, Latitude, Longitude, Category,
						Search, getCurrentSortBy() + "", getPageNo() + "", "", CHAPTER, city, state, country, zipcode);
				String requestBody = getRequestBody(
						getResourceString(R.string.GetMembers, this), "", param);
				wrSession.AddParameters("request body", requestBody);
				wrSession.SetUploadJsonResponce(true);
				wrSession.SetdatabaseObj(mdb);
				WS.AddRequest(wrSession);
				WS.Start();
			}
		} else {
			// Offline, no request is made and isLoading stays unchanged; the dialog lets the user
			// retry the same call.
			RetryDialog(getMessage(getContext(), "internetUnavailable"), id);
		}

	}

	@Override
	public void ShowButtons() {

		// The home filter button is shown and wired to onClick, which opens MemberFilter.
		getHomeInstance().findViewById(R.id.imgFilter).setVisibility(
				View.VISIBLE);
		getHomeInstance().findViewById(R.id.imgFilter)
				.setOnClickListener(this);
		super.ShowButtons();
	}



	/**
	 * Buckets a whole-mile distance into 10-mile group headers: 15 gives "11 - 20 miles", 10.9
	 * becomes 10 through intValue() and gives "0 - 10 miles", and anything above 100 gives an
	 * empty string.
	 */
	private String getDistanceHeader(int distance) {
		String dist = "";
		if (distance <= 10) {
			dist = "0 - 10 miles";
		} else if (distance <= 20) {
			dist = "11 - 20 miles";
		} else if (distance <= 30) {
			dist = "21 - 30 miles";
		} else if (distance <= 40) {
			dist = "31 - 40 miles";
		} else if (distance <= 50) {
			dist = "41 - 50 miles";
		} else if (distance <= 60) {
			dist = "51 - 60 miles";
		} else if (distance <= 70) {
			dist = "61 - 70 miles";
		} else if (distance <= 80) {
			dist = "71 - 80 miles";
		} else if (distance <= 90) {
			dist = "81 - 90 miles";
		} else if (distance <= 100) {
			dist = "91 - 100 miles";
		}
		return dist;
	}

	/**
	 * Maps category numbers 1 to 9 to icons m1 to m9; any other number returns 0.
	 */
	public int setCategoryIcon(int cATEGORY_NO) {
		int icon = 0;
		switch (cATEGORY_NO) {
			case 1:
				icon = R.drawable.m1;
				break;
			case 2:
				icon = R.drawable.m2;
				break;
			case 3:
				icon = R.drawable.m3;
				break;
			case 4:
				icon = R.drawable.m4;
				break;
			case 5:
				icon = R.drawable.m5;
				break;
			case 6:
				icon = R.drawable.m6;
				break;
			case 7:
				icon = R.drawable.m7;
				break;
			case 8:
				icon = R.drawable.m8;
				break;
			case 9:
				icon = R.drawable.m9;
				break;

		}

		return icon;
	}

	public boolean inMessage() {
		return CurrentTab == MessageTab;
	}

	/**
	 * ListView version of the member row binding with the same grouping rules. The alphabet
	 * indexer exists only for a non-empty cursor under name sort outside message mode; otherwise
	 * the section methods return 0 or null.
	 */
	private class ListAdapter extends CursorAdapter implements SectionIndexer {
		AlphabetIndexer mAlphabetIndexer;
		/**
		 * First letters found in this string keep their own header; anything else is grouped under
		 * "#".
		 */
		private String sections = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public ListAdapter(Context context, Cursor c) {
			super(context, c, false);

			if (c != null && c.getCount() > 0
					&& getCurrentSortBy() == ByTitle && !inMessage()) {
				mAlphabetIndexer = new AlphabetIndexer(c,
						c != null ? c
								.getColumnIndex("sortcolumn")
								: -1, "?ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				mAlphabetIndexer.setCursor(c);
			}
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			return mAlphabetIndexer == null ? 0 : mAlphabetIndexer
					.getPositionForSection(sectionIndex);
		}

		@Override
		public int getSectionForPosition(int position) {
			return mAlphabetIndexer == null ? 0 : mAlphabetIndexer
					.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			return mAlphabetIndexer == null ? null : mAlphabetIndexer
					.getSections();
		}

		@Override
		public void bindView(View rowView, Context context, Cursor cursor) {

			// Converts the current row to a UserInfo before the cursor is moved to look at
			// neighbouring rows.
			UserInfo event = MemberLocatorDB.UserCursorToObj(cursor);

			TextView txtName = (TextView) rowView.findViewById(R.id.txtTitle);
			TextView txtDistance = (TextView) rowView
					.findViewById(R.id.txtDistance);
			TextView txtLocation = (TextView) rowView.findViewById(R.id.txtDesc);
			TextView txtHeader = (TextView) rowView
					.findViewById(R.id.txtListHeader);
			TextView txtCount = (TextView) rowView.findViewById(R.id.txtCount);
			TextView txtLine3 = (TextView) rowView.findViewById(R.id.txtLine3);
			TextView txtDate = (TextView) rowView.findViewById(R.id.txtDate);
			ImageView imgCategory = (ImageView) rowView
					.findViewById(R.id.imgCategory);
			ImageView imgUser = (ImageView) rowView.findViewById(R.id.imgUser);
			ImageView imgConnect = (ImageView) rowView.findViewById(R.id.imgConnect);

			txtName.setText(event.FULL_NAME);

			txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
			boolean add = false;
			String GroupLast = "";
			String GroupCurr = "";

			// In message mode the date shows the time for messages sent today and "dd MMM"
			// otherwise. Rows with STATUS "P" look up their unread count, which turns the text
			// black and shows a badge.
			if (inMessage()) {
				txtDistance.setVisibility(View.GONE);
				imgCategory.setVisibility(View.GONE);
				if (HasValue(event.SENT_DATE)) {
					String Date1 = CommonFunctions.getLocalDate("dd MMM",
							CommonFunctions.convertStringToDate(
									"yyyy-MM-dd'T'HH:mm:ss",
									event.SENT_DATE));
					String Time = CommonFunctions.getLocalDate(
							getCurrentHourFormat(),
							CommonFunctions.convertStringToDate(
									"yyyy-MM-dd'T'HH:mm:ss",
									event.SENT_DATE));
					if (Date1.equalsIgnoreCase(CommonFunctions
							.convertDateToString("dd MMM", new Date()))) {
						txtDate.setText(Time);
					} else {
						txtDate.setText(Date1);
					}
				}
				int count = 0;
				if(HasValue(event.STATUS) && event.STATUS.equalsIgnoreCase("P")) {
					MessagesDB mdb = new MessagesDB(mContext);
					count = mdb.GetUserMessageCount(event.USERID);
					mdb.close();
				}
				if (count > 0) {

					txtCount.setText(count + "");
					txtCount.setVisibility(View.VISIBLE);
					txtLocation.setTextColor(Color.BLACK);
					txtDate.setTextColor(Color.BLACK);

				} else {
					txtLocation.setTextColor(Color.GRAY);
					txtDate.setTextColor(Color.GRAY);
					txtCount.setVisibility(View.INVISIBLE);
				}
			} else {
				if (getCurrentSortBy() == ByTitle) {
					txtDistance.setVisibility(View.VISIBLE);
					imgCategory.setVisibility(View.VISIBLE);
					String sortBy = MainDB.getString(cursor,
							"sortcolumn");
					if (HasValue(sortBy)) {
						GroupCurr = CommonFunctions
								.convertStringToUpperCase(sortBy.trim()
										.substring(0, 1));
					}
					if (!sections.contains(GroupCurr)) {
						GroupCurr = "#";
					}
					// The cursor steps back to read the previous row's group and then forward
					// again, so this row's data stays in place. A header is drawn when the group
					// changes or when there is no previous row.
					if (cursor.moveToPrevious()) {
						GroupLast = MainDB
								.getString(cursor, "sortcolumn");
						if (HasValue(GroupLast)) {
							GroupLast = CommonFunctions
									.convertStringToUpperCase(GroupLast.trim()
											.substring(0, 1));
						} else {
							GroupLast = "";
						}

						if (!sections.contains(GroupLast)) {
							GroupLast = "#";
						}
						cursor.moveToNext();
						add = !GroupCurr.equals(GroupLast);
					} else {
						add = true;
					}
				} else if (getCurrentSortBy() == ByCategory) {
					txtDistance.setVisibility(View.VISIBLE);
					imgCategory.setVisibility(View.GONE);
					GroupCurr = CommonFunctions.capitalizeFirstLetterOfEachWord(
							MainDB.getString(cursor, "CATEGORY"));
					if (cursor.moveToPrevious()) {
						GroupLast = CommonFunctions
								.capitalizeFirstLetterOfEachWord(MainDB
										.getString(cursor,
												"CATEGORY"));
						cursor.moveToNext();
						add = !GroupCurr.equals(GroupLast);
					} else {
						add = true;
					}
				} else if (getCurrentSortBy() == ByDist) {
					txtDistance.setVisibility(View.GONE);
					imgCategory.setVisibility(View.VISIBLE);
					GroupCurr = getDistanceHeader(MainDB.getDouble(cursor,
							"DISTANCE").intValue());
					if (cursor.moveToPrevious()) {
						GroupLast = getDistanceHeader(MainDB.getDouble(cursor,
								"DISTANCE").intValue());

						cursor.moveToNext();
						add = !GroupCurr.equals(GroupLast);
					} else {
						add = true;
					}
				}
			}
			if (add) {

				txtHeader.setText(GroupCurr);
				txtHeader.setTextColor(brandcolor);
				txtHeader.setVisibility(View.VISIBLE);
			} else {
				txtHeader.setVisibility(View.GONE);
			}
			// Distance shows only on the list tab and when it does not round to "0.00": 1.236
			// shows "~1.24 mil", while 0.004 is hidden.
			if (!String.format("%.2f", event.DISTANCE)
					.equalsIgnoreCase("0.00")
					&& CurrentTab == ListTab) {
				txtDistance.setText("~" + String.format("%.2f", event.DISTANCE)
						+ " mil");
				txtDistance.setVisibility(View.VISIBLE);
			} else {
				txtDistance.setVisibility(View.INVISIBLE);
			}
			imgCategory.setImageResource(setCategoryIcon(event.CATEGORY_NO));
			// A picture URL ending in the placeholder image name is loaded without
			// overrideColorImage; an empty URL shows the profile icon.
			if (HasValue(event.cPICTURE)) {
				if (!event.cPICTURE.endsWith("/no-image-person.png"))
					imageLoader.displayImage(event.cPICTURE, imgUser,
							optionsPro, overrideColorImage);
				else
					imageLoader.displayImage(event.cPICTURE, imgUser,
							optionsPro);
			} else {
				imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));
			}

			if(inMessage() || isOptOut() || !isConnectLicenced())
			{
				imgConnect.setVisibility(View.GONE);
			}

			// Message mode shows the decoded message text; otherwise the row shows LIST_LINE_2.
			setTextOrHide(txtLocation, inMessage() ? convertBase64ToString(getMessage(event.MESSAGE), event.IS_ENCRYPTED) : event.LIST_LINE_2, inMessage());

			if (HasValue(event.LIST_LINE_3)) {
				txtLine3.setText(event.LIST_LINE_3);
				rowView.findViewById(R.id.llLine3).setVisibility(View.VISIBLE);
			} else {
				rowView.findViewById(R.id.llLine3).setVisibility(View.GONE);
			}

			txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize
					: Constants.FontSize) + 2);
			txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize
					: Constants.FontSize);
			// The row is tagged with its UserInfo so the click handler opens the member that was
			// tapped.
			rowView.setTag(event);
			rowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					user = (UserInfo) v.getTag();
					showDetail();

				}
			});

		}

		@Override
		public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {

			return ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.member_filter_item, null);
		}
	}

	/**
	 * The category sort option and the category filter value are used only when the
	 * "APP_Category_ML" message has text.
	 */
	private boolean isCategoryNeeded() {
		return HasValue(getMessage(getContext(), "APP_Category_ML"));
	}

	/**
	 * Counts no adapter, no cursor, or a cursor with zero rows as empty; Bind() uses it to choose
	 * the empty state.
	 */
	private boolean isAdapterNull() {
		boolean isNull = false;
		if (memberAdapter == null || memberAdapter.getCursor() == null
				|| memberAdapter.getCursor().getCount() < 1) {
			return isNull = true;
		}
		return isNull;
	}

	/**
	 * RecyclerView adapter whose position 0 is a search row and whose later positions are member
	 * or message rows from the cursor; no indexer is set here, so the section methods return null
	 * or 0.
	 */
	private class MemberAdapter extends
			CursorRecyclerViewAdapter<RecyclerView.ViewHolder> implements
			SectionIndexer {
		private AlphabetIndexer mAlphabetIndexer;
		private Context mContext;
		private SearchListner searchListner;
		private Cursor cursor;

		public MemberAdapter(Context context,
							 SearchListner searchListner, Cursor cursor) {
			super(context, cursor);
			this.mContext = context;
			this.searchListner = searchListner;
			this.cursor = cursor;
		}

		/**
		 * View type 0 inflates the search row and view type 1 a member row.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			RecyclerView.ViewHolder viewHolder = null;
			View itemView;
			switch (viewType) {
				case 0:
					itemView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.search, parent, false);
					viewHolder = new SearchHeaderViewHolder(itemView);
					break;
				case 1:
					itemView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.member_filter_item, parent, false);
					viewHolder = new MyViewHolder(itemView);

					break;
			}
			return viewHolder;
		}

		@Override
		public int getItemViewType(int position) {
			// the first row is the search header
			if(position == 0)
				return 0;
			return 1;
		}

		// one row more than the cursor for the search header; row n shows cursor row n - 1
		@Override
		public int getItemCount() {
			return super.getItemCount() + 1;
		}

		/**
		 * Position 0 is skipped because the search row sets itself up in its holder's constructor;
		 * other positions are shifted down one before the base class binds them.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (position > 0)
				super.onBindViewHolder(holder, position - 1);
		}

		/**
		 * Binds the member or message row the cursor is on, including group headers, card shape,
		 * distance, category pins, picture and Connect controls.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {

			switch (holder.getItemViewType()) {
				case 1:

					UserInfo event = MemberLocatorDB.UserCursorToObj(cursor);

					((MyViewHolder)holder).txtName.setText(event.FULL_NAME);

					boolean add = false;
					boolean isLast = false;
					String GroupLast = "";
					String GroupCurr = "";

					// Message rows hide the distance, single category icon and pin strip, then
					// show the same date, unread badge and colours as in ListAdapter.
					if (inMessage()) {
						((MyViewHolder)holder).txtDistance.setVisibility(View.GONE);
						((MyViewHolder)holder).imgCategory.setVisibility(View.GONE);
						((MyViewHolder)holder).LLCategories.setVisibility(View.GONE);
						if (HasValue(event.SENT_DATE)) {
							String Date1 = CommonFunctions.getLocalDate("dd MMM",
									CommonFunctions.convertStringToDate(
											"yyyy-MM-dd'T'HH:mm:ss",
											event.SENT_DATE));
							String Time = CommonFunctions.getLocalDate(
									getCurrentHourFormat(),
									CommonFunctions.convertStringToDate(
											"yyyy-MM-dd'T'HH:mm:ss",
											event.SENT_DATE));
							if (Date1.equalsIgnoreCase(CommonFunctions
									.convertDateToString("dd MMM", new Date()))) {
								((MyViewHolder)holder).txtDate.setText(Time);
							} else {
								((MyViewHolder)holder).txtDate.setText(Date1);
							}
						}
						int count = 0;
						if(HasValue(event.STATUS) && event.STATUS.equalsIgnoreCase("P")) {
							MessagesDB mdb = new MessagesDB(mContext);
							count = mdb.GetUserMessageCount(event.USERID);
							mdb.close();
						}
						if (count > 0) {
							((MyViewHolder)holder).txtCount.setText(count + "");
							((MyViewHolder)holder).txtCount.setVisibility(View.VISIBLE);
							((MyViewHolder)holder).txtLocation.setTextColor(Color.BLACK);
							((MyViewHolder)holder).txtDate.setTextColor(Color.BLACK);

						} else {
							((MyViewHolder)holder).txtLocation.setTextColor(Color.GRAY);
							((MyViewHolder)holder).txtDate.setTextColor(Color.GRAY);
							((MyViewHolder)holder).txtCount.setVisibility(View.INVISIBLE);
						}
					} else {
						// Name sort: the header letter is the upper-cased first character of
						// sortcolumn, and the pin strip is emptied because a recycled holder still
						// holds the previous row's pins.
						if (getCurrentSortBy() == ByTitle) {
							((MyViewHolder)holder).txtDistance.setVisibility(View.VISIBLE);
							((MyViewHolder)holder).LLCategories.setVisibility(View.VISIBLE);
							((MyViewHolder)holder).LLCategories.removeAllViews();
							String sortBy = MainDB.getString(cursor,
									"sortcolumn");
							if (HasValue(sortBy)) {
								GroupCurr = CommonFunctions
										.convertStringToUpperCase(sortBy.trim()
												.substring(0, 1));
							}
							// Letters missing from indexSections go under "#", as do rows with an
							// empty sortcolumn.
							if (!indexSections.contains(GroupCurr)) {
								GroupCurr = "#";
							}
							if (cursor.moveToPrevious()) {
								GroupLast = MainDB
										.getString(cursor, "sortcolumn");
								if (HasValue(GroupLast)) {
									GroupLast = CommonFunctions
											.convertStringToUpperCase(GroupLast.trim()
													.substring(0, 1));
								} else {
									GroupLast = "";
								}

								if (!indexSections.contains(GroupLast)) {
									GroupLast = "#";
								}
								cursor.moveToNext();
								add = !GroupCurr.equals(GroupLast);
							} else {
								add = true;
							}
							// A look-ahead to the next row marks the last row of a letter group,
							// and the cursor steps back afterwards. For "Adams", "Allen", "Baker":
							// Adams gets a header, Allen ends the A group, and Baker both starts
							// and ends B. Only name sort computes isLast.
							if (cursor.moveToNext()) {
								String GroupNext = MainDB
										.getString(cursor, "sortcolumn");
								if (HasValue(GroupNext)) {
									GroupNext = CommonFunctions
											.convertStringToUpperCase(GroupNext.trim()
													.substring(0, 1));
								} else {
									GroupNext = "";
								}

								if (!indexSections.contains(GroupNext)) {
									GroupNext = "#";
								}
								cursor.moveToPrevious();
								isLast = !GroupCurr.equals(GroupNext);
							} else {
								isLast = true;
							}
						} else if (getCurrentSortBy() == ByCategory) {
							((MyViewHolder)holder).txtDistance.setVisibility(View.VISIBLE);
							((MyViewHolder)holder).imgCategory.setVisibility(View.GONE);
							((MyViewHolder)holder).LLCategories.setVisibility(View.GONE);
							GroupCurr = CommonFunctions.capitalizeFirstLetterOfEachWord(
									MainDB.getString(cursor, "CATEGORY"));
							if (cursor.moveToPrevious()) {
								GroupLast = CommonFunctions
										.capitalizeFirstLetterOfEachWord(MainDB
												.getString(cursor,
														"CATEGORY"));
								cursor.moveToNext();
								add = !GroupCurr.equals(GroupLast);
							} else {
								add = true;
							}
						} else if (getCurrentSortBy() == ByDist) {
							((MyViewHolder)holder).txtDistance.setVisibility(View.GONE);
							((MyViewHolder)holder).LLCategories.setVisibility(View.VISIBLE);
							((MyViewHolder)holder).LLCategories.removeAllViews();
							GroupCurr = getDistanceHeader(MainDB.getDouble(cursor,
									"DISTANCE").intValue());
							if (cursor.moveToPrevious()) {
								GroupLast = getDistanceHeader(MainDB.getDouble(cursor,
										"DISTANCE").intValue());

								cursor.moveToNext();
								add = !GroupCurr.equals(GroupLast);
							} else {
								add = true;
							}
						}
					}

					// Slice shapes the row frame by its place in a group. A header row gets one
					// shape when the whole cursor has a single row and another when it has more;
					// later rows get a bottom-end shape when isLast is set and a flat one
					// otherwise.
					Slice slice = new Slice(((MyViewHolder)holder).llFrame);
					if (add) {
						((MyViewHolder)holder).txtHeader.setText(GroupCurr);
						((MyViewHolder)holder).txtHeader.setTextColor(brandcolor);
						((MyViewHolder)holder).txtHeader.setVisibility(View.VISIBLE);

						if (cursor.getCount() == 1) {
							slice.setRadius(8.0f);
							slice.showLeftTopRect(false);
							slice.showRightTopRect(false);
							slice.showRightBottomRect(false);
							slice.showLeftBottomRect(false);
							slice.showTopEdgeShadow(true);
							slice.showBottomEdgeShadow(true);
						} else {
							slice.setElevation(2);
							slice.setRadius(8.0f);
							slice.showLeftTopRect(false);
							slice.showRightTopRect(false);
							slice.showRightBottomRect(true);
							slice.showLeftBottomRect(true);
							slice.showTopEdgeShadow(true);
							slice.showBottomEdgeShadow(false);
						}
					} else {
						((MyViewHolder)holder).txtHeader.setVisibility(View.GONE);

						if (isLast) {
							slice.setRadius(8.0f);
							slice.showLeftTopRect(true);
							slice.showRightTopRect(true);
							slice.showRightBottomRect(false);
							slice.showLeftBottomRect(false);
							slice.showTopEdgeShadow(false);
							slice.showBottomEdgeShadow(true);
						} else {
							slice.setRadius(0.0f);
							slice.showTopEdgeShadow(false);
							slice.showBottomEdgeShadow(false);
						}

					}
					// Same distance rule as the list adapter: shown on the list tab unless it
					// rounds to "0.00".
					if (!String.format("%.2f", event.DISTANCE)
							.equalsIgnoreCase("0.00")
							&& CurrentTab == ListTab) {
						((MyViewHolder)holder).txtDistance.setText("~" + String.format("%.2f", event.DISTANCE)
								+ " mil");
						((MyViewHolder)holder).txtDistance.setVisibility(View.VISIBLE);
					} else {
						((MyViewHolder)holder).txtDistance.setVisibility(View.INVISIBLE);
					}
					// MAP_PINS holds category numbers separated by "|", each drawn as a 25 dp
					// icon: "1|3" adds m1 and m3, and empty parts such as the middle of "2||5" are
					// skipped.
					String strCategories = event.MAP_PINS;
					if(HasValue(strCategories)) {
						String[] categories = strCategories.split("\\|");
						for (String category : categories) {
							if (HasValue(category)) {
								ImageView imgCat = new ImageView(mContext);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										CommonFunctions.convertDpToPixel(25, mContext));
								imgCat.setLayoutParams(params);

								imgCat.setImageResource(setCategoryIcon(Integer.parseInt(category)));
								((MyViewHolder)holder).LLCategories.addView(imgCat);
							}
						}
					}

					// Company records hide the picture view; personal records load the picture as
					// in ListAdapter.
					if (event.IS_COMPANY_RECORD) {
						((MyViewHolder)holder).imgUser.setVisibility(View.GONE);
					} else {
						((MyViewHolder)holder).imgUser.setVisibility(View.VISIBLE);
						if (HasValue(event.cPICTURE)) {
							if (!event.cPICTURE.endsWith("/no-image-person.png"))
								imageLoader.displayImage(event.cPICTURE, ((MyViewHolder)holder).imgUser,
										optionsPro, overrideColorImage);
							else
								imageLoader.displayImage(event.cPICTURE, ((MyViewHolder)holder).imgUser,
										optionsPro);
						} else {
							((MyViewHolder)holder).imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));
						}
					}
					// Connect controls are hidden in message mode, for an opted-out user or
					// without a Connect licence; otherwise setConnectIcon fills them for this
					// member.
					if(inMessage() || isOptOut() || !isConnectLicenced())
					{
						((MyViewHolder)holder).imgConnect.setVisibility(View.GONE);
						((MyViewHolder)holder).llStatus.setVisibility(View.GONE);
					}else{
						setConnectIcon(((MyViewHolder)holder).llStatus, ((MyViewHolder)holder).imgConnect, event);
					}

					setTextOrHide(((MyViewHolder)holder).txtLocation, inMessage() ? convertBase64ToString(getMessage(event.MESSAGE), event.IS_ENCRYPTED) : event.LIST_LINE_2, inMessage());

					if (HasValue(event.LIST_LINE_3)) {
						((MyViewHolder)holder).txtLine3.setText(event.LIST_LINE_3);
						((MyViewHolder)holder).rowView.findViewById(R.id.llLine3).setVisibility(View.VISIBLE);
					} else {
						((MyViewHolder)holder).rowView.findViewById(R.id.llLine3).setVisibility(View.GONE);
					}

					((MyViewHolder)holder).txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize
							: Constants.FontSize) + 2);
					((MyViewHolder)holder).txtLocation.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize
							: Constants.FontSize);
					((MyViewHolder)holder).rowView.setTag(event);
					((MyViewHolder)holder).rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							user = (UserInfo) v.getTag();
							showDetail();

						}
					});

					break;

			}

		}

		@Override
		public Object[] getSections() {
			return mAlphabetIndexer == null ? null : mAlphabetIndexer
					.getSections();
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			return mAlphabetIndexer == null ? 0 : mAlphabetIndexer
					.getPositionForSection(sectionIndex);
		}

		@Override
		public int getSectionForPosition(int position) {
			return mAlphabetIndexer == null ? 0 : mAlphabetIndexer
					.getSectionForPosition(position);
		}

		/**
		 * Looks up every row view once per holder, sets the smaller date and status text sizes,
		 * and makes the chevron visible.
		 */
		public class MyViewHolder extends RecyclerView.ViewHolder {
			public TextView txtName, txtDistance, txtLocation, txtHeader, txtCount,
					txtLine3, txtDate, txtConnectStatus;
			public View rowView;
			public ImageView imgCategory, imgUser, imgConnect, imgStatus;
			private LinearLayout LLCategories, llFrame, llStatus;

			public MyViewHolder(View rowView) {
				super(rowView);
				this.rowView = rowView;
				llFrame = (LinearLayout) rowView.findViewById(R.id.llFrame);
				LLCategories = (LinearLayout) rowView.findViewById(R.id.LLCategories);
				llStatus = (LinearLayout) itemView.findViewById(R.id.llStatus);
				txtName = (TextView) rowView.findViewById(R.id.txtTitle);
				txtDistance = (TextView) rowView.findViewById(R.id.txtDistance);
				txtLocation = (TextView) rowView.findViewById(R.id.txtDesc);
				txtHeader = (TextView) rowView.findViewById(R.id.txtListHeader);
				txtCount = (TextView) rowView.findViewById(R.id.txtCount);
				txtLine3 = (TextView) rowView.findViewById(R.id.txtLine3);
				txtDate = (TextView) rowView.findViewById(R.id.txtDate);
				txtConnectStatus = (TextView) itemView.findViewById(R.id.txtConnectStatus);
				txtConnectStatus.setTag("donotchangefont");
				txtConnectStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
				imgCategory = (ImageView) rowView.findViewById(R.id.imgCategory);
				imgUser = (ImageView) rowView.findViewById(R.id.imgUser);
				imgConnect = (ImageView) rowView.findViewById(R.id.imgConnect);
				imgStatus = (ImageView) rowView.findViewById(R.id.imgStatus);
				txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
				ImageView imgChevron = (ImageView) rowView.findViewById(R.id.imageView1);
				imgChevron.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Search row; when built, it shows the current search text with its close icon, or hides
		 * the icon when there is none.
		 */
		private class SearchHeaderViewHolder extends RecyclerView.ViewHolder {
			private EditText et_search;
			private ImageView imgSearch, imgClose;
			/**
			 * Set once a search has run, so the close icon stays visible after the field is
			 * emptied by hand.
			 */
			private boolean isSearched = false;

			public SearchHeaderViewHolder(View itemView) {
				super(itemView);

				et_search = (EditText) itemView.findViewById(R.id.et_search);
				imgClose = (ImageView) itemView.findViewById(R.id.imgClose);
				imgSearch = (ImageView) itemView.findViewById(R.id.imgSearch);

				if (HasValue(Search)) {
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
						// Clearing sends an empty search to the listener, so Bind() lists every
						// downloaded row again.
						isSearched = false;
						et_search.setText("");
						if (searchListner != null)
							searchListner.onSearch(et_search
									.getText().toString(), true);
					}
				});
				et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
						// The keyboard's Search, Done and Go actions run the search and consume
						// the event; other actions are left to the default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_GO) {
							PerformSearch();
							return true;
						}
						return false;
					}
				});
				et_search.setHint(MainDB.getMessage(mContext, "APP_Search"));
				et_search.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
						// The close icon appears at the first character and hides at empty only
						// when no search has run yet. Typing "a" shows it; deleting back to empty
						// before searching hides it again.
						if (arg0.toString().length() == 1) {
							imgClose.setVisibility(View.VISIBLE);
						} else if (arg0.toString().length() == 0
								&& !isSearched) {
							imgClose.setVisibility(View.GONE);
						}
					}
				});
			}

			/**
			 * The keyboard is hidden with both flags, then focus moves to the close icon so the
			 * field loses focus.
			 */
			void HideKeyBord() {
				try {
					InputMethodManager im = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (im != null) {

						im.hideSoftInputFromWindow(et_search.getWindowToken(),
								InputMethodManager.HIDE_IMPLICIT_ONLY);
						im.hideSoftInputFromWindow(et_search.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

					}
					// clear focus on edittext and focus any other view
					et_search.clearFocus();
					imgClose.requestFocus();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			/**
			 * Empty text shows the "enterSomething" toast and runs no search; otherwise the
			 * trimmed text goes to the listener. isSearched is set either way.
			 */
			void PerformSearch() {
				isSearched = true;
				if (HasValue(et_search.getText().toString())) {
					HideKeyBord();
					if (searchListner != null)
						searchListner.onSearch(et_search
								.getText().toString().trim(), false);
				} else {
					Toast.makeText(mContext,
							MainDB.getMessage(mContext, "enterSomething"),
							Toast.LENGTH_SHORT).show();
				}
				HideKeyBord();
			}
		}

	}

}
