package com.fenvario.mobile.LocatorModule;

import android.widget.LinearLayout;

import com.fenvario.mobile.Events.NewLocatorDetail;
import com.fenvario.mobile.Locator;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.LocEventInfo;
import com.fenvario.mobile.parser.LocEventInfoParser;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.List;

/**
 * Event locator (menu 15): the events within Locator's radius of a place. The place is a zip code or
 * city typed in (geocoded through GetLatLong) or the device location. The events come from the
 * GetLocEventInfo procedure; a tap opens NewLocatorDetail, from where the event itself opens.
 */
public class LocatorActivity extends Locator {

	@Override
	protected String getScreenName() {
		return "Event Locator";
	}

	@Override
	protected String getProcedure() {
		return "GetLocEventInfo";
	}

	@Override
	protected List<?> parse(String response) {
		return new LocEventInfoParser(response).GetList();
	}

	@Override
	protected void showDetail(Object item) {
		LocEventInfo event = (LocEventInfo) item;
		NewLocatorDetail detail = new NewLocatorDetail().newInstance(event);
		detail.Header = event.TITLE;
		LoadDetailFragment(detail);
	}

	/**
	 * One row per event: the title, the dates and the city line.
	 */
	@Override
	protected void addRowTexts(LinearLayout row, Object item) {
		LocEventInfo event = (LocEventInfo) item;
		row.addView(getRowText(event.TITLE, R.color.textColor));
		if (event.BEGIN_DATE != null)
			row.addView(getRowText(CommonFunctions.convertDateToString(getCurrentDateFormat(), event.BEGIN_DATE)
					+ (event.END_DATE != null ? " - " + CommonFunctions.convertDateToString(getCurrentDateFormat(), event.END_DATE) : ""),
					R.color.subtitle));
		String city = CommonFunctions.FormatAddress("", "", event.CITY, event.STATE_PROVINCE, "", event.COUNTRY);
		if (CommonFunctions.HasValue(city))
			row.addView(getRowText(city, R.color.subtitle));
	}
}
