/*
 * Sends one usage-analytics record per call to the web service's insert endpoint, in the
 * background. Every overload funnels into the eight-argument SendAnalytic with empty strings,
 * false flags and no callback for what it omits. The module name comes from the calling context's
 * class, the current module and whether an event code is stored, and the request adds the device's
 * Android id with a "|Android" suffix and the stored user id.
 */
package com.fenvario.mobile;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

public class AppAnalytic {

    String ClassName = "";
    Context Ctx;

    public AppAnalytic(Context ctx) {

        this.Ctx = ctx;
        // The context's class name lets profile screens be detected by the text "UserProfile".
        this.ClassName = ctx.getClass().getName();

    }

    public void SendAnalytic(String Action) {
        SendAnalytic(Action, "", "", "", "", false, false, null);
    }

    public void SendAnalytic(String Action, String Orgcode) {
        SendAnalytic(Action, "", "", Orgcode, "", false, false, null);
    }

    public void SendAnalytic(String Action, String Orgcode, RunnableResponce runnableResponce) {
        SendAnalytic(Action, "", "", Orgcode, "", false, false, runnableResponce);
    }
    public void SendAnalytic(String Action,boolean isAppAnalytic, RunnableResponce runnableResponce) {
        SendAnalytic(Action, "", "", "", "",isAppAnalytic, false, runnableResponce);
    }

    public void SendAnalytic(String Module, String SubModule, String Itemcode, String Orgcode, String OtherDetails) {
        SendAnalytic(Module, SubModule, Itemcode, Orgcode, OtherDetails, false, false, null);
    }

    public void SendAnalytic(String Module, String SubModule, String Itemcode, String Orgcode, String OtherDetails, boolean GeneralData) {
        SendAnalytic(Module, SubModule, Itemcode, Orgcode, OtherDetails, GeneralData, false, null);
    }

    public void SendAnalytic(String Module, String SubModule, String Itemcode, String Orgcode, String OtherDetails, boolean GeneralData, boolean isfromMenu) {
        SendAnalytic(Module, SubModule, Itemcode, Orgcode, OtherDetails, GeneralData, isfromMenu, null);
    }


    public void SendAnalytic(String Module, String SubModule, String Itemcode, String Orgcode, String OtherDetails, boolean GeneralData, boolean isfromMenu, RunnableResponce runnableResponce) {

        String ModuleName = getModuleName(Module, GeneralData, isfromMenu);
        // While an event is active the org code is replaced by the event code, except for general
        // data, menu banners and profile screens.
        if(CommonFunctions.HasValue(GetEventCode()) && !GeneralData && !isfromMenu && !ClassName.contains("UserProfile"))
            Orgcode=GetEventCode();

        // Menu banner clicks are sent without a sub-module.
        if(isfromMenu)
            SubModule="";


        log("Send Analytic: - " + ModuleName + "," + SubModule + "," + Orgcode + "," + OtherDetails + "," + Module + "," + Itemcode);
        WSResponce WS = new WSResponce(Ctx);
        // The request has an empty cache key and the callback may be null.
        WSRequest wrSession = new WSRequest(Constants.WSUrl +"/InsertUpdateRecord", "", runnableResponce, WSResponce.METHOD_POST);

        String param = CommonFunctions.getAppAnalyticsParam(ModuleName, SubModule, Orgcode, OtherDetails, Module, Itemcode, Settings.Secure.getString(Ctx.getContentResolver(), Settings.Secure.ANDROID_ID)+"|Android", AppSharedPref.getUserID());
        String requestBody = CommonFunctions.getRequestBody(Ctx.getString(R.string.InsertAnalytic), "", "", param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);

        WS.AddRequest(wrSession);
        WS.StartInBackGround();

    }

    /**
     * General data gets an empty name. Otherwise menu clicks give "Menu", no event outside module
     * 3 gives the current module name capitalized ("RESOURCE_LIB" becomes "Resource Library"), and
     * anything else gives "Event"; a profile screen then overrides all of these with "User
     * Profile".
     */
    private String getModuleName(String Module, boolean GeneralData, boolean isfromMenu) {
        String ModuleName = "";
        if (!GeneralData) {
            if (isfromMenu)
                ModuleName = "Menu";
            // module 3 is the event module
            else if (!CommonFunctions.HasValue(GetEventCode()) && BaseActivity.CurrentModule != 3) {
                if (BaseActivity.CurrentModuleName.equalsIgnoreCase("RESOURCE_LIB"))
                    ModuleName = "Resource Library";
                else
                    ModuleName = CommonFunctions.capitalizeFirstLetterOfEachWord(BaseActivity.CurrentModuleName);
            } else
                ModuleName = "Event";

            if (ClassName.contains("UserProfile"))
                ModuleName = "User Profile";

        }
        return ModuleName;
    }


    public void log(String str) {
        Log.d("test", str);
    }

    public static String GetEventCode() {
        return AppSharedPref.getString("EventCode", "");
    }

}
