/*
 * Shows a membership card: onCreate loads the card_50 layout, hides the action bar, makes the
 * Cancel text finish the activity, then reads a UserInfo from the Intent extra "User" and fills
 * the name view and three rows. getLabelTextView builds each row as a horizontal label/value pair.
 * Its sizes depend on tablet versus phone and, on phones, on orientation. Empty values show as
 * "---". Here the value uses the regular font and may wrap.
 */
package com.fenvario.mobile.Member;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;

public class ShowCard extends BaseActivity {
	/**
	 * Replaced in onCreate by the object taken from the Intent.
	 */
	private UserInfo User = new UserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the base class already holds false while its own
		// onCreate runs.
		ChangeOri = false;
		super.onCreate(savedInstanceState);
		trackView("Membership Card");
		setContentView(R.layout.card_50);
		getActionBar().hide();
		changeFontSize(this);
		setHeader(getMessage(this, "APP_Membership_Card"));
		TextView imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setText(getMessage(this, "APP_Cancel"));
		imgCancel.setVisibility(View.VISIBLE);
		imgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The launching Intent must carry extras with a UserInfo under "User". With no extras,
		// getExtras() returns null and this line throws. With no such entry, User becomes null and
		// the field reads below throw.
		User = (UserInfo) getIntent().getExtras().get("User");

		TextView textFullName = (TextView) findViewById(R.id.textFullName);

		// This comes after changeFontSize(this), so the name keeps 25sp on tablets and 15sp on
		// phones.
		textFullName
				.setTextSize(
						TypedValue.COMPLEX_UNIT_SP,
						(CommonFunctions.isTablet(this) ? 25f : 15f));
		textFullName
				.setText((CommonFunctions.HasValue(User.FULL_NAME) ? User.FULL_NAME
						: "---"));

		LinearLayout LLDetails = (LinearLayout) findViewById(R.id.LLDetails);
		// Drops any children the layout declared, so the container ends with exactly three rows:
		// ID, category, expiration.
		LLDetails.removeAllViews();
		LLDetails.addView(getLabelTextView(
				getMessage(this, "APP_Member_ID_colon"),
				(CommonFunctions.HasValue(User.ID) ? User.ID : "---")));

		LLDetails
				.addView(getLabelTextView(
						getMessage(this, "APP_Category_colon"),
						(CommonFunctions.HasValue(User.MEMBER_TYPE) ? User.MEMBER_TYPE
								: "---")));

		// Only null is tested for the date; a set date is formatted with the pattern from
		// getCurrentDateFormat().
		LLDetails
				.addView(getLabelTextView(
						getMessage(this, "APP_Expiration_colon"),
						(User.PAID_THRU != null ? CommonFunctions
								.convertDateToString(getCurrentDateFormat(),
										User.PAID_THRU) : "---")));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returns a fresh row on each call. The label sits left and the value fills the remaining
	 * width. Example: a phone in portrait gets a label 70dp wide at 12sp and a value at 14sp with
	 * 5dp left padding.
	 */
	View getLabelTextView(String Label, String Text) {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 20 is raw pixels, since setMargins takes pixels; it spaces the rows apart.
		lp.setMargins(0, 0, 0, 20);
		ll.setLayoutParams(lp);

		TextView txtLabel = CommonFunctions.getCoustomTextviewRegular(this);
		txtLabel.setGravity(Gravity.CENTER);
		txtLabel.setTextColor(0xFF000000);
		txtLabel.setSingleLine(true);
		txtLabel.setText(Label);
		ll.addView(txtLabel);

		TextView txtValue = CommonFunctions.getCoustomTextviewRegular(this);
		txtValue.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		txtValue.setTextColor(0xFF000000);
		// The value may wrap, so long text grows the row downward instead of being cut off.
		txtValue.setSingleLine(false);
		txtValue.setText(Text);
		ll.addView(txtValue);

		// phone in landscape, phone in portrait, then tablet
		if (!CommonFunctions.isTablet(this)
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			txtLabel.setLayoutParams(new LinearLayout.LayoutParams(CommonFunctions.convertDpToPixel(70, this),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			txtValue.setPadding(CommonFunctions.convertDpToPixel(20, this), 0, 0, 0);
		} else if (!CommonFunctions.isTablet(this)) {
			txtLabel.setLayoutParams(new LinearLayout.LayoutParams(CommonFunctions.convertDpToPixel(70, this),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			txtValue.setPadding(CommonFunctions.convertDpToPixel(5, this), 0, 0, 0);
		} else
		{
			txtLabel.setLayoutParams(new LinearLayout.LayoutParams(CommonFunctions.convertDpToPixel(120, this),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			txtValue.setPadding(CommonFunctions.convertDpToPixel(15, this), 0, 0, 0);
		}

		return ll;
	}

}
