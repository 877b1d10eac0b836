/*
 * Shows an event's sponsors grouped by category. After the view exists, performOncreate reads
 * EventSponsorDB. If it holds any rows, it clears the container and addView builds one vertical
 * block per category, with a styled header and an AsymmetricGridView of logos. Each grid is fed by
 * a DefaultListAdapter wrapped in an AsymmetricGridViewAdapter. If the database holds no rows, the
 * screen backs out instead. Tapping a logo, either its grid cell or the image itself, opens the
 * sponsor's website in a web view when one is set. goNxt rebuilds the whole list from the
 * database.
 */
package com.fenvario.mobile.Events;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.EventSponsorDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.asymmetricgridview.AdapterImpl;
import com.fenvario.mobile.asymmetricgridview.AsymmetricGridView;
import com.fenvario.mobile.asymmetricgridview.AsymmetricGridViewAdapter;
import com.fenvario.mobile.bean.EventSponsors;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.ExpandableHeightGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class SponsorListActivity extends BaseEventDetailFragment {
    /**
     * Shared image options for every logo: cached in memory and on disk, loaded after a 200 ms
     * delay, and shown as no_img when the URI is empty or loading fails. RGB_565 uses 2 bytes per
     * pixel instead of 4 for ARGB_8888, and EXACTLY_STRETCHED scales the decoded bitmap to the
     * target view's size.
     */
    private DisplayImageOptions optionsLoc = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).delayBeforeLoading(200)
            .showImageForEmptyUri(R.drawable.no_img)
            .showImageOnFail(R.drawable.no_img)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .build();
    /**
     * Container that receives the category blocks. It is only assigned in onViewCreated, so
     * performOncreate and addView must not run before that.
     */
    LinearLayout linearLayout;
    ImageAdapter adapter;
    ExpandableHeightGridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Screen name is the fixed prefix plus the event code, e.g. code ABC gives "Sponsors -
        // ABC".
        trackView("Sponsors - "+GetEventCode());
        SubModule = "Sponsor";
        // Inflated without a parent, so the layout root's own params are dropped; the full-size
        // params set next replace them.
        View v = inflater.inflate(R.layout.event_sponsors, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        ChangeFontSize = false;
        ShowButtons();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up through getView(), which is the view onCreateView returned.
        linearLayout = (LinearLayout) getView().findViewById(
                R.id.linearLayout1);

        // Must come after linearLayout is assigned, because building the list writes into it.
        performOncreate();
    }

    @Override
    public void performOncreate() {
        // Any exception from the database or from view building is swallowed, leaving the
        // container as it was at that point.
        try {
            EventSponsorDB db = new EventSponsorDB(getContext());
            if (db.GetCount() > 0) {
                // Cleared first so that a rebuild through goNxt does not append a second copy of
                // every category.
                linearLayout.removeAllViews();
                List<EventSponsors> categoryList = db.getCategoryList();
                // Closed before addView, which opens its own EventSponsorDB for each category.
                db.close();
                addView(categoryList);
            } else {
                // With no sponsor rows at all, the screen leaves rather than showing an empty
                // page.
                onBackPressed();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void goNxt() {
        super.goNxt();
        performOncreate();
    }

    @Override
    public void ShowButtons() {
        // The back button is requested before the base class runs its own button setup.
        ShowBackButtonInBoth();
        super.ShowButtons();
    }

    /**
     * Builds one block per category, in list order. Each block gets its own grid and adapter, and
     * a category without logos keeps only its header.
     */
    private void addView(List<EventSponsors> categoryList) {
        for (int rowItem = 0; rowItem < categoryList.size(); rowItem++) {
            EventSponsors categories = categoryList.get(rowItem);
            LinearLayout lLayout1 = new LinearLayout(getContext());
            // define layout parameters
            lLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            lLayout1.setOrientation(LinearLayout.VERTICAL);
            lLayout1.setGravity(Gravity.CENTER_HORIZONTAL);
            // The 15 dp bottom padding separates one category block from the next.
            lLayout1.setPadding(0, 0, 0, CommonFunctions.convertDpToPixel(15, getContext()));
            //add categories
            TextView textView = CommonFunctions.getCoustomTextviewRegular(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Size in sp is the category's size plus 4 on tablets and plus 2 otherwise; e.g.
            // CATEGORY_TEXT_SIZE 14 gives 18 sp on a tablet and 16 sp on a phone.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? categories.CATEGORY_TEXT_SIZE + 4 : categories.CATEGORY_TEXT_SIZE + 2);
            textView.setTextColor(CommonFunctions.GetColor(categories.CATEGORY_TEXT_COLOR));
            textView.setPadding(0, CommonFunctions.convertDpToPixel(8, getContext()), 0, CommonFunctions.convertDpToPixel(8, getContext()));
            textView.setText(categories.CATEGORY);
            lLayout1.addView(textView);
            //add gridview
            EventSponsorDB logoDb = new EventSponsorDB(getContext());
            // Logos are looked up by the category's SORT_ORDER, so that value is what links a
            // category to its logos.
            List<EventSponsors> logoList = logoDb.getLogoList(categories.SORT_ORDER);

            if (logoList.size() > 0) {
                AsymmetricGridView gridView = new AsymmetricGridView(getContext(), null);
                gridView.setRequestedHorizontalSpacing(CommonFunctions.convertDpToPixel(3, getContext()));

                // With several logos, the column width comes from the first logo's LOGO_SIZE in
                // dp, so every column assumes that size. A single logo passes -1 instead.
                if (logoList.size() > 1) {
                    gridView.setRequestedColumnWidth(CommonFunctions.convertDpToPixel(logoList.get(0).LOGO_SIZE, getContext()));
                } else {
                    gridView.setRequestedColumnWidth(-1);
                }

                gridView.setTag(gridView);

                DefaultListAdapter adapter = new DefaultListAdapter(getContext(), logoList);
                // DefaultListAdapter supplies the item views; AsymmetricGridViewAdapter wraps it
                // to place them in the grid.
                AsymmetricGridViewAdapter asymmetricAdapter = new AsymmetricGridViewAdapter(getContext(), gridView, adapter);
                gridView.setAdapter(asymmetricAdapter);

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        parent.getSelectedItem();
                        // The clicked cell's tag must be an AdapterImpl.ViewState whose rowItem
                        // wraps an EventSponsors; any other tag makes these casts throw
                        // ClassCastException.
                        AdapterImpl.ViewState vs = (AdapterImpl.ViewState) view.getTag();
                        EventSponsors sponsor = ((EventSponsors) vs.rowItem.getItem());
                        showSponsorsDetailsPage(sponsor);
                    }
                });
                lLayout1.addView(gridView);
            }
            linearLayout.addView(lLayout1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only sponsors with a WEBSITE value react to a tap; for the others, nothing happens.
     */
    void showSponsorsDetailsPage(EventSponsors Data) {
            if (CommonFunctions.HasValue(Data.WEBSITE)){
                openURLInWebView(Data.WEBSITE, Data.COMPANY);
            }

        }

    /**
     * A list adapter over sponsors that can either append items or replace all of them.
     */
    public interface DemoAdapter extends ListAdapter {
        void appendItems(List<EventSponsors> newItems);

        void setItems(List<EventSponsors> moreItems);
    }

    /**
     * Array adapter that renders each sponsor with the sponser_item layout, as a square logo sized
     * from that sponsor's LOGO_SIZE.
     */
    public class DefaultListAdapter extends ArrayAdapter<EventSponsors> implements DemoAdapter {
        private final LayoutInflater layoutInflater;
        private Context context;

        public DefaultListAdapter(Context context, List<EventSponsors> items) {
            // Resource id 0 is passed because getView inflates its own layout instead of relying
            // on ArrayAdapter's default.
            super(context, 0, items);
            layoutInflater = LayoutInflater.from(context);
            this.context = context;
        }

        public DefaultListAdapter(Context context) {
            super(context, 0);
            layoutInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            final EventSponsors item = getItem(position);

            // Reuses a recycled row when given one; otherwise it inflates a fresh one into the
            // parent without attaching it.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponser_item, parent, false);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.imgSponsor);
            ViewGroup.LayoutParams param = imageView.getLayoutParams();
            // Width and height are reset on every call, since a recycled row may have held a logo
            // of a different size; e.g. LOGO_SIZE 60 gives a 60 dp square converted to pixels.
            param.width = CommonFunctions.convertDpToPixel(item.LOGO_SIZE, getContext());
            param.height = CommonFunctions.convertDpToPixel(item.LOGO_SIZE, getContext());
            int padding = CommonFunctions.convertDpToPixel(8, getContext());
            imageView.setPadding(padding, padding, padding, padding);
            imageLoader.displayImage(item.LOGO, imageView, optionsLoc);
            // The image gets its own click handler, so a tap on the logo opens the details
            // directly as well as through the grid's item click.
            imageView.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 showSponsorsDetailsPage(item);
                                             }
                                         }
            );
            imageView.setTag(item);

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Declares two view types, though both are built from the same layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type depends only on position parity: even positions give 1 and odd give 0, e.g.
            // position 0 gives 1 and position 3 gives 0.
            return (position % 2 == 0 ? 1 : 0);
        }

        @Override
        public void appendItems(List<EventSponsors> newItems) {
            // Adds the items to the end, then tells observers the data changed.
            addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public void setItems(List<EventSponsors> moreItems) {
            // Empties the adapter first, so the given list becomes the whole content.
            clear();
            appendItems(moreItems);
        }


    }

    /**
     * Plain adapter that builds a bare ImageView for each logo, without any layout file.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private List<EventSponsors> mLogoList;

        public ImageAdapter(Context c, List<EventSponsors> logoList) {
            mContext = c;
            mLogoList = logoList;
        }

        @Override
        public int getCount() {
            return mLogoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLogoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Only a freshly created view gets size and padding from this position's LOGO_SIZE; a
            // recycled view is used as it is.
            if (convertView == null) {
                imageView = new ImageView(mContext);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(CommonFunctions.convertDpToPixel(mLogoList.get(position).LOGO_SIZE, getContext()),
                        CommonFunctions.convertDpToPixel(mLogoList.get(position).LOGO_SIZE, getContext()));
                imageView.setLayoutParams(lp);
                int padding = CommonFunctions.convertDpToPixel(8, getContext());
                imageView.setPadding(padding, padding, padding, padding);
            } else {
                imageView = (ImageView) convertView;
            }
            // The image, click target and tag are set on every call, so a recycled view always
            // shows the current position's sponsor.
            imageLoader.displayImage(mLogoList.get(position).LOGO, imageView, optionsLoc);
            imageView.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 showSponsorsDetailsPage(mLogoList.get(position));
                                             }
                                         }
            );
            imageView.setTag(mLogoList.get(position));
            return imageView;
        }
    }
}
