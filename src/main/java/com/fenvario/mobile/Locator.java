/*
 * Turns a place into a latitude and longitude, then runs a radius query and lists what comes back.
 * A typed place goes through searchPlace and runGeoCode, and the device fix goes through
 * searchCurrentLocation and locationResult; both paths end in getItems, whose reply runItems
 * parses into items and pushes to the adapter. The search methods and their callbacks share
 * dataLoadProgress. The protected hooks getScreenName, getProcedure, parse, showDetail and
 * addRowTexts let a subclass swap the procedure, the parser and the way rows and details are
 * built.
 */
package com.fenvario.mobile;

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

import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.Member.NewMemberProfile;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.GetMBRSWithinRadiusParser;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.MyLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Member locator (menu 9): the members within RADIUS miles of a place. The place is a zip code or
 * city typed in (geocoded through GetLatLong) or the device location. The members come from the
 * GetMBRSWithinRadius procedure, nearest first; a tap opens the member's profile.
 * LocatorActivity (the event locator) is the same screen over another procedure.
 */
public class Locator extends MainFragment {

	/** Search radius in miles. */
	private static final String RADIUS = "50";

	private EditText etLocation;
	private TextView txtMessage;
	private ListView lvLocator;
	private ProgressDialog dataLoadProgress;
	/**
	 * One instance serves every device-location search; the dismiss listener cancels its timer1.
	 */
	private MyLocation myLocation = new MyLocation();
	/**
	 * Replaced as a whole by runItems and read by both the adapter and the click listener. parse
	 * decides its element type, and showDetail and addRowTexts cast to that type, so an override
	 * of one must match the others.
	 */
	private List<?> items = new ArrayList<Object>();
	/**
	 * Keeps no copy of the data and reads items on every call, so after items is reassigned,
	 * notifyDataSetChanged is all that is needed.
	 */
	private ItemAdapter adapter = new ItemAdapter();

	public Locator() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		trackView(getScreenName());
		// Inflated without a parent, so the full-size layout params are set by hand below.
		View v = inflater.inflate(R.layout.locator, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		etLocation = (EditText) v.findViewById(R.id.etLocation);
		etLocation.setHint(getMessage(getContext(), "APP_Location"));
		etLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Only the search key is consumed; returning false leaves other editor actions to
				// their default handling.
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
				// No header views are added, so the position indexes items directly.
				showDetail(items.get(position));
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
		// Any digit sends the text as the last place argument and anything else as the first:
		// "75201" or "Suite 5" goes last, "Dallas" goes first.
		if (place.matches(".*\\d.*"))
			CommonFunctions.getLocationInfo("", "", "", place, getContext(), runGeoCode);
		else
			CommonFunctions.getLocationInfo(place, "", "", "", getContext(), runGeoCode);
	}

	private RunnableResponce runGeoCode = new RunnableResponce() {
		@Override
		public void run() {
			// Dismissed before the reply is read, so the dialog also closes when the lookup fails.
			dismissProgress();
			String lat = CommonFunctions.GetFieldFromXML(Response, "LATITUDE");
			String lng = CommonFunctions.GetFieldFromXML(Response, "LONGITUDE");
			// Both coordinates are needed; if either is missing, the alert shows and the list
			// keeps its earlier results.
			if (CommonFunctions.HasValue(lat) && CommonFunctions.HasValue(lng))
				getItems(lat, lng);
			else
				ShowAlert(getMessage(getContext(), "APP_No_Addr_Found"));
		}
	};

	/**
	 * Asks for the location permission first; PerformLocationPermissionGrant comes back here.
	 */
	private void searchCurrentLocation() {
		// Without the permission no search runs; PerformLocationPermissionGrant calls back in once
		// it is granted.
		if (!CommonActivity.isLocationGranted()) {
			requestMapPermission();
			return;
		}
		// The listener runs on any dismissal, including dismissProgress from the callbacks, and
		// then cancels the timer.
		dataLoadProgress = getDialog(getContext());
		// Closing the dialog stops waiting for a fix.
		dataLoadProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (myLocation.timer1 != null)
					myLocation.timer1.cancel();
			}
		});
		// A false return means no fix will arrive, so the dialog is closed here instead of in
		// locationResult.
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
			// A null fix gets the same alert as a failed geocode.
			if (location != null)
				getItems(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
			else
				ShowAlert(getMessage(getContext(), "APP_No_Addr_Found"));
		}
	};

	private void dismissProgress() {
		// dataLoadProgress is null before the first search and may already be closed by the user.
		if (dataLoadProgress != null && dataLoadProgress.isShowing())
			dataLoadProgress.dismiss();
	}

	private void getItems(String latitude, String longitude) {
		// For example, latitude "40.7128" and longitude "-74.006" give
		// <RADIUS>50</RADIUS><LATITUDE>40.7128</LATITUDE><LONGITUDE>-74.006</LONGITUDE>; only the
		// coordinates are escaped.
		String param = "<RADIUS>" + RADIUS + "</RADIUS>"
				+ "<LATITUDE>" + CommonFunctions.encodeXmlAttribute(latitude) + "</LATITUDE>"
				+ "<LONGITUDE>" + CommonFunctions.encodeXmlAttribute(longitude) + "</LONGITUDE>";
		WSResponce WS = new WSResponce(getContext());
		WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runItems, WSResponce.METHOD_POST);
		// The procedure comes from the subclass hook, and the search argument stays empty.
		wrSession.AddParameters("request body", CommonFunctions.getRequestBody(getProcedure(), "", param));
		wrSession.SetUploadJsonResponce(true);
		WS.AddRequest(wrSession);
		WS.Start();
	}

	private RunnableResponce runItems = new RunnableResponce() {
		@Override
		public void run() {
			// New results replace the old ones even when empty, so an empty answer clears the
			// list.
			items = parse(Response);
			adapter.notifyDataSetChanged();
			if (items.isEmpty()) {
				txtMessage.setText(getMessage(getContext(), "noRecord"));
				txtMessage.setVisibility(View.VISIBLE);
			} else
				txtMessage.setVisibility(View.GONE);
		}
	};

	protected String getScreenName() {
		return "Locator";
	}

	protected String getProcedure() {
		return "GetMBRSWithinRadius";
	}

	/**
	 * Must return elements of the type that showDetail and addRowTexts cast to.
	 */
	protected List<?> parse(String response) {
		return new GetMBRSWithinRadiusParser(response).GetList();
	}

	protected void showDetail(Object item) {
		UserInfo user = (UserInfo) item;
		// The arguments are set on a new instance, which is returned.
		NewMemberProfile md = new NewMemberProfile().newInstance(user.ID, false, NEW_DIRECTORY_MODULE);
		md.Header = getMessage(getContext(), "APP_Details");
		LoadDetailFragment(md);
	}

	protected TextView getRowText(String text, int color) {
		TextView txtView = CommonFunctions.getCoustomTextviewRegular(getContext());
		int pad = CommonFunctions.convertDpToPixel(10, getContext());
		// Vertical padding is half the horizontal, so rows stay compact.
		txtView.setPadding(pad, pad / 2, pad, pad / 2);
		txtView.setText(text);
		setTextColor(txtView, color);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
		return txtView;
	}

	/**
	 * One row per member: the name, the company and the city line.
	 */
	protected void addRowTexts(LinearLayout row, Object item) {
		UserInfo user = (UserInfo) item;
		// An empty FULL_NAME falls back to the first and last names: "Ann" and "Lee" give "Ann
		// Lee", and an empty FIRST_NAME gives "Lee".
		String name = CommonFunctions.HasValue(user.FULL_NAME) ? user.FULL_NAME
				: ((CommonFunctions.HasValue(user.FIRST_NAME) ? user.FIRST_NAME + " " : "") + user.LAST_NAME).trim();
		row.addView(getRowText(name, R.color.textColor));
		if (CommonFunctions.HasValue(user.COMPANY))
			row.addView(getRowText(user.COMPANY, R.color.subtitle));
		// The street lines are passed empty, so only the city, state, zip and country can appear.
		String address = CommonFunctions.FormatAddress("", "", user.CITY, user.STATE_PROVINCE, user.ZIP, user.COUNTRY);
		if (CommonFunctions.HasValue(address))
			row.addView(getRowText(address, R.color.subtitle));
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever items is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every row is rebuilt from scratch and never shows stale
			// content.
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.VERTICAL);
			addRowTexts(row, items.get(position));
			return row;
		}
	}
}
