package com.fenvario.mobile.utility;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.R;

/**
 * ListView with one fixed header row at position 0 holding an optional blank spacer, a search
 * bar and the "no items" message. The header is not clickable, so list position n is adapter
 * row n - 1. A search runs from the keyboard's search key: the listener gets
 * onSearch(keyword, false); clearing the text (clear button or deleting it all) after a search
 * gives onSearch("", true). A search key press on empty text only shows the search message.
 */
public class IndexableListView extends ListView {

	private LinearLayout header;
	private View blankView;
	private LinearLayout searchBar;
	private CustomEditText edtSearch;
	private ImageView imgClear;
	private TextViewPlus txtNoItem;

	private SearchListner searchListner;
	private String searchMessage = "";
	// the keyword of the last search sent to the listener
	private String lastSearch = "";
	// set while the text is changed in code, so no search is triggered
	private boolean settingText = false;
	// the adapter last given to setAdapter; the list holds it only while no message shows
	private ListAdapter listAdapter;

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, "", "");
	}

	/**
	 * @param searchMessage shown when the search key is pressed with no text
	 * @param searchHint    hint of the search field
	 */
	public IndexableListView(Context context, String searchMessage, String searchHint) {
		super(context);
		init(context, searchMessage, searchHint);
	}

	private void init(Context context, String searchMessage, String searchHint) {
		SetSearchMessage(searchMessage);
		// lets the header's search field keep focus when the list lays out again
		setItemsCanFocus(true);

		int pad = dp(8);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		blankView = new View(context);
		blankView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad));
		blankView.setVisibility(View.GONE);
		header.addView(blankView);

		searchBar = new LinearLayout(context);
		searchBar.setOrientation(LinearLayout.HORIZONTAL);
		searchBar.setGravity(Gravity.CENTER_VERTICAL);
		searchBar.setPadding(pad, pad, pad, pad);
		searchBar.setBackgroundColor(ContextCompat.getColor(context, R.color.feed_list_bg));

		edtSearch = new CustomEditText(context);
		edtSearch.setCustomFont(context, context.getString(R.string.regular));
		edtSearch.setBackgroundResource(R.drawable.rounded_edittext);
		edtSearch.setPadding(pad, pad, pad, pad);
		edtSearch.setSingleLine(true);
		edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edtSearch.setTextColor(ContextCompat.getColor(context, R.color.textColor));
		edtSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		SetSearchHint(searchHint);
		searchBar.addView(edtSearch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		imgClear = new ImageView(context);
		imgClear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		imgClear.setPadding(pad, 0, 0, 0);
		imgClear.setVisibility(View.GONE);
		searchBar.addView(imgClear, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		header.addView(searchBar);

		txtNoItem = new TextViewPlus(context);
		txtNoItem.setCustomFont(context, context.getString(R.string.regular));
		txtNoItem.setGravity(Gravity.CENTER);
		txtNoItem.setPadding(dp(20), dp(20), dp(20), dp(20));
		txtNoItem.setTextColor(ContextCompat.getColor(context, R.color.textColor));
		txtNoItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txtNoItem.setVisibility(View.GONE);
		header.addView(txtNoItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		addHeaderView(header, null, false);

		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					doSearch();
					return true;
				}
				return false;
			}
		});
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				imgClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				// deleting all the text of an earlier search clears it
				if (!settingText && s.length() == 0 && lastSearch.length() > 0)
					clearSearch();
			}
		});
		imgClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				if (edtSearch.getText().length() > 0) {
					settingText = true;
					edtSearch.setText("");
					settingText = false;
				}
				if (lastSearch.length() > 0)
					clearSearch();
			}
		});
	}

	private int dp(float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics()));
	}

	private void doSearch() {
		String keyword = edtSearch.getText().toString().trim();
		hideKeyboard();
		if (keyword.length() == 0) {
			if (lastSearch.length() > 0)
				clearSearch();
			else if (searchMessage.length() > 0)
				Toast.makeText(getContext(), searchMessage, Toast.LENGTH_SHORT).show();
			return;
		}
		lastSearch = keyword;
		if (searchListner != null)
			searchListner.onSearch(keyword, false);
	}

	private void clearSearch() {
		lastSearch = "";
		if (searchListner != null)
			searchListner.onSearch("", true);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
	}

	/**
	 * Shows the message in the header, under the search bar, and no rows; an empty or null message
	 * hides it and shows the adapter's rows again. A list never given an adapter shows no header.
	 */
	public void SetNoItemMessage(String message) {
		boolean show = message != null && message.length() > 0;
		if (listAdapter != null && show != (txtNoItem.getVisibility() == View.VISIBLE))
			super.setAdapter(show ? null : listAdapter);
		txtNoItem.setText(show ? message : "");
		txtNoItem.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * While the no-items message shows, the adapter is kept for when it is hidden.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		listAdapter = adapter;
		super.setAdapter(txtNoItem.getVisibility() == View.VISIBLE ? null : adapter);
	}

	/**
	 * Shows or hides the search bar; the header row itself stays.
	 */
	public void ShowHideSearchBar(boolean show) {
		searchBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void SetSearchHint(String hint) {
		edtSearch.setHint(hint != null ? hint : "");
	}

	/**
	 * Message shown when the search key is pressed with no text.
	 */
	public void SetSearchMessage(String message) {
		searchMessage = message != null ? message : "";
	}

	/**
	 * Puts the text in the search field as the current search, without calling the listener.
	 */
	public void SetSearchText(String text) {
		settingText = true;
		edtSearch.setText(text != null ? text : "");
		edtSearch.setSelection(edtSearch.getText().length());
		settingText = false;
		lastSearch = edtSearch.getText().toString().trim();
	}

	public void setSearchListner(SearchListner listner) {
		this.searchListner = listner;
	}

	/**
	 * Shows an 8dp blank space at the top of the header row, above the search bar. It adds no
	 * list row, so positions stay shifted by one.
	 */
	public void AddBlankHeader() {
		blankView.setVisibility(View.VISIBLE);
	}

	/**
	 * Called after the adapter's cursor was replaced: rebuilds the fast-scroll sections from the
	 * new data.
	 */
	public void changeCursor() {
		if (isFastScrollEnabled()) {
			setFastScrollEnabled(false);
			setFastScrollEnabled(true);
		}
		requestLayout();
	}
}
