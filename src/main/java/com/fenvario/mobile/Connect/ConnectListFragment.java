/*
 * Shows the Connect list, which holds either the attendees of an event or the user's contacts, as
 * an alphabetically sectioned recycler list with a fast-scroll index bar, and opens a profile, a
 * message thread or the user's own profile for a tapped row. Rebind starts a worker thread that
 * queries a cursor, groups its rows into letter sections and stores them in
 * AttendeeSectionModelArrayList. It then posts message 0 to mHandler, which binds the sections to
 * AttendeesAdapter on the main thread or shows a no-records message. PerformLoginLogout decides
 * access: the user must be logged in, registered in the event when FromEvent is set, and not opted
 * out unless the higher-logic licence is held. It then either clears the list or rebinds it. The
 * static Search field, inRequest and CurrentTab together choose what is queried and which detail a
 * tap opens.
 */
package com.fenvario.mobile.Connect;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvario.mobile.Adapter.AttendeesAdapter;
import com.fenvario.mobile.Adapter.ContactAdapter;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.ConnectAttendeesDB;
import com.fenvario.mobile.Databases.ConnectContactsDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MainMenuDB;
import com.fenvario.mobile.Databases.OrganzationController;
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
import com.fenvario.mobile.utility.IndexableListView;
import com.fenvario.mobile.utility.SearchListner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ConnectListFragment extends BaseConnectDetailFragment implements
		View.OnClickListener {

	/**
	 * Looked up in the hosting activity rather than in this fragment's layout; a click puts the
	 * fragment into request mode, and its txtCount child shows the pending request count.
	 */
	private View LLRequest;
	private Requests popup;
	private boolean FromEvent;
	private boolean isAuthorized = true;
	/**
	 * True while connection requests are shown, set by a click on LLRequest or by CurrentList 2;
	 * it survives recreation through the saved instance state.
	 */
	private boolean inRequest = false;
	/**
	 * Static, so the text is shared by every instance and outlives a recreated fragment;
	 * executeSearch compares against it so that repeating the same text does not reload.
	 */
	public static String Search = "";

	private LinearLayout LLTitle;
	private IndexableListView list;

	private IndexFastScrollRecyclerView recyclerView;
	private AttendeesAdapter attendeesAdapter;

	private ContactAdapter adapter;
	/**
	 * Opened by the worker thread in Rebind, which closes and replaces it on each load; the
	 * handler also reads it when auto-opening a detail.
	 */
	private Cursor cur;

	/**
	 * Opt-out value as last seen, so onResume can tell whether it changed while the fragment was
	 * away.
	 */
	private boolean prevOptOutValue = false;

	private String ClickedID = "";
	private boolean sortByFirstName = false;
	private TextView txtMessage;
	private ProgressBar progress_bar;
	/**
	 * Written by the worker thread just before it posts message 0, and read by the handler only
	 * after that.
	 */
	private ArrayList<AttendeeSectionModel> AttendeeSectionModelArrayList;
	private boolean isHigherLogic = false;
	/**
	 * Keeps Rebind from starting a second worker while one is running; the worker clears it on
	 * both the success path and the exception path.
	 */
	private boolean isDataLoading = false;

	private static final String TAG = ConnectListFragment.class.getSimpleName();

	// what == 0: data loaded, bind it; what == 1: loading started
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Message 0 comes from the Rebind worker once the sections are stored.
			if (msg.what == 0) {
				if (progress_bar != null)
					progress_bar.setVisibility(View.GONE);

				// The adapter gets its own copy, so clearing AttendeeSectionModelArrayList leaves
				// the rows shown alone.
				ArrayList<AttendeeSectionModel> tempList = new ArrayList<>();
				// Before the first load finishes the field is null, and tempList stays empty.
				if (AttendeeSectionModelArrayList != null)
					tempList.addAll(AttendeeSectionModelArrayList);

				boolean isOptOut = isOptOut();
				boolean isFromEvent = CommonFunctions.HasValue(GetEventCode());

				// The first bind builds the adapter with callbacks that route search, message,
				// connect-request and detail taps back to this fragment. Later loads reuse it and
				// reattach it if the recycler holds a different adapter.
				if (attendeesAdapter == null) {
					attendeesAdapter = new AttendeesAdapter(getContext(), tempList, brandcolor,
							new SearchListner() {
								@Override
								public void onSearch(String SearchString, boolean isActive) {
									executeSearch(SearchString);
								}
							}, new AttendeesAdapter.ItemClickListener() {
								@Override
								public void showMessageDetailView(String ID, String header) {
									showMessageDetail(ID, header);
								}

								@Override
								public void sendConnectReq(String clickedID) {
									sendConnectionReq(clickedID);
								}

								@Override
								public void showDetail(String ID, String Header, boolean isCompany, UserInfo userInfo) {
									addview(ID, Header, isCompany);
								}
							}, isOptOut, isHigherLogic, isFromEvent);

					if (CommonFunctions.HasValue(Search))
						attendeesAdapter.setSearchText(Search);

					recyclerView.setAdapter(attendeesAdapter);
				} else {
					if (recyclerView.getAdapter() != attendeesAdapter)
						recyclerView.setAdapter(attendeesAdapter);
					// The opt-out state can change between loads, so it is pushed to the adapter
					// on every reuse.
					attendeesAdapter.updateOptOut(isOptOut);
					attendeesAdapter.updateData(tempList);
					attendeesAdapter.notifyDataSetChanged();
				}

				// With no rows there is nothing to index, so the bar is hidden.
				recyclerView.setIndexBarVisibility(!tempList.isEmpty());
				attendeesAdapter.sortByFirstName(sortByFirstName);

				list.SetNoItemMessage("");
				recyclerView.SetNoItemMessage("", txtMessage);
				list.ShowHideSearchBar(false);

				// Rows are shown when the list is not event-scoped, or when it is and the user is
				// registered in the event.
				if (tempList.size() > 0 && (!FromEvent || (isREGInEvent() && FromEvent))) {
					// The IS_COMPANY_RECORD flag passed below is read from whichever row the
					// cursor sits on, which is the first one after this call.
					if (cur != null)
						cur.moveToFirst();

					// A detail is auto-opened only when none is showing and outside request mode.
					// For example, newInstance(0, "x") makes onViewCreated set LastID to "x", and
					// the first load then opens x.
					if (detail == null) {
						String ID = "";
						String Name = "";

						if (CommonFunctions.HasValue(LastID))
							ID = LastID;

						if (CommonFunctions.HasValue(ID) && !inRequest) {
							// On the message tab the detail is a message thread with an empty
							// header; otherwise it is a profile.
							if (inMessage())
								addview(ID, Name, false);
							else
								addview(ID, getMessage(getContext(), "APP_Profile"),
										cur != null ? MainDB.getBoolean(cur, "IS_COMPANY_RECORD") : false);
						}
					}
				} else {
					// Priority of the empty-state text: login required, then not registered in the
					// session, then opted out, else no records. Any active search text replaces
					// all of these with APP_No_Result.
					list.ShowHideSearchBar(CommonFunctions.HasValue(Search));

					String message = getMessage(getContext(), "noRecord");

					if (!CommonFunctions.HasValue(GetUserID()))
						message = getMessage(getContext(), "ConnectLoginRequire");
					else if (!isREGInEvent() && FromEvent)
						message = getMessage(getContext(), "NotRegInSession");
					else if (!FromEvent && isOptOut() && !isHigherLogic)
						message = getMessage(getContext(), "optOutForConnect");

					list.SetNoItemMessage(CommonFunctions.HasValue(Search)
							? getMessage(getContext(), "APP_No_Result") : message);
					recyclerView.SetNoItemMessage(CommonFunctions.HasValue(Search)
							? getMessage(getContext(), "APP_No_Result") : message, txtMessage);

					list.setFastScrollEnabled(true);
					adapter = null;

					// This branch is also reached with rows present when an event user is not
					// registered, so the rows are removed from the adapter and nothing shows
					// behind the message.
					if (tempList.size() > 0) {
						tempList.clear();
						attendeesAdapter.updateData(tempList);
						attendeesAdapter.notifyDataSetChanged();
					}

					AndroidLog.e(TAG, "Show txtMessage");
				}
			} else if (msg.what == 1 && progress_bar != null) {
				if (attendeesAdapter != null && attendeesAdapter.getItemCount() > 1) {
					progress_bar.setVisibility(View.GONE);
				} else {
					progress_bar.setVisibility(View.VISIBLE);
					if (recyclerView != null)
						recyclerView.SetNoItemMessage("", txtMessage);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate runs.
		is5050View = false;

		super.onCreate(savedInstanceState);

	}

	@Override
	public void onViewStateRestored(Bundle inState) {
		if (inState != null) {
			// Restores the flags written in onSaveInstanceState.
			FromEvent = inState.getBoolean("FromEvent");
			inRequest = inState.getBoolean("inRequest");


		}

		super.onViewStateRestored(inState);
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

		// Only event-scoped lists use the "Connect" sub-module.
		FromEvent = getArguments() != null ? getArguments().getBoolean(
				"FromEvent") : false;
		SubModule = FromEvent ? "Connect" : "";

		// The view is inflated without a parent, so full-size layout params are set by hand.
		View view = inflater.inflate(R.layout.connect_list, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		ChangeFontSize = false;

		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		detail = null;
		isHigherLogic = isHigherLogicLicenced();

		// On tablets the detail pane is hidden and the list pane is shown at its reset width.
		if (isTablet) {
			is5050View = false;
			HomeScreen.LLTabDetail.setVisibility(View.GONE);
			getHomeInstance().ResetListDetailWidth();
			HomeScreen.LLTabList.setVisibility(View.VISIBLE);
		}

		return view;

	}

	/**
	 * Configures and returns this same instance rather than a new one; the event variant always
	 * starts on list 0 with no preselected user.
	 */
	public ConnectListFragment newInstance(boolean FromEvent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("FromEvent", FromEvent);
		bundle.putInt("CurrentList", 0);
		bundle.putString("USERID", "");
		setArguments(bundle);

		return this;
	}

	/**
	 * CurrentList 2 opens in request mode and 1 selects tab 1, the message tab. USERID becomes
	 * LastID and is opened automatically after the data loads.
	 */
	public ConnectListFragment newInstance(int CurrentList, String USERID) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("FromEvent", false);
		bundle.putInt("CurrentList", CurrentList);
		bundle.putString("USERID", USERID);
		setArguments(bundle);

		return this;
	}

	/**
	 * Uses the menu database's CONNECT name, falling back to "Connect". Event lists with connect
	 * hidden show the attendees label instead.
	 */
	void SetDefaultHeader() {
		MainMenuDB mdb = new MainMenuDB(getContext());
		Header = CommonFunctions.HasValue(mdb.FetchName("CONNECT")) ? mdb
				.FetchName("CONNECT") : "Connect";

		if (!isEventConnectVisible() && FromEvent)
			Header = getMessage(getContext(), "APP_Attendees");

		mdb.close();

		setHeader(Header);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// This baseline is what isOptOutChanged compares against on resume.
		prevOptOutValue = isOptOut();

		LLRequest = getActivity().findViewById(R.id.LLMessages);
		LLTitle = (LinearLayout) view.findViewById(R.id.LLTitle);

		txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);

		recyclerView = (IndexFastScrollRecyclerView) view.findViewById(R.id.sectioned_recycler_view);

		recyclerView.setVisibility(View.VISIBLE);

		recyclerView.setHasFixedSize(true);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

		recyclerView.setLayoutManager(linearLayoutManager);

		recyclerView.setIndexTextSize(12);

		recyclerView.setIndexBarColor("#00ffffff");
		recyclerView.setIndexBarCornerRadius(0);
		recyclerView.setIndexBarTransparentValue((float) 0.4);
		recyclerView.setIndexbarMargin(0);
		recyclerView.setIndexbarWidth(40);
		recyclerView.setPreviewPadding(0);

		// Set Text Color
		recyclerView.setIndexBarTextColor(brandcolor);

		// set Text Size
		recyclerView.setPreviewTextSize(60);


		// set preview color
		recyclerView.setPreviewColor("#33334c");
		// set preview text color
		recyclerView.setPreviewTextColor("#FFFFFF");

		// set Transparency
		recyclerView.setPreviewTransparentValue((float) 0.6);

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
		});

		list = (IndexableListView) view.findViewById(R.id.indexList);
		list.SetSearchMessage(getMessage(getContext(), "enterSomething"));
		list.SetSearchHint(getMessage(getContext(), "APP_Search"));

		list.AddBlankHeader();


		// Compares the first visible row with the previous one: a larger index means scrolling
		// down, which hides the header, and a smaller index shows it.
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int mLastFirstVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (mLastFirstVisibleItem < firstVisibleItem) {
					hideHeader();
				}
				if (mLastFirstVisibleItem > firstVisibleItem) {
					showHeader();
				}
				mLastFirstVisibleItem = firstVisibleItem;

			}
		});

		list.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		list.setVerticalFadingEdgeEnabled(false);
		list.setFastScrollEnabled(true);
		list.setCacheColorHint(0);
		list.setSearchListner(new SearchListner() {
			@Override
			public void onSearch(String SearchString, boolean isActive) {
				executeSearch(SearchString);
			}
		});

		// Taps are ignored in request mode on phones, and when there is no cursor adapter.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {

				if ((inRequest && !isTablet)
						|| ((adapter == null) || adapter.getCursor() == null))
					return;

				// The current cursor position is saved and restored after the call, so the
				// adapter's own cursor position is left unchanged.
				Cursor c = adapter.getCursor();

				int pos = c.getPosition();

				// AddBlankHeader puts a header at position 0, so list position 2 maps to cursor
				// row 1.
				c.moveToPosition(arg2 - 1);

				String ID;

				// Message rows are keyed by USERID; contact rows are keyed by ID.
				if (adapter.Type == ContactAdapter.Message)
					ID = MainDB.getString(c, "USERID");
				else
					ID = MainDB.getString(c, "ID");

				LastID = ID;

				if (adapter.Type == ContactAdapter.Message)
					addview(LastID,
							MainDB.getString(c, "FULL_NAME"),
							false);
				else if (adapter instanceof ContactAdapter)
					addview(LastID,
							getMessage(getContext(), "APP_Profile"),
							MainDB.getBoolean(c, "IS_COMPANY_RECORD"));

				adapter.SetSelection(500 + arg2 - 1, LastID);
				c.moveToPosition(pos);

			}
		});

		// Arguments are read again here. Ads are shown for event lists or on phones, and
		// CurrentList picks request mode (2) or the message tab (1).
		if (getArguments() != null) {
			FromEvent = getArguments().getBoolean("FromEvent");
			AppSharedPref
					.putBoolean(AppSharedPref.showAdds, FromEvent || !isTablet);

			LastID = getArguments().getString("USERID");

			int CurrentList = getArguments().getInt("CurrentList");

			if (CurrentList == 2) {
				inRequest = true;
				CurrentTab = 0;
			} else if (CurrentList == 1)
				CurrentTab = 1;


		}

		LLRequest.setOnClickListener(this);

	}

	public void executeSearch(String searchString) {

        // The comparison ignores case, so changing "ann" to "Ann" does not reload. Any real change
        // drops the cursor adapter and rebinds with the new filter.
        if (!Search.equalsIgnoreCase(searchString)) {
            Search = searchString;
            attendeesAdapter.setSearchText(Search);
            adapter = null;
            Rebind();
        }
    }

	@Override
	public void PerformLoginLogout() {
		if (getContext() == null)
			return;

		// Access is denied when there is no user ID, when an event list is shown to an
		// unregistered user, or when a non-event list is shown to an opted-out user without the
		// higher-logic licence.
		if (!CommonFunctions.HasValue(GetUserID()) || ((FromEvent && !isREGInEvent()))
				|| (!FromEvent && isOptOut() && !isHigherLogic)) {

			SetDefaultHeader();

			if (!FromEvent)
				ShowMenuButton();


			String Message = "";

			if (!CommonFunctions.HasValue(GetUserID())) {
				Message = "ConnectLoginRequire";
				// Only the missing-login case also starts the login screen.
				startLoginActivityForResult();
			} else if (!isREGInEvent() && FromEvent)
				Message = "NotRegInSession";
			else if ((!FromEvent && isOptOut() && !isHigherLogic))
				Message = "optOutForConnect";

			// Resets the navigation state, so the next authorized pass starts with no selection
			// and no request mode.
			isAuthorized = false;
			is5050View = false;
			inRequest = false;
			CurrentTab = -1;
			LastID = "";

			list.SetNoItemMessage(getMessage(getContext(), Message));
			recyclerView.SetNoItemMessage(getMessage(getContext(), Message), txtMessage);

			if (AttendeeSectionModelArrayList != null) {
				AttendeeSectionModelArrayList.clear();
			}
			// The adapter is dropped and detached, so the next load builds a fresh one.
			if (attendeesAdapter != null) {
				attendeesAdapter.notifyDataSetChanged();
				attendeesAdapter = null;
				recyclerView.setAdapter(attendeesAdapter);
			}

			if (progress_bar != null)
				progress_bar.setVisibility(View.GONE);

			list.ShowHideSearchBar(false);
			list.setFastScrollEnabled(false);

			adapter = null;


			LLRequest.setVisibility(View.GONE);
			if (LLTitle != null)
				LLTitle.setVisibility(View.GONE);

		} else {
			// Reaching this branch while opted out requires an event list or the higher-logic
			// licence; in that case the first tab is forced.
			is5050View = false;
			isAuthorized = true;
			if (isOptOut())
				CurrentTab = 0;
			if (LLTitle != null)
				LLTitle.setVisibility(View.VISIBLE);
			list.setFastScrollEnabled(true);

			Set5050View();
			SetView();
		}
	}

	void SetView() {
		Rebind();
	}

	/**
	 * Reads the pending request count from the local database. The badge is shown only for a
	 * positive count on non-event lists, and the home screen then refreshes its alert count.
	 */
	public void updateCount() {
		RequestsDB rdb = new RequestsDB(getContext());
		int Requests = rdb.GetRequestCount();
		rdb.close();

		if (Requests > 0 && !FromEvent) {
			((TextView) LLRequest.findViewById(R.id.txtCount)).setText(""
					+ Requests);
			LLRequest.findViewById(R.id.txtCount).setVisibility(View.VISIBLE);
		} else
			LLRequest.findViewById(R.id.txtCount).setVisibility(View.GONE);

		if (getHomeInstance() != null)
			getHomeInstance().showAlertCount();

	}

	@Override
	public boolean performBack() {

		boolean succ = false;

		// When unauthorized, nothing is handled and false is returned.
		if (isAuthorized) {
			succ = super.performBack();

			// On phones, if the base class handled back or the fragment is not in request mode,
			// the detail and selection are cleared.
			if (!isTablet && (succ || !inRequest)) {
				detail = null;
				LastID = "";
			} else if (!succ && inRequest && !isTablet) {
				inRequest = false;
				CurrentTab = 1;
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
			updateCount();
		}
		return succ;
	}

	/**
	 * Clears the detail and restores the default header and buttons; the request bar is shown only
	 * for non-event lists.
	 */
	void SetDefaultVIew() {
		detail = null;

		SetDefaultHeader();

		if (!FromEvent || isTablet)
			ShowMenuButton();

		if (!FromEvent)
			LLRequest.setVisibility(View.VISIBLE);
	}

	@Override
	public void performOncreate() {
	}

	/**
	 * On phones the request bar is hidden while a detail shows. The message tab opens a thread.
	 * The user's own ID opens UserProfile for a result under Constants.Logout. Any other ID opens
	 * a member profile tagged EVENT_CONNECT or LEFT_CONNECT, depending on whether an event code is
	 * set. An empty ID passes a null fragment.
	 */
	void addview(String ID, String Header, boolean isCompany) {
		if (!isTablet)
			LLRequest.setVisibility(View.GONE);
		hideSearchHeader(); // make sure header of search is not shown in search mode

		if (inMessage())
			ShowDetailView(CommonFunctions.HasValue(ID) ? new MessageDetail()
					.newInstance(ID) : null, Header);
		else if (GetUserID().equalsIgnoreCase(ID))
			startActivityForResult(
					new Intent(getContext(), UserProfile.class).putExtra(
							"HeaderText", Header), Constants.Logout);
		else
			ShowDetailView(
					CommonFunctions.HasValue(ID) ? new NewMemberProfile()
							.newInstance(ID, isCompany, CommonFunctions.HasValue(GetEventCode()) ? "EVENT_CONNECT" : "LEFT_CONNECT")
							: null, Header);
	}

	@Override
	public void onClick(View view) {

		// Entering request mode clears the selection, sets CurrentTab to -1 so inMessage is false,
		// rebinds, and fetches requests from the server.
		if (view.getId() == R.id.LLMessages) {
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

	void performShowHideViews() {
		LLRequest.setVisibility(View.GONE);
		ShowBackButtonInBoth();
	}

	/**
	 * Login, event binding and logout all re-check access before the base class reacts.
	 */
	@Override
	public void PerformLogin() {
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

	/**
	 * Message mode means tab 1 outside request mode.
	 */
	boolean inMessage() {
		return CurrentTab == 1 && !inRequest;
	}

	/**
	 * Each call builds a worker thread but starts it only when no load is in flight, so a call
	 * made during a load starts no second query. updateCount runs on every call, on the caller's
	 * thread.
	 */
	public void Rebind() {

		if (popup != null && popup.isVisible())
			popup.Rebind();

		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// The previous cursor is closed before it is replaced.
					if (cur != null) {
						cur.close();
						cur = null;
					}


					AndroidLog.e(TAG, "-----Start----");
					mHandler.sendEmptyMessage(1);
					if (FromEvent) {
						ConnectAttendeesDB cdb = new ConnectAttendeesDB(
								getContext());
						cur = cdb.Search(Search, false);
						sortByFirstName = cdb.getFirstSortColumn("SORT_ATTENDEES").equals("FIRST_NAME");
						cdb.close();
					} else if (!FromEvent && !isOptOut() && !isHigherLogic || isHigherLogic) {
						ConnectContactsDB ccdb = new ConnectContactsDB(
								getContext());
						cur = ccdb.getAllContactsList(Search);
						ccdb.close();

						OrganzationController objOrgCtrl = new OrganzationController();
						sortByFirstName = objOrgCtrl.getFirstSortColumn(getContext(), "SORT_ATTENDEES").equals("FIRST_NAME");
					}
					AndroidLog.e(TAG, "-----End1----");

					ArrayList<AttendeeSectionModel> sections = new ArrayList<>();

					final HashMap<String, ArrayList<UserInfo>> Attendees = new HashMap<String, ArrayList<UserInfo>>();

					if (cur != null && cur.getCount() > 0) {
						cur.moveToFirst();
						boolean isConnectLicensed = isConnectLicenced();
						boolean is_DISPLAY_CONNECT = isSpecificFooterVisible("DISPLAY_CONNECT");
						do {

							UserInfo userInfo = ConnectAttendeesDB.UserCursorToObj(cur, isConnectLicensed, is_DISPLAY_CONNECT);

							// The section key is the first character of the trimmed sortcolumn, in
							// upper case. An empty value, or a character missing from
							// indexSections, goes to "#". For example, "smith" gives "S".
							String sortColumn = MainDB.getString(cur, "sortcolumn");
							if (!CommonFunctions.HasValue(sortColumn))
								sortColumn = "#";

							String GroupCurr = CommonFunctions.convertStringToUpperCase(sortColumn.trim().substring(0, 1));

							if (!indexSections.contains(GroupCurr))
								GroupCurr = "#";

							ArrayList<UserInfo> itemArray;

							// Rows are appended to their section's list in cursor order.
							if (Attendees.containsKey(GroupCurr)) {
								itemArray = Attendees.get(GroupCurr);
							} else {
								itemArray = new ArrayList<UserInfo>();
							}
							itemArray.add(userInfo);

							Attendees.put(GroupCurr, itemArray);
						} while (cur.moveToNext());

						// Keys are sorted in natural String order, so "#" comes before the letters
						// because its character code is lower.
						if (Attendees != null && Attendees.size() > 0) {
							Set<String> keys = Attendees.keySet();
							List<String> arraylist = new ArrayList<String>(keys);
							Collections.sort(arraylist);
							// A LinkedHashSet keeps the sorted order while iterating.
							Set<String> resultSet = new LinkedHashSet<String>(arraylist);
							Iterator<String> iterator = resultSet.iterator();
							while (iterator.hasNext()) {
								String key = iterator.next();
								sections.add(new AttendeeSectionModel(key, Attendees.get(key)));
							}

						}
					}

					// Hands the sections to the main thread; the handler reads this field after
					// message 0.
					AttendeeSectionModelArrayList = sections;
					mHandler.sendEmptyMessage(0);
					AndroidLog.e(TAG, "-----End2----");
					isDataLoading = false;

				} catch (Exception e) {
					e.printStackTrace();
					AndroidLog.e(TAG, "Error: " + e.getMessage());
					isDataLoading = false;
				}


			}
		});

		// Runs on the caller's thread, so this check-and-set does not coordinate concurrent
		// callers.
		if (!isDataLoading) {
			isDataLoading = true;
			th.start();
		}

		updateCount();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Switching tabs leaves request mode and drops the cursor adapter. A real tab click clears the
	 * selection, and tab 0 also resets ConnectFeedFragment.WSCalled. The search text is then
	 * cleared and the list rebinds.
	 */
	@Override
	public void OnTabClick(int Tab) {

		if (inRequest)
			performShowHideViews();
		adapter = null;

		switch (Tab) {
			case 0:
				if (Tabclicked) {
					LastID = "";
					detail = null;
					ConnectFeedFragment.WSCalled = false;
				}
				break;

			case 1:
				if (Tabclicked) {
					LastID = "";
					detail = null;
				}
				break;

		}

		if (!CommonFunctions.HasValue(Header))
			SetDefaultHeader();

		if (list != null) {
			Search = "";
			list.SetSearchText("");
			Rebind();
		}

		super.OnTabClick(Tab);
	}

	/**
	 * Also updates the baseline, so a second call returns false until the opt-out value changes
	 * again.
	 */
	private boolean isOptOutChanged() {
		boolean isChanged;

		isChanged = (prevOptOutValue == isOptOut()) ? false : true;
		prevOptOutValue = isOptOut();

		return isChanged;
	}

	@Override
	public void onResume() {

		// After an opt-out change the tab is marked as clicked and access is re-evaluated, all
		// before super.onResume.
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
		// Shows the menu button when no tab name is set, or when the Group tab has a
		// ConnectFeedFragment on top; otherwise tablets get a back button.
		if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("") || (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("Group") && getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof ConnectFeedFragment)) {
			getHomeInstance().ShowMenuButton();
		} else if (isTablet)
			getHomeInstance().ShowBackButton();
	}

	@Override
	public void ShowButtons() {
		// Ads are shown for event lists or on phones, set before the base class lays out its
		// buttons.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, FromEvent || !isTablet);
		super.ShowButtons();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();


	}


	/**
	 * With the higher-logic licence and no event, messages open in the HLReplyMessage activity;
	 * otherwise they open as an inline detail.
	 */
	private void showMessageDetail(String ID, String header) {
		if (isHigherLogic && !CommonFunctions.HasValue(GetEventCode())) {
			Intent intentRL = new Intent(getContext(), HLReplyMessage.class);
			intentRL.putExtra("RECEIVERID", ID);
			intentRL.putExtra("DISPLAY_NAME", header);

			startActivity(intentRL);
		} else
			ShowDetailView(CommonFunctions.HasValue(ID) ? new MessageDetail()
					.newInstance(ID) : null, header);
	}

	/**
	 * Stores the target in ClickedID, because runSendReq needs it when the response arrives. It
	 * then posts an InsertUpdateRecord request built from the user ID, the target, the meeting
	 * code and "S".
	 */
	private void sendConnectionReq(String clickedID) {
		ClickedID = clickedID;

		WSResponce WS = new WSResponce(c);
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", runSendReq, WSResponce.METHOD_POST);

		String param = CommonFunctions.getSendContactReqParam(((HomeScreen) c)
				.GetUserID(), clickedID, ((HomeScreen) c).GetMeetingCode(), "S");

		String requestBody = CommonFunctions.getRequestBody(c.getResources()
						.getString(R.string.ConnectReqSend), "",
				"", param);

		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		WS.AddRequest(wsreq);

		WS.SetShowNetNotavalableMessage(true);
		WS.Start();
	}

	RunnableResponce runSendReq = new RunnableResponce() {
		@Override
		public void run() {

			// An empty response is ignored.
			if (!CommonFunctions.HasValue(Response))
				return;

			String errorCode = CommonFunctions.GetFieldFromXML(Response,
					"ERROR_CODE");

			// On error code "00" the sent request is recorded locally as "S". Both outcomes
			// rebind, and they refresh from the web service only when a cursor adapter exists.
			if (errorCode.equalsIgnoreCase("00")) {
				RequestsDB rdb = new RequestsDB(c);
				rdb.SendRequest(ClickedID, "S");
				rdb.close();

				Rebind();

				if (adapter != null)
					callConnectWS(adapter.Type == ContactAdapter.Contact, false);
			} else {
				Rebind();

				if (adapter != null)
					callConnectWS(adapter.Type == ContactAdapter.Contact, false);
			}
		}
	};

	/**
	 * Builds the dialog on the UI thread so it can be called from background callbacks; OK rebinds
	 * and may refresh from the web service.
	 */
	private void showAlert(final String msg) {
		c.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(c);

				String Message = msg;
				String title = HomeScreen.getMessage(c, "alertTitle");

				if (CommonFunctions.HasValue(title))
					builder.setTitle(title);

				builder.setMessage(Message);

				builder.setNeutralButton(
						HomeScreen.getMessage(c, "APP_OK"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								Rebind();

								if (adapter != null)
									callConnectWS(
											adapter.Type == ContactAdapter.Contact, false);
							}
						});

				builder.show();
			}
		});

	}

	/**
	 * Gives a view a rounded rectangle with a 5dp radius, in the brand color when active or a
	 * fixed color otherwise, and disables the view when inactive. setBackgroundDrawable is used
	 * before Jelly Bean.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void SetBackground(boolean ActiveColor, View v) {
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(ActiveColor ? brandcolor
				: Color.parseColor("#999999"));
		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, c));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			v.setBackground(gdDefault);
		else
			v.setBackgroundDrawable(gdDefault);

		v.setEnabled(ActiveColor);
	}


	@Override
	public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
		super.onTabFragmentPresented(presentReason);
		// Returning to this fragment through back navigation reloads the list.
		if (presentReason == TabStacker.PresentReason.BACK)
			Rebind();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The cursor is closed when the fragment stops; the field keeps its reference until the
		// next Rebind.
		if (cur != null)
			cur.close();
	}


}
