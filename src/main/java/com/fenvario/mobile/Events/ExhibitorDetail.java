/*
 * Shows one exhibitor's details in a fragment. It loads the record from the local exhibitor
 * database, either by exhibitor ID or by booth number when opened from the floor map. It then
 * fills the handouts, booth row, description, contact rows, logo, status icon, categories and the
 * user's saved note. onCreateView reads the arguments, and onViewCreated calls
 * initializeViewsAndSetListeners only when the key for the chosen mode has a value; that method
 * wires the listeners and then calls performOncreate, which goSessionBind also reruns. The status
 * icon writes its cycled state to MyExhibitorDB, and the note is stored Base64-encoded through
 * NotesDB by the save button and again on pause when the text has changed.
 */
package com.fenvario.mobile.Events;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.ExhibitorDB;
import com.fenvario.mobile.Databases.MyExhibitorDB;
import com.fenvario.mobile.Databases.NotesDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.MosaicApplication;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.ExhibitorsList;
import com.fenvario.mobile.bean.Handout;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MyTagHandler;
import com.fenvario.mobile.utility.TextViewPlus;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Acts as its own long-click listener for the address, email and phone rows built in
 * getLabelTextView, and as its own click listener for the status icon and the save-notes button;
 * onClick and onLongClick tell these apart by view ID.
 */
public class ExhibitorDetail extends BaseEventDetailFragment implements
       OnLongClickListener, OnClickListener
   {

    /**
     * Key for notes, handouts and status writes. It is taken from the arguments in ID mode; in
     * floor-map mode it is copied from the found record's EXB_ID and stays null if no exhibitor
     * has that booth.
     */
    public String exhibitorID;
    /**
     * Read from the arguments in onCreateView; selects whether the "obj" argument is an exhibitor
     * ID or a booth number.
     */
    private boolean fromFloorMap;
    /**
     * Null until performOncreate runs, and still null if the lookup finds nothing; in that case
     * every UI block guarded by a null check is skipped.
     */
    private ExhibitorsList exhibitor;
    private ImageView imgExhibStatus;
    private EditText txtNote;
    CardView card_bio;
    LinearLayout LLBiography;
    TextView txtBio, txtContactInfo, txtHandout;
    /**
     * Only set in floor-map mode, where it is the lookup key passed to ExhibitorDB.getExhibitor.
     */
    private String boothNumber;

    /**
     * Stores the key and the mode flag as arguments on this same object and returns it, so the
     * caller constructs the fragment first and then calls this. Floor-map mode turns the header
     * off; any other call sets is5050View to true.
     */
    public ExhibitorDetail newInstance(String obj, boolean fromFloorMap)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromFloorMap", fromFloorMap);
        bundle.putString("obj", obj);
        setArguments(bundle);
        if (fromFloorMap)
            setHeader = false;
        else
            is5050View = true;
        return this;
    }

    /**
     * Delegates to the two-argument version and then forces is5050View to false. For example,
     * fromFloorMap false first sets is5050View true and then clears it, so this path never shows
     * the 50/50 view.
     */
    public ExhibitorDetail newInstance(String obj, boolean fromFloorMap, boolean fromGamification)
    {
        ExhibitorDetail obj1 = newInstance(obj, fromFloorMap);
        is5050View = false;
        return obj1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The ad flag in shared preferences is cleared before the base onCreate runs, and
        // ShowButtons clears it again each time the buttons are shown.
        setHasOptionsMenu(true);
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the scrolling
            // content, including the note field, can sit above the keyboard.
            getContext().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void ShowButtons() {
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.ShowButtons();
    }

    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();
        // On tablets the header button depends on the tab stack: an empty current tab name shows
        // the menu button, and any other name shows the back button.
        if (isTablet) {
            if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("")) {
                getHomeInstance().ShowMenuButton();
            } else {
                getHomeInstance().ShowBackButton();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        trackView("Exhibitor Details - " + GetEventCode());

        // Only one of exhibitorID and boothNumber is filled here, depending on this flag. In
        // floor-map mode exhibitorID is filled once the exhibitor is found by booth number.
        fromFloorMap = getArguments().getBoolean("fromFloorMap");

        if (!fromFloorMap) {
            exhibitorID = getArguments().getString("obj");
        } else {
            boothNumber = getArguments().getString("obj");
        }

        // SubCode holds the exhibitor ID in ID mode. It is empty in floor-map mode because the ID
        // is only known after performOncreate finds the booth.
        SubCode = !fromFloorMap ? getValueIfNotNull(exhibitorID) : "";

        // The layout is inflated without a parent, so it gets no layout params from a container;
        // fill-parent params are set on it explicitly.
        View view = inflater.inflate(R.layout.exhibitor_detail, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // On a tablet in ID mode, the handout icon comes from the shared tab-detail pane on
        // HomeScreen and the header is turned off. Otherwise it is looked up in the host returned
        // by getContext, when one is attached.
        if (isTablet && !fromFloorMap) {
            imgHandOut = (ImageView) HomeScreen.LLTabDetail.findViewById(R.id.imgHandOut);
            setHeader = false;
        } else {
            if (getContext() != null) {
                imgHandOut = (ImageView) getContext().findViewById(R.id.imgHandOut);
            }
        }
        ChangeFontSize = false;
        return view;
    }

    private ImageView imgHandOut;

    /**
     * Uses getView throughout, so it can only run after onCreateView has returned a view. It calls
     * performOncreate last because that method needs txtNote and imgExhibStatus to be already
     * bound.
     */
    public void initializeViewsAndSetListeners() {
        ChangeFontSize = false;
        showHelp = false;
        imgExhibStatus = (ImageView) getView().findViewById(R.id.imgExhibStatus);
        imgExhibStatus.setOnClickListener(this);
        if (isTablet) {
            setViewPaddingForTablet(getView().findViewById(R.id.scDetail));
        }
        getView().findViewById(R.id.btnSaveNotes).setOnClickListener(this);
        txtNote = (EditText) getView().findViewById(R.id.txtNote);
        txtNote.setHint(getMessage(getContext(), "APP_Exhibitor_Notes"));

        // Notes require a signed-in user
        txtNote.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // A user without an ID is sent to the login flow as soon as the note field gains
                // focus.
                if (hasFocus && !CommonFunctions.HasValue(GetUserID())) {
                    startLoginActivityForResult();
                }
            }
        });

        txtNote.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

                // If text appears while no user ID is set, the field is emptied and login is
                // started, so notes cannot be typed before sign-in.
                if (!CommonFunctions.HasValue(GetUserID()) && CommonFunctions.HasValue(arg0.toString())) {
                    txtNote.setText("");
                    startLoginActivityForResult();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        // Asks for focus on the status icon so the note field does not take it; the note field's
        // focus listener would start login for a user without an ID.
        imgExhibStatus.requestFocus();

        performOncreate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view is built only when the key for the current mode has a value. Otherwise the
        // whole scroll view is hidden, no listeners are attached and exhibitor stays null.
        if ((!fromFloorMap && CommonFunctions.HasValue(exhibitorID)) || (fromFloorMap && CommonFunctions.HasValue(boothNumber))) {
            initializeViewsAndSetListeners();
        } else {
            getView().findViewById(R.id.scDetail).setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // The email and phone dialogs get address 1 when it has a value and address 2 otherwise.
        // The address rows pass their own address instead.
        String Address = "";
        if (exhibitor != null) {
            if (CommonFunctions.HasValue(exhibitor.FULLADDRESS_1)) {
                Address = exhibitor.FULLADDRESS_1;
            } else {
                Address = exhibitor.FULLADDRESS_2;
            }
        }
        // These IDs are assigned in getLabelTextView. That method only runs inside
        // performOncreate's exhibitor-not-null block, so exhibitor is loaded whenever one of these
        // rows can be long-pressed.
        switch (v.getId()) {
            case R.id.txtAddress1:
                showAddressDialog(exhibitor.COMPANY, exhibitor.COMPANY, exhibitor.WORK_PHONE,
                        exhibitor.FULLADDRESS_1, exhibitor.EMAIL);
                break;
            case R.id.txtAddress2:
                showAddressDialog(exhibitor.COMPANY, exhibitor.COMPANY, exhibitor.WORK_PHONE,
                        exhibitor.FULLADDRESS_2, exhibitor.EMAIL);
                break;
            case R.id.txtEmail:
                showEmailDialog(exhibitor.COMPANY, exhibitor.COMPANY, exhibitor.WORK_PHONE,
                        Address, exhibitor.EMAIL);
                break;
            case R.id.txtPhone:
                showCallDialog(exhibitor.COMPANY, exhibitor.COMPANY, exhibitor.WORK_PHONE, Address,
                        exhibitor.EMAIL);
                break;

            default:
                break;
        }
        // Returning true consumes the long press, so the normal click does not also fire.
        return true;
    }

    @Override
    public void performOncreate() {

        // Builds every section from the record that was looked up. goSessionBind can run it again,
        // which is why each container is cleared before it is refilled.
        TextView txtCompany = (TextView) getView().findViewById(R.id.txtCompany);
        LinearLayout llbooth = (LinearLayout) getView().findViewById(R.id.llbooth);
        ImageView imgExhibImage = (ImageView) getView().findViewById(R.id.imgExhibImage);

        // The company name is one sp larger than the body text size, using the tablet or phone
        // base size.
        txtCompany.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize) + 1);

        // ID mode looks up the full details by ID. Floor-map mode looks up by booth and, on a hit,
        // adopts that record's EXB_ID so that notes, handouts and status writes work the same in
        // both modes.
        ExhibitorDB ep = new ExhibitorDB(getContext());
        if (!fromFloorMap) {
            exhibitor = ep.getExhibitorDetails(exhibitorID);
        } else {
            exhibitor = ep.getExhibitor(boothNumber);
            if (exhibitor != null) {
                exhibitorID = exhibitor.EXB_ID;
            }
        }
        ep.close();
        // Posted so it runs after the current layout pass: it hides the keyboard and scrolls back
        // to the top. Any exception, for example from getView returning null because the view is
        // already gone, is ignored.
        txtNote.post(new Runnable() {

            @Override
            public void run() {
                try {
                    HideKeyBoard();
                    ((ScrollView) getView().findViewById(R.id.scDetail)).scrollTo(0, 0);
                } catch (Exception ex) {

                }
            }
        });


        if (exhibitor != null) {
            txtHandout = (TextView) getView().findViewById(R.id.txtHandout);
            txtHandout.setTextColor(Constants.Eventbrandcolor);
            txtHandout.setText(getMessage(getContext(), "APP_Handouts_Label"));
            // Handouts are read by exhibitorID, so this must follow the lookup that fills the ID
            // in floor-map mode.
            AddHandouts();

            txtCompany.setText(exhibitor.COMPANY);

            // The booth row is built in code: a single-line label followed by the booth value. The
            // value has weight 1 so it fills the rest of the width.
            if (CommonFunctions.HasValue(exhibitor.BOOTH_NUMBER)) {
                llbooth.setVisibility(View.VISIBLE);
                LinearLayout ll = new LinearLayout(getContext());
                // Gives 10dp of padding on the top, right and bottom, and none on the left, so the
                // row lines up with the card edge.
                int padd = CommonFunctions.convertDpToPixel(10, getContext());
                ll.setPadding(0, padd, padd, padd);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                ll.setLayoutParams(lp);
                TextView txtLabel = CommonFunctions.getCoustomTextviewRegular(getContext());
                txtLabel.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize));
                txtLabel.setTextColor(Color.BLACK);
                txtLabel.setSingleLine(true);
                txtLabel.setText(getMessage(getContext(), "APP_Booth_Num_colon"));

                TextViewPlus txtValue = new TextViewPlus(getContext());
                txtValue.setCustomFont(getContext(), getContext().getString(R.string.regular));
                txtValue.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize));
                // The value's colour depends on the host: the label colour inside HomeScreen and
                // black anywhere else.
                setTextColor(txtValue, getContext() instanceof HomeScreen ? R.color.textLabel : Color.BLACK);
                txtValue.setText(exhibitor.BOOTH_NUMBER);

                // Only inside HomeScreen can the booth be tapped; it opens the floor map at this
                // booth on the exhibitor's floor-plan number.
                if (getContext() instanceof HomeScreen) {
                    txtValue.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            ShowFloorMapID(exhibitor.BOOTH_NUMBER + "", exhibitor.FLOORPLAN_NUMBER, false, false);
                        }
                    });
                }
                ll.addView(txtLabel);
                ll.addView(txtValue);
                llbooth.addView(ll);
            } else {
                llbooth.setVisibility(View.GONE);
            }

            LLBiography = (LinearLayout) getView().findViewById(R.id.LLBiography);
            txtBio = (TextView) getView().findViewById(R.id.txtBio);
            txtBio.setTextColor(Constants.Eventbrandcolor);
            card_bio = (CardView) getView().findViewById(R.id.card_bio);

            // The description is parsed as HTML with the custom tag handler, and
            // LinkMovementMethod makes the links in it tappable.
            LLBiography.removeAllViews();
            if (CommonFunctions.HasValue(exhibitor.DESCRIPTION)) {

                card_bio.setVisibility(View.VISIBLE);
                txtBio.setText(getMessage(getContext(), "APP_Biography_colon"));

                String text = exhibitor.DESCRIPTION;
                TextView txtDesc = getTextView(exhibitor.DESCRIPTION);
                txtDesc.setTextColor(Color.BLACK);
                txtDesc.setText(Html.fromHtml(text, null, new MyTagHandler()));
                txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
                LLBiography.addView(txtDesc);
            } else {
                LLBiography.setVisibility(View.GONE);
                card_bio.setVisibility(View.GONE);
            }

            LinearLayout LLEmailWPHP = (LinearLayout) getView().findViewById(R.id.LLEmailWPHP);
            txtContactInfo = (TextView) getView().findViewById(R.id.txtContactInfo);
            txtContactInfo.setTextColor(Constants.Eventbrandcolor);
            txtContactInfo.setText(getMessage(getContext(), "APP_Connect_Info"));
            LLEmailWPHP.removeAllViews();
            // The contact row shows the contact person's name, or the contact email when there is
            // no name. It is added only when at least one of them has a value.
            if (CommonFunctions.HasValue(exhibitor.CONTACT_PERSON)
                    || CommonFunctions.HasValue(exhibitor.CONTACT_EMAIL)) {
                addviewIfValue(LLEmailWPHP, getMessage(getContext(), "APP_Exb_Contact_Name"),
                        CommonFunctions.HasValue(exhibitor.CONTACT_PERSON) ? exhibitor.CONTACT_PERSON: exhibitor.CONTACT_EMAIL);
            }

            // Each row is added only when its value is non-empty, in this fixed order.
            // getLabelTextView picks the icon and the tap action by comparing the label text.
            addviewIfValue(LLEmailWPHP, getMessage(getContext(),"APP_ADDRESS_1"), exhibitor.FULLADDRESS_1);
            addviewIfValue(LLEmailWPHP, getMessage(getContext(),"APP_ADDRESS_2"), exhibitor.FULLADDRESS_2);
            addviewIfValue(LLEmailWPHP, getMessage(getContext(),"APP_Email"), exhibitor.EMAIL);
            addviewIfValue(LLEmailWPHP, getMessage(getContext(),"APP_Workphone"), exhibitor.WORK_PHONE);
            addviewIfValue(LLEmailWPHP, getMessage(getContext(),"APP_WEBSITE"), exhibitor.WEBSITE);
            addviewIfValue(LLEmailWPHP, getMessage(getContext(),"APP_FACEBOOK"), exhibitor.FACEBOOK);
            addviewIfValue(LLEmailWPHP, getMessage(getContext(),"APP_TWITTER"), exhibitor.TWITTER);
            addviewIfValue(LLEmailWPHP, getMessage(getContext(),"APP_LINKEDIN"), exhibitor.LINKEDIN);
            // If no row was added, the contact container is hidden; the header is made visible
            // only when at least one row exists.
            if (LLEmailWPHP.getChildCount() > 0) {
                txtContactInfo.setVisibility(View.VISIBLE);
            } else {
                LLEmailWPHP.setVisibility(View.GONE);
            }

            if (CommonFunctions.HasValue(exhibitor.LOGO)) {

                // The logo loads asynchronously. When it finishes, the bitmap is scaled to the
                // screen width by fullWidthImage; the other callbacks are empty, so a failed load
                // leaves the view as the display options set it.
                imageLoader.displayImage(exhibitor.LOGO, imgExhibImage, options,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                int screenWidth = getScreenWidth();
                                Bitmap bitmap = CommonFunctions.fullWidthImage(loadedImage, screenWidth);
                                ((ImageView) view).setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            } else {
                imgExhibImage.setVisibility(View.GONE);
            }

            // Draws the stored status before any tap can change it.
            RebindStatus(exhibitor.Status);

            if (CommonFunctions.HasValue(exhibitor.CATEGORY)) {
                AddCategories();
            }

            // Reads the note for this exhibitor ID, type "E" and the current user, and whether it
            // is stored Base64-encoded. exhibitor.Notes keeps the stored form, which onPause and
            // the save button compare against; the field shows the decoded text.
            NotesDB SNotes = new NotesDB(getContext());
            String notes = SNotes.GetNotes(exhibitorID, "E", GetUserID());
            exhibitor.isEncrypted = SNotes.isEncrypted(exhibitorID, "E", GetUserID());
            exhibitor.Notes = notes;
            SNotes.close();
            if (CommonFunctions.HasValue(exhibitor.Notes)) {
                txtNote.setText(exhibitor.isEncrypted ? CommonFunctions.convertBase64ToString(notes) : notes);
            }
        }
    }

    /**
     * Each handout returned by ReadHandout becomes a row with a PDF icon and its title. When the
     * list is null or empty, the card's visibility is left as the layout set it.
     */
    private void AddHandouts() {
        LinearLayout LLHandout = (LinearLayout) getView().findViewById(R.id.LLHandout);
        LLHandout.removeAllViews();
        CardView card_handout = (CardView) getView().findViewById(R.id.card_handout);
        handouts = ReadHandout(exhibitorID, "E");
        if (handouts != null) {

            if (handouts.size() > 0) {
                card_handout.setVisibility(View.VISIBLE);
                LLHandout.setVisibility(View.VISIBLE);
                LinearLayout llContent = new LinearLayout(getContext());
                llContent.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                llContent.setOrientation(LinearLayout.VERTICAL);
                // All rows go into one vertical container with the AnimContent ID, which is then
                // added to the handout layout.
                llContent.setId(R.id.AnimContent);
                for (int i = 0; i < handouts.size(); i++) {
                    Handout handout = handouts.get(i);

                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View itemView = inflater.inflate(R.layout.session_speaker_item, null);
                    itemView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // The row's tag is its index in handouts, and it is saved in Position.
                            // Without storage permission the request is made first, and
                            // PerformStoragePermissionGrant opens the handout at that same
                            // Position once it is granted.
                            Position = (Integer) view.getTag();
                            if (!CommonActivity.isStorageGranted()) {
                                requestStoragePermission();
                            } else {
                                PerformOpenHandout(false);
                            }
                        }
                    });

                    ImageView imgProfile = (ImageView) itemView.findViewById(R.id.imgProfile);
                    imgProfile.setImageResource(R.drawable.pdf);
                    imgProfile.setVisibility(View.VISIBLE);
                    TextViewPlus txtSpeakerName = (TextViewPlus) itemView.findViewById(R.id.txtSpeakerName);
                    txtSpeakerName.setCustomFont(getContext(), getContext().getString(R.string.regular));
                    txtSpeakerName.setText(handout.TITLE);
                    txtSpeakerName.setSingleLine(false);
                    txtSpeakerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize));
                    itemView.findViewById(R.id.imageView1).setVisibility(View.GONE);
                    // The index is stored as an Integer tag; the click handler casts it back to
                    // read Position.
                    itemView.setTag(Integer.valueOf(i));
                    llContent.addView(itemView);
                }
                LLHandout.addView(llContent);
            }
        }
    }

    /**
     * Returns null and adds nothing when the value is empty; otherwise it returns the row that was
     * added.
     */
    View addviewIfValue(ViewGroup parent, String Label, String Text) {
        View v = null;
        if (CommonFunctions.HasValue(Text)) {
            v = addview(parent, Label, Text);
        }
        return v;
    }

    View addview(ViewGroup parent, String Label, String Text) {
        // An empty value would show as "---". The row is inflated with the parent's context when
        // there is a parent.
        View v = getLabelTextView(parent != null ? parent.getContext() : MosaicApplication.getInstance(), Label, CommonFunctions.HasValue(Text) ? Text : "---");
        parent.addView(v);
        return v;
    }

    /**
     * Inflates one label/value row. Its icon, colour, view ID and tap action are chosen by
     * comparing the label exactly against fixed English strings, so any other label text gets a
     * plain row with no icon and no action.
     */
    View getLabelTextView(Context context, String Label, String Text) {
        // Defaults to the value itself; only the Twitter branch rewrites it before storing it as
        // the click tag.
        String tag = Text;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.profile_item, null);
        ImageView imgItem = (ImageView) v.findViewById(R.id.imgItem);
        TextView txtLabel = (TextView) v.findViewById(R.id.txtLabel);
        txtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize));
        TextView txtText = (TextView)v.findViewById(R.id.txtText);
        txtText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize));
        txtText.setTextColor(getResources().getColor(R.color.textColor));
        txtLabel.setText(Label);
        txtLabel.setHint("Member Type");
        // A row whose label matches the localised description message shows only its value.
        if (Label.equalsIgnoreCase(getMessage(getContext(), "APP_Description"))) {
            txtLabel.setVisibility(View.GONE);
        }
        Log.d("txtlabelname", Label);
        // Rows with an icon have their value indented 40dp to clear the icon.
        int leftMargin = CommonFunctions.convertDpToPixel(40, getContext());
        if (Label.equals("Contact Person")) {
            Drawable img = GetDrawable(R.drawable.ic_person, getResources().getColor(R.color.textColor));
            imgItem.setImageDrawable(img);
            imgItem.setVisibility(View.VISIBLE);
            txtText.setTextColor(getResources().getColor(R.color.newtextColor));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
            params.setMargins(leftMargin, 0, 0, 0);
            txtText.setLayoutParams(params);
            txtText.setId(R.id.txtContactPerson);
            // The contact name can be tapped to send email only when CONTACT_EMAIL has a value;
            // the listener reads exhibitor when it runs.
            if(CommonFunctions.HasValue(exhibitor.CONTACT_EMAIL)) {

                txtText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Email(exhibitor.CONTACT_EMAIL);
                    }
                });
            }
        }
        // Address rows get txtAddress1 or txtAddress2 as their ID so onLongClick can tell which
        // address to pass to the dialog; a short tap goes to the ShowAddress listener.
        if (Label.equals("Address 1") || Label.equals("Address 2")) {
            Drawable img = GetDrawable(R.drawable.ic_map_pin_border, getResources().getColor(R.color.textColor));
            imgItem.setImageDrawable(img);
            imgItem.setVisibility(View.VISIBLE);
            txtText.setTextColor(getResources().getColor(R.color.newtextColor));
            if (Label.equals("Address 1")) {
                txtText.setId(R.id.txtAddress1);
            } else {
                txtText.setId(R.id.txtAddress2);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
            params.setMargins(leftMargin, 0, 0, 0);
            txtText.setLayoutParams(params);
            txtText.setOnClickListener(ShowAddress);
            txtText.setOnLongClickListener(this);
        }

        // The phone row gets the txtPhone ID for its long press; a short tap goes to MakeCall.
        if (Label.equals("Work Phone")) {
            Drawable img = GetDrawable(R.drawable.ic_phone_border, getResources().getColor(R.color.textColor));
            imgItem.setImageDrawable(img);
            imgItem.setVisibility(View.VISIBLE);
            txtText.setTextColor(getResources().getColor(R.color.newtextColor));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
            params.setMargins(leftMargin, 0, 0, 0);
            txtText.setLayoutParams(params);
            txtText.setId(R.id.txtPhone);
            txtText.setOnClickListener(MakeCall);
            txtText.setOnLongClickListener(this);
        }

        // The email row gets the txtEmail ID for its long press; a short tap goes to MakeEmail.
        if (Label.equals("Email")) {
            Drawable img = GetDrawable(R.drawable.ic_email_border, getResources().getColor(R.color.textColor));
            imgItem.setImageDrawable(img);
            imgItem.setVisibility(View.VISIBLE);
            txtText.setTextColor(getResources().getColor(R.color.newtextColor));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
            params.setMargins(leftMargin, 0, 0, 0);
            txtText.setLayoutParams(params);
            txtText.setId(R.id.txtEmail);
            txtText.setOnClickListener(MakeEmail);
            txtText.setOnLongClickListener(this);
        }

        // The website link opens whatever text the view shows at the moment it is tapped, not a
        // stored tag.
        if (Label.equals("Website")) {
            Drawable img = GetDrawable(R.drawable.website_icon, getResources().getColor(R.color.textColor));
            imgItem.setImageDrawable(img);
            imgItem.setVisibility(View.VISIBLE);
            txtText.setTextColor(getResources().getColor(R.color.newtextColor));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
            params.setMargins(leftMargin, 0, 0, 0);
            txtText.setLayoutParams(params);
            txtText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    openURLInWebView(((TextView) view).getText().toString());
                }
            });
        }

        if (Label.equals("Facebook")) {
            Drawable img = GetDrawable(R.drawable.icon_fbnew, getResources().getColor(R.color.textColor));
            imgItem.setImageDrawable(img);
            imgItem.setVisibility(View.VISIBLE);
            txtText.setTextColor(getResources().getColor(R.color.newtextColor));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
            params.setMargins(leftMargin, 0, 0, 0);
            txtText.setLayoutParams(params);
            // The Facebook value is stored as the tag and opened exactly as given.
            txtText.setTag(Text);
            txtText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openURLInWebView(view.getTag().toString());

                }
            });
        }

        if (Label.equals("Twitter")) {
            Drawable img = GetDrawable(R.drawable.twitter_icon, getResources().getColor(R.color.textColor));
            imgItem.setImageDrawable(img);
            imgItem.setVisibility(View.VISIBLE);
            txtText.setTextColor(getResources().getColor(R.color.newtextColor));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
            params.setMargins(leftMargin, 0, 0, 0);
            txtText.setLayoutParams(params);
            // A bare handle is turned into a profile URL
            if (!Text.contains("http")) {
                // For example, a value "acme" becomes the fixed prefix followed by "acme", while
                // any value that contains "http" anywhere is used unchanged.
                tag = "https://twitter.com/" + Text;
            }
            txtText.setTag(tag);
            txtText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openURLInWebView(view.getTag().toString());

                }
            });
        }

        if (Label.equals("LinkedIn")) {
            Drawable img = GetDrawable(R.drawable.linkedin_icon, getResources().getColor(R.color.textColor));
            imgItem.setImageDrawable(img);
            imgItem.setVisibility(View.VISIBLE);
            txtText.setTextColor(getResources().getColor(R.color.newtextColor));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txtText.getLayoutParams();
            params.setMargins(leftMargin, 0, 0, 0);
            txtText.setLayoutParams(params);
            txtText.setTag(Text);
            txtText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    openURLInWebView(view.getTag().toString());
                }
            });
        }
        // The text is set last. For Twitter the visible text stays the raw value, while the tag
        // holds the URL that is opened.
        txtText.setText(Text);
        return v;
    }

    @Override
    public void PerformStoragePermissionGrant() {
        super.PerformStoragePermissionGrant();
        if(getContext() != null){
            PerformOpenHandout(false);
        }
    }

    /**
     * Splits CATEGORY on commas with no trimming. For example, "Food, Drinks" gives two rows,
     * "Food" and " Drinks" with a leading space, and "A,,B" gives an empty middle row.
     */
    private void AddCategories() {
        LinearLayout LLCategories = (LinearLayout) getView().findViewById(R.id.LLCategories);
        LLCategories.removeAllViews();
        CardView card_category = (CardView) getView().findViewById(R.id.card_category);
        if (CommonFunctions.HasValue(exhibitor.CATEGORY)) {
            card_category.setVisibility(View.VISIBLE);
            String[] Categories = exhibitor.CATEGORY.split("\\,");
            if (Categories.length > 0) {
                // getSubTitleView2 returns a container that already holds the categories heading;
                // each category row is appended to it.
                LinearLayout llList = getSubTitleView2(getMessage(getContext(), "APP_Categories_colon"));
                for (String category : Categories) {
                    LayoutInflater inflater = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View itemView = inflater.inflate(R.layout.session_speaker_item, null);
                    TextView txtSpeakerName = (TextView) itemView.findViewById(R.id.txtSpeakerName);
                    txtSpeakerName.setText(category);
                    txtSpeakerName.setSingleLine(true);
                    txtSpeakerName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (isTablet ? Constants.TabletFontSize : Constants.FontSize));
                    itemView.findViewById(R.id.imageView1).setVisibility(View.GONE);
                    llList.addView(itemView);
                }
                LLCategories.addView(llList);
            }
        } else {
            card_category.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the icon to the default background with a transparent image, then swaps the
     * background for the visited or selected drawable. Any other status value keeps the default.
     */
    public void RebindStatus(int status) {
        imgExhibStatus.setBackgroundResource(R.drawable.exhibitor_all);
        imgExhibStatus.setImageDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        GetDrawable(R.drawable.exhibitor_selected, brandcolor);
        GetDrawable(R.drawable.exhibitor_visited, brandcolor);
        GetDrawable(R.drawable.exhibitor_all, brandcolor);

        if (status == ExhibitorDB.Visited) {
            imgExhibStatus.setBackgroundResource(R.drawable.exhibitor_visited);
        } else if (status == ExhibitorDB.Selected) {
            imgExhibStatus.setBackgroundResource(R.drawable.exhibitor_selected);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgExhibStatus:

                // Cycle the status: none -> selected -> visited -> none
                MyExhibitorDB edb = new MyExhibitorDB(getContext());
                // Any value other than Visited or Selected, including NonSelected, moves to
                // Selected. For example, a tap on Selected gives Visited and a further tap gives
                // NonSelected.
                if (exhibitor.Status == ExhibitorDB.Visited) {
                    exhibitor.Status = ExhibitorDB.NonSelected;
                } else if (exhibitor.Status == ExhibitorDB.Selected) {
                    exhibitor.Status = ExhibitorDB.Visited;
                } else {
                    exhibitor.Status = ExhibitorDB.Selected;
                }
                RebindStatus(exhibitor.Status);
                // The new status is written at once, keyed by the record's EXB_ID, rather than
                // waiting for onPause.
                edb.ExhibitorUpdate(exhibitor.EXB_ID, exhibitor.Status);
                edb.close();
                // Inside HomeScreen, an exhibitor list showing next to this view is rebound so its
                // status icons match.
                if (getActivity() instanceof HomeScreen) {
                    if (getListFragment() instanceof ExhibitorsListActivity) {
                        ((ExhibitorsListActivity) getListFragment()).RebindData();
                    }
                }
                break;
            case R.id.btnSaveNotes:

                // Saving is refused only when the field is blank and no note is stored. A blank
                // field over an existing note is still saved, which stores an empty note.
                if (!CommonFunctions.HasValue(txtNote.getText().toString().trim())
                        && !(exhibitor != null && CommonFunctions.HasValue(exhibitor.Notes))) {

                    Toast.makeText(getContext(), getMessage(getContext(), "enterNotes"), Toast.LENGTH_SHORT).show();
                    return;
                }

                NotesDB SNotes = new NotesDB(getContext());
                // The trimmed text is stored Base64-encoded with the current GMT time in the given
                // ISO-like format.
                int inserted = SNotes.NotesInsert(exhibitorID, "E", GetUserID(), CommonFunctions.convertStringToBase64(txtNote.getText()
                        .toString().trim()), CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"), true);
                SNotes.close();
                if (inserted > 0) {

                    Toast.makeText(getContext(), getResourceString(R.string.exhibitor_notes_saved, this),
                            Toast.LENGTH_SHORT).show();
                    // Updating the cached note to the saved encoded form means onPause finds no
                    // change and does not write it again.
                    exhibitor.Notes = CommonFunctions.convertStringToBase64(txtNote.getText().toString().trim());
                    exhibitor.isEncrypted = true;
                    // As on leaving, the status is written with the notes: the upload sends the exhibitors that have one.
                    MyExhibitorDB mdb = new MyExhibitorDB(getContext());
                    mdb.ExhibitorUpdate(exhibitorID, exhibitor.Status);
                    mdb.close();
                } else {

                    Toast.makeText(getContext(), "Error.", Toast.LENGTH_SHORT).show();

                }

                break;
        }
    }

    @Override
    public void onPause() {
        // Compares the trimmed field text with the cached note, decoding it first when it is
        // flagged as encoded. A null note is turned into "" so an empty field with no note, ""
        // against "", counts as unchanged and writes nothing, while typing "hi" triggers a write.
        if (exhibitor != null) {
            if (exhibitor.Notes == null) {
                exhibitor.Notes = "";
            }

            String notes = txtNote.getText().toString().trim();

            // Persist the notes as Base64 only when they changed
            if ((exhibitor.isEncrypted && !CommonFunctions.convertBase64ToString(exhibitor.Notes).equals(notes)) ||
                    (!exhibitor.isEncrypted && !exhibitor.Notes.equals(notes))) {
                // On a change, the status and the newly encoded note are both written, and the
                // cache is updated so the next pause compares against what was just stored.
                String encodedNotes = CommonFunctions.convertStringToBase64(notes);

                MyExhibitorDB mdb = new MyExhibitorDB(getContext());
                mdb.ExhibitorUpdate(exhibitorID, exhibitor.Status);
                mdb.close();

                NotesDB SNotes = new NotesDB(getContext());
                SNotes.NotesInsert(exhibitorID, "E", GetUserID(), encodedNotes, CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"), true);
                SNotes.close();

                exhibitor.Notes = encodedNotes;
                exhibitor.isEncrypted = true;
            }
        }

        super.onPause();
    }

    /**
     * Accepts every handout, so no exhibitor handout is filtered out as invalid.
     */
    @Override
    public boolean isInvalidHandout(Handout h) {
        return false;
    }

    /**
     * Builds a small icon with a 5dp right margin. Its tag holds a URL, and tapping it opens that
     * URL.
     */
    ImageView getImageView(int resource, String tag) {
        int marign = CommonFunctions.convertDpToPixel(5, getContext());
        ImageView img = new ImageView(getContext());
        img.setTag(tag);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, marign, 0);
        img.setLayoutParams(lp);
        img.setImageResource(resource);
        img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openURLInWebView(v.getTag().toString());
            }
        });
        return img;
    }

    /**
     * A text view with 10dp padding on every side in the label colour; performOncreate later
     * replaces its text with the parsed HTML description.
     */
    TextView getTextView(String Text) {

        int padd = CommonFunctions.convertDpToPixel(10, getContext());
        TextView txtView = CommonFunctions.getCoustomTextviewRegular(getContext());
        txtView.setPadding(padd, padd, padd, padd);
        txtView.setText(Text);
        setTextColor(txtView, R.color.textLabel);
        return txtView;
    }

    @Override
    public void goSessionBind() {
        performOncreate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
