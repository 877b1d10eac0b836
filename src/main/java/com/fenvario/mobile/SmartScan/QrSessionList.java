/*
 * Shows a searchable list of QR sessions for the current event, read from a local table that a web
 * service call fills. On first creation performOncreate posts a GetQRSessionList request whose
 * JSON response is stored through QRSessionListDB, replacing the old rows. The startSessionList
 * callback then clears firsttime and calls RebindData. Later creations and each search call
 * RebindData directly, which opens the database again, swaps the cursor adapter and restores the
 * scroll position saved in onPause; tapping a row opens that session's QR code view.
 */
package com.fenvario.mobile.SmartScan;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.QRSessionListDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.QRSessionList;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

public class QrSessionList extends BaseEventDetailFragment {
    private ListAdapter adapter;
    private QRSessionListDB listDB;
    /**
     * Stays true until the server response callback has run, and decides whether performOncreate
     * downloads the list again or only rebinds from the local table.
     */
    private boolean firsttime = true;
    private String header="";
    /**
     * First visible row, saved in onPause and applied again by RebindData so that returning to the
     * list keeps the scroll place.
     */
    int index=0;
    /**
     * Puts the header into the arguments and returns this same instance, so it must be called on a
     * fresh fragment before it is attached; onCreateView reads the header back.
     */
    public QrSessionList newinstance(String Header) {
        Bundle extras = new Bundle();
        extras.putString("header", Header);
        setArguments(extras);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("QRSessionList - " + GetEventCode());
        // Turns the shared ads flag off while this list is shown.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        if (getArguments() != null && getArguments().containsKey("header"))
            header = getArguments().getString("header");
        View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);

        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        return v;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
            setHeader(header);
    }

    @Override
    public LinearLayout GetListParantView() {
        return (LinearLayout) getView().findViewById(R.id.LLlist);
    }

    @Override
    public LinearLayout GetTabView() {
        return (LinearLayout) getView().findViewById(R.id.llHeader);
    }

    @Override
    public void PerformListSearch(String Search, boolean Clear) {
        // Search must be set before RebindData, because RebindData passes it to the database
        // query; the base class handles the rest once the list is rebound.
        this.Search = Search;
        RebindData();
        super.PerformListSearch(Search, Clear);
    }

    @Override
    public void performOncreate() {
        ChangeFontSize = false;
        GetTabView().setVisibility(View.GONE);
        if (firsttime)
            ExecuteSessionList();
        else
            RebindData();

    }

    private RunnableResponce startSessionList = new RunnableResponce() {

        @Override
        public void run() {
            firsttime = false;
            RebindData();
        }
    };
    private void ExecuteSessionList() {
        QRSessionListDB sessionDB = new QRSessionListDB(getContext());
        // Makes the stored response replace the previous session rows instead of adding to them.
        sessionDB.DeleteAllBeforeInsert = true;
        WSResponce WS = new WSResponce(getContext());
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/GetData", "",
                startSessionList, WSResponce.METHOD_POST);
        String param = CommonFunctions.getMeetingParam(GetEventCode());
        String requestBody = CommonFunctions.getRequestBody(
                getResourceString(R.string.GetQRSessionList, this), "", param);

        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        // The response is written through sessionDB; the callback later reads it back through a
        // new QRSessionListDB in RebindData.
        wrSession.SetdatabaseObj(sessionDB);
        WS.AddRequest(wrSession);
        WS.Start();
    }

    private void RebindData() {
        QRSessionListDB sdb = new QRSessionListDB(getContext());

        // The old adapter and database are kept so they are closed only after the list view holds
        // the new adapter; closing them first would leave the list bound to a closed cursor.
        ListAdapter oldAdapter = adapter;
        QRSessionListDB oldDB = listDB;
        listDB = sdb;
        adapter = new ListAdapter(getContext(), sdb.getSessionList(Search));
        listview.setAdapter(adapter);
        if (oldAdapter != null && oldAdapter.getCursor() != null)
            oldAdapter.getCursor().close();
        if (oldDB != null)
            oldDB.close();
        listview.SetNoItemMessage("");
        listview.ShowHideSearchBar(true);
        listview.setFastScrollEnabled(false);
        // Example: index 12 was saved but the current search returns 5 rows, so 5 > 12 is false
        // and the list scrolls to the top.
        if (listview.getCount() > index)
            listview.setSelectionFromTop(index, 0);
        else
            listview.setSelectionFromTop(0, 0);


        // With an empty result the no-record message is shown, and the search bar stays only while
        // a search term is active, so the user can still clear it.
        if (adapter == null
                || adapter.getCursor() == null
                || adapter.getCursor().getCount() < 1) {
            listview.SetNoItemMessage(getMessage(getContext(), "noRecord"));
            listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
        }
    }
    public class ListAdapter extends CursorAdapter {

        public ListAdapter(Context context, Cursor c) {
            // autoRequery is false, so the cursor is not queried again on content changes; fresh
            // data arrives only through a new adapter in RebindData.
            super(context, c, false);
        }

        @Override
        public void bindView(View rowView, final Context context, Cursor cursor) {
            int pos = cursor.getPosition();
            final QRSessionList SessionList = QRSessionListDB
                    .cursorToObj(cursor);

            TextView txtSessionName = (TextView) rowView
                    .findViewById(R.id.txtListTitle);
            TextView txtBeginEndDateTime = (TextView) rowView
                    .findViewById(R.id.txtDisc);

            txtSessionName.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    (isTablet ? Constants.TabletFontSize
                            : Constants.FontSize) + 2);

            txtBeginEndDateTime.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    isTablet ? Constants.TabletFontSize - 1
                            : Constants.FontSize - 1);

            txtBeginEndDateTime.setTextColor(Color.parseColor("#787878"));
            txtSessionName.setText(SessionList.NAME);
            // The begin value uses the current date format plus the time, while the end value
            // shows only the time, so a row reads as begin date and time, a dash, then end time.
            txtBeginEndDateTime.setText((CommonFunctions.convertDateToString(
                    getCurrentDateFormat() + " hh:mm a",
                    SessionList.BEGIN_DATE_TIME)
                    + " - " + CommonFunctions.convertDateToString("hh:mm aa",
                    SessionList.END_DATE_TIME)));

            // The row keeps its own session object, so the click handler reads the tag instead of
            // the shared cursor, which moves as other rows bind.
            rowView.setTag(SessionList);
            // Row ids follow the cursor position, e.g. the row at position 3 gets id 503.
            rowView.setId(500 + pos);

            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    QRSessionList session = (QRSessionList) v.getTag();
                    ShowDetailView(new QrCodeSS().newInstance(session), session.NAME);
                }
            });

            ImageView imgTick = (ImageView) rowView.findViewById(R.id.imageView1);

            ChangeImageColor(imgTick);


        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View retView = inflater.inflate(R.layout.speaker_session_item,
                    parent, false);

            return retView;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll place for the next RebindData.
        index=listview.getFirstVisiblePosition();
    }
}
