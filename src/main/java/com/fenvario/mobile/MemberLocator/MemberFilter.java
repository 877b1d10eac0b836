/*
 * Shows a member search filter screen as a list of rows: a name field, an optional category
 * multi-choice dialog, a location row that opens AddressFilter, and an optional my-chapter
 * checkbox. The chosen values go back to the caller through AppSharedPref. Filter state lives in
 * the activity's fields: inisializeview loads them from AppSharedPref, the rows edit them, Search
 * writes them back with storeInSharedPref and finishes with RESULT_OK, and Reset All clears both
 * the fields and the stored keys. Category choices come from a web service whose XML reply fills
 * three index-aligned lists of descriptions, codes and marker numbers. Each change that affects
 * displayed text calls Rebind, which swaps in a fresh adapter so the rows are redrawn from the
 * current fields.
 */
package com.fenvario.mobile.MemberLocator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MemberLocatorDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.sliceview.Slice;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.CustomEditText;
import com.fenvario.mobile.utility.CustomListView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Activity holding the member locator filter state; setHeader, changeFontSize, GetUserID,
 * GetDrawable and the isCreated and isSUCCESS_RESULT flags used here are inherited, not declared
 * in this class.
 */
public class MemberFilter extends BaseActivity {
	
	private CustomListView inisializeview;		
	private MemberFilterAdapter adapter; 		
	private View view;
	/**
	 * Category descriptions, codes and marker numbers, appended in XML order by the Category
	 * callback; the dialog treats the same index in all three lists as one category.
	 */
	private List<String> array = new ArrayList<String>();
	private List<String> arrayCode = new ArrayList<String>();
	private List<String> markerCode = new ArrayList<String>();
	/**
	 * One flag per entry of array, rebuilt each time the category dialog opens and read by its OK
	 * button.
	 */
	private boolean[] selected = null;
	/**
	 * Set once a non-empty category reply is handled; while false, tapping the category row
	 * fetches again instead of opening the dialog.
	 */
	private boolean WScalled=false;
	
	private String CurrentName="";
	private String CurrentCategory="";
	private String CurrentCategoryDesc="";
	private String CurrentAddress="";
	private String Latitude="" ;
	private String Longitude= "" ;
	/**
	 * -1 is the value used when nothing is stored and after Reset All.
	 */
	private int CurrentRadius=-1;
	private boolean isMyChapterOnly =true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_filter);
		inisializeview();
	}
				
    /**
     * Description: Inisialize all view
     */
	private void inisializeview() {
		
		setHeader(getMessage(this,"APP_Search_Filter"));
		changeFontSize(this);
				
		inisializeview = (CustomListView)findViewById(R.id.LlListView);
		inisializeview.setDivider(null);

		TextView txtSearch = (TextView) findViewById(R.id.txtSearch);
		txtSearch.setText(getMessage(MemberFilter.this, "APP_Search"));
		SetBackground(true, txtSearch);
		txtSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty name rebuilds the rows before saving; the stored values are whatever
				// the fields hold now, including text typed into the name row, which its
				// TextWatcher has already copied into CurrentName.
				if(!CommonFunctions.HasValue(CurrentName))
				{
					Rebind();
				}
				storeInSharedPref();
                // No intent data is attached; the filter travels only through the AppSharedPref
                // keys written just above.
                setResult(RESULT_OK);
                finish();
			}
		});

		TextView txtClear = (TextView) findViewById(R.id.txtClear);
		txtClear.setTextColor(Constants.brandcolor);
		txtClear.setText(getMessage(this, "APP_Reset_ALL"));

		txtClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CurrentRadius = -1;
				CurrentAddress = "";
				CurrentCategory = "";
				CurrentCategoryDesc = "";
				CurrentName = "";
				// Reset stores "0" for the coordinates rather than an empty string, matching the
				// defaults read back in inisializeview and onActivityResult.
				Latitude = "0";
				Longitude = "0";
				isMyChapterOnly = true;

				// Clears the stored address parts and disables the radius, so the location row
				// shows no radius suffix.
				AppSharedPref.putString("MemZip", "");
				AppSharedPref.putString("MemCity", "");
				AppSharedPref.putString("MemState", "");
				AppSharedPref.putString("MemCountry", "USA");
				AppSharedPref.putBoolean("MemRadiusEnabled", false);

				// Reset is saved at once without finishing, and all locally cached MemberLocatorDB
				// rows are deleted before the list is redrawn.
				storeInSharedPref();
				MemberLocatorDB mdb= new MemberLocatorDB(MemberFilter.this);
				mdb.DeleteAll();

				Rebind();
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

		// On first creation WScalled is false, so the category list is requested right away and
		// arrives later through Category.
		if(!WScalled)
		{
			getCategory();
		}

		// Restores the last saved filter; these defaults match the values Reset All writes for the
		// same keys.
		CurrentName = AppSharedPref.getString("MemTitle","");
		CurrentCategory = AppSharedPref.getString("MemCategory","");
		CurrentCategoryDesc = AppSharedPref.getString("MemCategoryDesc","");
		CurrentRadius = AppSharedPref.getInt("MemRadius",-1);
		CurrentAddress= AppSharedPref.getString("MemAddress","");
		Latitude = AppSharedPref.getString("Memlat","0");
		Longitude =AppSharedPref.getString("Memlng","0");
		isMyChapterOnly =AppSharedPref.getBoolean("MemChapterOnly",true);

		Rebind();
	}

	/**
	 * Looks up the signed-in user by ID through UserInfoParser and closes the parser before
	 * returning; returns null when there is no user ID. getCount calls this, so the lookup runs on
	 * every count request.
	 */
	private UserInfo getLoggedInUser() {
		if(CommonFunctions.HasValue(GetUserID())) {
			UserInfoParser parser = new UserInfoParser(this);
			UserInfo loggedInUser = parser.getUserFromID(GetUserID());
			parser.close();
			return loggedInUser;
		}

		return null;
	}

	/**
	 * Persists every filter field under its Mem key; Search and Reset All are the only callers.
	 */
	private void storeInSharedPref(){
		
		AppSharedPref.putString("MemTitle", CurrentName);
		AppSharedPref.putString("MemCategory", CurrentCategory);
		AppSharedPref.putString("MemCategoryDesc", CurrentCategoryDesc);
		AppSharedPref.putInt("MemRadius", CurrentRadius);
		AppSharedPref.putString("Memlat", Latitude);
		AppSharedPref.putString("Memlng", Longitude);
		AppSharedPref.putString("MemAddress",CurrentAddress);
		AppSharedPref.putBoolean("MemChapterOnly", isMyChapterOnly);
	}
	/**
	 * Description:Rebind List
	 */
	private void Rebind() {
		// A new adapter rereads isCategoryNeeded and the labels, and getView reads the current
		// fields, so this is how a field change reaches the screen.
		adapter= new MemberFilterAdapter();
		inisializeview.setAdapter(adapter);
	}
	
	/**
	 * Description:Download category
	 */

	private void getCategory(){
		
		WSResponce WS = new WSResponce(this);		
		// POSTs to the GetData endpoint with a request body asking for the MEMBER_CATEGORY
		// validation codes; the reply is delivered to Category.
		WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", Category, WSResponce.METHOD_POST);
		String param=CommonFunctions.getValidationCodeParam("MEMBER_CATEGORY");
		String requestBody=CommonFunctions.getRequestBody(getString(R.string.GetValidationCodes),"",param);
		
		wrSession.AddParameters("request body",requestBody );
		wrSession.SetUploadJsonResponce(true);
		WS.AddRequest(wrSession);
		WS.Start();	
	}	
	
	/**
	 * Callback for getCategory. An empty Response does nothing, leaving WScalled false so the
	 * category row will fetch again. Parsing runs on the UI thread because it rewrites lists that
	 * the adapter and the dialog read.
	 */
	RunnableResponce Category = new RunnableResponce() {
		public void run() {
			if(CommonFunctions.HasValue(Response))
			{
				MemberFilter.this.runOnUiThread(new Runnable() {
					public void run() {
						try 
						{
							// Set before parsing, so even a malformed reply counts as loaded; the
							// lists may then be partly filled or empty, and an empty array keeps
							// the dialog from opening.
							WScalled = true;
							array.clear();
							arrayCode.clear();
							markerCode.clear();
							XmlPullParser xmlpull = Xml.newPullParser();					
							xmlpull.setInput(new StringReader(Response));
							int event = xmlpull.getEventType();							
							while(event != XmlPullParser.END_DOCUMENT) 
							{
								// getName is null at START_DOCUMENT, so only start tags can match.
								// Each nextText call reads that element's text, and the next call
								// to next continues after it. Entries are matched across the three
								// lists only by position.
								if(event == XmlPullParser.START_DOCUMENT || event == XmlPullParser.START_TAG) 															
								{									
									if ("DESCRIPTION".equals(xmlpull.getName())) {
										array.add(xmlpull.nextText());
									}
									if ("CODE".equals(xmlpull.getName())) {
										arrayCode.add(xmlpull.nextText());
									}
                                    if ("MARKER".equals(xmlpull.getName())) {
                                        markerCode.add(xmlpull.nextText());
                                    }
								}
								event= xmlpull.next();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// This only redraws the rows: getCount does not depend on the category
						// lists.
						if(adapter !=null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	};


	/**
	 * Builds the filter rows in this order: 0 is the name, 1 is the category when isCategoryNeeded
	 * is true and otherwise the location, 2 is the location, 3 is the my-chapter checkbox.
	 */
	private class MemberFilterAdapter extends BaseAdapter 
	{
		boolean isCategoryNeeded = false;
		String APP_Org_Name;
		String APP_Tab_All;
		String APP_Category_ML;

		public MemberFilterAdapter() {
			// Captured once per adapter; Rebind is what refreshes it.
			isCategoryNeeded = MemberFilter.this.isCategoryNeeded();
			APP_Org_Name = CommonActivity.getMessage(MemberFilter.this, "APP_Org_Name");
			APP_Tab_All = CommonActivity.getMessage(MemberFilter.this, "APP_Tab_All");
			APP_Category_ML = CommonActivity.getMessage(MemberFilter.this, "APP_Category_ML");
		}
		 
		/**
		 * Example: with a category label and a logged-in user whose CHAPTER has a value there are
		 * 4 rows; with the label but no chapter, 3; without the label, 2 (name and location), so
		 * the chapter row appears only when categories are shown.
		 */
		public int getCount() {
			if(!isCategoryNeeded)
				return 2;
			else
			{
				UserInfo loggedInUser = getLoggedInUser();
				return loggedInUser!=null && CommonFunctions.HasValue(loggedInUser.CHAPTER)?4:3;
			}
		}
	 
		public Object getItem(int position) {
			return null;
		}
	 
		public long getItemId(int position) {
			return 0;
		}
	 
		/**
		 * Inflates a new row on every call without using convertView, so the listeners attached
		 * below always belong to the row being returned.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) 
		{			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			View v = inflater.inflate(R.layout.member_filter_item_new, null);
			
			LinearLayout llFrame =(LinearLayout)v.findViewById(R.id.llFrame);
     		LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams)llFrame.getLayoutParams();

            final Slice slice = new Slice(llFrame);
            slice.setRadius(8);
            slice.showLeftTopRect(false);
            slice.showRightTopRect(false);
            slice.showRightBottomRect(false);
            slice.showLeftBottomRect(false);
            slice.showTopEdgeShadow(true);
            slice.showBottomEdgeShadow(true);

			// Hidden by default; only row 3 shows it.
			final CheckBox cbChapter =(CheckBox)v.findViewById(R.id.cbChapter);
			cbChapter.setVisibility(View.GONE);

			// Attached before row 3 calls setChecked, so restoring a true value fires this
			// listener and draws the checked icon; it also keeps isMyChapterOnly in step with
			// every toggle.
			cbChapter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					Drawable drawRight = GetDrawable(b?R.drawable.checked:R.drawable.unchecked, b?Constants.brandcolor:getResources().getColor(R.color.textColor));
					compoundButton.setCompoundDrawablesWithIntrinsicBounds(drawRight, null, null, null);
					isMyChapterOnly = b;
				}
			});
			TextView txtChk = (TextView)v.findViewById(R.id.txtChk);
			txtChk.setVisibility(View.GONE);
			txtChk.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonActivity.isTablet ? Constants.TabletFontSize : Constants.FontSize);

			LinearLayout llContent =(LinearLayout)v.findViewById(R.id.llContent);
			llContent.setVisibility(View.VISIBLE);

			TextView Title =(TextView)v.findViewById(R.id.txtTitle);
			TextView Desc =(TextView)v.findViewById(R.id.txtDesc);
			Title.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonActivity.isTablet ? Constants.TabletFontSize : Constants.FontSize);
			Desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, CommonActivity.isTablet ? Constants.TabletFontSize : Constants.FontSize);

			final CustomEditText edtName=(CustomEditText)v.findViewById(R.id.edtName);
			ImageView imageView1=(ImageView)v.findViewById(R.id.imageView1);
			imageView1.setVisibility(View.VISIBLE);
			v.findViewById(R.id.imgUser).setVisibility(View.GONE);

			Desc.setVisibility(View.VISIBLE);
			edtName.setVisibility(View.GONE);
			switch (position) {
				case 0:	{
					// Falls back to a fresh message lookup when the cached label is empty.
					Title.setText(CommonFunctions.HasValue(APP_Org_Name)?APP_Org_Name:CommonActivity.getMessage(MemberFilter.this, "APP_Org_Name"));
					Desc.setVisibility(View.GONE);
					imageView1.setVisibility(View.GONE);

					edtName.setVisibility(View.VISIBLE);
					edtName.setText(CommonFunctions.HasValue(CurrentName)?CurrentName:"");
					edtName.setHint(CommonFunctions.HasValue(APP_Tab_All)?APP_Tab_All:CommonActivity.getMessage(MemberFilter.this, "APP_Tab_All"));
					// Each keystroke writes CurrentName, so Search saves the typed text without
					// reading the field itself.
					edtName.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							CurrentName = s.toString();
						}

						@Override
						public void afterTextChanged(Editable s) { }
					});

					// If the field gains focus while its text equals the All label, the text is
					// cleared so typing starts empty.
					edtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(hasFocus &&
									((CommonFunctions.HasValue(APP_Tab_All) && APP_Tab_All.equals(edtName.getText().toString())) ||
											edtName.getText().toString().equals(CommonActivity.getMessage(MemberFilter.this, "APP_Tab_All")))){
								edtName.setText("");
							}
						}
					});
				break;
				}
				case 1: {
					if (isCategoryNeeded) {
						Title.setText(CommonFunctions.HasValue(APP_Category_ML) ? APP_Category_ML : CommonActivity.getMessage(MemberFilter.this, "APP_Category_ML"));
						// Shows the chosen descriptions, or the All label when none are chosen.
						Desc.setText(CommonFunctions.HasValue(CurrentCategoryDesc) ? CurrentCategoryDesc : CommonFunctions.HasValue(APP_Tab_All) ? APP_Tab_All : CommonActivity.getMessage(MemberFilter.this, "APP_Tab_All"));

						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A tap before categories have loaded only starts another fetch;
								// the dialog opens on a later tap, after the reply has arrived.
								if (!WScalled) {
									getCategory();
								} else if (array.size() > 0) {
									selected = new boolean[array.size()];
									// Marks stored codes, compared ignoring case. Example:
									// CurrentCategory "A,c" with codes [a, b, C] gives selected
									// [true, false, true]; a stored code not in the list marks
									// nothing.
									if (CommonFunctions.HasValue(CurrentCategory)) {
										String[] Cat = CurrentCategory.split(",");
										for (int i = 0; i < Cat.length; i++) {
											for (int j = 0; j < arrayCode.size(); j++) {
												if (Cat[i].equalsIgnoreCase(arrayCode.get(j))) {
													selected[j] = true;
												}
											}
										}
									}
									AlertDialog.Builder builder = new AlertDialog.Builder(MemberFilter.this);
									builder.setTitle(CommonActivity.getMessage(MemberFilter.this, "APP_Select_Cat"));
									ArrayAdapter<String> aa = new ArrayAdapter<String>(getBaseContext(),
											android.R.layout.select_dialog_multichoice, array) {
										@Override
										public View getView(int position, View convertView, ViewGroup parent) {
											View view = super.getView(position, convertView, parent);
											TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                                            // The marker defaults to 1. A missing or non-numeric
                                            // entry in markerCode, or a number outside 1 to 9,
                                            // leaves the m1 icon. Example: "3" gives m3, and "12"
                                            // gives m1.
                                            int markerNo = 1;
                                            try{
                                                markerNo = Integer.parseInt(markerCode.get(position));
                                            }catch (Exception err) {}
                                            int start = R.drawable.m1;
                                            switch (markerNo) {
                                                case 1:  start = R.drawable.m1;
                                                    break;
                                                case 2: start = R.drawable.m2;
                                                    break;
                                                case 3: start = R.drawable.m3;
                                                    break;
                                                case 4: start = R.drawable.m4;
                                                    break;
                                                case 5: start = R.drawable.m5;
                                                    break;
                                                case 6: start = R.drawable.m6;
                                                    break;
                                                case 7: start = R.drawable.m7;
                                                    break;
                                                case 8: start = R.drawable.m8;
                                                    break;
                                                case 9: start = R.drawable.m9;
                                                    break;
                                            }
                                            text1.setCompoundDrawablesRelativeWithIntrinsicBounds(start, 0, 0, 0);
											text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
											text1.setText("  " + array.get(position));
											return view;
										}
									};
									builder.setAdapter(aa, null);
									builder.setPositiveButton(CommonActivity.getMessage(MemberFilter.this, "APP_OK"), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											String Cat = "";
											String CatDesc = "";
											// Joins the chosen codes and descriptions in list
											// order with commas. Example: selected [true, false,
											// true], codes [a, b, C] and descriptions [X, Y, Z]
											// give "a,C" and "X,Z". Nothing chosen gives empty
											// strings, which clears the category filter. Cancel
											// changes no field.
											for (int i = 0; i < selected.length; i++) {
												if (selected[i]) {
													if (CommonFunctions.HasValue(Cat))
														Cat = Cat + ",";
													if (CommonFunctions.HasValue(CatDesc))
														CatDesc = CatDesc + ",";

													Cat = Cat + arrayCode.get(i);
													CatDesc = CatDesc + array.get(i);
												}
											}
											// CurrentCategory changes only when the new list
											// differs from the current one, ignoring case. The
											// description is always replaced.
											if (!CurrentCategory.equalsIgnoreCase(Cat)) {
												CurrentCategory = Cat;
											}
											CurrentCategoryDesc = CatDesc;
											Rebind();
										}
									}).setNegativeButton(CommonActivity.getMessage(MemberFilter.this, "APP_Cancel"), null);

									AlertDialog alertDialog = builder.create();
									// The dialog's ListView is put into multiple-choice mode so
									// taps toggle check marks; onItemClick then copies each row's
									// checked state into selected.
									ListView listView = alertDialog.getListView();
									ArrayAdapter<String> arrAdap = new ArrayAdapter<String>(getBaseContext(),
											android.R.layout.select_dialog_multichoice, array);
									listView.setAdapter(arrAdap);
									listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
									listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											CheckedTextView checkedTextView = (CheckedTextView) view;
											// In multiple-choice mode the ListView toggles the row
											// before calling this, so isChecked already gives the
											// new state.
											selected[position] = checkedTextView.isChecked();
										}
									});

									listView.setDivider(null);
									listView.setDividerHeight(-1);
									// Applies the starting selected flags once the dialog is shown
									// and its list exists.
									alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
										@Override
										public void onShow(DialogInterface dialog) {
											ListView lv = ((AlertDialog) dialog).getListView();
											for (int i = 0; i < selected.length; i++) {
												if (selected[i])
													lv.setItemChecked(i, true);
												else
													lv.setItemChecked(i, false);
											}
										}
									});
									alertDialog.show();
								}
							}
						});
					} else {
						addLocationFilter(Title, Desc, v);
					}
                    break;
                }
				case 2:{
					addLocationFilter(Title, Desc, v);
					break;
				}
				case 3:
				{
					cbChapter.setVisibility(View.VISIBLE);
					cbChapter.setChecked(isMyChapterOnly);
					txtChk.setText(CommonActivity.getMessage(MemberFilter.this, "APP_My_Chapter"));
					txtChk.setVisibility(View.VISIBLE);
					llContent.setVisibility(View.GONE);

					Desc.setVisibility(View.GONE);
					imageView1.setVisibility(View.GONE);

					// Tapping anywhere on the row flips the checkbox, whose listener updates
					// isMyChapterOnly.
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(isMyChapterOnly)
								cbChapter.setChecked(false);
							else
								cbChapter.setChecked(true);
						}
					});
					break;
				}
			}

			return v;
		}
	}

	 /**
	  * Fills a location row. Example: address "Main St" with MemRadiusEnabled and radius 25 reads
	  * "Main St - " followed by the Radius label and ":25"; with no address it reads the All
	  * label.
	  */
	 private void addLocationFilter(TextView title, TextView desc, View view)
	 {
		 title.setText(getMessage(MemberFilter.this,"APP_Location_Star"));
		 desc.setText(CommonFunctions.HasValue(CurrentAddress) ? CurrentAddress + (AppSharedPref.getBoolean("MemRadiusEnabled", false)?" - " + getMessage(MemberFilter.this, "APP_Radius") + ":" + CurrentRadius:"") :getMessage(MemberFilter.this, "APP_Tab_All"));
		 view.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // With no address chosen, the address-part keys are reset, with USA as the
				 // country, before AddressFilter opens.
				 if (!CommonFunctions.HasValue(CurrentAddress)) {
					 AppSharedPref.putString("MemZip", "");
					 AppSharedPref.putString("MemCity", "");
					 AppSharedPref.putString("MemState", "");
					 AppSharedPref.putString("MemCountry", "USA");
				 }
				 // Request code 50; onActivityResult does not check it.
				 startActivityForResult(new Intent(MemberFilter.this, AddressFilter.class), 50);
			 }
		 });
	 }
	 
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			super.onActivityResult(requestCode, resultCode, data);
			
			// Records in the inherited isSUCCESS_RESULT flag whether the address screen returned
			// RESULT_OK.
			isSUCCESS_RESULT = resultCode == RESULT_OK;
			// Location values are reread from AppSharedPref on every result, including a cancel,
			// picking up anything written there while the address screen was open.
			Latitude = AppSharedPref.getString("Memlat", "0");
			Longitude = AppSharedPref.getString("Memlng", "0");
			CurrentAddress=AppSharedPref.getString("MemAddress", "");
			CurrentRadius = AppSharedPref.getInt("MemRadius", -1);
			
			// On RESULT_OK with data, the extras replace the stored address and coordinates;
			// getStringExtra gives null for an extra that was not put.
			if (data != null)
			{
				if(resultCode==RESULT_OK)
				{
					CurrentAddress = data.getStringExtra("MemAddr");
					Latitude = data.getStringExtra("Memlat") ;
					Longitude = data.getStringExtra("Memlng") ;
				}
				
			}			
			Rebind();
		}
	    
	    @Override  
	    public void onStart() {
	    	// The transition is overridden only on the first start after the inherited isCreated
	    	// flag was set; the flag is then cleared.
	    	if(isCreated)
	    	{
	    		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	    	}
	    	isCreated=false;
	    	super.onStart();
	    }
	    /**
	     * The category row exists only when the APP_Category_ML message has a value.
	     */
	    private boolean isCategoryNeeded()
	    {
	    	boolean isCatNeeded = false;	    	
	    	String Category_Filter= getMessage(MemberFilter.this,"APP_Category_ML");
	    	if(CommonFunctions.HasValue(Category_Filter))
	    		isCatNeeded=true; 	
	    	return isCatNeeded;
	    	
	    }
	    /**
	     * Gives v a rounded 5 dp background, in the brand color when enabled and grey otherwise,
	     * and sets its enabled state to match. API 16 and later use setBackground, and older
	     * versions use setBackgroundDrawable.
	     */
	    private void SetBackground(boolean isEnabled,View v)
		{
			  GradientDrawable gdDefault = new GradientDrawable();
			  gdDefault.setColor(isEnabled?Constants.brandcolor:Color.parseColor("#999999"));
			  gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));
			  if(Build.VERSION.SDK_INT >= 16){
				  v.setBackground(gdDefault);
			  } else {
				  v.setBackgroundDrawable(gdDefault);
			  }
			  v.setEnabled(isEnabled);
		}
}
