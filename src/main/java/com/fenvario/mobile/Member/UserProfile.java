/*
 * Shows the signed-in member's profile: name, company, picture, contact rows, membership details,
 * demographics, connect preferences and a bio. It also offers buttons for renewing or joining,
 * member cards, the QR code, refresh and logout. On the first onResume, the Continue runnable is
 * posted 100 ms later and calls refreshProfile. refreshProfile loads User from UserInfoParser by
 * GetUserID and rebuilds every section through initializeViewsAndSetListeners. The same reload
 * runs when the edit screen returns RESULT_OK for request 203 and when the refresh web call
 * reports success, so the build step clears each container before adding rows again.
 */
package com.fenvario.mobile.Member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.AppAnalytic;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Events.ShowQRCode;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.LoadWebview;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.MemberCard;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserProfile extends BaseActivity  implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Stays null until refreshProfile assigns it; initializeViewsAndSetListeners reads its fields
	 * directly, so it must only run after a load.
	 */
	private UserInfo User = null;
	/**
	 * True only until the first onResume finishes; it decides between the opening animation plus
	 * initial load and the plain transition used on later resumes.
	 */
	private boolean firsttime =true;
	/**
	 * Set to "Renew" or "Join" while building the membership button and sent as the analytic name
	 * when that button is tapped.
	 */
	private String Module = "";
	/**
	 * Used to post the first profile load 100 ms after the first resume.
	 */
	Handler mHandler = new Handler();

	private TextView txtRefresh,txtShowMem;
	private ImageView imgEdit;
	@SuppressWarnings("deprecation")
	private DisplayImageOptions optionsPro;
	private ImageLoader imageLoader;

	
	/**
	 * Rebuilt on every tap of the member card row; its order (card 1 to 5) matches the item order
	 * of the picker dialog, so a dialog index is also a list index.
	 */
	private List<MemberCard> membCardList = new ArrayList<MemberCard>();
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		trackView("User Profile");
		setContentView(R.layout.userprofilee);
		
		imageLoader = ImageLoader.getInstance();
		// Picture options keep images in the disk cache but not in memory, and show icon_profile
		// for an empty URI or a failed load; RGB_565 uses two bytes per pixel instead of four.
		optionsPro = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).showImageForEmptyUri(GetDrawable(R.drawable.icon_profile)).showImageOnFail(GetDrawable(R.drawable.icon_profile))
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();


		// Caption for the bio row; getLabelTextView hides any row label equal to this text, so the
		// bio shows only its body.
		APP_Description = getMessage(this, "APP_Description");
		
	}

	@Override
	public void onStart() {
		super.onStart();
		GetDrawable(R.drawable.registered, getResources().getColor(R.color.textColor));
		GetDrawable(R.drawable.checked, getResources().getColor(R.color.textColor));
	}

	/**
	 * Opens the edit screen with request code 203; onActivityResult reloads the profile only when
	 * that code comes back with RESULT_OK.
	 */
	public void EditProfilUser(View v){
		
		Intent intent = new Intent(UserProfile.this, EditUserProfileActivity.class);
		 startActivityForResult(intent,203);
	}

	
	/**
	 * These hold message values read while building the connect preferences; a value of "1" (case
	 * ignored) shows the matching group or checkbox, and any other value, or none, hides it.
	 */
	private String App_ShowContactPhone;
	private String APP_SPRES_HOME_PHONE;
	private String APP_SPRES_WORK_PHONE;
	private String App_ShowAddress;
	private String APP_SPRES_HOME_ADD;
	private String APP_SPRES_WORK_ADD;
	private String APP_SPRES_OTHR_ADD;
	private String APP_Description;

	int color = R.color.TabHeaderTextColor;
	/**
	 * Fills every section from the current User and wires the buttons. It runs on each
	 * refreshProfile, which is why each LinearLayout is emptied with removeAllViews before rows
	 * are added.
	 */
	private void initializeViewsAndSetListeners() {
		
		// Cleared here and set back to true in onDestroy.
		refresh = false;
		
		imgEdit = (ImageView) findViewById(R.id.imgEdit);
		imgEdit.setImageDrawable(GetDrawable(R.drawable.ic_edit, getResources().getColor(android.R.color.white)));
		
		txtRefresh = (TextView) findViewById(R.id.txtRefresh);

		// Gives Refresh the brand-coloured rounded background and leaves it enabled.
		SetBackground(true, txtRefresh);
		txtRefresh.setText(getMessage(this, "APP_Refresh"));
		txtRefresh.setOnClickListener(this);
		findViewById(R.id.imgRefresh).setVisibility(View.GONE);
		
		TextView txtShowQRCode = (TextView) findViewById(R.id.txtShowQRCode);
		
		TextView txtUserName = (TextView) findViewById(R.id.txtUserName);
		txtUserName.setText(User.FULL_NAME);
		
		TextView txtCompany = (TextView) findViewById(R.id.txtCompany);
		txtCompany.setText(User.COMPANY);
		
		findViewById(R.id.imgCancel).setOnClickListener(this);
		
		TextView txtMemberShip = (TextView) findViewById(R.id.txtMemberShip);
		boolean isEnableMember = true;
		SetBackground(isEnableMember, txtMemberShip);
		GetDrawable(R.drawable.edit_profile_white, android.R.color.white);
		
		String Url = "";
		// Renew wins over join: when DISPLAY_RENEW is set, DISPLAY_JOIN is not looked at. An empty
		// URL hides the button. A value containing "http" (which also matches https) becomes a
		// labelled button whose target is kept in Url. Any other value is shown as the text
		// itself, and LinkMovementMethod makes links inside it tappable.
		if (User.DISPLAY_RENEW) {
			String RenewUrl = User.RENEW_URL;
			if (!CommonFunctions.HasValue(RenewUrl)) {
				
				txtMemberShip.setVisibility(View.GONE);
			
			}
			else
			{
				
				if(RenewUrl.contains("http")){
					
					txtMemberShip.setText(getMessage(this, "renewMembership"));
					Url = RenewUrl;
				}
				else{
					txtMemberShip.setMovementMethod(LinkMovementMethod.getInstance());
					txtMemberShip.setText(RenewUrl);
				}

			}
			
			// Module is set even when the button was hidden above.
			Module = "Renew";			

		} else if (User.DISPLAY_JOIN) {
			String JoinUrl = User.JOIN_URL;
			if (!CommonFunctions.HasValue(JoinUrl)) {
				
				
				txtMemberShip.setVisibility(View.GONE);
				

			} else {
				
				if(JoinUrl.contains("http")){
					
					txtMemberShip.setText(getMessage(this, "joinMembership"));
					Url = JoinUrl;
				}
				else{
					    txtMemberShip.setMovementMethod(LinkMovementMethod.getInstance());
						txtMemberShip.setText(JoinUrl);
				}
				
			}
			
			
			Module = "Join";

		} else {

			
			txtMemberShip.setVisibility(View.GONE);
		}
		
		//membership card
		txtShowMem = (TextView) findViewById(R.id.txtShowMem);
		// The card row appears when at least one of the five card flags is set.
		if((User.DISPLAY_MBRCARD)||(User.DISPLAY_MBRCARD2)||(User.DISPLAY_MBRCARD3)||(User.DISPLAY_MBRCARD4)||(User.DISPLAY_MBRCARD5)){
			
			// The leading spaces leave a gap after the icon placed at the left by the posted
			// runnable below.
			txtShowMem.setText("   "+getMessage(this, "APP_Tap_Memb_Card"));
			
			// Runs later on the UI thread's queue, after the current layout pass, and sets the
			// tinted registered icon as the left drawable.
			txtShowMem.post(new Runnable() {
				
				@Override
				public void run() {
					Drawable Img = GetDrawable(R.drawable.registered, getResources().getColor(R.color.textColor));
					txtShowMem.setCompoundDrawablesWithIntrinsicBounds(Img, null, null, null);
				}
			});
			
			txtShowMem.setVisibility(View.VISIBLE);
			
			txtShowMem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
							// Clearing first keeps repeated taps from stacking duplicates. The
							// flags are read at tap time from whatever User holds then.
							membCardList.clear();
							
							if(User.DISPLAY_MBRCARD){
								
								addMembCardList(1,"APP_MBRCARD");
					
							}
							if(User.DISPLAY_MBRCARD2){
								
								addMembCardList(2,"APP_MBRCARD2");
							}
							if(User.DISPLAY_MBRCARD3){
								
								addMembCardList(3,"APP_MBRCARD3");
							}
							if(User.DISPLAY_MBRCARD4){
								
								addMembCardList(4,"APP_MBRCARD4");
							}
							if(User.DISPLAY_MBRCARD5){
								
								addMembCardList(5,"APP_MBRCARD5");
							}
							
							// A single card opens straight away; otherwise a picker lists the card
							// names. For example, with only cards 2 and 4 enabled the list is
							// [code 2, code 4], and choosing item 1 opens ShowCard4.
							if(membCardList.size() == 1){
									
								showRespCard(membCardList, 0);
							}
							else{
									// let the user pick one of several cards
									String[] cardName = new String[membCardList.size()];
									int i = 0;
										for(MemberCard item : membCardList){
												
											cardName[i] = item.getMembCardName();
											i = i + 1;
										}
										AlertDialog.Builder dialog = new AlertDialog.Builder(UserProfile.this);
										dialog.setItems(cardName, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface arg0, int arg1) {
													showRespCard(membCardList, arg1);
												}
											});		
									dialog.show();
							}
								
				}
			});
		}else{
			
			txtShowMem.setVisibility(View.GONE);
		}
		
		
		txtShowQRCode.setText("   "+getMessage(this, "APP_Tap_QR_Code"));
		txtShowQRCode.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(UserProfile.this, ShowQRCode.class);
				startActivity(intent);
			}
		});
		
		// Url only holds a value for "http" links from the renew or join branch. Both placeholders
		// are replaced by User.ENID, so "renew?id=[ENID]" with ENID 42 becomes "renew?id=42". The
		// result is kept in the tag that onClick reads.
		if(CommonFunctions.HasValue(Url)){
		
			// substitute the member id placeholders in the link
			Url = Url.replace("[ENID]", ""+User.ENID);
			Url = Url.replace("U_S_E_R_I_D", ""+User.ENID);
			txtMemberShip.setTag(Url);
			txtMemberShip.setOnClickListener(this);
		}
		else{
			
			// Without a link, no click listener is attached here and the button's compound
			// drawables are removed.
			txtMemberShip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		
		
		// Joins the address parts into one string; the row is added only if that string has a
		// value.
		String Address = CommonFunctions.FormatAddress(
				User.ADDRESS_1,
				User.ADDRESS_2,
				User.CITY,
				User.STATE_PROVINCE,
				User.ZIP
				, User.COUNTRY);
		
		
		
		
		TextView txtContactInfo = (TextView) findViewById(R.id.txtContactInfo);
		txtContactInfo.setText(getMessage(this, "APP_Connect_Info"));

		TextView imgLogOut = (TextView) findViewById(R.id.imgLogOut);
		imgLogOut.setText(getMessage(this, "APP_Logout"));
		imgLogOut.setTextColor(Constants.brandcolor);
		SetBackgroundBorder(true, imgLogOut);
		
		TextView txtMembership = (TextView) findViewById(R.id.txtMembership);
		txtMembership.setText(getMessage(this, "APP_Membership"));
		
		TextView txtDemographics = (TextView) findViewById(R.id.txtDemographics);
		txtDemographics.setText(getMessage(this, "APP_Demographics"));
		
		TextView imgCancel = (TextView) findViewById(R.id.imgCancel);
		imgCancel.setText(getMessage(this, "APP_Done"));
		
		LinearLayout LLContactInfo = (LinearLayout) findViewById(R.id.LLContactInfo);
		LLContactInfo.removeAllViews();
		
		// Each contact row is added only when its value is present. The header and container are
		// made visible only if at least one row was added.
		addviewIfValue(LLContactInfo, getMessage(this, "APP_Address"), Address);
		addviewIfValue(LLContactInfo, getMessage(this, "APP_Workphone"), User.WORK_PHONE);
		addviewIfValue(LLContactInfo, getMessage(this, "APP_Homephone"), User.HOME_PHONE);
		addviewIfValue(LLContactInfo, getMessage(this, "APP_Email"), User.EMAIL);
		
		if(LLContactInfo.getChildCount() > 0){
			
			LLContactInfo.setVisibility(View.VISIBLE);
			findViewById(R.id.LLContactInfoHeader).setVisibility(View.VISIBLE);
		}
		
		
		
		
		
		LinearLayout LLMember = (LinearLayout) findViewById(R.id.LLMember);
		LLMember.removeAllViews();
				
		// Membership rows are always added, and empty values show as "---". The header is always
		// made visible.
		addview(LLMember, getMessage(this, "APP_Member_ID"), User.ID);
		addview(LLMember, getMessage(this, "APP_Member_Type"), User.MEMBER_TYPE);
		addview(LLMember, getMessage(this, "APP_Status"), User.STATUS_DESC);
		addview(LLMember, getMessage(this, "APP_Category"), User.CATEGORY);		
		findViewById(R.id.LLMemberHeader).setVisibility(View.VISIBLE);
	
		
		LinearLayout LLDemographic = (LinearLayout) findViewById(R.id.LLDemographic);
		LLDemographic.removeAllViews();
		
		
		addview(LLDemographic, getMessage(this, "APP_Prim_Work"), User.PRIM_WORK_SETTING_DESC);
		// The "other" free-text row appears only when the setting code equals OTHER, ignoring
		// case.
		if (CommonFunctions.HasValue(User.PRIM_WORK_SETTING) && User.PRIM_WORK_SETTING.equalsIgnoreCase("OTHER")) {
			
			addview(LLDemographic, getMessage(this, "APP_Prim_Work_Other"), User.PRIM_WORK_SETTING_OTHER);
		}
		
		if(LLDemographic.getChildCount() > 0){
			
			LLDemographic.setVisibility(View.VISIBLE);
			findViewById(R.id.LLDemographicHeader).setVisibility(View.VISIBLE);
		}	
	
		findViewById(R.id.imgRefresh).setOnClickListener(this);
		findViewById(R.id.imgLogOut).setOnClickListener(this);
		
		GetDrawable(R.drawable.icon_profile);
		// A picture URL containing "no-image-person" is shown without a loading listener; any
		// other URL is passed through overrideColorImage.
		if (CommonFunctions.HasValue(User.cPICTURE)) {

			  if (User.cPICTURE.contains("no-image-person")) {
					imageLoader.displayImage(User.cPICTURE, ((ImageView) findViewById(R.id.imgUser)),
							optionsPro, null);
				} else {

				imageLoader.displayImage(User.cPICTURE, ((ImageView) findViewById(R.id.imgUser)),
						optionsPro, overrideColorImage);

			  }
			
		} 
		
		
		LinearLayout LLConnectInfo = (LinearLayout) findViewById(R.id.LLConnectInfo);
		// Cleared whatever the licence, because the bio row at the end is always added to it.
		LLConnectInfo.removeAllViews();
		
			// The whole connect-preference block, with its headers, is filled and shown only when
			// isConnectLicenced is true.
			if(isConnectLicenced()){	
			TextView txtConnectPref = (TextView) findViewById(R.id.txtConnectPref);		
			txtConnectPref.setText(getMessage(this, "APP_Connect_Prefer"));

			// Listeners are attached before setChecked further down, so seeding a state fires
			// onCheckedChanged and draws the matching icon. setChecked only notifies when the
			// state actually changes.
			CheckBox edOptOut = (CheckBox) findViewById(R.id.edOptOut);
			edOptOut.setOnCheckedChangeListener(this);
			
			CheckBox edSuppressHomePhone = (CheckBox) findViewById(R.id.edSuppressHomePhone);
			edSuppressHomePhone.setOnCheckedChangeListener(this);
			
			CheckBox edSuppressWorkPhone = (CheckBox) findViewById(R.id.edSuppressWorkPhone);
			edSuppressWorkPhone.setOnCheckedChangeListener(this);
			
			App_ShowContactPhone = getMessage(this, "App_ShowContactPhone");
			
			// Phone suppression boxes need App_ShowContactPhone to be "1" and their own flag to be
			// "1"; otherwise both are hidden.
			if(CommonFunctions.HasValue(App_ShowContactPhone) && (App_ShowContactPhone.equalsIgnoreCase("1"))){
				
				APP_SPRES_HOME_PHONE = getMessage(this, "APP_SPRES_HOME_PHONE");

				if(CommonFunctions.HasValue(APP_SPRES_HOME_PHONE) && (APP_SPRES_HOME_PHONE.equalsIgnoreCase("1")))
					edSuppressHomePhone.setVisibility(View.VISIBLE);
				else
					edSuppressHomePhone.setVisibility(View.GONE);
					
				
				APP_SPRES_WORK_PHONE = getMessage(this, "APP_SPRES_WORK_PHONE");

				if(CommonFunctions.HasValue(APP_SPRES_WORK_PHONE) && (APP_SPRES_WORK_PHONE.equalsIgnoreCase("1")))
					edSuppressWorkPhone.setVisibility(View.VISIBLE);
				else
					edSuppressWorkPhone.setVisibility(View.GONE);

			}else{
				
				edSuppressHomePhone.setVisibility(View.GONE);
				edSuppressWorkPhone.setVisibility(View.GONE);
			}
			
			
			App_ShowAddress = getMessage(this, "App_ShowAddress");

			CheckBox edSuppressHomeAdd = (CheckBox) findViewById(R.id.edSuppressHomeAdd);
			edSuppressHomeAdd.setOnCheckedChangeListener(this);
			
			CheckBox edSuppressWorkAdd = (CheckBox) findViewById(R.id.edSuppressWorkAdd);
			edSuppressWorkAdd.setOnCheckedChangeListener(this);
			
			CheckBox edSuppressOtherAdd = (CheckBox) findViewById(R.id.edSuppressOtherAdd);
			edSuppressOtherAdd.setOnCheckedChangeListener(this);
			
			
			// The three address boxes follow the same rule: App_ShowAddress must be "1" and each
			// box's own flag must be "1".
			if(CommonFunctions.HasValue(App_ShowAddress) && (App_ShowAddress.equalsIgnoreCase("1"))){
				
				APP_SPRES_HOME_ADD = getMessage(this, "APP_SPRES_HOME_ADD");

				if(CommonFunctions.HasValue(APP_SPRES_HOME_ADD) && (APP_SPRES_HOME_ADD.equalsIgnoreCase("1")))
					edSuppressHomeAdd.setVisibility(View.VISIBLE);
				else
					edSuppressHomeAdd.setVisibility(View.GONE);
				
				APP_SPRES_WORK_ADD = getMessage(this, "APP_SPRES_WORK_ADD");

				if(CommonFunctions.HasValue(APP_SPRES_WORK_ADD) && (APP_SPRES_WORK_ADD.equalsIgnoreCase("1")))
					edSuppressWorkAdd.setVisibility(View.VISIBLE);
				else
					edSuppressWorkAdd.setVisibility(View.GONE);
				
				APP_SPRES_OTHR_ADD = getMessage(this, "APP_SPRES_OTHR_ADD");

				if(CommonFunctions.HasValue(APP_SPRES_OTHR_ADD) && (APP_SPRES_OTHR_ADD.equalsIgnoreCase("1")))
					edSuppressOtherAdd.setVisibility(View.VISIBLE);
				else
					edSuppressOtherAdd.setVisibility(View.GONE);
					

			}else{
				
				edSuppressHomeAdd.setVisibility(View.GONE);
				edSuppressWorkAdd.setVisibility(View.GONE);
				edSuppressOtherAdd.setVisibility(View.GONE);
			}

			CheckBox edSuppressEmail = (CheckBox) findViewById(R.id.edSuppressEmail);
			edSuppressEmail.setOnCheckedChangeListener(this);
			
			CheckBox edallow_members = (CheckBox) findViewById(R.id.edallow_members);
			edallow_members.setOnCheckedChangeListener(this);
			
			CheckBox edDoNotDisturb = (CheckBox) findViewById(R.id.edDoNotDisturb);
			edDoNotDisturb.setOnCheckedChangeListener(this);
		
		
			
			// Seeds each box from the loaded User; boxes that are hidden still get their state.
			edOptOut.setChecked(User.cOPT_OUT);
			edSuppressHomePhone.setChecked(User.SUPPRESS_HOME_PHONE);
			edSuppressWorkPhone.setChecked(User.SUPPRESS_WORK_PHONE);
			edSuppressHomeAdd.setChecked(User.SUPPRESS_ADDRESS1);
			edSuppressWorkAdd.setChecked(User.SUPPRESS_ADDRESS2);
			edSuppressOtherAdd.setChecked(User.SUPPRESS_ADDRESS3);
			edSuppressEmail.setChecked(User.cSUPPRESS_EMAIL);
			edallow_members.setChecked(User.cCONNECT_THRO_REQUEST);		
			edDoNotDisturb.setChecked(User.CDO_NOT_DISTURB);


			edOptOut.setText(getMessage(getBaseContext(), "optOut"));
			edSuppressHomePhone.setText(getMessage(getBaseContext(), "APP_EDIT_HOME_PHONE"));
			edSuppressWorkPhone.setText(getMessage(getBaseContext(), "APP_EDIT_WORK_PHONE"));
			edSuppressHomeAdd.setText(getMessage(getBaseContext(), "APP_EDIT_HOME_ADD"));
			edSuppressWorkAdd.setText(getMessage(getBaseContext(), "APP_EDIT_WORK_ADD"));
			edSuppressOtherAdd.setText(getMessage(getBaseContext(), "APP_EDIT_OTHR_ADD"));
			edSuppressEmail.setText(getMessage(getBaseContext(), "supressEmail"));
			edallow_members.setText(getMessage(getBaseContext(), "allowMemReq"));
			edDoNotDisturb.setText(getMessage(getBaseContext(), "doNotDist"));

			findViewById(R.id.LLConnectInfoHeader).setVisibility(View.VISIBLE);
			findViewById(R.id.LLDisplayPref).setVisibility(View.VISIBLE);
			findViewById(R.id.LLDisplayPrefHeader).setVisibility(View.VISIBLE);
		}
		
		TextView txtConnectInfo = (TextView) findViewById(R.id.txtConnectInfo);		
		txtConnectInfo.setText(getMessage(this, "APP_BIO"));
		
		// Always adds the bio row. Its label equals APP_Description and is hidden, and an empty
		// description shows "---".
		addview(LLConnectInfo, APP_Description, User.cPROFILE_DESCRIPTION);
		
		LLConnectInfo.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The card name is looked up through getMessage by key. The code is what showRespCard uses to
	 * pick the screen.
	 */
	private void addMembCardList(int code, String name){
		MemberCard memberCard = new MemberCard();
		memberCard.setMembCardName(getMessage(this, name));
		memberCard.setMembCardCode(code);
		
		membCardList.add(memberCard);
	}
	
	
	/**
	 * Maps card codes 1 to 5 onto ShowCard to ShowCard5 and passes User as the "User" extra.
	 * addMembCardList only produces codes in that range.
	 */
	public void showRespCard(List<MemberCard> membCardList, int position){
		
		Intent intent = null;
		int code;
		code = membCardList.get(position).getMembCardCode();
		switch (code) {
				case 1:
						intent = new Intent(UserProfile.this, ShowCard.class);
						break;
						
				case 2:
						intent = new Intent(UserProfile.this, ShowCard2.class);
						break;
						
				case 3:
						intent = new Intent(UserProfile.this, ShowCard3.class);
						break;
						
				case 4:
						intent = new Intent(UserProfile.this, ShowCard4.class);
						break;
						
				case 5:
						intent = new Intent(UserProfile.this, ShowCard5.class);
						break;					
			}
		
		intent.putExtra("User", User);
		startActivity(intent);
	}
	/**
	 * Adds nothing and returns null when Text has no value; otherwise it behaves like addview and
	 * returns the new row.
	 */
	View addviewIfValue(ViewGroup parent,String Label,String Text){
		
		View v = null;
		
		if(CommonFunctions.HasValue(Text))
			v = addview(parent, Label, Text);		
		return v;
	}	
	/**
	 * Always adds a row, putting "---" in place of a missing value, and returns it.
	 */
	View addview(ViewGroup parent,String Label,String Text){
		
		View v = getLabelTextView(Label, CommonFunctions.HasValue(Text) ? Text : "---");
		parent.addView(v);
		return v;
	}	
	/**
	 * Inflates one profile_item row with no parent and sizes both texts by isTablet. Icons, the 40
	 * dp indent, the highlight colour and the tap actions apply only when the label text exactly
	 * equals "Address", "Work Phone", "Home Phone", "Fax" or "Email", with case counting. So they
	 * depend on what getMessage returns for those labels.
	 */
	View getLabelTextView(String Label, String Text)
	{
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v = layoutInflater.inflate(R.layout.profile_item, null);
		ImageView imgItem = (ImageView) v.findViewById(R.id.imgItem);
		
		TextView txtLabel = (TextView) v.findViewById(R.id.txtLabel);
		txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
		
		TextView txtText = (TextView) v.findViewById(R.id.txtText);
		
		txtText.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
		txtText.setTextColor(getResources().getColor(R.color.textColor));
		txtLabel.setText(Label);
		// The hint is only visible when the label text is empty.
		txtLabel.setHint("Member Type");

		// Hides the caption on the bio row; the null check keeps equalsIgnoreCase from being
		// called on a null label.
		if(Label != null && Label.equalsIgnoreCase(APP_Description)){
			
			txtLabel.setVisibility(View.GONE);
		}

		Log.d("txtlabelname", Label);
// The 40 dp indent, converted to pixels, pushes the value text past the icon shown at the row's
// start.
int leftMargin= CommonFunctions.convertDpToPixel(40, this);

		if(Label.equals("Address"))
		{

			Drawable img = GetDrawable(R.drawable.ic_map_pin_border, getResources().getColor(R.color.textColor));
			imgItem.setImageDrawable(img);

			imgItem.setVisibility(View.VISIBLE);


			txtText.setTextColor(getResources().getColor(R.color.newtextColor));

			// Adjusts the existing params of txtText, which are LinearLayout params inside
			// profile_item, and sets them back so the new margin is applied.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			txtText.setLayoutParams(params);

			// Tapping the address runs ShowAddress; phone rows use MakeCall, and Email uses
			// MakeEmail.
			txtText.setOnClickListener(ShowAddress);


		}
		
		if(Label.equals("Work Phone"))
		{


			Drawable img = GetDrawable(R.drawable.ic_phone_border, getResources().getColor(R.color.textColor));

			imgItem.setImageDrawable(img);

			imgItem.setVisibility(View.VISIBLE);




			txtText.setTextColor(getResources().getColor(R.color.newtextColor));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			txtText.setLayoutParams(params);

			
			txtText.setOnClickListener(MakeCall);

		}
		if(Label.equals("Home Phone"))
		{


			Drawable img = GetDrawable(R.drawable.ic_phone_border, getResources().getColor(R.color.textColor));

			imgItem.setImageDrawable(img);

			imgItem.setVisibility(View.VISIBLE);




			txtText.setTextColor(getResources().getColor(R.color.newtextColor));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			txtText.setLayoutParams(params);
			txtText.setOnClickListener(MakeCall);

		}
		if(Label.equals("Fax"))
		{


			// The fax icon is loaded untinted, and fax rows get no tap action.
			Drawable img = getApplicationContext().getResources().getDrawable(R.drawable.icon_fax);

			imgItem.setImageDrawable(img);

			imgItem.setVisibility(View.VISIBLE);

			txtText.setTextColor(getResources().getColor(R.color.newtextColor));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			txtText.setLayoutParams(params);

		}
		if(Label.equals("Email"))
		{


			Drawable img = GetDrawable(R.drawable.ic_email_border, getResources().getColor(R.color.textColor));

			imgItem.setImageDrawable(img);

			imgItem.setVisibility(View.VISIBLE);


			txtText.setTextColor(getResources().getColor(R.color.newtextColor));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			txtText.setLayoutParams(params);
			

			txtText.setOnClickListener(MakeEmail);

		}

		// The value text is set last, after any styling above.
		txtText.setText(Text);
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set to true on destroy; initializeViewsAndSetListeners clears it again.
		refresh = true;
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
		// First resume: plays the slide-in animation, sets the header from the "HeaderText" extra
		// (extras must be present), applies the font size and posts the first load. Later resumes
		// only pick the hold/slide-out transition.
		if(firsttime){
			
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_hold);
			
			TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
			
			txtHeader.setText(getIntent().getExtras().getString("HeaderText"));
			changeFontSize(this);

			mHandler.postDelayed(Continue, 100);
		}
		else{
			
			overridePendingTransition(R.anim.push_hold, R.anim.push_bottom_out);
		}
		firsttime = false;
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful return from the edit screen, request 203, reloads the profile.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == 203)) {
			refreshProfile();
		}
		
		
	}
	
	/**
	 * Reads the member for the stored user id and closes the parser before rebuilding, so the
	 * rebuild uses the freshly read User.
	 */
	private void refreshProfile() {
		
		UserInfoParser userInfoParser = new UserInfoParser(this);
		
		User = userInfoParser.getUserFromID(GetUserID());
		userInfoParser.close();

		initializeViewsAndSetListeners();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgCancel:
			finish();
			break;

		case R.id.imgLogOut:

			// Logout asks for confirmation first; "No" only closes the dialog.
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			
				alertbox.setMessage(getMessage(this, "logOutMessage"));
				
				alertbox.setNegativeButton(getMessage(this, "APP_No"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				alertbox.setPositiveButton(getMessage(this, "APP_Yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						
						// On "Yes": sends a Logout analytic and resets Constants.IsWSCalled when
						// an event code exists. It then logs out through the parser, empties the
						// stored user id, EVENT_LAST_UPDATED and news feed time, and returns
						// RESULT_OK before finishing.
						new AppAnalytic(UserProfile.this).SendAnalytic ("Logout" , "" , "" , "" , "", true);
						
						if(CommonFunctions.HasValue(GetEventCode())){ Constants.IsWSCalled = false; }
						UserInfoParser info = new UserInfoParser(UserProfile.this);
						info.Logout();
						info.close();
						AppSharedPref.putString(AppSharedPref.UserID,"");
						AppSharedPref.putString("EVENT_LAST_UPDATED","");
						AppSharedPref.putString(AppSharedPref.NEWS_FEED_WS_TIME,"");
						
							Toast.makeText(getApplicationContext(),CommonActivity.getMessage(UserProfile.this, "LogoutSuccess"), Toast.LENGTH_SHORT).show();
							Intent i = new Intent(UserProfile.this,HomeScreen.class);
							setResult(Activity.RESULT_OK, i);
							finish();

					}
				});
			 alertbox.show();

			break;

		case R.id.txtRefresh:
		case R.id.imgRefresh:
				
			// With UpdateOnly true, this parser is handed to the request as its database object
			// for the response.
			UserInfoParser userInfoParser = new UserInfoParser(this);
			userInfoParser.UpdateOnly  = true;
			
			
			WSResponce WS = new WSResponce(this);

			// Posts to the LoginAuth endpoint under Constants.WSUrl, using a body built from the
			// current user id. When the call finishes, the run callback reloads the screen if it
			// succeeded.
			WSRequest wreqL = new WSRequest(Constants.WSUrl + "/" + getString(R.string.LoginAuth), "APP_LOGIN_GET_PROFILE", run, WSResponce.METHOD_POST);
			String Params = CommonFunctions.getLoginParam(
					GetUserID(),"","");
			String RequestBody = CommonFunctions.getRequestBody("", "", Params);
			wreqL.AddParameters("request body", RequestBody);
			
			wreqL.SetUploadJsonResponce(true);
			wreqL.SetdatabaseObj(userInfoParser);

			WS.AddRequest(wreqL);
			WS.Start();
			
			break;
		// Reached only for the membership button, whose listener is attached only after its tag
		// holds a link. The link is passed to LoadWebview as "Data".
		case R.id.txtMemberShip:
			
			new AppAnalytic(this).SendAnalytic (Module , "" , "" , "" , "");
			Intent intent = new Intent(this, LoadWebview.class);
			intent.putExtra("Data", v.getTag().toString());
			startActivity(intent);
			
			break;
		

		}
	}

	/**
	 * Posted from the first onResume to perform the initial load and build.
	 */
	Runnable Continue = new Runnable() {
		
		@Override
		public void run() {
			
			refreshProfile();
		}
	};
	
	/**
	 * Recolours a view's existing background with the brand colour; that background must be a
	 * GradientDrawable or the cast fails.
	 */
	public void GetDrawable(View view){

		GradientDrawable bgShape = (GradientDrawable)view.getBackground();
		bgShape.setColor(Constants.brandcolor);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The icon swap is posted to the button's queue; isChecked and buttonView are captured by
		// the runnable.
		buttonView.post(new Runnable() {
			
			@Override
			public void run() {
				
				// Chooses the checked or unchecked icon and tints it with textColor before setting
				// it as the left drawable.
				int drawableId = isChecked ? R.drawable.checked : R.drawable.unchecked;
				Drawable Img = GetDrawable(drawableId, getResources().getColor(R.color.textColor));
				buttonView.setCompoundDrawablesWithIntrinsicBounds(Img, null, null, null);
				
			}
		});
		
	}
	
	/**
	 * Callback for the refresh request; only a response with isSuccess set reloads and rebuilds
	 * the profile.
	 */
	RunnableResponce run = new RunnableResponce() {
		
		@Override
		public void run() {
			
			if(isSuccess){
				
				refreshProfile();
			}
		}
	};


	/**
	 * Gives the view a rounded 5 dp background, brand colour when enabled and grey #999999
	 * otherwise. setBackground is used on API 16 and up, and setBackgroundDrawable below that. It
	 * also sets the enabled state, so a disabled view stops taking clicks.
	 */
	private void SetBackground(boolean isEnabled, View v) {

		GradientDrawable gdDefault = new GradientDrawable();
		
		gdDefault.setColor(isEnabled ? Constants.brandcolor:Color.parseColor("#999999"));
		
		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			v.setBackground(gdDefault);
		else
			v.setBackgroundDrawable(gdDefault);
		
		v.setEnabled(isEnabled);
	}
	/**
	 * Draws a white rounded background with a 2 px outline, brand colour or grey, and sets the
	 * enabled state the same way.
	 */
	private void SetBackgroundBorder(boolean isEnabled, View v)
	{
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(Color.parseColor("#FFFFFF"));
		gdDefault.setStroke(2, isEnabled?Constants.brandcolor:Color.parseColor("#999999"));

		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			v.setBackground(gdDefault);
		else
			v.setBackgroundDrawable(gdDefault);
		v.setEnabled(isEnabled);
	}
}
