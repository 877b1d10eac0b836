/*
 * Shows the detail screen for one event and handles its actions: title, date range, address,
 * contact channels, HTML description, image, registration state and an evaluation or poll entry.
 * onCreateView reads the optional arguments and the event. onViewCreated looks up the views, then
 * EventBind fills them from getEventInfo(); goEventBind and goNxt run that binding again. Taps go
 * through the shared onClick switch to calendar insert, map, registration or badge, sharing and
 * poll validation, whose web response runValidation handles. The Event field is shared by every
 * handler, read at tap time and replaced on each bind.
 */
package com.fenvario.mobile.Events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.bean.OrganizationInfo;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.utility.ApplicationWebViewClient;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.Twitter_Dialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

public class EventInfoActivity extends BaseEventDetailFragment implements OnClickListener, View.OnLongClickListener {

    /**
     * Looked up again on every EventBind, so after a rebind these point at the current views.
     */
    private TextView txtHelp, txtContactUs, txtEditEvent, txtDesc, txtMoreInfo, txtOpenMap, txtEventCity;
    /**
     * Event data for this screen, taken from getEventInfo() in onCreateView and again at the start
     * of each EventBind; click handlers and the response runnable read whatever value it holds
     * when they run.
     */
    private NewEventInfo Event;
    private RelativeLayout rlImage;
    private LinearLayout llEmail, llPhone, llEventUrl, llContactUs;
    private ImageView imgRegistered, imgEventDate;
    /**
     * Starts as true and is replaced only when the arguments carry the "showEventImage" key.
     */
    boolean showEventImage = true;

    /**
     * Puts the flag into this instance's own arguments and returns the same object, not a new
     * fragment, so call it on a fresh instance before the fragment is added.
     */
    public EventInfoActivity newInstance(Boolean showEventImage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showEventImage", showEventImage);
        setArguments(bundle);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the XML root's layout params are dropped
        // and full-size params are set by hand just below.
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("Event Information - " + GetEventCode());
        isEventInfoModule = true;
        SubModule = "Information";
        Event = getEventInfo();
        View v = inflater.inflate(R.layout.new_event_detail, null);
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Header = getMessage(getContext(), "APP_Information");
        // Clears the shared ads flag while this screen is shown.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        // Arguments are optional; without the key the default of true is kept.
        if (getArguments() != null && getArguments().containsKey("showEventImage")) {
            showEventImage = getArguments().getBoolean("showEventImage");
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are looked up and bound before the base class's onViewCreated runs; getView()
        // already returns the inflated view at this point.
        initializeViewsAndSetListeners();
        super.onViewCreated(view, savedInstanceState);
    }

    public void initializeViewsAndSetListeners() {
        ChangeFontSize = false;
        getView().findViewById(R.id.imgRegisterEvent).setOnClickListener(this);
        getView().findViewById(R.id.llShare).setOnClickListener(this);
        getView().findViewById(R.id.imgEditEvent).setOnClickListener(this);
        getView().findViewById(R.id.txtEditEvent).setOnClickListener(this);
        getView().findViewById(R.id.imgMap).setOnClickListener(this);
        // Email and phone taps use the base class's MakeEmail and MakeCall listeners; the other
        // views route to this class's onClick switch.
        getView().findViewById(R.id.txtEventEmail).setOnClickListener(MakeEmail);
        getView().findViewById(R.id.txtEventPhoneNo).setOnClickListener(MakeCall);
        getView().findViewById(R.id.txtEventURL).setOnClickListener(this);
        rlImage = (RelativeLayout) getView().findViewById(R.id.rlImage);
        // The image area is made visible here whatever value showEventImage holds.
        rlImage.setVisibility(View.VISIBLE);
        llEmail = (LinearLayout) getView().findViewById(R.id.llEmail);
        llPhone = (LinearLayout) getView().findViewById(R.id.llPhone);
        llEventUrl = (LinearLayout) getView().findViewById(R.id.llEventUrl);
        llContactUs = (LinearLayout) getView().findViewById(R.id.llContactUs);
        imgRegistered = (ImageView) getView().findViewById(R.id.imgRegistered);
        imgEventDate = (ImageView) getView().findViewById(R.id.imgEventDate);
        // Runs last, because EventBind reads imgRegistered and the other fields assigned above.
        EventBind();
    }

    @Override
    public void goEventBind() {
        // Marks the dashboard for refresh before rebinding, so the change is picked up when the
        // user returns there.
        AppSharedPref.putBoolean(AppSharedPref.REFRESH_DASHBOARD, true);
        EventBind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from login, calendar or web screens.
        toggleEventButtons();
    }

    /**
     * Fills every view from a fresh copy of the event. It can run many times, so each step sets
     * both the shown and the hidden state it needs, except the More Info and description labels,
     * which are only ever made visible.
     */
    public void EventBind() {
        Event = getEventInfo();

        if (Event.IS_REG) {
            imgRegistered.setVisibility(View.VISIBLE);
            // The tinted icon is set in a Runnable queued on the view, so the drawable is applied
            // after the current layout pass.
            imgRegistered.post(new Runnable() {

                @Override
                public void run() {
                    imgRegistered.setImageDrawable(GetDrawable(R.drawable.ic_event_registered, Constants.Eventbrandcolor));
                }
            });
        } else
            imgRegistered.setVisibility(View.GONE);

        TextView txtEventName1 = (TextView) getView().findViewById(R.id.txtEventName1);
        TextView txtEventDate = (TextView) getView().findViewById(R.id.txtEventDate);
        ImageView imgImage = (ImageView) getView().findViewById(R.id.imgEventImage);

        txtEventCity = (TextView) getView().findViewById(R.id.txtEventCity);
        txtOpenMap = (TextView) getView().findViewById(R.id.txtOpenMap);
        txtOpenMap.setText(getMessage(getContext(), "APP_Open_Map"));
        txtMoreInfo = (TextView) getView().findViewById(R.id.txtMoreInfo);
        txtMoreInfo.setText(getMessage(getContext(), "APP_More_Info"));
        // When UD_FIELD5 is empty the layout's own visibility for the link stays as it is.
        if (CommonFunctions.HasValue(Event.UD_FIELD5))
            txtMoreInfo.setVisibility(View.VISIBLE);
        txtMoreInfo.setOnClickListener(this);
        txtContactUs = (TextView) getView().findViewById(R.id.txtContactUs);
        txtHelp = (TextView) getView().findViewById(R.id.txtHelp);
        txtContactUs.setText(getMessage(getContext(), "APP_Contact_us"));
        txtHelp.setText(getMessage(getContext(), "APP_Help"));

        // Counts the contact channels that have a value. With two or more it offers a chooser;
        // with one it acts on it directly.
        txtContactUs.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each available channel adds 1 and sets its localized label; missing channels
                // leave their label null.
                int count = 0;
                String strEmail = null, strPhone = null, strWeb = null;

                if (CommonFunctions.HasValue(Event.PHONE)) {
                    count = count + 1;
                    strPhone = getMessage(getContext(), "APP_Call");
                }

                if (CommonFunctions.HasValue(Event.EMAIL)) {
                    count = count + 1;
                    strEmail = getMessage(getContext(), "APP_Email");
                }

                if (CommonFunctions.HasValue(Event.WEBSITE)) {
                    count = count + 1;
                    strWeb = getMessage(getContext(), "APP_WEBSITE");
                }

                if (count > 1) {
                    final String[] ItemList = new String[count];

                    // The list is filled in the fixed order phone, email, website, skipping
                    // blanks. Phone and website only: count 2, slot 0 is Call and slot 1 falls to
                    // Website because email is empty. Email and website: slot 0 Email, slot 1
                    // Website.
                    ItemList[0] = CommonFunctions.HasValue(strPhone) ? strPhone : strEmail;
                    ItemList[1] = CommonFunctions.HasValue(strPhone) && CommonFunctions.HasValue(strEmail) ? strEmail : strWeb;

                    if (count == 3) {
                        ItemList[2] = strWeb;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getMessage(getContext(), "APP_Choose_option"));
                    builder.setItems(ItemList, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            // The choice is matched by comparing its label with the localized
                            // strings again, so if two labels translate to the same text, the
                            // first matching branch wins.
                            if (ItemList[item].equalsIgnoreCase(getMessage(getContext(), "APP_Email"))) {
                                Email(Event.EMAIL);
                            } else if (ItemList[item].equalsIgnoreCase(getMessage(getContext(), "APP_Call"))) {
                                // Spaces are stripped from the number before dialing.
                                String phoneNo = removeSpaces(Event.PHONE);
                                call(phoneNo);
                            } else if (ItemList[item].equalsIgnoreCase(getMessage(getContext(), "APP_WEBSITE"))) {
                                openURLInWebView(Event.WEBSITE);
                            }
                        }
                    });
                    builder.show();
                } else {
                    if (CommonFunctions.HasValue(Event.EMAIL))
                        Email(Event.EMAIL);

                    if (CommonFunctions.HasValue(Event.PHONE)) {
                        String phoneNo = removeSpaces(Event.PHONE);
                        call(phoneNo);
                    }

                    if (CommonFunctions.HasValue(Event.WEBSITE))
                        openURLInWebView(Event.WEBSITE);
                }
            }
        });

        txtEditEvent = (TextView) getView().findViewById(R.id.txtEditEvent);
        txtEditEvent.setText(getMessage(getContext(), "Event_AddCalendar"));
        // Sizes are offsets from a base size chosen per device type; with a base of 14sp this
        // label is 13sp and the title below is 21sp.
        txtEditEvent.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) - 1);

        txtDesc = (TextView) getView().findViewById(R.id.txtDesc);
        if (CommonFunctions.HasValue(Event.DESCRIPTION)) {
            txtDesc.setVisibility(View.VISIBLE);
            txtDesc.setText(getMessage(getContext(), "APP_Desc_colon"));
        }
        txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) + 2);
        WebView txtDescription = (WebView) getView().findViewById(R.id.txtDescription);

        TextView txtEventPoll = (TextView) getView().findViewById(R.id.txtEventPoll);

        TextView txtEventEmail = (TextView) getView().findViewById(R.id.txtEventEmail);
        TextView txtEventPhoneNo = (TextView) getView().findViewById(R.id.txtEventPhoneNo);
        TextView txtEventURL = (TextView) getView().findViewById(R.id.txtEventURL);

        TextView imgRegisterEvent = (TextView) getView().findViewById(R.id.imgRegisterEvent);
        TextView txtRegSuccess = (TextView) getView().findViewById(R.id.txtRegSuccess);
        txtRegSuccess.setTextColor(Constants.Eventbrandcolor);

        txtEventName1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) + 7);
        txtEventDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
        imgRegisterEvent.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) + 2);
        txtRegSuccess.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) + 2);
        txtEventCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) - 1);
        txtOpenMap.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) - 1);
        txtHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) - 1);
        txtContactUs.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) - 1);

        txtEventEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) - 1);
        txtEventPhoneNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) - 1);
        txtEventURL.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) - 1);
        txtMoreInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) + 1);
        txtOpenMap.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowMap(getAddress(Event));
            }
        });
        txtOpenMap.setOnLongClickListener(this);

        // A nonzero POLL_SURVEY_ID takes precedence over EVENT_EVAL_URL. In both branches the
        // entry is shown only when MEET_TYPE is "NONE", but the click listener is attached either
        // way.
        if (Event != null) {
            if (CommonFunctions.HasValue("" + Event.POLL_SURVEY_ID) && Event.POLL_SURVEY_ID != 0) {
                if (Event.MEET_TYPE.equalsIgnoreCase("NONE"))
                    txtEventPoll.setVisibility(View.VISIBLE);
                else
                    txtEventPoll.setVisibility(View.GONE);
                txtEventPoll.setOnClickListener(this);
                // The saved POLL_COMPLETED flag picks between the greyed "completed" label and the
                // active label.
                if (!Event.POLL_COMPLETED)
                    updatePollTxt(false);
                else
                    updatePollTxt(true);
            } else if (CommonFunctions.HasValue(Event.EVENT_EVAL_URL)) {

                if (Event.MEET_TYPE.equalsIgnoreCase("NONE"))
                    txtEventPoll.setVisibility(View.VISIBLE);
                else
                    txtEventPoll.setVisibility(View.GONE);
                txtEventPoll.setOnClickListener(this);
                // A URL evaluation has no stored completion flag here, so it always starts active.
                updatePollTxt(false);
            }

            // Stores the registration state and meeting code in shared preferences for other
            // screens.
            AppSharedPref.putBoolean("isREGInEvent", Event.IS_REG);
            AppSharedPref.putString("EventCode", Event.MEETING_CODE);

            txtEventName1.setText(Event.TITLE);
            // Both ends are formatted with the user's current date format and joined with " - ".
            txtEventDate.setText(CommonFunctions.convertDateToString(getCurrentDateFormat(), Event.BEGIN_DATE) + " - " + CommonFunctions.convertDateToString(getCurrentDateFormat(), Event.END_DATE));
            setText(getAddress(Event), txtEventCity, getView().findViewById(R.id.llEventCity));
            setText(Event.EMAIL, txtEventEmail);
            setText(Event.PHONE, txtEventPhoneNo);
            setText(Event.WEBSITE, txtEventURL);

            // The contact section is hidden only when email, phone and website are all empty.
            if (!CommonFunctions.HasValue(Event.EMAIL) && !CommonFunctions.HasValue(Event.PHONE) && !CommonFunctions.HasValue(Event.WEBSITE))
                llContactUs.setVisibility(View.GONE);
            else
                llContactUs.setVisibility(View.VISIBLE);

            GetDrawable(R.drawable.event_share, brandcolor);
            GetDrawable(R.drawable.ic_event_registered, getColor(R.color.textLabel));
            GetDrawable(R.drawable.calender_add, brandcolor);
            GetDrawable(R.drawable.ic_map_pin_border, getColor(R.color.textColor));
            GetDrawable(R.drawable.ic_email_border, getColor(R.color.textColor));
            GetDrawable(R.drawable.ic_phone_border, getColor(R.color.textColor));
            GetDrawable(R.drawable.ic_website_border, getColor(R.color.textColor));
            GetDrawable(R.drawable.ic_calendar_event, getColor(R.color.textColor));

            // Links inside the description go through the app's WebView client, built with the
            // user's ENID.
            txtDescription.setWebViewClient(new ApplicationWebViewClient(GetUserENID(), false));

            // The HTML is loaded with a null base URL and "about:blank" as the history URL;
            // without a description the WebView stays empty.
            if (CommonFunctions.HasValue(Event.DESCRIPTION))
                txtDescription.loadDataWithBaseURL(null, Event.DESCRIPTION, "text/html", "utf-8", "about:blank");

            // The event image is used first, then the organization logo. If neither has a value,
            // no image load starts and the view keeps its layout default.
            String strImg = null;
            if (!CommonFunctions.HasValue(Event.MEET_IMAGE)) {
                OrganizationInfo orgInfo = getCurrentOrganisazion();
                if (orgInfo != null) {
                    if (CommonFunctions.HasValue(orgInfo.Org_Logo)) {
                        strImg = orgInfo.Org_Logo;
                    }
                }
            } else
                strImg = Event.MEET_IMAGE;

            if (CommonFunctions.HasValue(strImg))
                imageLoader.displayImage(strImg, imgImage, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    // A portrait or square image is scaled to the free height: screen height minus
                    // header, footer, one dashboard tile (screen width / columns) and three dp_20
                    // margins. For example, 1080px wide with 3 columns gives a 360px tile; with
                    // 1600px free and 180px of margin the target is 1060px. A landscape image is
                    // scaled to the full screen width and stretched with FIT_XY.
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        view.setBackgroundColor(Color.WHITE);
                        int screenWidth = getScreenWidth();
                        int screenHeight = getScreenHeight() - getFooterHeight() - getHeaderHeight();
                        int cols = CommonFunctions.getDashboardCols(getContext());
                        int itemHeight = screenWidth / cols;

                        int imgWidth = loadedImage.getWidth();
                        int imgHeight = loadedImage.getHeight();

                        Bitmap myBitmap;

                        if (imgHeight >= imgWidth) {
                            int margin = (int) getResources().getDimension(R.dimen.dp_20) * 3;
                            myBitmap = CommonFunctions.fullHeightImage(loadedImage, screenHeight - itemHeight - margin);
                            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        } else {
                            myBitmap = CommonFunctions.fullWidthImage(loadedImage, screenWidth);
                            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        ((ImageView) view).setImageBitmap(myBitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            // The register button always gets the enabled brand-colour background; its visibility
            // is decided below.
            SetBackground(true, imgRegisterEvent);

            imgRegisterEvent.setText(getMessage(getContext(), "APP_Register"));
            // Registered only counts when a user is logged in. In that case the button is hidden
            // (its text still changes to View Badge) and the "Registered" label is shown instead.
            // Otherwise the button is hidden only for past events.
            if (Event.IS_REG && CommonFunctions.HasValue(GetUserID())) {
                imgRegisterEvent.setText(getMessage(getContext(), "APP_View_Badge"));
                imgRegisterEvent.setVisibility(View.GONE);
                txtRegSuccess.setText(getMessage(getContext(), "APP_Registered_colon"));
                txtRegSuccess.setVisibility(View.VISIBLE);
            } else {
                if (Event.IS_PAST)
                    imgRegisterEvent.setVisibility(View.GONE);
                else
                    imgRegisterEvent.setVisibility(View.VISIBLE);

                txtRegSuccess.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a multi-line address from the non-empty parts, adding separators only between parts
     * that exist. With ADDRESS_1 "1 Main St", CITY "Springfield", ZIP "12345" and COUNTRY "USA" it
     * yields "1 Main St,\nSpringfield - 12345\nUSA". A null event or all-empty fields give "".
     */
    public String getAddress(NewEventInfo event) {
        String address = "";
        if (event != null) {
            if (CommonFunctions.HasValue(event.ADDRESS_1))
                address += event.ADDRESS_1;

            if (CommonFunctions.HasValue(event.ADDRESS_2)) {
                if (CommonFunctions.HasValue(address))
                    address += ",\n";
                address += event.ADDRESS_2;
            }

            // City, state and zip share one line: ", " goes between city and state, and " - " goes
            // before the zip when either of them is present.
            if (CommonFunctions.HasValue(event.CITY) || CommonFunctions.HasValue(event.STATE_PROVINCE) || CommonFunctions.HasValue(event.ZIP)) {
                if (CommonFunctions.HasValue(address))
                    address += ",\n";

                if (CommonFunctions.HasValue(event.CITY))
                    address += event.CITY;

                if (CommonFunctions.HasValue(event.STATE_PROVINCE)) {
                    if (CommonFunctions.HasValue(event.CITY))
                        address += ", ";
                    address += event.STATE_PROVINCE;
                }

                if (CommonFunctions.HasValue(event.ZIP)) {
                    if (CommonFunctions.HasValue(event.CITY) || CommonFunctions.HasValue(event.STATE_PROVINCE)) {
                        address += " - ";
                    }
                    address += event.ZIP;
                }
            }


            if (CommonFunctions.HasValue(event.COUNTRY)) {
                if (CommonFunctions.HasValue(address))
                    address += "\n";
                address += event.COUNTRY;
            }
        }

        return address;
    }

    @Override
    public void goNxt() {
        super.goNxt();
        goEventBind();
    }

    @Override
    public void performOncreate() {

    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.txtEventCity:
            case R.id.txtOpenMap:
                showAddressDialog(Event.TITLE, "", "", getAddress(Event), "");
                break;

            default:
                break;
        }
        // Returning true consumes the long press, so on release the ordinary click listener does
        // not open the map as well.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgEditEvent:
            case R.id.txtEditEvent:

                // Calendar permission is checked only when an event exists. Without permission a
                // request is made and the insert is retried from PerformCalendarPermissionGrant
                // once it is granted.
                if (Event != null) {
                    if (!CommonActivity.isCalendarGranted()) {
                        // requesting calendar persmission
                        requestCalenderPermission();
                        return;
                    }
                }
                saveNativeCalendar();

                break;
            case R.id.imgMap:
                // Uses the address text currently shown in txtEventCity, whereas the Open Map link
                // rebuilds it with getAddress.
                ShowMap(txtEventCity.getText().toString());
                break;
            case R.id.imgRegisterEvent: {
                // Without a logged-in user the login screen opens for a result; onActivityResult
                // then reloads the data through GetInfo.
                if (!CommonFunctions.HasValue(GetUserID()))
                    startLoginActivityForResult();
                else {
                    // Unregistered users go to MEETING_URL in the in-app browser, or see an alert
                    // if it is empty. Registered users get the QR code badge screen.
                    if (!Event.IS_REG) {
                        String Url = Event.MEETING_URL;
                        if (CommonFunctions.HasValue(Url)) {
                            SendAnalytic("Register", "", "");

                            openURLInWebView(Url);
                        } else {
                            ShowAlert(getMessage(getContext(), "noRegisterlink"));
                        }
                    } else if (Event.IS_REG) {
                        startActivity(new Intent(getContext(), ShowQRCode.class));
                    }
                }
            }
            break;
            case R.id.llShare:
                share();
                break;
            case R.id.txtEventPoll: {
                // Login comes first, then an external evaluation URL if set. Otherwise the survey
                // is validated with the server before the poll screen opens.
                if (!CommonFunctions.HasValue(GetUserID()))
                    startLoginActivityForResult();
                else if (CommonFunctions.HasValue(Event.EVENT_EVAL_URL))
                    openURLInWebView(Event.EVENT_EVAL_URL);
                else {
                    WSResponce WS = new WSResponce(getContext());
                    // A POST to the /GetData endpoint; the reply is delivered to runValidation.
                    WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runValidation, WSResponce.METHOD_POST);
                    String param = CommonFunctions.getEvalValidParam(GetEventCode(), "", String.valueOf(Event.POLL_SURVEY_ID));

                    // The body is built from the EvalValidation resource template and the event
                    // code plus survey id parameter.
                    String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.EvalValidation, this), "", param);
                    wrSession.AddParameters("request body", requestBody);
                    wrSession.SetUploadJsonResponce(true);

                    WS.AddRequest(wrSession);
                    WS.Start();
                }
            }
            break;
            case R.id.txtEventURL:
                // Opens exactly the URL text shown in the view.
                openURLInWebView(((TextView) v).getText().toString());
                break;
            case R.id.txtMoreInfo:
                // Opens UD_FIELD5 in the in-app browser with the localized More Info title.
                openURLInWebView(Event.UD_FIELD5, getMessage(getContext(), "APP_More_Info"));
                break;
            default:
                break;
        }
    }

    @Override
    public void PerformCalendarPermissionGrant() {
        // Called after calendar permission is granted. The insert runs only while the fragment
        // still has a context.
        super.PerformCalendarPermissionGrant();
        if (getContext() != null)
            saveNativeCalendar();
    }

    public void share() {
        // Item positions map to actions: 0 Facebook, 1 Twitter, 2 email.
        final CharSequence[] items = {getMessage(getContext(), "APP_Facebook"), getMessage(getContext(), "APP_Twitter"), getMessage(getContext(), "APP_Email")};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getMessage(getContext(), "APP_Share_On"));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0)
                    ShareFB();
                else if (item == 1) {
                    try {
                        // The title is URL-encoded for the tweet intent's text parameter. The
                        // catch is required by the encode signature.
                        Twitter_Dialog td = new Twitter_Dialog(getContext(), "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(Event.TITLE, "UTF-8"));
                        td.show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (item == 2) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, Event.TITLE);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, Event.TITLE + ".\n\n Shared from the " + Constants.Org_Prefix + " Mobile App: " + getOrg("APP_SHARE_URL"));
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                }
            }
        });
        builder.create();
        // Opens the system share sheet with the event title and the organization's share URL as
        // plain text.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, Event.TITLE);
        sendIntent.putExtra(Intent.EXTRA_TEXT, Event.TITLE + ".\n\n Shared from the " + Constants.Org_Prefix + " Mobile App: " + getOrg("APP_SHARE_URL"));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    /**
     * Opens the calendar app's event editor, prefilled, through ACTION_EDIT with the event MIME
     * type. Times are epoch milliseconds, given under both the dtstart and beginTime style keys,
     * and the device's default time zone is used. The HTML description is turned into styled text.
     */
    public void saveNativeCalendar() {

        try {
            Calendar cal = Calendar.getInstance();
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("dtstart", Event.BEGIN_DATE.getTime());
            intent.putExtra("dtend", Event.END_DATE.getTime());
            intent.putExtra("beginTime", Event.BEGIN_DATE.getTime());
            intent.putExtra("endTime", Event.END_DATE.getTime());
            intent.putExtra("lastDate", Event.END_DATE.getTime());
            intent.putExtra("title", Event.TITLE);
            intent.putExtra("description", Html.fromHtml(Event.DESCRIPTION));
            intent.putExtra("eventLocation", getAddress(Event));
            intent.putExtra("eventTimezone", cal.getTimeZone().getID());
            startActivity(intent);
        } catch (Exception ex) {

        }
    }

    /**
     * Handles the poll validation reply in the Response field. An empty reply is ignored.
     * ERROR_CODE "0" opens the Feedback poll for a result, and a successful result marks the poll
     * completed in onActivityResult.
     */
    RunnableResponce runValidation = new RunnableResponce() {

        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                String ERROR_CODE = CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE");
                String ERROR_MSG = CommonFunctions.GetFieldFromXML(Response, "ERROR_MSG");
                if (ERROR_CODE.equals("0")) { // valid answer
                    Intent intent = new Intent(getContext(), Feedback.class);
                    intent.putExtra("SurveyID", Event != null ? String.valueOf(Event.POLL_SURVEY_ID) : "");
                    intent.putExtra("SessionCode", "");
                    intent.putExtra("IS_Poll", true);
                    startActivityForResult(intent, Constants.Feedback);
                } else {
                    // ERROR_MSG is used as a message key and shown localized. The already-answered
                    // key also greys out the entry and stores completion.
                    ShowAlert(getMessage(getContext(), ERROR_MSG));
                    if (ERROR_MSG.equalsIgnoreCase("SPAPP_POLL_VALID_ERR")) { // Already answered
                        updatePollTxt(true);
                        updatePollStatus();
                    }
                }
            }
        }
    };

    /**
     * Completed shows the completed label, makes the entry non-clickable and greys its text;
     * otherwise it restores the active label, click and colour.
     */
    private void updatePollTxt(boolean isCompleted) {
        TextView txtEventPoll = (TextView) getView().findViewById(R.id.txtEventPoll);
        if (isCompleted) {
            txtEventPoll.setText(getMessage(getContext(), "APP_Eval_Comp"));
            txtEventPoll.setClickable(false);
            txtEventPoll.setTextColor(getResources().getColor(R.color.ignoredisabled));
        } else {
            txtEventPoll.setText(getMessage(getContext(), "APP_Event_Eval"));
            txtEventPoll.setClickable(true);
            txtEventPoll.setTextColor(getResources().getColor(R.color.textLabel));
        }
    }

    /**
     * Adds the POLL_COMPLETED column first if the local table lacks it, because the update writes
     * that column. It then sets it to 1 for this meeting code and closes the parser.
     */
    private void updatePollStatus() {
        NewEventInfoParser sd = new NewEventInfoParser(getContext());
        boolean isColumnExist = sd.field_exists(sd.tblTable, "POLL_COMPLETED");
        if (!isColumnExist)
            sd.addColumn("POLL_COMPLETED");
        sd.updatePollStatus(1, Event.MEETING_CODE);
        sd.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished poll marks completion both on screen and in local storage.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.Feedback) {
            updatePollTxt(true);
            updatePollStatus();
        } else if ((requestCode == Constants.Login || requestCode == Constants.Logout) && resultCode == Activity.RESULT_OK) {
            GetInfo(getContext(), true);
        }
    }

    /**
     * Gives the view a rounded background with 5dp corners, in the event brand colour when enabled
     * or grey when disabled, and sets the view's enabled state to match.
     */
    private void SetBackground(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(isEnabled ? Constants.Eventbrandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel((float) 5, getContext()));
        // setBackground needs API 16; older versions use the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16)
            v.setBackground(gdDefault);
        else
            v.setBackgroundDrawable(gdDefault);
        v.setEnabled(isEnabled);
    }
}
