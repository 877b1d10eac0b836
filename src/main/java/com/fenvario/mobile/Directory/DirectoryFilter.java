/*
 * Search screen for the member directory. On open it pre-fills the field with the term saved under
 * "SearchMember" in AppSharedPref and forces the keyboard up. A clear icon shows while the field
 * has text. Search needs at least 3 characters; it saves the term back under the same key and
 * finishes with RESULT_OK. Back closes the screen without saving and without setting a result.
 */
package com.fenvario.mobile.Directory;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

public class DirectoryFilter extends BaseActivity implements View.OnClickListener
{

	/**
	 * A single preference key is used both to pre-fill the field and to store the new term.
	 */
	private final String SP_TAG = "SearchMember";

	private ImageView imgClose;
	private EditText etSearchMember;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Resize mode shrinks the layout so the keyboard does not cover the Search button.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.directory_filter);

		initializeview();
	}

	private void initializeview()
	{
		setHeader(getMessage(this, "APP_Search_Filter"));
		changeFontSize(this);
		imgClose = (ImageView) findViewById(R.id.imgClose);
		etSearchMember = (EditText) findViewById(R.id.et_search);
		TextView txtSearchMember = (TextView) findViewById(R.id.txtSearchMember);
		TextView txtSearch = (TextView) findViewById(R.id.txtSave);
		TextView back = (TextView) findViewById(R.id.back);

		etSearchMember.setHint(getMessage(this, "APP_Search_Member"));

		// Runs only when a term was saved before: the field is filled, the cursor goes to the end,
		// the clear icon is shown and the keyboard is forced open.
		if (CommonFunctions.HasValue(AppSharedPref.getString(SP_TAG, "")))
		{
			etSearchMember.setText(AppSharedPref.getString(SP_TAG, ""));
			etSearchMember.setSelection(etSearchMember.getText().length());
			imgClose.setVisibility(View.VISIBLE);

			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}

		txtSearchMember.setText(getMessage(this, "APP_Search_Member"));
		txtSearch.setText(getMessage(this, "APP_Search"));

		imgClose.setOnClickListener(this);
		txtSearch.setOnClickListener(this);
		back.setOnClickListener(this);
		etSearchMember.addTextChangedListener(textWatcher);

		txtSearch.setBackgroundColor(Constants.brandcolor);

		back.setVisibility(View.VISIBLE);
		findViewById(R.id.llBackButton).setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{

		case R.id.imgClose:
			// Clearing the text fires the watcher, which hides the clear icon again.
			etSearchMember.setText("");
			break;

		case R.id.txtSave:
			// A term such as "ab" shows an alert and keeps the screen open, and nothing is saved.
			if (etSearchMember.getText().length() < 3)
			{
				ShowAlert(getMessage(this, "minCharSearch"));
				return;
			}

			AppSharedPref.putString(SP_TAG, etSearchMember.getText().toString());
			hideKeyboard();
			// RESULT_OK is set only on this path, after the term has been stored.
			setResult(Activity.RESULT_OK);
			finish();
			break;

		case R.id.back:
			hideKeyboard();
			finish();
			break;

		default:
			break;
		}
	}

	TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Clear-icon visibility follows whether the field is empty, whatever the edit was.
			if (etSearchMember.getText().length() > 0)
			{
				imgClose.setVisibility(View.VISIBLE);
			}
			else
			{
				imgClose.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable editable)
		{

		}
	};

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The keyboard is hidden after the default back handling has finished the activity.
		hideKeyboard();
	}

}
