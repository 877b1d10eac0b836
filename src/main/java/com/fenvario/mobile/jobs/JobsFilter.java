/*
 * An activity where the user picks a country and a state, then stores the state code and the
 * country under the "jobState", "jobCountry" and "jobFilterApplyed" preferences and finishes with
 * RESULT_OK. onCreate sets up the header and the Reset, Search and Back buttons, then InitialUI
 * restores the saved choice and attaches touch listeners. The country and state pickers are list
 * dialogs built from the local CountriesDB and StatesDB and cached in alertCountry and alertState.
 * Picking a country from its dialog clears alertState, so the next state list is built for that
 * country. The state field accepts typed text only when the chosen country has no stored states.
 */
package com.fenvario.mobile.jobs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.CountriesDB;
import com.fenvario.mobile.Databases.StatesDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.sliceview.Slice;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MyLocation;

public class JobsFilter extends BaseActivity {
	private EditText etZipcode, etCity, etState, etCountry;

	private String APP_Select_State;
	
	private double latitude, longitude;
	private MyLocation myLocation;

	// ProgressDialog
	private ProgressDialog dataLoadProgress;

	private int status = 0;

	/* Layout */
	private LinearLayout linjobfilter, llCityStateCountry;

	/* Text View */
	private TextView txtOr, txtradius, txtCity, txtState, txtCountry,
			txtZipCodeLoc, txtCurrentLocation, txtradiusStar, txtOr1;
	private LinearLayout LLCurrentLocation;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.jobfilter);
		changeFontSize(this);
		setHeader(getMessage(this, "APP_Search_Filter"));
		// Read once here and reused both as the state field's hint and as the alert shown when
		// Search is pressed with no state.
		APP_Select_State = getMessage(this, "APP_Select_State");
		TextView txtClear = (TextView) findViewById(R.id.txtjobClear);
		txtClear.setTextColor(Constants.brandcolor);
		txtClear.setText(getMessage(this, "APP_Reset_ALL"));
		txtClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clearing the state first makes storeInSharedPref take its else branch, which
				// writes an empty jobState and leaves jobCountry unchanged.
				etState.setText("");
				SetCountry("USA");
				storeInSharedPref();
				setResult(RESULT_OK);
				finish();
			}
		});


		TextView txtSearch = (TextView) findViewById(R.id.txtjobSearch);
		txtSearch.setText(getMessage(this, "APP_Search"));
		// Paints the Search button in the brand colour with rounded corners and enables it.
		SetBackground(true,txtSearch);
		txtSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Search only saves and closes when a non-blank state is entered; otherwise it
				// shows an alert and the screen stays open.
				if(CommonFunctions.HasValue(etState.getText().toString().trim())) {
					storeInSharedPref();
					setResult(RESULT_OK);
					finish();
				}
				else
				{
					ShowAlert(APP_Select_State);
				}
			}
		});

		TextView back = (TextView) findViewById(R.id.back);
		findViewById(R.id.llBackButton).setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// etState and etCountry, which the click handlers above use, are assigned inside
		// InitialUI; no click can arrive before onCreate returns.
		InitialUI();
	}

	private void storeInSharedPref()
	{
		// The displayed state name is turned back into its code through StatesDB, so the
		// preference holds a code rather than the visible text.
		if (CommonFunctions
				.HasValue(etState.getText().toString().trim())) {
			StatesDB sdb=new StatesDB(JobsFilter.this);
			String StateCode=sdb.GetStateCode(etState.getText().toString());
			sdb.close();
			// A name with no matching code is saved as an empty jobState instead of null.
			if(StateCode==null)StateCode="";
			AppSharedPref.putString("jobState", StateCode);
			AppSharedPref.putString("jobCountry", etCountry.getText().toString().trim());
			AppSharedPref.putString("jobFilterApplyed", "yes");
		}else{
			AppSharedPref.putString("jobFilterApplyed", "yes");
			AppSharedPref.putString("jobState","");
		}
	}

	public void InitialUI() {
		linjobfilter = (LinearLayout) findViewById(R.id.linjobfilter);
		setRoundBackground(linjobfilter);
		etCountry = (EditText) findViewById(R.id.etCountry);
		etState = (EditText) findViewById(R.id.etState);
		txtCountry = (TextView) findViewById(R.id.txtCountry);
		txtState = (TextView) findViewById(R.id.txtState);
		if(CommonFunctions.HasValue(APP_Select_State)) {
			etState.setHint(APP_Select_State);
		}
		Actions();

		// With the default "USA", each spelling in the USA array is tried in order and the first
		// one CountriesDB knows is shown; if none is known, no country is set.
		String defCountry = AppSharedPref.getString("jobCountry", "USA");
		if (defCountry.equalsIgnoreCase("USA")) {
			for (int i = 0; i < USA.length; i++) {
				CountriesDB cdb=new CountriesDB(this);
				boolean isCountry=cdb.IsCountryExist(USA[i]);
				cdb.close();
				if (isCountry) {
					SetCountry(USA[i]);
					break;
				}
			}
		} else
			SetCountry(defCountry);

		// States
		String STATE_CODE = "";
		// The saved code is mapped back to a display name, and the field is filled only when a
		// name is found.
		STATE_CODE = AppSharedPref.getString("jobState", "");
		StatesDB sdb=new StatesDB(this);
		String stateValue=sdb.GetState(STATE_CODE);
		sdb.close();
		if (CommonFunctions.HasValue(stateValue))
			etState.setText(stateValue);

		txtCountry.setText(getMessage(this, "APP_Country"));
		txtState.setText(getMessage(this, "APP_State"));
	}

	private void setRoundBackground(View view) {
		Slice slice = new Slice(view);
		slice.setRadius(8f);
		slice.showLeftTopRect(false);
		slice.showRightTopRect(false);
		slice.showRightBottomRect(false);
		slice.showLeftBottomRect(false);
		slice.showTopEdgeShadow(true);
		slice.showBottomEdgeShadow(true);
	}

	// Set all actions
	public void Actions() {
		// onTouch fires for each motion event of a tap, so this may run more than once;
		// ShowCountries skips showing a dialog that is already visible. Returning false lets the
		// EditText still handle the touch.
		etCountry.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				CountriesDB cdb=new CountriesDB(JobsFilter.this);
				int count=cdb.GetCount();
				cdb.close();
				// With an empty country table, the list is fetched from Constants.WSUrl instead of
				// showing a dialog.
				if (count > 0)
					ShowCountries();
				else
					startGetCountryListThread(Constants.WSUrl, false);
				return false;
			}
		});
		etState.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// When the country has no stored states, no dialog is shown and the field is typed
				// into, as set up by SetCountry.
				if (getStateCount() > 0)
					ShowStates();
				return false;
			}
		});
	}

	// Dialog for State

	String[] USA = { "US", "USA", "United States", "United States of America" };

	private int getStateCount() {
		String country = getCountry();
		StatesDB sdb=new StatesDB(this);
		int count=sdb.GetStateCount(country);
		sdb.close();
		return count;
	}

	/**
	 * Falls back to an alternative spelling for United States entries. For example, if the field
	 * shows "United States" but states are stored under "US", isUnitedStates is true and the loop
	 * returns "US".
	 */
	private String getCountry() {
		String country = etCountry.getText().toString().trim();
		StatesDB sdb=new StatesDB(this);
		if (sdb.GetStateCount(country) == 0 && CommonFunctions.isUnitedStates(country)) {
			for (int i = 0; i < USA.length; i++) {
				if (sdb.GetStateCount(USA[i]) > 0) {
					country = USA[i];
					break;
				}
			}
		}
		sdb.close();
		return country;
	}
	private AlertDialog alertCountry;
	@Override
	public void ShowCountries() {
		// Built only once; later calls reuse the same dialog and the list read at build time.
		if (alertCountry == null) {
			CountriesDB cdb=new CountriesDB(this);
			final String[] list = cdb.GetCountries();
			cdb.close();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(list,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int position) {
							SetCountry(list[position]);
							// Dropping the cached state dialog makes ShowStates rebuild it for the
							// newly chosen country.
							alertState = null;
						}
					});
			alertCountry = builder.create();
		}
		if (alertCountry!=null && !alertCountry.isShowing())
			alertCountry.show();
	}

	void SetCountry(String Country) {
		String LastCountry = etCountry.getText().toString();
		etCountry.setText(Country);
		// The comparison ignores case, so changing "usa" to "USA" keeps the entered state.
		if (!LastCountry.equalsIgnoreCase(Country))
			etState.setText("");
		if (getStateCount() > 0) {
			// TYPE_NULL keeps the keyboard away so a state can only come from the list; otherwise
			// the field becomes free text and takes focus.
			etState.setInputType(InputType.TYPE_NULL);
		} else {
			etState.setInputType(InputType.TYPE_CLASS_TEXT);
			etState.requestFocus();
		}
	}

	private AlertDialog alertState;

	@Override
	public void ShowStates() {
		// The cache is cleared only by the country dialog's click handler.
		if (alertState == null) {
			final String country = getCountry();
			StatesDB sdb=new StatesDB(this);
			final String[] listState = sdb.GetStates(country);
			sdb.close();
			AlertDialog.Builder builderState = new AlertDialog.Builder(this);
			builderState.setItems(listState,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int position) {
								etState.setText(listState[position]);
						}
					});
			alertState = builderState.create();
		}
		if (alertState!=null && !alertState.isShowing())
			alertState.show();
	}

	@Override
	public void onStart() {
		// The slide-in animation is applied only while isCreated is not set.
		if (!isCreated)
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		super.onStart();
	}

	private void SetBackground(boolean isEnabled,View v)
	{
		GradientDrawable gdDefault = new GradientDrawable();
		// Enabled views get the brand colour and disabled ones grey, with 5dp corners converted to
		// pixels.
		gdDefault.setColor(isEnabled ? Constants.brandcolor : Color.parseColor("#999999"));
		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));
		// setBackground exists from API 16; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			v.setBackground(gdDefault);
		else
			v.setBackgroundDrawable(gdDefault);
		v.setEnabled(isEnabled);
	}
	private void SetBackgroundBorder(boolean isEnabled,View v)
	{
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(Color.parseColor("#FFFFFF"));
		gdDefault.setStroke(2,isEnabled ? Constants.brandcolor : Color.parseColor("#999999"));
		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			v.setBackground(gdDefault);
		else
			v.setBackgroundDrawable(gdDefault);
		v.setEnabled(isEnabled);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		switch (requestCode) {
			// For request 5, a granted permission re-clicks the current-location row if the layout
			// has one and returns without an alert. A denied permission shows the message looked
			// up for APP_Loc_Perm_Denied.
			case 5:
				String alertMessage = "";
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length != 0
						&& requestCode == 5) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// permission granted
						if (findViewById(R.id.LLCurrentLocation) != null) {
							findViewById(R.id.LLCurrentLocation)
									.performClick();
						}
						return;
					} else {
						// permission denied
						alertMessage = "APP_Loc_Perm_Denied";
					}
				}
				ShowAlert(getMessage(getApplicationContext(), alertMessage));
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
				break;
		}
	}

}
