/*
 * Draws a one-day timetable: a column of labelled hour rows from AvailStarttime to AvailEndtime,
 * with blocks placed over it by absolute margins in a RelativeLayout. GetView must run first to
 * inflate and find the layouts. SetWeekSet then stores the items, rebuilds the hour rows and calls
 * RefreshView. Sizes come from Row_height, the pixel height of half an hour measured from the
 * first hour row after layout, and from the width of HsItems. RefreshView runs an AsyncTask that
 * turns weekDataPassed into positioned WeekSets in weekDatas, then adds one TextView per block,
 * putting overlapping items side by side in columns.
 */
package com.fenvario.mobile.Events;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.ScrollRooms;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarView
{
	private ScrollRooms HsItems;
	private LinearLayout LLListItems;
	private LinearLayout LLList;
	/**
	 * Row_height is the pixel height of half an hour and stays 0 until measured; Row_Width is the
	 * total width split among the columns.
	 */
	private double Row_height = 0, Row_Width = 0;
	private OnClickListener listner;
	private RelativeLayout relativeLayoutSunday;
	private Context context;
	/**
	 * weekDatas holds the positioned blocks rebuilt by each refresh; weekDataPassed holds the raw
	 * items given to SetWeekSet.
	 */
	public ArrayList<WeekSets> weekDatas = new ArrayList<WeekSets>();

	public ArrayList<WeekSets> weekDataPassed = new ArrayList<WeekSets>();

	/**
	 * Hours shown as a half-open range, so rows exist for hours 0 through 23.
	 */
	private int AvailStarttime = 00, AvailEndtime = 24;
	/**
	 * Block colours for columns after the first; column 0 uses brandcolor.
	 */
	int[] colors = new int[] { Color.MAGENTA, Color.YELLOW, Color.BLUE, Color.RED, Color.GREEN, Color.CYAN };
	int brandcolor;

	public CalendarView(Context context, int brandcolor)
	{
		this.context = context;
		this.brandcolor = brandcolor;
	}

	public View GetView()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.calendarview, null);
		LLListItems = (LinearLayout) view.findViewById(R.id.LLListItems);
		relativeLayoutSunday = (RelativeLayout) view.findViewById(R.id.relativeLayoutSunday);
		LLList = (LinearLayout) view.findViewById(R.id.LLList);
		// Posted so it runs after layout, when the first hour row has a real height; half of it is
		// one half-hour unit, e.g. a 120px row gives 60. If no hour row exists yet, getChildAt
		// returns null, the exception is caught and Row_height stays 0.
		LLList.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (Row_height == 0)
				{
					try
					{
						Row_height = LLList.getChildAt(0).getHeight();
						Row_height = Row_height / 2;
						RefreshView();
					}
					catch (Exception e)
					{

					}
				}
			}
		});
		HsItems = (ScrollRooms) view.findViewById(R.id.HsItems);

		return view;
	}

	public void SetClickListner(OnClickListener listner)
	{
		this.listner = listner;
	}

	void SetWeekSet(ArrayList<WeekSets> weekDatas)
	{
		weekDataPassed = weekDatas;
		RebindView();
		RefreshView();
	}

	void RebindView()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LLList.removeAllViews();
		// One inflated row per hour, labelled on a 12-hour clock: 0 shows "12 AM", 12 shows "12
		// PM" and 13 shows "1 PM".
		for (int i = AvailStarttime; i < AvailEndtime; i++)
		{
			View v = inflater.inflate(R.layout.appointment_item, null);
			LinearLayout LLAppointment = (LinearLayout) v.findViewById(R.id.LLAppointment);
			LLAppointment.addView(addLine());
			TextView txtTime = (TextView) v.findViewById(R.id.textView12am);
			if (i >= 12)
			{
				txtTime.setText(((i % 12 == 0) ? 12 : i % 12) + " PM");
			}
			else
			{
				txtTime.setText(((i % 12 == 0) ? 12 : i % 12) + " AM");
			}

			LLList.addView(v);
		}
	}

	void RefreshView()
	{
		try
		{
			LLListItems.removeAllViews();
			// The block area is made as tall as the whole range, getMatginTop(24), which is 48
			// half-hour units, and its current width is read as the width to divide among columns.
			HsItems.getLayoutParams().height = getMatginTop(AvailEndtime);
			Row_Width = HsItems.getWidth();
			LinearLayout lay = new LinearLayout(context);
			lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			LLListItems.addView(lay);
			// Blocks are computed in doInBackground and added to the layout in onPostExecute.
			new LoadViewsInToWeekView().execute("");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	int GetColumns()
	{
		int Col = 0;
		// All columns come from one pass. The result is the highest column plus one, and at least 1.
		for (int c : GetWeekSetColumns(weekDataPassed.size() - 1))
		{
			if (c > Col)
				Col = c;
		}
		// E.g. columns 0, 1, 2 give 3, and an empty list gives GetWeekSetColumns(-1), an empty
		// array, so max(0 + 1, 1) = 1.
		return Math.max(Col + 1, 1);
	}

	// Column of an item: lowest column not used by an earlier item whose time range covers its start
	int GetWeekSetIndex(int Curr)
	{
		// Recomputes the columns of every item from 0 to Curr on each call and returns the last
		// one.
		return GetWeekSetColumns(Curr)[Curr];
	}

	// Columns of the items 0 to Curr
	int[] GetWeekSetColumns(int Curr)
	{
		int[] cols = new int[Curr + 1];
		for (int j = 0; j <= Curr; j++)
		{
			// Each item starts at column 0 and moves right while an earlier item in that column
			// has start <= this start < its end; after each move the scan restarts over all
			// earlier items. Example: A 9-11, B 10-12, C 10:30-11 in that order give A 0, B 1 (10
			// lies in A), C 2 (10.5 lies in A, then in B). Only earlier items are checked, so the
			// result depends on list order.
			int c = 0;
			boolean taken = true;
			while (taken)
			{
				taken = false;
				for (int i = 0; i < j; i++)
				{
					if (cols[i] == c
							&& getWeekSetStartTIme(weekDataPassed.get(j)) >= getWeekSetStartTIme(weekDataPassed.get(i))
							&& getWeekSetStartTIme(weekDataPassed.get(j)) < getWeekSetEndTIme(weekDataPassed.get(i)))
					{
						taken = true;
						c++;
						break;
					}
				}
			}
			cols[j] = c;
		}
		return cols;
	}

	double getWeekSetStartTIme(WeekSets WO)
	{
		return GetDoubleTime(WO.Start);
	}

	double getWeekSetEndTIme(WeekSets WO)
	{
		return GetDoubleTime(WO.End);
	}

	double GetDoubleTime(Date Time)
	{
		Calendar cTime = Calendar.getInstance();
		cTime.setTime(Time);
		// Hour plus minutes as a fraction, e.g. 10:30 gives 10.5 and 9:20 about 9.333; seconds and
		// the date are ignored.
		double time = cTime.get(Calendar.HOUR_OF_DAY);
		if (cTime.get(Calendar.MINUTE) > 0)
			time += (cTime.get(Calendar.MINUTE) / 60.0f);
		return time;
	}

	public class LoadViewsInToWeekView extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(String... params)
		{
			// A new list is built on each run so blocks from an earlier refresh are not kept.
			weekDatas = new ArrayList<WeekSets>();
			for (int i = 0; i < weekDataPassed.size(); i++)
			{
				WeekSets week = weekDataPassed.get(i);

				// addWeekData drops items whose end is not after their start, so weekDatas can
				// hold fewer entries than weekDataPassed.
				addWeekData(week.Start, week.End, GetWeekSetIndex(i), week.isFree, week.Text, week.Tag);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String str)
		{
			relativeLayoutSunday.removeAllViews();

			for (int k = 0; k < weekDatas.size(); k++)
			{
				WeekSets weekToDay = weekDatas.get(k);
				relativeLayoutSunday.addView(getButtonToLayout(weekToDay));
			}
		}
	}

	public TextView getButtonToLayout(WeekSets item)
	{
		int OtherMargin = CommonFunctions.convertDpToPixel(1.5f, context);
		item.buttonHight = item.buttonHight;
		// Each column gets an equal share of the width, and the left margin is the column index
		// times that share, e.g. 600px over 3 columns puts column 2 at 400px.
		int ButtonWidth = (int) (Row_Width / GetColumns());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ButtonWidth, item.buttonHight);
		params.setMargins(item.index * ButtonWidth, item.topMargin, 0, 0);
		TextView button = CommonFunctions.getCoustomTextviewRegular(context);
		button.setPadding(OtherMargin * 2, 0, OtherMargin * 2, OtherMargin * 2);
		if (item.isEnabled)
		{
			button.setTag(item.Tag);
			button.setText(item.Text);
			button.setGravity(Gravity.CENTER);
			if (listner != null)
				button.setOnClickListener(listner);
			if (item.isFree)
				button.setBackgroundColor(Color.TRANSPARENT);
			else
			{
				// Busy blocks are 1.5dp narrower so neighbouring columns show a gap, and are
				// coloured brandcolor in column 0 and otherwise from colors cycling from column 1,
				// e.g. column 7 uses colors[0].
				params = new RelativeLayout.LayoutParams(ButtonWidth - OtherMargin, item.buttonHight);
				params.setMargins(item.index * ButtonWidth, item.topMargin, 0, 0);
				GradientDrawable shape = getShape(item.index == 0 ? brandcolor : colors[(item.index - 1) % colors.length]);
				if (Build.VERSION.SDK_INT >= 16)
					button.setBackground(shape);
				else
					button.setBackgroundDrawable(shape);
			}
		}
		else
		{
			// Disabled blocks, such as those addDisableView creates, get a translucent grey
			// background with no text, tag or click handler.
			button.setBackgroundColor(Color.parseColor("#70787878"));
		}
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		button.setLayoutParams(params);
		return button;
	}

	// Each hour spans two half-hour rows
	public int getMatginTop(double startTime)
	{
		// Two half-hour units per hour from AvailStarttime, e.g. 9.5 with Row_height 40 gives 19 ×
		// 40 = 760px.
		double subHigth = ((startTime - AvailStarttime) * 2);
		return (int) (Row_height * subHigth);
	}

	void addWeekData(Date StartDate, Date EndDate, int Index, boolean isFree, String Text, Object Tag)
	{
		double Starttime = GetDoubleTime(StartDate);
		double endtime = GetDoubleTime(EndDate);
		// An end at exactly midnight reads as 0, so it becomes 24 to reach the bottom of the day,
		// e.g. 22:00 to 00:00 becomes 22 to 24.
		if (endtime == 0)
			endtime = 24;

		if (endtime - Starttime > 0)
		{
			WeekSets W = getWeekObj(Starttime, endtime);
			W.Start = StartDate;
			W.End = EndDate;
			W.index = Index;
			W.isFree = isFree;
			W.Text = Text;
			W.Tag = Tag;

			weekDatas.add(W);
		}

	}

	WeekSets getWeekObj(double StartTime, double EndTime)
	{
		int topMargin = getMatginTop(StartTime);
		// The height is the difference of the two top offsets, so a 9:00 to 10:30 block with
		// Row_height 40 is 840 - 720 = 120px tall.
		int buttonHight = getMatginTop(EndTime) - getMatginTop(StartTime);
		WeekSets W = new WeekSets();
		W.topMargin = topMargin;
		W.buttonHight = buttonHight;
		return W;
	}

	void addDisableView(Date StartDate, Date EndDate, int Index)
	{
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();

		start.setTime(StartDate);
		end.setTime(EndDate);

		// Unlike GetDoubleTime, any minutes round the hour up to the half hour, e.g. 8:10 becomes
		// 8.5; an end of 0:00 becomes 24.
		double Starttime = start.get(Calendar.HOUR_OF_DAY);
		if (start.get(Calendar.MINUTE) > 0)
			Starttime += 0.5;
		double endtime = end.get(Calendar.HOUR_OF_DAY);
		if (end.get(Calendar.MINUTE) > 0)
			endtime += 0.5;
		else if (endtime == 0)
			endtime = 24;

		// first part
		if (Starttime - AvailStarttime > 0)
		{
			// Greys out the span before the start and the span after the end in the given column,
			// each only when it is non-empty.
			WeekSets W = getWeekObj(AvailStarttime, Starttime);
			W.index = Index;
			W.isEnabled = false;
			weekDatas.add(W);
		}

		// second part
		if (AvailEndtime - endtime > 0)
		{
			WeekSets W = getWeekObj(endtime, AvailEndtime);
			W.index = Index;
			W.isEnabled = false;
			weekDatas.add(W);
		}
	}

	public View addLine()
	{
		LinearLayout llLine = new LinearLayout(context);
		llLine.setOrientation(LinearLayout.VERTICAL);
		llLine.setLayoutParams(new LinearLayout.LayoutParams(CommonFunctions.convertDpToPixel(1.5f, context),
				LinearLayout.LayoutParams.MATCH_PARENT));
		llLine.setBackgroundColor(Color.GRAY);
		return llLine;
	}

	GradientDrawable getShape(int color)
	{
		// Rounded rectangle with 2dp corners, the given fill and a 1dp black border.
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		int R = CommonFunctions.convertDpToPixel(2, context);
		int S = CommonFunctions.convertDpToPixel(1, context);
		shape.setCornerRadii(new float[] { R, R, R, R, R, R, R, R });
		shape.setColor(color);
		shape.setStroke(S, Color.BLACK);
		return shape;
	}
}
