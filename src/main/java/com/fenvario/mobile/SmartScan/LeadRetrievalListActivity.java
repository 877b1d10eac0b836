/*
 * Lists the event's scanned leads in an alphabetically sectioned list and opens a lead's details,
 * side by side on tablets. On the first pass with a network connection, it requests the lead list
 * from the server and rebinds when the response arrives; otherwise rebind reads LeadRetrievalDB
 * directly, filtered by the search text, into a cursor-backed ListAdapter. The static
 * leadRetrievalList is set in onViewCreated and cleared in onDestroy, so the detail fragment can
 * ask for a rebind after saving a note. Selection is tracked twice: LastID holds the chosen lead's
 * QR_ID, and lastid holds its row's view id (500 plus the cursor position).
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.LeadRetrievalDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.TabStacker.FragmentInfo;
import com.fenvario.mobile.bean.LeadRetrieval;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;

import java.util.ArrayList;

public class LeadRetrievalListActivity extends BaseEventDetailFragment{
    /**
     * List position to scroll to on the next rebind. It is restored from saved state and reset to
     * 0 after use.
     */
    private int Pos = 0;
    /**
     * Stays true until the first server response, so later performOncreate calls only rebind from
     * the database.
     */
    private boolean firstTime = true;
    public static LeadRetrievalListActivity leadRetrievalList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        is5050View = true;
        super.onCreate(savedInstanceState);
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Pos = savedInstanceState.getInt("Pos");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Row ids are 500 plus the cursor position, so subtracting 500 gives the position back.
        // For example, row id 503 saves Pos 3. With no highlighted row, lastid -1 saves -501, and
        // rebind's Pos >= 0 check then skips setSelection.
        outState.putInt("Pos", lastid - 500);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("LeadRetrieval - " + GetEventCode());
        View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        if (isTablet) {
            LinearLayout LLLeadRetrieval = (LinearLayout) v.findViewById(R.id.llTitle);
            LLLeadRetrieval.addView(addTitle(getMessage(getContext(), "APP_LeadRetrieval")));

            // If the detail stack already holds a fragment for LastID, for example after a
            // restore, no second copy is pushed.
            boolean isTabStackFound = isStackContainsLead(LastID);
            if(!isTabStackFound){
                //Show detail fragment in side by side mode
                addDetailView(LastID);
            }

        }
        Header=getMessage(getContext(), "APP_LeadRetrieval");
        ChangeFontSize =false;
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        if (getContext() != null) {
            getContext().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this instance so LeadRetrievalDetailActivity's save callback can call rebind.
        setLeadListFragment();
    }

    private void setLeadListFragment()
    {
        leadRetrievalList=this;
    }

    public static LeadRetrievalListActivity getLeadListFragment()
    {
        return leadRetrievalList;
    }

    @Override
    public void performOncreate() {
        getView().findViewById(R.id.imgMore).setVisibility(View.GONE);
        if(!isTablet){
            listview.setBackgroundColor(Color.WHITE);
        }
        // The server is asked only on the first pass and only with a network connection. Every
        // other case shows what the database already holds.
        if (CommonFunctions.checkNetworkRechability(getContext()) && firstTime)
        {
            getLeadScanList();

        }else{
            rebind();
        }
    }


    private void getLeadScanList()
    {
        LeadRetrievalDB lrDB = new LeadRetrievalDB(getContext());
        // The database object goes to the request with DeleteAllBeforeInsert set. runLeadScan
        // rebinds once the response arrives.
        lrDB.DeleteAllBeforeInsert=true;
        WSResponce WS = new WSResponce(getContext());
        WSRequest wrSession  = new WSRequest(Constants.WSUrl+"/GetData", "", runLeadScan, WSResponce.METHOD_POST);
        String param=CommonFunctions.getLeadScanParam(GetEventCode());
        String requestbody= CommonFunctions.getRequestBody(getResourceString(R.string.GetLeadScan, this),"",param);
        wrSession.AddParameters("request body",requestbody);
        wrSession.SetUploadJsonResponce(true);
        wrSession.SetdatabaseObj(lrDB);
        WS.AddRequest(wrSession);
        WS.Start();
    }


    RunnableResponce runLeadScan = new RunnableResponce() {
        @Override
        public void run() {
            // firstTime is cleared on every response, successful or not, so later passes read only
            // the local database.
            firstTime = false;
            rebind();
        }
    };

    @Override
    public LinearLayout GetListParantView() {
        return (LinearLayout) getView().findViewById(R.id.LLlist);
    }

    @Override
    public LinearLayout GetTabView() {
        return (LinearLayout) getView().findViewById(R.id.llHeader);
    }

    @Override
    public void PerformListSearch(String Search,boolean Clear){
        // A new search drops the selection. On a tablet, rebind then opens the first matching lead
        // instead.
        LastID="";
        rebind();
        super.PerformListSearch(Search, Clear);
    }

    @Override
    public void ShowButtons(){
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
       ShowBackButtonInBoth();
        super.ShowButtons();
    }

    /**
     * LastID is recorded only on tablets. Any detail fragments already stacked are cleared before
     * the new one is shown. A null or empty ID passes "", which makes the detail fragment hide its
     * content.
     */
    public void addDetailView(String ID) {
        if(isTablet){
            LastID = ID;
        }

        if(getHomeInstance().mTabStacker_Detail.getCurrentTabSize()>0){
            getHomeInstance().mTabStacker_Detail.clearTabStack();
        }

        ShowDetailView(new LeadRetrievalDetailActivity().newInstance(CommonFunctions.HasValue(ID)?ID:""), getMessage(getContext(), "APP_Details"));
    }

    @Override
    public void onDestroy() {
        // Clearing the static reference keeps runSavedNotes from rebinding a destroyed fragment.
        leadRetrievalList=null;
        super.onDestroy();
    }
    public class ListAdapter extends CursorAdapter implements SectionIndexer {

        /**
         * Section labels for the AlphabetIndexer. bindView shows a first letter outside this
         * string under "#".
         */
        private String sections = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        AlphabetIndexer mAlphabetIndexer;

        public ListAdapter(Context context, Cursor c) {
            super(context, c, false);
            // The indexer is built only for a non-empty cursor. Without one, the section methods
            // below return 0 or null.
            if (c != null && c.getCount() > 0) {
                int sortColumn = c != null ? c.getColumnIndex("sortcolumn") : -1;
                this.mAlphabetIndexer = new AlphabetIndexer(c, sortColumn,
                        sections);
                this.mAlphabetIndexer.setCursor(c);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View retView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.lead_retrieval_item, parent, false);
            return retView;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return mAlphabetIndexer == null ? 0 : mAlphabetIndexer
                    .getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            return mAlphabetIndexer == null ? 0 : mAlphabetIndexer
                    .getSectionForPosition(position);
        }

        @Override
        public Object[] getSections() {
            return mAlphabetIndexer == null ? null : mAlphabetIndexer
                    .getSections();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void bindView(View rowView, Context context, final Cursor cursor) {
            // The position is taken before the header check below moves the cursor.
            int pos = cursor.getPosition();

            TextView txtLeadName = (TextView) rowView.findViewById(R.id.txtListTitle);
            TextView txtDesc = (TextView) rowView.findViewById(R.id.txtDisc);
            rowView.findViewById(R.id.imageView1).setVisibility(isTablet?View.GONE:View.VISIBLE);

            LeadRetrieval leadRetrieval = LeadRetrievalDB.cursorToLeadRetrieval(cursor);

            txtLeadName.setText(leadRetrieval.FULL_NAME.trim());

            int padd = CommonFunctions.convertDpToPixel(8f, getContext());
            // Without a company line, the name gets 8dp above and below so it fills the row alone.
            if(!CommonFunctions.HasValue(leadRetrieval.COMPANY))
            {
                txtLeadName.setPadding(0,padd,0,padd);
            }else{
                txtLeadName.setPadding(0,0,0,0);
            }
            setText(leadRetrieval.COMPANY, txtDesc);

            txtLeadName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize+2);
            txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize+2);

            // The tag carries the QR_ID that a click opens. The id, 500 plus the position, is what
            // lastid and the saved Pos rely on.
            rowView.setTag(leadRetrieval.QR_ID);
            rowView.setId(500 + pos);

            // Rows are recycled, so every row is reset to transparent before the highlight check.
            rowView.setBackgroundColor(Color.TRANSPARENT);

            // On tablets the highlight goes to the row whose QR_ID matches LastID. With no LastID
            // and nothing highlighted yet (lastid -1), it goes to the first row bound.
            if (isTablet && ((CommonFunctions.HasValue(LastID) && leadRetrieval.QR_ID.equalsIgnoreCase(LastID)) || (!CommonFunctions.HasValue(LastID) && lastid == -1))) {
                setBackgroundColor(rowView, R.color.Blue);
                lastid = rowView.getId();
            }

            String GroupCurr;
            String GroupLast = "";
            String GroupLast1 = "";

            TextView txtHeader = (TextView) rowView.findViewById(R.id.txtListHeader);
            txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);

            boolean add = false;
            GroupCurr = "";

            String sortColumn = MainDB.getString(cursor,
                    "sortcolumn");
            // The group is the uppercased first character of sortcolumn. An empty sort value
            // leaves it as "", which sections.contains accepts, so that row's header is empty.
            if (CommonFunctions.HasValue(sortColumn))
                GroupCurr = CommonFunctions.convertStringToUpperCase(sortColumn
                        .trim().substring(0, 1));

            if (!sections.contains(GroupCurr)) {
                GroupCurr = "#";
            }
            // A header shows when the row is first or its group differs from the previous row's.
            // For "adams" then "Baker", both rows get headers, A and B. moveToNext puts the cursor
            // back where the adapter left it.
            if (cursor.moveToPrevious()) {
                GroupLast = MainDB.getString(cursor,
                        "sortcolumn");
                if (CommonFunctions.HasValue(GroupLast))
                    GroupLast1 = CommonFunctions.convertStringToUpperCase(GroupLast
                            .trim().substring(0, 1));

                if (!sections.contains(GroupLast1)) {
                    GroupLast1 = "#";
                }
                cursor.moveToNext();
                if (!GroupCurr.equals(GroupLast1))
                    add = true;

            } else {
                add = true;
            }

            if (add) {
                txtHeader.setText(GroupCurr);
                txtHeader.setTextColor(MainFragment.brandcolor);
                txtHeader.setVisibility(View.VISIBLE);
            } else {
                txtHeader.setVisibility(View.GONE);
            }

            rowView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // On tablets the previously highlighted row is cleared if its view can still
                    // be found, and this row is highlighted. Every click, on any device, opens the
                    // lead stored in the tag.
                    if (isTablet && (lastid == -1 || lastid != view.getId())) {
                        if (lastid != -1 && LeadRetrievalListActivity.this.getView().findViewById(lastid) != null) {
                            LeadRetrievalListActivity.this.getView().findViewById(lastid).setBackgroundColor(Color.TRANSPARENT);
                        }
                        lastid = view.getId();
                        setBackgroundColor(view, R.color.Blue);
                    }

                    addDetailView(view.getTag().toString());
                }
            });
        }
    }

    /**
     * Builds a fresh adapter from Fetch(Search) on each call. A LastID that is no longer in the
     * database is dropped. A surviving LastID is opened; otherwise a tablet opens the first row.
     */
    void rebind() {
        try {
            LeadRetrievalDB leadDB = new LeadRetrievalDB(getContext());

            ListAdapter adapter = new ListAdapter(getContext(), leadDB.Fetch(Search));
            listview.setAdapter(adapter);

            if(CommonFunctions.HasValue(LastID)){
                LeadRetrieval leadRetrieval = leadDB.FetchLeadRetrieval(LastID);

                if(leadRetrieval==null){
                    //Selected record is no longer in the database
                    LastID="";
                }
            }

            if (CommonFunctions.HasValue(LastID)) {
                //Show detail fragment in side by side mode
                addDetailView(LastID);
            }else if (isTablet && adapter!=null) {
                Cursor c = adapter.getCursor();

                if (c != null) {
                    if (c.moveToFirst()) {
                        LeadRetrieval leadRetrieval = LeadRetrievalDB.cursorToLeadRetrieval(c);
                        addDetailView(leadRetrieval.QR_ID);
                    }
                }
            }

            // The message and search bar are reset first. An empty result then sets a message that
            // depends on whether a search is active, and keeps the search bar only while searching
            // so it can be cleared.
            listview.SetNoItemMessage("");
            listview.ShowHideSearchBar(true);
            if (adapter == null || adapter.getCursor() == null
                    || adapter.getCursor().getCount() < 1) {
                listview.SetNoItemMessage(CommonFunctions.HasValue(Search)?getMessage(getContext(), "APP_No_Result"):getMessage(getContext(), "noLeadRetrieval"));
                listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
                if (isTablet) {
                    addDetailView(null);
                }
            }

            // Pos is reset after use, so later rebinds do not jump back to it. Any exception in
            // this method is ignored.
            if (Pos >= 0)
                listview.setSelection(Pos);
            Pos = 0;
        } catch (Exception e) {
        }
    }

    /**
     * Scans the current detail tab's stack for a fragment whose "leadID" argument matches,
     * ignoring case, and stops at the first match.
     */
    private boolean isStackContainsLead(String sessionID){
        ArrayList<FragmentInfo> list = getHomeInstance().mTabStacker_Detail.mStacks.get(getHomeInstance().mTabStacker_Detail.getCurrentTabName());
        boolean isTabStackFound = false;

        if (list != null && list.size() > 0) {
            for (FragmentInfo info : list) {
                if (info.mFragment.getArguments() !=null && info.mFragment.getArguments().containsKey("leadID")) {
                    String session = info.mFragment.getArguments().getString("leadID");
                    if (session.equalsIgnoreCase(sessionID)) {
                        return true;
                    }
                }
            }
        }

        return isTabStackFound;
    }
}
