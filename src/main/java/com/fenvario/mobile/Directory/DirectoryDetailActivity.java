/*
 * Shows one directory member's details as a vertical stack of text rows. onViewCreated reads the
 * "ID" argument stored by newInstance and loads that member through GetMemDirectoryDetailParser.
 * initializeViewsAndSetListeners then adds one row for each field that has a value. Email and
 * phone rows open the inherited MakeEmail or MakeCall handlers on tap. Those rows and the address
 * row also open a dialog on long press, and onLongClick picks the dialog from the row's view id.
 * When no member is found, the container is hidden.
 */
package com.fenvario.mobile.Directory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.GetMemDirectoryDetailParser;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.TextViewPlus;

public class DirectoryDetailActivity extends MainFragment implements View.OnLongClickListener
{

	/**
	 * Loaded in onViewCreated and null when the lookup returns nothing; onLongClick can only run
	 * when rows exist, and rows are only added when this is non-null.
	 */
	private UserInfo Member;
	/**
	 * Formatted once while building the rows and reused by onLongClick, so every dialog gets the
	 * same address string the row shows.
	 */
	private String Address;

	private LinearLayout ExhibitorLayout;

	@Override
	public void onCreate(Bundle icicle)
	{
		// Set before super.onCreate so the flag is already in place when the base fragment's
		// creation runs.
		is5050View = true;
		super.onCreate(icicle);
	}

	/**
	 * Fills this instance's arguments and returns the same object, as in new
	 * DirectoryDetailActivity().newInstance(id, search); it must run before the fragment is shown,
	 * because onViewCreated reads "ID" from these arguments.
	 */
	public DirectoryDetailActivity newInstance(String ID, String Search)
	{
		Bundle bundle = new Bundle();
		bundle.putString("ID", ID);
		bundle.putString("Search", Search);
		setArguments(bundle);
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Directory Details");
		// Inflated with no parent, so fill-parent layout params are set by hand.
		View v = inflater.inflate(R.layout.directorydetailitem, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Arguments come only from newInstance; a fragment created without it has none, and this
		// line fails.
		String ID = getArguments().getString("ID");
		GetMemDirectoryDetailParser ep = new GetMemDirectoryDetailParser(getContext());
		Member = GetMemDirectoryDetailParser.UserCursorToObj(ep.FetchFromID(ID));
		// The parser is closed as soon as the member object has been built from its cursor.
		ep.close();
		// Rows are built before the back button and the base class's view setup run.
		initializeViewsAndSetListeners();
		ShowBackButtonInMobile();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void performOncreate()
	{

	}

	@Override
	public boolean performBack()
	{
		return false;
	}

	public void initializeViewsAndSetListeners()
	{
		ExhibitorLayout = ((LinearLayout) getView().findViewById(R.id.ExhibitorLayout));
		// Clearing first keeps rows from being added twice if this method runs again on the same
		// view.
		ExhibitorLayout.removeAllViews();
		if (Member != null)
		{
			if (CommonFunctions.HasValue(Member.FULL_NAME))
			{
				// The cast relies on getTextView's view being a TextViewPlus; the name row alone
				// gets the semi-bold font.
				TextView tv = getTextView(Member.FULL_NAME);
				((TextViewPlus) tv).setCustomFont(getContext(), getContext().getString(R.string.semi_bold));
				// Replaces the label colour set in getTextView; the name, company and address rows
				// use textColor, while the email and phone rows keep textLabel.
				setTextColor(tv, R.color.textColor);
				ExhibitorLayout.addView(tv);
			}

			if (CommonFunctions.HasValue(Member.COMPANY))
			{
				TextView tv = getTextView(Member.COMPANY);
				setTextColor(tv, R.color.textColor);
				ExhibitorLayout.addView(tv);
			}

			Address = CommonFunctions.FormatAddress(Member.ADDRESS_1, Member.ADDRESS_2, Member.CITY, Member.STATE_PROVINCE, Member.ZIP, Member.COUNTRY);
			if (CommonFunctions.HasValue(Address))
			{
				TextView tv = getTextView(Address);
				// Each row gets its own id so that onLongClick can tell the rows apart.
				tv.setId(R.id.txtAddress);
				setTextColor(tv, R.color.textColor);
				ExhibitorLayout.addView(tv);
			}

			if (CommonFunctions.HasValue(Member.EMAIL))
			{
				TextView tv = getTextView(Member.EMAIL);
				tv.setId(R.id.txtEmail);
				tv.setOnLongClickListener(this);
				tv.setOnClickListener(MakeEmail);
				ExhibitorLayout.addView(tv);
			}

			if (CommonFunctions.HasValue(Member.WORK_PHONE))
			{
				TextView tv = getTextView(Member.WORK_PHONE);
				tv.setId(R.id.txtPhone);
				tv.setOnLongClickListener(this);
				ExhibitorLayout.addView(tv);
				tv.setOnClickListener(MakeCall);
			}

			if (CommonFunctions.HasValue(Member.HOME_PHONE))
			{
				TextView tv = getTextView(Member.HOME_PHONE);
				tv.setId(R.id.txtHomePhone);
				tv.setOnLongClickListener(this);
				ExhibitorLayout.addView(tv);
				tv.setOnClickListener(MakeCall);
			}

		}
		else
		{
			ExhibitorLayout.setVisibility(View.GONE);
		}
	}

	TextView getTextView(String Text)
	{
		// Pads 10dp on the left, top and right with no bottom padding, so each row sits 10dp below
		// the previous one.
		int padd = CommonFunctions.convertDpToPixel(10, getContext());
		TextView txtView = CommonFunctions.getCoustomTextviewRegular(getContext());
		txtView.setPadding(padd, padd, padd, 0);
		txtView.setText(Text);
		setTextColor(txtView, R.color.textLabel);
		return txtView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onLongClick(View v)
	{
		// Every dialog gets the same name, company, address and email; only the phone differs,
		// with HOME_PHONE for the home-phone row and WORK_PHONE for all others.
		switch (v.getId())
		{
		case R.id.txtPhone:
			showCallDialog(Member.FULL_NAME, Member.COMPANY, Member.WORK_PHONE, Address, Member.EMAIL);
			break;

		case R.id.txtHomePhone:
			showCallDialog(Member.FULL_NAME, Member.COMPANY, Member.HOME_PHONE, Address, Member.EMAIL);
			break;
		case R.id.txtAddress:
			showAddressDialog(Member.FULL_NAME, Member.COMPANY, Member.WORK_PHONE, Address, Member.EMAIL);
			break;
		case R.id.txtEmail:
			showEmailDialog(Member.FULL_NAME, Member.COMPANY, Member.WORK_PHONE, Address, Member.EMAIL);
			break;

		default:
			break;
		}
		// Returning true marks the long press as handled, so the row's tap listener does not also
		// fire.
		return true;
	}
}
