/*
 * Lets the user pick the location used to search members, by zip code, by country with optional
 * state and city, or by the device's current position, with an optional search radius. Saving
 * writes every field to AppSharedPref and returns RESULT_OK with an address and, when the radius
 * is on, latitude and longitude. With the radius on, a typed address is first geocoded
 * asynchronously and runGeoCode finishes the activity. The current-location path goes through
 * MyLocation, then reverse geocoding into runAddress. Country and state pickers read the local
 * CountriesDB and StatesDB, and the state dialog is cached in alertState until the country
 * changes.
 */
package com.fenvario.mobile.MemberLocator;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.CountriesDB;
import com.fenvario.mobile.Databases.StatesDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.sliceview.Slice;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MyLocation;

public class AddressFilter extends BaseActivity {

    private EditText etZipcode, etCountry, etState, etCity;
    private ImageView imgCityClose, imgZipClose, imgCountryClose, imgStateClose;

    private LinearLayout LLCurrentLocation, llCityStateCountry;
    private TextView txtCurrentLocation, txtZipCodeLoc, txtCountry, txtState, txtCity, txtradius, txtOr, txtOr1, txtradiusStar;
    private ToggleButton tglRadius;
    private SeekBar seekbarradius;
    /**
     * Cached picker dialogs. alertState is set back to null whenever the country text changes or a
     * country is picked, so it is rebuilt for the new country. alertCountry is built once and
     * kept.
     */
    private AlertDialog alertState, alertCountry;

    private MyLocation myLocation;
    /**
     * Last fix delivered to locationResult; runAddress sends these as the coordinates when the
     * radius is enabled.
     */
    private double latitude, longitude;

    /**
     * Set to 1 by the save handler when input passed validation and a lookup or return started,
     * and to 0 when input was rejected; read at the end of that handler.
     */
    private int status = 0;

    /**
     * Replaced on each save or current-location action; the branch that returns at once and the
     * async callbacks each dismiss it.
     */
    private ProgressDialog dataLoadProgress;

    /**
     * Spellings tried in order to find the one the local country and state tables actually use for
     * the United States.
     */
    String[] USA = new String[]{"US", "USA", "United States", "United States of America"};

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        // Resize the layout when the keyboard opens so the fields and buttons stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.member_address);
        changeFontSize(this);
        TextView txtSave = (TextView) findViewById(R.id.txtSave);
        txtSave.setText(getMessage(this, "APP_Save"));
        SetBackground(true, txtSave);
        txtSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog is shown first. Each branch that does not wait on a callback
                // dismisses it again.
                dataLoadProgress = getDialog(AddressFilter.this);
                // Lat, Lng and Rds are never assigned in this handler, so the non-radius branches
                // return with empty coordinates.
                String Lat = "", Lng = "", Rds = "", Addr = "";

                // A zip code takes priority over country, state and city. Fewer than 4 characters
                // is rejected with an alert.
                if (CommonFunctions.HasValue(etZipcode.getText().toString())) {
                    if (etZipcode.getText().toString().length() < 4) {
                        ShowAlert(CommonActivity.getMessage(AddressFilter.this, "APP_Min_ZipCode"));
                        status = 0;
                    } else {
                        Addr = etZipcode.getText().toString();
                        status = 1;
                        // City and state are cleared so the saved preferences describe a zip-only
                        // search.
                        etCity.setText("");
                        etState.setText("");
                        // With the radius on, the zip is geocoded and runGeoCode returns the
                        // result; otherwise the activity returns at once without coordinates.
                        if (tglRadius.isChecked())
                            CommonFunctions.getLocationInfo("", "", "", etZipcode.getText().toString(), AddressFilter.this, runGeoCode);
                        else {
                            if (dataLoadProgress != null && dataLoadProgress.isShowing())
                                dataLoadProgress.dismiss();
                            GetRadiusList(Lat, Lng, (CommonFunctions.HasValue(Rds)) ? Integer.parseInt(Rds) : -1, Addr, false);
                        }
                    }
                } else if (CommonFunctions.HasValue(etCountry.getText().toString())) {
                    // FormatAddress joins city, state and country into one address string. The zip
                    // is cleared so it does not override this search next time.
                    Addr = CommonFunctions.FormatAddress("", "", etCity.getText().toString().trim(), etState.getText().toString(), "", etCountry.getText().toString());
                    status = 1;
                    etZipcode.setText("");
                    if (tglRadius.isChecked())
                        CommonFunctions.getLocationInfo(etCity.getText().toString().trim(), etState.getText().toString(), etCountry.getText().toString(), "", AddressFilter.this, runGeoCode);
                    else {
                        if (dataLoadProgress != null && dataLoadProgress.isShowing())
                            dataLoadProgress.dismiss();
                        GetRadiusList(Lat, Lng, (CommonFunctions.HasValue(Rds)) ? Integer.parseInt(Rds) : -1, Addr, false);
                    }
                } else {
                    // Neither a zip nor a country was given, so nothing is saved and the activity
                    // stays open.
                    Toast.makeText(AddressFilter.this, CommonActivity.getMessage(AddressFilter.this, "countryORZip"), Toast.LENGTH_SHORT).show();
                    status = 0;
                }

                // The dialog is closed only on the rejected paths; while status is 1 the branches
                // above or runGeoCode handle it.
                if (status != 1 && dataLoadProgress != null && dataLoadProgress.isShowing())
                    dataLoadProgress.dismiss();
            }

        });

        TextView txtClear = (TextView) findViewById(R.id.txtClear);
        txtClear.setTextColor(Constants.brandcolor);
        txtClear.setText(getMessage(this, "APP_Reset_ALL"));
        txtClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Reset restores the defaults: empty fields, country USA, radius off.
                etCity.setText("");
                etState.setText("");
                etZipcode.setText("");
                SetCountry("USA");
                AppSharedPref.putBoolean("MemRadiusEnabled", false);
                // Unchecking the toggle fires its listener, which locks the seekbar. If the toggle
                // is already off, no event fires, so the seekbar is reset directly.
                if (tglRadius.isChecked())
                    tglRadius.setChecked(false);
                else
                    setSeekbarRadius(AppSharedPref.getBoolean("MemRadiusEnabled", false));
            }
        });

        TextView cancel = (TextView) findViewById(R.id.txtCancel);
        cancel.setText(getMessage(getBaseContext(), "APP_Cancel"));
        SetBackgroundBorder(true, cancel);
        cancel.setTextColor(Constants.brandcolor);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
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

        InitialUI();
        setHeader(getMessage(this, "APP_Location"));
    }

    public void InitialUI() {
        // The progress dialogs' dismiss listeners cancel this object's timer1.
        myLocation = new MyLocation();

        etZipcode = (EditText) findViewById(R.id.etZipcode);
        imgZipClose = (ImageView) findViewById(R.id.imgZipClose);
        imgZipClose.setOnClickListener(clickListener);
        etZipcode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field has text; the state, country and
                // city fields follow the same pattern.
                if (s.toString().length() > 0)
                    imgZipClose.setVisibility(View.VISIBLE);
                else if (s.toString().length() == 0)
                    imgZipClose.setVisibility(View.INVISIBLE);
            }
        });

        imgStateClose = (ImageView) findViewById(R.id.imgStateClose);
        imgStateClose.setOnClickListener(clickListener);
        imgCountryClose = (ImageView) findViewById(R.id.imgCountryClose);
        imgCountryClose.setOnClickListener(clickListener);

        etCountry = (EditText) findViewById(R.id.etCountry);
        etCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any country edit drops the cached state dialog so ShowStates rebuilds it for the
                // new country.
                alertState = null;
                if (s.toString().length() > 0)
                    imgCountryClose.setVisibility(View.VISIBLE);
                else if (s.toString().length() == 0)
                    imgCountryClose.setVisibility(View.INVISIBLE);
            }
        });

        etState = (EditText) findViewById(R.id.etState);
        etState.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0)
                    imgStateClose.setVisibility(View.VISIBLE);
                else if (s.toString().length() == 0)
                    imgStateClose.setVisibility(View.INVISIBLE);
            }
        });

        imgCityClose = (ImageView) findViewById(R.id.imgCityClose);
        imgCityClose.setOnClickListener(clickListener);
        etCity = (EditText) findViewById(R.id.etCity);
        etCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0)
                    imgCityClose.setVisibility(View.VISIBLE);
                else if (s.toString().length() == 0)
                    imgCityClose.setVisibility(View.INVISIBLE);
            }
        });

        txtradius = (TextView) findViewById(R.id.txtradius);
        seekbarradius = (SeekBar) findViewById(R.id.seekbarradius);

        LLCurrentLocation = (LinearLayout) findViewById(R.id.LLCurrentLocation);
        SetBackground(true, LLCurrentLocation);
        llCityStateCountry = (LinearLayout) findViewById(R.id.llCityStateCountry);
        setRoundBackground(llCityStateCountry);
        LinearLayout llZipcode = (LinearLayout) findViewById(R.id.llZipcode);
        setRoundBackground(llZipcode);
        LinearLayout llRadius = (LinearLayout) findViewById(R.id.llRadius);
        setRoundBackground(llRadius);

        txtCurrentLocation = (TextView) findViewById(R.id.txtCurrentLocation);
        txtZipCodeLoc = (TextView) findViewById(R.id.txtZipCodeLoc);
        txtCountry = (TextView) findViewById(R.id.txtCountry);
        txtState = (TextView) findViewById(R.id.txtState);
        txtCity = (TextView) findViewById(R.id.txtCity);
        txtradiusStar = (TextView) findViewById(R.id.txtradiusStar);
        txtOr = (TextView) findViewById(R.id.txtOr);
        txtOr1 = (TextView) findViewById(R.id.txtOr1);

        tglRadius = (ToggleButton) findViewById(R.id.tglRadius);
        tglRadius.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tint marks the toggle as on, and the seekbar is enabled or locked to match.
                // Nothing happens if the button has no background.
                if (buttonView.getBackground() != null) {
                    if (isChecked) {
                        buttonView.getBackground().setColorFilter(Constants.brandcolor, PorterDuff.Mode.SRC_ATOP);
                        setSeekbarRadius(true);
                    } else {
                        buttonView.getBackground().setColorFilter(null);
                        setSeekbarRadius(false);
                    }
                }
            }
        });
        // setChecked fires the listener only when the state actually changes, so the seekbar is
        // also set explicitly further down.
        tglRadius.setChecked(AppSharedPref.getBoolean("MemRadiusEnabled", false));

        // Listeners are attached only after the seekbar, radius label and fields have been looked
        // up above.
        Actions();

        // For the default USA, the spellings are tried against CountriesDB and the first one that
        // exists is used. If none exists, the country field is left as it was.
        String defCountry = AppSharedPref.getString("MemCountry", "USA");

        if (defCountry.equalsIgnoreCase("USA")) {
            for (int i = 0; i < USA.length; i++) {
                CountriesDB cdb = new CountriesDB(this);
                boolean isCountry = cdb.IsCountryExist(USA[i]);
                cdb.close();

                if (isCountry) {
                    SetCountry(USA[i]);
                    break;
                }
            }
        } else
            SetCountry(defCountry);

        // Saved city, state and zip are restored after SetCountry, because SetCountry clears state
        // and city when the country text changes.
        etCity.setText(AppSharedPref.getString("MemCity", ""));
        etState.setText(AppSharedPref.getString("MemState", ""));
        etZipcode.setText(AppSharedPref.getString("MemZip", ""));

        txtCurrentLocation.setText(getMessage(this, "APP_CurrentLocation"));
        txtZipCodeLoc.setText(getMessage(this, "APP_Zipcode_star"));
        txtCountry.setText(getMessage(this, "APP_Country"));
        txtState.setText(getMessage(this, "APP_State"));
        txtCity.setText(getMessage(this, "APP_City"));
        txtradiusStar.setText(getMessage(this, "APP_Radius_Star"));
        txtOr.setText(getMessage(this, "APP_OR"));
        txtOr1.setText(getMessage(this, "APP_OR"));

        setSeekbarRadius(AppSharedPref.getBoolean("MemRadiusEnabled", false));

        // Focus the city field with the cursor placed after any restored text.
        etCity.requestFocus();
        etCity.setSelection(etCity.getText().length());
    }

    /**
     * When enabled, shows the saved MemRadius and maps -1 or 0 to a default of 30. For example, a
     * saved -1 from a non-radius save shows 30. When disabled, shows 0 and locks the bar.
     */
    private void setSeekbarRadius(boolean isRadEnable) {
        if (isRadEnable) {
            int MemRadius = AppSharedPref.getInt("MemRadius", -1);
            int progress = (MemRadius == -1 || MemRadius == 0) ? 30 : MemRadius;
            txtradius.setText(String.valueOf(progress));
            seekbarradius.setProgress(progress);
            seekbarradius.setEnabled(true);
        } else {
            txtradius.setText("0");
            seekbarradius.setProgress(0);
            seekbarradius.setEnabled(false);
        }
    }

    /**
     * Wraps the view in a Slice with corner radius 8 and shadows on the top and bottom edges.
     */
    private void setRoundBackground(View view) {
        Slice llRoundShape = new Slice(view);
        llRoundShape.setRadius(8);
        llRoundShape.showLeftTopRect(false);
        llRoundShape.showRightTopRect(false);
        llRoundShape.showRightBottomRect(false);
        llRoundShape.showLeftBottomRect(false);
        llRoundShape.showTopEdgeShadow(true);
        llRoundShape.showBottomEdgeShadow(true);
    }

    public void Actions() {

        etCountry.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Shows the picker when the local country table has rows; otherwise starts the
                // country list download. Returning false lets the field handle the touch as well.
                CountriesDB cdb = new CountriesDB(AddressFilter.this);
                int count = cdb.GetCount();
                cdb.close();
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
                // A picker is shown only when the country has local states; otherwise the field
                // takes free text (see SetCountry).
                if (getStateCount() > 0)
                    ShowStates();
                return false;
            }
        });

        seekbarradius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the bar snaps to the rounded value shown in the label.
                seekBar.setProgress(Integer.parseInt(txtradius.getText().toString()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rounds down to a multiple of 10, for example 37 becomes 30. With the radius on,
                // 0 to 9 becomes 10, so an enabled radius is never below 10.
                int rounded = progress - (progress % 10); // round down to nearest 10
                if (tglRadius.isChecked() && rounded < 10) {
                    rounded = 10;
                }
                txtradius.setText(String.valueOf(rounded));
            }

        });

        findViewById(R.id.LLCurrentLocation).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without permission, both location permissions are requested with code 5.
                // onRequestPermissionsResult then clicks this view again if access is granted.
                if (!CommonActivity.isLocationGranted()) {
                    String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    ActivityCompat.requestPermissions(AddressFilter.this, permissions, 5);
                    return;
                }

                dataLoadProgress = getDialog(AddressFilter.this);
                // Dismissing the dialog, including by the user, cancels MyLocation's timer1.
                dataLoadProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (myLocation.timer1 != null)
                            myLocation.timer1.cancel();
                    }
                });
                // A false result means no location could be started, so the user is offered the
                // location settings.
                boolean found = myLocation.getLocation(AddressFilter.this, locationResult);
                if (!found) {
                    dataLoadProgress.dismiss();
                    showGpsEnableAlert();
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 5 comes from the current-location click. Only the first grant result is checked; if
        // granted, the click is replayed to start the lookup.
        if (requestCode == 5) {
            String alertMessage = "";
            if (grantResults.length != 0) {
                if (requestCode == 5) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (findViewById(R.id.LLCurrentLocation) != null)
                            findViewById(R.id.LLCurrentLocation).performClick();
                        return;
                    } else
                        alertMessage = "APP_Loc_Perm_Denied";
                }
            }
            ShowAlert(getMessage(getApplicationContext(), alertMessage));
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Saves every field, the toggle and the radius, then returns the address and coordinates to
     * the caller and closes. A radius of -1 is stored when the radius is off, and setSeekbarRadius
     * later shows it as 30.
     */
    private void GetRadiusList(String Lat, String Lng, int Rds, String Addr, boolean isCurrentLoc) {

        AppSharedPref.putString("MemCity", etCity.getText().toString().trim());
        AppSharedPref.putString("MemState", etState.getText().toString().trim());
        AppSharedPref.putString("MemZip", etZipcode.getText().toString().trim());
        AppSharedPref.putString("MemCountry", etCountry.getText().toString().trim());
        AppSharedPref.putBoolean("MemRadiusEnabled", tglRadius.isChecked());
        AppSharedPref.putInt("MemRadius", Rds);
        // A current-location result is described by city, state and country, so the saved zip is
        // blanked.
        if (isCurrentLoc)
            AppSharedPref.putString("MemZip", "");
        Intent in = new Intent();
        in.putExtra("MemAddr", Addr);
        in.putExtra("Memlat", Lat);
        in.putExtra("Memlng", Lng);
        setResult(RESULT_OK, in);
        finish();
    }

    /**
     * Callback for getLocationInfo. Response is XML holding LATITUDE, LONGITUDE and ADDRESS. The
     * radius is taken from the label, which already holds the rounded value. An empty response or
     * one containing ERROR_MESSAGE shows an alert and keeps the activity open.
     */
    private RunnableResponce runGeoCode = new RunnableResponce() {

        public void run() {
            if (dataLoadProgress != null && dataLoadProgress.isShowing()) {
                dataLoadProgress.dismiss();
            }
            if (CommonFunctions.HasValue(Response) && !Response.contains("ERROR_MESSAGE")) {
                String Rds = txtradius.getText().toString();
                String Lat, Lng, Addr;
                Lat = CommonFunctions.GetFieldFromXML(Response, "LATITUDE");
                Lng = CommonFunctions.GetFieldFromXML(Response, "LONGITUDE");
                Addr = CommonFunctions.GetFieldFromXML(Response, "ADDRESS");

                GetRadiusList(Lat, Lng, Integer.parseInt(Rds), Addr, false);

            } else {
                ShowAlert(CommonActivity.getMessage(AddressFilter.this, "APP_No_Addr_Found"));
            }
        }
    };

    /**
     * Callback for reverse geocoding the current fix. It fills the fields from CITY, STATE and
     * COUNTRY, then returns.
     */
    private RunnableResponce runAddress = new RunnableResponce() {

        public void run() {
            if (dataLoadProgress != null && dataLoadProgress.isShowing()) {
                dataLoadProgress.dismiss();
            }
            if (CommonFunctions.HasValue(Response) && !Response.contains("ERROR_MESSAGE")) {
                String Rds = txtradius.getText().toString();

                String CITY, STATE, COUNTRY;
                CITY = CommonFunctions.GetFieldFromXML(Response, "CITY");
                STATE = CommonFunctions.GetFieldFromXML(Response, "STATE");
                COUNTRY = CommonFunctions.GetFieldFromXML(Response, "COUNTRY");
                // SetCountry runs before city and state are set, because a country change clears
                // both fields.
                SetCountry(COUNTRY);
                etCity.setText(CITY);
                etState.setText(STATE);

                String Addr = CommonFunctions.FormatAddress("", "", CITY, STATE, "", COUNTRY);

                // With the radius on, the stored fix coordinates are sent. Otherwise coordinates
                // are empty and the radius is -1.
                if (tglRadius.isChecked())
                    GetRadiusList(latitude + "", longitude + "", Integer.parseInt(Rds), Addr, true);
                else
                    GetRadiusList("", "", -1, Addr, true);

            } else {
                ShowAlert(CommonActivity.getMessage(AddressFilter.this, "APP_No_Addr_Found"));
            }
        }
    };

    /**
     * One listener serves all four clear icons and tells them apart by view identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == imgZipClose) {
                etZipcode.setText("");
            } else if (v == imgCityClose) {
                etCity.setText("");
            } else if (v == imgStateClose) {
                etState.setText("");
            } else if (v == imgCountryClose) {
                etCountry.setText("");
            }
        }
    };

    /**
     * Number of local states for the resolved country name; 0 means the state field takes free
     * text.
     */
    private int getStateCount() {
        String country = getCountry();
        StatesDB sdb = new StatesDB(this);
        int count = sdb.GetStateCount(country);
        sdb.close();
        return count;
    }

    /**
     * If the typed country has no states but isUnitedStates accepts it, the first alias that has
     * states is used. For example, if the states are stored under "US", typing "USA" returns "US".
     */
    private String getCountry() {
        String country = etCountry.getText().toString().trim();
        StatesDB sdb = new StatesDB(this);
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

    @Override
    public void ShowCountries() {
        // The country list is read once from CountriesDB and the dialog is reused on later
        // touches.
        if (alertCountry == null) {
            final String[] list;
            CountriesDB cdb = new CountriesDB(this);
            list = cdb.GetCountries();
            cdb.close();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    SetCountry(list[position]);
                    alertState = null;
                }
            });
            alertCountry = builder.create();
        }
        // Touch listeners fire for several motion events in one tap, so the dialog is shown only
        // when it is not already showing.
        if (alertCountry != null && !alertCountry.isShowing())
            alertCountry.show();
    }

    /**
     * State and city are cleared only when the country really changes, ignoring case. Countries
     * with local states get TYPE_NULL input, so the state can only be picked; the others take
     * typed text and get focus.
     */
    void SetCountry(String Country) {
        String lastCountry = etCountry.getText().toString();
        etCountry.setText(Country);
        if (!lastCountry.equalsIgnoreCase(Country)) {
            etState.setText("");
            etCity.setText("");
        }
        if (getStateCount() > 0) {
            etState.setInputType(InputType.TYPE_NULL);
        } else {
            etState.setInputType(InputType.TYPE_CLASS_TEXT);
            etState.requestFocus();
        }
    }

    @Override
    public void ShowStates() {
        // The state dialog is built once per country and reused until the country text changes.
        if (alertState == null) {
            // getCountry maps US spellings to the one the states table uses.
            String country = getCountry();
            final String[] listState;
            StatesDB sdb = new StatesDB(this);
            listState = sdb.GetStates(country);
            sdb.close();

            AlertDialog.Builder builderState = new AlertDialog.Builder(this);
            builderState.setItems(listState, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    etState.setText(listState[position]);
                }
            });
            alertState = builderState.create();
        }
        if (alertState != null && !alertState.isShowing())
            alertState.show();
    }

    @Override
    public void onStart() {
        // The slide transition is applied only while isCreated is false.
        if (!isCreated)
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        super.onStart();
    }

    /**
     * Fills the view with a 5dp rounded rectangle, in the brand color when enabled or gray
     * otherwise, and sets the enabled state to match. setBackgroundDrawable is the pre-API-16 form
     * of setBackground.
     */
    private void SetBackground(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(((isEnabled) ? Constants.brandcolor : Color.parseColor("#999999")));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }
        v.setEnabled(isEnabled);
    }

    /**
     * Same shape as SetBackground but with a white fill and a 2px outline in the brand color or
     * gray.
     */
    private void SetBackgroundBorder(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(Color.parseColor("#FFFFFF"));
        gdDefault.setStroke(2, (isEnabled) ? Constants.brandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }
        v.setEnabled(isEnabled);
    }

    /**
     * Dismisses the progress dialog first. A null location leaves the screen unchanged. Otherwise
     * the fix is stored and reverse geocoded into runAddress.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(Location loc) {
            dataLoadProgress.dismiss();
            if (loc != null) {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();

                CommonFunctions.getAddressFromLatLong(AddressFilter.this, runAddress, Double.toString(latitude), Double.toString(longitude));
            }
        }
    };

    /**
     * Opens the system location settings; returning from them lands in onActivityResult with
     * GPS_ENABLE_REQUEST.
     */
    private void enableGPS() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, Constants.GPS_ENABLE_REQUEST);
    }

    private void showGpsEnableAlert() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle(getMessage(this, "APP_Warning_dots"));
        alertbox.setMessage(getMessage(this, "APP_Enable_GPS"));

        // OK opens the location settings; Cancel only closes the box.
        alertbox.setPositiveButton(getMessage(this, "APP_OK"), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                enableGPS();
            }
        });
        alertbox.setNegativeButton(getMessage(this, "APP_Cancel"), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertbox.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the settings, whatever resultCode is, the same lookup as the
        // current-location click is retried. If it still cannot start, the prompt is shown again.
        if (requestCode == Constants.GPS_ENABLE_REQUEST) {
            dataLoadProgress = getDialog(AddressFilter.this);
            dataLoadProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    if (myLocation.timer1 != null)
                        myLocation.timer1.cancel();
                }
            });
            boolean found = myLocation.getLocation(AddressFilter.this, locationResult);
            if (!found) {
                dataLoadProgress.dismiss();
                showGpsEnableAlert();
            }
        }
    }
}
