/*
 * Shows one speaker's profile in the detail pane of a split speaker list: name, title, company,
 * photo, contact rows, biography, and the sessions and sub-sessions linked to that speaker. The
 * speaker id comes in through newInstance arguments or saved state, onCreateView reads it, and
 * onViewCreated binds the views and then calls performOncreate when the id has a value.
 * performOncreate loads the speaker from SpeakersDB and builds contact rows through addviewIfValue
 * and getLabelTextView. It then calls AddSessions and AddSubSessions, which query their own
 * databases and add clickable rows that open detail fragments. The speaker field it fills is also
 * read by AddSessions and onLongClick, and the scroll offsets saved in onDestroyView are applied
 * again at the end of performOncreate.
 */
package com.fenvario.mobile.Events;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.EventSubSessionSpeakerListDB;
import com.fenvario.mobile.Databases.MappingDB;
import com.fenvario.mobile.Databases.SpeakersDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.bean.EventSpeakers;
import com.fenvario.mobile.bean.EventSubSessions;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MyTagHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/** Fragment to display speaker details inside right view of 50/50 speaker list. */
public class EventSpeakerDetail  extends BaseEventDetailFragment implements View.OnLongClickListener{
	/**
	 * Id of the speaker on screen, read from arguments or saved state; an empty value leaves the
	 * detail blank.
	 */
	private String speakerID;
	LinearLayout ExhibitorLayout,LLBiography;
	TextView txtBio,txtSession,txtSubSession;
	private ScrollView scrollView;
	CardView Contact_card_view;
	TextView txtContactInfo;
	/**
	 * Image options built in onCreateView; they cache in memory only and show the profile icon for
	 * an empty URI or a failed load.
	 */
	private DisplayImageOptions optionsPro;
	/**
	 * Record filled by performOncreate; AddSessions and onLongClick read it, so they depend on
	 * performOncreate having run first.
	 */
	private EventSpeakers speaker;
	/**
	 * Scroll offsets carried across view recreation: captured in onDestroyView, applied in
	 * performOncreate, reset to zero in onDestroy.
	 */
	private int ScrollX = 0, ScrollY = 0;

	@Override
	public void onCreate(Bundle icicle){
		// Set before super.onCreate, so the flag is already in place while the base class runs its
		// own onCreate.
		is5050View = true;
		super.onCreate(icicle);
		// Ads are switched off for this screen; ShowButtons switches them off again each time it
		// runs.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
	}


	/**
	 * Stores the id in this fragment's own arguments and returns the same instance, so callers
	 * chain it after the constructor; setArguments must run before the fragment is attached.
	 */
	public EventSpeakerDetail  newInstance(String speakerID) {
	    Bundle args = new Bundle();
	    args.putString("speakerID", speakerID);
	    setArguments(args);
	    return this;
	}


	@Override
	public void onSaveInstanceState(Bundle outState){
		// Uses the same key as the arguments, so onCreateView and onViewStateRestored read either
		// bundle the same way.
		outState.putString("speakerID", speakerID);
		super.onSaveInstanceState(outState);
	}



	@Override
	public void onViewStateRestored(Bundle savedInstanceState){
        // On a first start the bundle is null and the id read in onCreateView is kept.
        if(savedInstanceState!=null){
        	speakerID = savedInstanceState.getString("speakerID" );
        }
        super.onViewStateRestored(savedInstanceState);
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		trackView("Speaker Details - "+GetEventCode());

		optionsPro = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(false).showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
				.showImageOnFail(GetDrawable(R.drawable.icon_profile)).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		GetDrawable(R.drawable.icon_profile).setColorFilter(null);

		//Get speaker id from saved state or arguments
		Bundle b = savedInstanceState;
		// Saved state takes priority over the arguments; one of the two must exist, because the
		// chosen bundle is read without a null check.
		if(b==null)b = getArguments();
		speakerID = b.getString("speakerID");
		SubCode = getValueIfNotNull(speakerID);

		//Disable header for tablet
		if(isTablet){
			((ImageView)HomeScreen.LLTabDetail.findViewById(R.id.imgHandOut)).setVisibility(View.GONE);
			// On tablets the handout icon in the shared tab detail area is hidden and the base
			// header is not used.
			setHeader = false;
		}

		//Inflate speaker detail layout
		View view =inflater.inflate(R.layout.speaker_detail, null);
		// The layout is inflated without a parent, so layout params are set here to fill the
		// available space.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		//Hide change font size layout
		ChangeFontSize = false;

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// getView() already returns the view created by onCreateView at this point, so these
		// lookups find the inflated layout.
		ExhibitorLayout = (LinearLayout)getView().findViewById(R.id.ExhibitorLayout);

		Contact_card_view=(CardView) getView().findViewById(R.id.Contact_card_view);

		txtContactInfo=(TextView) getView().findViewById(R.id.txtContactInfo);
		txtContactInfo.setTextColor(Constants.Eventbrandcolor);
		txtContactInfo.setText(getMessage(getContext(),"APP_Connect_Info"));

		txtBio = (TextView)getView().findViewById(R.id.txtBio);
		txtSession=(TextView)getView().findViewById(R.id.txtSession);
		txtSubSession = (TextView)getView().findViewById(R.id.txtSubSession);


		LLBiography = (LinearLayout)getView().findViewById(R.id.LLBiography);

		scrollView = (ScrollView)getView().findViewById(R.id.sclist);
		if(isTablet)
			setViewPaddingForTablet(scrollView);

		//Show speaker details if id is available else show blank screen
		if(CommonFunctions.HasValue(speakerID))
			performOncreate();
		// The base class's onViewCreated runs only after the speaker content has been bound.
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Each time the base class shows its buttons, ads are turned off first for this detail screen.
	 */
	@Override
	public void ShowButtons(){
		//Hide ads
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		super.ShowButtons();
	}

	@Override
	public void toggleEventButtons() {
		super.toggleEventButtons();
		if (isTablet) {
			// On tablets, an empty current tab name shows the menu button; any other tab name
			// shows the back button.
			if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("")) {
				getHomeInstance().ShowMenuButton();
			} else {
				getHomeInstance().ShowBackButton();
			}
		}
	}

	/**
	 * Rebuilds the session rows for the loaded speaker. It asks MappingDB for the sessions by
	 * speaker.ID and inflates one row per session with its title, a rooms label and a begin–end
	 * time. Each row opens that session's detail when clicked. speaker must already be set by
	 * performOncreate.
	 */
	void AddSessions()
	{
		LinearLayout LLSessions = (LinearLayout)getView().findViewById(R.id.LLSessions);
		// Cleared first so that calling this again replaces the rows instead of adding duplicates.
		LLSessions.removeAllViews();
		List<EventSessions> sessionlist = new ArrayList<>();
		MappingDB parser = new MappingDB(getContext()); 
		sessionlist= parser.FetchSession(speaker.ID);
			// A null or empty result adds no rows and leaves the sessions header with the
			// visibility set in the layout.
			if(sessionlist!=null && sessionlist.size()>0) {
				txtSession.setVisibility(View.VISIBLE);
				txtSession.setText(getMessage(getContext(), "APP_Sessions_colon"));
				txtSession.setTextColor(Constants.Eventbrandcolor);
				for (final EventSessions session : sessionlist) {
					LayoutInflater inflater = (LayoutInflater) getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.speaker_session_item, null);
					ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
					imageView1.setColorFilter(getResources().getColor(R.color.textColor));
					ImageView image = (ImageView) view.findViewById(R.id.imageview2);
					TextView txtname = (TextView) view.findViewById(R.id.txtListTitle);
					txtname.setText(session.TITLE);
					TextView txtRoom = (TextView) view.findViewById(R.id.txtRooms);
					txtRoom.setText(getMessage(getContext(), "APP_Rooms"));
					txtRoom.setTextColor(Constants.Eventbrandcolor);
					// On phones the title is one sp above the base font size; on tablets it uses
					// the tablet size unchanged.
					txtname.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : (Constants.FontSize + 1));
					txtname.setSingleLine(true);
					txtname.setEllipsize(TextUtils.TruncateAt.END);
					LinearLayout llSessionDetail = (LinearLayout) view.findViewById(R.id.llSessionDetail);
					// The session key is stored as the tag, so the click listener can open the
					// right session without capturing the loop variable.
					llSessionDetail.setTag(session.SESSION);
					llSessionDetail.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// When the list pane is a SpeakersListActivity, it is told that a
							// session detail was opened from here.
							if(  getListFragment() instanceof SpeakersListActivity) {
								SpeakersListActivity sl = (SpeakersListActivity) getListFragment();
								sl.Sessiondetail = true;
							}
							ShowDetailView(new EventSessionDetailActivity().newInstance(v.getTag().toString(),false),isTablet? getMessage(getContext(), "APP_Details") :getMessage(getContext(), "APP_Details"),true);
						}
					});

					TextView txtDisc = (TextView) view.findViewById(R.id.txtDisc);
					txtDisc.setText(getBeginEndDateTime(session.BEGIN_DATE_TIME,session.END_DATE_TIME));


					txtDisc.setTextColor(getResources().getColor(R.color.textColor));
					// The time line is one sp smaller than the base size on both phones and
					// tablets.
					txtDisc.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize)-1);

					LLSessions.addView(view);
				}
			}
		// The database is closed only after every row has been built from the fetched list.
		parser.close();

	}

	/**
	 * Lists the sub-sessions linked to speakerID as clickable rows in LLSubSessions, each opening
	 * that sub-session's detail. Any exception is caught and ignored, so a failure leaves whatever
	 * rows were added before it.
	 */
	private void AddSubSessions() {
		try{
		LinearLayout LLSubSessions = (LinearLayout)getView().findViewById(R.id.LLSubSessions);
		LLSubSessions.removeAllViews();

		//Get sub sessions of the speaker from DB
		EventSubSessionSpeakerListDB subSessions = new EventSubSessionSpeakerListDB(getContext());
		List<EventSubSessions> lstSessions = subSessions.FetchSubSessions(speakerID);
		// Closed right after the fetch, because the rows use only the returned list.
		subSessions.close();

		// An empty list leaves LLSubSessions and its header with the visibility set in the layout.
		if(lstSessions.size() > 0){
			LLSubSessions.setVisibility(View.VISIBLE);

			//Add sub title
			txtSubSession.setVisibility(View.VISIBLE);
			txtSubSession.setText(getMessage(getContext(),"APP_SubSession_colon"));
			txtSubSession.setTextColor(Constants.Eventbrandcolor);

			getSubTitleView(getMessage(getContext(),"APP_SubSession_colon"));
			//Add sub session
			for(int i = 0; i < lstSessions.size(); i++){
				LayoutInflater inflater = (LayoutInflater)getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.session_speaker_item, null);

				ImageView imageView1 = (ImageView)view.findViewById(R.id.imageView1);
				imageView1.setColorFilter(getResources().getColor(R.color.textColor));

				TextView txtT = (TextView)view.findViewById(R.id.txtSpeakerName);
				txtT.setText(lstSessions.get(i).getTitle());
				txtT.setTextColor(getResources().getColor(R.color.textColor));
				txtT.setSingleLine(true);
				txtT.setEllipsize(TextUtils.TruncateAt.END);
				txtT.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
				// The whole EventSubSessions object is the tag; the click handler reads SESSION
				// and SUBSESSION from it.
				view.setTag(lstSessions.get(i));
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EventSubSessions session = ((EventSubSessions)v.getTag());
						ShowDetailView(new EventSubSessionDetailActivity().newInstance(session.SESSION,session.SUBSESSION.toString()),getMessage(getContext(),"APP_SubSession"),true);
					}
				});

				LLSubSessions.addView(view);
			}
		}
		}catch (Exception e){}

	}


	/**
	 * This dispatches on ids that getLabelTextView assigns to the value views. It returns true,
	 * so the long click is consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		// Website rows get neither an id nor a long-click listener, so they never reach this
		// switch; the phone and email dialogs are passed an empty address.
		switch (v.getId()) {
			case R.id.txtAddress1:
				showAddressDialog(speaker.FULL_NAME, speaker.COMPANY, speaker.WORK_PHONE, speaker.FULLADDRESS_1, speaker.EMAIL);
				break;
			case R.id.txtAddress2:
				showAddressDialog(speaker.FULL_NAME, speaker.COMPANY, speaker.WORK_PHONE, speaker.FULLADDRESS_2, speaker.EMAIL);
				break;
			case R.id.txtPhone:
				showCallDialog(speaker.FULL_NAME, speaker.COMPANY, speaker.WORK_PHONE, "", speaker.EMAIL);
				break;
			case R.id.txtEmail:
				showEmailDialog(speaker.FULL_NAME, speaker.COMPANY, speaker.WORK_PHONE, "", speaker.EMAIL);
				break;
		}
		return true;
	}

	/**
	 * Builds a padded, full-width text view from HTML, with MyTagHandler receiving the tags that
	 * Html does not handle itself, sized to the tablet or phone font.
	 */
	TextView GetTextView(String title){
		TextView txtView = CommonFunctions.getCoustomTextviewRegular(getContext());
		txtView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		int Pad=CommonFunctions.convertDpToPixel(10, getContext());
		txtView.setPadding(Pad, Pad, Pad, Pad);
		// This padding is raw pixels, unlike the 10dp padding converted just above.
		txtView.setCompoundDrawablePadding(15);
		txtView.setText(Html.fromHtml(title ,null,  new MyTagHandler()));
		setTextColor(txtView,R.color.textColor);
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP,isTablet? Constants.TabletFontSize: Constants.FontSize);

		return txtView;
	}
	@SuppressWarnings("deprecation")
	private void addDivider(ViewGroup LL) {
		// Inflates a divider without a parent and appends it as the next child of LL.
		View v =((LayoutInflater) LL.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_divider, null);	
		LL.addView(v);
	}
	/**
	 * Returns null and adds nothing when valueText has no value; otherwise the row is added and
	 * returned.
	 */
	View addviewIfValue( ViewGroup parentView, String LabelText, String valueText){
		View view =null;
		if(CommonFunctions.HasValue(valueText))
			view =  addview(parentView, LabelText, valueText);
		return view;
	}

	View addview( ViewGroup parentView, String LabelText, String valueText){
		// An empty value is shown as "---"; addviewIfValue never reaches this case because it
		// filters empty values first.
		View  view = getLabelTextView(LabelText,CommonFunctions.HasValue(valueText)?valueText:"---");
		parentView.addView(view);
		return view;
	}

	/**
	 * Inflates one label/value row. Icons, ids and listeners are added only when LabelText exactly
	 * equals "Address 1", "Address 2", "Email", "Work Phone" or "Website". performOncreate passes
	 * localized labels from getMessage, so a row becomes actionable only if its message text
	 * matches one of these strings.
	 */
	View getLabelTextView(String LabelText,String valueText) {
		View  v =((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.profile_item,null);
		ImageView imgItem=(ImageView)v.findViewById(R.id.imgItem);
		TextView txtLabel=(TextView)v.findViewById(R.id.txtLabel);
		txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet? Constants.TabletFontSize: Constants.FontSize);
		TextView txtText=(TextView)v.findViewById(R.id.txtText);
		txtText.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet? Constants.TabletFontSize: Constants.FontSize);
		txtText.setTextColor(getResources().getColor(R.color.textColor));
		txtLabel.setText(LabelText);
		txtLabel.setHint("Member Type");
		// A label equal to the localized description label is hidden, leaving only the value.
		if(LabelText.equalsIgnoreCase(getMessage(getContext(),"APP_Description")))
		txtLabel.setVisibility(android.view.View.GONE);
		Log.d("txtlabelname",LabelText);


		int leftMargin=CommonFunctions.convertDpToPixel(40, getContext());
		if (LabelText.equals("Address 1")|| LabelText.equals("Address 2")) {
			Drawable img=GetDrawable(R.drawable.ic_map_pin_border, getResources().getColor(R.color.textColor));
			imgItem.setImageDrawable(img);
			imgItem.setVisibility(View.VISIBLE);
			// A separate id for each address lets onLongClick pass the matching address to the
			// dialog.
			if(LabelText.equals("Address 1"))
				txtText.setId(R.id.txtAddress1);
			else
				txtText.setId(R.id.txtAddress2);
			txtText.setTextColor(getResources().getColor(R.color.newtextColor));
			// The cast relies on txtText sitting inside a LinearLayout in profile_item; the 40dp
			// left margin leaves room for the icon.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			 txtText.setLayoutParams(params);

			txtText.setOnClickListener(ShowAddress);
			txtText.setOnLongClickListener(this);
		}
		if (LabelText.equals("Email")) {
			Drawable img=GetDrawable(R.drawable.ic_email_border,getColor(R.color.textColor));
			imgItem.setImageDrawable(img);
			imgItem.setVisibility(View.VISIBLE);
			txtText.setTextColor(getResources().getColor(R.color.newtextColor));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			 txtText.setLayoutParams(params);
			txtText.setOnClickListener(MakeEmail);
			txtText.setId(R.id.txtEmail);
			txtText.setOnLongClickListener(this);

		}
		if(LabelText.equals("Work Phone")){
			Drawable img = GetDrawable(R.drawable.ic_phone_border, getColor(R.color.textColor));
			imgItem.setImageDrawable(img);
			imgItem.setVisibility(View.VISIBLE);
			txtText.setTextColor(getResources().getColor(R.color.newtextColor));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			 txtText.setLayoutParams(params);
			txtText.setOnClickListener(MakeCall);
			txtText.setId(R.id.txtPhone);
			txtText.setOnLongClickListener(this);
		}

		// Website rows get no id and no long-click; a tap opens the row's displayed text as a URL
		// in the web view.
		if(LabelText.equals("Website")) {
			Drawable img = GetDrawable(R.drawable.website_icon, getColor(R.color.textColor));
			imgItem.setImageDrawable(img);
			imgItem.setVisibility(View.VISIBLE);
			txtText.setTextColor(getResources().getColor(R.color.newtextColor));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
			params.setMargins(leftMargin, 0, 0, 0);
			txtText.setLayoutParams(params);
			txtText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openURLInWebView(((TextView) view).getText().toString());
				}
			});
		}
		// The value is set last, after the ids and listeners, for every label including the plain
		// ones.
		txtText.setText(valueText);
		return v;
	}
	
	
	@Override
	public void performOncreate() {
		if(CommonFunctions.HasValue(speakerID)){
			
			// Cleared so that running this again rebuilds the contact rows instead of adding to
			// them.
			ExhibitorLayout.removeAllViews();
			
			TextView txtName = (TextView)getView().findViewById(R.id.txtName);
			TextView txtTitle = (TextView)getView().findViewById(R.id.txtTitle);
			TextView txtDesignation = (TextView)getView().findViewById(R.id.txtDesignation);
			TextView txtCompany = (TextView)getView().findViewById(R.id.txtCompany);
			ImageView imgSpeaker = (ImageView)getView().findViewById(R.id.imgSpeaker);

			
			
			SpeakersDB sp = new SpeakersDB(getContext());
			// Fields are read right after the fetch, so speakerID is expected to match a stored
			// speaker.
			speaker= sp.FetchSpeaker(speakerID);
			sp.close();
			
			if(CommonFunctions.HasValue(speaker.FULL_NAME))
				txtName.setText(speaker.FULL_NAME);
			else
				txtName.setVisibility(View.GONE);
			txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP,isTablet? Constants.TabletFontSize: Constants.FontSize);
			if(CommonFunctions.HasValue(speaker.TITLE))
				txtTitle.setText(speaker.TITLE);
			else
				txtTitle.setVisibility(View.GONE);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,isTablet ? Constants.TabletFontSize : Constants.FontSize);
			if(CommonFunctions.HasValue(speaker.DESIGNATION))
				txtDesignation.setText(speaker.DESIGNATION);
			else
				txtDesignation.setVisibility(View.GONE);
			txtDesignation.setTextSize(TypedValue.COMPLEX_UNIT_SP,isTablet? Constants.TabletFontSize: Constants.FontSize);
			if(CommonFunctions.HasValue(speaker.COMPANY))
				txtCompany.setText(speaker.COMPANY);
			else if (!CommonFunctions.HasValue(speaker.COMPANY))
				txtCompany.setVisibility(View.GONE);
			txtCompany.setTextSize(TypedValue.COMPLEX_UNIT_SP,isTablet? Constants.TabletFontSize: Constants.FontSize);

			// Each contact value that is present gets a row followed by a divider; the website row
			// comes last with no divider. Example: only email and phone set gives email row,
			// divider, phone row, divider, so four children.
			addviewIfValue(ExhibitorLayout,getMessage(getContext(),"APP_ADDRESS_1"),speaker.FULLADDRESS_1);
			if (CommonFunctions.HasValue(speaker.FULLADDRESS_1))
				addDivider(ExhibitorLayout);
			addviewIfValue(ExhibitorLayout,getMessage(getContext(),"APP_ADDRESS_2"),speaker.FULLADDRESS_2);
			if (CommonFunctions.HasValue(speaker.FULLADDRESS_2))
				addDivider(ExhibitorLayout);
			addviewIfValue(ExhibitorLayout,getMessage(getContext(),"APP_Email"),speaker.EMAIL);
			if (CommonFunctions.HasValue(speaker.EMAIL))
				addDivider(ExhibitorLayout);
			addviewIfValue(ExhibitorLayout,getMessage(getContext(),"APP_Workphone"),speaker.WORK_PHONE);
			if (CommonFunctions.HasValue(speaker.WORK_PHONE))
				addDivider(ExhibitorLayout);

			addviewIfValue(ExhibitorLayout,getMessage(getContext(),"APP_WEBSITE"),speaker.URL);


			// The contact card is shown only when at least one contact row was added.
			if(ExhibitorLayout.getChildCount()>0) {
				Contact_card_view.setVisibility(View.VISIBLE);
				txtContactInfo.setVisibility(View.VISIBLE);
			}
			else{
				Contact_card_view.setVisibility(View.GONE);
			}

			LLBiography.removeAllViews();
            if(CommonFunctions.HasValue(speaker.BIOGRAPHY)){
            	txtBio.setVisibility(View.VISIBLE);
				txtBio.setText(getMessage(getContext(), "APP_Biography_colon"));
				txtBio.setTextColor(Constants.Eventbrandcolor);
    			// The biography is rendered as HTML, and LinkMovementMethod makes its links
    			// tappable.
    			TextView txtDesc = GetTextView(speaker.BIOGRAPHY);
				int Pad=CommonFunctions.convertDpToPixel(10, getContext());
				// With Pad at 10dp, the sides stay at 10dp and the top and bottom drop to 5dp.
				txtDesc.setPadding(Pad, Pad/2, Pad, Pad/2);
				txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
				LLBiography.addView(txtDesc);
            }    
            else {
            	LLBiography.setVisibility(View.GONE);
            }    
            	   
    		// Without an image URL, imgSpeaker keeps the visibility set in the layout and no load
    		// is started.
    		if(CommonFunctions.HasValue(speaker.SPEAKER_IMAGE)){
    			imageLoader.displayImage(speaker.SPEAKER_IMAGE, imgSpeaker, optionsPro);
    			imgSpeaker.setVisibility(View.VISIBLE);
    		}
    		
    		AddSessions();
    		AddSubSessions();


			// Applies the offsets saved by the last onDestroyView; on a first display both are
			// zero, so the view starts at the top.
			scrollTo(ScrollX, ScrollY, scrollView);
		}    				
		else
			ExhibitorLayout.setVisibility(View.GONE);
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(scrollView == null && getView() != null) scrollView = (ScrollView)getView().findViewById(R.id.scrollView1);
		// The offsets live in fields of the fragment, which outlives its view, so performOncreate
		// can apply them after the view is rebuilt.
		ScrollX = scrollView.getScrollX();
		ScrollY = scrollView.getScrollY();
	}

	@Override
	public void onDestroy() {
		// The offsets are cleared only when the fragment itself is destroyed, so just a view
		// recreation keeps the scroll position.
		super.onDestroy();
		ScrollX = 0;
		ScrollY = 0;
	}
}
