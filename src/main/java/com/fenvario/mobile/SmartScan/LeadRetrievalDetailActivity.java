/*
 * Shows one scanned lead's details and sends an edited note back to the server when the fragment
 * pauses. The lead ID comes from newInstance's arguments or from saved state. onViewCreated builds
 * the detail rows only when that ID has a value; otherwise it hides the scroll view.
 * performOncreate loads the lead from LeadRetrievalDB, adds a row per non-empty field, and wires
 * the address, email and phone rows to click and long-press handlers. onPause posts a changed
 * note, and a successful response rebinds the list fragment through its static reference.
 */
package com.fenvario.mobile.SmartScan;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.LeadRetrievalDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.LeadRetrieval;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MyTagHandler;
import com.fenvario.mobile.utility.TextViewPlus;

public class LeadRetrievalDetailActivity extends BaseEventDetailFragment implements OnLongClickListener{
    private EditText txtNote;
    private LeadRetrieval leadRetrieval;
    private String leadID;

    @Override
    public void onCreate(Bundle icicle) {
        // Both flags are set before super.onCreate, so they are already in place while the base
        // fragment's onCreate runs.
        is5050View = true;
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.onCreate(icicle);
    }

    /**
     * Configures this same instance rather than creating one, so callers write new
     * LeadRetrievalDetailActivity().newInstance(id). Android accepts setArguments only before the
     * fragment's state is saved, so this must run before the fragment is shown. The "leadID" key
     * is also what LeadRetrievalListActivity.isStackContainsLead looks for.
     */
    public LeadRetrievalDetailActivity newInstance(String leadID) {

        Bundle args = new Bundle();
        args.putString("leadID", leadID);

        setArguments(args);

        return this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key as the argument, so onCreateView can read it from either
        // bundle.
        outState.putString("leadID", leadID);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            leadID = savedInstanceState.getString("leadID");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("Lead Retrieval Details - " + GetEventCode());
        // Saved state wins over the arguments. A fragment shown without newInstance and without
        // saved state has no bundle here.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        leadID = bundle.getString("leadID");
        if (isTablet) {
            // On tablets the details sit in HomeScreen's side-by-side pane, so its hand-out image
            // is hidden and this fragment sets no header of its own.
            ImageView handout = (ImageView) HomeScreen.LLTabDetail.findViewById(R.id.imgHandOut);
            handout.setVisibility(View.GONE);
            setHeader = false;
        }
        View v = inflater.inflate(R.layout.lead_retrieval_detail, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        return v;
    }



    public void initializeViewsAndSetListeners(){
        // Needs getView(), so it is only called from onViewCreated, after the layout exists.
        txtNote = (EditText) getView().findViewById(R.id.txtNote);
        txtNote.setHint(getMessage(getContext(), "APP_Lead_Note"));
        performOncreate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list passes an empty ID when it has nothing to show, for example addDetailView(null)
        // after an empty search on a tablet. That yields a blank detail pane.
        if(CommonFunctions.HasValue(leadID)) {
            initializeViewsAndSetListeners();
        }else{
            getView().findViewById(R.id.scDetail).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if (getContext() != null) {
            // ADJUST_RESIZE keeps the note field above the keyboard. onPause switches back to
            // ADJUST_PAN, which the list fragment also uses.
            getContext().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }



    @Override
    public void ShowButtons(){
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.ShowButtons();
    }

    @Override
    public void performOncreate(){
        // The database is opened for this single fetch and closed right away. A missing lead
        // leaves leadRetrieval null, and no rows are built.
        LeadRetrievalDB lr = new LeadRetrievalDB(getContext());
        leadRetrieval = lr.FetchLeadRetrieval(leadID);
        lr.close();

        // Posted so it runs after the rows below are laid out, leaving the scroll at the top and
        // the keyboard hidden. Any exception is ignored, for instance when the view is already
        // gone by the time the runnable runs.
        txtNote.post(new Runnable() {
            public void run() {
                try {
                    HideKeyBoard();
                    ScrollView scDetail = (ScrollView) getView().findViewById(R.id.scDetail);
                    scDetail.scrollTo(0, 0);
                } catch (Exception ex) {
                }
            }
        });


        if(leadRetrieval!=null){

            LinearLayout LLLeadRetrievalLayout = (LinearLayout) getView().findViewById(R.id.LLLeadRetrievalLayout);
            // Clearing first keeps a repeated performOncreate from stacking duplicate rows.
            LLLeadRetrievalLayout.removeAllViews();

            // Each non-empty field adds a text row followed by a divider, in the order name,
            // company, address, email, phone. Only the name row gets the semi-bold font.
            if(CommonFunctions.HasValue(leadRetrieval.FULL_NAME)){
                TextView txtView = getTextView(leadRetrieval.FULL_NAME);
                setTextColor(txtView, R.color.textColor);
                ((TextViewPlus) txtView).setCustomFont(getContext(), getContext().getString(R.string.semi_bold));
                LLLeadRetrievalLayout.addView(txtView);
                LLLeadRetrievalLayout.addView(addVerticleLine());
            }

            if(CommonFunctions.HasValue(leadRetrieval.COMPANY)){
                TextView txtView = getTextView(leadRetrieval.COMPANY);
                setTextColor(txtView, R.color.textColor);
                LLLeadRetrievalLayout.addView(txtView);
                LLLeadRetrievalLayout.addView(addVerticleLine());
            }

            if(CommonFunctions.HasValue(leadRetrieval.FULL_ADDRESS)){
                TextView txtView = getTextView(leadRetrieval.FULL_ADDRESS);
                // The row ids let onLongClick tell the rows apart. A plain tap goes to the base
                // class's ShowAddress, MakeEmail or MakeCall listener.
                txtView.setId(R.id.txtAddress1);
                txtView.setOnLongClickListener(this);
                txtView.setOnClickListener(ShowAddress);
                LLLeadRetrievalLayout.addView(txtView);
                LLLeadRetrievalLayout.addView(addVerticleLine());
            }

            if(CommonFunctions.HasValue(leadRetrieval.EMAIL)){
                TextView txtView = getTextView(leadRetrieval.EMAIL);
                txtView.setId(R.id.txtEmail);
                txtView.setOnLongClickListener(this);
                txtView.setOnClickListener(MakeEmail);
                LLLeadRetrievalLayout.addView(txtView);
                LLLeadRetrievalLayout.addView(addVerticleLine());
            }

            if(CommonFunctions.HasValue(leadRetrieval.WORK_PHONE)){
                TextView txtView = getTextView(leadRetrieval.WORK_PHONE);
                txtView.setId(R.id.txtPhone);
                txtView.setOnLongClickListener(this);
                txtView.setOnClickListener(MakeCall);
                LLLeadRetrievalLayout.addView(txtView);
                LLLeadRetrievalLayout.addView(addVerticleLine());
            }

            // Runs after all rows are added, so it reaches every one of them.
            changeFontSize(getContext(), LLLeadRetrievalLayout);

            // The note box is prefilled only when a note is stored.
            if(CommonFunctions.HasValue(leadRetrieval.NOTES)){
                txtNote.setText(leadRetrieval.NOTES);
            }
        }



    }

    /**
     * Builds a full-width row with 12dp padding converted to pixels. The text is parsed as HTML
     * with MyTagHandler, so markup in a field renders formatted. The label colour set here is
     * overridden afterwards for the name and company rows.
     */
    TextView getTextView(String text) {
        TextView txtView = CommonFunctions.getCoustomTextviewRegular(getContext());
        txtView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int Pad = CommonFunctions.convertDpToPixel(12, getContext());

        txtView.setPadding(Pad, Pad, Pad, Pad);
        txtView.setText(Html.fromHtml(text, null, new MyTagHandler()));
        setTextColor(txtView, R.color.textLabel);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);

        return txtView;
    }

    /**
     * Returning true consumes the long press, so Android does not deliver the row's click
     * when the finger lifts.
     */
    @Override
    public boolean onLongClick(View view) {
        // Each row id opens its own dialog, and every dialog gets the same five lead fields.
        switch (view.getId())
        {
            case R.id.txtAddress1:
                showAddressDialog(leadRetrieval.FULL_NAME, leadRetrieval.COMPANY,leadRetrieval.WORK_PHONE,leadRetrieval.FULL_ADDRESS, leadRetrieval.EMAIL);
                break;

            case R.id.txtEmail:
                showEmailDialog(leadRetrieval.FULL_NAME, leadRetrieval.COMPANY,leadRetrieval.WORK_PHONE,leadRetrieval.FULL_ADDRESS, leadRetrieval.EMAIL);
                break;

            case R.id.txtPhone:
                showCallDialog(leadRetrieval.FULL_NAME, leadRetrieval.COMPANY,leadRetrieval.WORK_PHONE,leadRetrieval.FULL_ADDRESS, leadRetrieval.EMAIL);
                break;
        }

        return true;
    }

    @Override
    public void onPause(){

        //region [Save lead notes on server]
        if(leadRetrieval!=null){
            // A null note becomes "" so equals() works. Leaving an empty box on a lead with no
            // note then counts as unchanged.
            if(leadRetrieval.NOTES==null){
                leadRetrieval.NOTES = "";
            }

            // The text is trimmed before comparing. Stored "Call back" against typed "Call back "
            // is equal, so no request is sent.
            String notes = txtNote.getText().toString().trim();
            if(!leadRetrieval.NOTES.equals(notes)){
                if(CommonFunctions.checkNetworkRechability(getContext())) {
                    saveNotesToServer(notes);
                }else{
                    // With no network the edit is not queued; only an alert is shown.
                    ShowAlert(getMessage(getContext(), "internetUnavailable"));
                }
            }
        }
        //endregion

        super.onPause();

        // Runs after super.onPause and restores the pan mode that the list screen expects.
        if (getContext() != null)
            getContext().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Posts the note to InsertUpdateRecord with a body built from the GetLeadScan string and the
     * lead ID. The LeadRetrievalDB object is handed to the request, and the call runs in the
     * background. An exception while building the request is ignored, so the note is then not
     * sent.
     */
    private void saveNotesToServer(String editedNotes){
        LeadRetrievalDB lrDB = new LeadRetrievalDB(getContext());
        try {
            WSResponce WS = new WSResponce(getContext());
            WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", runSavedNotes, WSResponce.METHOD_POST);

            String param = CommonFunctions.getInsertLeadScanParam(leadID,editedNotes);
            String requestbody = CommonFunctions.getRequestBody(getString(R.string.GetLeadScan), "", "", param);

            wrSession.AddParameters("request body", requestbody);
            wrSession.SetUploadJsonResponce(true);
            wrSession.SetdatabaseObj(lrDB);
            WS.AddRequest(wrSession);

            WS.StartInBackGround();
        } catch (Exception Ex) {
        }
    }

    /**
     * On success it rebinds the list fragment only if one is alive; that fragment clears the
     * static reference in onDestroy. On failure it shows the serverError message.
     */
    RunnableResponce runSavedNotes = new RunnableResponce() {
        @Override
        public void run() {
            if (isSuccess) {
                if(LeadRetrievalListActivity.leadRetrievalList!=null){
                    LeadRetrievalListActivity.leadRetrievalList.rebind();
                }
            } else {
                ShowAlert(getMessage(getContext(), "serverError"));
            }
        }
    };

}
