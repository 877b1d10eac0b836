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
	 * locator flag. An event not yet stored locally is first stored from the locator's record
	 * (hidden from the events list), because the splash and the information screen read it by
	 * its meeting code.
	 */
	private void openEvent() {
		NewEventInfoParser parser = new NewEventInfoParser(getContext());
		NewEventInfo info = parser.getEventFromMeetingCode(event.MEETING);
		if (info == null) {
			parser.SetResponse("<ROOT><ITEM>" + getEventRecord() + "</ITEM></ROOT>");
			parser.InsertRecodsFromResponce();
			info = parser.getEventFromMeetingCode(event.MEETING);
		}
		parser.close();
		if (info != null)
			getHomeInstance().goNxt(info, true);
	}

	private String getEventRecord() {
		String format = "yyyy-MM-dd'T'HH:mm:ss";
		return tag("MEETING_CODE", event.MEETING) + tag("TITLE", event.TITLE) + tag("DESCRIPTION", event.DESCRIPTION)
				+ tag("BEGIN_DATE", CommonFunctions.convertDateToString(format, event.BEGIN_DATE))
				+ tag("END_DATE", CommonFunctions.convertDateToString(format, event.END_DATE))
				+ tag("ADDRESS_1", event.ADDRESS_1) + tag("ADDRESS_2", event.ADDRESS_2) + tag("ADDRESS_3", event.ADDRESS_3)
				+ tag("CITY", event.CITY) + tag("STATE_PROVINCE", event.STATE_PROVINCE) + tag("ZIP", event.ZIP)
				+ tag("COUNTRY", event.COUNTRY) + tag("LATITUDE", event.LATITUDE) + tag("LONGITUDE", event.LONGITUDE)
				+ tag("MEET_IMAGE", event.MEET_IMAGE) + tag("MEETING_URL", event.MEETING_URL)
				+ tag("MY_SESSION_LOGIN", event.MY_SESSION_LOGIN ? "1" : "0")
				+ tag("EVENT_APP_URL_ANDROID", event.EVENT_APP_URL_ANDROID) + tag("MEET_TYPE", "NONE")
				+ tag("DISPLAY_IN_LIST", "0");
	}

	private static String tag(String name, String value) {
		if (!CommonFunctions.HasValue(value))
			return "";
		return "<" + name + ">" + CommonFunctions.encodeXmlAttribute(value) + "</" + name + ">";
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
