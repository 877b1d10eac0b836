/*
 * Shared base for the home dashboards: it fetches dashboard items from the server and turns stored
 * items into click actions. On view creation, getDataFromServer starts a background POST that
 * writes to a DashboardDB. Its response callback calls refreshView, which is empty here so that
 * subclasses can draw the items. An item either names a module, opened through the home screen's
 * menu when MainMenuDB reports it visible, or holds a URL opened in a web view detail fragment.
 * performBack returns true when it handled back by leaving a detail view for the list.
 */
package com.fenvario.mobile.Home;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.DashboardDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MainMenuDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.ShowWebViewActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.Item;
import com.fenvario.mobile.utility.MainFragment;

public class DashboardBase extends MainFragment {
    RunnableResponce response = new RunnableResponce() {
        @Override
        public void run() {
            refreshView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDataFromServer();
    }

    /**
     * Wires a click action onto v from the cursor's current row. If ITEM_URL is empty, the module
     * is not visible, or a non-module value is not a valid URL, v gets no listener.
     */
    public void SetClickListner(final View v, Cursor c) {
        final String ITEM_URL = MainDB.getString(c, "ITEM_URL");
        final String ITEM_CODE = MainDB.getString(c, "ITEM_CODE");
        if (CommonFunctions.HasValue(ITEM_URL)) {
            boolean IS_MODULE = MainDB.getBoolean(c, "IS_MODULE");
            if (IS_MODULE) {
                MainMenuDB mdb = new MainMenuDB(getContext());
                boolean isModuleLicenced = mdb.isModuleVisible(ITEM_URL);
                mdb.close();
                // An EVENTS item with an ITEM_CODE is clickable even if the module is not reported
                // visible. Example: ITEM_URL EVENTS with ITEM_CODE E7 tags v with E7, and a click
                // asks the home screen for the info of event E7.
                if (ITEM_URL.equalsIgnoreCase("EVENTS") && CommonFunctions.HasValue(ITEM_CODE))
                    isModuleLicenced = true;

                if (isModuleLicenced) {
                    // The tag holds ITEM_CODE when present, else the module name. The click
                    // handler reads the event code back from the tag.
                    v.setTag(CommonFunctions.HasValue(ITEM_CODE) ? ITEM_CODE : ITEM_URL);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ITEM_URL.equalsIgnoreCase("EVENTS") && CommonFunctions.HasValue(ITEM_CODE))
                                getHomeInstance().getEventInfoFromServer(v.getTag().toString(), false);
                            else
                                OpenModule(ITEM_URL);
                        }
                    });

                }

            } else if (isValidURL(ITEM_URL)) {

                v.setTag(ITEM_URL);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenURL(v.getTag().toString());
                    }
                });
            }
        }
    }

    /**
     * Applies the same rules to a carousel item, but runs the action at once instead of attaching
     * it, and has no EVENTS exception.
     */
    public void SetClickListner(CaruselItem c) {
        if (CommonFunctions.HasValue(c.Item_URL)) {
            if (c.is_module) {
                MainMenuDB mdb = new MainMenuDB(getContext());
                boolean isModuleLicenced = mdb.isModuleVisible(c.Item_URL);
                mdb.close();
                if (isModuleLicenced)
                    OpenModule(c.Item_URL);

            } else if (isValidURL(c.Item_URL)) {
                OpenURL(c.Item_URL);
            }
        }

    }

    @Override
    public void performOncreate() {

    }

    /**
     * Scans the home menu for the first item whose module name matches, ignoring case; if none
     * matches, nothing opens.
     */
    public void OpenModule(String Module) {
        for (Item it : getHomeInstance().Menu) {
            if (it.mModuleName.equalsIgnoreCase(Module)) {

                // On tablets, module 3 opens in a popup; otherwise the menu selection is updated
                // before that item's fragment is set.
                if (isTablet && it.mModule == 3)
                    getHomeInstance().OpenEventPopup(it);
                else {
                    getHomeInstance().SelectModule(it.mModule);
                    getHomeInstance().SetFragment(it);
                }
                break;
            }
        }
    }

    public void OpenURL(String URL) {

        ShowWebViewActivity sw = new ShowWebViewActivity().newInstance(URL, Header);
        // On phones, ads are stopped and switched off before the web view opens; ShowDetail
        // receives true only on phones.
        if (!isTablet) {
            stopAdd();
            AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        }
        getActivity().findViewById(R.id.imgShare).setVisibility(View.GONE);
        LoadDetailFragment(sw);
        ShowDetail(!isTablet);
        ShowBackButtonInBoth();

    }

    public void getDataFromServer() {
        DashboardDB dashboardDB = new DashboardDB(getContext());
        dashboardDB.DeleteAllBeforeInsert = true;
        new WSResponce(Constants.WSUrl + "/" + getString(R.string.GetHomeNew), "", null,
                null, response, WSResponce.METHOD_POST, getContext())
                .SetdatabaseObj(dashboardDB).StartInBackGround();
        dashboardDB.close();
    }

    public void refreshView() {
    }

    @Override
    public boolean performBack() {
        // DashboardT1_New keeps the back handling of MainFragment.
        if (this instanceof DashboardT1_New)
            return super.performBack();
        else if (inDetail()) {
            // From a detail view, buttons are reset, the list is shown again and true marks back
            // as handled; outside a detail view false is returned.
            getHomeInstance().ResetButtonExceptMenu();
            ShowButtons();
            ShowList(true);
            return true;
        }
        return false;
    }
}
