/*
 * Lists directory members from local data loaded by the GetDirectory web service, grouped by first
 * letter and indexed by alphabet. ExecuteEvent either rebinds from local rows or sends a request
 * that carries a GetMemDirectoryDetailParser with DeleteAllBeforeInsert set; startDrawing then
 * rebinds when it finishes. RebindData builds a ListAdapter over FetchAll(Search). On tablets,
 * addview then opens the first row in a DirectoryDetailActivity detail pane. The refresh button
 * asks for confirmation and then forces a full download. The methods share Search, isRefreshCall
 * and lastid, where lastid is the selected row's view id, 500 plus its position.
 */
package com.fenvario.mobile.Directory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.GetMemDirectoryDetailParser;
import com.fenvario.mobile.utility.BaseTabFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;

import java.util.Calendar;

public class GetMemDirectoryActivity extends BaseTabFragment
{

	/**
	 * Replaced with a new adapter on each RebindData call.
	 */
	private ListAdapter adapter;
	private ImageView imgRefresh;
	/**
	 * True from the refresh confirmation until startDrawing finishes; it makes ExecuteEvent skip
	 * the local data and send TopRecords "0".
	 */
	private boolean isRefreshCall = false;

	public GetMemDirectoryActivity()
	{
		isLoginRestrictedModule = true;
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		is5050View = true;
		super.onCreate(icicle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Directory");
		View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		LinearLayout llTitle = (LinearLayout) v.findViewById(R.id.llTitle);
		llTitle.removeAllViews();
		// On tablets a title and a divider are drawn in the list pane, and the standard header is
		// turned off.
		if (isTablet)
		{
			llTitle.addView(addTitle(getMessage(getContext(), "APP_Dir_Title")));
			llTitle.addView(addVerticleLine());
			setHeader = false;
		}

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		ShowMenuButton();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void OnTabClick(int Tab)
	{
	}

	@Override
	public LinearLayout GetListParantView()
	{
		return ((LinearLayout) getView().findViewById(R.id.LLlist));
	}

	@Override
	public LinearLayout GetTabView()
	{
		return null;
	}

	@Override
	public void PerformListSearch(String Search, boolean Clear)
	{

		// Terms shorter than 3 characters are rejected unless Clear is set, so clearing with ""
		// still reloads the full list.
		if (Search.length() < 3 && !Clear)
		{
			ShowAlert(getMessage(getContext(), "minCharSearch"));
			return;
		}

		this.Search = Search;
		ExecuteEvent();
	}

	@Override
	public void performOncreate()
	{
		// Wires up the refresh button, keeps it hidden until data is bound, then runs the first
		// load.
		ChangeFontSize = false;
		imgRefresh = (ImageView) getActivity().findViewById(R.id.imgRefresh);
		imgRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(getMessage(getContext(), "alertTitle"));
				builder.setMessage(getMessage(getContext(), "downloadDirData"));
				builder.setPositiveButton(getMessage(getContext(), "APP_Yes"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Forces the network path and clears both the search bar and the term, so
						// the full directory is downloaded.
						isRefreshCall = true;
						listview.SetSearchText("");
						Search = "";
						ExecuteEvent();
					}
				});
				builder.setNegativeButton(getMessage(getContext(), "APP_No"), null);
				builder.show();
				// show() does not wait for an answer, so the list is rebound at once; the Yes
				// handler starts its own reload later.
				RebindData();
			}
		});
		imgRefresh.setVisibility(View.GONE);
		ExecuteEvent();
	}

	private void ExecuteEvent()
	{
		// The local path is taken only when this is not a refresh and either refreshDir is set or
		// the table already has rows and there is no search term. Example: rows stored, refreshDir
		// false, Search "smi" gives a network request.
		boolean fromLocal = false;

		GetMemDirectoryDetailParser parser = new GetMemDirectoryDetailParser(getContext());
		if (!isRefreshCall)
		{
			if (AppSharedPref.getBoolean("refreshDir", false))
			{
				fromLocal = true;
			}
			else if ((parser.GetCount() > 0) && !CommonFunctions.HasValue(Search) && !AppSharedPref.getBoolean("refreshDir", false))
			{
				fromLocal = true;
			}
		}

		if (fromLocal)
		{
			RebindData();
		}
		else
		{
			// On the network path, the parser is marked to delete existing rows before it inserts
			// the response.
			parser.DeleteAllBeforeInsert = true;
			// The day of the month is stored under refreshDirDate only when no value is stored
			// yet.
			int LastExecutedTime = Calendar.getInstance().get(Calendar.DATE);
			int date = AppSharedPref.getInt("refreshDirDate", 0);
			if (date == 0)
			{
				AppSharedPref.putInt("refreshDirDate", LastExecutedTime);
			}

			int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
			// Defaults to the current month when nothing is stored, so a first run counts as the
			// same month.
			int lastMonth = AppSharedPref.getInt("refreshDirMonth", currentMonth);
			if (AppSharedPref.getInt("refreshDirMonth", 0) == 0)
			{
				AppSharedPref.putInt("refreshDirMonth", currentMonth);
			}

			WSResponce ws = new WSResponce(getContext());
			WSRequest wreq = new WSRequest(Constants.WSUrl + getResourceString(R.string.GetDirectory), "", startDrawing, WSResponce.METHOD_POST);

			// With a user id and a stored month different from now (for example stored 3, now 4),
			// it shows a loading message and starts in the background with TopRecords "0".
			// Otherwise it uses Start with TopRecords "250", or "0" on a refresh.
			if (CommonFunctions.HasValue(GetUserID()) && ((LastExecutedTime == 1 && lastMonth != currentMonth) || (lastMonth != currentMonth)))
			{

				ProcessMessage = getMessage(getContext(), "APP_Loading_dots");
				wreq.SetParameters(new String[]
				{ "SearchName", "Security", "TopRecords" }, new String[]
				{ Search, "7", "0" });
				wreq.SetdatabaseObj(parser);
				ws.AddRequest(wreq);
				ws.StartInBackGround();
			}
			else
			{

				wreq.SetParameters(new String[]
				{ "SearchName", "Security", "TopRecords" }, new String[]
				{ Search, "7", isRefreshCall == false ? "250" : "0" });
				wreq.SetdatabaseObj(parser);
				ws.AddRequest(wreq);
				ws.Start();
			}
		}
	}

	/**
	 * Runs when the request completes. After a successful refresh that left rows, it sets
	 * refreshDir and stores the current month, so later ExecuteEvent calls read local data. It
	 * only does this when the showRefresh resource is true.
	 */
	private RunnableResponce startDrawing = new RunnableResponce()
	{
		public void run()
		{
			if (isSuccess)
			{
				GetMemDirectoryDetailParser directoryDetailParser = new GetMemDirectoryDetailParser(getContext());
				int count = directoryDetailParser.GetCount();
				directoryDetailParser.close();
				// Checked because the fragment may be detached by the time the response arrives.
				if (getContext() != null)
				{
					if (getContext().getResources().getBoolean(R.bool.showRefresh))
					{
						if (count > 0 && isRefreshCall)
						{
							AppSharedPref.putBoolean("refreshDir", true);
							AppSharedPref.putInt("refreshDirMonth", Calendar.getInstance().get(Calendar.MONTH));
						}
					}
				}
			}
			// These resets and the rebind happen whether or not the request succeeded.
			Response = "";
			isRefreshCall = false;
			RebindData();
		}
	};

	public void RebindData()
	{
		// Resetting to -1 makes the tablet highlight and detail pane fall back to the first row.
		lastid = -1;
		GetMemDirectoryDetailParser ep = new GetMemDirectoryDetailParser(getContext());
		adapter = new ListAdapter(getContext(), ep.FetchAll(Search));
		listview.setAdapter(adapter);
		listview.SetNoItemMessage("");
		listview.ShowHideSearchBar(true);
		// For an empty list, the refresh button is hidden and the message depends on whether a
		// term was searched. The search bar stays only while searching, so the term can be
		// changed. On tablets the detail pane is reset with a null id.
		if (adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount() < 1)
		{
			ImageView imgRefresh = (ImageView) getActivity().findViewById(R.id.imgRefresh);
			imgRefresh.setVisibility(View.GONE);
			listview.SetNoItemMessage(CommonFunctions.HasValue(Search) ? getMessage(getContext(), "APP_No_Result") : getMessage(getContext(), "noDirectory"));
			listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
			if (isTablet)
			{
				addview(null);
			}
		}
		else if (isAdded() && getActivity().getResources().getBoolean(R.bool.showRefresh))
		{
			ImageView imgRefresh = (ImageView) getActivity().findViewById(R.id.imgRefresh);
			imgRefresh.setVisibility(View.VISIBLE);
		}

		if (adapter != null)
		{
			if (isTablet)
			{
				// Titleparam is applied to the list on tablets, then the chosen row's detail is
				// reopened.
				listview.setLayoutParams(Titleparam);
				refreshLastView();
			}

		}
	}

	@Override
	public void ShowButtons()
	{
		if (isAdded() && getActivity().getResources().getBoolean(R.bool.showRefresh))
		{
			ImageView imgRefresh = (ImageView) getActivity().findViewById(R.id.imgRefresh);
			imgRefresh.setVisibility(View.VISIBLE);
		}
		super.ShowButtons();
	}

	/**
	 * Reopens a detail for the first row, or for the row at lastid minus 500 (lastid 503 gives
	 * position 3). RebindData resets lastid just before calling this, so from there it always
	 * opens the first row.
	 */
	void refreshLastView()
	{
		if (adapter == null)
		{
			return;
		}
		if (isTablet || inDetail())
		{
			Cursor c = adapter.getCursor();
			if (c != null)
			{
				if (c.moveToFirst())
				{
					if (lastid != -1)
					{
						c.moveToPosition(lastid - 500);
					}
					addview(GetMemDirectoryDetailParser.UserCursorToObj(c).ID);
				}
			}
		}
	}

	/**
	 * Each call opens a new detail fragment for the given id and the current search; on phones the
	 * refresh button is hidden while the detail is shown.
	 */
	void addview(String Item)
	{
		if (!isTablet)
		{
			ImageView imgRefresh = (ImageView) getActivity().findViewById(R.id.imgRefresh);
			imgRefresh.setVisibility(View.GONE);
		}
		ShowDetailView(new DirectoryDetailActivity().newInstance(Item, Search), getMessage(getContext(), "APP_Details"));
	}

	/**
	 * Cursor adapter that is also a SectionIndexer over the "sortcolumn" column, with the sections
	 * "?" and A to Z.
	 */
	class ListAdapter extends CursorAdapter implements SectionIndexer
	{
		AlphabetIndexer mAlphabetIndexer;
		@SuppressWarnings("deprecation")
		public ListAdapter(Context context, Cursor c)
		{

			super(context, c, false);
			// The indexer is built only for a non-empty cursor; without it the section methods
			// return 0 or null.
			if (c != null && c.getCount() > 0)
			{
				mAlphabetIndexer = new AlphabetIndexer(c, c != null ? c.getColumnIndex("sortcolumn") : -1, "?ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				mAlphabetIndexer.setCursor(c);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{

			View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_speaker_item, parent, false);
			return retView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			// The position is read before the cursor is moved to look at the previous row.
			int pos = cursor.getPosition();

			UserInfo DirItem = GetMemDirectoryDetailParser.UserCursorToObj(cursor);

			TextView txtPerson = (TextView) view.findViewById(R.id.txtSpeakerName);
			// The row shows the value GetTextToShow returns, which is the member's FULL_NAME.
			txtPerson.setText(GetTextToShow(DirItem));
			txtPerson.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
			view.setTag(DirItem.ID);

			boolean add = false;
			String GroupCurr = "";

			// A letter header is shown when the row's first sortcolumn character differs from the
			// previous row's, or on the first row. Example: "Adams" then "Baker" puts a "B" header
			// above Baker. moveToNext puts the cursor back on this row before binding continues.
			if (CommonFunctions.HasValue(MainDB.getString(cursor, "sortcolumn")))
			{
				GroupCurr = MainDB.getString(cursor, "sortcolumn").substring(0, 1);

				if (cursor.moveToPrevious())
				{
					String GroupLast = MainDB.getString(cursor, "sortcolumn").substring(0, 1);
					cursor.moveToNext();

					if (!GroupCurr.equals(GroupLast))
					{
						add = true;
					}
				}
				else
				{
					add = true;
				}
			}

			TextView txtHeader = (TextView) view.findViewById(R.id.txtListHeader);
			txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
			view.findViewById(R.id.imageView1).setVisibility(isTablet ? View.GONE : View.VISIBLE);
			if (add)
			{
				txtHeader.setText(GroupCurr);
				txtHeader.setTextColor(MainFragment.brandcolor);
				txtHeader.setVisibility(View.VISIBLE);
			}
			else
			{
				txtHeader.setVisibility(View.GONE);
			}

			// Recycled views get a fresh id on each bind; 500 plus the position is the scheme that
			// lastid and refreshLastView decode.
			view.setId(500 + pos);
			view.setBackgroundColor(Color.TRANSPARENT);

			if (isTablet)
			{
				view.setBackgroundColor(Color.TRANSPARENT);
				// Highlights the selected row, or the first row when nothing is selected yet, and
				// records its id as the selection.
				if (lastid == 500 + pos || (lastid == -1 && pos == 0))
				{
					lastid = view.getId();
					setBackgroundColor(view, R.color.Blue);
				}

			}
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (isTablet)
					{
						// The old highlight is cleared only if that row's view is still on screen.
						if (lastid != -1 && GetMemDirectoryActivity.this.getView().findViewById(lastid) != null)
						{
							GetMemDirectoryActivity.this.getView().findViewById(lastid).setBackgroundColor(Color.TRANSPARENT);
						}
						lastid = v.getId();
						setBackgroundColor(v, R.color.Blue);
					}

					// The tag holds the member ID set during binding.
					String ID = v.getTag().toString();
					addview(ID);
				}
			});
			ChangeImageColor(((ImageView) view.findViewById(R.id.imageView1)));
		}

		String GetTextToShow(UserInfo DirItem)
		{
			String LAST_NAME = DirItem.LAST_NAME;
			String FIRST_NAME = DirItem.FIRST_NAME;
			String FULL_NAME = DirItem.FULL_NAME;
			String DESIGNATION = DirItem.DESIGNATION;
			String Text = FIRST_NAME;
			if (CommonFunctions.HasValue(LAST_NAME))
			{
				if (CommonFunctions.HasValue(Text))
				{
					Text += " ";
				}
				Text += LAST_NAME.trim();
			}
			if (CommonFunctions.HasValue(DESIGNATION))
			{
				if (CommonFunctions.HasValue(Text))
				{
					Text += " ";
				}
				Text += DESIGNATION.trim();
			}

			return FULL_NAME;
		}

		/** Interface SectionIndexer **/
		@Override
		public int getPositionForSection(int sectionIndex)
		{
			return ((mAlphabetIndexer == null) ? 0 : mAlphabetIndexer.getPositionForSection(sectionIndex));
		}

		@Override
		public int getSectionForPosition(int position)
		{
			return ((mAlphabetIndexer == null) ? 0 : mAlphabetIndexer.getSectionForPosition(position));
		}

		@Override
		public Object[] getSections()
		{
			return ((mAlphabetIndexer == null) ? null : mAlphabetIndexer.getSections());
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

	}

}
