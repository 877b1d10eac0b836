/*
 * Shows a member directory and a message list as two tabs of a shared detail-fragment base,
 * filling a cursor-backed list from local databases and opening a profile or message detail when a
 * row is tapped. On the directory tab, the saved search is first posted to a web service whose
 * parser stores the results, and the startDrawing callback then rebinds the list from that table.
 * RebindData picks the cursor by the current tab, installs a new ListAdapter and refreshes the
 * unread message badge. On tablets the selected row is tracked through lastid, which holds 500
 * plus the row position.
 */
package com.fenvario.mobile.Directory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Connect.MessageDetail;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.Member.NewMemberProfile;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.GetMemDirectoryDetailParser;
import com.fenvario.mobile.utility.BaseConnectDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;

public class NewMemDirectory extends BaseConnectDetailFragment implements
        OnClickListener {

	private LinearLayout LLTab;

	/**
	 * Tab indexes compared with CurrentTab and passed to ShowCount; they match the order in which
	 * performOncreate adds the two tabs.
	 */
	private final int ListTab = 0, MessageTab = 1;
	private ListAdapter adapter;
	private DisplayImageOptions optionsPro;

	/**
	 * Stays true until the first web-service reply reaches startDrawing, so the list tab asks the
	 * server once and afterwards only rebinds from the local table.
	 */
	private boolean  firstTime = true;

	public NewMemDirectory() {
		isLoginRestrictedModule = true;
	}

	@Override
	public void onCreate(Bundle icicle) {
		// Set before super.onCreate so the flag is already in place when the base onCreate runs.
		is5050View = true;
		super.onCreate(icicle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Directory");

		View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
		// Both -1 values are MATCH_PARENT, so the inflated layout fills its parent in width and
		// height.
		v.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));

		LinearLayout llTitle = (LinearLayout) v.findViewById(R.id.llTitle);
		llTitle.removeAllViews();

		if (isTablet) {
			llTitle.addView(addTitle(getMessage(getContext(),
					"APP_Dir_Title")));
			llTitle.addView(addVerticleLine());
			setHeader = false;
		}

		LLTab = (LinearLayout) v.findViewById(R.id.llHeader);
		AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// -1 means no row is selected, so the first tablet bind highlights position 0.
		lastid = -1;
		ShowMenuButton();
		super.onViewCreated(view, savedInstanceState);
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
		return (LinearLayout) getView().findViewById(R.id.LLlist);
	}

	@Override
	public LinearLayout GetTabView() {
		return (LinearLayout) getView().findViewById(R.id.llHeader);
	}

	@Override
	public void PerformListSearch(String Search, boolean Clear) {
		// Searches under three characters are refused unless Clear is set. For example, "ab" with
		// Clear false shows the alert, while "" with Clear true rebinds the full list.
		if ((Search.length() < 3) && Clear == false) {
			ShowAlert(getMessage(getContext(),"minCharSearch"));
			return;
		}
		this.Search = Search;
		RebindData();
	}

	public void performOncreate() {
		ChangeFontSize = false;
		getView().findViewById(R.id.imgMore).setVisibility(View.GONE);

		// Tabs are added only when none exist yet, so repeated calls don't duplicate them; without
		// a connect licence no tabs are added.
		if (NoOfTabs == 0 && isConnectLicenced()) {
			AddTab(R.id.llHeader, getMessage(getContext(), "APP_Tab_AllMembers"), true);
			AddTab(R.id.llHeader, getMessage(getContext(), "APP_Tab_Messages"), false);
		}

		updateCount();
	}

	private void updateCount() {

		if (isConnectLicenced()) {
			MessagesDB mdb = new MessagesDB(getContext());
			int messages = mdb.GetNewMessageCount(false);
			mdb.close();
			// ShowCount indexes into LLTab's children, so the badge is set only once tabs exist.
			if (LLTab.getChildCount() > 0 )
				ShowCount(LLTab, MessageTab, messages);
			getHomeInstance().showAlertCount();
		}
	}

	public void ExecuteEvent(String id) {
		// The server is called only when a search name is saved under SearchMember; otherwise the
		// list is rebound and the filter button is clicked, which opens DirectoryFilter through
		// onClick.
		if (CommonFunctions.HasValue(AppSharedPref.getString("SearchMember", ""))) {
			GetMemDirectoryDetailParser parser = new GetMemDirectoryDetailParser(
					getContext());
			WSResponce ws = new WSResponce(getContext());
			// With an id the reply goes to the inherited connectWS callback; without one it goes
			// to startDrawing, which rebinds the list.
			WSRequest wreq = new WSRequest(Constants.WSUrl
					+ getResourceString(R.string.GetDirectory), ""
					, CommonFunctions.HasValue(id) ? connectWS : startDrawing, WSResponce.METHOD_POST);

			// A full load with no id makes the parser replace the stored table instead of adding
			// to it.
			if (!CommonFunctions.HasValue(id))
				parser.DeleteAllBeforeInsert = true;

			wreq.SetParameters(new String[] { "SearchName", "SearchId", "Id" },
					new String[] { AppSharedPref.getString("SearchMember", ""),
							CommonFunctions.HasValue(id) ? id : "", GetUserID() });
			wreq.SetdatabaseObj(parser);
			ws.AddRequest(wreq);
			ws.Start();
		}
		else
		{
			RebindData();
			getHomeInstance().findViewById(R.id.imgFilter).performClick();
		}
	}

	private RunnableResponce startDrawing = new RunnableResponce() {
		@Override
		public void run() {
			// Clears the response and open detail, marks the first load as done, then rebinds from
			// the table the parser just filled.
			Response = "";
			firstTime = false;
			detail = null;
			RebindData();
		}
	};

	public void RebindData() {
		Cursor c;
		// Both cursors are filtered by the current Search text; the tab decides which database
		// supplies them.
		if (inMessage()) {
			MessagesDB cdb = new MessagesDB(getContext());
			c = cdb.getConnectMessageList(Search, false);
		} else {
			GetMemDirectoryDetailParser ep = new GetMemDirectoryDetailParser(
					getContext());
			c = ep.FetchAll(Search);
		}

		adapter = new ListAdapter(getContext(), c);
		listview.setAdapter(adapter);
		listview.SetNoItemMessage("");
		listview.ShowHideSearchBar(true);
		// With no rows, the no-result message is shown and the search bar stays only while a
		// search is active, so the user can still clear it; tablets show an empty detail pane.
		if (adapter == null || adapter.getCursor() == null
				|| adapter.getCursor().getCount() < 1) {
			listview.SetNoItemMessage(getMessage(getContext(),"APP_No_Result"));
			listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
			if (isTablet)
				addview("", "",false);
		}

		// On tablets the detail pane is reopened for the last selected row.
		if (adapter != null && isTablet == true) {
			listview.setLayoutParams(Titleparam);
			refreshLastView();
		}

		updateCount();
	}

	public void onResume() {
		performOptout();
		super.onResume();
	}

	public void toggleEventButtons()
	{
		super.toggleEventButtons();
		if (getHomeInstance().mTabStacker.getCurrentTabSize() <= 1)
			getHomeInstance().ShowMenuButton();
	}

	public boolean performBack() {
		// Returning from a message detail rebinds the message list so it reflects the current
		// database contents.
		if (inDetail() && inMessage())
			RebindData();
		return super.performBack();
	}

	private void performOptout() {
		// Opted-out users on the message tab get a notice instead of a list and the scroll
		// listener is removed; every other case rebinds.
		if (isOptOut() && inMessage()) {
			listview.ShowHideSearchBar(false);
			listview.SetNoItemMessage(getMessage(getContext(),"optOutForConnect"));
			listview.setOnScrollListener(null);
		} else {
			RebindData();
		}
	}

	void refreshLastView() {
		// Runs on a tablet with no detail open, or when a detail is shown. lastid 503 moves the
		// cursor to position 3; with lastid -1 it stays on the first row.
		if (adapter != null && ((isTablet && detail == null) || inDetail())) {
			Cursor c = adapter.getCursor();
			if (c != null && c.moveToFirst()) {
				if (lastid != -1)
					c.moveToPosition(lastid - 500);
				UserInfo user = GetMemDirectoryDetailParser.UserCursorToObj(c);
				addview(user.ID, user.FULL_NAME,user.IS_COMPANY_RECORD);
			}
		}
	}

	@Override
	public void refreshPage() {
		super.refreshPage();
		RebindData();
	}

	void addview(String ID, String header, boolean isCompanyRecord) {
		if (inMessage()) {
			// Message rows open a message detail titled with the name; directory rows open a
			// profile tagged with "DIRECTORY".
			ShowDetailView(new MessageDetail().newInstance(ID), header);
		} else {
			ShowDetailView(
					new NewMemberProfile().newInstance(ID, isCompanyRecord,"DIRECTORY"),
					getMessage(getContext(), "APP_Profile"));
		}
	}

	@Override
	public void ShowButtons() {
		getHomeInstance().findViewById(R.id.imgFilter).setVisibility(View.VISIBLE);
		getHomeInstance().findViewById(R.id.imgFilter).setOnClickListener(this);
		super.ShowButtons();
	}

	@Override
	public void OnTabClick(int Tab) {
		// Switching tabs clears the search, selection and open detail before loading.
		Search = "";
		listview.SetSearchText("");
		lastid = -1;
		detail = null;
		switch (Tab) {
			case ListTab:
				if (firstTime)
					ExecuteEvent("");
				else
					RebindData();
				break;
			case MessageTab:
				performOptout();
				break;
			default:
				break;
		}
	}

	class ListAdapter extends CursorAdapter implements SectionIndexer {

		AlphabetIndexer mAlphabetIndexer;

		public ListAdapter(Context context, Cursor c) {
			super(context, c, false);

			// The indexer is built only for a non-empty cursor, over "sortcolumn" with "?" then A
			// to Z; when it is null the SectionIndexer methods return 0 or null.
			if(c!=null&&c.getCount()>0) {
				mAlphabetIndexer = new AlphabetIndexer(c, c != null ? c
						.getColumnIndex("sortcolumn") : -1,
						"?ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				mAlphabetIndexer.setCursor(c);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View retView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.contact_item, parent, false);
			return retView;
		}

		@Override
		public void bindView(final View view, final Context context,
				Cursor cursor) {

			// Taken before the cursor is moved below; it sets the view id.
			int pos = cursor.getPosition();

			final UserInfo DirItem = GetMemDirectoryDetailParser
					.UserCursorToObj(cursor);

			TextView txtUserName = (TextView) view
					.findViewById(R.id.txtUserName), txtDesc = (TextView) view
					.findViewById(R.id.txtDesc), txtCount = (TextView) view
					.findViewById(R.id.txtCount), txtLine3 = (TextView) view
					.findViewById(R.id.txtLine3), txtDate= (TextView) view
					.findViewById(R.id.txtDate);

			final ImageView imgUser = (ImageView) view
					.findViewById(R.id.imgUser),
					imgConnect = (ImageView) view.findViewById(R.id.imgConnect);
			final LinearLayout llStatus = (LinearLayout) view
					.findViewById(R.id.llStatus);

			txtUserName.setText(DirItem.FULL_NAME);
			txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
			txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);

			if (CommonFunctions.HasValue(DirItem.cPICTURE)) {
				// Placeholder image URLs go through overrideColorImage, other URLs load plainly,
				// and an empty picture shows the local icon.
				if (DirItem.cPICTURE.endsWith("/no-image-person.png"))
					imageLoader.displayImage(DirItem.cPICTURE, imgUser,
							optionsPro, overrideColorImage);
				else
					imageLoader.displayImage(DirItem.cPICTURE, imgUser,
							optionsPro);
			} else
				imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));

			String line2;

			// On the message tab the second line is the decoded message text instead of the
			// listing text.
			if (inMessage())
				line2 = convertBase64ToString(
						getMessage(DirItem.MESSAGE), DirItem.IS_ENCRYPTED);
			else
				line2 = DirItem.LIST_LINE_2;

			setTextOrHide(txtDesc, line2, inMessage());

			if (CommonFunctions.HasValue(DirItem.LIST_LINE_3)) {
				txtLine3.setText(DirItem.LIST_LINE_3);
				view.findViewById(R.id.llLine3).setVisibility(View.VISIBLE);
			} else
				view.findViewById(R.id.llLine3).setVisibility(View.GONE);

			if (!inMessage() && !isOptOut() && isConnectLicenced())
				setConnectIcon(llStatus,imgConnect, DirItem);
			else
				imgConnect.setVisibility(View.GONE);

			// The click listener reads the row's UserInfo from this tag, because the shared cursor
			// will have moved by then.
			view.setTag(DirItem);

			// SENT_DATE is parsed as "yyyy-MM-dd'T'HH:mm:ss" and formatted twice, once as day and
			// month and once as hour.
			if (CommonFunctions.HasValue(DirItem.SENT_DATE) && inMessage()) {
				String Date1 = CommonFunctions.getLocalDate("dd MMM",
						CommonFunctions.convertStringToDate(
								"yyyy-MM-dd'T'HH:mm:ss", DirItem.SENT_DATE));
				String Time = CommonFunctions.getLocalDate(AppSharedPref.getAppHourFormat(),
						CommonFunctions.convertStringToDate(
								"yyyy-MM-dd'T'HH:mm:ss", DirItem.SENT_DATE));

				// Messages sent today show the time, older ones the date
                if (Date1.equalsIgnoreCase(CommonFunctions.convertDateToString("dd MMM", new Date())))
                    txtDate.setText(Time);
                else
                    txtDate.setText(Date1);
			}
			int count = 0;

			// The unread count is read only for rows whose STATUS is "P", ignoring case.
			if (CommonFunctions.HasValue(DirItem.STATUS)
					&& DirItem.STATUS.equalsIgnoreCase("P")) {
				MessagesDB mdb = new MessagesDB(mContext);
				count = mdb.GetUserMessageCount(DirItem.USERID);
				mdb.close();
			}

			// A positive count shows the badge and black text; otherwise the text is gray and the
			// badge is INVISIBLE, so it still takes up its space.
			if (count > 0) {
				txtCount.setText("" + count);
				txtCount.setVisibility(View.VISIBLE);
				txtDesc.setTextColor(Color.BLACK);
                txtDate.setTextColor(Color.BLACK);
			} else {
				txtDesc.setTextColor(Color.GRAY);
                txtDate.setTextColor(Color.GRAY);
				txtCount.setVisibility(View.INVISIBLE);
			}
			boolean add = false;
			String GroupCurr = "", GroupLast = "";
			// Show a letter header on the first item of each alphabetical group
			if (!inMessage()
					&& CommonFunctions.HasValue(MainDB.getString(cursor,
							"sortcolumn"))) {
				GroupCurr = MainDB.getString(cursor, "sortcolumn").substring(0,
						1);
				// Moves back to read the previous row's first letter, then forward again so the
				// cursor ends where CursorAdapter left it. The first row has no previous row and
				// always gets a header. With "Adams" then "Baker", Baker gets a "B" header.
				if (cursor.moveToPrevious()) {
					GroupLast = MainDB.getString(cursor, "sortcolumn")
							.substring(0, 1);
					cursor.moveToNext();
					if (!GroupCurr.equals(GroupLast))
						add = true;
				} else
					add = true;
			}

			TextView txtHeader = (TextView) view.findViewById(R.id.txtListHeader);
			txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
			view.findViewById(R.id.imageView1).setVisibility(
					isTablet ? View.GONE : View.VISIBLE);

			if (add) {
				txtHeader.setText(GroupCurr);
				txtHeader.setTextColor(MainFragment.brandcolor);
				txtHeader.setVisibility(View.VISIBLE);
			} else {
				txtHeader.setVisibility(View.GONE);
			}
			// The id 500 plus position lets lastid find this row with findViewById and map back to
			// a cursor position; the background is reset because recycled views may still carry
			// the highlight.
			view.setId(500 + pos);
			view.setBackgroundColor(0);
			if (isTablet) {
				view.setBackgroundColor(Color.TRANSPARENT);
				// Highlights the saved row, or row 0 when nothing is selected yet.
				if (lastid == 500 + pos || (lastid == -1 && pos == 0)) {
					lastid = view.getId();
					setBackgroundColor(view, R.color.Blue);
				}
			}

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isTablet) {

						// Clears the old highlight only while that row is still on screen, then
						// marks the tapped row.
						if (lastid != -1
								&& NewMemDirectory.this.getView().findViewById(lastid) != null)
							NewMemDirectory.this.getView().findViewById(lastid).setBackgroundColor(
									Color.TRANSPARENT);
						lastid = v.getId();
						setBackgroundColor(v, R.color.Blue);
					}

					UserInfo user = (UserInfo) v.getTag();
					addview(user.ID, user.FULL_NAME, user.IS_COMPANY_RECORD);
				}
			});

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

		/**
		 * Returns 0 for every row, so the list gets no distinct ids from the cursor.
		 */
		public long getItemId(int position) {
			return 0;
		}

	}

	public void onClick(View v) {
		if (v.getId() == R.id.imgFilter) {
            // Request code 500 is matched in onActivityResult.
            startActivityForResult(new Intent(getContext(), DirectoryFilter.class), 500);
        }
	}

	public boolean inMessage() {
		return CurrentTab == MessageTab;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from the filter screen reloads the directory from the server using the
		// newly saved search.
		if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
			ExecuteEvent("");
		}
	}
}
