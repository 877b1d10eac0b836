/*
 * Draws the first dashboard layout from rows stored in DashboardDB: a four-cell image grid, a logo
 * and an optional text button. refreshView runs once the view exists and again from the base
 * class's response callback. Each run rebuilds the carousel list from IMAGE rows and reads the
 * first LOGO and BUTTON rows. Clicks go through the base class's SetClickListner: attached to the
 * logo and button from their rows, or run for a grid cell's CaruselItem. The grid adapter reads
 * the list field, which refreshView fills, by position.
 */
package com.fenvario.mobile.Home;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvario.mobile.Databases.DashboardDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

public class DashboardT1 extends DashboardBase {
    /**
     * One holder field is reused across getView calls; each cell keeps its own holder in its tag.
     */
    ViewHolder holder = null;
    GridView gridView;
    /**
     * Filled by refreshView from IMAGE rows in cursor order; the grid reads it by position.
     */
    private List<CaruselItem> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dashboard_t1, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ChangeFontSize = false;
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super starts the server fetch; refreshView right after it shows the rows already stored,
        // without waiting for the response.
        super.onViewCreated(view, savedInstanceState);
        gridView = view.findViewById(R.id.gridView1);
        refreshView();
    }

    @Override
    public void refreshView() {
        super.refreshView();
        DashboardDB ddb = new DashboardDB(getContext());
        Cursor c = ddb.FetchItems("IMAGE");
        // Cleared first so that a second refresh does not append duplicates.
        list.clear();
        // The column check skips cursors that lack ITEM_PATH. setImages runs only when at least
        // one IMAGE row was read, so with none the grid keeps any earlier adapter.
        if (c != null && c.getCount() > 0 && c.getColumnIndex("ITEM_PATH") != -1) {
            c.moveToFirst();
            do {
                CaruselItem ci = new CaruselItem(MainDB.getString(c, "ITEM_PATH"), MainDB.getString(c, "ITEM_URL"), MainDB.getBoolean(c, "IS_MODULE"));
                list.add(ci);
            } while (c.moveToNext());
            setImages();
        }

        ddb.cursorDeactivate(c);

        c = ddb.FetchItems("LOGO");

        ImageView imgLogo = getView().findViewById(R.id.imageView1);
        // The logo is 60 dp high on tablets and 50 dp on phones, converted to pixels for the
        // layout params.
        imgLogo.getLayoutParams().height = CommonFunctions.convertDpToPixel(isTablet ? 60 : 50, getContext());
        if (c != null && c.getCount() > 0 && c.getColumnIndex("ITEM_PATH") != -1) {
            c.moveToFirst();

            // Only the first LOGO row is used, both for the image and for the click action.
            imageLoader.displayImage(MainDB.getString(c, "ITEM_PATH"), imgLogo, options);
            SetClickListner(imgLogo, c);
        } else
            imgLogo.setVisibility(View.GONE);

        ddb.cursorDeactivate(c);

        c = ddb.FetchItems("BUTTON");
        TextView txtButton = getView().findViewById(R.id.txtButton);
        // Hidden by default and shown only when the first BUTTON row has text; the click listener
        // is attached either way.
        txtButton.setVisibility(View.GONE);
        if (c != null && c.getCount() > 0 && c.getColumnIndex("ITEM_TEXT") != -1) {
            c.moveToFirst();
            String Text = MainDB.getString(c, "ITEM_TEXT");
            String TextColor = MainDB.getString(c, "ITEM_TEXT_COLOR");
            String BgColor = MainDB.getString(c, "ITEM_COLOR");
            if (CommonFunctions.HasValue(Text)) {
                txtButton.setVisibility(View.VISIBLE);
                txtButton.setText(Text);
                txtButton.setBackgroundColor(CommonFunctions.GetColor(BgColor));
                txtButton.setTextColor(CommonFunctions.GetColor(TextColor));
            }
            SetClickListner(txtButton, c);
        }

        ddb.cursorDeactivate(c);
        ddb.close();
    }

    private void setImages() {
        GridAdapter ga = new GridAdapter(getActivity());
        gridView.setAdapter(ga);

    }

    public class GridAdapter extends BaseAdapter {
        Context con;

        public GridAdapter(Context context) {
            con = context;
        }

        @Override
        public int getCount() {
            // Always four cells. Example: with two IMAGE rows, cells 0 and 1 show images; with
            // six, the fifth and sixth rows are never shown.
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(con).inflate(
                        R.layout.dashboard_t1_grid_list, null);
                holder = new ViewHolder();
                holder.tTitle = convertView.findViewById(R.id.txtHeading);
                holder.tCategory = convertView.findViewById(R.id.txtCategory);
                holder.imgLogo = convertView.findViewById(R.id.imgLogo);
                holder.backImg = convertView.findViewById(R.id.bgImg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Cells past the IMAGE rows stay blank.
            if (position < list.size()) {
                final CaruselItem ci = list.get(position);
                imageLoader.displayImage(ci.URL, holder.imgLogo, options);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A cell click runs its item's action at once through the carousel
                        // overload.
                        SetClickListner(ci);
                    }
                });
            }

            return convertView;
        }
    }


    static class ViewHolder {
        TextView tTitle, tCategory;
        ImageView imgLogo;
        RelativeLayout backImg;
    }

}
