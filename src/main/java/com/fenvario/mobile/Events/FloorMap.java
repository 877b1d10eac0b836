/*
 * Shows an event floor map whose tappable regions open session or exhibitor details. onResume
 * posts the Continue runnable, which reads the intent extras, builds a FloorMapView from the
 * stored coordinates and adds it to the layout. The map image comes from a local file when one
 * with content exists; otherwise it is downloaded and resRun sets the path when the download
 * finishes. Zoom buttons change the view's scale factor directly. Taps come back through onclick,
 * which opens LoadFragmentPopup, and its return triggers a map refresh.
 */
package com.fenvario.mobile.Events;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.fenvario.mobile.Databases.EventSessionDB;
import com.fenvario.mobile.Databases.ExhibitorDB;
import com.fenvario.mobile.Databases.FloorMapDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.EventSessions;
import com.fenvario.mobile.bean.ExhibitorsList;
import com.fenvario.mobile.bean.FloorMapCoordinateItem;
import com.fenvario.mobile.bean.FloorMapListItem;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonFunctions;

import java.io.File;
import java.util.List;

/**
 * Registered as the view's click listener in Continue, so region taps arrive in onclick.
 */
public class FloorMap extends BaseActivity implements FloorMapView.FloorMapClickListner {
    /**
     * The drawn view; it stays null until Continue runs, and the zoom handlers check for that.
     */
    private FloorMapView map;
    /**
     * The map entry passed in the "Map" intent extra; its IMAGE_MAP_ID selects the coordinates and
     * its IMAGE_PATH selects the image.
     */
    private FloorMapListItem Map;
    private String Map_Code;
    private boolean fromSession;


    private boolean showExhStatus = false;
    private ZoomControls zoomControls1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackView("Floor Map - " + this.GetEventCode());

        this.setContentView(R.layout.loadwebview);
        this.findViewById(R.id.LLHeader).setVisibility(View.VISIBLE);
        this.findViewById(R.id.imgCancel).setVisibility(View.VISIBLE);
        this.findViewById(R.id.txtHeader).setVisibility(View.VISIBLE);

        zoomControls1 = new ZoomControls(FloorMap.this);
        zoomControls1.setOnZoomInClickListener(new View.OnClickListener() {
            public void onClick(View frment) {
                if (map != null) {
                    // Zooming in adds 0.5 but never goes past 5.0, and never drops below
                    // minScaleFactor, or below 0.25 when that is 0. For example, 4.8 becomes
                    // min(5.3, 5.0) = 5.0.
                    map.mScaleFactor = (float) Math.max(map.minScaleFactor == 0 ? .25 : map.minScaleFactor, Math.min(map.mScaleFactor + 0.5, 5.0));
                    map.invalidate();
                }
            }
        });
        zoomControls1.setOnZoomOutClickListener(new View.OnClickListener() {
            public void onClick(View frment) {
                if (map != null) {
                    // Zooming out takes away 0.5 with the same bounds. For example, 0.6 becomes
                    // 0.1, which is then raised to 0.25 when minScaleFactor is 0.
                    map.mScaleFactor = (float) Math.max(map.minScaleFactor == 0 ? .25 : map.minScaleFactor, Math.min(map.mScaleFactor - 0.5, 5.0));
                    map.invalidate();
                }
            }
        });
        // Pins the zoom buttons to the bottom centre, which relies on LLMain being a
        // RelativeLayout.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        zoomControls1.setLayoutParams(param);
        ((RelativeLayout) findViewById(R.id.LLMain)).addView(zoomControls1);


        this.findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                FloorMap.this.finish();
            }
        });
        ((TextView) findViewById(R.id.imgCancel)).setText(getMessage(this, "APP_Done"));
        ((TextView) findViewById(R.id.txtHeader)).setText(getMessage(this, "APP_Floor_Map"));

    }

    /**
     * Runs Continue on the thread that created this activity, so the view work inside it happens
     * there.
     */
    Handler mHandler = new Handler();
    Runnable Continue = new Runnable() {

        public void run() {
            FloorMapDB mdb = new FloorMapDB(FloorMap.this);
            LinearLayout frment = ((LinearLayout) findViewById(R.id.frmentView));
            // The intent must carry extras, including "Map", or this run fails before any view is
            // added.
            fromSession = getIntent().getExtras().getBoolean("fromSession", false);
            showExhStatus = getIntent().getExtras().getBoolean("showExhStatus", false);
            Map = (FloorMapListItem) getIntent().getExtras().get("Map");
            map = new FloorMapView(FloorMap.this);
            map.SetMap(mdb.GetCoordinates(Map.IMAGE_MAP_ID));
            map.SetScreenWidth(getScreenWidth());
            map.setShowExhStatus(showExhStatus);
            map.SetScreenHeight(getScreenHeight());
            map.setClickListner(FloorMap.this);
            // An optional code that is non-empty preselects the matching region on the map.
            if (getIntent().getExtras().getString("Map_Code") != null && CommonFunctions.HasValue(getIntent().getExtras().getString("Map_Code"))) {
                Map_Code = getIntent().getExtras().getString("Map_Code");
                map.SetDefaultSelection(Map_Code);
            }

            // Use the cached map image if present, otherwise download it
            File f = CommonFunctions.GetCatcheFilePath(Map.IMAGE_PATH.substring(Map.IMAGE_PATH.lastIndexOf("/") + 1), FloorMap.this);

            // A file of zero length counts as missing and is downloaded again.
            if (f.exists() && f.length() > 0)
                map.SetImagePath(f.getAbsolutePath());
            else {
                // Need to call to download the file
                WSResponce res = new WSResponce(FloorMap.this);
                res.AddDownloadFile(Map.IMAGE_PATH);
                res.SetRunnableResponce(resRun);
                res.StartDownloadFiles();
            }
            // The database is only needed to read the coordinates, so it is closed before the view
            // is shown.
            mdb.close();
            changeFontSize(FloorMap.this);
            // The view is added even while a download is pending; resRun supplies the image later.
            frment.addView(map);
        }
    };

    /**
     * Runs only when image is not available
     */
    RunnableResponce resRun = new RunnableResponce() {

        // Runs after the download and looks up the same file name that Continue used.
        public void run() {
            // Change image file path
            File f = CommonFunctions.GetCatcheFilePath(Map.IMAGE_PATH.substring(Map.IMAGE_PATH.lastIndexOf("/") + 1), FloorMap.this);

            // This check tests only that the file exists, unlike the length check in Continue.
            if (f.exists())
                map.SetImagePath(f.getAbsolutePath());
        }
    };

    public void onResume() {
        super.onResume();

        ((TextView) findViewById(R.id.txtHeader)).setText(getMessage(this, "APP_Floor_Map"));
        changeFontSize(FloorMap.this);
        // The map is built 600 ms after a resume while it does not yet exist, rather than in
        // onCreate. The pending run is cancelled in onDestroy.
        if (map == null) {
            // Removing the callback first means repeated resumes within 600 ms leave a single
            // pending build instead of two.
            mHandler.removeCallbacks(Continue);
            mHandler.postDelayed(Continue, 600);
        }
    }

    public void onclick(FloorMapCoordinateItem items) {
        // Call pop up activity
        if (CommonFunctions.HasValue(items.MAPPING_CODE)) {
            // Only the first comma-separated code is resolved; any others are ignored.
            String Code[] = items.MAPPING_CODE.split(",");
            if (Code.length > 0) {

                // Mark whether it is session or exhibitor
                boolean isExhib = false;
                // Check whether the code is session number or booth number
                String obj = null;
                // The lookup order depends on the caller. With fromSession, sessions are tried
                // before booths, otherwise booths come first. A code such as "101" that matches
                // both opens a session in the first case and an exhibitor in the second.
                if (fromSession) {
                    // Check for session
                    EventSessionDB sdb = new EventSessionDB(FloorMap.this);
                    List<EventSessions> eventsessionList = sdb.getSessions(Code[0]);
                    sdb.close();
                    if (eventsessionList.size() > 0) {
                        obj = Code[0];
                        isExhib = false;
                    } else {
                        // Check for booth
                        String BoothNumber = Code[0];
                        ExhibitorDB edb = new ExhibitorDB(FloorMap.this);
                        ExhibitorsList ex = edb.getExhibitor(BoothNumber);
                        edb.close();
                        if (ex != null) {
                            obj = BoothNumber;
                            isExhib = true;
                        }
                    }
                } else {
                    // Check for booth
                    String BoothNumber = Code[0];
                    ExhibitorDB edb = new ExhibitorDB(FloorMap.this);
                    ExhibitorsList ex = edb.getExhibitor(BoothNumber);
                    edb.close();
                    if (ex != null) {
                        obj = BoothNumber;
                        isExhib = true;
                    } else {

                        // Check for session
                        EventSessionDB sdb = new EventSessionDB(FloorMap.this);
                        List<EventSessions> eventsessionList = sdb.getSessions(Code[0]);
                        sdb.close();
                        if (eventsessionList.size() > 0) {
                            obj = Code[0];
                            isExhib = false;
                        }
                    }
                }
                // If neither lookup matched, obj stays null and nothing opens.
                if (CommonFunctions.HasValue(obj)) {
                    Intent intent = new Intent(FloorMap.this, LoadFragmentPopup.class);
                    intent.putExtra("isExhib", isExhib);
                    intent.putExtra("Obj", obj);
                    // The popup is started for a result so that onActivityResult can refresh the
                    // map when it closes.
                    startActivityForResult(intent, 0);
                }
            }
        }
    }

    public void Refresh() {
        // Needs map to be built already; it is called only after a popup that onclick opened.
        map.Refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Refreshes whatever the result code, so changes made in the popup show on the map.
        Refresh();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels a build that is still queued, so Continue does not run against a destroyed
        // activity.
        mHandler.removeCallbacks(Continue);
    }
}
