/*
 * Shows the events screen, which is a dialog on tablets, with past, upcoming and map tabs, a
 * month-sectioned list and a filter popup. The first list-tab click calls ExecuteEvent, which
 * posts a GetEvents request through WSResponce with a NewEventInfoParser attached and startDrawing
 * as the callback. startDrawing saves the last-updated date, then either rebinds the list or
 * reloads the map. Bind queries the parser by tab, search text, the user's chapter and
 * selectedSortOpt, then swaps in a new ListAdapter. Row clicks, row long clicks and map info
 * clicks all store the chosen row in the shared event field before calling OnListItemClick, which
 * may ask before calling goNxt.
 */
package com.fenvario.mobile.Events;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.EventsDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.BaseTabFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.MapMarker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class NewEventsActivity extends BaseTabFragment implements View.OnClickListener {

	/**
	 * The row last picked by a click, a long click or a map info tap. OnListItemClick, goNxt,
	 * deleteAllEventData and onCancel all read it.
	 */
	private NewEventInfo event;
	private ListAdapter adapter;
	/**
	 * Holds the parser behind the current adapter cursor so that Bind can close it once a new one
	 * replaces it.
	 */
	private NewEventInfoParser eventParser;
	private LinearLayout LLEventTab, LLEvent, LLMap;
	private DisplayImageOptions optionsPro;
	private UserInfo userInfo;
	/**
	 * Stays true until the first Bind finishes, so the first list-tab click fetches from the
	 * server instead of binding local rows. goNxt sets it back to true, so the next tab click
	 * fetches again.
	 */
	private boolean firsttime = true;
	/**
	 * These indices match the order in which performOncreate adds the three tabs.
	 */
	private final int PastEvents = 0, UpcomingEvents = 1, MapTab = 2;
	ImageView imgFilter;
	/**
	 * Maps a Calendar.MONTH value (0–11) to the list position of the first non-featured row in
	 * that month. setPositionForSection fills it and getPositionForSection reads it.
	 */
	private HashMap<Integer, Integer> positionList = new HashMap<Integer, Integer>();
	/**
	 * A value of -1 means no filter has been chosen yet. Otherwise it holds the chosen menu id,
	 * which is passed to Fetch and GetMapList and is treated like sortAllEvent for the icon and
	 * the empty message.
	 */
	private int selectedSortOpt=-1;

	@Override
	public void onCreate(Bundle icicle) {
		ShowAsDialog = true;
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.onCreate(icicle);
	}

	@Override
	public void onPushNotificationReceive(String Type) {
		// The list is rebound before base handling, so the row badges re-read their message and
		// request counts after a push.
		Bind();
		super.onPushNotificationReceive(Type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// On tablets the fragment is shown as a dialog, and a tap outside it does not close it.
		if (CommonFunctions.isTablet(getContext()))
			getDialog().setCanceledOnTouchOutside(false);

		super.onCreateView(inflater, container, savedInstanceState);
		setHeader = !isTablet;
		View v = inflater.inflate(R.layout.new_event_tabs, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		LLEventTab = (LinearLayout) v.findViewById(R.id.LLEventTab);
		LLEvent = (LinearLayout) v.findViewById(R.id.LLEvent);
		LLMap = (LinearLayout) v.findViewById(R.id.LLMap);

		// The calendar drawable stands in when a logo URL is empty or fails to load. Images are
		// cached in memory only and decoded as RGB_565.
		optionsPro = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).showImageForEmptyUri(GetDrawable(R.drawable.calender))
				.showImageOnFail(GetDrawable(R.drawable.calender)).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		getUserInfo();

		return v;
	}

	private void getUserInfo() {
		// With no user ID, userInfo stays null, so the filter icon is not shown and no chapter is
		// passed to the queries.
		if (CommonFunctions.HasValue(GetUserID())) {
			UserInfoParser parser = new UserInfoParser(getContext());
			userInfo = parser.getUserFromID(GetUserID());
			parser.close();
			showFilterOption();
		} else {
			userInfo = null;
		}

	}

	@Override
	public void ShowButtons() {
		super.ShowButtons();
		showFilterOption();
	}

	private void showFilterOption() {
		if (userInfo != null) {
			imgFilter = (ImageView) getHomeInstance().findViewById(R.id.imgFilter);
			imgFilter.setVisibility(View.VISIBLE);
			// The outline icon means no filter or "all events". Any narrower option shows the
			// filled icon.
			imgFilter.setImageResource((selectedSortOpt==R.id.sortAllEvent || selectedSortOpt==-1)? R.drawable.ic_filter:R.drawable.ic_filter_filled);
			imgFilter.setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		ChangeFontSize = false;
		super.onResume();
		// Re-runs bindView so the row badges reflect message or request changes made on other
		// screens.
		if (adapter != null)
			adapter.notifyDataSetChanged();

		if (CommonFunctions.isTablet(getContext()) && getDialog() != null) {
			Window window = getDialog().getWindow();
			// The tablet dialog is sized to a square of the smaller screen side, so a 1200x1920
			// screen gives a 1200x1200 dialog.
			window.setLayout(Math.min(getScreenHeight(), getScreenWidth()), Math.min(getScreenHeight(), getScreenWidth()));
		}

		if (getHomeInstance() != null)
			getHomeInstance().ResetButton();

		showFilterOption();
	}

	private void ExecuteEvent() {
		onConfigurationChanged(getContext().getResources().getConfiguration());

		NewEventInfoParser eventInfoParser = new NewEventInfoParser(getContext());
		String strLastUpdated = AppSharedPref.getString("EVENT_LAST_UPDATED", "");

		if (CommonFunctions.HasValue(strLastUpdated)) {
		}
		// Only records with TO_DELETE=0 are requested. The parser is flagged DeleteAllBeforeInsert
		// and attached to the request with SetdatabaseObj, and startDrawing is passed as the
		// request's completion callback.
		String strSearch = "TO_DELETE=0";
		eventInfoParser.DeleteAllBeforeInsert = true;

		WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "", startDrawing, WSResponce.METHOD_POST);
		WSResponce wsResponce = new WSResponce(getContext());

		String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetEvents, this), strSearch, "");

		req.AddParameters("request body", requestBody);
		req.SetUploadJsonResponce(true);

		req.SetdatabaseObj(eventInfoParser);
		wsResponce.AddRequest(req);

		wsResponce.Start();
	}

	public void Bind() {
		ChangeFontSize = false;
		listview.SetNoItemMessage("");
		listview.ShowHideSearchBar(true);
		listview.setFastScrollEnabled(false);

		// The old cursor and parser are kept and closed only after the new adapter is set, so the
		// list is never left bound to a closed cursor.
		NewEventInfoParser oldParser = eventParser;
		Cursor oldCursor = adapter != null ? adapter.getCursor() : null;
		NewEventInfoParser ep = new NewEventInfoParser(getContext());
		eventParser = ep;
		// CurrentTab 0 selects past events. A chapter is passed only when the user has one,
		// otherwise an empty string.
		Cursor c = ep.Fetch(CurrentTab == 0, Search, (userInfo != null && CommonFunctions.HasValue(userInfo.CHAPTER)) ? userInfo.CHAPTER : "", selectedSortOpt);

		// Month section positions are built only outside the past tab, matching getSections, which
		// returns null there.
		if(CurrentTab !=0 ){
			setPositionForSection(c);
		}

		adapter = new ListAdapter(getContext(), c);
		listview.setAdapter(adapter);
		if (oldCursor != null)
			oldCursor.close();
		if (oldParser != null)
			oldParser.close();

		// On the first bind, an empty upcoming tab switches to the past tab instead of showing a
		// message.
		if (adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount() < 1) {
			if (CurrentTab == UpcomingEvents && firsttime)
				PerformTabClick(R.id.LLEventTab, 0);
			else {
				String Message = getMessage(getContext(), "noRecord");
				// An active search takes priority over the filter-specific messages. For example,
				// a search with no results shows APP_No_Result.
				if (CommonFunctions.HasValue(Search))
					Message = getMessage(getContext(), "APP_No_Result");
				else {

					String strMsg = null;
					// The message key depends on both filter and tab. For example,
					// sortMyChapEvents on the past tab gives noChapterPastEvents, and no filter
					// (-1) on upcoming gives noUpcomingEvents.
					switch (selectedSortOpt) {
						case R.id.sortMyEvents:
							if (CurrentTab == 0)
								strMsg = "noPastEvents";
							else
								strMsg = "noUpcomingEvents";
							break;
						case R.id.sortMyChapEvents:
							if (CurrentTab == 0)
								strMsg = "noChapterPastEvents";
							else
								strMsg = "noChapterUpcomEvents";
							break;
						case R.id.sortChapEvents:
							if (CurrentTab == 0)
								strMsg = "noChapterPastEvents";
							else
								strMsg = "noChapterUpcomEvents";
							break;
						case R.id.sortAllEvent:
						case -1:
							if (CurrentTab == 0)
								strMsg = "noPastEvents";
							else
								strMsg = "noUpcomingEvents";
							break;
					}
					Message = getMessage(getContext(), strMsg);
				}
				// The search bar stays visible only while a search is active, so the user can
				// clear it.
				listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
				listview.SetNoItemMessage(Message);
			}
		}

		updateCount();
		firsttime = false;

	}

	// Remembers the first list position of each month for the fast-scroll sections
	private void setPositionForSection(Cursor c) {
		// pos increases for every row, featured ones included, so stored positions index the full
		// cursor. For rows [featured, Mar, Mar, Apr] the map becomes {2:1, 3:3}. Only the first
		// row of a month is kept, so January of two different years shares one entry.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			positionList.clear();
			int pos = 0;
			do {
				if (c.getString(c.getColumnIndex("FEATURED_EVENT")).equalsIgnoreCase("false")) {
					Date dt = CommonFunctions.convertStringToDate("yyyy-MM-dd HH:mm:ss", c.getString(c.getColumnIndex("sortdate")));
					Calendar cal = Calendar.getInstance();
					cal.setTime(dt);
					int month = cal.get(Calendar.MONTH);

					if (!positionList.containsKey(month)) {
						positionList.put(month, pos);
					}

				}
				pos++;
			} while (c.moveToNext());
		}

	}

	/**
	 * This is the completion callback for ExecuteEvent's request, and PerformListSearch also calls
	 * it directly. Any exception thrown while rebinding is swallowed.
	 */
	private RunnableResponce startDrawing = new RunnableResponce() {
		@Override
		public void run() {
			try {
				NewEventInfoParser ep = new NewEventInfoParser(getContext());
				String lastUpdated;
				lastUpdated = ep.getLastUpdatedDate();
				AppSharedPref.putString("EVENT_LAST_UPDATED", lastUpdated);
				if (CurrentTab != MapTab)
					Bind();
				else
					OnTabClick(MapTab);

				Response = "";
			} catch (Exception e) {
			}
		}
	};

	/**
	 * The home instance clears its tab stack, takes this fragment as its events screen and opens
	 * the selected event. isLocator is true only for events whose MEET_TYPE is NONE.
	 */
	public void goNxt(boolean isLocator) {
		if (CommonFunctions.isTablet(getContext()))
			BaseActivity.CurrentModule = 3;

		if (getHomeInstance().mTabStacker != null)
			getHomeInstance().mTabStacker.clearAllTabStack();

		getHomeInstance().events = this;
		getHomeInstance().goNxt(event, isLocator);
		new Handler().post(new Runnable() {
			public void run() {
			}
		});

		// Setting this forces a server fetch the next time a list tab is clicked after returning.
		firsttime = true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// On tablets, cancelling with no event selected refreshes the home menu before dismissing
		// the dialog.
		if (CommonFunctions.isTablet(getContext())) {
			if (event == null)
				getHomeInstance().RefreshMenu();

			dismiss();
		}
		super.onCancel(dialog);
	}

	@Override
	public boolean performBack() {
		return false;
	}

	/**
	 * An event counts as downloaded when any of its SESSION, EXHIBITORS or SPEAKERS preferences
	 * for the meeting code has a value.
	 */
	private boolean isDataDownloaded(String meetingCode) {
		return CommonFunctions.HasValue(getFromPref(meetingCode, "SESSION")) || CommonFunctions.HasValue(getFromPref(meetingCode, "EXHIBITORS"))
				|| CommonFunctions.HasValue(getFromPref(meetingCode, "SPEAKERS"));

	}

	/**
	 * CURRENT_PAGE is reset to 0 on each call. Past events with no downloaded data ask before
	 * opening, and "No" leaves the screen unchanged. afterDeletingEventData skips the question
	 * because the user has just agreed to reset the data.
	 */
	public void OnListItemClick(boolean afterDeletingEventData) {
		AppSharedPref.putInt("CURRENT_PAGE", 0);
		if (event != null) {
			Constants.IsWSCalled = false;
			Constants.SHOW_EVENT_INFO_DEFAULT = true;
			if (event.MEET_TYPE.equalsIgnoreCase("NONE"))
				goNxt(true);
			else {
				if (CurrentTab == 0 && !isDataDownloaded(event.MEETING_CODE) && !afterDeletingEventData) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(getMessage(getContext(), "alertTitle"));
					builder.setMessage(getMessage(getContext(), "downloadEventData"));
					builder.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							goNxt(false);
						}
					});
					builder.setNegativeButton(getMessage(getContext(), "APP_No"), null);
					builder.show();
				} else
					goNxt(false);
			}
		}
	}

	@Override
	public void performOncreate() {

		if (!isTablet)
			ShowMenuButton();

		// Existing tabs are removed first so repeated calls do not duplicate them. A CurrentTab of
		// -1 highlights the upcoming tab.
		LLEventTab.removeAllViews();

		AddTab(R.id.LLEventTab, getMessage(getContext(), "APP_Tab_Past"), CurrentTab == PastEvents);
		AddTab(R.id.LLEventTab, getMessage(getContext(), "APP_Tab_Upcoming"), CurrentTab == UpcomingEvents || CurrentTab == -1);
		AddTab(R.id.LLEventTab, getMessage(getContext(), "APP_Tab_Map"), CurrentTab == MapTab);

		updateCount();
	}

	private void updateCount() {
		// Counts are shown only under a connect licence. Each tab badge sums messages and
		// requests, so 2 past messages plus 1 past request shows 3.
		if (isConnectLicenced()) {
			int pastEventsMsgCount = 0, upcomingEventsMsgCount = 0;
			MessagesDB mdb = new MessagesDB(getContext());
			pastEventsMsgCount = mdb.getTabCount(true);
			upcomingEventsMsgCount = mdb.getTabCount(false);
			mdb.close();

			RequestsDB rdb = new RequestsDB(getContext());
			pastEventsMsgCount += rdb.getTabCount(true);
			upcomingEventsMsgCount += rdb.getTabCount(false);
			rdb.close();

			// The badges are set only once the tabs exist in LLEventTab.
			if (LLEventTab != null && LLEventTab.getChildCount() > PastEvents) {
				ShowCount(LLEventTab, PastEvents, pastEventsMsgCount);
				ShowCount(LLEventTab, UpcomingEvents, upcomingEventsMsgCount);
			}
			getHomeInstance().showAlertCount();
		}
	}

	public class ListAdapter extends CursorAdapter implements SectionIndexer {

		/**
		 * The array index matches Calendar.MONTH, so positionList keys line up with these labels.
		 */
		String[] sections = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

		public ListAdapter(Context context, Cursor c) {
			// The last argument is false, so the adapter does not requery automatically. Bind
			// replaces the whole adapter instead.
			super(context, c, false);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
			return retView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			NewEventInfo obj = NewEventInfoParser.cursorToObj(cursor);

			String title = obj.TITLE;
			String Logo = "";
			if (CommonFunctions.HasValue(obj.MEET_LOGO))
				Logo = obj.MEET_LOGO;

			String Desc = "";
			// Builds the location as city, state and country joined by ", ", leaving out the
			// country when it is the United States. For example, "Austin, TX".
			if (CommonFunctions.HasValue(obj.CITY))
				Desc += obj.CITY;
			if (CommonFunctions.HasValue(obj.STATE_PROVINCE)) {
				if (CommonFunctions.HasValue(Desc))
					Desc += ", ";

				Desc += obj.STATE_PROVINCE;
			}

			if (CommonFunctions.HasValue(obj.COUNTRY) && !CommonFunctions.isUnitedStates(obj.COUNTRY)) {
				if (CommonFunctions.HasValue(Desc))
					Desc += ", ";

				Desc += obj.COUNTRY;
			}
			String Desc2 = CommonFunctions.convertDateToString(getCurrentDateFormat(), obj.BEGIN_DATE) + " - "
					+ CommonFunctions.convertDateToString(getCurrentDateFormat(), obj.END_DATE);

			TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			TextView WebArticle = (TextView) view.findViewById(R.id.WebArticle);
			TextView txtEventDate = (TextView) view.findViewById(R.id.txtEventDate);
			TextView txtConnectCount = (TextView) view.findViewById(R.id.txtConnectCount);
			TextView txtHeader = (TextView) view.findViewById(R.id.txtListHeader);


			boolean add=false;
			String dateFormat="MMMM, yyyy";
			// The month label for this row, for example "March, 2024", formatted in the app
			// locale.
			String GroupCurr = new SimpleDateFormat(dateFormat, setLocale()).format(obj.BEGIN_DATE);

			// Show a month header when the month differs from the previous non-featured row
			if(!cursor.moveToPrevious()||MainDB.getBoolean(cursor,"FEATURED_EVENT")){
				add=true;
			}
			else{
				String GroupLast=new SimpleDateFormat(dateFormat, setLocale()).format(MainDB.getDate(cursor,"BEGIN_DATE"));
				// The cursor returns to this row after the previous row's date is read. The rest
				// of the method uses obj rather than the cursor.
				cursor.moveToNext();
				if(!GroupCurr.equals(GroupLast))
					add=true;
			}

			// Featured and past rows never show a header, even when their month differs from the
			// previous row's.
			if(!add || obj.FEATURED_EVENT || obj.IS_PAST)
				txtHeader.setVisibility(View.GONE);
			else
			{

				txtHeader.setText(GroupCurr);
				txtHeader.setTextColor(MainFragment.brandcolor);
				txtHeader.setVisibility(View.VISIBLE);
			}



			// The badge sums this meeting's new messages and requests, and both databases are
			// opened and closed on every bind.
			MessagesDB mdb = new MessagesDB(context);
			int messages = mdb.GetNewMessageCount(obj.MEETING_CODE);
			mdb.close();

			RequestsDB rdb = new RequestsDB(getContext());
			int reqCount = rdb.GetRequestCount(obj.MEETING_CODE);
			rdb.close();
			int totalCount = messages + reqCount;
			if (totalCount > 0) {
				txtConnectCount.setText("" + totalCount);
				txtConnectCount.setVisibility(View.VISIBLE);
			} else {
				txtConnectCount.setVisibility(View.GONE);
			}

			ImageView imgImage = (ImageView) view.findViewById(R.id.imgImage);

			txtTitle.setText(title);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize + 3);
			if (WebArticle != null) {
				WebArticle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
				WebArticle.setText(Html.fromHtml(Desc));

			}

			if (txtEventDate != null) {
				txtEventDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
				txtEventDate.setText(Desc2);
			}

			WebArticle.setVisibility(View.VISIBLE);
			txtEventDate.setVisibility(View.VISIBLE);

			// An empty Logo falls back to the calendar drawable through optionsPro.
			imageLoader.displayImage(Logo, imgImage, optionsPro, null);

			// The handlers read the tag instead of capturing obj, so a recycled view always
			// reports the row it currently shows.
			view.setTag(obj);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					event = (NewEventInfo) v.getTag();
					OnListItemClick(false);
				}
			});

			// Events of type NONE are ignored. Downloaded events ask to reset their data, and
			// "Yes" reaches deleteAllEventData through onYesButtonClick. Any other event behaves
			// like a click.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					event = (NewEventInfo) v.getTag();
					if (event == null || event.MEET_TYPE.equalsIgnoreCase("NONE"))
						return true;
					if (isDataDownloaded(event.MEETING_CODE))
						ShowAlertWithYesNoButton(getMessage(getContext(), "resetEventData"));
					else
						v.performClick();
					return true;
				}
			});

			MainFragment.brandcolor = Constants.brandcolor;
			ImageColor = MainFragment.brandcolor;
		}

		/**
		 * On the past tab with no positions it returns 0. A month with events returns its first
		 * row. A month without events returns the first visible position, so scrubbing to it
		 * leaves the list where it is.
		 */
		public int getPositionForSection(int sectionIndex) {
			if (positionList.size() < 1 && CurrentTab == PastEvents)
				return 0;
			else if (positionList.containsKey(sectionIndex))
				return positionList.get(sectionIndex);
			else
				return listview.getFirstVisiblePosition();
		}

		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * Sections are offered only outside the past tab. For the past tab this returns null.
		 */
		public Object[] getSections() {
			if (CurrentTab != PastEvents)
				return sections;
			else
				return null;
		}
	}

	@Override
	public void PerformLoginLogout() {
		super.PerformLoginLogout();
		getUserInfo();
		ExecuteEvent();
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.imgFilter) {
			// LinkedHashMap keeps the menu order. Chapter options appear only when the user has a
			// chapter, and with no user the menu is empty.
			LinkedHashMap<Integer, String> menuList = new LinkedHashMap<Integer,String>();

			if (userInfo != null) {
				menuList.put(R.id.sortAllEvent, "APP_SortAllEVents");
				menuList.put(R.id.sortMyEvents, "APP_SortMyEvents");
				if (CommonFunctions.HasValue(userInfo.CHAPTER)) {
					menuList.put(R.id.sortMyChapEvents, "APP_SortMyChapaters");
					menuList.put(R.id.sortChapEvents, "APP_All_Chap_Events");
				}
			}
			super.showPopUpWindow(view, menuList);
		}
	}

	@Override
	public void onMenuClick(int id) {
		super.onMenuClick(id);

		// Each option clears the search, stores the option, refreshes the list or the map for the
		// current tab and updates the filter icon.
		switch (id) {
			case R.id.sortMyEvents:
				Search = "";
				listview.SetSearchText("");
				selectedSortOpt = R.id.sortMyEvents;
				if (CurrentTab != MapTab)
					Bind();
				else
					OnTabClick(MapTab);
				if (imgFilter != null)
					imgFilter.setImageResource(R.drawable.ic_filter_filled);
				break;
			case R.id.sortMyChapEvents:
				Search = "";
				listview.SetSearchText("");
				selectedSortOpt = R.id.sortMyChapEvents;
				if (CurrentTab != MapTab)
					Bind();
				else
					OnTabClick(MapTab);
				if (imgFilter != null)
					imgFilter.setImageResource(R.drawable.ic_filter_filled);
				break;
			case R.id.sortChapEvents:
				Search = "";
				listview.SetSearchText("");
				selectedSortOpt = R.id.sortChapEvents;
				if (CurrentTab != MapTab)
					Bind();
				else
					OnTabClick(MapTab);
				if (imgFilter != null)
					imgFilter.setImageResource(R.drawable.ic_filter_filled);
				break;
			case R.id.sortAllEvent:
				Search = "";
				listview.SetSearchText("");
				selectedSortOpt = R.id.sortAllEvent;
				if (CurrentTab != MapTab)
					Bind();
				else
					OnTabClick(MapTab);
				if (imgFilter != null)
					imgFilter.setImageResource(R.drawable.ic_filter);
				break;
		}
	}

	@Override
	public void onYesButtonClick() {
		deleteAllEventData();
		super.onYesButtonClick();
	}

	public void deleteAllEventData() {
		// Stored data for the selected meeting is removed and EventCode is cleared. The event is
		// then reopened with afterDeletingEventData true, so no download question is asked.
		new EventsDB(getContext()).removeEventData(event.MEETING_CODE);
		AppSharedPref.putString("EventCode", "");
		if (event != null)
			OnListItemClick(true);
	}

	@Override
	public void OnTabClick(int Tab) {
		// The list tabs show LLEvent, hide the map and clear the search, then fetch on the first
		// visit or bind local rows otherwise. The map tab builds a marker fragment from GetMapList
		// using the same search, chapter and filter.
		switch (Tab) {
			case PastEvents:
			case UpcomingEvents:
				NewEventsActivity.this.LLEvent.setVisibility(View.VISIBLE);
				NewEventsActivity.this.LLMap.setVisibility(View.GONE);
				Search = "";
				listview.SetSearchText("");
				showFilterOption();
				if (firsttime) {
					ExecuteEvent();
				} else
					Bind();
				break;
			case MapTab:
				NewEventsActivity.this.LLEvent.setVisibility(View.GONE);
				NewEventsActivity.this.LLMap.setVisibility(View.VISIBLE);
				NewEventInfoParser parser = new NewEventInfoParser(getContext());
				List<NewEventInfo> mapList = parser.GetMapList(Search, (userInfo != null && CommonFunctions.HasValue(userInfo.CHAPTER)) ? userInfo.CHAPTER : "",
						selectedSortOpt);
				RemoveMap();
				MapMarker m = new MapMarker();
				m.SetInfoClickListener(new MapMarker.InfoClickListner() {
					@Override
					public void onClick(Object o) {
						// Opening is posted through a Handler so it runs after the marker callback
						// returns. run reads the marker's object into event.
						run.object = o;
						new Handler().post(run);
					}
				});
				m.setEventlist(mapList);
				m.Header = Header;
				LoadFragment(R.id.LLMap, m, false);
				showFilterOption();
				break;
		}
	}

	@Override
	public LinearLayout GetListParantView() {
		return (LinearLayout) getView().findViewById(R.id.LLEvent);
	}

	@Override
	public LinearLayout GetTabView() {
		return null;
	}

	@Override
	public void PerformListSearch(String Search, boolean Clear) {
		// The search runs on local data only: startDrawing rebinds the list, or reloads the map on
		// the map tab, without a network call.
		this.Search = Search;
		startDrawing.run();
	}

	RunnableResponce run = new RunnableResponce() {
		@Override
		public void run() {
			event = (NewEventInfo) object;
			OnListItemClick(false);
		};
	};
}
