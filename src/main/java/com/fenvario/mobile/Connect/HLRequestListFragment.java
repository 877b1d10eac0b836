/*
 * Loads the signed-in user's received and sent requests from the web service and shows them as up
 * to two labelled sections, "Received" then "Sent", in a nested RecyclerView. A reload starts in
 * getReceivedRequests, whose callback runRecv empties the shared requestSectionModelArrayList,
 * adds the received section and then starts getSentRequests. Its callback runSent appends the sent
 * section and posts message 0 or 1 to mHandler, which builds the section adapter or shows the
 * empty message. Accept and ignore taps on received rows store the row's key in ClickedID and call
 * UpdateStatus, whose callback reloads the list on success.
 */
package com.fenvario.mobile.Connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.HLRequestInfo;
import com.fenvario.mobile.bean.HLRequestSectionModel;
import com.fenvario.mobile.parser.HLRequestParser;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.BaseConnectDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.HidingScrollListener;
import com.fenvario.mobile.utility.MainFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * HLRequestListFragment display HL request list fragment.
 */
public class HLRequestListFragment extends BaseConnectDetailFragment {


    private final String TAG = HLRequestListFragment.class.getSimpleName();
    private SectionRecyclerViewAdapter adapter;
    private TextView txtMessage;
    /**
     * Empty means no search is active; a non-empty value switches the empty-list text to the
     * no-result message.
     */
    private String Search = "";
    /**
     * Written by runRecv and runSent and copied by mHandler; runRecv must run first because it is
     * the step that clears it.
     */
    private ArrayList<HLRequestSectionModel> requestSectionModelArrayList;
    private RelativeLayout rlRecyclerView;
    private RecyclerView recyclerView;
    private boolean FromEvent;
    private ProgressBar progress_bar;
    /**
     * Record key of the most recently tapped accept or ignore button; UpdateStatus reads it as
     * soon as it is called.
     */
    private String ClickedID = "";
    private boolean isLoading = false;
    private ArrayList<HLRequestInfo> requestList;
    //Parse Sent request info
    private RunnableResponce runSent = new RunnableResponce() {
        // Runs second in the chain and is the one that always posts to mHandler, so it decides
        // which screen state is shown.
        @Override
        public void run() {

            String ERROR_CODE = super.performRun(getContext());
            // Parsing is skipped for code "21", but the message below is still posted, so a
            // received section already in the list is still shown.
            if ((!ERROR_CODE.equals("21"))) {
                try {
                    if (CommonFunctions.HasValue(Response) && !Response.contains("ERROR_MESSAGE")) {
                        HLRequestParser parser = new HLRequestParser(Response);
                        ArrayList<HLRequestInfo> feedListTemp = (ArrayList<HLRequestInfo>) parser.GetList();
                        if (feedListTemp != null && feedListTemp.size() > 0) {
                            // Appended after any received section, so when both exist "Received"
                            // is position 0 and "Sent" position 1.
                            requestSectionModelArrayList.add(new HLRequestSectionModel("Sent", feedListTemp));
                        }


                    }
                    //Set empty for Sent.
                    Response = "";

                } catch (Exception e) {

                    AndroidLog.e(TAG, "" + e.getMessage());
                }

            }

            // Example: received returned 3 rows and sent returned none, so the list holds one
            // section and message 0 shows it; with both empty, message 1 shows the empty text.
            if (requestSectionModelArrayList != null && requestSectionModelArrayList.size() > 0) {
                mHandler.sendEmptyMessage(0);
            } else {
                mHandler.sendEmptyMessage(1);
            }
        }
    };
    /**
     * Runs first in the chain; it resets the section list, so a reload never keeps sections from
     * an earlier load.
     */
    private RunnableResponce runRecv = new RunnableResponce() {
        @Override
        public void run() {

            String ERROR_CODE = super.performRun(getContext());

            if (requestSectionModelArrayList == null) {
                requestSectionModelArrayList = new ArrayList<>();
            } else {
                requestSectionModelArrayList.clear();
            }
            // For code "21" nothing more happens here: no count is stored, getSentRequests is not
            // called and no message reaches mHandler.
            if ((!ERROR_CODE.equals("21"))) {
                try {
                    if (CommonFunctions.HasValue(Response) && !Response.contains("ERROR_MESSAGE")) {
                        HLRequestParser parser = new HLRequestParser(Response);
                        ArrayList<HLRequestInfo> feedListTemp = (ArrayList<HLRequestInfo>) parser.GetList();
                        if (feedListTemp != null && feedListTemp.size() > 0) {
                            requestSectionModelArrayList.add(new HLRequestSectionModel("Received", feedListTemp));
                            // Stores the number of received rows as text, e.g. "4", and an empty
                            // string when there are none or the response holds an error.
                            AppSharedPref.putString("HL_REQUEST_COUNT", feedListTemp.size() + "");
                        } else {
                            AppSharedPref.putString("HL_REQUEST_COUNT", "");
                        }
                    } else {
                        AppSharedPref.putString("HL_REQUEST_COUNT", "");
                    }

                    //Set empty for recevied.
                    Response = "";

                    // Chaining the sent request here keeps the order received-then-sent that
                    // runSent relies on when it appends.
                    getSentRequests();

                } catch (Exception e) {

                    AndroidLog.e(TAG, "" + e.getMessage());
                }

            }

        }
    };
    /**
     * UI changes from the callbacks go through this Handler; the no-argument constructor binds it
     * to the looper of the thread that creates the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The alert count is refreshed only while this fragment is the current page inside a
            // ConnectFeedFragment on the home screen.
            if (getHomeInstance() != null && getHomeInstance().mf instanceof ConnectFeedFragment
                    && ((ConnectFeedFragment) getHomeInstance().mf).getCurrentFragment() instanceof HLRequestListFragment) {
                getHomeInstance().showAlertCount();
            }
            if (msg.what == 0) {

                // The adapter gets its own copy of the list, so a later clear of the field by
                // runRecv does not change the rows already on screen.
                ArrayList<HLRequestSectionModel> listTemp = new ArrayList<>();
                if (requestSectionModelArrayList != null) {
                    listTemp.addAll(requestSectionModelArrayList);
                }
                adapter = new SectionRecyclerViewAdapter(getContext(), listTemp);

                recyclerView.setAdapter(adapter);

                txtMessage.setVisibility(View.GONE);
                if (rlRecyclerView.getVisibility() == View.GONE)
                    rlRecyclerView.setVisibility(View.VISIBLE);

            } else if (msg.what == 1) {
                // adapter may be null here, after executeSearch or before any load, in which case
                // the RecyclerView is left without an adapter.
                if (adapter != null) {
                    adapter.clearAll();
                }
                recyclerView.setAdapter(adapter);

                txtMessage.setText(CommonFunctions.HasValue(Search) ? getMessage(getContext(), "APP_No_Result") : getMessage(getContext(), "noRecord"));
                txtMessage.setVisibility(View.VISIBLE);
                rlRecyclerView.setVisibility(View.GONE);

            } else if (msg.what == 2) {

                // Message 2 carries the sender and receiver ids in its data bundle under the keys
                // read below.
                Bundle bundle = msg.getData();
                String senderID = bundle.getString("SENDER_ID");
                String recID = bundle.getString("RECIEVER_ID");

                markAsRead(senderID, recID);
            }

        }
    };
    //    Handel the accept/reject
    private RunnableResponce runReqUpdate = new RunnableResponce() {
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                // Only "00" counts as success; any other code shows the server's ERROR_MESSAGE
                // text, and an empty response is ignored.
                if (CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE").equalsIgnoreCase("00")) {
                    if (getListFragment() instanceof ConnectFeedFragment) {
                        ((ConnectFeedFragment) getListFragment()).updateCount();
                    }
                    // On success the count in the parent feed is updated and the whole
                    // received-then-sent chain is reloaded.
                    getReceivedRequests();
                } else {
                    String OUTPUT_MESSAGE = CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE");
                    ShowAlert(OUTPUT_MESSAGE);
                }
            }
        }
    };

    private RunnableResponce runMarkAsRead = new RunnableResponce() {
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                if (CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE").equalsIgnoreCase("00")) {

                }
            }
        }
    };

    /**
     * Sets the arguments on this existing instance and returns it, so no new fragment is created.
     */
    public HLRequestListFragment newInstance(boolean FromEvent) {
        Bundle localBundle = new Bundle();
        localBundle.putBoolean("FromEvent", FromEvent);
        setArguments(localBundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container gives it no layout params; the explicit
        // MATCH_PARENT params fill that gap.
        View v = inflater.inflate(R.layout.request_list_fragment, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        return v;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        {
            // Android calls this after onViewCreated, so a saved FromEvent replaces the value read
            // from the arguments there.
            if (savedInstanceState != null) {
                FromEvent = savedInstanceState.getBoolean("FromEvent");
            }
            super.onViewStateRestored(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("FromEvent", FromEvent);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // FromEvent must be set before PerformLoginLogout runs, since it decides whether event
        // registration is required.
        if (getArguments() != null) {
            FromEvent = getArguments().getBoolean("FromEvent");
        }


        txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        rlRecyclerView = (RelativeLayout) view.findViewById(R.id.rlRecyclerView);
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        setUpRecyclerView(view);

    }

    @Override
    public void PerformLogin() {
        // Reloads or shows the sign-in message before the base class handles the login.
        PerformLoginLogout();
        super.PerformLogin();
    }

    @Override
    public void PerformLogout() {
        PerformLoginLogout();
        super.PerformLogout();
    }

    @Override
    public void PerformLoginLogout() {
        if (getContext() != null) {
            // Loads only with a user id and, when opened from an event, registration in that
            // event; e.g. signed in, FromEvent true and not registered goes to the else branch.
            if (CommonFunctions.HasValue(GetUserID()) && (!FromEvent || (isREGInEvent()))) {
                getReceivedRequests();
            } else {
                // The else branch is reached only without a user id or when opened from an event
                // without registration, so one of the two message keys below is picked.
                String Message = "";
                if (!CommonFunctions.HasValue(GetUserID())) {
                    Message = "ConnectLoginRequire";
                } else if (!isREGInEvent() && FromEvent) {
                    Message = "NotRegInSession";
                }
                // Uses txtMessage and rlRecyclerView, so this needs onViewCreated to have run
                // first.
                txtMessage.setText(getMessage(getContext(), Message));
                txtMessage.setVisibility(View.VISIBLE);
                rlRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Public entry to refresh; it runs the same received-then-sent chain as a login.
     */
    public void Rebind() {
        getReceivedRequests();
    }

    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();
        // The menu button shows for an empty tab name, or for the "Group" tab with
        // ConnectFeedFragment on top; otherwise a back button shows on tablets only.
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("") || (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("Group") && getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof ConnectFeedFragment)) {
            getHomeInstance().ShowMenuButton();
        } else {
            if (isTablet) {
                getHomeInstance().ShowBackButton();
            }
        }
    }

    /**
     * Posts to GetDataConnect with the sent-request body; the reply goes to runSent.
     */
    private void getSentRequests() {
        isLoading = true;

        WSRequest req = new WSRequest(Constants.WSUrl + "/GetDataConnect", "", runSent, WSResponce.METHOD_POST);
        WSResponce wsResponce = new WSResponce(getContext());

        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.ConnectRequest_SENT_HL, this), "", "");

        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);
        wsResponce.AddRequest(req);
        wsResponce.Start();
    }

    /**
     * Same call as getSentRequests except for the request string resource and the runRecv
     * callback; this is where each reload begins.
     */
    private void getReceivedRequests() {
        isLoading = true;

        WSRequest req = new WSRequest(Constants.WSUrl + "/GetDataConnect", "", runRecv, WSResponce.METHOD_POST);
        WSResponce wsResponce = new WSResponce(getContext());

        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.ConnectRequest_RECEIVED_HL, this), "", "");

        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);
        wsResponce.AddRequest(req);
        wsResponce.Start();
    }

    /**
     * setUpRecyclerView
     *
     * @param v Parent view
     */
    private void setUpRecyclerView(View v) {
        // Only the outer section list is set up here; each section's inner list gets its layout
        // manager when it is bound.
        recyclerView = (RecyclerView) v.findViewById(R.id.sectioned_recycler_view);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new HidingScrollListener() {
            @Override
            public void onHide() {
            }

            @Override
            public void onShow() {
            }
        });

    }

    /**
     * Compared without regard to case, so "Anna" after "anna" changes nothing; on a change it only
     * drops the adapter and does not start a load.
     */
    public void executeSearch(String search) {
        if (!Search.equalsIgnoreCase(search)) {
            Search = search;
            adapter = null;
        }
    }

    private void SetBackground(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        // Enabled uses the brand colour as a filled background, disabled a fixed grey; the view's
        // enabled state is set to match.
        gdDefault.setColor(isEnabled ? brandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, c));
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }
        v.setEnabled(isEnabled);

    }

    private void SetBackgroundBorder(boolean isEnabled, View v) {
        // Unlike SetBackground this keeps a white fill and shows the state only in a 2-pixel
        // stroke of brand colour or grey.
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(Color.parseColor("#FFFFFF"));
        gdDefault.setStroke(2, isEnabled ? brandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, c));
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }
        v.setEnabled(isEnabled);

    }

    private void UpdateStatus(String Status) {
        // The status ("A" for accept, "R" for ignore) is kept on the callback object and read back
        // below when the parameters are built.
        runReqUpdate.object = Status;
        WSResponce WS = new WSResponce(c);
        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/InsertUpdateConnect", "", runReqUpdate, WSResponce.METHOD_POST);

        // ClickedID must already hold the tapped row's record key; the click listeners set it just
        // before calling this method.
        String param = CommonFunctions.getUpdateContactReqHLParam(ClickedID, runReqUpdate.object.toString());
        String requestBody = CommonFunctions.getRequestBody(c.getResources().getString(R.string.ConnectRequest_UPDATE_HL), "", "", param);

        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        WS.AddRequest(wsreq);
        // Unlike the list loads, these update calls turn on the message shown when the network is
        // unavailable.
        WS.SetShowNetNotavalableMessage(true);
        WS.Start();
    }

    private void markAsRead(String senderId, String receiverId) {
        WSResponce WS = new WSResponce(c);
        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", runMarkAsRead, WSResponce.METHOD_POST);

        // Casts c to HomeScreen for the meeting code, so this needs the fragment to be attached to
        // that activity.
        String param = CommonFunctions.getSendContactReqParam(senderId, receiverId, ((HomeScreen) c).GetMeetingCode(), "P");
        String requestBody = CommonFunctions.getRequestBody(c.getResources().getString(R.string.ConnectReqSend), "", "", param);

        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        WS.AddRequest(wsreq);
        WS.SetShowNetNotavalableMessage(true);
        WS.Start();
    }

    /**
     * MainRecycler Adapter for Section
     */
    public class SectionRecyclerViewAdapter extends RecyclerView.Adapter<SectionRecyclerViewAdapter.SectionViewHolder> {

        /**
         * One row per section; this field hides the fragment's list of the same name and holds the
         * copy passed in by mHandler.
         */
        private Context context;
        private ArrayList<HLRequestSectionModel> requestSectionModelArrayList;

        public SectionRecyclerViewAdapter(Context context, ArrayList<HLRequestSectionModel> requestSectionModelArrayList) {
            this.context = context;
            this.requestSectionModelArrayList = requestSectionModelArrayList;
        }

        @Override
        public SectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.section_custom_row_layout, viewGroup, false);
            return new SectionViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(SectionViewHolder sectionViewHolder, int position) {

            // Each bind builds a new layout manager and item adapter for the section's inner list.
            HLRequestSectionModel sectionModel = requestSectionModelArrayList.get(position);

            sectionViewHolder.sectionLabel.setText(sectionModel.getSectionLabel());
            sectionViewHolder.itemRecyclerView.setHasFixedSize(true);
            sectionViewHolder.itemRecyclerView.setNestedScrollingEnabled(false);


            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            sectionViewHolder.itemRecyclerView.setLayoutManager(linearLayoutManager1);
            boolean isRec = false;
            // The label decides the row style: "Received", in any case, turns on the accept and
            // ignore buttons.
            if (sectionModel.getSectionLabel().equalsIgnoreCase("Received")) {
                isRec = true;

            }
            // The blank header shows only above the first section, whichever section that is.
            if (position == 0) {
                sectionViewHolder.LLHeaderBlank.setVisibility(View.VISIBLE);
            } else {
                sectionViewHolder.LLHeaderBlank.setVisibility(View.GONE);
            }
            ItemRecyclerViewAdapter adapter = new ItemRecyclerViewAdapter(context, sectionModel.getItemArrayList(), isRec);
            sectionViewHolder.itemRecyclerView.setAdapter(adapter);

        }

        @Override
        public int getItemCount() {
            return requestSectionModelArrayList.size();
        }

        /**
         * Clears the adapter's own copy, not the fragment's list, and notifies only when there was
         * something to remove.
         */
        public void clearAll() {
            if (requestSectionModelArrayList != null && requestSectionModelArrayList.size() > 0) {
                requestSectionModelArrayList.clear();
                notifyDataSetChanged();
            }
        }

        class SectionViewHolder extends RecyclerView.ViewHolder {

            private TextView sectionLabel;
            private RecyclerView itemRecyclerView;
            private View LLHeaderBlank;

            public SectionViewHolder(View itemView, int viewType) {
                super(itemView);

                sectionLabel = (TextView) itemView.findViewById(R.id.section_label);
                // The label takes the brand colour and is sized two units above the shared base
                // font size.
                sectionLabel.setTextColor(MainFragment.brandcolor);
                sectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
                sectionLabel.setAllCaps(false);
                itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.item_recycler_view);
                // No view types are defined, so viewType is the default 0 and the inner pool can
                // keep up to 150 recycled rows.
                itemRecyclerView.getRecycledViewPool().setMaxRecycledViews(viewType, 150);
                LLHeaderBlank = itemView.findViewById(R.id.LLHeaderBlank);
            }
        }


    }

    /**
     * HLRequestListFragment : ItemRecyclerViewAdapter for recycler view with rows
     */
    public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ItemViewHolder> {
        /**
         * One instance per section; isRec is fixed for it, so every row it creates is styled the
         * same way.
         */
        private Context context;
        private ArrayList<HLRequestInfo> arrayList;
        private DisplayImageOptions optionsPro;
        private boolean isRec = false;

        public ItemRecyclerViewAdapter(Context context, ArrayList<HLRequestInfo> arrayList, boolean isRec) {
            this.context = context;
            this.arrayList = arrayList;
            this.isRec = isRec;

            // Profile images are cached in memory only; empty or failed loads show the profile
            // icon, and RGB_565 lowers bitmap memory use.
            optionsPro = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).showImageForEmptyUri(GetDrawable(R.drawable.icon_profile)).showImageOnFail(GetDrawable(R.drawable.icon_profile)).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            GetDrawable(R.drawable.icon_profile).setColorFilter(null);

        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.request_row_layout, viewGroup, false);
            return new ItemViewHolder(view);

        }

        @Override
        public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {

            // The full name goes whole into txtUserLName; txtUserFName gets no text here.
            String FirstName = arrayList.get(position).getFULL_NAME();
            String LastName[] = FirstName.split(" ");

            itemViewHolder.txtUserLName.setText(FirstName);
            String Island = arrayList.get(position).getPICTURE();

            //Load image
            if (CommonFunctions.HasValue(Island)) {

                // Addresses containing "no-image-person" load with no listener; others get one
                // that logs a failed load and puts the profile icon back.
                imageLoader.displayImage(Island, itemViewHolder.imgUser, optionsPro, (Island.contains("no-image-person")) ? null : new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        AndroidLog.e(TAG, "URI: " + imageUri + " Reason:" + failReason);
                        ((ImageView) view).setImageDrawable(GetDrawable(R.drawable.icon_profile));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                // An empty picture value skips the loader and shows the profile icon right away.
                itemViewHolder.imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));
            }
            //Accept/ignore buttons are shown only for received requests
            if (isRec) {
                itemViewHolder.LLReqButtons.setVisibility(View.VISIBLE);
                itemViewHolder.txtAccept.setText(HomeScreen.getMessage(context, "APP_Accept"));
                itemViewHolder.txtIgnore.setText(HomeScreen.getMessage(context, "APP_Ignore"));
                // Both buttons carry the row's record key as their tag; the click listeners read
                // it to know which request to update.
                itemViewHolder.txtAccept.setTag(arrayList.get(position).getFRIEND_REQUEST_RECORD_KEY());
                itemViewHolder.txtIgnore.setTag(arrayList.get(position).getFRIEND_REQUEST_RECORD_KEY());

            } else {
                // Sent rows hide the button row and get no tags.
                itemViewHolder.LLReqButtons.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {


            private TextView txtUserFName;
            private TextView txtUserLName;
            private ImageView imgUser;
            private LinearLayout LLReqButtons;
            private LinearLayout llAccept;
            private LinearLayout llIgnore;
            private TextView txtAccept;
            private ImageView imgIgnore;
            private TextView txtIgnore;

            public ItemViewHolder(View itemView) {
                super(itemView);

                txtUserFName = (TextView) itemView.findViewById(R.id.txtUserFName);
                txtUserFName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
                txtUserLName = (TextView) itemView.findViewById(R.id.txtUserLName);
                txtUserLName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);

                imgUser = (ImageView) itemView.findViewById(R.id.imgUser);

                LLReqButtons = (LinearLayout) itemView.findViewById(R.id.LLReqButtons);
                llAccept = (LinearLayout) itemView.findViewById(R.id.llAccept);
                llIgnore = (LinearLayout) itemView.findViewById(R.id.llIgnore);
                txtAccept = (TextView) itemView.findViewById(R.id.txtAccept);
                txtAccept.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
                imgIgnore = (ImageView) itemView.findViewById(R.id.imgIgnore);
                txtIgnore = (TextView) itemView.findViewById(R.id.txtIgnore);
                txtIgnore.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
                txtIgnore.setTextColor(MainFragment.brandcolor);

                // Button colours are set once per holder, only for received sections, since isRec
                // belongs to the adapter that creates the holder.
                if (isRec) {
                    SetBackground(true, llAccept);
                    SetBackgroundBorder(true, llIgnore);
                    imgIgnore.setImageDrawable(GetDrawable(R.drawable.ic_ignore, MainFragment.brandcolor));


                }
                txtAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the tag set in onBindViewHolder, so after recycling it holds the
                        // key of the row now bound, then sends status "A".
                        ClickedID = v.getTag().toString();
                        UpdateStatus("A");

                    }
                });
                txtIgnore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same as accept but sends "R"; on success both end in a reload of the
                        // whole list through runReqUpdate.
                        ClickedID = v.getTag().toString();
                        UpdateStatus("R");
                    }
                });

            }

        }


    }

}
