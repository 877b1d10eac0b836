/*
 * Shows an event's attendees as an alphabetically sectioned list inside the event detail screen.
 * On first open (lastid of -1) performOncreate requests the event's attendees from the web service
 * with an AttendeesDB object attached. The startAttendees callback then fills the list from the
 * local table through SearchAtt. Searches and returns from a detail view reuse the stored rows
 * without a new request. The inner ListAdapter binds each row, draws a letter header where the
 * first letter of sortcolumn changes, and opens the attendee's detail view on tap, saving the
 * scroll position in lastid.
 */
package com.fenvario.mobile.Events;

import android.content.Context;
import android.database.Cursor;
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
import com.fenvario.mobile.Databases.AttendeesDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.Attendees;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;

public class AttendeesActivity extends BaseEventDetailFragment implements View.OnLongClickListener
{
	private ListAdapter adapter;
	private Attendees att;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Attendees - " + GetEventCode());
		SubModule = "Attendee";

		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);

		View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setHeader(Header);
	}

	@Override
	public LinearLayout GetListParantView()
	{
		return (LinearLayout) getView().findViewById(R.id.LLlist);
	}

	@Override
	public LinearLayout GetTabView()
	{
		return (LinearLayout) getView().findViewById(R.id.llHeader);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Passed to WSResponce as the runnable for the request, it loads the unfiltered list by
	 * searching with an empty string.
	 */
	private RunnableResponce startAttendees = new RunnableResponce()
	{
		public void run()
		{
			SearchAtt("");
		}
	};

	public void ExecuteAttendees()
	{
		AttendeesDB adb = new AttendeesDB(getContext());
		adb.DeleteAllBeforeInsert = true;
		adb.ChangeEndTag("DIS_APP_GET_EVENT_MORE_ATTENDEES_SPResult");
		// Posts MeetingCode set to the event code; the DB object given to SetdatabaseObj carries
		// the delete-before-insert flag and the end tag set just above.
		new WSResponce(Constants.WSUrl + getResourceString(R.string.GetAttendees, this), GetEventCode() + "Attendees", new String[] { "MeetingCode" },
				new String[] { GetEventCode() }, startAttendees, WSResponce.METHOD_POST, getContext()).SetdatabaseObj(adb).Start();
	}

	void SearchAtt(String Search)
	{
		AttendeesDB db = new AttendeesDB(getContext());
		// A new adapter is built on every call from the cursor db.Search returns for the given
		// text; an empty string is the unfiltered case used after a download.
		adapter = new ListAdapter(getContext(), db.Search(Search));
		listview.setAdapter(adapter);
		listview.SetNoItemMessage("");
		listview.ShowHideSearchBar(true);

		// With at least one row, the saved scroll position is restored, and -1 (nothing saved)
		// becomes the top. With no rows, the message tells a search that found nothing apart from
		// an empty list, and the search bar stays visible only while search text exists.
		if (adapter != null && adapter.getCursor() != null && adapter.getCursor().getCount() >= 1)
		{
			if (lastid == -1)
			{
				lastid = 0;
			}
			listview.setSelection(lastid);
		}
		else
		{
			listview.SetNoItemMessage(CommonFunctions.HasValue(Search) ? getMessage(getContext(), "APP_No_Result") : getMessage(getContext(), "noRecord"));
			listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
		}
	}

	@Override
	public void performOncreate()
	{
		ChangeFontSize = false;
		GetTabView().setVisibility(View.GONE);

		// lastid of -1 means the list was never shown or a search reset it, so the attendees are
		// downloaded; any other value means a return from a detail view, so the stored rows and
		// the previous Search text are shown again without a request.
		if (lastid == -1)
			ExecuteAttendees();
		else
			SearchAtt(Search);
	}

	@Override
	public void PerformListSearch(String Search, boolean Clear)
	{
		// Resetting lastid makes the new results start at the top instead of at the position saved
		// before opening a detail view.
		lastid = -1;
		SearchAtt(Search);
		super.PerformListSearch(Search, Clear);
	}

	@Override
	public boolean onLongClick(View v)
	{
		switch (v.getId())
		{
		case R.id.OrgPhone:
			showCallDialog(att.FULL_NAME, att.COMPANY, att.PHONE, "", att.EMAIL);
			break;
		case R.id.txtEmail:
			showEmailDialog(att.FULL_NAME, att.COMPANY, att.PHONE, "", att.EMAIL);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Cursor-backed adapter whose sections are "?" plus A to Z, indexed on the sortcolumn column
	 * so a section index can jump to a letter.
	 */
	public class ListAdapter extends CursorAdapter implements SectionIndexer
	{
		private String sections = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		AlphabetIndexer mAlphabetIndexer;

		public ListAdapter(Context context, Cursor c)
		{
			super(context, c, false);
			// The indexer exists only for a non-empty cursor; when it is null the SectionIndexer
			// methods below return position 0, section 0 and no sections.
			if (c != null && c.getCount() > 0)
			{
				mAlphabetIndexer = new AlphabetIndexer(c, c != null ? c.getColumnIndex("sortcolumn") : -1, sections);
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
		public int getPositionForSection(int sectionIndex)
		{
			return mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getPositionForSection(sectionIndex);
		}

		@Override
		public int getSectionForPosition(int position)
		{
			return mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections()
		{
			return mAlphabetIndexer == null ? null : mAlphabetIndexer.getSections();
		}

		@Override
		public long getItemId(int arg0)
		{
			// Every row reports id 0; the attendee ID travels in the row's view tag instead.
			return 0;
		}

		@Override
		public void bindView(View rowView, Context context, Cursor cursor)
		{
			int pos = cursor.getPosition();
			TextView txtSpeakerName = (TextView) rowView.findViewById(R.id.txtSpeakerName);

			Attendees attendees = AttendeesDB.cursorToObj(cursor);
			rowView.findViewById(R.id.imgConnect).setVisibility(View.GONE);
			txtSpeakerName.setText(attendees.FULL_NAME);
			txtSpeakerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);

			// The tag carries the attendee ID that the click handler passes to AttendeeDetail, and
			// the view id is 500 plus the cursor position, e.g. 503 for the fourth row.
			rowView.setTag(attendees.ID);
			rowView.setId(500 + pos);
			TextView txtHeader = (TextView) rowView.findViewById(R.id.txtListHeader);
			boolean add = false;
			String GroupCurr = "";

			// The group is the upper-cased first character of sortcolumn, and a character outside
			// the section string becomes "#", e.g. "Adams" gives "A" and "3M" gives "#".
			String sortBy = MainDB.getString(cursor, "sortcolumn");
			if (CommonFunctions.HasValue(sortBy))
				GroupCurr = CommonFunctions.convertStringToUpperCase(sortBy.trim().substring(0, 1));

			if (!sections.contains(GroupCurr))
				GroupCurr = "#";
			// Show the letter header only when the group differs from the previous row
			if (cursor.moveToPrevious())
			{
				// The previous row's group is derived the same way, then the cursor is moved back
				// to the row being bound; rows "Adams", "allen", "Baker" show headers A, none, B.
				String GroupLast = MainDB.getString(cursor, "sortcolumn");
				if (CommonFunctions.HasValue(GroupLast))
					GroupLast = CommonFunctions.convertStringToUpperCase(GroupLast.trim().substring(0, 1));
				else
					GroupLast = "";

				if (!sections.contains(GroupLast))
					GroupLast = "#";
				cursor.moveToNext();

				if (!GroupCurr.equals(GroupLast))
					add = true;
			}
			else
			{
				// The move fails when there is no previous row, so the first row always shows its
				// header.
				add = true;
			}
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

			rowView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (v.getTag() != null)
					{
						String ID = v.getTag().toString();
						// The first visible position is saved so that performOncreate and
						// SearchAtt restore the scroll position when the list is shown again.
						lastid = listview.getFirstVisiblePosition();
						ShowDetailView(new AttendeeDetail().newInstance(ID), Header);
					}
				}
			});
			ChangeImageColor(((ImageView) rowView.findViewById(R.id.imageView1)));
		}
	}
}
