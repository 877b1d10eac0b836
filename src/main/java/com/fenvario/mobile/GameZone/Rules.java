/*
 * Shows a game's rules as a list filled from rows held by GameRulesDB. When the view is created, a
 * list control is put into the layout. If the local flag is set, Bind runs at once. Otherwise a
 * POST to the GetData service is queued, with GameRulesDB as its database object and the responce
 * callback, which runs Bind when it fires. Bind reads the stored rows and hands their cursor to
 * ListAdapter, which fills one item layout per row. Opening the leaderboard sets local, so if this
 * fragment's view is created again it binds the stored rows without a new request.
 */
package com.fenvario.mobile.GameZone;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.GameRulesDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.IndexableListView;
import com.fenvario.mobile.utility.MainFragment;

public class Rules extends MainFragment {
    private IndexableListView listView;
    /**
     * False until the leaderboard is opened; while true, onViewCreated skips the request and binds
     * from the database.
     */
    private boolean local;
    /**
     * Callback handed to the web request; all it does is rebuild the list through Bind.
     */
    RunnableResponce responce = new RunnableResponce() {
        @Override
        public void run() {
            Bind();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.leaderboard, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Header = getMessage(getContext(), "APP_Rules");
        super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeader(Header);
        ChangeFontSize = false;
        LinearLayout LLEvent = view.findViewById(R.id.LLEvent);
        listView = new IndexableListView(getContext(), "", getMessage(getContext(), "APP_Search"));
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setCacheColorHint(0);
        listView.setFastScrollEnabled(true);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // LLEvent is emptied first so the new list is its only child.
        LLEvent.removeAllViews();
        LLEvent.addView(listView);

        GameRulesDB gdb = new GameRulesDB(getContext());
        // The flag is set on the same database object that the request receives through
        // SetdatabaseObj below.
        gdb.DeleteAllBeforeInsert = true;
        if (local)
            Bind();
        else {
            WSResponce WS = new WSResponce(getContext());
            WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "", responce, WSResponce.METHOD_POST);
            // The request parameter is built from GetGameID, so the rules asked for are tied to
            // the current game.
            String param = CommonFunctions.getGameRuleParam(GetGameID());
            String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetGameRules, this), "", param);
            wrSession.AddParameters("request body", requestBody);
            wrSession.SetUploadJsonResponce(true);
            wrSession.SetdatabaseObj(gdb);
            WS.AddRequest(wrSession);
            WS.Start();
        }
        view.findViewById(R.id.ViewLeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving, so that when this view is built again it binds the stored
                // rules instead of requesting them.
                local = true;
                LoadDetailFragment(new LeaderBoard());
            }
        });
    }


    /**
     * Checks the row count first: with one or more rows, listView gets a ListAdapter over
     * gdb.Fetch(); with none, listView shows the noRecord message instead.
     */
    private void Bind() {
        GameRulesDB gdb = new GameRulesDB(getContext());
        int rec = gdb.GetCount();
        if (rec > 0) {
            final View retView = LayoutInflater.from(getContext()).inflate(R.layout.game_rules_header, null, false);
            retView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Tablets get the tablet normal font size and phones the normal one; bindView makes
            // the same choice for each row.
            int fontSize = isTablet ? Constants.NormalTabletFontSize : Constants.NormalFontSize;
            TextView txtDesc = retView.findViewById(R.id.txtDesc);

            TextView txtRank = retView.findViewById(R.id.txtRank);

            txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            txtRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            txtDesc.setText(getMessage(getContext(), "APP_Description"));
            txtDesc.setHint(getMessage(getContext(), "APP_Points"));
            txtRank.setHint(getMessage(getContext(), "APP_Points"));
            txtRank.setText(getMessage(getContext(), "APP_Points"));
            listView.setAdapter(new ListAdapter(getContext(), gdb.Fetch()));
        } else
            listView.SetNoItemMessage(getMessage(getContext(), "noRecord"));
        gdb.close();

    }

    @Override
    public void performOncreate() {

    }

    @Override
    public void ShowButtons() {
        ShowBackButtonInBoth();
        super.ShowButtons();
    }


    /**
     * Row adapter over the GameRulesDB cursor; the false argument turns off automatic requery, so
     * it shows the rows in the cursor it was given.
     */
    private class ListAdapter extends CursorAdapter {

        private ListAdapter(Context context, Cursor c) {
            super(context, c, false);

        }


        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_rules_item, parent, false);
            return retView;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are not told apart by id.
            return 0;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ImageView imgImage = view.findViewById(R.id.imgImage);
            // The placeholder is set before loading ICON_PATH, so a recycled row does not keep the
            // previous row's icon while the new one loads.
            imgImage.setImageResource(R.drawable.no_img);

            TextView txtDesc = view.findViewById(R.id.txtDesc);
            TextView txtPoints = view.findViewById(R.id.txtPoints);

            int fontSize = isTablet ? Constants.NormalTabletFontSize : Constants.NormalFontSize;

            txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            txtPoints.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            view.setBackgroundColor(Color.TRANSPARENT);

            txtDesc.setText(MainDB.getString(cursor, "DESCRIPTION"));
            // POINTS is still written into the view, but the view is hidden, so each row shows
            // only its description.
            txtPoints.setVisibility(View.GONE);
            txtPoints.setHint(getMessage(context, "APP_Points"));
            txtPoints.setText(MainDB.getString(cursor, "POINTS"));

            imageLoader.displayImage(MainDB.getString(cursor, "ICON_PATH"), imgImage, options, overrideColorImage);

        }
    }


}
