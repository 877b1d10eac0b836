/*
 * Builds a month grid of day cells for a list or grid view, with blank cells before the first day
 * so that day 1 falls under its weekday column. The constructor moves the month to its first day,
 * records the current date, and calls refreshDays to fill the days array. getView then sizes each
 * cell to a seventh of the screen. It puts a dot background on dates found in the event list,
 * highlights today when it has no event, and shows Sundays in red.
 */
package com.fenvario.mobile.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarAdapter extends BaseAdapter {
	/**
	 * Column the grid starts on; refreshDays sizes the array and counts the leading blanks from
	 * this value, so 0 gives a Sunday-first grid.
	 */
	static final int FIRST_DAY_OF_WEEK = 0; // Sunday = 0, Monday = 1

	private Activity mContext;
	private Calendar month;
	private Calendar selectedDate;
	public String[] days;
	private ArrayList<String> items;
	private ArrayList<String> EventsDate;

	public CalendarAdapter(Activity c, Calendar monthCalendar,
			ArrayList<String> EventsDate) {
		month = monthCalendar;
		// Taken once at construction, so "today" stays fixed for this adapter's life and is only
		// used to pick the highlighted cell.
		selectedDate = Calendar.getInstance();
		mContext = c;
		// This changes the caller's Calendar in place; refreshDays relies on it, because
		// DAY_OF_WEEK must give the weekday of the 1st.
		month.set(Calendar.DAY_OF_MONTH, 1);
		this.items = new ArrayList<String>();
		this.EventsDate = EventsDate;
		refreshDays();

	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	// create a new view for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		TextView dayView;

		if (convertView == null) { // if it's not recycled, initialize some
									// attributes
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_item, null);
		}

		// The activity passed to the constructor must be a HomeScreen, or these casts throw
		// ClassCastException.
		int Scrwidth = CommonFunctions.getScreenWidth((HomeScreen) mContext);
		int ScrHeight = CommonFunctions.getScreenHeight((HomeScreen) mContext);

		// Cells are square; on a 1080 px wide phone each is 1080 / 7 = 154 px, while tablets first
		// subtract 250 dp from the shorter screen side.
		if (!CommonFunctions.isTablet(mContext)) {
			int width = Scrwidth / 7;
			v.setLayoutParams(new AbsListView.LayoutParams(width, width));
		} else {
			int minVal = Math.min(Scrwidth, ScrHeight);
			int width = (minVal - CommonFunctions.convertDpToPixel(
					250, mContext)) / 7;
			v.setLayoutParams(new AbsListView.LayoutParams(width, width));
		}
		dayView = (TextView) v.findViewById(R.id.date);

		dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (CommonFunctions
				.isTablet(mContext) ? Constants.TabletFontSize
				: Constants.FontSize));

		dayView.setBackgroundColor(Color.TRANSPARENT);
		// Blank padding cells before day 1 show nothing and take no clicks.
		if (days[position].equals("")) {
			dayView.setClickable(false);
			dayView.setFocusable(false);
		} else {
			Calendar dateSel = Calendar.getInstance();
			// Copying the month keeps its year and month, so only the day changes to this cell's
			// number.
			dateSel.setTime(month.getTime());
			dateSel.set(Calendar.DAY_OF_MONTH,
					Integer.parseInt(days[position]));
			// The match is by exact string, so event dates must be stored as zero-padded
			// MM/dd/yyyy to be found.
			if (EventsDate
					.contains(CommonFunctions.convertDateToString(
							"MM/dd/yyyy", dateSel.getTime()))) {
				dayView.setBackgroundResource(R.drawable.dot_unsel);
				if (month.get(Calendar.YEAR) == selectedDate
						.get(Calendar.YEAR)
						&& month.get(Calendar.MONTH) == selectedDate
								.get(Calendar.MONTH)) {
					if (days[position].equals(selectedDate.get(Calendar.DAY_OF_MONTH) + "")) {
					}

				}

			} else {
				// Today's highlight is only applied when the day has no event, since the event dot
				// takes precedence.
				if (month.get(Calendar.YEAR) == selectedDate
						.get(Calendar.YEAR)
						&& month.get(Calendar.MONTH) == selectedDate
								.get(Calendar.MONTH)) {
					if (days[position].equals(selectedDate.get(Calendar.DAY_OF_MONTH) + "")) {
						dayView.setBackgroundResource(R.drawable.item_background);
					}
				}
			}

			if (dateSel.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				dayView.setTextColor(mContext.getResources().getColor(
						R.color.red));
			}

		}
		dayView.setText(days[position]);

		// create date string for comparison
		String date = days[position];

		if (date.length() == 1) {
			date = "0" + date;
		}
		String monthStr = "" + (month.get(Calendar.MONTH) + 1);
		if (monthStr.length() == 1) {
			monthStr = "0" + monthStr;
		}

		return v;
	}

	public void refreshDays() {
		// clear items
		items.clear();

		int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Ranges from 1 (Sunday) to 7 (Saturday).
		int firstDay = month.get(Calendar.DAY_OF_WEEK);

		// figure size of the array
		if (firstDay == 1) {

			days = new String[lastDay + (FIRST_DAY_OF_WEEK * 6)];
		}

		else {
			// A 31-day month starting on Wednesday (firstDay 4) gives 31 + 4 - 1 = 34 cells.
			days = new String[lastDay + firstDay - (FIRST_DAY_OF_WEEK + 1)];
		}

		int j = FIRST_DAY_OF_WEEK;

		// populate empty days before first real day
		if (firstDay > 1) {
			// This blanks indices 0 to firstDay - 1, one more than needed; the fill loop below
			// starts at j - 1 and overwrites the last blank with day 1, leaving 3 blanks for a
			// Wednesday start.
			for (j = 0; j < firstDay - FIRST_DAY_OF_WEEK; j++) {
				days[j] = "";
			}
		} else {
			for (j = 0; j < FIRST_DAY_OF_WEEK * 6; j++) {
				days[j] = "";
			}
			// Setting j to 1 makes the fill loop start at index 0, so a month starting on Sunday
			// has no blanks.
			j = FIRST_DAY_OF_WEEK * 6 + 1; // sunday => 1, monday => 7
		}

		// populate days
		int dayNumber = 1;
		for (int i = j - 1; i < days.length; i++) {
			days[i] = "" + dayNumber;
			dayNumber++;
		}
	}

}
