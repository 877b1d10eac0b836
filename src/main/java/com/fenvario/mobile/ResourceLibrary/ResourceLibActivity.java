package com.fenvario.mobile.ResourceLibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.MimeTypeMap;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.GetResLibDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.ManageUserResDB;
import com.fenvario.mobile.Databases.ResLibCategoriesDB;
import com.fenvario.mobile.Databases.ResLibSubCategoriesDB;
import com.fenvario.mobile.Databases.SharingLibCategoriesDB;
import com.fenvario.mobile.Databases.SharingLibSubCategoriesDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.DownloadTask;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.GetResLib;
import com.fenvario.mobile.utility.BaseTabFragment;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.FileProvider;
import com.fenvario.mobile.utility.MainFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the header and delete-mode buttons and as the listener that each
 * DownloadTask started in download reports back to.
 */
public class ResourceLibActivity extends BaseTabFragment implements
        OnClickListener, DownloadTask.DownloadTaskListner {

    /**
     * Tab strip container; performOncreate drops a leftover first child when it holds exactly two
     * views before adding the tabs again.
     */
    private LinearLayout LLHeader;

    private String JoinUrl;

    /**
     * False until startDrawing finishes once; the All tab reads it to choose between a local
     * rebind and a network sync, and login or logout sets it back to false.
     */
    private boolean BindFromLocal = false;

    /**
     * The resource currently being opened, downloaded or toggled; row clicks, long clicks and
     * favourite clicks set it, while the dialogs, PerformStoragePermissionGrant and onCompleted
     * read it.
     */
    GetResLib resLibObj;

    private ListAdapter adapter;

    /**
     * When true, openDocument downloads again even if the file already exists; the "yes" buttons
     * of the re-download and new-file dialogs set it, and onCompleted and onError clear it.
     */
    private boolean downloadFile = false;

    /**
     * Keyed by the absolute path of the target file, so onCompleted can find the resource a
     * finished file belongs to even if resLibObj has since been pointed at another row.
     */
    private Map<String, GetResLib> downloadingResources = new HashMap<String, GetResLib>();

    /**
     * These tab numbers are the values CurrentTab holds and passes to GetResources; RebindData
     * picks its empty-list messages and shows Edit by the same 1, 2 and 3.
     */
    private final int allTab = 1;
    private final int favouriteTab = 2;
    private final int downloadedTab = 3;
    /**
     * Labels and IDs of the active category filter; they are sent to ResourceLibCatFilter and read
     * back from its result, and -1 is both the start value and the value used when the result
     * carries no ID.
     */
    private String currentCategoryDesc = "";
    private String currentSubCategoryDesc = "";
    private int currentCategory = -1;
    private int currentSubCategory = -1;
    /**
     * Evaluated when the fragment object is built; onCreateView assigns both labels again once the
     * view is being made.
     */
    private String currentSortByDesc = getMessage(getContext(), "APP_RL_DES");
    private String currentSortByTypeDesc = getMessage(getContext(),
            "APP_RL_LAST_UPDATED");
    /**
     * With byDESC equal to 1 and byDate equal to 2, the default order is by date, descending,
     * which matches the two default labels.
     */
    private int currentSortBy = 1;
    private int currentSortByType = 2;
    /**
     * Codes compared with the IDs the sort screen returns: currentSortByType against the first
     * three, currentSortBy against byDESC.
     */
    private int byTitle = 0;
    private int byResourceType = 1;
    private int byDate = 2;
    private int byDESC = 1;

    /**
     * Used only for descending title sort: index 0 stands for "#" and index k+1 holds the first
     * cursor row for sections[k], so with titles "Zebra", "Yak", "Apple" it reads 0, 0, 1 and then
     * 2 for every letter from X down to A.
     */
    private List<Integer> titleDescPosList = new ArrayList<Integer>();

    /**
     * The letters Z to A in the order of a descending title sort; setPositionForSection walks this
     * array and keeps titles whose first letter is not here out of the index.
     */
    String[] sections = {"Z", "Y", "X", "W", "V", "U", "T", "S", "R", "Q", "P", "O", "N", "M", "L", "K", "J", "I", "H", "G", "F", "E", "D", "C", "B", "A",};

    private String FAVOURITE = "FAVOURITE";
    private String DOWNLOADED = "DOWNLOADED";

    private TextView imgEdit;
    private TextView imgDelete;
    private TextView imgDeleteAll;
    private TextView imgCancel;
    /**
     * isLongClick and isDeleteAllClick remember which action asked for storage permission, so
     * PerformStoragePermissionGrant can replay it.
     */
    boolean isLongClick = false, isDeleteAllClick = false;
    private boolean inDeleteMode = false;
    /**
     * RESOURCE_IDs ticked in delete mode; DoItemSelection toggles them, so an ID appears at most
     * once.
     */
    private List<String> IDs = new ArrayList<String>();


    @Override
    public void onCreate(Bundle icicle) {
        // Set before the base onCreate runs.
        ShowAsDialog = true;
        super.onCreate(icicle);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The shared layout holds the header strip, the list container and the LLDelete bar that
        // holds Delete and Delete All.
        View v = inflater.inflate(R.layout.event_detail_ses_exi__spe, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        v.findViewById(R.id.LLDelete).setBackgroundColor(brandcolor);
        LLHeader = (LinearLayout) v.findViewById(R.id.llHeader);
        ChangeFontSize = false;
        // Sets the sort labels again here, where getContext is available, so the sort screen gets
        // text in the current language.
        currentSortByDesc = getMessage(getContext(), "APP_RL_DES");
        currentSortByTypeDesc = getMessage(getContext(), "APP_RL_LAST_UPDATED");
        AppSharedPref.putBoolean(AppSharedPref.showAdds, true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation, or when no tab is recorded, the screen starts on the All tab.
        if (!isViewCreated || CurrentTab == -1)
            CurrentTab = 1;
    }

    @Override
    public void performOncreate() {

        // Edit and the Save button, relabelled Cancel, are looked up in the hosting activity
        // rather than in this fragment's view, so they are shared with it; onDestroy hides Edit
        // for that reason.
        imgEdit = (TextView) getActivity().findViewById(R.id.imgEdit);
        imgCancel = (TextView) getActivity().findViewById(R.id.imgSave);
        imgCancel.setText(getMessage(getContext(), "APP_Cancel"));
        imgDelete = (TextView) getView().findViewById(R.id.txtDelete);
        imgDeleteAll = (TextView) getView().findViewById(R.id.txtDeleteAll);

        // Clears a view left from an earlier setup so the tabs are not added twice when this runs
        // again.
        if (LLHeader != null && (LLHeader.getChildCount() == 2))
            LLHeader.removeViewAt(0);

        // Adds the filter icon first and then All, Favourites and Downloaded, in the order
        // OnTabClick numbers them from 0 to 3.
        AddTab(R.id.llHeader, R.drawable.ic_filter);

        AddTab(R.id.llHeader, getMessage(getContext(), "APP_Tab_All"), true);
        AddTab(R.id.llHeader, getMessage(getContext(), "APP_Tab_Favorites"), false);
        AddTab(R.id.llHeader, getMessage(getContext(), "APP_Tab_Downloaded"), false);

        AddLine(R.id.llHeader);

        imgCancel.setOnClickListener(this);
        imgEdit.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        imgDeleteAll.setOnClickListener(this);
        imgDelete.setText(getMessage(getContext(), "APP_Delete"));
        imgDeleteAll.setText(getMessage(getContext(), "APP_DeleteAll"));
        imgEdit.setText(getMessage(getContext(), "APP_Edit"));
        // Every setup starts outside delete mode, whatever state the previous view was in.
        inDeleteMode = false;

        ImageView imgMore = (ImageView) getView().findViewById(R.id.imgMore);
        imgMore.setImageDrawable(GetDrawable(R.drawable.ic_event_sort,
                brandcolor));
        imgMore.setOnClickListener(this);

        getView().findViewById(R.id.llHeader).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Edit belongs to the activity's layout, so it is hidden here to keep it from staying on
        // screen after this fragment is gone.
        if (imgEdit.getVisibility() == View.VISIBLE)
            imgEdit.setVisibility(View.GONE);
        super.onDestroy();
    }

    private void ExecuteEvent(String lastDate) {

        if (getContext() != null) {
            // Applies the current configuration before the sync, then starts the web requests for
            // the given date.
            onConfigurationChanged(getContext().getResources()
                    .getConfiguration());
        }
        getResourceLibraryData(lastDate);
    }

    @Override
    public void onClick(View v) {
        HideKeyBoard();
        switch (v.getId()) {

            case R.id.imgEdit:
                // Enters delete mode: Edit is swapped for Cancel, the delete bar is shown and the
                // selection is emptied; Bind redraws rows with checkboxes.
                inDeleteMode = true;
                imgEdit.setVisibility(View.GONE);
                imgCancel.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.LLDelete).setVisibility(View.VISIBLE);
                IDs.clear();
                Bind();
                break;

            case R.id.imgMore:
                // The sort screen opens only when the resource table has rows; with none, the user
                // gets an alert instead.
                GetResLibDB rldb = new GetResLibDB(getContext());
                int count = rldb.GetCount();
                rldb.close();
                if (count > 0)
                    startSortFilterActivity();
                else
                    ShowAlert(getMessage(getContext(), "noRecordForSort"));
                break;

            case R.id.imgSave:
                // Cancel leaves delete mode and drops the selection; the delete actions and
                // performBack finish by clicking it.
                inDeleteMode = false;
                imgCancel.setVisibility(View.GONE);
                getView().findViewById(R.id.LLDelete).setVisibility(View.GONE);
                IDs.clear();
                Bind();
                break;

            case R.id.txtDelete:
                // Recorded before the permission check so that, once access is granted,
                // PerformStoragePermissionGrant clicks Delete again and not Delete All.
                isDeleteAllClick = false;
                //request external storage permission
                if (!CommonActivity.isStorageGranted()) {
                    requestStoragePermission();
                    return;
                }

                // Joins the selected IDs with commas, so ["12", "40"] becomes "12,40"; an empty
                // selection shows an alert and deletes nothing.
                String ID = "";
                if (IDs.size() > 0) {
                    for (String s : IDs) {
                        if (CommonFunctions.HasValue(ID))
                            ID += ",";
                        ID += s;
                    }
                    GetResLibDB rp = new GetResLibDB(getContext());
                    rp.deleteDownloadedFiles(null, ID);
                    rp.close();
                    // After the local files are removed, the changed flags are pushed to the
                    // server, and Cancel ends delete mode and rebinds.
                    callManageUserWS(false);
                    imgCancel.performClick();
                } else {
                    ShowAlert(getMessage(getContext(), "resourceDeleteZero"));
                }
                break;

            case R.id.txtDeleteAll:
                // Recorded before the permission check so the replay after a grant targets Delete
                // All.
                isDeleteAllClick = true;
                //request external storage permission
                if (!CommonActivity.isStorageGranted()) {
                    requestStoragePermission();
                    return;
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setTitle(getMessage(getContext(), "alertTitle"));
                dialog.setMessage(getMessage(getContext(), "deleteAllResources"));

                dialog.setPositiveButton(getMessage(getContext(), "APP_Yes"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                GetResLibDB rp = new GetResLibDB(getContext());
                                // Runs the same query as the visible list, with its search, tab,
                                // category and sort, so Delete All removes exactly the files of
                                // the rows shown.
                                Cursor c = rp.GetResources(Search, CurrentTab,
                                        currentCategory, currentSubCategory,
                                        currentSortByType, currentSortBy);
                                rp.deleteDownloadedFiles(c, "");
                                rp.close();
                                callManageUserWS(false);
                                imgCancel.performClick();
                            }
                        });
                dialog.setNegativeButton(getMessage(getContext(), "APP_No"), null);
                dialog.show();
                break;
        }
    }

    @Override
    public void onMenuClick(int id) {
        super.onMenuClick(id);
    }

    private void getResourceLibraryData(String lastDate) {

        // All five requests go into one WSResponce, and startDrawing runs as its callback when
        // they are handled.
        WSResponce ws = new WSResponce(getContext());

        ws.AddRequest(getResLib(lastDate));
        ws.AddRequest(getResLibCategories(lastDate));
        ws.AddRequest(getResLibSubCategories(lastDate));
        ws.AddRequest(getMainCategories());
        ws.AddRequest(getSubCategories());

        ws.SetRunnableResponce(startDrawing);
        ws.Start();

        //Fetch user data
        callManageUserWS(true);
    }

    //Get Resource library details
    private WSRequest getResLib(String lastDate) {

        // "1900-01-01" is the default sync date; with it, and rows already stored, the table is
        // marked to be cleared before the new rows are inserted.
        GetResLibDB rldb = new GetResLibDB(getContext());
        if (lastDate.equalsIgnoreCase("1900-01-01") && rldb.GetCount() > 0)
            rldb.DeleteAllBeforeInsert = true;

        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", null,
                WSResponce.METHOD_POST);

        String requestBody = "", strSearch = "";
        // A full sync asks for every row with TO_DELETE=0, while a later one asks only for rows
        // whose LAST_UPDATED is after the saved date.
        if (lastDate.equalsIgnoreCase("1900-01-01"))
            strSearch = "TO_DELETE=0";
        else
            strSearch = "LAST_UPDATED>" + lastDate;

        requestBody = CommonFunctions.getRequestBody(
                getString(R.string.GetResLib), strSearch, "");

        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        // The DeleteAllBeforeInsert flag set above travels with the database object attached here.
        wsreq.SetdatabaseObj(rldb);
        return wsreq;
    }

    //Get Res Lib Category details
    private WSRequest getResLibCategories(String lastDate) {

        ResLibCategoriesDB rlcdb = new ResLibCategoriesDB(getContext());
        // Same full-sync rule as the resources: the category table is marked for replacement only
        // on "1900-01-01" and only if it has rows.
        if (lastDate.equalsIgnoreCase("1900-01-01") && rlcdb.GetCount() > 0)
            rlcdb.DeleteAllBeforeInsert = true;

        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", null,
                WSResponce.METHOD_POST);

        // The date filter is built by getResLibCatParam rather than as a search string, unlike the
        // resource request.
        String param = CommonFunctions.getResLibCatParam(lastDate);

        String requestBody = CommonFunctions.getRequestBody(
                getString(R.string.getResLibCategories), "", param);

        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        wsreq.SetdatabaseObj(rlcdb);
        return wsreq;
    }

    //Get Res Lib SubCategory details
    private WSRequest getResLibSubCategories(String lastDate) {

        // Subcategories follow the same replacement rule and date parameter as the categories.
        ResLibSubCategoriesDB rlscdb = new ResLibSubCategoriesDB(getContext());
        if (lastDate.equalsIgnoreCase("1900-01-01") && rlscdb.GetCount() > 0)
            rlscdb.DeleteAllBeforeInsert = true;

        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", null,
                WSResponce.METHOD_POST);

        String param = CommonFunctions.getResLibCatParam(lastDate);

        String requestBody = CommonFunctions.getRequestBody(
                getString(R.string.getResLibSubCategories), "", param);

        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        wsreq.SetdatabaseObj(rlscdb);
        return wsreq;
    }

    private WSRequest getMainCategories() {

        SharingLibCategoriesDB slcdb = new SharingLibCategoriesDB(getContext());
        // This table is marked for replacement on every sync whatever the date, since the request
        // below sends no date filter.
        slcdb.DeleteAllBeforeInsert = true;

        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", null,
                WSResponce.METHOD_POST);

        String requestBody = CommonFunctions.getRequestBody(
                getString(R.string.getResCategories), "", "");

        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        wsreq.SetdatabaseObj(slcdb);
        return wsreq;
    }

    private WSRequest getSubCategories() {

        SharingLibSubCategoriesDB slscdb = new SharingLibSubCategoriesDB(getContext());
        // Like the main categories, this table is marked for replacement on every sync and the
        // request has no date filter.
        slscdb.DeleteAllBeforeInsert = true;

        WSRequest wsreq = new WSRequest(Constants.WSUrl + "/GetData", "", null,
                WSResponce.METHOD_POST);

        String requestBody = CommonFunctions.getRequestBody(
                getString(R.string.getResSubCategories), "", "");

        wsreq.AddParameters("request body", requestBody);
        wsreq.SetUploadJsonResponce(true);
        wsreq.SetdatabaseObj(slscdb);
        return wsreq;
    }

    /**
     * Callback after the library sync: it stores the newest uploaded date as the next sync point,
     * binds the list and sets BindFromLocal, so later All-tab clicks use local data.
     */
    private RunnableResponce startDrawing = new RunnableResponce() {
        @Override
        public void run() {
            try {

                GetResLibDB gdb = new GetResLibDB(getContext());

                // The next sync for the All tab reads this stored date and asks only for rows
                // updated after it.
                String NowDate = gdb.GetLastUplodedDate();
                AppSharedPref.putString("RES_LIB_LAST_DATE", NowDate);

                Bind();
                // If Bind throws, the empty catch skips this line and BindFromLocal stays false,
                // so the next All-tab click syncs again.
                BindFromLocal = true;
                Response = "";
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Full refresh: clears the no-item message, shows the search bar, scrolls to the top and drops
     * the adapter so RebindData builds a new one.
     */
    public void Bind() {
        ChangeFontSize = false;
        listview.SetNoItemMessage("");
        listview.ShowHideSearchBar(true);
        listview.setSelectionAfterHeaderView();
        // A new adapter is needed when the sort may have changed, because ListAdapter picks its
        // section letters and indexer only in its constructor.
        adapter = null;
        RebindData();
    }

    /**
     * Lighter refresh: queries with the current fields, recomputes the descending-title positions,
     * and either builds the adapter or swaps its cursor, which keeps the scroll position.
     */
    public void RebindData() {
        GetResLibDB rp = new GetResLibDB(getContext());
        Cursor c = rp.GetResources(Search, CurrentTab, currentCategory,
                currentSubCategory, currentSortByType, currentSortBy);
        // Must run before the adapter gets the cursor, since getPositionForSection reads
        // titleDescPosList during descending title sort.
        setPositionForSection(c);
        if (adapter == null) {
            adapter = new ListAdapter(getContext(), c);
            listview.setAdapter(adapter);
        } else
            adapter.changeCursor(c);

        // Edit is shown only on the Downloaded tab, outside delete mode and with at least one row,
        // so delete mode can only start there.
        if (adapter != null && adapter.getCursor() != null && adapter.getCursor().getCount() > 0 && !inDeleteMode && CurrentTab == 3)
            imgEdit.setVisibility(View.VISIBLE);
        else
            imgEdit.setVisibility(View.GONE);

        listview.changeCursor();
        // An empty result gets a message: "APP_No_Result" when a search is active, otherwise the
        // empty text for the current tab.
        if (adapter == null || adapter.getCursor() == null
                || adapter.getCursor().getCount() < 1) {
            String Message;
            if (CommonFunctions.HasValue(Search))
                Message = getMessage(getContext(), "APP_No_Result");
            else
                Message = getMessage(getContext(),
                        CurrentTab == 1 ? "noRecord"
                                : (CurrentTab == 2 ? "noFavoriteRecord"
                                : "noDownloadedRecord"));
            // The search bar stays visible only while a search is active, so a search that finds
            // nothing can still be changed.
            listview.ShowHideSearchBar(CommonFunctions.HasValue(Search));
            listview.SetNoItemMessage(Message);
        }
    }

    /**
     * Fills titleDescPosList by walking the cursor once and comparing each row's first title
     * letter with the previous row's.
     */
    private void setPositionForSection(Cursor c) {
        if (c != null && c.moveToFirst()) {
            // Only descending title sort needs this list; in other sorts it is left as it was and
            // is not read.
            if (isSortByTitleDesc()) {
                int alphabet = 0;
                titleDescPosList.clear();
                titleDescPosList.add(0);

                do {
                    // The group key is the first character of the trimmed title in upper case, or
                    // empty for a blank title.
                    String GroupCurr = MainDB.getString(c, "TITLE"), GroupLast;
                    GroupCurr = CommonFunctions.HasValue(GroupCurr) ? GroupCurr.trim().substring(0, 1).toUpperCase() : "";

                    // Moves back to read the previous row's key and then forward again, so the
                    // cursor is on the current row when positions are recorded.
                    if (c.moveToPrevious()) {
                        GroupLast = MainDB.getString(c, "TITLE");
                        GroupLast = CommonFunctions.HasValue(GroupLast) ? GroupLast.trim().substring(0, 1).toUpperCase() : "";
                        c.moveToNext();
                        // A new position is recorded only when the letter is in the array and
                        // differs from the previous row's, i.e. at the first row of each letter
                        // group.
                        if (Arrays.asList(sections).contains(GroupCurr) && !GroupCurr.equals(GroupLast)) {
                            alphabet = addPosition(c, GroupCurr, alphabet);
                        }
                        // At the last row, moveToNext fails and leaves the cursor past the end, so
                        // every letter not yet reached gets the row count as its position.
                        if (!c.moveToNext()) {
                            for (int i = alphabet; i < 26; i++) {
                                titleDescPosList.add(c.getPosition());
                            }
                        }

                        // Steps back after the check above so the loop's moveToNext lands on the
                        // next row whether or not the check moved the cursor.
                        c.moveToPrevious();
                    } else {
                        // The first row has no predecessor: the failed moveToPrevious left the
                        // cursor before the start, and this returns it to row 0.
                        c.moveToNext();
                        if (Arrays.asList(sections).contains(GroupCurr)) {
                            alphabet = addPosition(c, GroupCurr, alphabet);
                        }
                    }
                } while (c.moveToNext());

                // Returns the cursor to row 0 before the adapter uses it.
                c.moveToFirst();
            }
        }
    }

    /**
     * Adds the current row position for each letter from alphabet up to and including GroupCurr,
     * so letters with no titles point to the next letter that has them, and returns the index
     * after the match; for "X" after "Z" it adds entries for Y and X and returns 3.
     */
    private int addPosition(Cursor c, String GroupCurr, int alphabet) {
        for (; alphabet < 26; alphabet++) {
            if (sections[alphabet].equalsIgnoreCase(GroupCurr)) {
                titleDescPosList.add(c.getPosition());
                // Moves past the matched letter here because break skips the loop's own increment.
                alphabet++;
                break;
            } else {
                titleDescPosList.add(c.getPosition());
            }
        }
        return alphabet;
    }

    boolean isSortByTitleDesc() {
        return currentSortByType == byTitle && currentSortBy == byDESC;
    }

    /**
     * Cursor adapter for the list rows; it also serves the fast-scroll index, based on an
     * AlphabetIndexer over the TITLE column when the sort is by title.
     */
    public class ListAdapter extends CursorAdapter implements SectionIndexer {

        AlphabetIndexer mAlphabetIndexer;
        /**
         * Shadows the outer String[] sections inside this class; "#" is the first section and the
         * letters follow in the sort's direction.
         */
        public String sections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        public ListAdapter(Context context, Cursor c) {
            super(context, c, false);
            if (c != null && c.getCount() > 0) {
                // Only a title sort gets an indexer; in date and type sorts mMAlphabetIndexer
                // stays null and the section methods return 0 or null.
                if (currentSortByType == byTitle) {
                    if (isSortByTitleDesc())
                        sections = "#ZYXWVUTSRQPONMLKJIHGFEDCBA";
                    else
                        sections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

                    mAlphabetIndexer = new AlphabetIndexer(c, (c != null ? c.getColumnIndex("TITLE") : -1), sections);
                    mAlphabetIndexer.setCursor(c);
                }
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View retView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.res_lib_list_item, parent, false);

            return retView;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Uses the indexer except in descending title sort, which reads titleDescPosList; an
            // index with no entry makes get throw, and the catch returns 0.
            if (mAlphabetIndexer == null || !isSortByTitleDesc())
                return mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getPositionForSection(sectionIndex);
            try {
                return titleDescPosList.get(sectionIndex);
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public int getSectionForPosition(int arg0) {
            return mAlphabetIndexer == null ? 0 : mAlphabetIndexer.getSectionForPosition(arg0);
        }

        @Override
        public Object[] getSections() {
            return mAlphabetIndexer == null ? null : mAlphabetIndexer.getSections();
        }

        /**
         * Every row reports ID 0; the click handlers identify rows by the GetResLib stored in the
         * view tag.
         */
        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Saved before the header logic moves the cursor, and used for the row view's ID.
            int pos = cursor.getPosition();
            String Logo = "";

            GetResLibDB rp = new GetResLibDB(getContext());
            // Builds the row's GetResLib from the cursor; the click handlers below keep this
            // object.
            final GetResLib resLibObj = rp.cursorToObj(cursor);

            rp.close();

            String title = resLibObj.TITLE;

            if (CommonFunctions.HasValue(resLibObj.THUMBNAIL))
                Logo = resLibObj.THUMBNAIL;


            TextView txtTitle = ((TextView) view.findViewById(R.id.txtTitle));
            TextView txtLastUpdateDate = (TextView) view.findViewById(R.id.txtLastUpdateDate);
            ImageView imgImage = (ImageView) view
                    .findViewById(R.id.imgImage);
            ImageView imgLock = (ImageView) view.findViewById(R.id.imgLock);
            ImageView llFav = (ImageView) view.findViewById(R.id.llFav);
            ImageView imgNew = (ImageView) view
                    .findViewById(R.id.imgImageNew);
            ImageView imgDownload = (ImageView) view
                    .findViewById(R.id.imgDownload);
            ImageView imageCheck = (ImageView) view.findViewById(R.id.imageCheck);
            TextView txtHeader = (TextView) view.findViewById(R.id.txtListHeader);
            TextView txtDesc = (TextView) view.findViewById(R.id.txtDesc);

            if (CommonFunctions.HasValue(resLibObj.DESCRIPTION)) {
                txtDesc.setText(resLibObj.DESCRIPTION);
                txtDesc.setVisibility(View.VISIBLE);
            } else
                txtDesc.setVisibility(View.GONE);

            // The favourite icon shows the FAVOURITE column of the current row, and the icon is
            // hidden on the Downloaded tab.
            if (MainDB.getBoolean(cursor, FAVOURITE))
                llFav.setImageResource(R.drawable.news_saved);
            else
                llFav.setImageResource(R.drawable.news_save);

            ChangeImageColor(llFav);
            llFav.setVisibility(CurrentTab == 3 ? View.GONE : View.VISIBLE);

            // add decides whether this row shows a group header, which happens when its key
            // differs from the previous row's or it is the first row.
            boolean add = false;
            String GroupCurr = "";
            if (currentSortByType == byTitle) {
                String sortBy = MainDB.getString(cursor, "TITLE");
                if (CommonFunctions.HasValue(sortBy)) {
                    // In a title sort the key is the first letter in upper case, and letters
                    // outside the adapter's section string become "#"; a blank title keeps an
                    // empty key because every string contains the empty string.
                    GroupCurr = CommonFunctions.convertStringToUpperCase(sortBy.trim().substring(0, 1));
                }
                if (!sections.contains(GroupCurr)) {
                    GroupCurr = "#";
                }
                // Reads the previous row's key and moves back, so the cursor the adapter is
                // binding is left on the same row.
                if (cursor.moveToPrevious()) {
                    String GroupLast = MainDB.getString(cursor, "TITLE");
                    if (CommonFunctions.HasValue(GroupLast)) {
                        GroupLast = CommonFunctions.convertStringToUpperCase(GroupLast.trim().substring(0, 1));
                    } else {
                        GroupLast = "";
                    }
                    if (!sections.contains(GroupLast)) {
                        GroupLast = "#";
                    }
                    cursor.moveToNext();
                    add = !GroupCurr.equals(GroupLast);
                } else {
                    add = true;
                }
            } else if (currentSortByType == byDate) {
                // In a date sort rows are grouped by year and month name of LAST_UPDATED, so every
                // resource updated in the same month shares one header.
                String DateFormat = "yyyy, MMMM";
                GroupCurr = CommonFunctions.convertDateToString(DateFormat, resLibObj.LAST_UPDATED);

                if (cursor.moveToPrevious()) {
                    String GroupLast = CommonFunctions.convertDateToString(DateFormat, MainDB.getDate(cursor, "LAST_UPDATED"));
                    cursor.moveToNext();
                    add = !GroupCurr.equals(GroupLast);
                } else {
                    add = true;
                }
            } else if (currentSortByType == byResourceType) {
                // In a resource-type sort the header is the raw RESOURCE_TYPE value, and a new
                // header starts wherever the value changes between adjacent rows.
                GroupCurr = MainDB.getString(cursor, "RESOURCE_TYPE");

                if (cursor.moveToPrevious()) {
                    String GroupLast = MainDB.getString(cursor, "RESOURCE_TYPE");
                    cursor.moveToNext();
                    add = !GroupCurr.equals(GroupLast);
                } else {
                    add = true;
                }
            }


            if (add) {
                txtHeader.setText(GroupCurr);
                txtHeader.setTextColor(MainFragment.brandcolor);
                txtHeader.setVisibility(View.VISIBLE);
            } else {
                txtHeader.setVisibility(View.GONE);
            }

            txtTitle.setText((title));

            // Tablets use the fixed tablet size; phones use the base size plus 3 sp.
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    (isTablet ? Constants.TabletFontSize
                            : Constants.FontSize + 3));

            // The date is formatted with the current format, and " - " is appended for new
            // resources next to the "new" badge shown below.
            txtLastUpdateDate
                    .setText(CommonFunctions.convertDateToString(
                            getCurrentDateFormat(), resLibObj.LAST_UPDATED)
                            + (resLibObj.ISNEW ? " - " : ""));

            imageLoader.displayImage(Logo, imgImage, options, null);

            imgNew.setVisibility(resLibObj.ISNEW ? View.VISIBLE : View.GONE);

            File file = resLibObj.RESOURCE_PATH;
            // The downloaded marker appears only for downloaded resources and never on the
            // Downloaded tab.
            if (!resLibObj.DOWNLOADED || CurrentTab == 3)
                imgDownload.setVisibility(View.GONE);
            else
                imgDownload.setVisibility(View.VISIBLE);

            imgLock.setVisibility(resLibObj.IS_LOCKED ? View.VISIBLE
                    : View.GONE);

            // Reset to transparent on every bind because list views reuse row views, and delete
            // mode paints selected rows grey below.
            view.setBackgroundColor(Color.TRANSPARENT);

            view.setTag(resLibObj);
            view.setId(500 + pos);

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A plain tap clears the long-click flag so a later permission grant does not
                    // show the re-download prompt.
                    isLongClick = false;
                    if (inDeleteMode) {
                        // In delete mode a tap only toggles the row's ID in the selection and
                        // redraws to update the checkbox.
                        DoItemSelection(resLibObj.RESOURCE_ID);
                        adapter.notifyDataSetChanged();
                    } else {
                        // The resource is stored before the permission check so
                        // PerformStoragePermissionGrant can resume with it after the user allows
                        // access.
                        ResourceLibActivity.this.resLibObj = (GetResLib) v.getTag();
                        //request external storage permission
                        if (!CommonActivity.isStorageGranted()) {
                            requestStoragePermission();
                            return;
                        }
                        performOnClickImage((GetResLib) v.getTag());
                    }
                }
            });

            view.setTag(resLibObj);
            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Set before the permission check so a grant afterwards can still show the
                    // re-download prompt.
                    isLongClick = true;
                    ResourceLibActivity.this.resLibObj = (GetResLib) v.getTag();
                    //request external storage permission
                    if (!CommonActivity.isStorageGranted()) {
                        requestStoragePermission();
                        return true;
                    }

                    File f = ResourceLibActivity.this.resLibObj.RESOURCE_PATH;
                    // A resource whose downloaded file exists gets the re-download prompt; any
                    // other is handled like a tap.
                    if (ResourceLibActivity.this.resLibObj.DOWNLOADED && f.exists())
                        ShowReDownloadAlert();
                    else
                        performOnClickImage((GetResLib) v.getTag());
                    // Returning true consumes the long press, so the row's click listener does
                    // not also run when the finger lifts.
                    return true;
                }
            });

            llFav.setTag(resLibObj);
            llFav.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ResourceLibActivity.this.resLibObj = (GetResLib) v.getTag();

                    // Toggles the favourite flag for this resource, refreshes the list and pushes
                    // the change to the server.
                    UpdateResourceStatus(FAVOURITE);
                }
            });

            if (inDeleteMode) {
                // Selected rows are checked and painted grey; unselected ones keep the transparent
                // background set above.
                if (IDs.contains(resLibObj.RESOURCE_ID)) {
                    imageCheck.setSelected(true);
                    view.setBackgroundColor(Color.parseColor("#D9D9D9"));
                } else
                    imageCheck.setSelected(false);
                imageCheck.setVisibility(View.VISIBLE);
            } else {
                imageCheck.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // On tablets, cancelling the dialog also dismisses this fragment.
        if (CommonFunctions.isTablet(getContext())) {
            dismiss();
        }

        super.onCancel(dialog);
    }

    @Override
    public boolean performBack() {
        // Back in delete mode only leaves delete mode, through Cancel, and reports the event as
        // consumed.
        if (inDeleteMode) {
            imgCancel.performClick();
            return true;
        }
        return super.performBack();
    }


    @Override
    public void PerformStoragePermissionGrant() {
        super.PerformStoragePermissionGrant();
        // Replays whichever action asked for permission: Delete or Delete All in delete mode, or
        // the row action saved in resLibObj.
        if (inDeleteMode) {
            if (isDeleteAllClick) {
                imgDeleteAll.performClick();
            } else {
                imgDelete.performClick();
            }
        } else {
            File f = resLibObj.RESOURCE_PATH;
            // The re-download prompt is shown only for a long press on a downloaded resource whose
            // file exists, and the flag is cleared so it is used once.
            if (resLibObj.DOWNLOADED && f.exists() && isLongClick) {
                isLongClick = false;
                ShowReDownloadAlert();
            } else {
                performOnClickImage(resLibObj);
            }
        }
    }

    void ShowReDownloadAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getMessage(getContext(), "alertTitle"));
        builder.setMessage(getMessage(getContext(), "reDownloadUpFile"));

        builder.setPositiveButton(getMessage(getContext(), "APP_Yes"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        // Forcing the download makes openDocument skip the existing local file and
                        // fetch it again.
                        downloadFile = true;
                        performDownloadFIle();
                    }
                });
        builder.setNegativeButton(getMessage(getContext(), "APP_No"), null);
        builder.show();
    }

    void DoItemSelection(String ID) {
        // Toggles membership, so tapping a row twice leaves it unselected.
        if (IDs.contains(ID))
            IDs.remove(ID);
        else
            IDs.add(ID);
    }

    void performOnClickImage(final GetResLib resource) {
        // Constants.DownloadingFiles is keyed by the numeric resource ID, so RESOURCE_ID must
        // parse as an int; a resource with an entry there only shows the "already downloading"
        // alert.
        if (Constants.DownloadingFiles.get(Integer.parseInt(resource.RESOURCE_ID)) != null) {
            ShowAlert(getMessage(getContext(), "APP_File_AlreadyDwld"));
        } else {
            resLibObj = resource;
            // SubCode is derived from the chosen resource before any dialog is shown.
            SubCode = getSubCodeValue(resLibObj,
                    resLibObj.RESOURCE_ID);
            final File file = resLibObj.RESOURCE_PATH;

            // A resource flagged new that has a downloaded copy asks first: Yes forces a new
            // download, No opens the copy at LOCAL_FILE_PATH if that file exists.
            if (resLibObj.ISNEW && resLibObj.DOWNLOADED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getContext());
                builder.setTitle(getMessage(getContext(), "alertTitle"));
                builder.setMessage(getMessage(getContext(), "alertNewLibFile"));

                builder.setPositiveButton(
                        getMessage(getContext(), "APP_Yes"),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface arg0, int arg1) {
                                downloadFile = true;
                                performDownloadFIle();
                            }
                        });

                builder.setNegativeButton(getMessage(getContext(), "APP_No"),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface arg0, int arg1) {
                                GetResLibDB resLibDB = new GetResLibDB(getContext());
                                File localFile = resLibDB.createFilePath(resLibObj.LOCAL_FILE_PATH, "");
                                resLibDB.close();
                                if (localFile.exists()) {
                                    openFileInApp(localFile);
                                }
                            }
                        });
                builder.show();
            } else
                performDownloadFIle();
        }
    }

    void performDownloadFIle() {
        // Unlocked resources go straight to openDocument; locked ones need a signed-in user.
        if (!resLibObj.IS_LOCKED) {
            openDocument(true);
        } else {
            // With no user ID the login screen opens, with Constants.Login as the request code.
            if (!CommonFunctions.HasValue(GetUserID())) {
                Intent intent = new Intent(getContext(),
                        LoginActivity.class);
                getActivity().startActivityForResult(intent, Constants.Login);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getContext());
                builder.setTitle(getMessage(getContext(), "MemberAlert"));
                JoinUrl = ((HomeScreen) getContext()).getOrg("USER_JOIN_URL");

                // A join URL containing "http" gets an OK button that opens it in a browser, with
                // both [ENID] and U_S_E_R_I_D replaced by the user's ENID.
                if (CommonFunctions.HasValue(JoinUrl)
                        && JoinUrl.contains("http")) {

                    builder.setPositiveButton(
                            getMessage(getContext(), "APP_OK"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    String Url = JoinUrl;
                                    Url = Url.replace("[ENID]",
                                            "" + GetUserENID());
                                    Url = Url.replace("U_S_E_R_I_D",
                                            "" + GetUserENID());
                                    SendAnalytic("Join", "", "");
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW, Uri
                                            .parse(Url));
                                    startActivity(intent);
                                }
                            });

                    builder.setNegativeButton(
                            getMessage(getContext(), "APP_Cancel"),
                            null);
                    builder.setMessage(getMessage(getContext(),
                            "joinMemberMsg"));
                } else if (CommonFunctions.HasValue(JoinUrl)) {
                    builder.setMessage(JoinUrl);
                } else {
                    builder.setMessage(getMessage(getContext(),
                            "memberOnlyResource"));
                    builder.setNeutralButton(
                            getMessage(getContext(), "APP_OK"),
                            null);
                }


                builder.show();
            }
        }
    }

    /**
     * Fills a builder with the same choices performDownloadFIle builds for the join URL, but with
     * the URL, analytics module and message passed in.
     */
    void alertDialog(AlertDialog.Builder builder, final String URL, final String Module, String message) {
        if (CommonFunctions.HasValue(URL)
                && URL.contains("http")) {

            builder.setPositiveButton(
                    getMessage(getContext(), "APP_OK"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            openURL(URL, Module);
                        }
                    });

            builder.setNegativeButton(
                    getMessage(getContext(), "APP_Cancel"),
                    null);
            builder.setMessage(message);
        } else {
            if (CommonFunctions.HasValue(URL)) {
                builder.setMessage(URL);
            } else {
                builder.setMessage(getMessage(getContext(),
                        "memberOnlyResource"));
            }
            builder.setNeutralButton(
                    getMessage(getContext(), "APP_OK"),
                    null);
        }
    }

    /**
     * Swaps both placeholders for the user's ENID, logs the module as an analytics event and opens
     * the result with ACTION_VIEW.
     */
    void openURL(String URL, String Module) {
        String s = URL;
        s = s.replace("[ENID]", "" + GetUserENID());
        s = s.replace("U_S_E_R_I_D",
                "" + GetUserENID());
        SendAnalytic(Module, "", "");
        Intent intent = new Intent(
                Intent.ACTION_VIEW, Uri
                .parse(s));
        startActivity(intent);
    }

    void openDocument(boolean download) {
        File f = resLibObj.RESOURCE_PATH;

        // An existing downloaded file opens directly unless a re-download was forced through
        // downloadFile.
        if (f.exists() && resLibObj.DOWNLOADED && !downloadFile) {
            openFileInApp(f);
        } else if (download) {
            String fileType = resLibObj.RESOURCE_TYPE;

            // Audio and video offer three choices: stream a preview from RESOURCE_URL, download,
            // or cancel; other types download without asking.
            if (fileType.equalsIgnoreCase("AUDIO")
                    || fileType.equalsIgnoreCase("VIDEO")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getContext());
                builder.setTitle(getMessage(getContext(), "alertTitle"));
                builder.setMessage(getMessage(getContext(), "alertMediaFile"));

                builder.setPositiveButton(
                        getMessage(getContext(), "APP_Preview"),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface arg0, int arg1) {
                                String fileType = resLibObj.RESOURCE_TYPE;

                                try {
                                    Intent intentUrl = new Intent(
                                            Intent.ACTION_VIEW);
                                    if (fileType.equalsIgnoreCase("AUDIO")) {
                                        intentUrl
                                                .setDataAndType(
                                                        Uri.parse(resLibObj.RESOURCE_URL
                                                                .replace(" ",
                                                                        "%20")),
                                                        "audio/*");
                                    } else {
                                        intentUrl
                                                .setDataAndType(
                                                        Uri.parse(resLibObj.RESOURCE_URL
                                                                .replace(" ",
                                                                        "%20")),
                                                        "video/*");
                                    }
                                    startActivity(intentUrl);
                                } catch (ActivityNotFoundException kk) {
                                    ShowAlert(getMessage(getContext(), "APP_No_app_found"));
                                }
                            }
                        });

                builder.setNeutralButton(
                        getMessage(getContext(), "APP_Download"),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface arg0, int arg1) {
                                DownloadFile();
                            }
                        });

                builder.setNegativeButton(
                        getMessage(getContext(), "APP_Cancel"), null);
                builder.show();
            } else
                DownloadFile();
        } else {
            // With download false, only a missing connection is reported; nothing is opened or
            // fetched.
            if (!CommonFunctions.checkNetworkRechability(getContext()))
                ShowAlert(this
                        .getMessage(getContext(), "internetUnavailable"));
        }
    }

    void DownloadFile() {
        // Offline shows an alert. On a connection that is not Wi-Fi, a FILE_SIZE above 10 asks
        // first: "12.5" gets the prompt, "8" downloads at once. FILE_SIZE must parse as a float.
        if (!CommonFunctions.checkNetworkRechability(getContext()))
            ShowAlert(this
                    .getMessage(getContext(), "internetUnavailable"));
        else if (!CommonFunctions.checkWifiNetwork(getContext())
                && (Float
                .parseFloat(resLibObj.FILE_SIZE) > 10)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getContext());
            builder.setTitle(getMessage(getContext(), "alertTitle"));
            builder.setMessage(getMessage(getContext(),
                    "largeFileWithoutWifi"));

            builder.setPositiveButton(
                    getMessage(getContext(), "APP_Yes"),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            download();
                        }
                    });

            builder.setNegativeButton(
                    getMessage(getContext(), "APP_No"), null);
            builder.show();
        } else
            download();
    }

    void download() {
        // The target path comes from RESOURCE_PATH, and the map entry lets onCompleted match the
        // finished file back to this resource.
        File f = resLibObj.RESOURCE_PATH;
        downloadingResources.put(f.getAbsolutePath(), resLibObj);
        // The task gets the target file and the resource ID as an int and reports to this fragment
        // through onCompleted, onError and oncancel.
        DownloadTask downloadTask = new DownloadTask(getContext(), f, 0,
                Integer.parseInt(resLibObj.RESOURCE_ID));
        downloadTask.SetListner(this);
        downloadTask.execute(resLibObj.RESOURCE_URL);
    }


    void openFileInApp(File f) {
        if (f.exists()) {
            // HTML resources open in the in-app web view from their file URI; other types are
            // handed to an external app by MIME type.
            if (resLibObj.RESOURCE_TYPE.equalsIgnoreCase("HTML"))
                openURLInWebView(Uri.fromFile(f).toString(), resLibObj.TITLE);
            else
                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The MIME type comes from the file's extension; if no extension is found the
                    // type stays empty.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
                    String type = "";
                    if (extension != null) {
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        type = mime.getMimeTypeFromExtension(extension);
                    }
                    // CLEAR_TOP is added to the viewing intent before it is started.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(getHomeInstance(), "com.fenvario.mobile.provider", f);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(f);
                    }
                    intent.setDataAndType(uri, type);
                    startActivity(intent);

                } catch (ActivityNotFoundException kk) {
                    ShowAlert(getMessage(getContext(), "APP_No_app_found"));
                }
        } else
            this.ShowAlert(this
                    .getMessage(getContext(), "fileNotFound"));
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onCompleted(File f) {

        downloadFile = false;

        // Taking the entry out by path means an older download that finishes later updates its own
        // resource, not the row last tapped.
        GetResLib downloaded = downloadingResources.remove(f.getAbsolutePath());
        if (downloaded != null)
            resLibObj = downloaded;

        // Marks the resource downloaded, which also rebinds the list and pushes the change to the
        // server.
        UpdateResourceStatus(DOWNLOADED);

        GetResLibDB resLibDB = new GetResLibDB(getContext());
        // Only the file name is stored as the local path, and performOnClickImage later rebuilds a
        // File from it with createFilePath.
        resLibDB.updateLocalFilePath(resLibObj.RESOURCE_ID, f.getName());
        resLibDB.close();

        ManageUserResDB manageUserResDB = new ManageUserResDB(getContext());
        // Clears the new flag so the next tap opens the file instead of asking about a new
        // version.
        manageUserResDB.updateISNEW(resLibObj.RESOURCE_ID);

        openFileInApp(f);

    }

    @Override
    public void onError() {
        // Clears the forced re-download so the next tap on a downloaded file opens it normally.
        downloadFile = false;
        Toast.makeText(getContext(),
                getMessage(getContext(), "App_Error_dowloading"),
                Toast.LENGTH_LONG).show();

    }

    @Override
    public void oncancel() {
    }

    @Override
    public void OnTabClick(int Tab) {
        switch (Tab) {

            // Index 0 is the filter icon: the category screen opens only when categories exist and
            // the list shows at least one row.
            case 0:
                ResLibCategoriesDB rlcdb = new ResLibCategoriesDB(getContext());
                int count = rlcdb.GetCount();
                rlcdb.close();
                if (count > 0
                        && adapter != null
                        && adapter.getCursor() != null
                        && adapter.getCursor().getCount() >= 1)
                    startCategoryFilterActivity();
                else
                    ShowAlert(getMessage(getContext(), "noRecord"));
                break;

            case 1:
                // Leaving the current view ends delete mode first, so its checkboxes and delete
                // bar are not carried over.
                if (imgCancel.getVisibility() == View.VISIBLE)
                    imgCancel.performClick();

                if (BindFromLocal) {
                    Bind();
                } else {
                    // The first time, the All tab syncs from the saved date, or from "1900-01-01",
                    // which makes a full sync.
                    ExecuteEvent(AppSharedPref.getString(
                            "RES_LIB_LAST_DATE", "1900-01-01"));
                }
                break;
            case 2:
                if (imgCancel.getVisibility() == View.VISIBLE)
                    imgCancel.performClick();
                CurrentTab = favouriteTab;
                Bind();
                break;

            case 3:
                // Delete mode is not cancelled here because Edit only appears on this tab.
                CurrentTab = downloadedTab;
                Bind();
                break;
        }
    }

    private void startCategoryFilterActivity() {
        Intent intent = new Intent(getContext(),
                ResourceLibCatFilter.class);
        // The current filter is sent so the category screen can show it; the result comes back to
        // onActivityResult under request code 500.
        intent.putExtra("Category ID", currentCategory);
        intent.putExtra("Category Desc", currentCategoryDesc);
        intent.putExtra("SubCategory ID", currentSubCategory);
        intent.putExtra("SubCategory Desc", currentSubCategoryDesc);
        startActivityForResult(intent, 500);
    }

    private void startSortFilterActivity() {
        Intent intent = new Intent(getContext(),
                ResourceLibSortFilter.class);
        // The current sort and its labels are sent; the result comes back under request code 501.
        intent.putExtra("Sortby ID", currentSortBy);
        intent.putExtra("Sortby Desc", currentSortByDesc);

        intent.putExtra("SortbyType ID", currentSortByType);
        intent.putExtra("SortbyType Desc", currentSortByTypeDesc);
        startActivityForResult(intent, 501);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A category result replaces all four filter fields; a missing ID becomes -1, and even
        // with no data the list is rebound.
        if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                currentCategory = data.getIntExtra("Category ID", -1);
                currentCategoryDesc = data.getStringExtra("Category Desc");
                currentSubCategory = data.getIntExtra("SubCategory ID", -1);
                currentSubCategoryDesc = data
                        .getStringExtra("SubCategory Desc");
            }
            Bind();
        } else if (requestCode == 501 && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                // A sort result falls back to 1 and 2, the start values, for missing IDs; Bind
                // then rebuilds the adapter so sections match the new order.
                currentSortBy = data.getIntExtra("Sortby ID", 1);
                currentSortByDesc = data.getStringExtra("Sortby Desc");

                currentSortByType = data.getIntExtra("SortbyType ID", 2);
                currentSortByTypeDesc = data
                        .getStringExtra("SortbyType Desc");
            }
            Bind();
        }
    }

    /**
     * Writes a favourite or downloaded flag for resLibObj to ManageUserResDB, refreshes the list
     * and pushes the unsent changes to the server.
     */
    public void UpdateResourceStatus(String Column) {
        ManageUserResDB db = new ManageUserResDB(getContext());

        Cursor c = db.FetchResExists(resLibObj.RESOURCE_ID);

        if (c.getCount() > 0) {
            c.moveToFirst();
            // Favourite toggles both FAVOURITE and its change flag, so two taps return both to
            // where they began: false/false, then true/true, then false/false.
            if (Column.equalsIgnoreCase(FAVOURITE)) {
                db.updateStatus(resLibObj.RESOURCE_ID,
                        !MainDB.getBoolean(c, FAVOURITE), Column);
                db.updateStatus(resLibObj.RESOURCE_ID,
                        !MainDB.getBoolean(c, "isFavouritedChange"),
                        "isFavouritedChange");
            } else {
                // A download sets DOWNLOADED and its change flag to true without toggling, so
                // repeated downloads leave them set.
                db.updateStatus(resLibObj.RESOURCE_ID, true, Column);
                db.updateStatus(resLibObj.RESOURCE_ID, true, "isDownloadedChange");
            }
        } else {
            // A resource with no user row yet gets one, with only the flag named by Column set.
            db.favDownloadedInsert(resLibObj.RESOURCE_ID,
                    Column.equalsIgnoreCase(FAVOURITE), Column.equalsIgnoreCase(DOWNLOADED));
        }
        db.cursorDeactivate(c);
        db.close();
        // RebindData keeps the adapter and scroll position, so the new icon appears where the user
        // tapped.
        RebindData();

        //Call web service
        callManageUserWS(false);
    }

    //Web service call
    private RunnableResponce startManageUserRes = new RunnableResponce() {
        @Override
        public void run() {
            try {
                // After a successful upload the local rows are marked as uploaded; in every case
                // the user's data is then pulled again.
                if (isSuccess) {
                    ManageUserResDB manageUserResParser = new ManageUserResDB(getContext());
                    manageUserResParser.updateUploadedOnServerField();
                }
                Response = "";
                callManageUserWS(true);
            } catch (Exception ex) {
            }

        }
    };

    private RunnableResponce startManageUserData = new RunnableResponce() {
        @Override
        public void run() {
            try {
                // After a successful pull, the newest LAST_UPDATED becomes the point the next pull
                // starts from; the list is rebound either way.
                if (isSuccess) {
                    ManageUserResDB manageUserResParser = new ManageUserResDB(getContext());
                    String NowDate = manageUserResParser.GetLastUpdatedDate();
                    AppSharedPref.putString(
                            "FEV_DOWN_LAST_UPDATED_DATE", NowDate);
                }
                RebindData();
                Response = "";
            } catch (Exception ex) {

            }
        }
    };


    /**
     * Syncs the user's favourites and downloads: true pulls changes newer than the saved date,
     * false uploads unsent local changes; it does nothing without a network or a signed-in user.
     */
    void callManageUserWS(boolean isGetData) {

        ManageUserResDB manageUserResParser = new ManageUserResDB(getContext());

        if (CommonFunctions.checkNetworkRechability(getContext())
                && CommonFunctions.HasValue(GetUserID())) {

            // If the stored rows belong to another user, they and the saved date are removed so
            // the next pull starts from scratch.
            if (!manageUserResParser.getUserIdFromDB().equalsIgnoreCase(GetUserID())) {
                manageUserResParser.DeleteUserRecords();
                AppSharedPref.remove("FEV_DOWN_LAST_UPDATED_DATE");
            }

            String FEV_DOWN_LAST_UPDATED_DATE = AppSharedPref
                    .getString("FEV_DOWN_LAST_UPDATED_DATE", "1900-01-01");

            String Xml = "";
            // Only an upload sends data: the XML of local changes not yet uploaded.
            if (!isGetData)
                Xml = manageUserResParser.FetchNotUploadedFavResForUser();

            WSResponce WS = new WSResponce(getContext());
            // A pull calls GetData and ends in startManageUserData; an upload calls
            // InsertUpdateRecord and ends in startManageUserRes, which then pulls.
            WSRequest wrSession = new WSRequest(Constants.WSUrl + (isGetData ? "/GetData" : "/InsertUpdateRecord"),
                    "", isGetData ? startManageUserData : startManageUserRes, WSResponce.METHOD_POST);

            String requestBody = "";
            if (isGetData) {
                String strSearch = "";
                // With the default date the pull has no filter and fetches all of the user's rows.
                if (!FEV_DOWN_LAST_UPDATED_DATE.equalsIgnoreCase("1900-01-01"))
                    strSearch = "LAST_UPDATED>" + FEV_DOWN_LAST_UPDATED_DATE;

                requestBody = CommonFunctions.getRequestBody(
                        getString(R.string.manageUserResources), strSearch, "");
            } else
                requestBody = CommonFunctions.getRequestBody(
                        getString(R.string.manageUserResources), "", "", Xml);
            wrSession.AddParameters("request body", requestBody);
            wrSession.SetUploadJsonResponce(true);
            wrSession.SetdatabaseObj(manageUserResParser);

            WS.AddRequest(wrSession);


            // Runs in the background, unlike the library sync, which is started with Start.
            WS.StartInBackGround();
        } else
            manageUserResParser.close();
    }


    @Override
    public void PerformLogin() {
        // Signing in forces a full library sync and resets the user-data date, so favourites and
        // downloads are fetched again.
        BindFromLocal = false;
        ExecuteEvent("1900-01-01");
        AppSharedPref.remove("FEV_DOWN_LAST_UPDATED_DATE");
        super.PerformLogin();
    }

    @Override
    public void PerformLogout() {
        // Signing out resets state the same way as signing in, so locked content and user flags
        // are reloaded.
        BindFromLocal = false;
        ExecuteEvent("1900-01-01");
        AppSharedPref.remove("FEV_DOWN_LAST_UPDATED_DATE");

        super.PerformLogout();
    }

    @Override
    public LinearLayout GetListParantView() {
        return (LinearLayout) getView().findViewById(R.id.LLlist);
    }

    @Override
    public LinearLayout GetTabView() {
        // Returns null for the tab view.
        return null;
    }

    @Override
    public void PerformListSearch(String Search, boolean Clear) {
        // Resets LastID and rebuilds the list; RebindData reads the Search field, not the
        // parameter of this method.
        LastID = "";
        Bind();
    }

}
