package com.fenvario.mobile.LocatorModule;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.Events.NewLocatorDetail;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.LocEventInfo;
import com.fenvario.mobile.parser.LocEventInfoParser;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.MyLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Event locator (menu 15): the events within RADIUS miles of a place. The place is a zip code or
 * city typed in (geocoded through GetLatLong) or the device location. The events come from the
 * GetLocEventInfo procedure; a tap opens NewLocatorDetail, from where the event itself opens.
 */
public class LocatorActivity extends MainFragment {

	private static final String PROCEDURE = "GetLocEventInfo";
	/** Search radius in miles. */
	private static final String RADIUS = "50";

	private EditText etLocation;
	private TextView txtMessage;
	private ListView lvLocator;
	private ProgressDialog dataLoadProgress;
	private MyLocation myLocation = new MyLocation();
	private List<LocEventInfo> events = new ArrayList<LocEventInfo>();
	private EventAdapter adapter = new EventAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Event Locator");
		View v = inflater.inflate(R.layout.locator, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		etLocation = (EditText) v.findViewById(R.id.etLocation);
		etLocation.setHint(getMessage(getContext(), "APP_Location"));
		etLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchPlace();
					return true;
				}
				return false;
			}
		});

		TextView txtSearch = (TextView) v.findViewById(R.id.txtSearch);
		txtSearch.setText(getMessage(getContext(), "APP_Search"));
		txtSearch.setTextColor(brandcolor);
		txtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchPlace();
			}
		});

		TextView txtCurrentLocation = (TextView) v.findViewById(R.id.txtCurrentLocation);
		txtCurrentLocation.setText(getMessage(getContext(), "APP_CurrentLocation"));
		txtCurrentLocation.setTextColor(brandcolor);
		txtCurrentLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchCurrentLocation();
			}
		});

		txtMessage = (TextView) v.findViewById(R.id.txtMessage);
		lvLocator = (ListView) v.findViewById(R.id.lvLocator);
		lvLocator.setAdapter(adapter);
		lvLocator.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LocEventInfo event = events.get(position);
				NewLocatorDetail detail = new NewLocatorDetail().newInstance(event);
				detail.Header = event.TITLE;
				LoadDetailFragment(detail);
			}
		});
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ShowMenuButton();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void performOncreate() {
	}

	/**
	 * A typed zip code (any text holding a digit) or city is geocoded first; runGeoCode then
	 * searches around it.
	 */
	private void searchPlace() {
		String place = etLocation.getText().toString().trim();
		if (!CommonFunctions.HasValue(place)) {
			ShowAlert(getMessage(getContext(), "enterSomething"));
			return;
		}
		HideKeyBoard();
		dataLoadProgress = getDialog(getContext());
		if (place.matches(".*\\d.*"))
			CommonFunctions.getLocationInfo("", "", "", place, getContext(), runGeoCode);
		else
			CommonFunctions.getLocationInfo(place, "", "", "", getContext(), runGeoCode);
	}

	private RunnableResponce runGeoCode = new RunnableResponce() {
		@Override
		public void run() {
			dismissProgress();
			String lat = CommonFunctions.GetFieldFromXML(Response, "LATITUDE");
			String lng = CommonFunctions.GetFieldFromXML(Response, "LONGITUDE");
			if (CommonFunctions.HasValue(lat) && CommonFunctions.HasValue(lng))
				getEvents(lat, lng);
			else
				ShowAlert(getMessage(getContext(), "APP_No_Addr_Found"));
		}
	};

	/**
	 * Asks for the location permission first; PerformLocationPermissionGrant comes back here.
	 */
	private void searchCurrentLocation() {
		if (!CommonActivity.isLocationGranted()) {
			requestMapPermission();
			return;
		}
		dataLoadProgress = getDialog(getContext());
		// Closing the dialog stops waiting for a fix.
		dataLoadProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (myLocation.timer1 != null)
					myLocation.timer1.cancel();
			}
		});
		if (!myLocation.getLocation(getContext(), locationResult)) {
			dismissProgress();
			ShowAlert(getMessage(getContext(), "APP_Enable_GPS"));
		}
	}

	@Override
	public void PerformLocationPermissionGrant() {
		searchCurrentLocation();
	}

	private MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(Location location) {
			dismissProgress();
			if (location != null)
				getEvents(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
			else
				ShowAlert(getMessage(getContext(), "APP_No_Addr_Found"));
		}
	};

	private void dismissProgress() {
		if (dataLoadProgress != null && dataLoadProgress.isShowing())
			dataLoadProgress.dismiss();
	}

	private void getEvents(String latitude, String longitude) {
		String param = "<RADIUS>" + RADIUS + "</RADIUS>"
				+ "<LATITUDE>" + CommonFunctions.encodeXmlAttribute(latitude) + "</LATITUDE>"
				+ "<LONGITUDE>" + CommonFunctions.encodeXmlAttribute(longitude) + "</LONGITUDE>";
		WSResponce WS = new WSResponce(getContext());
		WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runEvents, WSResponce.METHOD_POST);
		wrSession.AddParameters("request body", CommonFunctions.getRequestBody(PROCEDURE, "", param));
		wrSession.SetUploadJsonResponce(true);
		WS.AddRequest(wrSession);
		WS.Start();
	}

	private RunnableResponce runEvents = new RunnableResponce() {
		@Override
		public void run() {
			events = new LocEventInfoParser(Response).GetList();
			adapter.notifyDataSetChanged();
			if (events.isEmpty()) {
				txtMessage.setText(getMessage(getContext(), "noRecord"));
				txtMessage.setVisibility(View.VISIBLE);
			} else
				txtMessage.setVisibility(View.GONE);
		}
	};

	private TextView getRowText(String text, int color) {
		TextView txtView = CommonFunctions.getCoustomTextviewRegular(getContext());
		int pad = CommonFunctions.convertDpToPixel(10, getContext());
		txtView.setPadding(pad, pad / 2, pad, pad / 2);
		txtView.setText(text);
		setTextColor(txtView, color);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
		return txtView;
	}

	/**
	 * One row per event: the title, the dates and the city line.
	 */
	private class EventAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public Object getItem(int position) {
			return events.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LocEventInfo event = events.get(position);
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.VERTICAL);

			row.addView(getRowText(event.TITLE, R.color.textColor));
			if (event.BEGIN_DATE != null)
				row.addView(getRowText(CommonFunctions.convertDateToString(getCurrentDateFormat(), event.BEGIN_DATE)
						+ (event.END_DATE != null ? " - " + CommonFunctions.convertDateToString(getCurrentDateFormat(), event.END_DATE) : ""),
						R.color.subtitle));
			String city = CommonFunctions.FormatAddress("", "", event.CITY, event.STATE_PROVINCE, "", event.COUNTRY);
			if (CommonFunctions.HasValue(city))
				row.addView(getRowText(city, R.color.subtitle));
			return row;
		}
	}
}
