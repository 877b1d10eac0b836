/*
 * Shows an event's "More" menu and opens whatever entry the user taps. A web-service call returns
 * the entries, and the startDrawing callback parses them, sorts them and puts the built-in
 * Information, Speakers and Sponsors rows at the top. It then shows them in a ListView through
 * EventMoreAdapter. A tap routes on the entry's Type to a child fragment, a map built from a
 * second request, a web view of a URL or HTML, or a login or membership dialog. The
 * inEventMoreDetail flag is set by those handlers and then triggers the shared hide-buttons,
 * hide-ads and LastID step. eventMoreList and map are cached between visits.
 */
package com.fenvario.mobile.Events;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.EventSponsorDB;
import com.fenvario.mobile.GameZone.GameList;
import com.fenvario.mobile.GameZone.PhotoGallery;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.ShowWebViewActivity;
import com.fenvario.mobile.SmartScan.QrCodeSS;
import com.fenvario.mobile.SmartScan.QrSessionList;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.bean.EventMoreDetail;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.EventMoreParser;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.MapMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventMoreActivity extends BaseEventDetailFragment {
	private LayoutInflater inflater;
	/**
	 * The rows shown by the adapter. The parser's output replaces this list, and the built-in
	 * entries are inserted at its front. Once it is non-empty, performOncreate redraws from it
	 * instead of calling the web service.
	 */
	private List<EventMoreDetail> eventMoreList = new ArrayList<EventMoreDetail>();
	private LinearLayout llContentMain;
	/**
	 * MapMarker built from the first maps response and reused on later taps. It is cleared on back
	 * so that the next maps tap rebuilds it.
	 */
	private MapMarker map;
	/**
	 * Title of the tapped maps entry, kept because the `run` callback that uses it fires only
	 * after the request returns.
	 */
	private String strHeader;
	/**
	 * Kept in a field so the dialog's OK listener can read the join URL after the click handler
	 * has returned.
	 */
	private String JoinUrl;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Tint that the adapter passes to GetDrawable for rows with a local icon resource.
		ImageColor = Constants.EventImagecolor;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		trackView("Event More - " + GetEventCode());
		SubModule = "More";
		// LastID and SubModule are set before super.onCreateView so the base class sees the More
		// module with no selected row.
		LastID = "";
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ChangeFontSize = false;
		Header = getMessage(getContext(),"APP_More");
		setHeader(Header);
		// On tablets the detail pane is hidden and the list pane restored, so the menu fills the
		// screen.
		if (isTablet) {
			is5050View = false;
			HomeScreen.LLTabDetail.setVisibility(View.GONE);
			getHomeInstance().ResetListDetailWidth();
			HomeScreen.LLTabList.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
		super.onTabFragmentPresented(presentReason);
		// Only a return via back navigation resets the cached map, the selection and the event
		// buttons; other present reasons keep them.
		if (presentReason == TabStacker.PresentReason.BACK) {
			map = null;
			LastID = "";
			toggleEventButtons();
			if (isTablet) {
				is5050View = false;
				HomeScreen.LLTabDetail.setVisibility(View.GONE);
				getHomeInstance().ResetListDetailWidth();
				HomeScreen.LLTabList.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// llContentMain must be found before performOncreate, because startDrawing adds its list
		// or message straight into it.
		llContentMain = (LinearLayout) getView().findViewById(
				R.id.LLItemLists);
		performOncreate();
		super.onViewCreated(view, savedInstanceState);
	}



	private void ExecuteEvent() {
		WSResponce WS = new WSResponce(getContext());
		// The request key joins the event code with "EventMoreList", and startDrawing receives the
		// response.
		WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", GetEventCode()+"EventMoreList",
				startDrawing, WSResponce.METHOD_POST);
		String param = CommonFunctions.getEventMoreReqParam(GetEventCode());
		String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetEventMore), "", param);
		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		WS.AddRequest(wsreq);
		WS.Start();
	}



	private RunnableResponce startDrawing = new RunnableResponce() {
		public void run() {
			// Old views are removed and the list cleared, so a redraw from the cache does not
			// duplicate rows.
			llContentMain.removeAllViews();
			if (eventMoreList != null) {
				eventMoreList.clear();
			}
			if (CommonFunctions.HasValue(Response)) {
				EventMoreParser eventEventMoreParser = new EventMoreParser(
						Response, getContext());
				eventMoreList = eventEventMoreParser.GetList();
				// Sorts ascending by SortOrder through subtraction. For example, values 3 and 1
				// give 2, so the entry with 1 comes first.
				Comparator<Object> comperator = new Comparator<Object>() {
					public int compare(Object object1, Object object2) {
						return ((EventMoreDetail) object1).SortOrder
								- ((EventMoreDetail) object2).SortOrder;
					}
				};
				Collections.sort(eventMoreList, comperator);
			}
			// Information is added after sorting, so it always sits at index 0 whatever the
			// server's SortOrder values.
			eventMoreList.add(
					0,
					new EventMoreDetail(getMessage(getContext(),"APP_Information"),
							"INFORMATION", R.drawable.event_info));
			
			
			// Speakers takes index 1 only when the home screen puts speakers in the More menu.
			if(getHomeInstance().isSpeakerinMore())
			{
				eventMoreList.add(
						1,
						new EventMoreDetail(getMessage(getContext(),"APP_Speakers"),
								"SPEAKERS", R.drawable.speak_icon));
			}
			
			// Sponsors go right after Information, or after Speakers when that entry is shown
			if(new EventSponsorDB(getContext()).GetCount()>0)
				eventMoreList
				.add(getHomeInstance().isSpeakerinMore()?2:1,
						new EventMoreDetail(
								getMessage(getContext(),"APP_Sponsor"),
								"EVENT_SPONSORS",
								R.drawable.event_sponsors));

		

			LinearLayout.LayoutParams Titleparam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			if (eventMoreList.size() > 0) {
				LinearLayout llListMain = new LinearLayout(getContext());
				ListView llList = new ListView(getContext());
				llList.setCacheColorHint(Color.WHITE);
				Header = getMessage(getContext(),"APP_More");
				llListMain
				.setBackgroundResource(R.drawable.round_corner_with_border);
				llListMain.setLayoutParams(Titleparam);
				// 6dp top and bottom margins and 1dp side margins, set on the LayoutParams object
				// that the container and the list share.
				int Mar = CommonFunctions.convertDpToPixel(6, getContext());
				int Mar1 = CommonFunctions.convertDpToPixel(1, getContext());
				Titleparam.setMargins(Mar1, Mar, Mar1, Mar);
				llList.setLayoutParams(Titleparam);
				llListMain.addView(llList);
				llContentMain.addView(llListMain);
				llList.setAdapter(new EventMoreAdapter());
			} else {
				TextView txtMessage = CommonFunctions
						.getCoustomTextviewbold(getContext());
				// The empty-list message is 5sp larger than the normal font size for the device
				// type.
				int size = (isTablet) ? Constants.TabletFontSize
						: Constants.FontSize;
				size += 5;
				txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
				txtMessage.setLayoutParams(Titleparam);
				txtMessage.setGravity(Gravity.CENTER);
				txtMessage
				.setText(getMessage(getContext(),"noRecord"));
				llContentMain.addView(txtMessage);
			}
			StartAds();
		}
	};

	/**
	 * Reads eventMoreList live, so it always reflects the list that startDrawing last built.
	 */
	class EventMoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return eventMoreList.size();
		}

		@Override
		public Object getItem(int position) {
			return eventMoreList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Rows are identified by the item stored in the view tag, not by this id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.event_more_item, null);

			try {
				final EventMoreDetail eventMore = (EventMoreDetail) getItem(position);
				ImageView imgMoreImage = (ImageView) view
						.findViewById(R.id.imgMoreImage);
				TextView txtMoreTitle = (TextView) view
						.findViewById(R.id.txtMoreTitle);
				txtMoreTitle.setText(eventMore.Title);
				txtMoreTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						Constants.TabletFontSize);
				// An ImageResource of -1 means the icon comes from the Image URL through
				// imageLoader. Any other value is a local drawable tinted with ImageColor.
				if (eventMore.ImageResource == -1)
					imageLoader.displayImage(eventMore.Image, imgMoreImage,
							options, overrideColorImage);
				else
					imgMoreImage.setImageDrawable(GetDrawable(
							eventMore.ImageResource, ImageColor));

				ImageView imgLock = (ImageView) view.findViewById(R.id.imgLock);

				// The lock shows for Security above 1. INVISIBLE rather than GONE keeps its space,
				// so the titles stay aligned.
				if (eventMore.Security > 1) {
					imgLock.setVisibility(View.VISIBLE);
				} else {
					imgLock.setVisibility(View.INVISIBLE);
				}
				// The tag carries the item so the click listener reads it from the tapped view
				// rather than from the adapter position.
				view.setTag(eventMore);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						EventMoreDetail event = (EventMoreDetail) v.getTag();
						// SubCode is set before any branch, so every destination sees the tapped
						// entry's code.
						SubCode = getSubCodeValue(event, event.ID);
						if (event.Type.equalsIgnoreCase("INFORMATION")) {
							EventInfoActivity eventInfo = new EventInfoActivity();
							eventInfo.Header = event.Title;
							inEventMoreDetail = true;
							ShowDetailView(eventInfo, event.Title);
						}else if (event.Type.equalsIgnoreCase("ATTENDEES")) {
							// Attendees need a logged-in user first, then registration in the
							// event. Otherwise the user is sent to login or shown an alert.
							if (!CommonFunctions.HasValue(GetUserID())) {
								startLoginActivityForResult();
							} else if (isREGInEvent()) {
								inEventMoreDetail = true;
								AttendeesActivity att = new AttendeesActivity();
								att.Header = event.Title;
								inEventMoreDetail = true;
								ShowDetailView(att, event.Title);
							} else {
								ShowAlert(getMessage(getContext(),
										"NotRegInSession"));
							}
						} else if (event.Type.equalsIgnoreCase("MAPS")) {
							inEventMoreDetail = true;
							strHeader = event.Title;
							// Address data is fetched on every maps tap. The `run` callback then
							// shows the cached map or builds one from the response.
							WSResponce WS = new WSResponce(getContext());
							WSRequest wrSession = new WSRequest(
									Constants.WSUrl + "/GetData", "", run,
									WSResponce.METHOD_POST);
							String param = CommonFunctions
									.getMeetingParam(GetEventCode());
							String requestBody = CommonFunctions
									.getRequestBody(getResourceString(R.string.GetMoreAddress), "", param);
							wrSession.AddParameters("request body", requestBody);
							wrSession.SetUploadJsonResponce(true);
							WS.AddRequest(wrSession);
							WS.Start();

						} else if (event.Type.equalsIgnoreCase("SMART_SCAN")) {
							if (!CommonFunctions.HasValue(GetUserID())) {
								startLoginActivityForResult();
							} else {
								// Staff users get a choice between session check-in and the
								// general scanner. Other users go straight to QrCodeSS.
								if(isStaff())
								{
									showStaffAlert(event.Title);
								}
								else
								{
								inEventMoreDetail = true;
								ShowDetailView(new QrCodeSS(), event.Title);
								}
							}

						} else if (event.Type.equalsIgnoreCase("GAME_ZONE")) {
							inEventMoreDetail = true;
							ShowDetailView(new GameList(), event.Title);
						} else if (event.Type.equalsIgnoreCase("GALLERY")) {
							inEventMoreDetail = true;
							ShowDetailView(new PhotoGallery(), event.Title);
						}else if (event.Type.equalsIgnoreCase("SPEAKERS")) {
							
							// This branch leaves inEventMoreDetail as it was, so the post-click
							// block below depends on its earlier value.
							ShowDetailView(new SpeakersListActivity(), event.Title);
						}else if (event.Type.equalsIgnoreCase("EVENT_SPONSORS")) {
							inEventMoreDetail = true;
							ShowDetailView(new SponsorListActivity(), event.Title);
						} else if (event.Type.equalsIgnoreCase("TRAVEL_INFO")&&!CommonFunctions.HasValue(event.URL)&&!CommonFunctions.HasValue(event.Contents)) {
							// A travel-info entry with neither a URL nor contents shows the event
							// address page (ShowDetail mode "1").
							inEventMoreDetail = true;
							ShowDetail("1", event);
						} else {
							// Access check for other entries. Security above 1 with user security
							// 0 sends the user to login. Security above the user's level shows the
							// membership dialog, otherwise the content opens. For example, an
							// entry at 3 and a user at 2 get the dialog, and a user at 3 sees the
							// content.
							if ((event.Security > 1)
									&& (GetUserSecurity() == 0)) {
								startLoginActivityForResult();
							} else if (event.Security > 1
									&& event.Security > GetUserSecurity()) {
								AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
								builder.setTitle(getMessage(getContext(),"MemberAlert"));
								JoinUrl = ((HomeScreen) getContext())
										.getOrg("USER_JOIN_URL");
								// A join value containing "http" gets an OK button that opens it
								// in the browser. Other non-empty text becomes the dialog message,
								// and an empty value gives the generic member-only message.
								if (CommonFunctions.HasValue(JoinUrl)
										&& JoinUrl.contains("http")) {
									builder.setPositiveButton(
											getMessage(getContext(),"APP_OK"),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													hideEventButtons();
													SendAnalytic("Join",
															"More", "");
													// Both placeholder forms are replaced with the
													// user's ENID before the URL is opened.
													String Url = JoinUrl;
													Url = Url
															.replace(
																	"[ENID]",
																	"" + GetUserENID());
													Url = Url
															.replace(
																	"U_S_E_R_I_D",
																	"" + GetUserENID());
													Intent intent = new Intent(
															Intent.ACTION_VIEW,
															Uri.parse(Url));
													startActivity(intent);
												}
											});
									builder.setNegativeButton(
											getMessage(getContext(),"APP_Cancel"), null);
									builder.setMessage(getMessage(getContext(),
											"joinMemberMsg"));
								} else if (CommonFunctions.HasValue(JoinUrl)) {
									builder.setMessage(JoinUrl);
								} else {
									builder.setMessage(getMessage(getContext(),
											"memberOnlyResource"));
									builder.setNeutralButton(
											getMessage(getContext(),"APP_OK"), null);
								}
								builder.show();

							} else {
								inEventMoreDetail = true;
								ShowDetail("2", event);
							}

						}
						// Shared step for every branch that set the flag: it hides the event
						// buttons and ads and records the tapped ID as LastID.
						if (inEventMoreDetail) {
							hideEventButtons();
							hideAds();
							LastID = event.ID;
							hideAds();
						}
						
						
					}
				});

				// On phones the last row's separator is hidden so the list ends without a trailing
				// line.
				if (!isTablet) {
					if (position == eventMoreList.size() - 1) {
						LinearLayout llSeparator = (LinearLayout) view
								.findViewById(R.id.llSeperatorLine);
						llSeparator.setVisibility(View.GONE);
					}
				}

			} catch (Exception e) {
				// A failure while binding is only logged, and the row is still returned, possibly
				// only partly filled.
				e.printStackTrace();
				Log.e("test", e.toString());
			}
			return view;
		}
	}

	/**
	 * Set by click and dialog handlers to mark that a detail view was opened. It drives the
	 * post-click step in the listener.
	 */
	private boolean inEventMoreDetail = false;

	@Override
	public void goNxt() {
		super.goNxt();
		// Redraws the menu after the base class has handled moving on.
		performOncreate();
	}
	
	
	/**
	 * Returns false when no user is logged in or the lookup throws. The parser is closed only when
	 * the lookup succeeds.
	 */
	public boolean isStaff()
	{
		boolean staff=false;
		try
		{
			if(CommonFunctions.HasValue(GetUserID()))
			{
				UserInfoParser parser= new UserInfoParser(getContext());
				UserInfo info=parser.getUserFromID(GetUserID());
				staff=info.IS_STAFF;
				parser.close();
			}
		}catch(Exception e)
		{
			
		}
		
		return staff;
	}
	
	 /**
	  * Check-in opens QrSessionList and General opens QrCodeSS. Both use the tapped entry's title
	  * as header and set inEventMoreDetail.
	  */
	 private void showStaffAlert(final String header)
	 {
		 AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
		 String title= getMessage(getContext(),"alertTitle");
		 if(CommonFunctions.HasValue(title))
			 builder.setTitle(title);
		 
		 builder.setPositiveButton(getMessage(getContext(),"APP_CheckIn"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				inEventMoreDetail = true;
				ShowDetailView(new QrSessionList(), header);
			}
		});
		 builder.setNegativeButton(getMessage(getContext(),"APP_General"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					inEventMoreDetail = true;
					ShowDetailView(new QrCodeSS(), header);
				}
			});
		 builder.setMessage(getMessage(getContext(), "APP_StaffAlert"));
		 builder.show();
		 
	 }
	 
	
	/**
	 * Mode "2" shows the URL when it contains "http", after replacing its ENID and event
	 * placeholders, and otherwise the Contents HTML. Mode "1" builds an address page. The
	 * replacements are written back into eventMore.URL, so the stored item keeps the substituted
	 * URL.
	 */
	void ShowDetail(String SelectedItem,
			EventMoreDetail eventMore) {
		String Data = "";
		if (SelectedItem.equals("2")) {
			if (CommonFunctions.HasValue(eventMore.URL)
					&& eventMore.URL.contains("http")) {
				eventMore.URL =eventMore. URL.replace("[ENID]",
						GetUserENID());
				eventMore.URL =eventMore. URL.replace("U_S_E_R_I_D",
						GetUserENID());
				eventMore.URL =eventMore. URL.replace("E_V_E_N_T_I_D",
						"" + GetEventCode());
				Data =eventMore. URL;

			} else {
				Data = eventMore.Contents;

			}
		} else if (SelectedItem.equals("1")) {
			NewEventInfo event = getEventInfo();

			Data = "<a href=\"disMap://" + getAddressForMap(event)
					+ "\"> <span style="
					+ "\"font-family: Arial, Verdana, Helvetica, sans-serif, Calibri; font-size: 16px; line-height: 22px; text-align: left; \""
					+ "><b style=\"margin: 0px; padding: 0px; \">"
					+ (CommonFunctions.HasValue(event.ADDRESS_1)?event.ADDRESS_1:"") + "</b></span><span style=" + "\"" + "font-family: Arial, Verdana, Helvetica, sans-serif, Calibri;"
					+ " font-size: 16px; line-height: 22px; text-align: left; \""
					+ "><br/> " + (CommonFunctions.HasValue(event.CITY)?event.CITY:"")+ 
					(CommonFunctions.HasValue(event.STATE_PROVINCE)?", "+event.STATE_PROVINCE+"<br/> ":"")
					+ (CommonFunctions.HasValue(event.COUNTRY)?event.COUNTRY:"")  + "<br/> "
					+(CommonFunctions.HasValue(event.ZIP)?event.ZIP:"") + "</a>";

		}
		ShowWebViewActivity sd = new ShowWebViewActivity().newInstance(
				Data, eventMore.Title);
		// The ads preference is turned off before the web view opens.
		AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
		trackView("Event More Details - " + GetEventCode());
		ShowDetailView(sd, eventMore.Title);
	}
	/**
	 * Joins the non-empty address parts with ", ". For example, an empty ADDRESS_1 with CITY
	 * "Springfield" and COUNTRY "US" gives "Springfield, US".
	 */
	private String getAddressForMap(NewEventInfo event) {
		String address = "";
		if (CommonFunctions.HasValue(event.ADDRESS_1)) {
			address = event.ADDRESS_1;
		}

		if (CommonFunctions.HasValue(event.CITY)) {
			address = (CommonFunctions.HasValue(address) ? address + ", "
					: "")
					+ event.CITY;
		}

		if (CommonFunctions.HasValue(event.STATE_PROVINCE)) {
			address = (CommonFunctions.HasValue(address) ? address + ", "
					: "")
					+ event.STATE_PROVINCE;
		}

		if (CommonFunctions.HasValue(event.COUNTRY)) {
			address = (CommonFunctions.HasValue(address) ? address + ", "
					: "")
					+ event.COUNTRY;
		}

		if (CommonFunctions.HasValue(event.ZIP)) {
			address = (CommonFunctions.HasValue(address) ? address + ", "
					: "")
					+ event.ZIP;
		}

		return address;
	}

	/**
	 * When no map is cached, RemoveMap runs before the new MapMarker is built from the response,
	 * so a leftover map is removed first.
	 */
	RunnableResponce run = new RunnableResponce() {
		public void run() {

			if (map == null) {
				RemoveMap();
				map = new MapMarker().newInstance(Response);
				map.Header = strHeader;
				trackView("Event Map - " + GetEventCode());
			}
			ShowDetailView(map, strHeader);
		}

	};

	/**
	 * Shows the list again and removes any displayed map.
	 */
	public void RebindList() {
		ShowList(true);
		RemoveMap();

	}

	/**
	 * Always returns false. When no detail is open, it restores the More header, ads, toolbar
	 * buttons and event buttons.
	 */
	@Override
	public boolean performBack() {
		map = null;
		boolean Success = false;
		if (!inDetail()) {
			Header = getMessage(getContext(),"APP_More");
			setHeader(Header);
			StartAds();
			getHomeInstance().ResetButtonExceptMenu();
			// && binds tighter than ||, so this is (tablet and module 3) or module 30. Module 30
			// shows the menu button on phones too.
			if (isTablet && HomeScreen.CurrentModule == 3
					|| HomeScreen.CurrentModule == 30) {
				ShowMenuButton();
			}
			toggleEventButtons();
		}
		return Success;
	}

	

	@Override
	public void performOncreate() {
		if (eventMoreList.size() < 1) {
			ExecuteEvent();
		} else {
			startDrawing.run();
		}
	}

	@Override
	public void LoadDetailFragment(MainFragment f) {
		super.LoadDetailFragment(f);
		if (isTablet) {
			ShowBackButtonInTablet();
			ShowDetail();
			
		}
	}

}
