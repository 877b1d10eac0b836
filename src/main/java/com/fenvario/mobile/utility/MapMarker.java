/*
 * Shows a list of map markers built from one of three sources and routes taps on them. The markers
 * field is filled by setEventlist or setRadislist before the view is built, or replaced in
 * onCreateView by the addresses parsed from the "xml" argument that newInstance stores, so an xml
 * argument wins. MarkerAdapter reads that same list, and the list's click position indexes it
 * directly because this ListView has no header rows. getName, getAddress and getPosition pick
 * fields by the marker's runtime type, treating anything that is neither NewEventInfo nor UserInfo
 * as MoreAddresses.
 */
package com.fenvario.mobile.utility;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.MoreAddresses;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.MoreAddressParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The map screen. No map SDK or tiles are available, so each marker is one row of a list: its
 * name, then its address and position. A tap on a row goes to the InfoClickListner with the
 * marker's object (NewEventInfo, UserInfo or MoreAddresses). Event addresses (the GetMoreAddress
 * answer given to newInstance) open directions in a maps app when no listener is set.
 */
public class MapMarker extends MainFragment {

	/**
	 * Receives the tapped marker exactly as stored in markers, uncast.
	 */
	public interface InfoClickListner {
		void onClick(Object o);
	}

	/**
	 * Shared by MarkerAdapter and the click handler; a null list given to either setter leaves it
	 * empty.
	 */
	private List<Object> markers = new ArrayList<Object>();
	private InfoClickListner infoClickListner;

	/**
	 * Stores a GetMoreAddress answer as the markers' source and returns this instance.
	 */
	public MapMarker newInstance(String xml) {
		// Sets arguments on this same fragment rather than on a new one, so it has to run before
		// the fragment is attached, as setArguments requires.
		Bundle b = new Bundle();
		b.putString("xml", xml);
		setArguments(b);
		return this;
	}

	/**
	 * Replaces any earlier markers, including users from setRadislist, so only the last setter
	 * call counts.
	 */
	public void setEventlist(List<NewEventInfo> events) {
		markers = new ArrayList<Object>();
		if (events != null)
			markers.addAll(events);
	}

	public void setRadislist(List<UserInfo> users) {
		markers = new ArrayList<Object>();
		if (users != null)
			markers.addAll(users);
	}

	public void SetInfoClickListener(InfoClickListner listner) {
		infoClickListner = listner;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Parsed addresses replace whatever either setter stored.
		if (getArguments() != null && getArguments().getString("xml") != null) {
			markers = new ArrayList<Object>();
			markers.addAll(new MoreAddressParser(getArguments().getString("xml")).GetList());
		}

		LinearLayout main = new LinearLayout(getContext());
		main.setOrientation(LinearLayout.VERTICAL);
		main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setBackgroundColor(main, R.color.background);

		// With no markers the screen holds only the "noRecord" message, and no list or click
		// handler is made.
		if (markers.isEmpty()) {
			TextView txtMessage = getRowText(getMessage(getContext(), "noRecord"));
			txtMessage.setId(R.id.txtMessage);
			txtMessage.setGravity(Gravity.CENTER);
			main.addView(txtMessage);
			return main;
		}

		ListView list = new ListView(getContext());
		list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		list.setCacheColorHint(0);
		list.setAdapter(new MarkerAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position maps straight to the markers index because the list has no headers.
				onMarkerClick(markers.get(position));
			}
		});
		main.addView(list);
		return main;
	}

	@Override
	public void performOncreate() {
	}

	/**
	 * A set listener takes every tap; without one, only address markers react, by asking for any
	 * app that handles a geo URI with the address as its query, where 0,0 leaves the location to
	 * that search.
	 */
	private void onMarkerClick(Object o) {
		if (infoClickListner != null) {
			infoClickListner.onClick(o);
		} else if (o instanceof MoreAddresses) {
			// Directions to the address in whatever maps app is installed.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(getAddress(o))));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				ShowAlert(getMessage(getContext(), "APP_No_app_found"));
			}
		}
	}

	private String getName(Object o) {
		if (o instanceof NewEventInfo)
			return ((NewEventInfo) o).TITLE;
		if (o instanceof UserInfo) {
			UserInfo u = (UserInfo) o;
			if (CommonFunctions.HasValue(u.FULL_NAME))
				return u.FULL_NAME;
			// Without FULL_NAME the first and last names are joined; with FIRST_NAME empty and
			// LAST_NAME "Lee" this gives "Lee" with no leading space.
			return ((CommonFunctions.HasValue(u.FIRST_NAME) ? u.FIRST_NAME + " " : "") + u.LAST_NAME).trim();
		}
		MoreAddresses a = (MoreAddresses) o;
		return CommonFunctions.HasValue(a.LOCATION_NAME) ? a.LOCATION_NAME : a.CATEGORY;
	}

	private String getAddress(Object o) {
		if (o instanceof NewEventInfo) {
			NewEventInfo e = (NewEventInfo) o;
			return CommonFunctions.FormatAddress(e.ADDRESS_1, e.ADDRESS_2, e.CITY, e.STATE_PROVINCE, e.ZIP, e.COUNTRY);
		}
		if (o instanceof UserInfo) {
			// A member's suppressed street lines stay hidden.
			UserInfo u = (UserInfo) o;
			return CommonFunctions.FormatAddress(u.SUPPRESS_ADDRESS1 ? "" : u.ADDRESS_1,
					u.SUPPRESS_ADDRESS2 ? "" : u.ADDRESS_2, u.CITY, u.STATE_PROVINCE, u.ZIP, u.COUNTRY);
		}
		MoreAddresses a = (MoreAddresses) o;
		return CommonFunctions.FormatAddress(a.ADDRESS_1, a.ADDRESS_2, a.CITY, a.STATE_PROVINCE, a.ZIP, a.COUNTRY);
	}

	/**
	 * "lat, long" with four decimals, or "" when the marker has no position (0,0 or not a number).
	 */
	private String getPosition(Object o) {
		double lat = 0, lng = 0;
		if (o instanceof NewEventInfo) {
			lat = toDouble(((NewEventInfo) o).LATITUDE);
			lng = toDouble(((NewEventInfo) o).LONGITUDE);
		} else if (o instanceof UserInfo) {
			lat = ((UserInfo) o).LATITUDE;
			lng = ((UserInfo) o).LONGITUDE;
		}
		// MoreAddresses markers never set lat or lng, so they get "" here, as does a marker placed
		// exactly at 0,0.
		if (lat == 0 && lng == 0)
			return "";
		// Locale.US keeps a dot as the decimal separator; 40.712776 and -74.005974 become
		// "40.7128, -74.0060".
		return String.format(Locale.US, "%.4f, %.4f", lat, lng);
	}

	/**
	 * Null or non-numeric text yields 0, which getPosition reads as no position; the
	 * NullPointerException from parsing null is caught here too.
	 */
	private static double toDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	private TextView getRowText(String text) {
		TextView txtView = CommonFunctions.getCoustomTextviewRegular(getContext());
		txtView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Gives 10dp left and right and half that above and below.
		int pad = CommonFunctions.convertDpToPixel(10, getContext());
		txtView.setPadding(pad, pad / 2, pad, pad / 2);
		txtView.setText(text);
		setTextColor(txtView, R.color.textColor);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
		return txtView;
	}

	private class MarkerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return markers.size();
		}

		@Override
		public Object getItem(int position) {
			return markers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is built on every call, without reusing convertView.
			Object o = markers.get(position);
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.VERTICAL);
			int pad = CommonFunctions.convertDpToPixel(5, getContext());
			row.setPadding(0, pad, 0, pad);

			TextView txtName = getRowText(getName(o));
			// The name is 2sp larger than the address and position lines under it.
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) + 2);
			row.addView(txtName);

			String address = getAddress(o);
			// Empty address or position lines are left out, so a row can hold just the name.
			if (CommonFunctions.HasValue(address)) {
				TextView txtAddress = getRowText(address);
				setTextColor(txtAddress, R.color.subtitle);
				row.addView(txtAddress);
			}
			String pos = getPosition(o);
			if (CommonFunctions.HasValue(pos)) {
				TextView txtPos = getRowText(pos);
				setTextColor(txtPos, R.color.subtitle);
				row.addView(txtPos);
			}
			return row;
		}
	}
}
