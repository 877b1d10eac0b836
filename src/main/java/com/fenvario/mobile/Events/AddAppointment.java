/*
 * Shows a form for creating a personal session or editing an existing one, then posts it to a web
 * service. When the launching intent carries a "session" value, the stored session is loaded first
 * and prefills title, location, notes and both times; otherwise start and end default to now and
 * one hour later. Each time field holds display text plus a tag in "yyyy-MM-dd'T'HH:mm:ss" form,
 * and only the tag is parsed, compared and sent. Tapping a time field opens a date/time dialog
 * seeded from that tag, and OK writes back to the field that isStartTime names. Save validates the
 * form, builds an XML parameter and starts the request, and the save callback closes the screen
 * with RESULT_OK on success.
 */
package com.fenvario.mobile.Events;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvario.mobile.Databases.EventSessionDB;
import com.fenvario.mobile.Databases.MyPersonalSessionDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddAppointment extends BaseActivity implements OnClickListener{
	private EditText  txtStartTime, txtEndTime, etTitle,etLocation,etNotes;
	private EventSessions session;
	private String Session = "";
	private Dialog customDialog;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private TextView txtSave;
	private boolean isStartTime = true;
	/**
	 * Callback for the save request: only on success does it return RESULT_OK to the caller and
	 * close the screen, so on failure the form stays open with its input.
	 */
	RunnableResponce save = new  RunnableResponce(){
		@Override
		public void run() {
			if(isSuccess)
			{
				AddAppointment.this.setResult(RESULT_OK);
				AddAppointment.this.finish();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		isTablet = CommonFunctions.isTablet(this);
		if(!isTablet)
		{
			setTheme(android.R.style.Theme_Holo_Light);
		}
		// The window feature has to be requested before setContentView, and the session is fetched
		// before initialiseViews because that method branches on whether session is null.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_appointment);
		Session = getIntent().getStringExtra("session");
		if(CommonFunctions.HasValue(Session))
		{
			EventSessionDB sp = new EventSessionDB(this);
			session = sp.FetchSession(Session);
			sp.close();
		}
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initialiseViews();
		// The picked times' text comes back with the views' state, so their tags must come back too.
		if(savedInstanceState != null)
		{
			txtStartTime.setTag(savedInstanceState.getString("startTag"));
			txtEndTime.setTag(savedInstanceState.getString("endTag"));
		}
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putString("session", Session);
		// Both tags are always set by initialiseViews, so toString is called on a non-null tag
		// here.
		bundle.putString("startTag", txtStartTime.getTag().toString());
		bundle.putString("endTag", txtEndTime.getTag().toString());
	}
	
	private void initialiseViews() {
		etTitle = (EditText) findViewById(R.id.etTitle);
		etLocation = (EditText) findViewById(R.id.etLocation);
		etNotes    = (EditText) findViewById(R.id.etNotes);
		txtStartTime = (EditText) findViewById(R.id.txtTime);
		txtStartTime.setOnClickListener(this);
		txtEndTime   = (EditText) findViewById(R.id.txtEndTime);
		txtEndTime.setOnClickListener(this);
		txtSave = (TextView) findViewById(R.id.txtSave);
		txtSave.setText(getMessage(this, "APP_Save_Session"));
		txtSave.setTextColor(getResources().getColor(android.R.color.white));
		SetBackground(true, txtSave);
		
		TextView txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtCancel.setText(getMessage(this, "APP_Cancel"));
		txtCancel.setTextColor(Constants.Eventbrandcolor);
		SetBackgroundBorder(true, txtCancel);
		
		txtStartTime.setHint(getMessage(this, "APP_StartTime_Req"));
		txtEndTime.setHint(getMessage(this, "APP_EndTime_Req"));
		etNotes.setHint(getMessage(this, "APP_Description"));
		etTitle.setHint(getMessage(this, "APP_Title_Req"));
		etLocation.setHint(getMessage(this, "APP_Location"));
		// For a new session only the tags are set and the text stays empty, so the save checks on
		// the field text make the user pick both times before saving.
		Calendar c = Calendar.getInstance();
		if(session == null)
		{
			
				txtStartTime.setTag(CommonFunctions.convertDateToString("yyyy-MM-dd", c.getTime()) + "T" + CommonFunctions.convertDateToString("HH:mm:ss", c.getTime()));
				c.add(Calendar.HOUR_OF_DAY, 1);
				// End defaults to start plus one hour; adding to HOUR_OF_DAY also rolls the date,
				// so a start of 23:30:00 gives an end of 00:30:00 on the next day.
				txtEndTime.setTag(CommonFunctions.convertDateToString("yyyy-MM-dd", c.getTime()) + "T" + CommonFunctions.convertDateToString("HH:mm:ss", c.getTime()));
			
		}
		else{
			etTitle.setText(session.TITLE);
			etLocation.setText(session.LOCATION);
			etNotes.setText(session.DESCRIPTION);
			
				txtStartTime.setText(CommonFunctions.convertDateToString(getCurrentDateFormat(), session.BEGIN_DATE_TIME, CommonFunctions.setLocale(this)) + " " + CommonFunctions.convertDateToString(getCurrentHourFormat(), session.BEGIN_DATE_TIME));
				txtEndTime.setText(CommonFunctions.convertDateToString(getCurrentDateFormat(), session.END_DATE_TIME, CommonFunctions.setLocale(this)) + " " + CommonFunctions.convertDateToString(getCurrentHourFormat(), session.END_DATE_TIME));
			
			// The tags keep a fixed, locale-independent format, while the display text above
			// follows the user's date and hour formats.
			txtStartTime.setTag(CommonFunctions.convertDateToString("yyyy-MM-dd", session.BEGIN_DATE_TIME) + "T" + CommonFunctions.convertDateToString("HH:mm:ss", session.BEGIN_DATE_TIME));
			txtEndTime.setTag(CommonFunctions.convertDateToString("yyyy-MM-dd", session.END_DATE_TIME) + "T" + CommonFunctions.convertDateToString("HH:mm:ss", session.END_DATE_TIME));
		}
		
		txtCancel.setOnClickListener(this);
		findViewById(R.id.txtSave).setOnClickListener(this);
		setHeader(session==null? getMessage(this, "APP_Add_Session"):getMessage(this, "APP_Edit_Session"));
		changeFontSize(this);
		TextView imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setVisibility(View.VISIBLE);
		imgCancel.setText(getMessage(this, "APP_Done"));
		imgCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txtTime:
			case R.id.txtEndTime:
			{
				// The default locale is set before the dialog is built, presumably so its pickers
				// use the app's chosen locale.
				Locale.setDefault(CommonFunctions.setLocale(this));
				Calendar c = Calendar.getInstance();
				// The tag is split at "T": the part before it sets the date, and the part after it
				// sets the hour and minute.
				String dateTime = v.getTag().toString();
				String date = "";
				if(CommonFunctions.HasValue(dateTime) && dateTime.contains("T"))
				{
					date = dateTime.substring(0, dateTime.indexOf("T"));
				}
				if(CommonFunctions.HasValue(date))
				{
					c.setTime(CommonFunctions.convertStringToDate("yyyy-MM-dd", date));
				} 
				// Year, month and day must be read before the time is parsed, because setTime with
				// a time-only value moves the calendar to another day.
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DATE);
				String time = "";
				
				if(CommonFunctions.HasValue(dateTime))
				{
					time = dateTime.substring(dateTime.indexOf("T")+1, dateTime.length());
				}
				
				if(CommonFunctions.HasValue(time))
				{
					// For a tag ending "T14:30:00", this yields hh = 14 and mm = 30.
					c.setTime(CommonFunctions.convertStringToDate("HH:mm:ss", time));
				}
				int hh = c.get(Calendar.HOUR_OF_DAY);
				int mm = c.get(Calendar.MINUTE);
				showCustomDialog(year, month, day, hh, mm , v);
			}
				break;
			
			case R.id.txtSave:
			{
				String Title    = etTitle.getText().toString();
				String Location = etLocation.getText().toString();
				String Notes    = etNotes.getText().toString();
				// Checks run in order (title, start, end), and only the first missing value is
				// reported.
				if(!CommonFunctions.HasValue(Title))
				{
					etTitle.requestFocus();
					ShowAlert(getMessage(this, "enterTitle"));
					return;
				}
				else if(!CommonFunctions.HasValue(txtStartTime.getText().toString()))
				{
					ShowAlert(getMessage(this, "selectStartTime"));
					return;
				}
				else if(!CommonFunctions.HasValue(txtEndTime.getText().toString()))
				{
					ShowAlert(getMessage(this, "selectEndTime"));
					return;
				}
				String strtDateTimeStr = txtStartTime.getTag().toString();
				String endDateTimeStr = txtEndTime.getTag().toString();
				Date endDateTime = CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", txtEndTime.getTag().toString());
				Date strtDateTime = CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss", txtStartTime.getTag().toString());
				log("strt: " + strtDateTimeStr);
				log("end: " + endDateTimeStr);
				log("before: " + endDateTime.before(strtDateTime));
				// The end must be strictly after the start: an equal tag string is rejected as
				// well as an earlier one.
				if(endDateTime.before(strtDateTime) || strtDateTimeStr.equals(endDateTimeStr))
				{
					ShowAlert(getMessage(this, "endTimeEarlier"));
					return;
				}
				
				WSResponce WS = new WSResponce(this);
				WSRequest wrSession= new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", save, WSResponce.METHOD_POST);
			
				String userID = GetUserID();
				// A new session is sent with ID "0". An edit sends the stored session ID with the
				// "_" plus user ID suffix removed, so "123_45" for user "45" becomes "123".
				String param = CommonFunctions.getUserSessionParamXML(txtStartTime.getTag().toString(), Notes, txtEndTime.getTag().toString(), "", "", Location, GetEventCode(), "0", Title, "", "", "", session != null ? session.SESSION.replace("_"+userID, "") : "0", userID);
				String requestBody = CommonFunctions.getRequestBody(getString(R.string.InsertPersonalSession), "", "", param);
				
				wrSession.AddParameters("request body", requestBody);
				wrSession.SetUploadJsonResponce(true);
				// The database object passed to the request is a MyPersonalSessionDB, presumably
				// where the service's response is stored.
				wrSession.SetdatabaseObj(new MyPersonalSessionDB(this));
				WS.AddRequest(wrSession);
				WS.SetShowNetNotavalableMessage(true);
				WS.Start();
			}
			break;
			case R.id.btnCancel:
				dismissDialog();
				break;
			case R.id.btnOk:
				if(datePicker!=null && timePicker!=null)
				{
					String tag = "";
					String dateTime = "";
					// The calendar starts at the current moment, and the pickers then override the
					// date, hour and minute.
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR,datePicker.getYear());
					cal.set(Calendar.MONTH,datePicker.getMonth());
					cal.set(Calendar.DAY_OF_MONTH,datePicker.getDayOfMonth());
					tag += CommonFunctions.convertDateToString("yyyy-MM-dd", cal.getTime());
					dateTime += CommonFunctions.convertDateToString(getCurrentDateFormat(), cal.getTime());
					cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
					cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
					// Seconds are zeroed, so a picked time always gives a tag ending in ":00", for
					// example "T09:05:00".
					cal.set(Calendar.SECOND, 0);
					tag += "T" + CommonFunctions.convertDateToString("HH:mm:ss", cal.getTime());
					dateTime += " " + CommonFunctions.convertDateToString(getCurrentHourFormat(), cal.getTime());
					// isStartTime was set when the dialog opened, so OK updates the field that was
					// tapped.
					if(isStartTime){
						txtStartTime.setTag(tag);
						txtStartTime.setText(dateTime);
					}else{
						txtEndTime.setTag(tag);
						txtEndTime.setText(dateTime);
					}
					dismissDialog();
				}
				break;
			case R.id.txtCancel:
				finish();
				break;
			default:
				break;
		}
	}
	
	/*
	 * shows custom dialog for pick date and time
	 */
	private void showCustomDialog(int year, int month, int day, int hour, int minute, View view)
	{
		// A new Dialog is built on each tap. The picker fields are reassigned so the OK handler
		// reads the pickers of the dialog now showing.
		if (view.getId() == R.id.txtTime) {
			isStartTime = true;
		} else if (view.getId() == R.id.txtEndTime) {
			isStartTime = false;
		}
		customDialog = new Dialog(this);
		customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialog.setContentView(R.layout.custom_date_time_dialog);
		datePicker= (DatePicker) customDialog.findViewById(R.id.datePicker1);
		timePicker= (TimePicker) customDialog.findViewById(R.id.timePicker1);
		Button btnCancel =(Button) customDialog.findViewById(R.id.btnCancel);
		Button btnOK =(Button) customDialog.findViewById(R.id.btnOk);
		btnCancel.setText(getMessage(this, "APP_Cancel"));
		btnOK.setText(getMessage(this, "APP_OK"));
		// The month is zero-based, as taken from Calendar.MONTH, which is the form DatePicker.init
		// expects.
		datePicker.init(year, month, day, null);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		// The 24-hour mode follows is24HourFormat, so the picker matches the hour format used for
		// the display text.
		timePicker.setIs24HourView(is24HourFormat());
		btnCancel.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		customDialog.show();
	}
	
	/**
	 * dismiss the custom dialog, when user click on Cancel or OK button in custom dialog
	 */
	private void dismissDialog() {
		if (customDialog != null) {
			customDialog.dismiss();
		}
	}
	
	/**
	 * Gives a view a filled background with 5dp rounded corners, in the brand colour when enabled
	 * and grey when not, and sets the view's enabled state to match.
	 */
	private void SetBackground(boolean isEnabled, View v)
	{
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(isEnabled? Constants.Eventbrandcolor : Color.parseColor("#999999"));
		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));
		// View.setBackground is only available from API 16, so older devices fall back to the
		// deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16)
		    v.setBackground(gdDefault);
		else
			v.setBackgroundDrawable(gdDefault);
		v.setEnabled(isEnabled);
	}
	/**
	 * Like SetBackground, but with a white fill and a 2px outline in the brand colour or grey.
	 */
	private void SetBackgroundBorder(boolean isEnabled, View v)
	{
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(Color.parseColor("#FFFFFF"));
		gdDefault.setStroke(2, isEnabled? Constants.Eventbrandcolor : Color.parseColor("#999999"));
		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));
		
		if (Build.VERSION.SDK_INT >= 16)
		    v.setBackground(gdDefault);
		else
			v.setBackgroundDrawable(gdDefault);
		v.setEnabled(isEnabled);
	}
}
