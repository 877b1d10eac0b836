/*
 * Shows the user's connection requests as a two-level list: an outer list of sections ("Received"
 * and then "Sent"), each holding a nested list of people read from RequestsDB. Rebind runs both
 * queries on a worker thread, builds the sections and signals mHandler. On the handler's thread,
 * mHandler then either installs a new adapter or shows an empty or no-result message. Accept and
 * Ignore taps on received rows store the row's ID in ClickedID and post a status code to the web
 * service; on success the local status is updated and the list is rebuilt. updateReadStatus sends
 * a pending request through the same handler so that markAsRead can post it to the server.
 */
package com.fenvario.mobile.Events;

import android.content.Context;
import android.database.Cursor;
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
import com.fenvario.mobile.Connect.ConnectFeedFragment;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.RequestSectionModel;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.BaseConnectDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.HidingScrollListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Members used here but not declared, such as c, brandcolor, isTablet, imageLoader, GetDrawable,
 * getMessage, isOptOut and isREGInEvent, come from BaseConnectDetailFragment. Wherever the meeting
 * code or user ID is needed, c is cast to HomeScreen.
 */
public class RequestListFragment extends BaseConnectDetailFragment {
    private SectionRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Assigned only by Rebind's worker thread and read by mHandler on message 0, which hands the
     * adapter a copy of it.
     */
    private ArrayList<RequestSectionModel> requestSectionModelArrayList;
    /**
     * When true, the list is shown only to users registered in the event; when false, only to
     * users who have not opted out (see PerformLoginLogout).
     */
    private boolean FromEvent;
    /**
     * Filter passed to both GetRequests queries; a non-empty value also switches the empty-state
     * text to the no-result message.
     */
    private String Search = "";
    private TextView txtMessage;
    private RelativeLayout rlRecyclerView;
    private ProgressBar progress_bar;


    //region Create Instance
    public RequestListFragment newInstance(boolean FromEvent) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("FromEvent", FromEvent);
        setArguments(bundle);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.request_list_fragment, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        return v;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // In the fragment lifecycle this runs after onViewCreated, so a saved value overrides what
        // was read from the arguments there.
        if (savedInstanceState != null) {
            FromEvent = savedInstanceState.getBoolean("FromEvent");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle arg0) {
        arg0.putBoolean("FromEvent", FromEvent);

        super.onSaveInstanceState(arg0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // If no arguments were set, FromEvent keeps its default of false.
        if (getArguments() != null) {
            FromEvent = getArguments().getBoolean("FromEvent");
        }

        this.txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        this.rlRecyclerView = (RelativeLayout) view.findViewById(R.id.rlRecyclerView);
        this.progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        setUpRecyclerView(view);
    }

    @Override
    public void PerformLogin() {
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
            if (CommonFunctions.HasValue(GetUserID()) && (!FromEvent || isREGInEvent()) && (FromEvent || !isOptOut())) {
                this.Rebind();
            } else {
                String Message = "";

                if (!CommonFunctions.HasValue(GetUserID())) {
                    Message = "ConnectLoginRequire";
                } else if (!isREGInEvent() && FromEvent) {
                    Message = "NotRegInSession";
                } else if (!FromEvent && isOptOut()) {
                    Message = "optOutForConnect";
                }
                txtMessage.setText(getMessage(getContext(), Message));
                txtMessage.setVisibility(View.VISIBLE);
                rlRecyclerView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();
        // Shows the menu button when no tab is current, or when the Group tab's top fragment is a
        // ConnectFeedFragment; otherwise only tablets switch to a back button.
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("") || (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("Group") && getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof ConnectFeedFragment)) {
            getHomeInstance().ShowMenuButton();
        } else {
            if (isTablet) {
                getHomeInstance().ShowBackButton();
            }
        }
    }
    //endregion

    //region SetupUI

    private void setUpRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.sectioned_recycler_view);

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
     * A term that matches the current one, ignoring case, causes no reload. Dropping the adapter
     * means that if the new search finds nothing, message 1 attaches a null adapter and no old
     * rows remain.
     */
    public void executeSearch(String search) {
        if (!this.Search.equalsIgnoreCase(search)) {
            this.Search = search;
            this.adapter = null;
            Rebind();
        }
    }

    /**
     * Reads the pending requests for the current meeting and marks them read locally. It passes
     * the first row's sender and receiver IDs to mHandler as message 2, and mHandler posts them to
     * the server through markAsRead. Only the first row is sent, even if several are pending.
     */
    public void updateReadStatus() {
        RequestsDB cdb = new RequestsDB(getContext());

        Cursor cRecPending = cdb.getPendingRequest(((HomeScreen) c).GetMeetingCode());

        if (cRecPending != null && cRecPending.getCount() > 0) {
            cdb.markRequestAsRead(((HomeScreen) c).GetMeetingCode());
            cRecPending.moveToFirst();
            UserInfo userInfo = MainDB.UserCursorToObj(cRecPending);
            cdb.close();

            String recID = userInfo.ID;
            String senderID = userInfo.SENDERID;
            Bundle bundle = new Bundle();
            bundle.putString("RECIEVER_ID", recID);
            bundle.putString("SENDER_ID", senderID);
            // Sending a Message instead of calling markAsRead directly makes the web call run on
            // mHandler's looper thread.
            Message msg = new Message();
            msg.setData(bundle);
            msg.what = 2;
            mHandler.sendMessage(msg);
            cRecPending.close();
        }

    }

    private final String TAG = RequestListFragment.class.getSimpleName();

    /**
     * Each call starts a new thread, and overlapping calls are not cancelled, so the last thread
     * to finish decides what is shown. The progress bar is shown right away on the calling thread,
     * and mHandler hides it on messages 0 and 1.
     */
    public void Rebind() {


        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AndroidLog.e(TAG, "----Start----");
                    RequestsDB cdb = new RequestsDB(getContext());
                    // false selects received requests and true selects sent ones; both are
                    // filtered by Search.
                    Cursor cRec = cdb.GetRequests(false, Search);
                    Cursor cSent = cdb.GetRequests(true, Search);
                    cdb.close();
                    AndroidLog.e(TAG, "----End1----");

                    ArrayList<RequestSectionModel> sections = new ArrayList<>();

                    // Sections are added in a fixed order, Received before Sent, and an empty
                    // cursor adds no section; e.g. 0 received and 3 sent gives a single section at
                    // position 0 labelled Sent.
                    if ((cRec != null && cRec.getCount() > 0) || (cSent != null && cSent.getCount() > 0)) {

                        if (cRec != null && cRec.getCount() > 0) {
                            cRec.moveToFirst();
                            ArrayList<UserInfo> itemArrayList = new ArrayList<>();
                            UserInfo userInfo;
                            do {
                                userInfo = MainDB.getUserInfoForRequest(cRec);
                                itemArrayList.add(userInfo);
                            } while (cRec.moveToNext());
                            sections.add(new RequestSectionModel("Received", itemArrayList));
                        }
                        if (cSent != null && cSent.getCount() > 0) {
                            cSent.moveToFirst();

                            ArrayList<UserInfo> sentArrayList = new ArrayList<>();
                            UserInfo userInfo;
                            do {
                                userInfo = MainDB.getUserInfoForRequest(cSent);
                                sentArrayList.add(userInfo);
                            } while (cSent.moveToNext());
                            sections.add(new RequestSectionModel("Sent", sentArrayList));
                        }
                        // Stored before the message is sent, so the handler sees the new list when
                        // it handles message 0.
                        requestSectionModelArrayList = sections;
                        AndroidLog.e(TAG, "----End2----");
                        mHandler.sendEmptyMessage(0);
                    } else {
                        AndroidLog.e(TAG, "----End3----");
                        mHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        th.start();

        if (progress_bar != null) {
            progress_bar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message codes: 0 means sections are ready, 1 means nothing was found, and 2 means a pending
     * request should be marked read (it carries SENDER_ID and RECIEVER_ID). The progress bar is
     * left alone for 2 because that message comes from updateReadStatus, not Rebind.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progress_bar != null && msg.what != 2) {
                progress_bar.setVisibility(View.GONE);
            }
            // Refreshes the home screen's alert count only while this fragment is the current page
            // of the ConnectFeedFragment shown on the home screen.
            if (getHomeInstance() != null && getHomeInstance().mf instanceof ConnectFeedFragment && (((ConnectFeedFragment) getHomeInstance().mf).getCurrentFragment() instanceof RequestListFragment)) {
                getHomeInstance().showAlertCount();
            }
            if (msg.what == 0) {
                // The adapter gets its own copy of the list, so clearAll() on the adapter leaves
                // the fragment's list alone.
                ArrayList<RequestSectionModel> listTemp = new ArrayList<>();
                if (requestSectionModelArrayList != null) {
                    listTemp.addAll(requestSectionModelArrayList);
                }
                adapter = new SectionRecyclerViewAdapter(getContext(), listTemp);

                recyclerView.setAdapter(adapter);
                txtMessage.setVisibility(View.GONE);
                if (rlRecyclerView.getVisibility() == View.GONE) {
                    rlRecyclerView.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 1) {
                // Clearing the old adapter and attaching it again empties the rows; if adapter is
                // null, as after executeSearch, the RecyclerView is left with no adapter.
                if (adapter != null) {
                    adapter.clearAll();
                }
                recyclerView.setAdapter(adapter);
                // HasValue(Search) picks the search no-result text over the plain no-record text.
                txtMessage.setText(CommonFunctions.HasValue(Search) ? getMessage(getContext(), "APP_No_Result") : getMessage(getContext(), "noRecord"));
                txtMessage.setVisibility(View.VISIBLE);
                rlRecyclerView.setVisibility(View.GONE);

            } else if (msg.what == 2) {

                Bundle bundle = msg.getData();
                String senderID = bundle.getString("SENDER_ID");
                String recID = bundle.getString("RECIEVER_ID");
                markAsRead(senderID, recID);
            }
        }
    };

    /**
     * Outer adapter with one row per section; each row hosts its own nested RecyclerView of
     * people.
     */
    public class SectionRecyclerViewAdapter extends RecyclerView.Adapter<SectionRecyclerViewAdapter.SectionViewHolder> {

        private ArrayList<RequestSectionModel> requestSectionModelArrayList;
        private Context context;

        public SectionRecyclerViewAdapter(Context context, ArrayList<RequestSectionModel> sectionModelArrayList) {
            this.context = context;
            this.requestSectionModelArrayList = sectionModelArrayList;
        }

        @Override
        public SectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.section_custom_row_layout, viewGroup, false);
            return new SectionViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(SectionViewHolder holder, int position) {
            RequestSectionModel requestSectionModel = requestSectionModelArrayList.get(position);
            holder.sectionLabel.setText(requestSectionModel.getSectionLabel());

            holder.itemRecyclerView.setHasFixedSize(true);
            holder.itemRecyclerView.setNestedScrollingEnabled(false);

            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            holder.itemRecyclerView.setLayoutManager(linearLayoutManager1);


            boolean isRec = false;
            // Whether rows get Accept/Ignore buttons depends on the section label, so it must
            // match the Received label set in Rebind.
            if (requestSectionModel.getSectionLabel().equalsIgnoreCase("Received")) {
                isRec = true;
            }
            // Only the first section shows the blank header spacer.
            if (position == 0) {
                holder.LLHeaderBlank.setVisibility(View.VISIBLE);
            } else {
                holder.LLHeaderBlank.setVisibility(View.GONE);
            }
            // A new inner adapter is created on every bind, so a section scrolled back into view
            // rebuilds its nested list from the section's items.
            ItemRecyclerViewAdapter adapter = new ItemRecyclerViewAdapter(context, requestSectionModel.getItemArrayList(), isRec);
            holder.itemRecyclerView.setAdapter(adapter);
        }

        @Override
        public int getItemCount() {
            return requestSectionModelArrayList.size();
        }

        class SectionViewHolder extends RecyclerView.ViewHolder {

            private TextView sectionLabel;
            private RecyclerView itemRecyclerView;
            private View LLHeaderBlank;

            public SectionViewHolder(final View itemView, int viewType) {
                super(itemView);

                this.sectionLabel = (TextView) itemView.findViewById(R.id.section_label);
                sectionLabel.setTextColor(brandcolor);
                sectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
                sectionLabel.setAllCaps(false);
                this.itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.item_recycler_view);
                // Lets the nested list's pool keep up to 150 recycled views of this type instead
                // of RecyclerView's default of 5.
                itemRecyclerView.getRecycledViewPool().setMaxRecycledViews(viewType, 150);
                this.LLHeaderBlank = itemView.findViewById(R.id.LLHeaderBlank);
            }
        }

        /**
         * Notifies only when something was removed; a null or already empty list is left
         * untouched.
         */
        public void clearAll() {
            if (requestSectionModelArrayList != null && requestSectionModelArrayList.size() > 0) {
                requestSectionModelArrayList.clear();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Inner adapter for one section's people. isRec is fixed for the adapter's lifetime and is
     * read both when binding rows and when view holders are created.
     */
    public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ItemViewHolder> {

        private Context context;
        private ArrayList<UserInfo> arrayList;
        private boolean isRec = false;
        private DisplayImageOptions optionsPro;

        public ItemRecyclerViewAdapter(Context context, ArrayList<UserInfo> itemArrayList, boolean isRec) {
            this.context = context;
            this.arrayList = itemArrayList;
            this.isRec = isRec;

            // Caches in memory only, uses the profile icon for empty or failed URIs, and decodes
            // as RGB_565, which takes half the memory of ARGB_8888.
            optionsPro = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisc(false)
                    .showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
                    .showImageOnFail(GetDrawable(R.drawable.icon_profile))
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();


            GetDrawable(R.drawable.icon_profile).setColorFilter(null);


        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.request_row_layout, viewGroup, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            String fullName = arrayList.get(position).FULL_NAME;
            fullName.split(" ");
            holder.txtUserLName.setText(fullName);

            String picture = arrayList.get(position).cPICTURE;
            // Rows are recycled, so both branches set an image; otherwise a row could keep the
            // previous person's picture.
            if (CommonFunctions.HasValue(picture)) {
                // Placeholder images are shown without a failure listener
                imageLoader.displayImage(picture, holder.imgUser, optionsPro, picture.contains("no-image-person") ? null : new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                        AndroidLog.e(TAG, "URI: " + imageUri + " Reason:" + reason);
                        ((ImageView) view).setImageDrawable(GetDrawable(R.drawable.icon_profile));
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            } else {
                holder.imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));
            }

            if (isRec) {
                holder.LLReqButtons.setVisibility(View.VISIBLE);
                holder.txtAccept.setText(HomeScreen.getMessage(context, "APP_Accept"));

                holder. txtIgnore.setText(HomeScreen.getMessage(context, "APP_Ignore"));
                // The request ID travels on the button tag because the click listeners are set
                // once per holder and must read the ID of whichever row is bound now.
                holder.txtAccept.setTag(arrayList.get(position).ID);
                holder.txtIgnore.setTag(arrayList.get(position).ID);
            } else {
                holder.LLReqButtons.setVisibility(View.GONE);
            }
        }


        class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView txtUserFName;
            private TextView txtUserLName;
            private ImageView imgUser;
            private LinearLayout LLReqButtons, llAccept, llIgnore;
            private TextView txtAccept, txtIgnore;
            private ImageView imgIgnore;

            public ItemViewHolder(final View itemView) {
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
                txtIgnore.setTextColor(brandcolor);

                // Button styling happens once per holder because isRec cannot change within this
                // adapter.
                if (isRec) {
                    SetBackground(true, llAccept);
                    SetBackgroundBorder(true, llIgnore);

                    imgIgnore.setImageDrawable(GetDrawable(R.drawable.ic_ignore, brandcolor));
                }

                txtAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opted-out users get an alert instead of a request; otherwise the accept
                        // button posts status A for the tagged ID.
                        if (isOptOut()) {
                            ShowAlert(getMessage(getContext(), "optOutForConnect"));
                        } else {
                            // ClickedID is a single fragment field, so a second tap before the
                            // first response arrives changes which ID runReqUpdate writes locally.
                            ClickedID = v.getTag().toString();
                            UpdateStatus("A");
                        }
                    }
                });
                txtIgnore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same opt-out gate as accept; the ignore button posts status R.
                        if (isOptOut()) {
                            ShowAlert(getMessage(getContext(), "optOutForConnect"));
                        } else {
                            ClickedID = v.getTag().toString();
                            UpdateStatus("R");
                        }
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }
    //endregion

    //region UI functions
    private void SetBackground(boolean isEnabled, View v) {

        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(isEnabled ? brandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5.0F, c));

        // setBackground exists only from API 16 (Jelly Bean); older devices use
        // setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }

        v.setEnabled(isEnabled);
    }

    /**
     * Same shape as SetBackground, but with a white fill and a 2px outline in the brand colour or
     * the fallback colour.
     */
    private void SetBackgroundBorder(boolean isEnabled, View v) {

        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(Color.parseColor("#FFFFFF"));
        gdDefault.setStroke(2, isEnabled ? brandcolor : Color.parseColor("#999999")); // outline
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5.0F, c));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }

        v.setEnabled(isEnabled);
    }
    //endregion

    //region UpdateStatus
    private void UpdateStatus(String Status) {
        runReqUpdate.object = Status;
        WSResponce WS = new WSResponce(c);
        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", runReqUpdate, WSResponce.METHOD_POST);
        String param = CommonFunctions.getSendContactReqParam(((HomeScreen) c).GetUserID(), ClickedID,
                ((HomeScreen) c).GetMeetingCode(), runReqUpdate.object.toString());

        String requestBody = CommonFunctions.getRequestBody(
                c.getResources().getString(R.string.ConnectReqSend), "", "", param);

        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        WS.AddRequest(wsreq);
        WS.SetShowNetNotavalableMessage(true);
        WS.Start();
    }

    /**
     * Posts status P for the given pair, using the same endpoint and request-body format as
     * UpdateStatus, with runMarkAsRead as the callback.
     */
    private void markAsRead(String senderId, String receiverId) {
        WSResponce WS = new WSResponce(c);
        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", runMarkAsRead, WSResponce.METHOD_POST);
        String param = CommonFunctions.getSendContactReqParam(senderId,
                receiverId, ((HomeScreen) c).GetMeetingCode(), "P");
        String requestBody = CommonFunctions.getRequestBody(
                c.getResources().getString(R.string.ConnectReqSend), "", "", param);


        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        WS.AddRequest(wsreq);
        WS.SetShowNetNotavalableMessage(true);
        WS.Start();
    }

    /**
     * ID of the last tapped row, shared by the click listeners, UpdateStatus and runReqUpdate.
     */
    private String ClickedID = "";
    /**
     * An empty response is ignored. With ERROR_CODE 00 the local status is updated, the feed's
     * count is refreshed and the list is rebuilt. Any other code shows the server's ERROR_MESSAGE,
     * looked up through getMessage.
     */
    private RunnableResponce runReqUpdate = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                if (CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE").equalsIgnoreCase("00")) {
                    RequestsDB rdb = new RequestsDB(c);

                    rdb.UpdateStatus(ClickedID, object.toString());
                    rdb.close();
                    if (getListFragment() instanceof ConnectFeedFragment) {
                        ((ConnectFeedFragment) getListFragment()).updateCount();
                    }
                    Rebind();
                } else {
                    ShowAlert(HomeScreen.getMessage(c, CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE")));
                }
            }
        }
    };
    private RunnableResponce runMarkAsRead = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE").equalsIgnoreCase("00");
            }
        }
    };
    //endregion
}
