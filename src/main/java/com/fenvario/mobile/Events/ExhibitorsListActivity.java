/*
 * Shows an event's exhibitors as a list with All, Selected and Visited tabs, a sort popup (name,
 * category, booth), letter or category group headers, a fast-scroll section index and a
 * tap-to-cycle status icon on each row; on tablets a detail pane follows the highlighted row. Tab
 * clicks, sort choices and searches all end in BindEventExhibitorsList, which clears the
 * highlighted row, rebuilds the adapter through RebindData and ChangeCursor, then lets
 * refreshLastView open the detail pane. The fields CurrentTab, CurrentShort and Search choose the
 * query. LastID (an exhibitor id) and lastid (a row view id, 1500 plus the list position) track
 * the highlighted row between rebinds. Only the sort mode and the scroll position are saved across
 * recreation.
 */
package com.fenvario.mobile.Events;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.ExhibitorDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MyExhibitorDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.ExhibitorsList;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

import java.util.LinkedHashMap;

public class ExhibitorsListActivity extends BaseEventDetailFragment {

	/**
	 * Sort modes; CurrentShort holds one of them and picks both the query in ChangeCursor and the
	 * header grouping in bindView.
	 */
	private int ByName = 1, ByCategory = 2,ByBooth = 3;
	private int CurrentShort = ByName;
	/**
	 * Comma-separated sort column list taken from the event info, or empty when no event info is
	 * available.
	 */
	private String SORT_EXBS;
	private ListAdapter adapter;
	/**
	 * List position to scroll back to; RebindData applies it once and then resets it to 0.
	 */
	private int Pos = 0;

	@Override
	public void onCreate(Bundle icicle) {
		// Set before super.onCreate so the flag is already in place while the base class
		// initialises.
		is5050View = true;
		super.onCreate(icicle);
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restored here so the sort mode and scroll position are ready before the list is
			// rebound.
			CurrentShort = savedInstanceState.getInt("CurrentShort");
			Pos = savedInstanceState.getInt("Pos");
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle arg0) {
		arg0.putInt("CurrentShort", CurrentShort);
		// Row views use ids of 1500 + list position
		arg0.putInt("Pos", lastid - 1500);
		// When no row is highlighted lastid is -1, so Pos is stored as -1501; RebindData ignores
		// it because it only scrolls for Pos > 0.
		super.onSaveInstanceState(arg0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Exhibitors - " + GetEventCode());
		SubModule = "Exhibitor";
		View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (isTablet) {
			LinearLayout llTitle = (LinearLayout) v.findViewById(R.id.llTitle);
			llTitle.addView(addTitle(getMessage(getContext(),
					"APP_Exhibitors")));
			llTitle.addView(addVerticleLine());
		}
		Header = getMessage(getContext(), "APP_Exhibitors");

		NewEventInfo eventInfo = getEventInfo();
		SORT_EXBS = eventInfo == null ? "" : eventInfo.SORT_EXBS;
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void toggleEventButtons() {
		super.toggleEventButtons();
		// An empty current tab name shows the menu button; otherwise only tablets switch to a back
		// button.
		if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase(
				"")) {
			getHomeInstance().ShowMenuButton();
		} else {
			if (isTablet) {
				getHomeInstance().ShowBackButton();
			}
		}
	}

	@Override
	public boolean performBack() {
		// With a single entry in the main tab stack and at most one in the detail stack, back is
		// turned into a click on the more button and is reported as handled.
		if (getHomeInstance().mTabStacker.getCurrentTabSize() == 1) {
			if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() > 1) {
				return super.performBack();
			} else {
				getHomeInstance().findViewById(R.id.LLMoreButton)
						.performClick();
				return true;
			}
		}
		return super.performBack();
	}

	@Override
	public void performOncreate() {

		ChangeFontSize = false;
		showHelp = false;

		
		getView().findViewById(R.id.llHeader).setVisibility(View.VISIBLE);
		
		ImageView imgMore = ((ImageView) getView().findViewById(R.id.imgMore));
		imgMore.setImageDrawable(GetDrawable(R.drawable.ic_event_sort,
				brandcolor));
		imgMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HideKeyBoard();
				LinkedHashMap<Integer, String> menuList = new LinkedHashMap<Integer, String>();
				menuList.put(R.id.btnName, "sortByName");
				menuList.put(R.id.btnBooth, "sortByBooth");
				menuList.put(R.id.btnCategory, "sortByCat");
				showPopUpWindow(v, menuList);
			}
		});

		// On first creation, or when no tab is set, the list starts on the All tab.
		if (!isViewCreated || CurrentTab == -1) {
			CurrentTab = ExhibitorDB.NonSelected;
		}
		// Tabs are added in the order All, Selected, Visited; OnTabClick's indexes 0, 1 and 2 rely
		// on this order.
		AddTab(R.id.llHeader, getMessage(getContext(),
				"APP_Tab_All"), CurrentTab == ExhibitorDB.NonSelected);
		AddTab(R.id.llHeader, getMessage(getContext(),
				"APP_Tab_Selected"), CurrentTab == ExhibitorDB.Selected);
		AddTab(R.id.llHeader, getMessage(getContext(),
				"APP_Tab_Visited"),
				CurrentTab == ExhibitorDB.Visited ? true : false);
		
		AddLine(R.id.llHeader);
	}

	@Override
	public LinearLayout GetListParantView() {
		return (LinearLayout) getView().findViewById(R.id.LLlist);
	}
	
	@Override
	public LinearLayout GetTabView() {
		return (LinearLayout) getView().findViewById(R.id.llHeader);
	}

	@Override
	public void PerformListSearch(String Search, boolean Clear) {
		// Clearing LastID lets refreshLastView pick the first row of the filtered result for the
		// tablet detail pane.
		LastID = "";
		BindEventExhibitorsList();
		super.PerformListSearch(Search, Clear);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The sort popup is dismissed on a configuration change such as rotation.
		if (pwMore != null && pwMore.isShowing())
			pwMore.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void ShowButtons() {
		AppSharedPref
				.putBoolean(AppSharedPref.showAdds, true);
		super.ShowButtons();
	}

	public void RebindData() {
		// Dropping the adapter makes ChangeCursor build a new one and attach it to the list,
		// instead of swapping the cursor into the old adapter.
		adapter = null;
		ChangeCursor();
		// Example: a saved Pos of 12 scrolls to row 12 once, while 0 or the -1501 stored when
		// nothing was highlighted leaves the list at the top.
		if (Pos > 0)
			listview.setSelection(Pos);
		Pos = 0;
	}

	public void ChangeCursor() {
		try {
			ExhibitorDB ep = new ExhibitorDB(getContext());
			Cursor c = null;
			if (CurrentShort == ByCategory) {
				c = ep.ExhibitorFetchCategorySort(CurrentTab, Search);
			} else {
				// Each sort column is wrapped for a case-insensitive order, e.g. "COMPANY,CITY"
				// becomes "LOWER(COMPANY),LOWER(CITY)"; booth sort puts BOOTH_SORT in front of
				// that list.
				String sortColumn = "LOWER(" + SORT_EXBS.replaceAll(",", "),LOWER(") + ")";
				c = ep.ExhibitorFetch(
						CurrentTab,
						Search,
						CurrentShort == ByBooth ? "BOOTH_SORT," + sortColumn
								: sortColumn);
			}
			// The first call creates and attaches the adapter; later calls use changeCursor, which
			// closes the previous cursor.
			if (adapter == null) {
				adapter = new ListAdapter(getContext(), c);
				listview.setAdapter(adapter);
			} else
				adapter.changeCursor(c);
		} catch (Exception e) {

		}

		// The empty message and search bar are reset first, so a non-empty result clears what an
		// earlier empty result set.
		listview.SetNoItemMessage("");
		listview.ShowHideSearchBar(true);
		try {
			// For an empty or missing result the message is chosen by precedence: an active search
			// wins over the tab, and the search bar stays visible only while searching so the user
			// can change the query.
			if (adapter == null || adapter.getCursor() == null
					|| adapter.getCursor().getCount() < 1) {
				String Message = "";
				if (CommonFunctions.HasValue(Search))
					Message = getMessage(getContext(), "APP_No_Result");
				else if (CurrentTab == ExhibitorDB.NonSelected)
					Message = getMessage(getContext(),
							"noExhibitors");
				else if (CurrentTab == ExhibitorDB.Selected)
					Message = getMessage(getContext(),
							"noExbSelected");
				else if (CurrentTab == ExhibitorDB.Visited)
					Message = getMessage(getContext(),
							"noExbVisited");

				listview.SetNoItemMessage(Message);
				listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
			}
		} catch (Exception e) {
		}
	}

	public void addDetailView(String LastID) {
		// The detail stack is emptied so only one exhibitor detail is open at a time.
		if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() > 0)
			getHomeInstance().mTabStacker_Detail.clearTabStack();
		detail = new ExhibitorDetail().newInstance(CommonFunctions.HasValue(LastID) ? LastID : "", false);
		ShowDetailView(detail, isTablet ? getMessage(getContext(),
				"APP_Details") : getMessage(getContext(), "APP_Details"));
	}

	public class ListAdapter extends CursorAdapter implements SectionIndexer {

		/**
		 * Index letters for fast scroll; index 0 ("?") always jumps to the top of the list.
		 */
		private String sections = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		public ListAdapter(Context context, Cursor c) {
			super(context, c, false);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View retView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.exhibitor_item, parent, false);
			return retView;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			
			// Jumping works only on the All tab with name or category sort; in every other case it
			// returns 0. The scan walks the cursor from the first row and returns the first row
			// whose capitalised COMPANY (or CATEGORY_Head) starts with the chosen letter. Example:
			// index 3 is 'C', which gives the first company beginning with C. With no match, it
			// returns the position the cursor had before the scan.
			try {
				if (CurrentShort != ByBooth
						&& CurrentTab == ExhibitorDB.NonSelected) {
					int position = getCursor().getPosition();
					if (getCursor() != null) {
						if(sectionIndex == 0){
							return 0;
						}
						for (int i = 0; i < getCursor().getCount(); i++) {
							getCursor().moveToPosition(i);
							String item = getCursor()
									.getString(
											getCursor()
													.getColumnIndex(
															CurrentShort == ByName ? "COMPANY"
																	: "CATEGORY_Head"));
							if (CommonFunctions.capitalizeFirstLetterOfEachWord(item).charAt(0) == sections
									.charAt(sectionIndex))
								return i;
						}
					}
					return position;
				}
			} catch (Exception e) {}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Always section 0; the index only maps sections to rows, not rows back to sections.
			return 0;
		}

		@Override
		public Object[] getSections() {
			// The index is offered under the same conditions as getPositionForSection and only for
			// a non-empty list; null hides it.
			if (CurrentShort != ByBooth
					&& CurrentTab == ExhibitorDB.NonSelected && getCount() > 0) {
				String[] sectionsArr = new String[sections.length()];
				for (int i = 0; i < sections.length(); i++) {
					sectionsArr[i] = "" + sections.charAt(i);
				}
				return sectionsArr;
			}
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			// All rows report id 0, so no row-id based lookups are available.
			return 0;
		}

		@Override
		public void bindView(View rowView, Context context, Cursor cursor) {
			// Position captured before the group check moves the cursor, so the row id below uses
			// this row.
			int pos = cursor.getPosition();
			TextView txtCompanyName = (TextView) rowView
					.findViewById(R.id.txtCompanyName);
			TextView txtBooth = (TextView) rowView.findViewById(R.id.txtBooth);
			TextView txtCategory = (TextView) rowView
					.findViewById(R.id.txtCategory);
			TextView txtHeader = (TextView) rowView
					.findViewById(R.id.txtListHeader);
			final ImageView imgExhibStatus = (ImageView) rowView
					.findViewById(R.id.imgExhibStatus);
			final LinearLayout LLMainEx = (LinearLayout) imgExhibStatus
					.getParent().getParent();
			// Row data is read into an object before the cursor is moved to the previous row.
			final ExhibitorsList exhibitor = ExhibitorDB.cursorToObj(cursor);
			boolean add = false;
			String GroupCurr = "";
			// Name sort: the header is the upper-cased first character of sortcolumn, and anything
			// not in the index letters becomes "#"; e.g. "3M" gives "#". A header shows on the
			// first row or when the letter differs from the previous row's.
			if (CurrentShort == ByName) {

				String sortBy = MainDB.getString(cursor,
						"sortcolumn");
				if (CommonFunctions.HasValue(sortBy))
					GroupCurr = CommonFunctions.convertStringToUpperCase(sortBy.trim()
							.substring(0, 1));
				if (!sections.contains(GroupCurr) || !CommonFunctions.HasValue(GroupCurr))
					GroupCurr = "#";
				// moveToNext returns the cursor to the row being bound after peeking at the
				// previous one.
				if (cursor.moveToPrevious()) {
					String GroupLast = MainDB.getString(cursor,
							"sortcolumn");
					if (CommonFunctions.HasValue(GroupLast))
						GroupLast = CommonFunctions.convertStringToUpperCase(GroupLast.trim()
								.substring(0, 1));
					else
						GroupLast = "";

					if (!sections.contains(GroupLast) || !CommonFunctions.HasValue(GroupLast))
						GroupLast = "#";
					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast))
						add = true;
				} else {
					add = true;
				}
			} else if (CurrentShort == ByCategory) {

				// Category sort: a header shows whenever CATEGORY_Head changes from the previous
				// row; booth sort never sets add, so it shows no headers.
				GroupCurr = MainDB.getString(cursor,
						"CATEGORY_Head");
				if (cursor.moveToPrevious()) {
					String GroupLast = MainDB.getString(cursor,
							"CATEGORY_Head");
					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast))
						add = true;
				} else {
					add = true;
				}
			}

			if (add) {
				txtHeader.setText(GroupCurr);
				txtHeader.setTextColor(brandcolor);
				txtHeader.setVisibility(View.VISIBLE);
			} else {
				txtHeader.setVisibility(View.GONE);
			}

			// The status is cycled NonSelected → Selected → Visited → NonSelected, saved through
			// MyExhibitorDB, and the list is requeried. On tablets the open detail's icon is also
			// updated when it shows the same exhibitor.
			imgExhibStatus.setTag(exhibitor.EXB_ID);
			imgExhibStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExhibitorDB edb = new ExhibitorDB(getContext());
					// The row is fetched again by id instead of using the bound object, so the
					// cycle starts from the stored status.
					ExhibitorsList ex = ExhibitorDB.cursorToObj(edb
							.FetchFromID(v.getTag().toString()));
					if (ex.Status == ExhibitorDB.Visited)
						ex.Status = ExhibitorDB.NonSelected;
					else if (ex.Status == ExhibitorDB.Selected)
						ex.Status = ExhibitorDB.Visited;
					else
						ex.Status = ExhibitorDB.Selected;
					edb.close();
					MyExhibitorDB Medb = new MyExhibitorDB(getContext());
					Medb.ExhibitorUpdate(ex.EXB_ID, ex.Status);
					Medb.close();
					ChangeCursor();

					if (isTablet && ex.EXB_ID.equalsIgnoreCase(LastID)) {
						((ExhibitorDetail) detail).RebindStatus(ex.Status);
					}
				}
			});
			
			
			txtCompanyName.setText(exhibitor.COMPANY.trim());
			txtCompanyName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Constants.FontSize + 2);
			txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Constants.FontSize);
			
			if(CommonFunctions.HasValue(exhibitor.BOOTH_NUMBER)){
				txtBooth.setText(getMessage(context,"APP_Booth_colon") + exhibitor.BOOTH_NUMBER);
				txtBooth.setVisibility(View.VISIBLE);
			} else {
				txtBooth.setVisibility(View.GONE);
			}
			
			txtBooth.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
			
			txtCategory.setText(getMessage(
					getContext(), "APP_Category_colon") +
					(CommonFunctions.HasValue(exhibitor.CATEGORY)?exhibitor.CATEGORY:getMessage(getContext(), "APP_Not_available")));
			txtCategory.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Constants.FontSize);

			// The grandparent of the status icon is the clickable row: it carries the exhibitor id
			// as its tag, and its view id of 1500 + position is what lastid and the saved Pos use.
			// White resets recycled rows before any highlight.
			if (LLMainEx != null) {
				LLMainEx.setTag(exhibitor.EXB_ID);
				LLMainEx.setBackgroundColor(Color.WHITE);
				LLMainEx.setId(1500 + pos);
			}
			
			RebindStatus(imgExhibStatus, exhibitor.Status);
			// Highlight the row shown in the tablet detail pane
			if (isTablet && (!CommonFunctions.HasValue(LastID) && lastid == -1
					|| lastid == LLMainEx.getId()
					|| CommonFunctions.HasValue(LastID)
					&& exhibitor.EXB_ID.equalsIgnoreCase(LastID))) {
				// A row is highlighted when nothing is chosen yet (the first row bound after
				// lastid is reset to -1), when its view id equals lastid, or when its exhibitor id
				// equals LastID; lastid then records it so later rows and rebinds agree.
				setBackgroundColor(LLMainEx, R.color.Blue);
				lastid = LLMainEx.getId();
			}
			// Tapping the already highlighted row on a tablet does nothing. Otherwise the tablet
			// records the exhibitor id, the row id is stored, the list is rebound to move the
			// highlight, and the detail opens.
			LLMainEx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isTablet && lastid == v.getId())
						return;
					if (isTablet)
						LastID = v.getTag().toString();
					lastid = v.getId();
					ChangeCursor();
					addDetailView(v.getTag().toString());
				}
			});
		}
	}

	public void BindEventExhibitorsList() {
		// Resetting to -1 lets the first bound row take the highlight when LastID is empty.
		lastid = -1;
		listview.scrollBy(0, 0);
		RebindData();
		refreshLastView();
	}

	void refreshLastView() {
		// Tablets only: the detail reopens for LastID, or else for the first row, which is also
		// stored in LastID; an empty list opens nothing.
		if (adapter != null && isTablet) {
			if (CommonFunctions.HasValue(LastID)) {
				addDetailView(LastID);
				return;
			} else {
				Cursor c = adapter.getCursor();
				if (c != null && c.moveToFirst()) {
					LastID = ExhibitorDB.cursorToObj(c).EXB_ID;
					addDetailView(LastID);
					return;
				}
			}
		}
	}

	@Override
	public void onMenuClick(int id) {
		super.onMenuClick(id);
		switch (id) {
		case R.id.btnName:
			// Every sort choice clears LastID so the first row of the new order becomes the tablet
			// selection.
			LastID = "";
			CurrentShort = ByName;
			BindEventExhibitorsList();
			break;
		case R.id.btnCategory:
			LastID = "";
			CurrentShort = ByCategory;
			BindEventExhibitorsList();
			break;
		case R.id.btnBooth:
			LastID = "";
			CurrentShort = ByBooth;
			BindEventExhibitorsList();
			break;
		}
	}

	public void RebindStatus(ImageView imgExhibStatus, int Status) {
		// The icon starts as the all state with a transparent image; the visited and selected
		// states replace that background, and any other status keeps it.
		imgExhibStatus.setBackgroundResource(R.drawable.exhibitor_all);
		imgExhibStatus.setImageDrawable(new ColorDrawable(0x00000000));
		GetDrawable(R.drawable.exhibitor_selected, brandcolor);
		GetDrawable(R.drawable.exhibitor_visited, brandcolor);
		GetDrawable(R.drawable.exhibitor_all, brandcolor);
		if (Status == ExhibitorDB.Visited) {
			imgExhibStatus.setBackgroundResource(R.drawable.exhibitor_visited);
		} else if (Status == ExhibitorDB.Selected) {
			imgExhibStatus.setBackgroundResource(R.drawable.exhibitor_selected);
		}
	}

	@Override
	public void PerformLogout() {
		RebindData();
		super.PerformLogout();
	}

	@Override
	public void goHandOutBind() {
		RebindData();
		// On a phone outside the detail, a visible detail is refreshed in place; otherwise the
		// detail is rebuilt for LastID.
		if (!inDetail() && !isTablet) {
			if (detail != null && detail.isVisible())
				detail.performOncreate();
		} else {
			addDetailView(LastID);
		}
	}

	@Override
	public void goNxt() {
		super.goNxt();
		BindEventExhibitorsList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Data may have changed in the returning screen, so the list and the tablet detail pane
		// are rebuilt.
		RebindData();
		refreshLastView();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnTabClick(int Tab) {
		// A tab click clears any search; the tab index then maps 0, 1 and 2 to the All, Selected
		// and Visited filters.
		if (Tabclicked) {
			Search = "";
			listview.SetSearchText("");
		}
		switch (Tab) {
		case 0:
			CurrentTab = ExhibitorDB.NonSelected;
			BindEventExhibitorsList();
			break;
		case 1:
			CurrentTab = ExhibitorDB.Selected;
			BindEventExhibitorsList();
			break;
		case 2:
			CurrentTab = ExhibitorDB.Visited;
			BindEventExhibitorsList();
			break;
		}
		super.OnTabClick(Tab);
	}
}
