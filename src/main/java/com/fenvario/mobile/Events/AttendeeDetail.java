/*
 * Shows the details of one attendee as a vertical list of text rows. newInstance stores the
 * attendee ID in the arguments, and onViewCreated reads it back, loads the record from AttendeesDB
 * and appends one row for each non-empty field to ExhibitorLayout. The name row is 2sp larger than
 * the others, city and state share a single row, and the email and phone rows are tappable. The
 * ads flag is switched off both when the view is created and when the buttons are shown.
 */
package com.fenvario.mobile.Events;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.AttendeesDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.Attendees;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

public class AttendeeDetail  	extends BaseEventDetailFragment 
{

	private String AttendeeID = "";
	private Attendees att;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		 trackView("Attendee Details - "+GetEventCode());
		 AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		Header = getMessage(getContext(), "APP_Details");
		View v  = inflater.inflate(R.layout.attendee_detail,null);
		v.setLayoutParams(new  LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		return v;
	}
	
	/**
	 * Stores the ID in this fragment's own arguments and returns the same instance. It must run
	 * before onViewCreated, which reads "AttendeeID" from those arguments.
	 */
	public AttendeeDetail newInstance(String AttendeeID){
		Bundle bundle = new Bundle();
		bundle.putString("AttendeeID" , AttendeeID);
		setArguments(bundle);
		return this;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AttendeeID = getArguments().getString("AttendeeID");
		// The attendee ID also becomes SubCode, through getValueIfNotNull.
		SubCode=getValueIfNotNull(AttendeeID);
		BindAttendeesDetail();
		
	}
	@Override
	public void ShowButtons() {
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.ShowButtons();
	}
	private void BindAttendeesDetail()
	{
		
		AttendeesDB db = new AttendeesDB(getContext());
		att = db .GetAttendee(AttendeeID);
		Log.e("Attendee_Info", att.COMPANY);
		db.close();
		String Name = att.FULL_NAME;

		// Rows are added in a fixed order (name, title, company, city/state, email, phone), and
		// any empty field is skipped without leaving a gap.
		LinearLayout LLOtherDetail = (LinearLayout) getView().findViewById(R.id.ExhibitorLayout);
		
		if(CommonFunctions.HasValue(Name))
		{
			View txtView = GetTextView( Name);
			// The name is two sizes larger than the other rows: for a base size of 14 it is set to
			// 16sp.
			int size = (isTablet? Constants.TabletFontSize : Constants.FontSize) + 2;
			((TextView)txtView).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			LLOtherDetail.addView(txtView);
		}
		if(CommonFunctions.HasValue( att.TITLE))
		{
			View txtView = GetTextView(att.TITLE);
			LLOtherDetail.addView(txtView);
		}
		
		if(CommonFunctions.HasValue(att.COMPANY))
		{
			View txtView = GetTextView(att.COMPANY );
			LLOtherDetail.addView(txtView);
		}

		// City and state are joined with ", " only when both are present: "A" and "B" give "A, B",
		// and either one alone is shown by itself.
		String cityState="";
		if(CommonFunctions.HasValue(att.CITY))
		{
			cityState = att.CITY ;
		}
		
		if(CommonFunctions.HasValue(att.STATE_PROVINCE))
		{
			if(CommonFunctions.HasValue(cityState))
			{
				cityState += ", " +att.STATE_PROVINCE ;
			}
			else
			{
				cityState = att.STATE_PROVINCE ;
			}
		}
		if(CommonFunctions.HasValue(cityState))
		{
			View txtView = GetTextView(cityState);
			LLOtherDetail.addView(txtView);
		}
		
		if(CommonFunctions.HasValue( att.EMAIL))
		{
			View txtView = GetTextView( att.EMAIL);
			setTextColor(((TextView)txtView), R.color.textLabel);
			// Tapping the email row hands the address to Email, and tapping the phone row below
			// hands the number to call.
			txtView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Email(att.EMAIL);
				}
			});
			LLOtherDetail.addView(txtView);
		}
		
		if(CommonFunctions.HasValue(att.PHONE))
		{
			View txtView = GetTextView(att.PHONE );
			setTextColor(((TextView)txtView), R.color.textLabel);
			txtView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					call(att.PHONE );
				}
			});
			LLOtherDetail.addView(txtView);
		}
	}
	/**
	 * Builds each detail row: full width, 10dp padding on the left, right and bottom but none on
	 * top, in the regular text colour and the base font size for phone or tablet.
	 */
	TextView GetTextView(String text)
	{
		TextView txtView = CommonFunctions.getCoustomTextviewRegular(getContext());
		txtView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		int Pad = CommonFunctions.convertDpToPixel(10, getContext());
		txtView.setPadding(Pad, 0,Pad , Pad);
		txtView.setText(text);
		setTextColor(txtView, R.color.textColor);
		int size = isTablet? Constants.TabletFontSize : Constants.FontSize;
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		return txtView;
	}

}
