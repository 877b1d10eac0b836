/*
 * Draws dashboard template T5 from the rows stored in DashboardDB. refreshView does the drawing,
 * and the base class calls it when its fetch is done, as does onViewCreated. Each refresh reads
 * the LOGO rows, then the IMAGE rows, and builds one tile view for each IMAGE row while the cursor
 * sits on that row. The tiles go into the shared tiles list. A new TileAdapter then hands those
 * same prebuilt views to the grid, so the list and the adapter must always change together.
 */
package com.fenvario.mobile.Home;

import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.mobile.Databases.DashboardDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard template T5, shown without the app header (HomeScreen hides LLHeader for it): the
 * first LOGO row on top and a grid of tiles, one per enabled IMAGE row of DashboardDB. A tile
 * shows ITEM_PATH over ITEM_TEXT on ITEM_COLOR and opens its module or URL through
 * SetClickListner.
 */
public class DashboardT5 extends DashboardBase {
    private GridView gridView;
    private ImageView imgLogo;
    /**
     * Tiles are built while the cursor is open, because SetClickListner reads the row then.
     */
    private List<View> tiles = new ArrayList<View>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackView("Home");
        View v = inflater.inflate(R.layout.dashboard_t5, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This screen sizes its own text, so the shared font-size change is switched off here.
        ChangeFontSize = false;
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.gridDashboard);
        // The grid has three columns on a tablet and two on a phone.
        gridView.setNumColumns(isTablet ? 3 : 2);
        imgLogo = (ImageView) view.findViewById(R.id.imgDashboardLogo);
        // Draws what DashboardDB already holds; the fetch started by the base class calls
        // refreshView again when it is done.
        refreshView();
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // super.refreshView always runs first. The rest is skipped until onViewCreated has found
        // the grid, or once the fragment has lost its context.
        if (gridView == null || getContext() == null)
            return;
        DashboardDB ddb = new DashboardDB(getContext());

        Cursor c = ddb.FetchItems("LOGO");
        if (c != null && c.getCount() > 0 && CommonFunctions.HasValue(MainDB.getString(c, "ITEM_PATH"))) {
            // The logo uses the first LOGO row only, and the cursor is moved there before it is
            // read for the image and the click.
            c.moveToFirst();
            imgLogo.setVisibility(View.VISIBLE);
            imageLoader.displayImage(MainDB.getString(c, "ITEM_PATH"), imgLogo, options);
            SetClickListner(imgLogo, c);
        } else
            imgLogo.setVisibility(View.GONE);
        // The LOGO cursor is released before the IMAGE query reuses the same variable.
        ddb.cursorDeactivate(c);

        c = ddb.FetchItems("IMAGE");
        // The list is emptied so a refresh replaces the tiles instead of adding to them. With no
        // IMAGE rows, the grid ends up empty.
        tiles.clear();
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            // A do-while works here because moveToFirst ran on a cursor known to have at least one
            // row. Each pass builds the tile for the current row.
            do {
                tiles.add(getTile(c));
            } while (c.moveToNext());
        }
        ddb.cursorDeactivate(c);
        ddb.close();

        // A new adapter is set on every refresh, so the grid picks up the rebuilt list.
        gridView.setAdapter(new TileAdapter());
    }

    private View getTile(Cursor c) {
        int padding = CommonFunctions.convertDpToPixel(5, getContext());
        LinearLayout tile = new LinearLayout(getContext());
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER);
        tile.setPadding(padding, padding, padding, padding);
        tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CommonFunctions.convertDpToPixel(isTablet ? 160 : 120, getContext())));
        // The row's ITEM_COLOR is passed with feed_list_bg as the fallback colour.
        tile.setBackgroundColor(CommonFunctions.GetColor(MainDB.getString(c, "ITEM_COLOR"),
                getContext().getResources().getColor(R.color.feed_list_bg)));

        String path = MainDB.getString(c, "ITEM_PATH");
        if (CommonFunctions.HasValue(path)) {
            ImageView img = new ImageView(getContext());
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A height of 0 with weight 1 lets the image take whatever height the text below it
            // leaves.
            tile.addView(img, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            imageLoader.displayImage(path, img, options);
        }

        String text = MainDB.getString(c, "ITEM_TEXT");
        if (CommonFunctions.HasValue(text)) {
            TextView txt = new TextView(getContext());
            txt.setGravity(Gravity.CENTER);
            txt.setText(text);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize);
            // ITEM_TEXT_COLOR is read the same way, with textColor as the fallback.
            txt.setTextColor(CommonFunctions.GetColor(MainDB.getString(c, "ITEM_TEXT_COLOR"),
                    getContext().getResources().getColor(R.color.textColor)));
            tile.addView(txt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // This has to run while the cursor is still on this row, because the listener is set up
        // from the row's current values.
        SetClickListner(tile, c);
        return tile;
    }

    /**
     * Hands out the prebuilt tiles. They are never recycled between positions.
     */
    private class TileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tiles.size();
        }

        @Override
        public Object getItem(int position) {
            return tiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // ITEM_VIEW_TYPE_IGNORE keeps the grid from offering these views for reuse at other
            // positions.
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored. Each position always returns its own prebuilt tile from the
            // list.
            return tiles.get(position);
        }
    }
}
