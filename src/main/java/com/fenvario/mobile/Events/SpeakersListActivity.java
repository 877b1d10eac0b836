/*
 * Lists an event's speakers, grouped into sections by the first letter of each speaker's sort
 * column. rebind is the central path: it queries SpeakersDB with the current Search text, builds
 * sorted SpeakerSectionModel groups and hands them to a SpeakersAdapter that is created once and
 * refreshed after that. On tablets a detail pane is kept beside the list, and each rebind opens
 * the first listed speaker in it. Search, the adapter's own search callback and goNxt all clear or
 * refresh state and then call rebind. The inner cursor-based ListAdapter marks section headers by
 * comparing neighbouring rows and tracks the highlighted row through lastid, using view IDs of 500
 * plus the row position.
 */
package com.fenvario.mobile.Events;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvario.mobile.Adapter.SpeakersAdapter;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.SpeakersDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.TabStacker.FragmentInfo;
import com.fenvario.mobile.bean.EventSpeakers;
import com.fenvario.mobile.bean.SpeakerSectionModel;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.SearchListner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SpeakersListActivity extends BaseEventDetailFragment {


    private SpeakersAdapter speakersAdapter;
    /**
     * Row position read back from saved state; rebind sets it to 0 again each time it finishes.
     */
    private int Pos = 0;
    private TextView txtMessage;
    private ArrayList<SpeakerSectionModel> speakerSectionModelArrayList;
    boolean Sessiondetail;
    private boolean sortByFirstName = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before the base onCreate runs so the base fragment already sees this flag during its
        // own setup.
        is5050View = true;

        super.onCreate(savedInstanceState);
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

        // Row views get the ID 500 plus their position, so subtracting 500 turns the highlighted
        // row's ID back into a position; for example, lastid 503 is stored as 3.
        outState.putInt("Pos", (lastid - 500));
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        trackView("Speakers - " + GetEventCode());

        SubModule = "Speaker";

        final View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (isTablet) {
            LinearLayout LLSpeak = (LinearLayout) v.findViewById(R.id.llTitle);
            LLSpeak.addView(addTitle(getMessage(getContext(), "APP_Speakers")));
            // Avoids stacking a second detail fragment when the detail stack already shows the
            // speaker in LastID, for example when the view is recreated.
            boolean isTabStackFound = isStackContainsSpeaker(LastID);
            if (!isTabStackFound) {
                addDetailView(LastID);
            }
        }

        Header = getMessage(getContext(), "APP_Speakers");
        ChangeFontSize = false;
        txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void performOncreate() {
        // The speaker list has no use for the More button in its own header.
        getView().findViewById(R.id.imgMore).setVisibility(View.GONE);


        if (!isTablet) {

            if (listview != null) {
                listview.setBackgroundColor(Color.WHITE);
            }
        }


        rebind();
    }

    @Override
    public void toggleEventButtons() {
        super.toggleEventButtons();
        // With no current tab name the menu button is shown; otherwise only tablets switch to a
        // back button.
        if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("")) {
            getHomeInstance().ShowMenuButton();
        } else if (isTablet) {
            getHomeInstance().ShowBackButton();
        }
    }

    @Override
    public boolean performBack() {
        // When the list is the only entry in the main stack, a back press first pops the detail
        // pane if it holds more than one entry; with nothing left to pop, it clicks the More
        // button and reports the press as handled.
        if (getHomeInstance().mTabStacker.getCurrentTabSize() == 1) {
            if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() > 1) {
                return super.performBack();
            } else {
                getHomeInstance().findViewById(R.id.LLMoreButton).performClick();
                return true;
            }
        } else {
            return super.performBack();
        }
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
        // Clearing LastID before rebind means no previously chosen speaker is kept selected in the
        // filtered results.
        LastID = "";
        rebind();
        super.PerformListSearch(Search, Clear);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void ShowButtons() {

        // Sets the shared ads preference before the base class shows its buttons.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
        super.ShowButtons();
    }

    @Override
    public void goNxt() {
        super.goNxt();
        rebind();
    }

    /**
     * On tablets the chosen ID is remembered in LastID for row highlighting. The detail stack is
     * emptied first, so the pane holds only this speaker's detail rather than a growing history. A
     * missing ID opens the detail with an empty string.
     */
    public void addDetailView(String spker) {
        if (isTablet)
            LastID = spker;
        if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() > 0) {
            getHomeInstance().mTabStacker_Detail.clearTabStack();
        }

        ShowDetailView(new EventSpeakerDetail().newInstance(
                        (CommonFunctions.HasValue(spker) ? spker : "")),
                getMessage(getContext(), "APP_Details"));
    }

    /**
     * Rebuilds the sections from the database. Rows whose sort column is empty are skipped. Every
     * other row goes under the upper-cased first character of its trimmed sort value, or under "#"
     * when that character is not in indexSections. For example, " smith" goes under "S". Any
     * exception is logged and leaves the list as it was when the failure happened.
     */
    void rebind() {
        try {
            SpeakersDB sp = new SpeakersDB(getContext());
            Cursor cur = sp.Fetch(Search);
            // The sort preference is read on every rebind and passed to the adapter later, after
            // the data is set.
            sortByFirstName = sp.getFirstSortColumn("SORT_SPKRS").equals("FIRST_NAME");
            // The same list object is cleared and refilled, so the adapter gets the same instance
            // on each rebind.
            if (speakerSectionModelArrayList == null) {
                speakerSectionModelArrayList = new ArrayList<SpeakerSectionModel>();
            } else {
                speakerSectionModelArrayList.clear();
            }
            HashMap<String, ArrayList<EventSpeakers>> map = new HashMap<String, ArrayList<EventSpeakers>>();
            if (cur != null && cur.getCount() > 0) {

                cur.moveToFirst();

                do {
                    EventSpeakers userInfo = SpeakersDB.cursorToSpeaker(cur);

                    String sortColumn = MainDB.getString(cur, "sortcolumn");

                    if (CommonFunctions.HasValue(sortColumn)) {
                        String GroupCurr = CommonFunctions.convertStringToUpperCase(sortColumn
                                .trim().substring(0, 1));
                        if (!indexSections.contains(GroupCurr))
                            GroupCurr = "#";

                        ArrayList<EventSpeakers> itemArray;
                        if (map.containsKey(GroupCurr)) {
                            itemArray = map.get(GroupCurr);
                        } else {
                            itemArray = new ArrayList<EventSpeakers>();
                        }
                        itemArray.add(userInfo);
                        map.put(GroupCurr, itemArray);

                    }

                } while (cur.moveToNext());

                // fill data in sections list
                if (map != null && map.size() > 0) {
                    Set<String> keys = map.keySet();
                    List list = new ArrayList(keys);
                    // Natural string order places "#" before the letters, because '#' sorts below
                    // 'A'; the LinkedHashSet then keeps that sorted order while iterating.
                    Collections.sort(list);
                    Set resultSet = new LinkedHashSet(list);
                    Iterator it = resultSet.iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        speakerSectionModelArrayList.add(new SpeakerSectionModel(key, map.get(key)));
                    }
                }
                // A non-empty query clears the message; an empty one shows "no result" when a
                // search is active and "no speakers" otherwise.
                recyclerView.SetNoItemMessage("", txtMessage);
            } else {
                recyclerView.SetNoItemMessage(CommonFunctions.HasValue(Search) ? getMessage(getContext(), "APP_No_Result") :
                        getMessage(getContext(), "noSpeakers"), txtMessage);
            }
            cur.close();
            // The adapter is built only the first time, or when the recycler has lost its adapter.
            // Later calls swap in the new data and notify the adapter.
            if (speakersAdapter != null && recyclerView.getAdapter() != null) {
                speakersAdapter.updateData(speakerSectionModelArrayList);
                speakersAdapter.notifyDataSetChanged();
            } else {
                speakersAdapter = new SpeakersAdapter(getContext(), speakerSectionModelArrayList, brandcolor, new SearchListner() {
                    @Override
                    public void onSearch(String strSearch, boolean clear) {
                        // A search from inside the adapter clears the selection, stores the text
                        // so the next query uses it, passes it to the adapter for display and
                        // reloads.
                        LastID = "";
                        Search = strSearch;
                        speakersAdapter.setSearchText(Search);
                        rebind();
                    }
                }, new SpeakersAdapter.ItemClickListener() {
                    @Override
                    public void showDetail(String SPID) {
                        addDetailView(SPID);
                    }
                });
                if (CommonFunctions.HasValue(Search)) {
                    speakersAdapter.setSearchText(Search);
                }
                recyclerView.setAdapter(speakersAdapter);
            }

            speakersAdapter.sortByFirstName(sortByFirstName);

            // On tablets, each rebind opens the first speaker of the first section in the detail
            // pane, replacing whatever was shown there.
            if (isTablet) {
                if (speakerSectionModelArrayList != null && speakerSectionModelArrayList.size() > 0) {

                    ArrayList<EventSpeakers> itemArrayList = speakerSectionModelArrayList.get(0).getItemArrayList();


                    if (itemArrayList != null && itemArrayList.size() > 0) {
                        EventSpeakers speaker = itemArrayList.get(0);
                        addDetailView(speaker.ID);
                    }
                }
            }


            Pos = 0;
        } catch (Exception e) {
            AndroidLog.e("", e.getMessage());
        }
    }

    /**
     * Looks only at the detail stack of the current tab and returns true at the first fragment
     * whose "speakerID" argument matches, ignoring case. Fragments without arguments, or without
     * that key, are skipped.
     */
    private boolean isStackContainsSpeaker(String sessionID) {
        ArrayList<FragmentInfo> list = getHomeInstance().mTabStacker_Detail.mStacks.get(getHomeInstance().mTabStacker_Detail.getCurrentTabName());
        boolean isTabStackFound = false;
        if (list != null && list.size() > 0) {
            for (FragmentInfo info : list) {
                if (info.mFragment.getArguments() != null && info.mFragment.getArguments().containsKey("speakerID")) {
                    String session = info.mFragment.getArguments().getString("speakerID");

                    if (session.equalsIgnoreCase(sessionID)) {
                        isTabStackFound = true;
                        return isTabStackFound;
                    }
                }

            }
        }
        return isTabStackFound;
    }


    /**
     * Cursor-backed list adapter that offers fast-scroll sections through AlphabetIndexer. It uses
     * the label "?" and the letters A to Z over the "sortcolumn" column.
     */
    public class ListAdapter extends CursorAdapter implements SectionIndexer {
        private String sections = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        AlphabetIndexer mAlphabetIndexer;

        public ListAdapter(Context context, Cursor c) {
            super(context, c, false);

            // The indexer is built only for a cursor that has rows. Without it, the SectionIndexer
            // methods return 0 for positions and null for sections.
            if (c != null && c.getCount() > 0) {
                mAlphabetIndexer = new AlphabetIndexer(c, c != null ? c.getColumnIndex("sortcolumn") : -1, sections);
                mAlphabetIndexer.setCursor(c);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            View retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_speaker_item, parent, false);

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
            // Every row reports ID 0, so row identity is carried by the view tag and view ID set
            // in bindView instead.
            return 0;
        }

        @Override
        public void bindView(View rowView, final Context context, Cursor cursor) {

            int pos = cursor.getPosition();
            TextView txtSpeakerName = (TextView) rowView
                    .findViewById(R.id.txtSpeakerName);
            rowView.findViewById(R.id.imageView1).setVisibility(isTablet ? View.GONE : View.VISIBLE);
            EventSpeakers spker = SpeakersDB.cursorToSpeaker(cursor);
            txtSpeakerName.setText(spker.FULL_NAME.trim());
            txtSpeakerName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    (Constants.FontSize + 2));
            rowView.setTag(spker.ID);

            // The 500 offset is what onSaveInstanceState subtracts to get the position back.
            rowView.setId(500 + pos);

            rowView.setBackgroundColor(Color.TRANSPARENT);
            // on tablets, highlight the selected speaker (or the first row when none is selected)
            if (isTablet
                    && ((CommonFunctions.HasValue(LastID) && spker.ID
                    .equalsIgnoreCase(LastID)) || (!CommonFunctions
                    .HasValue(LastID) && lastid == -1))) {

                setBackgroundColor(rowView, R.color.Blue);
                lastid = rowView.getId();
            }


            TextView txtHeader = (TextView) rowView
                    .findViewById(R.id.txtListHeader);
            txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    (Constants.FontSize));

            // trying to set the section header
            boolean add = false;
            String GroupCurr = "", GroupLast = "";
            String sortColumn = MainDB.getString(cursor, "sortcolumn");

            if (CommonFunctions.HasValue(sortColumn)) {
                GroupCurr = CommonFunctions.convertStringToUpperCase(sortColumn
                        .trim().substring(0, 1));
            }

            // An empty sort value stays an empty string here, because every string contains the
            // empty string; any other character outside "?A–Z" becomes "#".
            if (!sections.contains(GroupCurr))
                GroupCurr = "#";

            // The header decision compares this row with the previous one. The cursor is moved
            // back to read that row and then forward again, so that binding continues from the
            // right row. For example, with the rows Adams, Allen and Baker, Adams shows "A"
            // because it has no previous row, Allen shows no header, and Baker shows "B".
            if (cursor.moveToPrevious()) {
                GroupLast = MainDB.getString(cursor, "sortcolumn");

                if (CommonFunctions.HasValue(GroupLast))
                    GroupLast = CommonFunctions.convertStringToUpperCase(GroupLast
                            .trim().substring(0, 1));
                else
                    GroupLast = "";
                if (!sections.contains(GroupLast))
                    GroupLast = "#";

                cursor.moveToNext();

                if (!GroupCurr.equals(GroupLast))
                    add = true;
            } else
                add = true;
            if (add) {
                txtHeader.setText(GroupCurr);
                txtHeader.setTextColor(MainFragment.brandcolor);
                txtHeader.setVisibility(View.VISIBLE);
            } else
                txtHeader.setVisibility(View.GONE);

            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // On tablets, clicking another row moves the highlight: the old row is cleared
                    // only if it is still among the list's views, and the clicked row turns blue.
                    // Every click, on any device, opens the detail for the speaker ID in the row's
                    // tag.
                    if (isTablet && (lastid == -1 || lastid != v.getId())) {

                        if (lastid != -1
                                && SpeakersListActivity.this.getView().findViewById(lastid) != null) {
                            SpeakersListActivity.this.getView().findViewById(lastid)
                                    .setBackgroundColor(
                                            Color.TRANSPARENT);
                        }
                        lastid = v.getId();
                        setBackgroundColor(v, R.color.Blue);
                    }
                    addDetailView((v.getTag()).toString());
                }
            });


        }
    }

}
