/*
 * Records QR texts for the SMART_SCAN module. Each text comes from the scanner result or the text
 * field, is stored locally, and is then posted to the web service. A text containing "http" is
 * opened in a web view instead of being stored. Other texts are inserted with a GMT timestamp.
 * When opened for a non-complimentary session, the server first validates the attendee through
 * attendeeCheckIn. Exhibitors may then add a comment in a dialog, and WSFromSubmit posts the row
 * through CallWebService, with runSave handling the reply. Rows that stay stored can be sent
 * together later with the Sync button and runSync. The fields QR_TEXT, GMT_DATE and SUB_CODE
 * identify the current stored row across all these callbacks.
 */
package com.fenvario.mobile.SmartScan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.UserScanedQRCode;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.bean.QRSessionList;
import com.fenvario.mobile.bean.UserQrCodes;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

import java.util.ArrayList;
import java.util.List;

public class QrCodeSS extends BaseEventDetailFragment implements View.OnClickListener {

    /**
     * QR_TEXT, GMT_DATE and SUB_CODE together are the key passed to Insert, Update and Delete.
     * They must not change between Submit and the reply callbacks, or a later Update or Delete
     * would miss the row. Points holds the last RESPONSE field read from the server.
     */
    private String Points = "", QR_TEXT = "", GMT_DATE = "", SUB_CODE = "";
    private final String MODULE = "SMART_SCAN";
    private EditText etQrCode, eComment;
    private Dialog dialog;
    private TextView txtSync;
    private QRSessionList sessionList;
    private boolean fromSessionList = false;

    /**
     * Sets the arguments on this same instance rather than on a new fragment, and returns it. Any
     * non-null arguments bundle switches onCreateView into session mode.
     */
    public QrCodeSS newInstance(QRSessionList sessionList) {
        QrCodeSS frag = this;
        Bundle args = new Bundle();
        args.putSerializable("sessionList", sessionList);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The ads flag is cleared and the window set to resize for the keyboard before
        // super.onCreate runs.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.game_qrcode, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        super.onCreateView(inflater, container, savedInstanceState);
        // Session mode is chosen by the presence of any arguments bundle. The session's QR_CODE
        // becomes SUB_CODE for every row this screen stores.
        fromSessionList = getArguments() != null;
        if(fromSessionList) {
            sessionList = (QRSessionList) getArguments().getSerializable("sessionList");
            SUB_CODE = sessionList.QR_CODE;
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ChangeFontSize = false;
        hideFloorMap();
        hideRefresh();
        etQrCode = view.findViewById(R.id.etQrCode);

        // The same exhibitor check decides, in showDialogIfNeeded, whether the comment dialog
        // appears before sending.
        if (isSpecificFooterVisible("IS_EXHIBITOR")) {
            view.findViewById(R.id.LLLeadRetrieval).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.LLLeadRetrieval).setVisibility(View.GONE);

        }

        TextView imgQRCode = view.findViewById(R.id.imgQRCode);
        TextView imgLeadRetrieval = view.findViewById(R.id.imgLeadRetrieval);
        TextView txtSave = view.findViewById(R.id.txtSave);
        txtSync = view.findViewById(R.id.txtSync);
        TextView txtOr = view.findViewById(R.id.txtOr);

        // A tablet uses NormalTabletFontSize plus 5, so a tablet size of 16 becomes 21sp. A phone
        // uses NormalFontSize unchanged.
        int fontSize = isTablet ? (Constants.NormalTabletFontSize + 5) : Constants.NormalFontSize;

        imgQRCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        imgLeadRetrieval.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        txtSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        txtSync.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        etQrCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        txtOr.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

        txtSave.setText(getMessage(getContext(), "APP_Submit"));
        txtOr.setText(getMessage(getContext(), "APP_OR"));
        imgQRCode.setText(getMessage(getContext(), "APP_ScanQRCode"));
        imgLeadRetrieval.setText(getMessage(getContext(), "APP_LeadRetrieval"));
        etQrCode.setHint(getMessage(getContext(), "APP_hint_Enter_QR"));
        txtSync.setText(getMessage(getContext(), "APP_Sync"));

        imgQRCode.setOnClickListener(this);
        imgLeadRetrieval.setOnClickListener(this);
        txtSave.setOnClickListener(this);
        txtSync.setOnClickListener(this);


        setBackground(etQrCode);

        imgQRCode.setBackgroundColor(brandcolor);
        imgLeadRetrieval.setBackgroundColor(brandcolor);
        txtSave.setBackgroundColor(brandcolor);
        txtSync.setBackgroundColor(brandcolor);


        //need to check there is any modules offline stored
        UserScanedQRCode db = new UserScanedQRCode(getContext());
        // Sync starts visible only if rows for this module are already stored. WSFromSubmit shows
        // it when offline, and a successful runSync hides it again.
        if (db.GetCount(MODULE) == 0)
            txtSync.setVisibility(View.GONE);

        else
            txtSync.setVisibility(View.VISIBLE);

        db.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner returns its text in the "value" extra, which is submitted straight away
        // without touching the text field. Result code 404 falls back to
        // openOldQRCodeScanActivity.
        if (requestCode == Constants.ScanQR && resultCode == Activity.RESULT_OK) {

            QR_TEXT = data.getStringExtra("value");
            Submit();

        } else if (requestCode == Constants.ScanQR && resultCode == 404) {
            openOldQRCodeScanActivity();
        }
    }

    @Override
    public void PerformLogin() {
        super.PerformLogin();
    }

    @Override
    public void PerformLogout() {
        super.PerformLogout();
    }

    @Override
    public void performOncreate() {

    }

    @Override
    public void ShowButtons() {
        ShowBackButtonInBoth();
        super.ShowButtons();
    }

    @Override
    public void onClick(View v) {
        // R.id.ok is the button inside the comment dialog; it reaches this method because
        // showDialog registers this fragment as its listener.
        switch (v.getId()) {

            case R.id.imgQRCode:
                openQRCodeScanActivity();
                break;

            case R.id.imgLeadRetrieval:
                ShowDetailView(new LeadRetrievalListActivity(), getMessage(getContext(), "APP_LeadRetrieval"));
                break;

            case R.id.txtSave:
                QR_TEXT = etQrCode.getText().toString();
                Submit();
                break;

            case R.id.txtSync:
                SynchronizeData();
                break;

            case R.id.ok:

                // Checking isShowing first means a second tap after dismissal cannot send the same
                // row twice.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    etQrCode.setText("");
                    WSFromSubmit();
                }
                break;

            default:
                break;

        }

    }

    /**
     * Writes the comment into the row inserted by Submit before checking the network. Offline, the
     * complete row therefore stays stored for Sync. Online, it goes out as a one-element list. The
     * comment is read whenever a dialog has ever been built, and is empty otherwise.
     */
    void WSFromSubmit() {

        String comment = "";
        if (eComment != null)
            comment = eComment.getText().toString();

        UserScanedQRCode db = new UserScanedQRCode(getContext());
        db.Update(QR_TEXT, MODULE, GMT_DATE, comment, SUB_CODE);
        db.close();

        if (CommonFunctions.checkNetworkRechability(getContext())) {
            List<UserQrCodes> list = new ArrayList<>();
            UserQrCodes code = new UserQrCodes();
            code.Module = MODULE;
            code.GMT_DATE = GMT_DATE;
            code.SCANNER_ID = GetUserID();
            code.ITEM_CODE = GetEventCode();
            code.QR_TEXT = QR_TEXT;
            code.SUB_CODE = SUB_CODE;
            code.UD_FIELD1 = comment;
            list.add(code);
            CallWebService(list, runSave);
        } else {
            txtSync.setVisibility(View.VISIBLE);
            ShowAlert(getMessage(getContext(), "QRInternet"));
        }
    }

    /**
     * An empty or missing text shows an alert and focuses the input. Any text containing "http"
     * anywhere is treated as a link: it is opened with the current Header and nothing is stored or
     * sent.
     */
    void Submit() {
        if (!CommonFunctions.HasValue(QR_TEXT)) {
            ShowAlert(getMessage(getContext(), "InsertOrScanQrCode"));
            etQrCode.requestFocus();
            return;
        }
        if (QR_TEXT.contains("http")) {
            openURLInWebView(QR_TEXT, Header);

        } else {

            // The timestamp follows the pattern yyyy-MM-dd'T'HH:mm:ss with no zone suffix. It
            // becomes part of the row key used by Update and Delete.
            GMT_DATE = CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss");

            UserScanedQRCode db = new UserScanedQRCode(getContext());
            // The row is inserted before any network call, so the scan survives a failed or
            // missing reply.
            db.Insert(QR_TEXT, MODULE, GMT_DATE, SUB_CODE);
            db.close();

            // The validation request sends sessionList.SUB_CODE, while the stored row carries
            // sessionList.QR_CODE as its SUB_CODE. A complimentary session skips validation and
            // goes straight to the comment or send step.
            if (fromSessionList && !sessionList.COMPLIMENTARY) {
                WSResponce WS = new WSResponce(getContext());
                WSRequest wrSession = null;

                wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", attendeeCheckIn,
                        WSResponce.METHOD_POST);
                String params = CommonFunctions.getSchedulerChkParam(GetEventCode(), sessionList.SUB_CODE, QR_TEXT);
                String requestBody = CommonFunctions.getRequestBody(getString(R.string.ValidateAttendee), "", params);
                wrSession.AddParameters("request body", requestBody);
                wrSession.SetUploadJsonResponce(true);
                WS.AddRequest(wrSession);
                WS.Start();
            } else {
                showDialogIfNeeded();
            }
        }
    }

    /**
     * Offline, RetryDialog's Retry button calls this method again. Online, every row stored for
     * the module is sent in one request, including a current row that was never sent.
     */
    void SynchronizeData() {
        if (!CommonFunctions.checkNetworkRechability(getContext())) {
            RetryDialog(getMessage(getContext(), "internetUnavailable"));
            return;
        }
        UserScanedQRCode db = new UserScanedQRCode(getContext());
        List<UserQrCodes> list = db.getQRScanned(MODULE);
        db.close();

        CallWebService(list, runSync);
    }

    /**
     * Builds one DIS_SCAN_BULK element per row inside an XML root; an empty list yields just an
     * open and a close XML tag. QR text is first passed through decodeSpecialChars and then
     * escaped, and UD_FIELD1 is escaped too. All other fields are inserted exactly as stored. The
     * run callback passed in receives the reply.
     */
    public void CallWebService(List<UserQrCodes> list, RunnableResponce run) {
        String Xml = "<XML>";
        String Qr_Text = "";
        for (UserQrCodes qr : list) {
            Qr_Text = qr.QR_TEXT;
            Qr_Text = CommonFunctions.decodeSpecialChars(Qr_Text);
            Xml += "<DIS_SCAN_BULK>";
            Xml += "<SCANNER_ID>" + qr.SCANNER_ID + "</SCANNER_ID>";
            Xml += "<MODULE>" + qr.Module + "</MODULE>";
            Xml += "<ITEM_CODE>" + qr.ITEM_CODE + "</ITEM_CODE>";
            Xml += "<QR_TEXT>" + escapeXmlText(Qr_Text) + "</QR_TEXT>";
            // SCAN_DEVICE is the Android ID followed by "|Android", or just "|Android" when the
            // fragment has no context.
            Xml += "<SCAN_DEVICE>" + (getContext() != null ? Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID) : "") + "|Android</SCAN_DEVICE>";
            Xml += "<GMT_DATE>" + qr.GMT_DATE + "</GMT_DATE>";
            // Each row is sent with the SUB_CODE it was stored with.
            Xml += "<SUB_CODE>" + qr.SUB_CODE + "</SUB_CODE>";
            Xml += "<UD_FIELD1>" + escapeXmlText(qr.UD_FIELD1) + "</UD_FIELD1>";
            Xml += "</DIS_SCAN_BULK>";
        }

        Xml += "</XML>";

        log(Xml);

        WSResponce WS = new WSResponce(getContext());
        WSRequest wrSession = null;
        wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", run, WSResponce.METHOD_POST);
        String params = CommonFunctions.getInsertScanInfoParam(Xml);
        // The query id comes from the InsertScanInfoBulk string resource and the XML goes in
        // through getInsertScanInfoParam. Save and Sync differ only in their list and callback.
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.InsertScanInfoBulk, this), "", params); //QueryID: InsertScanInfoBulk
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        WS.AddRequest(wrSession);
        WS.SetShowNetNotavalableMessage(true);
        WS.Start();
    }

    /**
     * Escapes the five XML-reserved characters. For example, a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. Null input returns null, which string concatenation writes as "null".
     */
    private static String escapeXmlText(String value) {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Handles the reply to a single save. Success means the RESPONSE field, lowercased, starts
     * with "success|". For example, "Success|10" succeeds and the whole string goes to
     * AddPointForAnimation.
     */
    RunnableResponce runSave = new RunnableResponce() {
        @Override
        public void run() {
            boolean succ = false;
            Points = "";
            log(Response);
            if (CommonFunctions.HasValue(Response)) {
                Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
                succ = CommonFunctions.convertStringToLowerCase(Points).startsWith("success|");
                // Runs for any non-empty reply, failed or not. The stored row is removed and
                // QR_TEXT and GMT_DATE are cleared. With no reply at all, the row remains for
                // Sync.
                deleteStoredData();
            }

            if (succ) {
                getHomeInstance().AddPointForAnimation(Points);
                ShowAlert(getMessage(getContext(), "QRUpdated"));
            } else {
                // A failed RESPONSE is turned into a message key by dropping every pipe, so
                // "ERR|DUP|" looks up "ERRDUP". An empty RESPONSE shows the generic QRScanFail
                // message.
                if (CommonFunctions.HasValue(Points))
                    ShowAlert(getMessage(getContext(), Points.replace("|", "")));
                else
                    ShowAlert(getMessage(getContext(), "QRScanFail"));
            }
        }
    };

    /**
     * Handles the attendee validation reply. ERROR_CODE "1" shows the message, deletes the stored
     * row and clears the input. Otherwise a MESSAGE of "SUCCESS" in any case moves on to
     * showDialogIfNeeded. Any other message asks yes or no, which is answered in onYesButtonClick
     * or onNoButtonClick. An empty reply does nothing and leaves the row stored.
     */
    RunnableResponce attendeeCheckIn = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                String message = CommonFunctions.GetFieldFromXML(Response, "MESSAGE");
                String errorCode = CommonFunctions.GetFieldFromXML(Response, "ERROR_CODE");
                if (errorCode.equals("1")) {
                    ShowAlert(getMessage(getContext(), message));
                    deleteStoredData();
                    etQrCode.setText("");
                } else {
                    if (!message.equalsIgnoreCase("SUCCESS"))
                        ShowAlertWithYesNoButton(getMessage(getContext(), message));
                    else {
                        showDialogIfNeeded();
                    }
                }
            }
        }
    };

    /**
     * Uses the same "success|" test as runSave. Rows are removed only on success, and then all
     * rows for the module are removed, not just the rows that were sent. On failure every row
     * stays for another Sync.
     */
    RunnableResponce runSync = new RunnableResponce() {
        @Override
        public void run() {
            boolean succ = false;
            Points = "";
            if (CommonFunctions.HasValue(Response)) {
                Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
                succ = CommonFunctions.convertStringToLowerCase(Points).startsWith("success|");
                // A success reply clears every stored row for this module and hides Sync.
                if (succ) {
                    UserScanedQRCode db = new UserScanedQRCode(getContext());
                    db.DeleteLoggedInQRCode(MODULE);
                    db.close();
                    txtSync.setVisibility(View.GONE);
                }
            }
            if (succ) {
                getHomeInstance().AddPointForAnimation(Points);
                ShowAlert(getMessage(getContext(), "QRUpdated"));
            } else {
                if (CommonFunctions.HasValue(Points))
                    ShowAlert(getMessage(getContext(), Points.replace("|", "")));
                else
                    ShowAlert(getMessage(getContext(), "QRScanFail"));
            }

        }
    };

    /**
     * Shows a Retry and Cancel alert. Retry re-runs SynchronizeData, which shows this dialog again
     * while the network stays down. Cancel only closes the alert.
     */
    private void RetryDialog(String sMsg) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
        alertbox.setTitle(getMessage(getContext(), "APP_Warning_dots"));
        alertbox.setMessage(sMsg);
        alertbox.setPositiveButton(getMessage(getContext(), "APP_Retry"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SynchronizeData();

            }
        });

        alertbox.setNegativeButton(getMessage(getContext(), "APP_Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertbox.show();
    }

    /**
     * The dialog cannot be cancelled by Back or an outside touch, so its OK button is the only way
     * out, and that leads through onClick to WSFromSubmit. The dialog and eComment fields set here
     * are read later by onClick, WSFromSubmit and onStop.
     */
    public void showDialog() {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.scan_comment_alert);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        eComment = dialog.findViewById(R.id.scanComment);
        TextView successMsg = dialog.findViewById(R.id.scanSuccess);
        TextView txtAlertTitle = dialog.findViewById(R.id.txtAlertTitle);
        txtAlertTitle.setBackgroundColor(brandcolor);
        Button ok = dialog.findViewById(R.id.ok);
        ok.setText(getMessage(getContext(), "APP_Submit"));
        ok.setOnClickListener(this);
        txtAlertTitle.setText(getMessage(getContext(), "smartScanAlertTitle"));
        eComment.setHint(getMessage(getContext(), "smartScanAlertTitle"));
        successMsg.setText(getMessage(getContext(), "smartScanAddComment"));

        dialog.show();
    }

    /**
     * Exhibitors get the comment dialog first. Everyone else has the input cleared and the row
     * sent at once with an empty comment.
     */
    private void showDialogIfNeeded() {
        if (isSpecificFooterVisible("IS_EXHIBITOR"))
            showDialog();
        else {
            etQrCode.setText("");
            WSFromSubmit();
        }
    }

    @Override
    public void onStop() {

        // If the fragment stops while the comment dialog is open, the typed comment is saved into
        // the stored row. A later Sync then sends it with the scan even though OK was never
        // pressed.
        if (dialog != null) {
            if (dialog.isShowing()) {
                String comment = "";
                if (eComment != null)
                    comment = eComment.getText().toString();

                UserScanedQRCode db = new UserScanedQRCode(getContext());
                db.Update(QR_TEXT, MODULE, GMT_DATE, comment, SUB_CODE);
                db.close();
            }
        }

        super.onStop();
    }

    /**
     * Deletes the row by its full key before clearing QR_TEXT and GMT_DATE; the order matters
     * because the key is read from those fields. SUB_CODE is kept because it belongs to the
     * session rather than to one scan.
     */
    private void deleteStoredData() {
        UserScanedQRCode db = new UserScanedQRCode(getContext());
        db.Delete(QR_TEXT, MODULE, GMT_DATE, SUB_CODE);
        QR_TEXT = "";
        GMT_DATE = "";
        db.close();
    }

    /**
     * Gives the field a 1dp brand-coloured border, converted to pixels, over a white fill. API 16
     * and above use setBackground; older levels use setBackgroundDrawable.
     */
    private void setBackground(EditText editText) {
        int strokeWidth = 1;// 1dp stroke width
        int strokeColor = brandcolor;
        int fillColor = Color.WHITE;
        GradientDrawable gdCircle = new GradientDrawable();

        gdCircle.setStroke(CommonFunctions.convertDpToPixel(strokeWidth, getContext()), strokeColor);
        gdCircle.setColor(fillColor);

        if (editText != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                editText.setBackground(gdCircle);
            } else {
                editText.setBackgroundDrawable(gdCircle);
            }
        }

    }

    /**
     * A yes to the attendee validation prompt continues as if validation had succeeded, through
     * the comment or send step.
     */
    @Override
    public void onYesButtonClick() {
        showDialogIfNeeded();
        super.onYesButtonClick();
    }

    /**
     * A no to the attendee validation prompt discards the stored row and clears the input, so
     * nothing is sent.
     */
    @Override
    public void onNoButtonClick() {
        deleteStoredData();
        etQrCode.setText("");
        super.onNoButtonClick();
    }

    @Override
    public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
        super.onTabFragmentPresented(presentReason);
        // Returning on a tablet hides the detail pane, resets its width and shows the list pane
        // again.
        if (presentReason == TabStacker.PresentReason.BACK && isTablet) {
            is5050View = false;
            HomeScreen.LLTabDetail.setVisibility(View.GONE);
            getHomeInstance().ResetListDetailWidth();
            HomeScreen.LLTabList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only request code 2 is handled here; any other code is logged and passed to the
        // superclass.
        if (requestCode != 2) {
            Log.d("test", "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // A grant opens the scanner straight away. A denial or an empty results array, which can
        // happen when the request is interrupted, shows the camera-denied alert.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("test", "Camera permission granted - initialize the camera source");
            openQRCodeScanActivity();
            return;
        }

        Log.e("test", "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));


        ShowAlert(getMessage(getContext(), "APP_Cam_Perm_Denied"));
    }

}
