/*
 * Backs the side menu list with rows built in code instead of inflated from a layout. setItems,
 * setActivePosition, ChangeColor and Rebind each change state and then call notifyDataSetChanged,
 * and the list then calls getView again for its visible rows. getView reuses a row and its
 * RowHolder when the list hands one back, and createRow builds a new one otherwise. The badge
 * counts start at 0 and change only when Rebind runs, so no badge shows before the first Rebind
 * call.
 */
package com.fenvario.mobile.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MemberMessagesDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.ImgLoader;
import com.fenvario.mobile.utility.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * The left menu: one row per Item with its icon, its title and, for Alerts and Connect, a count
 * badge. The active row's title is drawn in the selector color.
 */
public class MenuAdapter extends BaseAdapter {

	/**
	 * Told about the row view of the active position each time it is bound. The context passed
	 * to the constructor is used as the listener when it implements this.
	 */
	public interface MenuListener {
		/**
		 * Called from getView on every bind of the active row, including each redraw after
		 * notifyDataSetChanged, so it may run many times for the same position.
		 */
		void onActiveViewChanged(View v);
	}

	/**
	 * Compared with Item.mModule in getView; only rows whose module matches one of these two
	 * values get a badge.
	 */
	private static final int MODULE_ALERTS = 2;
	private static final int MODULE_CONNECT = 14;

	private Context mContext;
	private List<Item> mItems;
	private MenuListener mListener;
	/**
	 * -1 matches no position, so no row is drawn as active until setActivePosition is called.
	 */
	private int mActivePosition = -1;
	private int mSelectorColor;
	private int mAlertCount = 0;
	private int mConnectCount = 0;

	public MenuAdapter(Context context, List<Item> items) {
		mContext = context;
		// A null list becomes an empty one, so getCount and getItem never read a null list.
		mItems = items != null ? items : new ArrayList<Item>();
		mSelectorColor = context.getResources().getColor(R.color.md__textselcolor);
		if (context instanceof MenuListener)
			mListener = (MenuListener) context;
	}

	public void setItems(List<Item> items) {
		mItems = items != null ? items : new ArrayList<Item>();
		notifyDataSetChanged();
	}

	/**
	 * Sets the color of the active row's title.
	 */
	public void ChangeColor(int color) {
		mSelectorColor = color;
		notifyDataSetChanged();
	}

	public void setActivePosition(int position) {
		mActivePosition = position;
		notifyDataSetChanged();
	}

	public int getActivePosition() {
		return mActivePosition;
	}

	/**
	 * Re-reads the badge counts: Alerts shows the unread member messages, Connect the pending
	 * requests plus new messages, plus the HigherLogic unread and request counts when licensed.
	 */
	public void Rebind(boolean isHigherLogicLicenced) {
		// Each database is opened, read and closed before the next one is opened. Example: 3
		// requests, 2 new messages, an unread text of "4" and a request text of "x" give a Connect
		// count of 3 + 2 + 4 + 0 = 9.
		MemberMessagesDB m = new MemberMessagesDB(mContext);
		mAlertCount = m.MemberUnreadMemberMessageCount();
		m.close();

		RequestsDB rdb = new RequestsDB(mContext);
		int connect = rdb.GetRequestCount();
		rdb.close();

		MessagesDB mdb = new MessagesDB(mContext);
		connect += mdb.GetNewMessageCount();
		mdb.close();

		if (isHigherLogicLicenced) {
			connect += toInt(AppSharedPref.getHLUnReadMessageCount());
			connect += toInt(AppSharedPref.getHlRequestCount());
		}
		mConnectCount = connect;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	/**
	 * Returns null for a position outside the list.
	 */
	@Override
	public Item getItem(int position) {
		if (position < 0 || position >= mItems.size())
			return null;
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		// A recycled row still shows the last item bound to it, so every field below is set on
		// each bind, whatever its earlier value.
		if (convertView == null) {
			holder = new RowHolder();
			convertView = createRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}

		Item item = getItem(position);
		boolean active = position == mActivePosition;

		holder.txtTitle.setText(item != null ? item.mTitle : "");
		holder.txtTitle.setTextColor(active ? mSelectorColor
				: mContext.getResources().getColor(R.color.textColor));
		holder.txtTitle.setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
		holder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				CommonActivity.isTablet ? Constants.TabletFontSize : Constants.FontSize);

		String icon = item != null ? item.mIconPath : null;
		// When there is no icon, the previous image is cleared and the view is set to GONE. This
		// stops a recycled row from showing another item's icon and moves the title to the left
		// edge.
		if (CommonFunctions.HasValue(icon) && ImgLoader.getInstance().isInited()) {
			holder.imgIcon.setVisibility(View.VISIBLE);
			ImgLoader.getInstance().displayImage(icon, holder.imgIcon);
		} else {
			holder.imgIcon.setImageDrawable(null);
			holder.imgIcon.setVisibility(View.GONE);
		}

		// Rows of any other module keep the count at 0, which hides the badge.
		int count = 0;
		if (item != null && item.mModule == MODULE_ALERTS)
			count = mAlertCount;
		else if (item != null && item.mModule == MODULE_CONNECT)
			count = mConnectCount;
		if (count > 0) {
			// Concatenating with "" passes a String, because TextView.setText(int) would treat the
			// count as a resource id.
			holder.txtCount.setText("" + count);
			holder.txtCount.setVisibility(View.VISIBLE);
		} else {
			holder.txtCount.setText("");
			holder.txtCount.setVisibility(View.GONE);
		}

		if (active && mListener != null)
			mListener.onActiveViewChanged(convertView);

		return convertView;
	}

	private static class RowHolder {
		ImageView imgIcon;
		TextView txtTitle;
		TextView txtCount;
	}

	/**
	 * Builds a row: icon, title filling the width, count badge.
	 */
	private View createRow(RowHolder holder) {
		int pad = dp(12);

		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		holder.imgIcon = new ImageView(mContext);
		holder.imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
		iconParams.rightMargin = pad;
		row.addView(holder.imgIcon, iconParams);

		holder.txtTitle = new TextView(mContext);
		holder.txtTitle.setSingleLine(true);
		// A width of 0 with weight 1 lets the title take whatever width the icon and badge leave.
		row.addView(holder.txtTitle, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		holder.txtCount = new TextView(mContext);
		holder.txtCount.setTextColor(Color.WHITE);
		holder.txtCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		holder.txtCount.setGravity(Gravity.CENTER);
		holder.txtCount.setMinWidth(dp(22));
		holder.txtCount.setPadding(dp(6), dp(2), dp(6), dp(2));
		GradientDrawable badge = new GradientDrawable();
		badge.setColor(mContext.getResources().getColor(R.color.red));
		// The radius is half of the 22dp minimum width, so a one-digit badge gets fully rounded
		// ends.
		badge.setCornerRadius(dp(11));
		holder.txtCount.setBackgroundDrawable(badge);
		holder.txtCount.setVisibility(View.GONE);
		row.addView(holder.txtCount, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		return row;
	}

	private int dp(float value) {
		// applyDimension returns a float, and the cast drops the fraction. For example, 22dp at
		// density 1.33 gives 29.26, which becomes 29 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}

	/**
	 * The HigherLogic counts are stored as text; anything not a number counts as 0.
	 */
	private static int toInt(String value) {
		try {
			// The value is trimmed first, so " 5 " parses to 5, while "5a" throws and gives 0.
			return CommonFunctions.HasValue(value) ? Integer.parseInt(value.trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
