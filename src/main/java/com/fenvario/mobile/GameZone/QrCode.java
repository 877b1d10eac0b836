/*
 * A fragment where the user scans or types QR text for the "GAME" module and sends it to the
 * server. Submit first stores each code in the local UserScanedQRCode table, then sends it when
 * the network is reachable, wrapped in a one-entry XML batch built by CallWebService. runSave
 * deletes the stored row once any non-empty reply arrives. Rows left behind while offline are sent
 * together through Sync, and runSync clears them on success. QR_TEXT and GMT_DATE are shared
 * between Submit, WSFromSubmit and runSave, and the three must agree for the local delete to find
 * its row.
 */
package com.fenvario.mobile.GameZone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.UserScanedQRCode;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.UserQrCodes;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;

import java.util.ArrayList;
import java.util.List;

public class QrCode extends MainFragment implements View.OnClickListener {
    private EditText etQrCode;
    private TextView txtSync;

    private String Points = "";
    /**
     * Set from the scan result or the text field just before Submit. runSave clears it after the
     * reply.
     */
    private String QR_TEXT = "";
    /**
     * The timestamp taken in Submit. Together with QR_TEXT, MODULE and SUB_CODE it identifies the
     * local row that runSave deletes.
     */
    private String GMT_DATE = "";
    /**
     * Never assigned in this class, so every stored and sent entry carries an empty sub-code.
     */
    private String SUB_CODE = "";
    private final String MODULE = "GAME";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        // Resize mode lets the window shrink around the keyboard instead of the keyboard covering
        // the entry field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.game_qrcode, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Header is set before super.onCreateView and passed to setHeader in onViewCreated.
        Header = getMessage(
                getContext(), "APP_QrZone");
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeader(Header);
        ChangeFontSize = false;
        etQrCode = view.findViewById(R.id.etQrCode);
        TextView imgQRCode = view.findViewById(R.id.imgQRCode);
        TextView txtSave = view.findViewById(R.id.txtSave);
        txtSync = view.findViewById(R.id.txtSync);
        TextView txtOr = view.findViewById(R.id.txtOr);
        // On a tablet all five controls get the tablet base size plus 5; on other devices they get
        // the normal size.
        int fontSize = isTablet ? Constants.NormalTabletFontSize + 5
                : Constants.NormalFontSize;
        imgQRCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        txtSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        txtSync.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        etQrCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        txtOr.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        txtSave.setText(getMessage(getContext(), "APP_Submit"));
        txtOr.setText(getMessage(getContext(), "APP_OR"));
        imgQRCode.setText(getMessage(getContext(), "APP_ScanQRCode"));
        etQrCode.setHint(getMessage(getContext(), "APP_hint_Enter_QR"));
        txtSync.setText(getMessage(getContext(), "APP_Sync"));
        imgQRCode.setOnClickListener(this);
        txtSave.setOnClickListener(this);
        txtSync.setOnClickListener(this);
        imgQRCode.setBackgroundColor(brandcolor);
        txtSave.setBackgroundColor(brandcolor);
        txtSync.setBackgroundColor(brandcolor);
        UserScanedQRCode db = new UserScanedQRCode(getContext());
        // Sync is shown only when stored rows are still waiting for this module. WSFromSubmit
        // shows it again after an offline submit.
        if (db.GetCount(MODULE) == 0) {
            txtSync.setVisibility(View.GONE);
        } else {
            txtSync.setVisibility(View.VISIBLE);
        }
        db.close();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful scan submits the "value" extra at once. Result code 404 from the scanner
        // falls back to the older scan activity.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgQRCode:
                openQRCodeScanActivity();
                break;
            case R.id.txtSave:
                QR_TEXT = etQrCode.getText().toString();
                Submit();
                break;
            case R.id.txtSync:
                SynchronizeData();
                break;
        }
    }

    /**
     * Sends the current code as a single-entry list to runSave. When offline, the row that Submit
     * stored stays in the table and Sync is made visible so it can be sent later.
     */
    void WSFromSubmit() {
        if (CommonFunctions.checkNetworkRechability(getContext())) {
            UserQrCodes code = new UserQrCodes();
            code.Module = MODULE;
            code.GMT_DATE = GMT_DATE;
            code.SCANNER_ID = GetUserID();
            code.ITEM_CODE = GetEventCode();
            code.QR_TEXT = QR_TEXT;
            code.SUB_CODE = SUB_CODE;
            code.UD_FIELD1 = "";
            List<UserQrCodes> list = new ArrayList<>();
            list.add(code);
            CallWebService(list, runSave);
        } else {
            txtSync.setVisibility(View.VISIBLE);
            ShowAlert(getMessage(
                    getContext(), "QRInternet"));
        }
    }

    /**
     * Empty text only shows an alert and focuses the field. The code is written to the local table
     * before any network call, so a failed or offline send still leaves it for Sync.
     */
    void Submit() {
        if (!CommonFunctions.HasValue(QR_TEXT)) {
            ShowAlert(getMessage(
                    getContext(), "InsertOrScanQrCode"));
            etQrCode.requestFocus();
            return;
        }
        // The UTC timestamp uses the pattern year-month-day, a literal T, then hours, minutes and
        // seconds.
        GMT_DATE = CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss");
        UserScanedQRCode db = new UserScanedQRCode(getContext());
        db.Insert(QR_TEXT, MODULE, GMT_DATE, SUB_CODE);
        db.close();
        etQrCode.setText("");
        WSFromSubmit();
    }

    /**
     * When offline, RetryDialog offers Retry, which calls this method again. When online, every
     * stored row for the module is sent at once and the reply goes to runSync.
     */
    void SynchronizeData() {
        if (!CommonFunctions.checkNetworkRechability(getContext())) {
            RetryDialog(getMessage(getContext(),
                    "internetUnavailable"));
            return;
        }
        UserScanedQRCode db = new UserScanedQRCode(getContext());
        List<UserQrCodes> list = db.getQRScanned(MODULE);
        db.close();
        CallWebService(list, runSync);
    }

    /**
     * Points is reset first so a value from an earlier reply is never reused. Any non-empty reply
     * deletes the stored row and clears QR_TEXT and GMT_DATE, even when it is not a success. An
     * empty reply keeps the row for Sync. Success needs the lowercased RESPONSE to start with
     * "success|", and then points are animated and the screen goes back.
     */
    RunnableResponce runSave = new RunnableResponce() {
        @Override
        public void run() {
            boolean succ = false;
            Points = "";
            if (CommonFunctions.HasValue(Response)) {
                Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
                succ = CommonFunctions.convertStringToLowerCase(Points).startsWith(
                        "success|");
                UserScanedQRCode db = new UserScanedQRCode(getContext());
                db.Delete(QR_TEXT, MODULE, GMT_DATE, SUB_CODE);
                QR_TEXT = "";
                GMT_DATE = "";
                db.close();
            }
            if (succ) {
                getHomeInstance().AddPointForAnimation(Points);
                onBackPressed();
            } else {
                if (CommonFunctions.HasValue(Points)) {
                    // The response text without its '|' separators is used as the message key
                    ShowAlert(getMessage(
                            getContext(), Points.replace("|", "")));
                } else {
                    // Used when the reply is empty or has no RESPONSE text.
                    ShowAlert(getMessage(
                            getContext(), "QRScanFail"));
                }

            }

        }
    };

    /**
     * A success response clears the stored rows through DeleteLoggedInQRCode and hides Sync. Any
     * other response keeps them and leaves Sync as it was.
     */
    RunnableResponce runSync = new RunnableResponce() {
        @Override
        public void run() {
            boolean succ = false;
            // Cleared so a failed reply cannot show a message key left over from an earlier call.
            Points = "";
            if (CommonFunctions.HasValue(Response)) {
                Points = CommonFunctions.GetFieldFromXML(Response, "RESPONSE");
                succ = CommonFunctions.convertStringToLowerCase(Points).startsWith(
                        "success|");
                if (succ) {
                    UserScanedQRCode db = new UserScanedQRCode(getContext());
                    db.DeleteLoggedInQRCode(MODULE);
                    db.close();
                    txtSync.setVisibility(View.GONE);
                }
            }
            if (succ) {
                getHomeInstance().AddPointForAnimation(Points);
                ShowAlert(getMessage(
                        getContext(), "QRUpdated"));
            } else {
                // As in runSave, the RESPONSE text without its '|' separators is used as the
                // message key.
                if (CommonFunctions.HasValue(Points)) {
                    ShowAlert(getMessage(
                            getContext(), Points.replace("|", "")));
                } else {
                    ShowAlert(getMessage(
                            getContext(), "QRScanFail"));
                }

            }

        }
    };

    /**
     * Builds one DIS_SCAN_BULK element for each entry; an empty list gives just the XML root.
     * SCAN_DEVICE is the device ANDROID_ID followed by "|Android", or "|Android" alone when there
     * is no context. The XML is posted to GetData as the InsertScanInfoBulk request, and the reply
     * is handed to the given callback.
     */
    public void CallWebService(List<UserQrCodes> list, RunnableResponce run) {
        String Xml = "<XML>";
        for (UserQrCodes qr : list) {
            Xml += "<DIS_SCAN_BULK>";
            Xml += "<SCANNER_ID>" + qr.SCANNER_ID + "</SCANNER_ID>";
            Xml += "<MODULE>" + qr.Module + "</MODULE>";
            Xml += "<ITEM_CODE>" + qr.ITEM_CODE + "</ITEM_CODE>";
            // Scanned or typed text is escaped so it cannot break the XML structure
            Xml += "<QR_TEXT>" + (qr.QR_TEXT != null ? TextUtils.htmlEncode(qr.QR_TEXT) : null) + "</QR_TEXT>";
            Xml += "<SCAN_DEVICE>"
                    + (getContext() != null ? Settings.Secure.getString(
                    getContext().getContentResolver(), Settings.Secure.ANDROID_ID) : "")
                    + "|Android</SCAN_DEVICE>";
            Xml += "<GMT_DATE>" + qr.GMT_DATE + "</GMT_DATE>";
            Xml += "</DIS_SCAN_BULK>";
        }
        Xml += "</XML>";
        log(Xml);
        WSResponce WS = new WSResponce(getContext());
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", run,
                WSResponce.METHOD_POST);
        String param = CommonFunctions.getInsertScanInfoParam(Xml);
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.InsertScanInfoBulk, this), "", param
        );
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        WS.AddRequest(wrSession);
        // Asks the request layer to show its own message when the network is unavailable.
        WS.SetShowNetNotavalableMessage(true);
        WS.Start();
    }

    /**
     * Retry runs SynchronizeData again, which may open this dialog once more if still offline.
     * Cancel only closes it.
     */
    private void RetryDialog(String sMsg) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(
                getContext());
        alertbox.setTitle(getMessage(getContext(),
                "APP_Warning_dots"));
        alertbox.setMessage(sMsg);
        alertbox.setPositiveButton(
                getMessage(getContext(), "APP_Retry"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SynchronizeData();
                    }
                });

        alertbox.setNegativeButton(
                getMessage(getContext(), "APP_Cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertbox.show();
    }

    /**
     * Builds a white drawable with a 1dp stroke for the field. API 16 and above use setBackground;
     * older versions use setBackgroundDrawable.
     */
    private void setBackground(EditText editText) {
        GradientDrawable gdCircle = new GradientDrawable();
        gdCircle.setStroke(CommonFunctions.convertDpToPixel(1f, getContext()),
                R.color.gametheme);
        gdCircle.setColor(Color.WHITE);

        if (editText != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                editText.setBackground(gdCircle);
            } else {
                editText.setBackgroundDrawable(gdCircle);
            }
        }
    }
}
