/*
 * Shows the event dashboard as a grid of square tiles, one for each EventMoreDetail passed in the
 * fragment arguments, and routes each tap by the item's Type. A tap may push a detail fragment,
 * start an activity, send a web service request or run a local action such as emailing notes or
 * copying the user's sessions into the device calendar. onCreateView loads the list and the event
 * info, and onViewCreated then attaches the adapter that reads both. Tap handlers set
 * inEventMoreDetail so that event buttons and ads are hidden afterwards, and a BACK presentation
 * resets the map, LastID and header. The evaluation tile runs a chain: validation request,
 * runValidation, the Feedback activity, onActivityResult, then updatePollStatus and a grid
 * refresh.
 */
package com.fenvario.mobile.Events;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.EventSessionDB;
import com.fenvario.mobile.Databases.ExhibitorDB;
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
import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.bean.NewEventInfo;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.AutoResizeTextView;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.MapMarker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DashboardPageFragment extends BaseEventDetailFragment {

    private final String TAG = DashboardPageFragment.class.getSimpleName();
    /**
     * Holds the map fragment opened from the MAPS tile. run builds a new one only while this is
     * null, and a BACK presentation clears it.
     */
    private MapMarker map;
    /**
     * Keeps the MAPS tile title from the tap until the asynchronous response reaches run, which
     * uses it as the map header.
     */
    private String strHeader;
    /**
     * Starts empty so getItemCount returns 0 when no arguments were set. onCreateView replaces it
     * with the "DataList" argument.
     */
    private ArrayList<EventMoreDetail> eventMoreList = new ArrayList<>();
    /**
     * Loaded in onCreateView, before the adapter exists. bind, ShowDetail and the evaluation flow
     * read it, and updatePollStatus sets its POLL_COMPLETED.
     */
    private NewEventInfo newEventInfo;
    /**
     * Set to true by tap branches that open a detail view. Nothing in this class sets it back to
     * false, so once any such branch has run, every later tap also runs the hide steps at the end
     * of the click handler.
     */
    private boolean inEventMoreDetail = false;
    private RecyclerView rvEventMore;
    final int callbackId = 42;
    private EventMoreRecyclerAdapter rAdapter;
    /**
     * Used only by emailNotes, which opens, closes and then clears it. addToCalenderClick declares
     * a local with the same name instead.
     */
    EventSessionDB sp;
    /**
     * Kept in a field so the membership dialog's OK listener can still read the join address when
     * it runs after the tap handler has returned.
     */
    private String JoinUrl;
    private LayoutInflater inflater;


    /**
     * Stores the list under "DataList", the key onCreateView reads back, on this same instance and
     * returns it. It must be called before the fragment is added, because an active fragment
     * cannot take new arguments.
     */
    public DashboardPageFragment newInstance(ArrayList<EventMoreDetail> eventMoreList) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("DataList", eventMoreList);
        this.setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;

        // Inflating with a null parent means the root's XML layout parameters are not resolved
        // against the container.
        View v = inflater.inflate(R.layout.dashboard_page_fragment, null);

        // Ads are switched off while the dashboard shows; ShowDetail and a BACK presentation set
        // the same flag again.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        if (getArguments() != null) {
            this.eventMoreList = (ArrayList<EventMoreDetail>) getArguments().getSerializable("DataList");
        }
        // Set Header Title
        Header = getMessage(getContext(), "APP_Dashboard");

        // When another fragment is on top of the tab stack, its header is reused instead of the
        // dashboard title. That fragment must be a MainFragment, or the cast throws.
        if (!(getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof EventDashboardFragment)) {
            Header = ((MainFragment) getHomeInstance().mTabStacker.getCurrentTopFragment()).Header;
        }


        // Must be loaded here, before onViewCreated creates the adapter, because bind reads
        // POLL_COMPLETED from it.
        newEventInfo = getEventInfo();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvEventMore = view.findViewById(R.id.rvEventMore);
        rAdapter = new EventMoreRecyclerAdapter(getContext());
        // Uses the same column count as the adapter's cell width calculation, so the square tiles
        // fill each row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), CommonFunctions.getDashboardCols(getContext()));
        rvEventMore.setLayoutManager(gridLayoutManager);
        rvEventMore.setAdapter(rAdapter);
    }

    /**
     * Marks the evaluation as done both in the database, keyed by the event's MEETING_CODE, and in
     * memory. Callers then call notifyDataSetChanged so bind shows the completed icon and text
     * without reloading.
     */
    private void updatePollStatus() {
        // update in db
        NewEventInfoParser sd = new NewEventInfoParser(getContext());
        // Databases created without the POLL_COMPLETED column get it added first, so the update
        // that follows has a column to write.
        boolean isColumnExist = sd.field_exists(sd.tblTable, "POLL_COMPLETED");
        if (!isColumnExist) {
            sd.addColumn("POLL_COMPLETED");
        }
        sd.updatePollStatus(1, newEventInfo.MEETING_CODE);
        sd.close();
        // update the object
        newEventInfo.POLL_COMPLETED = true;
    }

    /**
     * Returns true only when a user ID exists and that user's record has IS_STAFF set. With no
     * user ID, or if the lookup throws, for example on a missing record, it returns false.
     */
    public boolean isStaff() {
        boolean staff = false;
        try {
            if (CommonFunctions.HasValue(GetUserID())) {
                UserInfoParser parser = new UserInfoParser(getContext());
                UserInfo info = parser.getUserFromID(GetUserID());
                staff = info.IS_STAFF;
                parser.close();
            }
        } catch (Exception e) {

        }
        return staff;
    }

    /**
     * Gives staff a choice for the smart scan tile: the check-in button opens the session list
     * scanner and the general button opens the plain QR scanner. The flag is set inside these
     * button handlers, which run after the tile's click handler has already tested it.
     */
    private void showStaffAlert(final String header) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String title = getMessage(getContext(), "alertTitle");
        if (CommonFunctions.HasValue(title)) {
            builder.setTitle(title);
        }

        builder.setPositiveButton(getMessage(getContext(), "APP_CheckIn"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                inEventMoreDetail = true;
                ShowDetailView(new QrSessionList().newinstance(header), header);

            }
        });

        builder.setNegativeButton(getMessage(getContext(), "APP_General"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                inEventMoreDetail = true;
                ShowDetailView(new QrCodeSS(), header);
            }
        });
        builder.setMessage(getMessage(getContext(), "APP_StaffAlert"));
        builder.show();


    }

    /**
     * "2" shows the item's own content: its URL when that contains "http", otherwise its Contents
     * HTML. "1" builds a directions link from the event address. Any other value leaves Data
     * empty. The result always opens in ShowWebViewActivity, titled with the item's title.
     */
    void ShowDetail(String SelectedItem, EventMoreDetail eventMore) {
        String Data = "";
        if (SelectedItem.equals("2")) {
            if (CommonFunctions.HasValue(eventMore.URL) && eventMore.URL.contains("http")) {
                // Placeholders are replaced in eventMore.URL itself, so the stored item keeps the
                // substituted URL. For example, "...?u=[ENID]&e=E_V_E_N_T_I_D" with ENID 77 and
                // event code 5 becomes "...?u=77&e=5".
                eventMore.URL = eventMore.URL.replace("[ENID]", GetUserENID());
                eventMore.URL = eventMore.URL.replace("U_S_E_R_I_D", GetUserENID());
                eventMore.URL = eventMore.URL.replace("E_V_E_N_T_I_D", "" + GetEventCode());
                Data = eventMore.URL;
            } else {
                Data = eventMore.Contents;
            }

        } else if (SelectedItem.equals("1")) {
            // events direction
            Data = "<a href=\"disMap://"
                    + getAddressForMap(newEventInfo) + "\">"
                    + " <span style=\"font-family: Arial, Verdana, Helvetica, sans-serif, Calibri; font-size: 16px; line-height: 22px; text-align: left; \"><b style=\"margin: 0px; padding: 0px; \">"
                    + (CommonFunctions.HasValue(newEventInfo.ADDRESS_1) ? newEventInfo.ADDRESS_1 : "")
                    + "</b></span><span style=\"font-family: Arial, Verdana, Helvetica, sans-serif, Calibri; font-size: 16px; line-height: 22px; text-align: left; \"><br/> "
                    + (CommonFunctions.HasValue(newEventInfo.CITY) ? newEventInfo.CITY : "")
                    + ((CommonFunctions.HasValue(newEventInfo.STATE_PROVINCE)) ? (", " + newEventInfo.STATE_PROVINCE + "<br/> ") : "")
                    + (CommonFunctions.HasValue(newEventInfo.COUNTRY) ? newEventInfo.COUNTRY : "") + "<br/> "
                    + (CommonFunctions.HasValue(newEventInfo.ZIP) ? newEventInfo.ZIP : "")
                    + "</a>";

        }
        ShowWebViewActivity sd = new ShowWebViewActivity().newInstance(Data, eventMore.Title);

        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        trackView("Event More Details - " + GetEventCode());
        ShowDetailView(sd, eventMore.Title);

    }

    /**
     * Joins each non-empty part in the order address, city, state, country, zip, putting ", " only
     * between parts. An empty ADDRESS_1 with CITY "Austin" and COUNTRY "USA" gives "Austin, USA",
     * and no parts gives "".
     */
    private String getAddressForMap(NewEventInfo event) {
        String address = "";
        if (CommonFunctions.HasValue(event.ADDRESS_1)) {
            address = event.ADDRESS_1;
        }
        if (CommonFunctions.HasValue(event.CITY)) {
            address = ((CommonFunctions.HasValue(address)) ? (address + ", ") : "") + event.CITY;
        }
        if (CommonFunctions.HasValue(event.STATE_PROVINCE)) {
            address = ((CommonFunctions.HasValue(address)) ? (address + ", ") : "") + event.STATE_PROVINCE;
        }
        if (CommonFunctions.HasValue(event.COUNTRY)) {
            address = ((CommonFunctions.HasValue(address)) ? (address + ", ") : "") + event.COUNTRY;
        }
        if (CommonFunctions.HasValue(event.ZIP)) {
            address = ((CommonFunctions.HasValue(address)) ? (address + ", ") : "") + event.ZIP;
        }
        return address;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A completed evaluation from the Feedback activity marks the poll done and redraws the
        // tiles so the evaluation tile switches state.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.Feedback) {
            updatePollStatus();
            rAdapter.notifyDataSetChanged();
        } else if (requestCode == Constants.RESULT_LOAD_IMAGE || requestCode == Constants.CAMERA_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
            getHomeInstance().mTabStacker.getCurrentTopFragment().onActivityResult(requestCode, resultCode, data);
        } else if ((requestCode == Constants.Login || requestCode == Constants.Logout) && resultCode == Activity.RESULT_OK) {
            getHomeInstance().mTabStacker.getCurrentTopFragment().onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Used for tiles whose icon is loaded from a URL. If the bitmap contains any pixel exactly
     * equal to Color.TRANSPARENT, the image is treated as an icon with a transparent background
     * and tinted white with SRC_IN, so only its shape shows on the brand-colored tile. Fully
     * opaque images are shown untinted.
     */
    private ImageLoadingListener overrideColorImage = new ImageLoadingListener() {


        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            try {
                if (bitmap != null) {
                    boolean hasalpha = false;
                    // The scan stops at the first transparent pixel. On an opaque image it calls
                    // getPixel width × height times, for example 40,000 calls for 200 × 200.
                    outerloop:
                    for (int x = 0; x < bitmap.getWidth(); x++) {
                        for (int y = 0; y < bitmap.getHeight(); y++) {
                            if (bitmap.getPixel(x, y) == Color.TRANSPARENT) {
                                hasalpha = true;
                                break outerloop;
                            }
                        }
                    }
                    BitmapDrawable mDrawable = new BitmapDrawable(getContext().getResources(), bitmap);
                    if (hasalpha) {
                        mDrawable.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_IN);
                    }
                    ((ImageView) view).setImageDrawable(mDrawable);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.no_img);
                }
            } catch (Exception ex) {
                // do nothing
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

    };


    /**
     * Binds eventMoreList into square tiles. The tile size is computed once in the constructor and
     * applied in each holder's constructor.
     */
    private class EventMoreRecyclerAdapter extends RecyclerView.Adapter<EventMoreRecyclerAdapter.EventMoreViewHolder> {
        private int cellWidth;
        private int whiteColor;

        public EventMoreRecyclerAdapter(Context mContext) {
            // The cell side is the screen width minus 60dp, divided by the column count, minus
            // 10dp. If those dp values convert to 180px and 30px on a 1080px screen with 3
            // columns, that is (1080 − 180) / 3 − 30 = 270px.
            int screenWidth = getScreenWidth() - (CommonFunctions.convertDpToPixel(60, getContext()));
            cellWidth = screenWidth / CommonFunctions.getDashboardCols(getContext());
            cellWidth = cellWidth - CommonFunctions.convertDpToPixel(10, getContext());
            // White is the tint for the built-in tile icons handed to GetDrawable in bind.
            whiteColor = getResources().getColor(android.R.color.white);
        }

        @Override
        public EventMoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_dashboard_item, parent, false);
            return new EventMoreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EventMoreViewHolder holder, int position) {
            holder.bind(position);
        }

        public Object getItem(int arg0) {
            return eventMoreList.get(arg0);
        }

        @Override
        public int getItemCount() {
            return eventMoreList.size();
        }

        class EventMoreViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            ImageView imgMoreImage;
            AutoResizeTextView txtMoreTitle;
            ImageView imgLock;
            RelativeLayout linearLayout1;

            /**
             * Each new holder makes its container a cellWidth square with an enabled brand-colored
             * rounded background. The container's layout params must be LinearLayout.LayoutParams,
             * or the cast throws.
             */
            public EventMoreViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                imgMoreImage = itemView.findViewById(R.id.imgMoreImage);
                txtMoreTitle = itemView.findViewById(R.id.txtMoreTitle);
                imgLock = itemView.findViewById(R.id.imgLock);
                linearLayout1 = itemView.findViewById(R.id.linearLayout1);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout1.getLayoutParams();
                params.width = cellWidth;
                params.height = cellWidth;
                linearLayout1.setLayoutParams(params);
                SetBackground(true, linearLayout1);
            }

            /**
             * Sets the title, size and brand color, chooses the icon and shows the lock for
             * secured items. It then stores the item as the view's tag for the click handler and
             * hides the last separator on phones.
             */
            void bind(int position) {
                try {
                    EventMoreDetail eventMore = (EventMoreDetail) getItem(position);
                    txtMoreTitle.setTag("donotchangefont");
                    txtMoreTitle.setText(eventMore.Title);
                    // Tablets use the tablet font size; phones use the normal size minus 2sp.
                    txtMoreTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize - 2);
                    txtMoreTitle.setTextColor(brandcolor);

                    // An ImageResource of -1 means the icon comes from the Image URL through the
                    // image loader. Any other value is a drawable resource. The EVENT_EVAL check
                    // is reached only for resource icons.
                    if (eventMore.ImageResource == -1) {
                        imageLoader.displayImage(eventMore.Image, imgMoreImage, options, overrideColorImage);
                    } else if (eventMore.Type.equalsIgnoreCase("EVENT_EVAL")) {
                        // The evaluation tile's icon and title depend on POLL_COMPLETED, not on
                        // the item's own title. This is why updatePollStatus callers refresh the
                        // adapter.
                        if (newEventInfo.POLL_COMPLETED) {
                            imgMoreImage.setImageDrawable(
                                    GetDrawable(R.drawable.ic_event_registered, whiteColor).mutate());
                            txtMoreTitle.setTextColor(brandcolor);
                            txtMoreTitle.setText(getMessage(getContext(), "APP_Eval_Comp"));
                        } else {
                            imgMoreImage.setImageDrawable(GetDrawable(eventMore.ImageResource, whiteColor).mutate());
                            txtMoreTitle.setTextColor(brandcolor);
                            txtMoreTitle.setText(getMessage(getContext(), "APP_Event_Eval"));
                        }

                    } else {
                        imgMoreImage.setImageDrawable(GetDrawable(eventMore.ImageResource, whiteColor).mutate());
                    }

                    // Items above security level 1 show a lock. INVISIBLE keeps the lock's space
                    // so the layout does not shift between tiles.
                    if (eventMore.Security > 1) {
                        imgLock.setVisibility(View.VISIBLE);
                    } else {
                        imgLock.setVisibility(View.INVISIBLE);
                    }

                    // The click handler reads the item from the tapped view's tag rather than from
                    // the captured position.
                    itemView.setTag(eventMore);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            EventMoreDetail event = (EventMoreDetail) v.getTag();

                            // SubCode is set before dispatch so any detail view opened below can
                            // use the tapped item's value.
                            SubCode = getSubCodeValue(event, event.ID);
                            // Types are tested in order, and the security checks further down are
                            // reached only by types not matched here, including TRAVEL_INFO items
                            // that have a URL or Contents. A locked item of a listed type, such as
                            // SPEAKERS, therefore opens without a security check.
                            if (event.Type.equalsIgnoreCase("INFORMATION")) {
                                EventInfoActivity eventInfo = new EventInfoActivity();
                                eventInfo.Header = event.Title;
                                inEventMoreDetail = true;
                                ShowDetailView(eventInfo, event.Title);
                            } else if (event.Type.equalsIgnoreCase("BADGE")) {
                                startActivity(new Intent(getContext(), ShowQRCode.class));
                            } else if (event.Type.equalsIgnoreCase("FLOORPLAN")) {
                                performFloorMapClick(false, true);
                            } else if (event.Type.equalsIgnoreCase("EVENT_EVAL")) {
                                // The evaluation needs a logged-in user. Validation runs on the
                                // server first, and runValidation decides whether to open the
                                // survey.
                                if (!newEventInfo.POLL_COMPLETED) {

                                    if (!CommonFunctions.HasValue(GetUserID())) {
                                        startLoginActivityForResult();
                                    } else {

                                        WSResponce WS = new WSResponce(getContext());
                                        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", runValidation, WSResponce.METHOD_POST);
                                        // The survey ID comes from the event info, and the session
                                        // argument is left empty because this evaluation covers
                                        // the whole event.
                                        String param = CommonFunctions.getEvalValidParam(GetEventCode(), "", String.valueOf(newEventInfo.POLL_SURVEY_ID));
                                        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.EvalValidation, DashboardPageFragment.this), "", param);
                                        wrSession.AddParameters("request body", requestBody);
                                        wrSession.SetUploadJsonResponce(true);
                                        WS.AddRequest(wrSession);
                                        WS.Start();
                                    }
                                } else {
                                    ShowAlert(getMessage(getContext(), "APP_EVAL_COMPLETED"));
                                }

                            } else if (event.Type.equalsIgnoreCase("ATTENDEES")) {
                                if (!CommonFunctions.HasValue(GetUserID())) {
                                    startLoginActivityForResult();
                                } else {
                                    // Logged-in users who are not registered for the event get an
                                    // alert instead of the attendee list.
                                    if (isREGInEvent()) {
                                        inEventMoreDetail = true;
                                        AttendeesActivity att = new AttendeesActivity();
                                        att.Header = event.Title;
                                        inEventMoreDetail = true;
                                        ShowDetailView(att, event.Title);
                                    } else {
                                        ShowAlert(getMessage(getContext(), "NotRegInSession"));
                                    }
                                }

                            } else if (event.Type.equalsIgnoreCase("MAPS")) {
                                // The flag and header are set before the asynchronous request,
                                // because run opens the map later using strHeader.
                                inEventMoreDetail = true;
                                strHeader = event.Title;

                                WSResponce WS = new WSResponce(getContext());
                                WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", run, WSResponce.METHOD_POST);
                                String param = CommonFunctions.getMeetingParam(GetEventCode());
                                String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetMoreAddress), "", param);
                                wrSession.AddParameters("request body", requestBody);
                                wrSession.SetUploadJsonResponce(true);
                                WS.AddRequest(wrSession);
                                WS.Start();


                            } else if (event.Type.equalsIgnoreCase("SMART_SCAN")) {
                                if (!CommonFunctions.HasValue(GetUserID())) {
                                    startLoginActivityForResult();
                                } else {
                                    // Staff choose between check-in and general scanning; other
                                    // users go straight to the QR scanner.
                                    if (isStaff()) {
                                        showStaffAlert(event.Title);
                                    } else {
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

                            } else if (event.Type.equalsIgnoreCase("SPEAKERS")) {
                                ShowDetailView(new SpeakersListActivity(), event.Title);
                            } else if (event.Type.equalsIgnoreCase("TRACKS")) {
                                ShowDetailView(new EventTrackActivity(), event.Title);
                            } else if (event.Type.equalsIgnoreCase("EVENT_SPONSORS")) {
                                inEventMoreDetail = true;
                                ShowDetailView(new SponsorListActivity(), event.Title);
                            } else if (event.Type.equalsIgnoreCase("TRAVEL_INFO")
                                    && !CommonFunctions.HasValue(event.URL) && !CommonFunctions.HasValue(event.Contents)) {
                                inEventMoreDetail = true;
                                ShowDetail("1", event);
                            } else if (event.Type.equalsIgnoreCase("EMAILNOTES")) {

                                emailNotes();

                            } else if (event.Type.equalsIgnoreCase("ADDTOCALENDER")) {
                                // Without calendar permission it requests it and returns, which
                                // also skips the hide steps below. PerformCalendarPermissionGrant
                                // resumes the action once permission is granted.
                                if (!CommonActivity.isCalendarGranted()) {
                                    requestCalenderPermission();
                                    return;
                                }
                                addToCalenderClick();

                            } else if (event.Security > 1 && GetUserSecurity() == 0) {
                                startLoginActivityForResult();
                            } else if (event.Security > 1 && event.Security > GetUserSecurity()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(getMessage(getContext(), "MemberAlert"));
                                // The host activity must be a HomeScreen, or the cast throws.
                                JoinUrl = ((HomeScreen) getContext()).getOrg("USER_JOIN_URL");
                                // A join URL containing "http" offers OK, which opens it in a
                                // browser with the ENID placeholders filled, and Cancel. Any other
                                // non-empty value is shown as the message text with no buttons.
                                // With no value, a generic members-only message with OK is shown.
                                if (CommonFunctions.HasValue(JoinUrl) && JoinUrl.contains("http")) {
                                    builder.setPositiveButton(getMessage(getContext(), "APP_OK"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            hideEventButtons();
                                            SendAnalytic("Join", "More", "");
                                            String Url = JoinUrl;
                                            Url = Url.replace("[ENID]", "" + GetUserENID());
                                            Url = Url.replace("U_S_E_R_I_D", "" + GetUserENID());
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
                                            startActivity(intent);
                                        }
                                    });

                                    builder.setNegativeButton(getMessage(getContext(), "APP_Cancel"), null);
                                    builder.setMessage(getMessage(getContext(), "joinMemberMsg"));
                                } else if (CommonFunctions.HasValue(JoinUrl)) {
                                    builder.setMessage(JoinUrl);
                                } else {
                                    builder.setMessage(getMessage(getContext(), "memberOnlyResource"));
                                    builder.setNeutralButton(getMessage(getContext(), "APP_OK"), null);
                                }
                                builder.show();

                            } else {
                                inEventMoreDetail = true;
                                ShowDetail("2", event);
                            }
                            // Runs whenever the flag is true, including when it stayed true from
                            // an earlier tap. LastID records the tapped item.
                            if (inEventMoreDetail) {
                                hideEventButtons();
                                hideAds();
                                LastID = event.ID;
                                hideAds();
                            }
                        }
                    });

                    // On phones the separator under the final tile is hidden.
                    if (!isTablet) {
                        if (position == eventMoreList.size() - 1) {
                            ((LinearLayout) itemView.findViewById(R.id.llSeperatorLine)).setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("test", e.toString());
                }
            }

        }

    }

    @Override
    public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
        super.onTabFragmentPresented(presentReason);
        // Returning from a detail view clears the map so the next MAPS response builds a fresh
        // one. It also clears LastID and restores the event buttons, header and ad setting. Other
        // present reasons only call the base method.
        if (presentReason == TabStacker.PresentReason.BACK) {
            map = null;
            LastID = "";
            toggleEventButtons();
            Header = getMessage(getContext(), "APP_Dashboard");
            setHeader(Header);
            AppSharedPref.putBoolean(AppSharedPref.showAdds, false);

            // On tablets the detail pane is hidden and the list pane is shown again at its reset
            // width.
            if (isTablet) {
                is5050View = false;
                HomeScreen.LLTabDetail.setVisibility(View.GONE);
                getHomeInstance().ResetListDetailWidth();
                HomeScreen.LLTabList.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Collects session notes and exhibitor notes into one HTML body, with four line breaks between
     * them only when session notes exist. It sends the body by email through a chooser, or shows
     * an alert when both are empty.
     */
    private void emailNotes() {

        sp = new EventSessionDB(getContext());
        String EmailBody = sp.EmailFromDatabase();
        sp.close();
        sp = null;
        if (CommonFunctions.HasValue(EmailBody)) {
            EmailBody += "<br/><br/><br/><br/>";
        }

        ExhibitorDB ep = new ExhibitorDB(getContext());
        EmailBody += ep.EmailFromDatabase();
        ep.close();

        if (CommonFunctions.HasValue(EmailBody)) {
            NewEventInfo event = getEventInfo();

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
            // The subject is the localized "notes for" text plus the event title. The body starts
            // with the bold title and the begin and end dates in the current date format.
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getMessage(getContext(), "APP_Notes_for") + " " + event.TITLE);
            String message = "<html><body><b>" + event.TITLE + "</b><br/>";
            message += CommonFunctions.convertDateToString(getCurrentDateFormat(), event.BEGIN_DATE) + " - "
                    + CommonFunctions.convertDateToString(getCurrentDateFormat(), event.END_DATE) + "<br/>";
            message = message + "<br/>" + EmailBody
                    + "</body></html>";
            // Both a rendered version and the raw HTML are attached, so mail apps that ignore
            // EXTRA_HTML_TEXT still get formatted text.
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
            emailIntent.putExtra(android.content.Intent.EXTRA_HTML_TEXT, message);

            startActivityForResult(Intent.createChooser(emailIntent, getMessage(getContext(), "APP_Send_mail_dots")), 20005);

        } else {
            ShowAlert(getMessage(getContext(), "NotesNotAvailable"));
        }

    }

    /**
     * Paints a rounded rectangle with a 5dp corner, brand color when enabled and gray otherwise.
     * It uses setBackground on API 16 and above and setBackgroundDrawable below, and applies the
     * same enabled state to the view.
     */
    private void SetBackground(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(isEnabled ? brandcolor : Color.parseColor("#999999")); //background
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, getContext()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }
        v.setEnabled(isEnabled);
    }

    @Override
    public void PerformCalendarPermissionGrant() {
        super.PerformCalendarPermissionGrant();
        // The grant can arrive after the fragment has been detached, when getContext is null and
        // the calendar work cannot run.
        if (getContext() != null) {
            addToCalenderClick();
        }
    }


    /**
     * Copies every session from GetMysessions("") into the device calendar through
     * saveNativeCalendar. The success toast depends only on the list being non-empty, not on how
     * many inserts succeeded.
     */
    public void addToCalenderClick() {
        // save event in calender
        List<EventSessions> listbookmarkSession = new ArrayList<>();
        EventSessionDB sp = new EventSessionDB(getContext());
        List<EventSessions> eventMySessionList = sp.GetMysessions("");
        sp.close();
        if (eventMySessionList.size() > 0) {
            int insert = 0;
            for (EventSessions eventSession : eventMySessionList) {

                if (saveNativeCalendar(eventSession)) {
                    insert++;
                }
            }

            Toast.makeText(getContext(), getMessage(getContext(), "eventAddSuccess"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), getMessage(getContext(), "notRegisterInSession"), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns true only when a new calendar event was inserted. It returns false when an event
     * with the same title, start and end already exists and is not deleted, and also when any step
     * throws. Calling it twice for one session therefore inserts once and returns false the second
     * time.
     */
    @SuppressLint("InlinedApi")
    public boolean saveNativeCalendar(EventSessions eventSession) {
        try {
            Calendar cal = Calendar.getInstance();
            ContentResolver cr = getContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, eventSession.BEGIN_DATE_TIME.getTime());
            values.put(CalendarContract.Events.DTEND, eventSession.END_DATE_TIME.getTime());
            values.put(CalendarContract.Events.LAST_DATE, eventSession.END_DATE_TIME.getTime());
            values.put(CalendarContract.Events.TITLE, eventSession.TITLE);
            // HTML descriptions are converted to plain text because calendar events store plain
            // text.
            values.put(CalendarContract.Events.DESCRIPTION, (CommonFunctions.HasValue(eventSession.DESCRIPTION) ? Html.fromHtml(eventSession.DESCRIPTION).toString() : ""));
            values.put(CalendarContract.Events.EVENT_LOCATION, "");
            // Times are stored with the device's default time zone.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, cal.getTimeZone().getID());

            Uri attendeesUri = null;
            // Every device on API 8 and above uses the com.android.calendar provider; the older
            // URI applies only below that.
            if (Build.VERSION.SDK_INT >= 8) {
                attendeesUri = Uri.parse("content://com.android.calendar/events");
            } else if (Build.VERSION.SDK_INT < 8) {
                attendeesUri = Uri.parse("content://calendar/events");
            }
            String[] projection = new String[]{
                    "_id", "account_name"
            };
            Uri calendars = Uri.parse("content://com.android.calendar/calendars");

            Cursor managedCursor = cr.query(calendars, projection, null, null, null);
            // Defaults to calendar ID 1 when the query returns no calendars. Otherwise the first
            // row's ID is used, and the collected names are not read later.
            int[] calIds = {1};
            if (managedCursor.moveToFirst()) {
                String[] calNames = new String[managedCursor.getCount()];
                calIds = new int[managedCursor.getCount()];
                for (int i = 0; i < calNames.length; i++) {
                    calIds[i] = managedCursor.getInt(0);
                    calNames[i] = managedCursor.getString(1);
                    managedCursor.moveToNext();
                }

            }
            values.put(CalendarContract.Events.CALENDAR_ID, calIds[0] + "");


            String[] proj = new String[]
                    {"_id"};
            // The duplicate check compares title, start and end in milliseconds and ignores events
            // marked deleted.
            Cursor cursor = getContext().getContentResolver().query(attendeesUri, proj, "title = ? AND dtstart = ? AND dtend = ? AND " +
                            "(" + CalendarContract.Events.DELETED + " != 1" + " )",
                    new String[]{eventSession.TITLE, eventSession.BEGIN_DATE_TIME.getTime() + "", eventSession.END_DATE_TIME.getTime() + ""}, null);
            if (cursor == null || cursor.getCount() == 0) {
                cr.insert(attendeesUri, values);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Requests the permissions only if at least one of them is not granted; when all are granted
     * it adds the sessions to the calendar directly.
     */
    private void checkPermissions(final int callbackId, final String... permissionsId) {
        boolean permissions = true;
        for (String p : permissionsId) {
            permissions = permissions && ContextCompat.checkSelfPermission(getContext(), p) == PackageManager.PERMISSION_GRANTED;
        }

        if (!permissions)
            ActivityCompat.requestPermissions(getContext(), permissionsId, callbackId);
        else
            addToCalenderClick();
    }

    /**
     * Handles the evaluation validation response. ERROR_CODE "0" opens the evaluation URL in a web
     * view when one is set, or otherwise the Feedback activity for result. Any other code shows
     * the message looked up by the ERROR_MSG key. An empty response does nothing.
     */
    private RunnableResponce runValidation = new RunnableResponce() {
        public void run() {
            if (CommonFunctions.HasValue(Response)) {

                String ERROR_CODE = CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE");
                String ERROR_MSG = CommonFunctions.GetFieldFromXML(Response, "ERROR_MSG");
                if (ERROR_CODE.equals("0")) {

                    if (CommonFunctions.HasValue(newEventInfo.EVENT_EVAL_URL)) {
                        openURLInWebView(newEventInfo.EVENT_EVAL_URL);
                    } else {
                        Intent intent = new Intent(getContext(), Feedback.class);
                        intent.putExtra("SurveyID", newEventInfo != null ? String.valueOf(newEventInfo.POLL_SURVEY_ID) : "");
                        intent.putExtra("SessionCode", "");
                        intent.putExtra("IS_Poll", true);
                        // Starting for result with Constants.Feedback lets onActivityResult mark
                        // the poll completed when the survey finishes.
                        startActivityForResult(intent, Constants.Feedback);
                    }
                } else {
                    ShowAlert(getMessage(getContext(), ERROR_MSG));
                    // This code also marks the poll completed locally and refreshes the grid, so
                    // the tile shows its completed state.
                    if (ERROR_MSG.equalsIgnoreCase("SPAPP_POLL_VALID_ERR")) {
                        updatePollStatus();
                        rAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    };

    /**
     * Handles the MAPS address response. It builds the map fragment from the response text only
     * when no map is open, removes any previous map first and pushes the new one with the saved
     * tile title.
     */
    RunnableResponce run = new RunnableResponce() {
        public void run() {
            if (map == null) {
                RemoveMap();
                map = new MapMarker().newInstance(Response);
                map.Header = strHeader;
                trackView("Event Map - " + GetEventCode());
                ShowDetailView(map, strHeader);
            }
        }
    };


}
