package com.fenvario.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MemberMessagesDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;

import java.util.Date;

/**
 * Alerts module (2). Lists the alerts, announcements and pending appointment requests that
 * HomeScreen.getUserAlerts (GetMemberAlerts) keeps in MemberMessagesDB, newest first. Unread rows
 * are bold; tapping a row shows it and marks it read.
 */
public class AlertActivity extends MainFragment {
	private ListView listAlerts;
	private TextView txtMessage;
	private AlertAdapter adapter;

	/**
	 * Runs after a fetch this screen started itself, so only the list is redrawn.
	 */
	private RunnableResponce refreshAlerts = new RunnableResponce() {
		@Override
		public void run() {
			Bind();
		}
	};

	/**
	 * Sets the arguments on this instance and returns it. A push notification passes the alert
	 * number in USERID (see SendNotification.createNotification) and its ALERT_TYPE, and that
	 * alert is opened once the list is shown. Both may be empty.
	 */
	public AlertActivity newInstance(String USERID, String AlertType) {
		Bundle bundle = new Bundle();
		bundle.putString("USERID", USERID);
		bundle.putString("AlertType", AlertType);
		setArguments(bundle);
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Alerts");
		View v = inflater.inflate(R.layout.alert_activity, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Rows set their own text sizes in bindView.
		ChangeFontSize = false;
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listAlerts = (ListView) view.findViewById(R.id.listAlerts);
		txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		listAlerts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Cursor c = (Cursor) adapter.getItem(position);
				ShowAlertDetail(MainDB.getString(c, "ALERT_NUM"), MainDB.getString(c, "ALERT_TYPE"));
			}
		});

		// A view rebuilt from the back stack needs a new adapter; the old one's cursor is closed.
		if (adapter != null)
			adapter.changeCursor(null);
		adapter = null;
		Bind();

		// The alert of a tapped notification opens only once; the arguments are cleared so a
		// rebuilt view does not open it again.
		if (getArguments() != null) {
			String ALERT_NUM = getArguments().getString("USERID");
			String ALERT_TYPE = getArguments().getString("AlertType");
			getArguments().putString("USERID", "");
			if (CommonFunctions.HasValue(ALERT_NUM) && CommonFunctions.HasValue(ALERT_TYPE))
				ShowAlertDetail(ALERT_NUM, ALERT_TYPE);
		}

		// A callback of its own keeps getUserAlerts from also syncing the Connect counts.
		if (CommonFunctions.checkNetworkRechability(getContext()) && getHomeInstance() != null)
			getHomeInstance().getUserAlerts(refreshAlerts);
	}

	@Override
	public void performOncreate() {

	}

	/**
	 * Called by HomeScreen once getUserAlerts has stored the server's alerts: the list is drawn
	 * again from MemberMessagesDB.
	 */
	public void callWsWhenNetAvail() {
		Bind();
	}

	/**
	 * SendNotification has already stored the pushed alert, so the list only needs redrawing.
	 */
	@Override
	public void onPushNotificationReceive(String Type) {
		Bind();
		super.onPushNotificationReceive(Type);
	}

	private void Bind() {
		if (listAlerts == null || getContext() == null)
			return;
		MemberMessagesDB mdb = new MemberMessagesDB(getContext());
		Cursor c = mdb.MemberMessagesSearch(false);
		mdb.close();

		if (adapter == null) {
			adapter = new AlertAdapter(getContext(), c);
			listAlerts.setAdapter(adapter);
		} else {
			// changeCursor closes the previous cursor.
			adapter.changeCursor(c);
		}

		if (c == null || c.getCount() == 0) {
			txtMessage.setText(getMessage(getContext(), "noRecord"));
			txtMessage.setVisibility(View.VISIBLE);
		} else {
			txtMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the stored alert with this number and type, marks it read, and refreshes the list
	 * and the unread counts. Nothing is shown when it is not stored.
	 */
	private void ShowAlertDetail(String ALERT_NUM, String ALERT_TYPE) {
		MemberMessagesDB mdb = new MemberMessagesDB(getContext());
		Cursor c = mdb.MemberMessagesFetch(ALERT_NUM, ALERT_TYPE);
		String title = null, desc = null;
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			title = MainDB.getString(c, "ALERT_TITLE");
			desc = MainDB.getString(c, "ALERT_DESC");
		}
		mdb.cursorDeactivate(c);

		if (title != null) {
			mdb.UpdateFlag(ALERT_NUM);

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(Html.fromHtml(title));
			builder.setMessage(Html.fromHtml(CommonFunctions.unescapeString(desc).replace("\n", "<br />")));
			builder.setNeutralButton(getMessage(getContext(), "APP_OK"), null);
			builder.show();

			Bind();
			if (getHomeInstance() != null)
				getHomeInstance().showAlertCount();
		}
		mdb.close();
	}

	private class AlertAdapter extends CursorAdapter {

		private AlertAdapter(Context context, Cursor c) {
			super(context, c, false);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			int padding = CommonFunctions.convertDpToPixel(10, context);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(padding, padding, padding, padding);

			TextView txtTitle = new TextView(context);
			txtTitle.setTextColor(context.getResources().getColor(R.color.textColor));
			row.addView(txtTitle);

			TextView txtDate = new TextView(context);
			txtDate.setTextColor(context.getResources().getColor(R.color.feed_duration_color));
			row.addView(txtDate);

			row.setTag(new TextView[]{txtTitle, txtDate});
			return row;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView[] views = (TextView[]) view.getTag();
			TextView txtTitle = views[0];
			TextView txtDate = views[1];

			txtTitle.setText(Html.fromHtml(MainDB.getString(cursor, "ALERT_TITLE")));
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
			// ISREAD is "true"/"false", or 1/0 as the server sends it.
			txtTitle.setTypeface(null, MainDB.getBoolean(cursor, "ISREAD") ? Typeface.NORMAL : Typeface.BOLD);

			Date sent = MainDB.getDate(cursor, "SENT_DATE");
			txtDate.setText(sent != null ? CommonFunctions.convertDateToString(getCurrentDateFormat() + " " + getCurrentHourFormat(), sent) : "");
			txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) - 2);
		}
	}
}
