/*
 * Shows one member's or company's profile inside a detail fragment, loading the record from a
 * local store picked by the module argument, or from a web service when no local path applies.
 * newInstance stores the ID, company flag and module as arguments, and onCreateView reads them
 * back and inflates the matching layout. onViewCreated wires the views and calls
 * initializeConnect, which fills UserConn and hands off to showData. showData reads request status
 * from RequestsDB, then builds the contact rows and the connect actions. Taps and long presses are
 * routed by the view ids assigned while rows are built, and the static Current_Code decides what
 * the main action button does. Status changes are sent as web requests whose callbacks reload the
 * screen.
 */
package com.fenvario.mobile.Member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Connect.ConnectFeedFragment;
import com.fenvario.mobile.Connect.HLReplyMessage;
import com.fenvario.mobile.Connect.MessageDetail;
import com.fenvario.mobile.Connect.NewConnectHome;
import com.fenvario.mobile.Databases.ConnectAttendeesDB;
import com.fenvario.mobile.Databases.ConnectContactsDB;
import com.fenvario.mobile.Databases.FeedMembersDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MemberLocatorDB;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.MemberLocator.CompanyRosterActivity;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.CompanyRosterParser;
import com.fenvario.mobile.parser.GetMemDirectoryDetailParser;
import com.fenvario.mobile.parser.PersonInfoParser;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.BaseConnectDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Profile fragment that is its own click and long-click listener, so every row or button it wires
 * is handled by onClick and onLongClick, which switch on the view id.
 */
public class NewMemberProfile extends BaseConnectDetailFragment implements
		OnClickListener, OnLongClickListener {
	/**
	 * Static, so it is shared by every instance of this fragment. It holds one of the action codes
	 * declared near the end of the class, or 0 for none, and performBack resets it to 0.
	 */
	public static int Current_Code = 0;
	/**
	 * Member ID taken from the arguments. It is compared with GetUserID to detect the user's own
	 * profile and is passed on to refreshData and MessageDetail.
	 */
	private String MemberID;
	private boolean isCompany = false;
	/**
	 * Filled by initializeConnect from a local store or by runnablePersonInfo from the web
	 * response. The field-building methods read it directly and are reached only after it is set.
	 */
	private UserInfo UserConn = null;
	/**
	 * Localized labels loaded in onCreateView. getLabelTextView compares each row's label against
	 * them to choose the icon, colour, id and tap handler, so a row is recognised by its label
	 * text.
	 */
	private String APP_YouAreBlock, APP_Workphone, APP_Homephone,
			APP_CELLPHONE, APP_DISTANCE, APP_ADDRESS_1, APP_ADDRESS_2;
	/**
	 * Licence flag. Combined with module LEFT_CONNECT or GROUP_MEMBER, it switches the load,
	 * accept, ignore and unfriend calls to the GetDataConnect and InsertUpdateConnect services
	 * instead of local stores.
	 */
	private boolean isHigherLogic = false;
	private String module;
	ImageView imgUser;
	private LinearLayout llContactFields;
	private TextView txtRoster, txtContactInfo;
	private LinearLayout ConnectFields, LLReqButtons, llAccept, llIgnore,
			llStatus;
	private ImageView imgConnectFields;
	/**
	 * isSend is true when the stored request's SENDERID is the current user. displayReqButtons is
	 * true when RequestsDB returns any incoming request rows for this member.
	 */
	private boolean isSend = false, isMyProfile = false, displayReqButtons = false;
	private TextView txtIgnore, txtAccept, txtConnectStatus;
	private DisplayImageOptions optionsPro;
	private ImageView imgStatus, imgIgnore;
	CardView llDesc_card_view, llconnect;
	/**
	 * Upper-cased first letter of REQUEST_STATUS from RequestsDB, for example 'P' for a value
	 * starting with "p". A space means no status was read. When no status row exists, the value
	 * from an earlier load is kept.
	 */
	private char Status = ' ';

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Instance method that puts the three values into this fragment's arguments and returns the
	 * same object, for example new NewMemberProfile().newInstance("42", false, "DIRECTORY"). It
	 * must run before the fragment is shown, because onCreateView reads all three keys from
	 * getArguments().
	 */
	public NewMemberProfile newInstance(String ID, boolean isCompany,
			String module) {
		Bundle b = new Bundle();
		b.putString("ID", ID);
		b.putBoolean("isCompany", isCompany);
		b.putString("module", module);
		this.setArguments(b);
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		ImageColor = Constants.Eventbrandcolor;
		// getArguments() is non-null only if newInstance was called first.
		MemberID = getArguments().getString("ID");
		isCompany = getArguments().getBoolean("isCompany");
		module = getArguments().getString("module");
		SubCode = getValueIfNotNull(MemberID);
		// With no ID the method returns no view, and Android then does not call onViewCreated, so
		// nothing else loads.
		if (!CommonFunctions.HasValue(MemberID))
			return null;

		if (HomeScreen.CurrentModule == 29) {
			is5050View = false;
		} else {
			is5050View = false;
		}
		View detailView = null;
		// Company and individual layouts must both contain every id looked up later, because the
		// rest of the class does not check which one was inflated.
		if (isCompany)
			detailView = inflater.inflate(R.layout.company_profile, container,
					false);
		else
			detailView = inflater.inflate(R.layout.individual_profile,
					container, false);

		detailView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setDefaultHeader();

		// These labels are loaded before any row is built, because getLabelTextView and
		// getTextView compare row labels against them.
		APP_YouAreBlock = getMessage(getContext(), "APP_YouAreBlock");

		APP_ADDRESS_1 = getMessage(getContext(), "APP_ADDRESS_1");
		APP_ADDRESS_2 = getMessage(getContext(), "APP_ADDRESS_2");
		APP_DISTANCE = getMessage(getContext(), "APP_DISTANCE");
		APP_CELLPHONE = getMessage(getContext(), "APP_CELLPHONE");

		APP_Workphone = getMessage(getContext(), "APP_Workphone");
		APP_Homephone = getMessage(getContext(), "APP_Homephone");

		isHigherLogic = isHigherLogicLicenced();

		return detailView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (view != null) {
			ChangeFontSize = false;
			// Profile picture options: cached in memory and on disc, the profile icon for an empty
			// or failed URI, EXIF rotation honoured, and RGB_565 decoding at two bytes per pixel
			// instead of four.
			optionsPro = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
					.showImageOnFail(GetDrawable(R.drawable.icon_profile))
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			GetDrawable(R.drawable.icon_profile).setColorFilter(null);
			imgConnectFields = (ImageView) view
					.findViewById(R.id.imgConnectFields);
			llContactFields = (LinearLayout) view
					.findViewById(R.id.llContactFields);
			LLReqButtons = (LinearLayout) view.findViewById(R.id.LLReqButtons);
			llAccept = (LinearLayout) view.findViewById(R.id.llAccept);
			llIgnore = (LinearLayout) view.findViewById(R.id.llIgnore);
			llStatus = (LinearLayout) view.findViewById(R.id.llStatus);
			ConnectFields = (LinearLayout) view
					.findViewById(R.id.ConnectFields);
			llconnect = (CardView) view.findViewById(R.id.llconnect);
			txtRoster = (TextView) view.findViewById(R.id.txtRoster);

			txtRoster.setText(getMessage(getContext(), "APP_Roster_List"));
			SetBackground(true, txtRoster);
			txtConnectStatus = (TextView) view
					.findViewById(R.id.txtConnectStatus);

			// The tag is set before the explicit size so this label keeps Constants.FontSize.
			txtConnectStatus.setTag("donotchangefont");
			txtConnectStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Constants.FontSize);

			txtIgnore = (TextView) view.findViewById(R.id.txtIgnore);

			txtAccept = (TextView) view.findViewById(R.id.txtAccept);
			txtIgnore = (TextView) view.findViewById(R.id.txtIgnore);

			imgStatus = (ImageView) getView().findViewById(R.id.imgStatus);
			imgUser = (ImageView) getView().findViewById(R.id.imgUser);
			imgIgnore = (ImageView) getView().findViewById(R.id.imgIgnore);

			GetDrawable(R.drawable.ic_ignore, brandcolor);
			txtAccept.setText(getMessage(getContext(), "APP_Accept"));
			txtIgnore.setText(getMessage(getContext(), "APP_Ignore"));
			txtIgnore.setTextColor(brandcolor);

			// All five listeners point to this fragment. onClick tells them apart by id.
			imgConnectFields.setOnClickListener(this);
			txtRoster.setOnClickListener(this);
			llStatus.setOnClickListener(this);
			txtAccept.setOnClickListener(this);
			txtIgnore.setOnClickListener(this);

			// Accept gets a filled brand-colour background, and Ignore gets a white background
			// with a brand-colour border.
			setBackground(true, llAccept);
			SetBackgroundBorder(true, llIgnore);

			// First load. The same method runs again after status updates, from performOptout and
			// from performOncreate.
			initializeConnect();
		}

	}

	// TO get the details of profile
	public void initializeConnect() {
		try {
			llContactFields.removeAllViews();
			ConnectFields.removeAllViews();

			imgConnectFields.setVisibility(View.GONE);
			txtRoster.setVisibility(View.GONE);
			// MemberID was checked for a value in onCreateView, so equals is called on a real
			// string.
			isMyProfile = MemberID.equals(GetUserID());

			// module must be non-null. Every branch compares it with equalsIgnoreCase.
			if (module.equalsIgnoreCase("DIRECTORY")) {
				GetMemDirectoryDetailParser mdp = new GetMemDirectoryDetailParser(
						getContext());
				UserConn = mdp.getFromID(MemberID);
				mdp.close();
			} else if (module.equalsIgnoreCase("MEMBER_LOCATOR")) {
				MemberLocatorDB mdb = new MemberLocatorDB(getContext());
				UserConn = mdb.getFromID(MemberID);
				mdb.close();
			} else if (module.equalsIgnoreCase("EVENT_CONNECT")) {
				ConnectAttendeesDB cdb = new ConnectAttendeesDB(getContext());
				UserConn = cdb.getFromID(MemberID);
				cdb.close();
			} else if (module.equalsIgnoreCase("LEFT_CONNECT") && !isHigherLogic) {
				ConnectContactsDB ccd = new ConnectContactsDB(getContext());
				UserConn = ccd.getFromID(MemberID);
				ccd.close();
			} else if (module.equalsIgnoreCase("COMPANY_ROSTER")) {
				CompanyRosterParser crp = new CompanyRosterParser(getContext());
				UserConn = crp.getFromID(MemberID);
				crp.close();
			} else if (module.equalsIgnoreCase("LOGGED_IN_USER")) {
				// This branch loads the signed-in user by GetUserID rather than by MemberID.
				UserInfoParser userInfoParser = new UserInfoParser(getContext());
				UserConn = userInfoParser.getUserFromID(GetUserID());
				userInfoParser.close();
			} else if (module.equalsIgnoreCase("GROUP_MEMBER") && !isHigherLogic) {
				FeedMembersDB ccd = new FeedMembersDB(getContext());
				UserConn = ccd.getFromID(MemberID);
				ccd.close();

			}

			// A local record is shown unless HigherLogic applies with LEFT_CONNECT or
			// GROUP_MEMBER. Those two, or a null record, fall back to getPersonInfo. Example:
			// module LEFT_CONNECT with isHigherLogic true always goes to the web service.
			if (UserConn != null
					&& (!isHigherLogic || (!module
							.equalsIgnoreCase("LEFT_CONNECT") && !module
							.equalsIgnoreCase("GROUP_MEMBER")))) {

				// A local record without an ID shows nothing and does not fall back to the web
				// service.
				if (UserConn != null && CommonFunctions.HasValue(UserConn.ID))
					showData();
			} else {
				getPersonInfo(MemberID);
			}
		} catch (Exception e) {
			log("new mem profile catch: " + e.getMessage());
		}
	}

	/**
	 * Reads the stored request status and whether incoming requests exist, then builds the user
	 * fields, the contact rows and, for individuals, the connect actions.
	 */
	private void showData() {
		RequestsDB rdb = new RequestsDB(getContext());
		Cursor c = rdb.GetStatus(UserConn.ID);
		if (c != null && c.getCount() > 0) {
			String s = MainDB.getString(c, "REQUEST_STATUS");
			// isSend records who started the request. getStatusNumber uses it to choose between
			// UNBLOCK and BLOCKED, and between the sent state and no action.
			isSend = MainDB.getString(c, "SENDERID").equals(GetUserID());
			if (CommonFunctions.HasValue(s))
				Status = CommonFunctions.convertStringToUpperCase(s)
						.charAt(0);
		}
		rdb.cursorDeactivate(c);
		// Any row at all from GetRequests counts as a pending incoming request and later shows the
		// Accept and Ignore buttons.
		c = rdb.GetRequests(UserConn.ID);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			displayReqButtons = true;

		} else
			displayReqButtons = false;
		rdb.cursorDeactivate(c);
		rdb.close();

		// Both callers check UserConn before calling, so the else branch that hides the scroll
		// view is a guard only.
		if (UserConn != null) {
			setUserFields();
			setOtherFields();
		} else {
			getView().findViewById(R.id.svMyProfile).setVisibility(View.GONE);
		}

		// Individuals get the connect actions when not opted out, or under HigherLogic outside
		// EVENT_CONNECT. Companies get the roster link instead. An opted-out individual gets
		// neither.
		if (!isCompany
				&& (!isOptOut()
						|| (!module.equalsIgnoreCase("EVENT_CONNECT") && isHigherLogic)))
			setConnectFields();

		else {
			if (isCompany)
				txtRoster.setVisibility(View.VISIBLE);
		}
		isTablet = false;

		isTablet = CommonFunctions.isTablet(getContext());
	}

	// to get the profile details
	private void getPersonInfo(String personId) {
		WSRequest req = new WSRequest(Constants.WSUrl
				+ ((isHigherLogic && (module.equalsIgnoreCase("LEFT_CONNECT") || module
						.equalsIgnoreCase("GROUP_MEMBER")))
						? "/GetDataConnect"
						: "/GetData"), "", runnablePersonInfo,
				WSResponce.METHOD_POST);
		// No search text is used for a single-person lookup.
		String search = "";
		String requestBody;

		WSResponce wsResponce = new WSResponce(getContext());

		String param = CommonFunctions.getPersonInfoParam(personId);

		requestBody = CommonFunctions.getRequestBody(
				getResourceString(R.string.GetPersonInfo, this), search, param);
		req.AddParameters("request body", requestBody);
		req.SetUploadJsonResponce(true);
		wsResponce.AddRequest(req);
		wsResponce.Start();
	}

	/**
	 * Runs when the profile request returns. It ignores empty replies and any reply containing
	 * ERROR_MESSAGE anywhere, takes only the first parsed person, and shows the picture before
	 * calling showData. The rows were already cleared by the initializeConnect call that started
	 * the request.
	 */
	private RunnableResponce runnablePersonInfo = new RunnableResponce() {
		public void run() {
			super.run();
			if (CommonFunctions.HasValue(Response)
					&& !Response.contains("ERROR_MESSAGE")) {
				PersonInfoParser personInfoParser = new PersonInfoParser(
						Response);

				// GetList is cast to a list of UserInfo, which the parser is expected to return
				// for this response.
				@SuppressWarnings("unchecked")
				ArrayList<UserInfo> alUserInfo = (ArrayList<UserInfo>) personInfoParser
						.GetList();
				if (alUserInfo != null && alUserInfo.size() > 0) {
					UserConn = alUserInfo.get(0);
					if (UserConn != null) {
						showUserPicture();

						showData();
					}

				}
			}
		}
	};

	/**
	 * Writes the name and a combined title and company line. Example: TITLE "Director" and COMPANY
	 * "Acme" give "Director, Acme", and only COMPANY "Acme" gives "Acme". With neither, the
	 * company line is hidden.
	 */
	private void setUserFields() {
		TextView txtName = (TextView) getView().findViewById(R.id.txtUserName);
		TextView txtCompany = (TextView) getView()
				.findViewById(R.id.txtCompany);
		TextView txtDesignation = (TextView) getView().findViewById(
				R.id.txtDesignation);

		// With no FULL_NAME the name view keeps whatever text the layout gives it.
		if (CommonFunctions.HasValue(UserConn.FULL_NAME)) {
			txtName.setText(UserConn.FULL_NAME);
		}
		String company = "";
		if (CommonFunctions.HasValue(UserConn.TITLE)) {
			company = UserConn.TITLE + ", ";
		}
		if (CommonFunctions.HasValue(UserConn.COMPANY)) {
			if (CommonFunctions.HasValue(company)) {
				company = company + UserConn.COMPANY;
			} else
				company = UserConn.COMPANY;
		}

		if (CommonFunctions.HasValue(company)) {
			txtCompany.setText(company);
			txtCompany.setVisibility(View.VISIBLE);
		} else
			txtCompany.setVisibility(View.GONE);

	}

	/**
	 * Adds a row only when Text has a value, and returns null otherwise, so callers can skip empty
	 * fields without their own check.
	 */
	View addviewIfValue(ViewGroup parent, String Label, String Text) {
		View v = null;
		if (CommonFunctions.HasValue(Text))
			v = addview(parent, Label, Text);
		return v;
	}

	/**
	 * Always adds a row, showing "---" when the text is empty.
	 */
	View addview(ViewGroup parent, String Label, String Text) {
		View v = getLabelTextView(Label,
				CommonFunctions.HasValue(Text) ? Text : "---");
		parent.addView(v);
		return v;
	}

	/**
	 * Inflates one label and value row and styles it by matching Label against the localized
	 * labels. Address, distance and the three phone labels get an icon, a 40dp text margin, a
	 * distinct id and tap handlers. The Fax, Email and Website branches compare against the
	 * literal English words, case-sensitively, so they match only when the localized label is
	 * exactly that word.
	 */
	View getLabelTextView(String Label, String Text) {
		View v = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.profile_item,
				null);
		ImageView imgItem = (ImageView) v.findViewById(R.id.imgItem);
		TextView txtLabel = (TextView) v.findViewById(R.id.txtLabel);
		txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				isTablet ? Constants.TabletFontSize : Constants.FontSize);
		TextView txtText = (TextView) v.findViewById(R.id.txtText);

		txtText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				isTablet ? Constants.TabletFontSize : Constants.FontSize);
		txtText.setTextColor(getResources().getColor(R.color.textColor));
		txtLabel.setText(Label);
		txtLabel.setHint("Member Type");
		Log.d("txtlabelname", "" + Label);
		// 40dp converted to pixels for the current screen density. It leaves room for the icon to
		// the left of the value.
		int leftMargin = CommonFunctions.convertDpToPixel(40, getContext());
		if (Label.equalsIgnoreCase(APP_ADDRESS_1)
				|| Label.equalsIgnoreCase(APP_ADDRESS_2)) {
			Drawable img = GetDrawable(R.drawable.ic_map_pin_border,
					getColor(R.color.textColor));
			imgItem.setImageDrawable(img);
			imgItem.setVisibility(View.VISIBLE);
			txtText.setTextColor(getResources().getColor(R.color.newtextColor));

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText
					.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			txtText.setLayoutParams(params);

			// The id lets onLongClick pick ADDRESS_1 or ADDRESS_2 for the address dialog. A tap
			// goes to ShowAddress instead.
			if (Label.equalsIgnoreCase(APP_ADDRESS_1))
				txtText.setId(R.id.txtAddress1);
			else
				txtText.setId(R.id.txtAddress2);

			txtText.setOnClickListener(ShowAddress);
			txtText.setOnLongClickListener(this);

		}

		// The distance row gets an icon and opens ShowAddress on tap, but has no id and no
		// long-press action.
		if (Label.equalsIgnoreCase(APP_DISTANCE)) {

			Drawable img = GetDrawable(R.drawable.icon_distance,
					getColor(R.color.textColor));
			imgItem.setImageDrawable(img);
			imgItem.setVisibility(View.VISIBLE);
			txtText.setTextColor(getResources().getColor(R.color.newtextColor));

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText
					.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			txtText.setLayoutParams(params);

			txtText.setOnClickListener(ShowAddress);

		}

		// Cell phone row: a tap goes to MakeCall, and a long press goes to onLongClick, which
		// opens the call dialog with CONTACT_PHONE.
		if (Label.equalsIgnoreCase(APP_CELLPHONE)) {
			Drawable img = GetDrawable(R.drawable.ic_mobile_border,
					getColor(R.color.textColor));
			imgItem.setImageDrawable(img);
			imgItem.setVisibility(View.VISIBLE);
			txtText.setTextColor(getResources().getColor(R.color.newtextColor));

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText
					.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			txtText.setLayoutParams(params);
			txtText.setId(R.id.txtPhone);
			txtText.setOnClickListener(MakeCall);
			txtText.setOnLongClickListener(this);
		}
		if (Label.equalsIgnoreCase(APP_Workphone)) {
			Drawable img = GetDrawable(R.drawable.ic_phone_border,
					getColor(R.color.textColor));
			imgItem.setImageDrawable(img);
			imgItem.setVisibility(View.VISIBLE);
			txtText.setTextColor(getResources().getColor(R.color.newtextColor));

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText
					.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			txtText.setLayoutParams(params);
			txtText.setId(R.id.txtWorkPhone);
			txtText.setOnClickListener(MakeCall);
			txtText.setOnLongClickListener(this);
		}
		if (Label.equalsIgnoreCase(APP_Homephone)) {
			Drawable img = GetDrawable(R.drawable.ic_phone_border,
					getColor(R.color.textColor));
			imgItem.setImageDrawable(img);
			imgItem.setVisibility(View.VISIBLE);
			txtText.setTextColor(getResources().getColor(R.color.newtextColor));

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText
					.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			txtText.setLayoutParams(params);
			txtText.setId(R.id.txtHomePhone);
			txtText.setOnClickListener(MakeCall);
			txtText.setOnLongClickListener(this);
		}

		// The fax icon is loaded untinted, unlike the other icons, and the row has no tap action.
		if (Label.equals("Fax")) {
			Drawable img = getActivity().getResources().getDrawable(
					R.drawable.icon_fax);
			imgItem.setImageDrawable(img);
			imgItem.setVisibility(View.VISIBLE);
			txtText.setTextColor(getResources().getColor(R.color.newtextColor));

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText
					.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			txtText.setLayoutParams(params);
		}
		// Email row: a tap goes to MakeEmail, and a long press opens the email dialog through
		// onLongClick.
		if (Label.equals("Email")) {
			Drawable img = GetDrawable(R.drawable.ic_email_border,
					getColor(R.color.textColor));
			imgItem.setImageDrawable(img);
			imgItem.setVisibility(View.VISIBLE);
			txtText.setTextColor(getResources().getColor(R.color.newtextColor));

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText
					.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			txtText.setLayoutParams(params);
			txtText.setId(R.id.txtEmail);
			txtText.setOnClickListener(MakeEmail);
			txtText.setOnLongClickListener(this);
		}
		// A tap opens whatever text the row shows, so the website value itself is used as the URL.
		if (Label.equals("Website")) {
			Drawable img = GetDrawable(R.drawable.ic_website_border,
					getColor(R.color.textColor));
			imgItem.setImageDrawable(img);
			imgItem.setVisibility(View.VISIBLE);
			txtText.setTextColor(getResources().getColor(R.color.newtextColor));

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText
					.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			txtText.setLayoutParams(params);
			txtText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					openURLInWebView(((TextView) view).getText().toString());
				}
			});
		}
		// The text is set last, after every label branch has styled the row.
		txtText.setText(Text);

		return v;
	}

	/**
	 * Shows the bio card only when a description exists, then adds contact rows in a fixed order:
	 * address 1, address 2, distance, cell, work, home, fax, email, website. The contact card is
	 * hidden when no row was added.
	 */
	private void setOtherFields() {

		if (CommonFunctions.HasValue(UserConn.cPROFILE_DESCRIPTION)) {
			getView().findViewById(R.id.biocardview).setVisibility(
					View.VISIBLE);
			getView().findViewById(R.id.llbio).setVisibility(View.VISIBLE);
			TextView txtDesc = (TextView) getView().findViewById(
					R.id.txtDescription);
			txtContactInfo = (TextView) getView().findViewById(
					R.id.txtContactInfo);
			txtContactInfo.setText(getMessage(getContext(), "APP_BIO"));
			txtDesc.setText(UserConn.cPROFILE_DESCRIPTION);
		}
		TextView txtDescTitle = (TextView) getView().findViewById(
				R.id.txtDescTitle);
		txtDescTitle.setText(getMessage(getContext(), "APP_Connect_Info"));

		llDesc_card_view = (CardView) getView().findViewById(
				R.id.llDesc_card_view);
		// Address rows appear only when the App_ShowAddress message is "1", compared ignoring
		// case. The three phone flags below follow the same rule.
		String strShowAdd = getMessage(getContext(), "App_ShowAddress");
		if (CommonFunctions.HasValue(strShowAdd)
				&& strShowAdd.equalsIgnoreCase("1")) {
			addviewIfValue(llContactFields, APP_ADDRESS_1, UserConn.ADDRESS_1);
			addviewIfValue(llContactFields, APP_ADDRESS_2, UserConn.ADDRESS_2);
		}

		// The distance is shown with two decimals. Example: 3.456 becomes "3.46 mil", while 0.004
		// formats to "0.00" and adds no row.
		if (!String.format("%.2f", Double.valueOf(UserConn.DISTANCE))
				.equalsIgnoreCase("0.00")) {
			addviewIfValue(llContactFields, APP_DISTANCE,
					String.format("%.2f", Double.valueOf(UserConn.DISTANCE)) + " mil");
		}

		String strShowContact = getMessage(getContext(), "App_ShowContactPhone");
		if (CommonFunctions.HasValue(strShowContact)
				&& strShowContact.equalsIgnoreCase("1")) {
			addviewIfValue(llContactFields, APP_CELLPHONE, UserConn.CONTACT_PHONE);
		}

		String strShowWorkPhone = getMessage(getContext(), "App_ShowWorkPhone");
		if (CommonFunctions.HasValue(strShowWorkPhone)
				&& strShowWorkPhone.equalsIgnoreCase("1")) {
			addviewIfValue(llContactFields, APP_Workphone, UserConn.WORK_PHONE);
		}
		String strShowHomePhone = getMessage(getContext(), "App_ShowHomePhone");
		if (CommonFunctions.HasValue(strShowHomePhone)
				&& strShowHomePhone.equalsIgnoreCase("1")) {
			addviewIfValue(llContactFields, APP_Homephone, UserConn.HOME_PHONE);
		}
		addviewIfValue(llContactFields, getMessage(getContext(), "APP_Fax"),
				UserConn.FAX);

		addviewIfValue(llContactFields, getMessage(getContext(), "APP_Email"),
				UserConn.EMAIL);

		addviewIfValue(llContactFields,
				getMessage(getContext(), "APP_WEBSITE"), UserConn.WEBSITE);

		// The count covers only the rows added in this call, because initializeConnect cleared
		// llContactFields beforehand.
		if (llContactFields.getChildCount() > 0)
			llDesc_card_view.setVisibility(View.VISIBLE);
		else
			llDesc_card_view.setVisibility(View.GONE);

	}

	/**
	 * Adds a one-pixel divider with 10dp margins, then a horizontal row, to llContactFields, but
	 * only when fieldName has a value. Companies get the icon before the text and individuals the
	 * text before the icon. A non-zero fieldID makes the row respond to this fragment's tap and
	 * long-press handlers.
	 */
	private void addView(int fieldID, String fieldName, int fieldImage) {

		if (CommonFunctions.HasValue(fieldName)) {
			View view = new View(getContext());
			int leftMargin = CommonFunctions.convertDpToPixel(40, getContext());
			LayoutParams llParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					1);
			llParams.setMargins(0, CommonFunctions.convertDpToPixel(10,
					getContext()), CommonFunctions.convertDpToPixel(10,
					getContext()), CommonFunctions.convertDpToPixel(10,
					getContext()));

			view.setLayoutParams(llParams);
			llContactFields.addView(view);

			LinearLayout linearLayout = new LinearLayout(getContext());
			LayoutParams layParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			linearLayout.setLayoutParams(layParams);
			linearLayout.setPadding(
					CommonFunctions.convertDpToPixel(5, getContext()),
					0,
					CommonFunctions.convertDpToPixel(15, getContext()), 0);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			if (isCompany) {
				getImageView(fieldImage, linearLayout);
				getTextView(fieldName, linearLayout);
			} else {
				getTextView(fieldName, linearLayout);
				getImageView(fieldImage, linearLayout);
			}

			if (fieldID != 0) {
				linearLayout.setId(fieldID);
				linearLayout.setOnClickListener(this);
				linearLayout.setOnLongClickListener(this);

			}

			llContactFields.addView(linearLayout);
		}
	}

	/**
	 * Adds a row to ConnectFields and makes the connect card visible, but only when fieldName has
	 * a value. Both branches place the icon before the text. Ids such as txtBlock, txtUnblock and
	 * txtDisconnect route taps to onClick.
	 */
	private void addViewConnect(int fieldID, String fieldName, int fieldImage) {

		if (CommonFunctions.HasValue(fieldName)) {
			LinearLayout linearLayout = new LinearLayout(getContext());
			LayoutParams layParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			linearLayout.setLayoutParams(layParams);
			linearLayout.setPadding(
					CommonFunctions.convertDpToPixel(5, getContext()),
					0,
					CommonFunctions.convertDpToPixel(15, getContext()), 0);
			if (isCompany) {
				getImageView(fieldImage, linearLayout);
				getTextView(fieldName, linearLayout);
			} else {
				getImageView(fieldImage, linearLayout);
				getTextView(fieldName, linearLayout);
			}

			if (fieldID != 0) {
				linearLayout.setId(fieldID);
				linearLayout.setOnClickListener(this);
				linearLayout.setOnLongClickListener(this);
			}
			llconnect.setVisibility(View.VISIBLE);
			ConnectFields.addView(linearLayout);
		}
	}

	/**
	 * Adds a text view with weight 1 so it takes the width left after the icon. It is red when the
	 * text equals the blocked-user message, and the disabled-button colour otherwise.
	 */
	private void getTextView(String fieldName, LinearLayout linearLayout) {
		TextView textView = CommonFunctions
				.getCoustomTextviewRegular(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		textView.setLayoutParams(layoutParams);
		// Only the left padding is converted from dp. The other three paddings are 5 raw pixels.
		textView.setPadding(
				CommonFunctions.convertDpToPixel(15, getContext()), 5, 5, 5);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				isTablet ? Constants.TabletFontSize : Constants.FontSize);

		if (fieldName.equalsIgnoreCase(APP_YouAreBlock)) {
			textView.setTextColor(getResources().getColor(R.color.red));
		} else
			textView.setTextColor(getResources().getColor(R.color.btn_disable));
		textView.setText(fieldName);
		linearLayout.addView(textView);
	}

	/**
	 * A zero resource adds no icon. Otherwise the icon is 18dp square, with margins given in raw
	 * pixels.
	 */
	private void getImageView(int fieldImage, LinearLayout linearLayout) {
		if (fieldImage != 0) {
			ImageView imageView = new ImageView(getContext());
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					CommonFunctions.convertDpToPixel(18, getContext()),
					CommonFunctions.convertDpToPixel(18, getContext()));
			lParams.setMargins(0, 5, 23, 5);
			imageView.setLayoutParams(lParams);
			imageView.setImageResource(fieldImage);
			GetDrawable(fieldImage, getColor(R.color.textColor));
			linearLayout.addView(imageView);
		}
	}

	// Set Call Message Option
	private void setConnectFields() {
		int leftMargin = CommonFunctions.convertDpToPixel(30, getContext());
		// The listener is reattached on every run because the gray "sent request" states below
		// remove it.
		llStatus.setOnClickListener(this);

		if (displayReqButtons)
			LLReqButtons.setVisibility(View.VISIBLE);
		else
			LLReqButtons.setVisibility(View.GONE);

		// getContext() is cast to HomeScreen, so this fragment must be hosted by that activity.
		if (UserConn.ID.equals(((HomeScreen) getContext()).GetUserID())
				|| (isOptOut() && (module.equalsIgnoreCase("EVENT_CONNECT") || !isHigherLogic))) {
			if (isMyProfile) {
				txtConnectStatus.setTextColor(getContext().getResources()
						.getColor(android.R.color.white));

				txtConnectStatus.setText(HomeScreen.getMessage(getContext(),
						"APP_Edit_Profile"));
				// EDIT_PROFILE is recorded, but on the user's own profile onClick opens the editor
				// for llStatus without reading Current_Code.
				Current_Code = EDIT_PROFILE;

				txtConnectStatus.setVisibility(View.VISIBLE);
				setBackground(true, llStatus);
				llStatus.setVisibility(View.VISIBLE);
				imgStatus.setVisibility(View.GONE);
			} else {
				txtConnectStatus.setVisibility(View.GONE);
				llStatus.setVisibility(View.GONE);
			}
		} else {
			if (UserConn.CONNECT_ID != 0) {
				// A contact made through a request gets a Send Message button. Current_Code is not
				// changed here, so the value left from earlier setup decides what a tap on
				// llStatus does.
				if (UserConn.IS_MYCONTACT && UserConn.cCONNECT_THRO_REQUEST) {

					txtConnectStatus.setTextColor(getContext().getResources()
							.getColor(android.R.color.white));

					txtConnectStatus.setText(HomeScreen.getMessage(
							getContext(), "APP_SEND_MESSAGE"));
					txtConnectStatus.setVisibility(View.VISIBLE);
					imgStatus.setImageDrawable(GetDrawable(
							R.drawable.ic_comment, getContext().getResources()
									.getColor(android.R.color.white)));
					imgStatus.setVisibility(View.VISIBLE);
					llStatus.setVisibility(View.VISIBLE);
					llStatus.setBackgroundResource(R.drawable.feed_post_btn);
					setBackground(true, llStatus);

				} else if (UserConn.CONNECT_ICON_COLOR == 1) {
					txtConnectStatus.setTextColor(getContext().getResources()
							.getColor(android.R.color.white));
					txtConnectStatus.setText(HomeScreen.getMessage(
							getContext(), "APP_SEND_MESSAGE"));
					imgStatus.setImageDrawable(GetDrawable(
							R.drawable.ic_comment, getContext().getResources()
									.getColor(android.R.color.white)));
					imgStatus.setVisibility(View.VISIBLE);
					txtConnectStatus.setVisibility(View.VISIBLE);
					llStatus.setVisibility(View.VISIBLE);
					setBackground(true, llStatus);
				} else if (UserConn.CONNECT_ICON_COLOR == 2) {
					txtConnectStatus.setTextColor(getContext().getResources()
							.getColor(android.R.color.white));

					txtConnectStatus.setText(HomeScreen.getMessage(
							getContext(), "APP_Sent_Request"));
					imgStatus.setImageDrawable(GetDrawable(
							R.drawable.ic_plus, getContext().getResources()
									.getColor(android.R.color.white)));
					imgStatus.setVisibility(View.VISIBLE);
					txtConnectStatus.setVisibility(View.VISIBLE);
					llStatus.setVisibility(View.VISIBLE);
					txtConnectStatus.setBackgroundResource(R.drawable.btn_gray);
					llStatus.setBackgroundResource(R.drawable.btn_gray);
					// With the listener removed, llStatus stays inert until setConnectFields runs
					// again.
					llStatus.setOnClickListener(null);
				} else if (UserConn.CONNECT_ICON_COLOR == 3) {
					txtConnectStatus.setTextColor(getContext().getResources()
							.getColor(android.R.color.white));

					txtConnectStatus.setText(HomeScreen.getMessage(
							getContext(), "APP_Send_Request"));
					imgStatus.setImageDrawable(GetDrawable(
							R.drawable.ic_plus, getContext().getResources()
									.getColor(android.R.color.white)));
					imgStatus.setVisibility(View.VISIBLE);
					txtConnectStatus.setVisibility(View.VISIBLE);
					llStatus.setVisibility(View.VISIBLE);
					setBackground(true, llStatus);
				}

				// The UserConn and CONNECT_ID checks repeat conditions already known here. The
				// real gates are: not the user's own profile, Connect licensed, and either outside
				// EVENT_CONNECT or with the DISPLAY_CONNECT footer visible.
				if (UserConn != null
						&& UserConn.CONNECT_ID != 0
						&& !isMyProfile
						&& isConnectLicenced()
						&& (!module.equalsIgnoreCase("EVENT_CONNECT") || (module
								.equalsIgnoreCase("EVENT_CONNECT") && isSpecificFooterVisible("DISPLAY_CONNECT")))) {

					if (displayReqButtons)
						LLReqButtons.setVisibility(View.VISIBLE);
					else {

						LLReqButtons.setVisibility(View.GONE);
						// Sets the message icon and the MESSAGES code for a non-contact who is not
						// connected through a request, for any contact, or when the stored status
						// is 'A'. The switch below can then overwrite Current_Code, because
						// setImageBackground stores the code of the last call.
						if ((!UserConn.IS_MYCONTACT && !UserConn.cCONNECT_THRO_REQUEST)
								|| UserConn.IS_MYCONTACT || Status == 'A')
							setImageBackground(imgConnectFields,
									R.drawable.messages, true, MESSAGES);

						// getStatusNumber returning 0 matches no case, so the icon and code set
						// just above stay in place.
						switch (getStatusNumber()) {
						case SEND_CONNECT_REQUEST:
							llconnect.setVisibility(View.GONE);
							setImageBackground(imgConnectFields,
									R.drawable.icon_connect_req, true,
									SEND_CONNECT_REQUEST);
							break;

						case CONNECT_REQUEST_SENT:
							llconnect.setVisibility(View.GONE);
							setImageBackground(imgConnectFields,
									R.drawable.icon_connect_req, false,
									CONNECT_REQUEST_SENT);
							break;

						case BLOCKED:
							addViewConnect(0, APP_YouAreBlock, 0);
							break;

						// The user who blocked sees an Unblock row, and the status button is
						// hidden.
						case UNBLOCK:
							llStatus.setVisibility(View.GONE);
							addViewConnect(R.id.txtUnblock,
									getMessage(getContext(), "APP_Unblock"), 0);
							break;

						case DISCONNECT:
							addViewConnect(R.id.txtDisconnect,
									getMessage(getContext(), "APP_Disconnect"),
									R.drawable.icon_disconnect);
							break;

						case BLOCK:
							addViewConnect(R.id.txtBlock,
									getMessage(getContext(), "APP_Block"), 0);
							break;

						default:
							break;
						}
					}
				}
			} else {
				// Connect record not created
				if (isMyProfile) {
					setImageBackground(imgConnectFields, R.drawable.ic_edit,
							true, EDIT_PROFILE);
				}else if (isHigherLogic && (module.equalsIgnoreCase("LEFT_CONNECT")|| module.equalsIgnoreCase("GROUP_MEMBER"))) 
				{
					// A HigherLogic contact gets a Disconnect row plus Send Message. A tap on
					// llStatus then opens HLReplyMessage when Current_Code is neither
					// SEND_CONNECT_REQUEST nor MESSAGES.
					if(UserConn.IS_MYCONTACT){
						
						addViewConnect(R.id.txtDisconnect,
								getMessage(getContext(), "APP_Disconnect"),
								R.drawable.icon_disconnect);
						
						txtConnectStatus.setTextColor(getContext().getResources()
								.getColor(android.R.color.white));

						txtConnectStatus.setText(HomeScreen.getMessage(
								getContext(), "APP_SEND_MESSAGE"));
						imgStatus.setImageDrawable(GetDrawable(
								R.drawable.ic_comment, getContext().getResources()
										.getColor(android.R.color.white)));
						imgStatus.setVisibility(View.VISIBLE);
						txtConnectStatus.setVisibility(View.VISIBLE);
						llStatus.setVisibility(View.VISIBLE);
						setBackground(true, llStatus);
					}
					else if(UserConn.REQUEST_STATUS.equalsIgnoreCase("X")){
						txtConnectStatus.setTextColor(getContext().getResources()
								.getColor(android.R.color.white));

						txtConnectStatus.setText(HomeScreen.getMessage(
								getContext(), "APP_Send_Request"));
						imgStatus.setImageDrawable(GetDrawable(
								R.drawable.ic_plus, getContext().getResources()
										.getColor(android.R.color.white)));

						llconnect.setVisibility(View.GONE);
						setImageBackground(imgConnectFields,
								R.drawable.icon_connect_req, true,
								SEND_CONNECT_REQUEST);
						imgStatus.setVisibility(View.VISIBLE);
						txtConnectStatus.setVisibility(View.VISIBLE);
						llStatus.setVisibility(View.VISIBLE);
						setBackground(true, llStatus);
					}
					else if(UserConn.REQUEST_STATUS.equalsIgnoreCase("P")){
						txtConnectStatus.setTextColor(getContext().getResources()
								.getColor(android.R.color.white));

						txtConnectStatus.setText(HomeScreen.getMessage(
								getContext(), "APP_Sent_Request"));
						imgStatus.setImageDrawable(GetDrawable(
								R.drawable.ic_plus, getContext().getResources()
										.getColor(android.R.color.white)));
						imgStatus.setVisibility(View.VISIBLE);
						txtConnectStatus.setVisibility(View.VISIBLE);
						llStatus.setVisibility(View.VISIBLE);
						txtConnectStatus.setBackgroundResource(R.drawable.btn_gray);
						llStatus.setBackgroundResource(R.drawable.btn_gray);
						llStatus.setOnClickListener(null);
					}
					else if(UserConn.REQUEST_STATUS.equalsIgnoreCase("RR")){
						LLReqButtons.setVisibility(View.VISIBLE);
					}
								
					
				}
			}
		}
	}

	/**
	 * Draws a white rounded background with a 2dp stroke and tints the icon, in brand colour when
	 * enabled and gray when not. The view is enabled in both cases, and a gray icon does nothing
	 * on tap only because onClick acts on just SEND_CONNECT_REQUEST and MESSAGES.
	 */
	private void setImageBackground(ImageView img, int image,
			boolean isEnabled, int code) {
		GradientDrawable gdCircle = new GradientDrawable();
		gdCircle.setCornerRadius(CommonFunctions.convertDpToPixel(20,
				getContext()));
		gdCircle.setStroke(CommonFunctions.convertDpToPixel(2, getContext()),
				isEnabled ? brandcolor : Color.parseColor("#999999"));
		gdCircle.setColor(Color.WHITE);

		// View.setBackground exists from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			img.setBackground(gdCircle);
		} else {
			img.setBackgroundDrawable(gdCircle);
		}
		img.setImageResource(image);
		if (isEnabled) {
			img.setColorFilter(brandcolor);
		} else {
			img.setColorFilter(Color.parseColor("#999999"));
		}
		img.setEnabled(true);

		// For individuals the icon shows only when a connect record exists or the module is
		// LOGGED_IN_USER.
		if (!isCompany)
			img.setVisibility(UserConn.CONNECT_ID == 0
					&& !module.equalsIgnoreCase("LOGGED_IN_USER") ? View.GONE
					: View.VISIBLE);

		// The last call wins, so callers that use it twice must make the intended code the second
		// call.
		Current_Code = code;
	}

	/**
	 * Filled rounded background in this fragment's brandcolor, or gray when disabled, and the
	 * view's enabled state follows the flag.
	 */
	private void setBackground(boolean isEnabled, View v) {
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(isEnabled ? brandcolor : Color.parseColor("#999999"));
		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5,
				getContext()));

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(gdDefault);
		} else {
			v.setBackgroundDrawable(gdDefault);
		}
		v.setEnabled(isEnabled);
	}

	/**
	 * White background with a 2-pixel border in brand colour or gray. The corner radius uses the
	 * context held in c.
	 */
	private void SetBackgroundBorder(boolean isEnabled, View v) {
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(Color.parseColor("#FFFFFF"));
		gdDefault.setStroke(2, isEnabled ? brandcolor : Color
				.parseColor("#999999"));
		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, c));

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(gdDefault);
		} else {
			v.setBackgroundDrawable(gdDefault);
		}
		v.setEnabled(isEnabled);
	}

	/**
	 * On your own profile only the edit button and the edit image respond. Every other id is ignored.
	 */
	public void onClick(View v) {

		// Each case reads UserConn, so these rows and buttons only work once a profile has loaded.
		if (!isMyProfile) {
			switch (v.getId()) {

			case R.id.txtEmail:
				Email(UserConn.EMAIL);

				break;

			case R.id.txtPhone:
				call(UserConn.CONTACT_PHONE);
				break;
			case R.id.txtHomePhone:
				call(UserConn.HOME_PHONE);
				break;
			case R.id.txtWorkPhone:
				call(UserConn.WORK_PHONE);
				break;

			case R.id.txtWebsite:
				openURLInWebView(UserConn.WEBSITE);
				break;

			case R.id.txtBlock:
				// Block and disconnect ask for confirmation first, and showAlert sends the code
				// "B" or "D".
				showAlert(getMessage(getContext(), "blockPerson"), "B");

				break;

			case R.id.txtUnblock:
				UpdateStatus("R");
				break;

			case R.id.txtDisconnect:
				showAlert(getMessage(getContext(), "disconnectPerson"), "D");
				break;

			// Under HigherLogic with LEFT_CONNECT or GROUP_MEMBER, the request record key is
			// updated. Otherwise the status is written for this sender, receiver and meeting.
			case R.id.txtAccept:
				if (isHigherLogic
						&& (module.equalsIgnoreCase("LEFT_CONNECT") || module
								.equalsIgnoreCase("GROUP_MEMBER")))
					UpdateStatusHL("A");
				else
					UpdateStatus("A");

				break;

			case R.id.txtIgnore:
				if (isHigherLogic
						&& (module.equalsIgnoreCase("LEFT_CONNECT") || module
								.equalsIgnoreCase("GROUP_MEMBER")))
					UpdateStatusHL("R");
				else
					UpdateStatus("R");

				break;

			case R.id.txtAddress1:
				ShowMap(UserConn.ADDRESS_1);
				break;

			case R.id.txtAddress2:
				ShowMap(UserConn.ADDRESS_2);
				break;

			// For individuals, the roster link and the action icon share this path, where
			// Current_Code picks sending a request or opening messages, and any other code does
			// nothing. For companies they open the company roster.
			case R.id.txtRoster:
			case R.id.imgConnectFields:
				if (!isCompany) {
					if (Current_Code == SEND_CONNECT_REQUEST) {
						sendConnectRequest(UserConn.ID);
					} else if (Current_Code == MESSAGES) {
						ShowDetailView(
								new MessageDetail().newInstance(MemberID),
								UserConn.FULL_NAME, true);
					}
				} else

					ShowDetailView(new CompanyRosterActivity().newInstance(
							UserConn.ID, module), UserConn.FULL_NAME, true);
				break;
			// Like the action icon, but with a third route that opens the HigherLogic reply screen
			// when the code is neither SEND_CONNECT_REQUEST nor MESSAGES.
			case R.id.llStatus:
				if (!isCompany) {
					if (Current_Code == SEND_CONNECT_REQUEST) {
						if (isHigherLogic
								&& (module.equalsIgnoreCase("LEFT_CONNECT") || module
										.equalsIgnoreCase("GROUP_MEMBER")))
							sendConnectRequestHL(UserConn.ID, runReqUpdateHL);
						else
							sendConnectRequest(UserConn.ID);
					} else if (Current_Code == MESSAGES) {
						ShowDetailView(
								new MessageDetail().newInstance(MemberID),
								UserConn.FULL_NAME, true);
					} else if (isHigherLogic
							&& (module.equalsIgnoreCase("LEFT_CONNECT") || module
									.equalsIgnoreCase("GROUP_MEMBER"))) {
						Intent intentRL = new Intent(getContext(),
								HLReplyMessage.class);
						intentRL.putExtra("RECEIVERID", UserConn.ID);
						intentRL.putExtra("DISPLAY_NAME", UserConn.FULL_NAME);
						startActivity(intentRL);
					}
				} else

					ShowDetailView(new CompanyRosterActivity().newInstance(
							UserConn.ID, module), UserConn.FULL_NAME, true);
				break;
			}
		}
		else if (v.getId() == R.id.imgConnectFields || v.getId() == R.id.llStatus) {
			Intent intent = new Intent(getActivity(),
					EditUserProfileActivity.class);
			startActivityForResult(intent, 205);

		}
	}

	/**
	 * Consumes the press when it shows a dialog, so the tap handler does not also run when it is
	 * released.
	 */
	public boolean onLongClick(View v) {
		if (!isMyProfile) {
			// The organisation name is used as the dialog's name, and the address prefers
			// ADDRESS_1, falling back to ADDRESS_2.
			String Name = getOrg("ORG_NAME_MASTER");
			String address = UserConn != null ? (CommonFunctions
					.HasValue(UserConn.ADDRESS_1) ? UserConn.ADDRESS_1
					: UserConn.ADDRESS_2) : "";

			switch (v.getId()) {

			case R.id.txtEmail:
				showEmailDialog(Name, UserConn.COMPANY, UserConn.CONTACT_PHONE,
						address, UserConn.EMAIL);
				break;

			case R.id.txtPhone:
				showCallDialog(Name, UserConn.COMPANY, UserConn.CONTACT_PHONE,
						address, UserConn.EMAIL);
				break;
			case R.id.txtHomePhone:
				showCallDialog(Name, UserConn.COMPANY, UserConn.HOME_PHONE,
						address, UserConn.EMAIL);
				break;
			case R.id.txtWorkPhone:
				showCallDialog(Name, UserConn.COMPANY, UserConn.WORK_PHONE,
						address, UserConn.EMAIL);
				break;

			case R.id.txtAddress1:
				showAddressDialog(Name, UserConn.COMPANY,
						UserConn.CONTACT_PHONE, UserConn.ADDRESS_1,
						UserConn.EMAIL);
				break;

			case R.id.txtAddress2:
				showAddressDialog(Name, UserConn.COMPANY,
						UserConn.CONTACT_PHONE, UserConn.ADDRESS_2,
						UserConn.EMAIL);
				break;

			default:
				break;
			}
		}

		// On the user's own profile it returns false, so the press is not consumed.
		return !isMyProfile;
	}

	/**
	 * Only a successful return from the profile editor, with request code 205, reloads the data.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && requestCode == 205) {
			refreshData(MemberID);
		}
	}

	/**
	 * The connect detail view is closed before the base logout runs.
	 */
	@Override
	public void PerformLogout() {
		ConnectDetailLogout();
		super.PerformLogout();
	}

	/**
	 * Logs out through a fresh NewConnectHome instance, then switches the home screen back from
	 * the detail tab to the list tab. getHomeInstance must return a HomeScreen.
	 */
	@Override
	public void ConnectDetailLogout() {
		NewConnectHome nc = new NewConnectHome();
		nc.PerformLoginLogout();

		((HomeScreen) getHomeInstance()).findViewById(R.id.LLTabDetail)
				.setVisibility(View.GONE);
		((HomeScreen) getHomeInstance()).findViewById(R.id.LLTabList)
				.setVisibility(View.VISIBLE);
	}

	/**
	 * The four listed modules simply reload. In the else branch the module is none of them, so the
	 * EVENT_CONNECT test inside always fails and the condition reduces to being opted out without
	 * HigherLogic, which closes the detail view.
	 */
	private void performOptout() {
		if (module.equalsIgnoreCase("MEMBER_LOCATOR")
				|| module.equalsIgnoreCase("DIRECTORY")
				|| module.equalsIgnoreCase("COMPANY_ROSTER")
				|| module.equalsIgnoreCase("EVENT_CONNECT")) {
			setDefaultHeader();
			initializeConnect();
		} else {

			if (isOptOut()
					&& (module.equalsIgnoreCase("EVENT_CONNECT") || (!module
							.equalsIgnoreCase("EVENT_CONNECT") && !isHigherLogic)))
				ConnectDetailLogout();

		}
	}

	/**
	 * Sets the header to the localized profile title and stores it in Header.
	 */
	private void setDefaultHeader() {
		Header = getMessage(getContext(), "APP_Profile");
		setHeader(Header);
	}

	/**
	 * Shows the profile picture. A URL ending in "/no-image-person.png" hides the picture for
	 * companies and loads it as is for people. Other URLs hide the view if loading fails or is
	 * cancelled. An empty picture value shows the profile icon.
	 */
	private void showUserPicture() {

		imgUser.setVisibility(View.VISIBLE);
		if (UserConn != null) {
			if (CommonFunctions.HasValue(UserConn.cPICTURE)) {
				if (UserConn.cPICTURE.endsWith("/no-image-person.png")) {
					if (isCompany)
						imgUser.setVisibility(View.GONE);
					else
						imageLoader.displayImage(UserConn.cPICTURE, imgUser,
								optionsPro);
				} else {
					imageLoader.displayImage(UserConn.cPICTURE, imgUser,
							optionsPro, new SimpleImageLoadingListener() {

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									super.onLoadingFailed(imageUri, view,
											failReason);
									view.setVisibility(View.GONE);

								}

								public void onLoadingCancelled(String imageUri,
										View view) {
									super.onLoadingCancelled(imageUri, view);
									view.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap bitmap) {
									super.onLoadingComplete(imageUri, view,
											bitmap);
									try {
										if (bitmap != null) {
											boolean hasalpha = false;
											if (imageUri.endsWith(".png")) {
												// Only .png files are scanned. The labelled break
												// leaves both loops at the first pixel equal to 0,
												// which is fully transparent black. The worst case
												// reads every pixel once.
												loop: for (int x = 0; x < bitmap
														.getWidth(); x++) {
													if (hasalpha == true)
														break;
													for (int y = 0; y < bitmap
															.getHeight(); y++) {
														if (bitmap.getPixel(x,
																y) == 0) {
															hasalpha = true;
															break loop;
														}
													}
												}
											}

											((ImageView) view)
													.setColorFilter(null);
											// SRC_IN keeps the image's alpha and replaces its
											// colours with ImageColor, which was set to the event
											// brand colour in onCreateView.
											if (hasalpha == true) {
												((ImageView) view)
														.setColorFilter(
																ImageColor,
																PorterDuff.Mode.SRC_IN);
											}
											((ImageView) view)
													.setImageBitmap(bitmap);
										} else
											((ImageView) view)
													.setImageResource(R.drawable.no_img);
									} catch (Exception e) {

									}
								}

							});
				}
			} else {
				imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));
			}
		}
	}

	/**
	 * Hides the messages panel on phones, applies the opt-out rules before the base resume runs,
	 * and redraws the picture afterwards.
	 */
	@Override
	public void onResume() {
		if (!isTablet)
			getActivity().findViewById(R.id.LLMessages).setVisibility(
					View.GONE);
		performOptout();
		super.onResume();
		showUserPicture();
	}

	@Override
	public void toggleEventButtons() {
		super.toggleEventButtons();
	}

	@Override
	public void ShowButtons() {
		// The ads flag is cleared again each time the buttons are shown.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.ShowButtons();
	}

	/**
	 * Confirmation dialog. Yes sends the code through UnFriendHL for HigherLogic with LEFT_CONNECT
	 * or GROUP_MEMBER, or through UpdateStatus otherwise. Cancel does nothing.
	 */
	private void showAlert(String msg, final String code) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		String title = getMessage(getContext(), "alertTitle");
		if (CommonFunctions.HasValue(title))
			builder.setTitle(title);

		builder.setPositiveButton(getMessage(getContext(), "APP_Yes"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (isHigherLogic
								&& (module.equalsIgnoreCase("LEFT_CONNECT") || module
										.equalsIgnoreCase("GROUP_MEMBER")))
							UnFriendHL(code);
						else
							UpdateStatus(code);

					}
				});
		builder.setNegativeButton(getMessage(getContext(), "APP_Cancel"), null);
		builder.setMessage(msg);

		builder.show();
	}

	/**
	 * Stores the status in runReqUpdate.object so the callback knows which change it confirms,
	 * then POSTs to InsertUpdateRecord with the current user, the member, the meeting code and
	 * that status.
	 */
	void UpdateStatus(String Status) {
		runReqUpdate.object = Status;
		WSResponce WS = new WSResponce(c);
		WSRequest wsreq = new WSRequest(Constants.WSUrl
				+ "/InsertUpdateRecord", "", runReqUpdate, WSResponce.METHOD_POST);

		String param = CommonFunctions.getSendContactReqParam(GetUserID(),
				UserConn.ID, GetMeetingCode(), runReqUpdate.object.toString());
		String requestBody = CommonFunctions.getRequestBody(
				c.getResources().getString(R.string.ConnectReqSend), "", "",
				param);
		wsreq.AddParameters("request body", requestBody);

		wsreq.SetUploadJsonResponce(true);
		WS.AddRequest(wsreq);
		// A no-network message is shown if the call cannot be made.
		WS.SetShowNetNotavalableMessage(true);
		WS.Start();
	}

	/**
	 * Sends the unfriend status keyed by the member's ID to InsertUpdateConnect. runReqUpdateHL
	 * reloads the screen on success.
	 */
	private void UnFriendHL(String Status) {

		runReqUpdateHL.object = Status;
		WSResponce WS = new WSResponce(c);
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/"
				+ "InsertUpdateConnect", "", runReqUpdateHL,
				WSResponce.METHOD_POST);

		String param = CommonFunctions.getUnfriendContactHLParam(UserConn.ID,
				runReqUpdateHL.object.toString());

		String requestBody = CommonFunctions.getRequestBody(c.getResources()
				.getString(R.string.ConnectRequest_UPDATE_HL), "", "", param);
		wsreq.AddParameters("request body", requestBody);

		wsreq.SetUploadJsonResponce(true);
		WS.AddRequest(wsreq);
		WS.SetShowNetNotavalableMessage(true);
		WS.Start();
	}

	/**
	 * Same service as UnFriendHL, but keyed by FRIEND_REQUEST_RECORD_KEY, to accept or reject an
	 * incoming HigherLogic request.
	 */
	private void UpdateStatusHL(String Status) {

		runReqUpdateHL.object = Status;
		WSResponce WS = new WSResponce(c);
		WSRequest wsreq = new WSRequest(Constants.WSUrl
				+ "/InsertUpdateConnect", "", runReqUpdateHL,
				WSResponce.METHOD_POST);

		String param = CommonFunctions.getUpdateContactReqHLParam(
				UserConn.FRIEND_REQUEST_RECORD_KEY,
				runReqUpdateHL.object.toString());

		String requestBody = CommonFunctions.getRequestBody(c.getResources()
				.getString(R.string.ConnectRequest_UPDATE_HL), "", "", param);
		wsreq.AddParameters("request body", requestBody);

		wsreq.SetUploadJsonResponce(true);
		WS.AddRequest(wsreq);
		WS.SetShowNetNotavalableMessage(true);
		WS.Start();
	}

	/**
	 * An ERROR_CODE of "00" means success. "A" records both a sent and a received entry as
	 * accepted, and any other code updates the stored status. Then the screen is rebuilt and
	 * refreshed. On failure, ERROR_MESSAGE is used as a message key for the localized alert.
	 */
	RunnableResponce runReqUpdate = new RunnableResponce() {
		public void run() {
			if (CommonFunctions.HasValue(Response)) {

				String OUTPUT_MESSAGE = CommonFunctions.GetFieldFromXML(
						Response, "ERROR_CODE");
				if (OUTPUT_MESSAGE.equalsIgnoreCase("00")) {
					RequestsDB rdb = new RequestsDB(getContext());
					if (object.toString().equals("A")) {
						rdb.SendRequest(UserConn.ID, "A");
						rdb.ReceiveRequest(UserConn.ID, object.toString(),
								GetMeetingCode());
					} else
						rdb.UpdateStatus(UserConn.ID, object.toString());
					rdb.close();
					initializeConnect();
					refreshData(MemberID);
				} else {
					String msg = HomeScreen.getMessage(
							c,
							CommonFunctions.GetFieldFromXML(Response,
									"ERROR_MESSAGE"));
					ShowAlert(msg);
				}
			}
		}
	};

	/**
	 * Unlike runReqUpdate, nothing is written to RequestsDB, so the reload relies on the server
	 * data. The ERROR_MESSAGE text is shown as is, without looking it up as a message key.
	 */
	private RunnableResponce runReqUpdateHL = new RunnableResponce() {
		public void run() {
			if (CommonFunctions.HasValue(Response)) {

				String OUTPUT_MESSAGE = CommonFunctions.GetFieldFromXML(
						Response, "ERROR_CODE");
				if (OUTPUT_MESSAGE.equalsIgnoreCase("00")) {

					initializeConnect();
					refreshData(MemberID);

				} else {
					String msg = CommonFunctions.GetFieldFromXML(Response,
							"ERROR_MESSAGE");
					ShowAlert(msg);
				}
			}
		}

	};

	/**
	 * Success is an OUTPUT_MESSAGE of "success", compared ignoring case. It records the request as
	 * "S", reloads and confirms. Any other value is looked up as a message key and shown with
	 * showErrorAlert along with MemberID.
	 */
	RunnableResponce runReq = new RunnableResponce() {
		public void run() {
			if (CommonFunctions.HasValue(Response)) {
				String OUTPUT_MESSAGE = CommonFunctions.GetFieldFromXML(
						Response, "OUTPUT_MESSAGE");
				if (OUTPUT_MESSAGE.equalsIgnoreCase("success")) {
					RequestsDB rdb = new RequestsDB(getContext());
					rdb.SendRequest(UserConn.ID, "S");
					rdb.close();
					initializeConnect();
					refreshData(MemberID);

					ShowAlert(getMessage(getContext(), "APP_REQ_SEND_SUCC"));
				} else {
					showErrorAlert(
							getMessage(getContext(), OUTPUT_MESSAGE),
							MemberID);

				}
			}
		}
	};

	@Override
	public void onPushNotificationReceive(String Type) {
		if (Type.equals("CONNECT_MSG") || Type.equals("CONNECT")
				|| Type.equals("CONNECT_REQ") || Type.equals("HLCONNECT"))
			refreshData(MemberID);
	}

	/**
	 * Reloads the profile, then passes the call on to the nested detail fragment if there is one.
	 */
	@Override
	public void performOncreate() {
		initializeConnect();

		if (detail != null)
			detail.performOncreate();
	}

	/**
	 * Codes stored in Current_Code and returned by getStatusNumber, where 0 means none. UNBLOCK is
	 * 3 and BLOCKED is 4, so the numbers do not follow the order of declaration.
	 */
	public static final int SEND_CONNECT_REQUEST = 1;
	public static final int CONNECT_REQUEST_SENT = 2;
	public static final int BLOCKED = 4;
	public static final int UNBLOCK = 3;
	public static final int DISCONNECT = 5;
	public static final int BLOCK = 6;
	public static final int MESSAGES = 7;
	public static final int EDIT_PROFILE = 8;

	/**
	 * Maps the record and the stored status to an action. With no connect record it returns 0. For
	 * 'B', the sender may unblock and the other user sees BLOCKED. A non-contact linked through
	 * requests with 'R', ' ' or 'D' can send a request, and 'S' or 'P' sent by this user shows as
	 * sent. A contact gets DISCONNECT if linked through a request, and BLOCK otherwise. Example:
	 * 'P' sent by the other user returns 0, and the Accept and Ignore buttons cover that case.
	 */
	public int getStatusNumber() {
		if (UserConn.CONNECT_ID == 0)
			return 0;
		if (Status == 'B')
			return (isSend) ? UNBLOCK : BLOCKED;

		if (UserConn.cCONNECT_THRO_REQUEST && !UserConn.IS_MYCONTACT) {
			if (Status == 'R' || Status == ' ')
				return SEND_CONNECT_REQUEST;
			else if (Status == 'D') // user can rec. req. after disconnect
				return SEND_CONNECT_REQUEST;
			else if ((Status == 'S' || Status == 'P') && isSend)
				return CONNECT_REQUEST_SENT;
		} else if (UserConn.IS_MYCONTACT) {
			return (UserConn.cCONNECT_THRO_REQUEST) ? DISCONNECT : BLOCK;
		}

		return 0;
	}

	/**
	 * Same as setBackground, except that it uses Constants.brandcolor rather than the fragment's
	 * brandcolor. It is used for the roster link.
	 */
	private void SetBackground(boolean isEnabled, View v) {
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(isEnabled ? Constants.brandcolor : Color
				.parseColor("#999999"));
		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5,
				getContext()));

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(gdDefault);
		} else {
			v.setBackgroundDrawable(gdDefault);
		}
		v.setEnabled(isEnabled);
	}

	@Override
	public boolean performBack() {
		// Current_Code is static, so it is cleared to keep the next profile from starting with
		// this one's action.
		Current_Code = 0;
		// the profile may still be loading from the server
		if (ConnectFeedFragment.selectedUserInfo != null && UserConn != null) {

			// Copies the request status and contact flag back to the feed's selected user so the
			// feed reflects any change made here.
			ConnectFeedFragment.selectedUserInfo.REQUEST_STATUS = UserConn.REQUEST_STATUS;
			ConnectFeedFragment.selectedUserInfo.IS_MYCONTACT = UserConn.IS_MYCONTACT;
		}

		return super.performBack();
	}
}
