/*
 * Entry screen of the game zone. It shows a list view. Once the view exists, a logged-in user's
 * games are fetched from the server into GameDB after a short delay; without a login, Bind asks
 * the user to log in. Bind reads GameDB. It shows a message when there is no game, or when the
 * first game needs registration the user lacks. Otherwise it stores that game's GAME_ID in shared
 * preferences and opens a GameZoneHome detail. Back presses, activity results and logout are
 * routed through that detail and the tab stack.
 */
package com.fenvario.mobile.GameZone;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.GameDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

public class GameList extends BaseEventDetailFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turns the ad flag off before the base onCreate runs.
        AppSharedPref.putBoolean(AppSharedPref.showAdds,false);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void performOncreate() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // listview is used immediately afterwards and returned as the root view, so SetListView
        // must run first.
        SetListView();
        listview.setBackgroundColor(getResources().getColor(R.color.background));
        ShowButtons();
        return listview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeader(Header);

        if (CommonFunctions.HasValue(GetUserID()))
        {
            // The fetch waits 400 ms. isAdded is checked again because the fragment may be
            // detached by then, and GetFromServer needs getContext and getString, which fail or
            // throw on a detached fragment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        GetFromServer();
                }
            }, 400L);
        }else
        {
            Bind();
        }
    }
    @Override
    public void ShowButtons() {

        GameDB gdb=new GameDB(getContext());
        // && binds tighter than ||, so back shows when there is more than one game, or when the
        // module is not 26 and a context exists; e.g. one game inside module 26 gives no back
        // button.
        if(gdb.GetCount()>1 || BaseActivity.CurrentModule!=26 && getContext()!=null)
            ShowBackButtonInBoth();
        gdb.close();
        super.ShowButtons();
    }
    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();
        // The menu button is restored only when the current tab's name is empty.
        if(getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase(""))
            getHomeInstance().ShowMenuButton();
    }

    /**
     * Runs once the server request finishes, so Bind reads the rows the response just stored.
     */
    RunnableResponce responce=new RunnableResponce() {
        @Override
        public void run() {
            Bind();
        }
    };
    void GetFromServer()
    {

        GameDB gdb=new GameDB(getContext());
        // Marks the database so that old game rows are removed before the new ones are inserted.
        gdb.DeleteAllBeforeInsert=true;

        WSResponce WS=new WSResponce(getContext());
        // POST to WSUrl plus "/GetData". The body wraps the GetGame string with game parameters
        // built from the event code. The response is set to be written into gdb.
        WSRequest wrSession=new WSRequest(Constants.WSUrl+"/GetData", "", responce,WSResponce.METHOD_POST);
        String param = CommonFunctions.getGameParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetGame), "", param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        wrSession.SetdatabaseObj(gdb);

        WS.AddRequest(wrSession);

        WS.Start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Results go to the open detail first, if there is one, then to the base class.
      if(detail!=null) detail.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void PerformLogin() {
        super.PerformLogin();
        // After logging in, the game list is fetched again.
        GetFromServer();
    }

    @Override
    public void goEventBind() {
        // Rebinds only when a user is logged in; the base class is called either way.
        if (CommonFunctions.HasValue(GetUserID()))
            Bind();
        super.goEventBind();
    }

    @Override
    public void goNxt() {
        GetFromServer();
        super.goNxt();
    }

    @Override
    public void PerformLogout() {
        // On logout, the tab bar is shown, the search bar is hidden, a login-required message
        // appears, and the stack and detail reference are cleared.
        HomeScreen.LLTabList.setVisibility(View.VISIBLE);

        listview.ShowHideSearchBar(false);
        listview.SetNoItemMessage(getMessage(getContext(),"ConnectLoginRequire"));
        ClearStack();
        detail = null;
        setHeader(Header);
        getHomeInstance().ResetButtonExceptMenu();
        super.PerformLogout();

}

    private void Bind() {

        // Without a user id, login is started for a result, and the list shows the login-required
        // message meanwhile.
        if(!CommonFunctions.HasValue(GetUserID()))
        {
            startLoginActivityForResult();
            listview.ShowHideSearchBar(false);
            listview.SetNoItemMessage(getMessage(getContext(),"ConnectLoginRequire"));
        }else {
            GameDB gdb = new GameDB(getContext());
            int rec=gdb.GetCount();
            // With no rows, the "no result" message shows if search text is present, otherwise the
            // "not active" message. The search bar stays visible only while searching.
            if (rec==0) {
                listview.SetNoItemMessage(CommonFunctions.HasValue(Search)?getMessage(getContext(), "APP_No_Result"):getMessage(getContext(), "GameNotActive"));
                listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
            } else {

                // Only the first row of an unfiltered search is examined; any further games are
                // ignored here.
                Cursor c = gdb.Search("");
                if(c!=null && c.getCount()>0) {

                    c.moveToFirst();
                    // A game that needs registration blocks entry unless the user is registered in
                    // the event.
                    if (MainDB.getBoolean(c, "REG_REQUIRED") && !isREGInEvent()) {
                        listview.ShowHideSearchBar(false);
                        listview.SetNoItemMessage(getMessage(getContext(), "NotRegInSession"));
                    }else
                    {
                        // The chosen game's id is saved under GAME_ID before the detail opens.
                        AppSharedPref.putString("GAME_ID", MainDB.getString(c, "GAME_ID"));
                        GoDetail(false);
                    }
                }else {
                    listview.SetNoItemMessage(CommonFunctions.HasValue(Search)?getMessage(getContext(), "APP_No_Result"):getMessage(getContext(), "GameNotActive"));
                    listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
                }
                // The cursor is released in both branches before the database is closed.
                gdb.cursorDeactivate(c);
            }

            gdb.close();
        }
    }
    void GoDetail(boolean PerformBack)
    {

                // Each call builds a new GameZoneHome that shares this list's Header.
                GameZoneHome home = new GameZoneHome();
                home.Header = Header;
                {
                    // The detail opens unless the current tab stack already holds it above the
                    // list (more than 2 entries).
                    if(getHomeInstance().mTabStacker.getCurrentTabSize()<3 )
                    ShowDetailView(home,home.Header);

                }
    }

    /**
     * The open detail handles back first. If it cannot, but it has its own nested detail, the
     * stack is cleared and a fresh GameZoneHome is opened, which counts as handled.
     */
    @Override
    public boolean performBack() {
        boolean succ=false;
        if(detail!=null)
        {
            succ=detail.performBack();
            if(!succ &&  detail.detail!=null) {

                ClearStack();
                getHomeInstance().ResetButtonExceptMenu();
                detail.detail = null;
                GoDetail(true);
                succ = true;
            }
        }else
            succ= super.performBack();
        return succ;
    }
}
