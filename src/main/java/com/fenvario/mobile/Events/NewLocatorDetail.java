package com.fenvario.mobile.Events;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.LocEventInfo;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

/**
 * Detail of one event found by the event locator: title, dates, address (opens the map), web
 * page, description, and More Info, which opens the event's information screen through the
 * locator splash (EventSplashLoad, request 2027).
 */
public class NewLocatorDetail extends BaseEventDetailFragment {

	private LocEventInfo event;

	/**
	 * Sets the event on this instance and returns it. Call it before the fragment is added.
	 */
	public NewLocatorDetail newInstance(LocEventInfo event) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("event", event);
		setArguments(bundle);
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		event = (LocEventInfo) getArguments().getSerializable("event");
		trackView("Event Locator Details - " + event.MEETING);
		SubCode = getValueIfNotNull(event.MEETING);

		ScrollView scroll = new ScrollView(getContext());
		scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBackgroundColor(scroll, R.color.background);
		LinearLayout main = new LinearLayout(getContext());
		main.setOrientation(LinearLayout.VERTICAL);
		int pad = CommonFunctions.convertDpToPixel(10, getContext());
		main.setPadding(0, pad, 0, pad);
		scroll.addView(main);
		BindDetail(main);
		return scroll;
	}

	/**
	 * One row per field that has a value, in a fixed order.
	 */
	private void BindDetail(LinearLayout main) {
		int size = isTablet ? Constants.TabletFontSize : Constants.FontSize;

		TextView txtTitle = GetTextView(event.TITLE);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + 2);
		main.addView(txtTitle);

		if (event.BEGIN_DATE != null) {
			String dates = CommonFunctions.convertDateToString(getCurrentDateFormat(), event.BEGIN_DATE);
			if (event.END_DATE != null)
				dates += " - " + CommonFunctions.convertDateToString(getCurrentDateFormat(), event.END_DATE);
			main.addView(GetTextView(dates));
		}

		final String address = getAddress();
		if (CommonFunctions.HasValue(address)) {
			TextView txtAddress = GetTextView(address);
			setTextColor(txtAddress, R.color.textLabel);
			txtAddress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowMap(address);
				}
			});
			main.addView(txtAddress);
		}

		if (CommonFunctions.HasValue(event.MEETING_URL)) {
			TextView txtWeb = GetTextView(getMessage(getContext(), "APP_WEBSITE"));
			txtWeb.setTextColor(brandcolor);
			txtWeb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openURLInWebView(event.MEETING_URL, getMessage(getContext(), "APP_WEBSITE"));
				}
			});
			main.addView(txtWeb);
		}

		if (CommonFunctions.HasValue(event.DESCRIPTION))
			main.addView(GetTextView(Html.fromHtml(event.DESCRIPTION).toString().trim()));

		if (CommonFunctions.HasValue(event.MEETING)) {
			TextView txtMoreInfo = GetTextView(getMessage(getContext(), "APP_More_Info"));
			txtMoreInfo.setId(R.id.txtMoreInfo);
			txtMoreInfo.setTextColor(brandcolor);
			txtMoreInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + 1);
			txtMoreInfo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openEvent();
				}
			});
			main.addView(txtMoreInfo);
		}
	}

	private String getAddress() {
		String street = CommonFunctions.FormatAddress(event.ADDRESS_2, event.ADDRESS_3, "", "", "", "");
		return CommonFunctions.FormatAddress(event.ADDRESS_1, street, event.CITY, event.STATE_PROVINCE, event.ZIP,
				event.COUNTRY);
	}

	/**
	 * Opens the event as the events list opens a MEET_TYPE NONE event: HomeScreen.goNxt with the
	 * locator flag. An event not yet stored locally is fetched by its meeting code and opened
	 * the way the app opens any event it does not have (HomeScreen.getEventInfoFromServer).
	 */
	private void openEvent() {
		NewEventInfoParser parser = new NewEventInfoParser(getContext());
		NewEventInfo info = parser.getEventFromMeetingCode(event.MEETING);
		parser.close();
		if (info != null)
			getHomeInstance().goNxt(info, true);
		else
			getHomeInstance().getEventInfoFromServer(event.MEETING, false);
	}

	private TextView GetTextView(String text) {
		TextView txtView = CommonFunctions.getCoustomTextviewRegular(getContext());
		txtView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int pad = CommonFunctions.convertDpToPixel(10, getContext());
		txtView.setPadding(pad, 0, pad, pad);
		txtView.setText(text);
		setTextColor(txtView, R.color.textColor);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
		return txtView;
	}
}
