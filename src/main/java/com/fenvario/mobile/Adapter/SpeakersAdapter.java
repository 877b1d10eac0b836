/*
 * Shows speakers grouped by letter in a RecyclerView. Adapter position 0 is a search header, and
 * each later position is one letter section that holds its own nested RecyclerView of speaker
 * rows. The SectionIndexer methods let a fast-scroll index jump from a letter to the first
 * matching section. getSections must run before getPositionForSection, because only getSections
 * fills mSectionPositions. Search text goes out through SearchListner, and a tapped row passes its
 * speaker ID to ItemClickListener. updateData, setSearchText and sortByFirstName only store values
 * and do not notify observers.
 */
package com.fenvario.mobile.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.EventSpeakers;
import com.fenvario.mobile.bean.SpeakerSectionModel;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.sliceview.Slice;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.DividerItemDecoration;
import com.fenvario.mobile.utility.ImgLoader;
import com.fenvario.mobile.utility.SearchListner;
import com.fenvario.mobile.utility.TextViewPlus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SpeakersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    private ArrayList<SpeakerSectionModel> speakerSectionModelArrayList;
    private Context context;
    private ItemClickListener itemClickListener;
    private DisplayImageOptions optionsPro;
    /**
     * For each entry of the alphabet list, holds the index of the first section in
     * speakerSectionModelArrayList whose label matches it, or -1 when no section matches. These
     * are list indexes, not adapter positions, so they do not count the search header at position
     * 0.
     */
    private ArrayList<Integer> mSectionPositions;
    private SearchListner searchListner;
    private ImgLoader imageLoader = ImgLoader.getInstance();
    /**
     * Current search query. It keeps the header shown in getItemCount when no sections match, and
     * the header restores it into its text box when the header is created.
     */
    private String Search;
    /**
     * Read when a speaker row holder is created, not when it is bound. It only decides which name
     * gets the semi-bold font.
     */
    boolean sortByFirstName = false;

    @Override
    public Object[] getSections() {
        // Example: with alphabet entries A, B, C and section labels "A", "C", the stored positions
        // are 0, -1, 1. The letter match ignores case.
        List<String> sections = CommonFunctions.getAlphabets();
        mSectionPositions = new ArrayList<Integer>(26);
        for (int j = 0; j < sections.size(); j++) {
            int isFound = -1;
            String section;
            for (int i = 0, size = speakerSectionModelArrayList.size(); i < size; i++) {
                section = String.valueOf(speakerSectionModelArrayList.get(i).getSectionLabel());
                // An alphabet entry with no letter in it, such as "#", maps to index 0. This
                // happens only when the list has at least one section. With an empty list the
                // inner loop never runs, so every entry stays -1.
                if (sections.get(j).matches(".*[a-zA-Z]+.*")) {//checking alphabet
                    if (sections.get(j).equalsIgnoreCase(section)) {
                        isFound = i;
                        break;
                    }
                } else {
                    isFound = 0;
                    break;
                }
            }
            mSectionPositions.add(isFound);
        }
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Throws if getSections has not run yet, because mSectionPositions is still null.
        return mSectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }


    public SpeakersAdapter(Context context, ArrayList<SpeakerSectionModel> speakersSectionModelArrayList, int brandcolor, SearchListner searchListner,
                           ItemClickListener itemClickListener) {
        this.context = context;
        this.speakerSectionModelArrayList = speakersSectionModelArrayList;
        this.searchListner = searchListner;
        this.itemClickListener = itemClickListener;
        this.brandcolor = brandcolor;

        // Images are cached in memory only, and the profile icon is shown for an empty or failed
        // URI. RGB_565 uses half the memory of ARGB_8888 per pixel and has no alpha channel.
        optionsPro = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
                .showImageOnFail(GetDrawable(R.drawable.icon_profile))
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        Drawable dr = GetDrawable(R.drawable.icon_profile);
        dr.setColorFilter(null);
    }

    public void setSearchText(String Search) {
        this.Search = Search;
    }

    /**
     * Only swaps the reference. The caller has to notify the adapter before the change is drawn.
     */
    public void updateData(ArrayList<SpeakerSectionModel> speakerSectionModelArrayList) {
        this.speakerSectionModelArrayList = speakerSectionModelArrayList;
    }

    public void sortByFirstName(boolean sortByFirstName) {
        this.sortByFirstName = sortByFirstName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View layoutView;
        // Type 0 is the search header and type 1 is a letter section. Any other type returns null,
        // but getItemViewType only produces these two.
        switch (viewType) {
            case 0:
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search, parent, false);
                viewHolder = new SearchHeaderViewHolder(layoutView);
                break;

            case 1:
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_custom_row_layout, parent, false);
                viewHolder = new SectionViewHolder(layoutView, viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only sections are bound here. The search header sets up its state once in its
        // constructor.
        switch (holder.getItemViewType()) {
            case 1:
                // Subtract one because adapter position 0 is the header. For example, adapter
                // position 3 binds section index 2.
                SpeakerSectionModel sectionModel = speakerSectionModelArrayList.get(position - 1);
                ((SectionViewHolder) holder).sectionLabel.setText(sectionModel.getSectionLabel().matches(".*[a-zA-Z]+.*") ? sectionModel.getSectionLabel() : "#");
                ((SectionViewHolder) holder).itemRecyclerView.setHasFixedSize(true);
                ((SectionViewHolder) holder).itemRecyclerView.setNestedScrollingEnabled(false);
                // Each bind gives the nested list a new layout manager and a new
                // ItemRecyclerViewAdapter, built over that section's speakers.
                LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                ((SectionViewHolder) holder).itemRecyclerView.setLayoutManager(linearLayoutManager1);

                if (position == 0)
                    ((SectionViewHolder) holder).LLHeaderBlank.setVisibility(View.VISIBLE);
                else
                    ((SectionViewHolder) holder).LLHeaderBlank.setVisibility(View.GONE);

                ItemRecyclerViewAdapter adapter = new ItemRecyclerViewAdapter(context, sectionModel.getItemArrayList());
                ((SectionViewHolder) holder).itemRecyclerView.setAdapter(adapter);
                break;
        }
    }

    public interface ItemClickListener {
        public void showDetail(String Speaker_Id);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // With sections present, the count is the header plus one row per section, so 3 sections
        // give 4. With no sections, only the header is counted, and only while a query is set.
        // That way a search that matched nothing still shows the box with its text and close
        // button. With no query, the count is 0.
        if (speakerSectionModelArrayList != null && speakerSectionModelArrayList.size() > 0)
            count = 1 + speakerSectionModelArrayList.size();
        else if (CommonFunctions.HasValue(Search))
            count = count + 1;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * Adapter for iterecyclerview.
     */
    public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ItemViewHolder> {

        /**
         * These row types choose how bind styles each row's frame according to its place within
         * its section.
         */
        private static final int VIEW_TYPE_TOP = 1;
        private static final int VIEW_TYPE_CENTER = 2;
        private static final int VIEW_TYPE_BOTTOM = 3;
        private static final int VIEW_TYPE_SINGLE = 4;
        private Context context;
        private ArrayList<EventSpeakers> arrayList;
        private DisplayImageOptions optionsPro;

        @Override
        public int getItemViewType(int position) {
            // Example: a section with 3 speakers gives TOP, CENTER, BOTTOM, and a section with 1
            // speaker gives SINGLE. The SINGLE check comes first, so a lone row is never treated
            // as TOP.
            if (getItemCount() == 1)
                return VIEW_TYPE_SINGLE;
            if (position == 0)
                return VIEW_TYPE_TOP;
            if (position == getItemCount() - 1)
                return VIEW_TYPE_BOTTOM;

            return VIEW_TYPE_CENTER;
        }

        public ItemRecyclerViewAdapter(Context context, ArrayList<EventSpeakers> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
            // Same image options as the outer adapter. This field hides the outer optionsPro
            // inside this class.
            optionsPro = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(false)
                    .showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
                    .showImageOnFail(GetDrawable(R.drawable.icon_profile))
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            Drawable dr = GetDrawable(R.drawable.icon_profile);
            dr.setColorFilter(null);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendee_row_layout, parent, false);
            return new ItemViewHolder(view);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextViewPlus txtUserFName, txtUserLName, txtConnectStatus;
            private ImageView imgUser, imgStatus;
            private LinearLayout llStatus, LLReqButtons, llFrame;
            private TextView txtAccept, txtIgnore;
            private View rootView;


            public ItemViewHolder(View itemView) {
                super(itemView);
                this.txtUserFName = (TextViewPlus) itemView.findViewById(R.id.txtUserFName);
                // Name sizes are relative to the app-wide Constants.FontSize: two sp above it for
                // names, and two below it for the status text.
                txtUserFName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
                this.txtUserLName = (TextViewPlus) itemView.findViewById(R.id.txtUserLName);
                txtUserLName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
                // When the list is sorted by first name, the first name is set to the semi-bold
                // font and the last name to the regular one. Otherwise the layout's fonts stay.
                if (sortByFirstName) {
                    txtUserFName.setCustomFont(context, context.getString(R.string.semi_bold));
                    txtUserLName.setCustomFont(context, context.getString(R.string.regular));
                }
                this.txtConnectStatus = (TextViewPlus) itemView.findViewById(R.id.txtConnectStatus);
                txtConnectStatus.setTag("donotchangefont");
                txtConnectStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
                this.imgUser = (ImageView) itemView.findViewById(R.id.imgUser);
                this.imgStatus = (ImageView) itemView.findViewById(R.id.imgStatus);
                this.llStatus = (LinearLayout) itemView.findViewById(R.id.llStatus);

                this.LLReqButtons = (LinearLayout) itemView.findViewById(R.id.LLReqButtons);

                llFrame = (LinearLayout) itemView.findViewById(R.id.llFrame);

                View arrow = itemView.findViewById(R.id.imageView1);
                arrow.setVisibility(View.VISIBLE);
                rootView = itemView;
                // The click reads the EventSpeakers that onBindViewHolder stored as this view's
                // tag. The tag must be set before any click can resolve an ID.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventSpeakers userInfo = (EventSpeakers) view.getTag();
                        itemClickListener.showDetail(userInfo.ID);
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Stores the bound speaker on the row so the click listener in ItemViewHolder can read
            // its ID.
            holder.rootView.setTag(arrayList.get(position));
            int vt = getItemViewType(position);
            // A new Slice wraps llFrame on every bind, with elevation 2, and is then set up for
            // this row type.
            Slice slice = new Slice(holder.llFrame);
            slice.setElevation(2);

            // TOP and BOTTOM use radius 8 but swap which corner rects are shown and which edge
            // gets the shadow. CENTER uses radius 0 with no edge shadows. SINGLE turns all four
            // rects off and shadows both edges.
            if (vt == VIEW_TYPE_TOP) {
                slice.setRadius(8);
                slice.showLeftTopRect(false);
                slice.showRightTopRect(false);
                slice.showRightBottomRect(true);
                slice.showLeftBottomRect(true);
                slice.showTopEdgeShadow(true);
                slice.showBottomEdgeShadow(false);
            } else if (vt == VIEW_TYPE_BOTTOM) {
                slice.setRadius(8);
                slice.showLeftTopRect(true);
                slice.showRightTopRect(true);
                slice.showRightBottomRect(false);
                slice.showLeftBottomRect(false);
                slice.showTopEdgeShadow(false);
                slice.showBottomEdgeShadow(true);
            } else if (vt == VIEW_TYPE_CENTER) {
                slice.setRadius(0);
                slice.showTopEdgeShadow(false);
                slice.showBottomEdgeShadow(false);
            } else if (vt == VIEW_TYPE_SINGLE) {
                slice.setRadius(8);
                slice.showLeftTopRect(false);
                slice.showRightTopRect(false);
                slice.showRightBottomRect(false);
                slice.showLeftBottomRect(false);
                slice.showTopEdgeShadow(true);
                slice.showBottomEdgeShadow(true);
            }

            // The connection status is hidden for every speaker row. The speaker ID is still kept
            // on it under the ConnectStatus tag key.
            holder.txtConnectStatus.setVisibility(View.GONE);
            String ID = arrayList.get(position).ID;
            holder.txtConnectStatus.setTag(R.id.ConnectStatus, ID);
            holder.txtUserFName.setText(arrayList.get(position).FIRST_NAME);
            holder.txtUserLName.setText(arrayList.get(position).LAST_NAME);
            String SpeakerImage = arrayList.get(position).SPEAKER_IMAGE;
            // Only a non-empty image URL goes to the loader. Otherwise the profile icon is set
            // directly, without a load request.
            if (CommonFunctions.HasValue(SpeakerImage))
                imageLoader.displayImage(SpeakerImage, holder.imgUser, optionsPro, null);
            else
                holder.imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView sectionLabel;
        private RecyclerView itemRecyclerView;
        private View LLHeaderBlank;

        public SectionViewHolder(View itemView, int viewType) {
            super(itemView);
            sectionLabel = (TextView) itemView.findViewById(R.id.section_label);
            // The section letter uses the brand color passed to the outer constructor.
            sectionLabel.setTextColor(brandcolor);
            sectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
            itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.item_recycler_view);
            // The pool limit is set for the type number given here, which is the outer section
            // type (1).
            itemRecyclerView.getRecycledViewPool().setMaxRecycledViews(viewType, 150);
            // The divider is added once per holder, here rather than in bind, so rebinding a
            // recycled section does not stack more decorations.
            itemRecyclerView.addItemDecoration(new DividerItemDecoration(context, 15, 15));
            LLHeaderBlank = itemView.findViewById(R.id.LLHeaderBlank);
        }
    }


    class SearchHeaderViewHolder extends RecyclerView.ViewHolder {
        private EditText et_search;
        private ImageView imgClose, imgSearch;
        /**
         * True after a search has run, false after the close button clears it. While true,
         * emptying the text box leaves the close button visible so the shown results can still be
         * cleared.
         */
        private boolean isSearched = false;

        public SearchHeaderViewHolder(View itemView) {
            super(itemView);
            et_search = (EditText) itemView.findViewById(R.id.et_search);
            imgClose = (ImageView) itemView.findViewById(R.id.imgClose);
            imgSearch = (ImageView) itemView.findViewById(R.id.imgSearch);

            // Restores the stored query when the header is built, so a recreated header keeps its
            // text and close button.
            if (CommonFunctions.HasValue(Search)) {
                et_search.setText(Search);
                imgClose.setVisibility(View.VISIBLE);
            } else
                imgClose.setVisibility(View.GONE);

            imgSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PerformSearch();
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is reset before the text is cleared. The text watcher then sees an
                    // empty box with no search and hides the close button.
                    isSearched = false;
                    et_search.setText("");
                    if (searchListner != null) {
                        // Sends the now-empty text with true, which marks this call as a clear and
                        // not a new search.
                        searchListner.onSearch(et_search.getText().toString(), true);
                    }
                }
            });

            et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // The search, done and go keyboard actions all run the search and consume the
                    // event. Any other action is left to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                        PerformSearch();
                        return true;
                    }
                    return false;
                }
            });

            et_search.setHint(MainDB.getMessage(context, "APP_Search"));
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The close button appears as the first character is typed. It hides when the
                    // text becomes empty, unless a search has run.
                    if (editable.toString().length() == 1) {
                        imgClose.setVisibility(View.VISIBLE);
                    } else if (editable.toString().length() == 0 && !isSearched)
                        imgClose.setVisibility(View.GONE);
                }
            });
        }

        void HideKeyBord() {
            try {
                // Hides the keyboard once with each flag, then moves focus from the text box to
                // the close button. Any failure is only printed.
                InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    im.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                et_search.clearFocus();
                imgClose.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void PerformSearch() {
            // The flag is set even when the box is empty. In that case the user gets the
            // enterSomething message and no search is sent.
            isSearched = true;
            if (CommonFunctions.HasValue(et_search.getText().toString())) {
                HideKeyBord();
                if (searchListner != null) {
                    // The untrimmed text passes the HasValue check, but the listener receives the
                    // trimmed text with false, which marks a new search.
                    searchListner.onSearch(et_search.getText().toString().trim(), false);
                }
            } else {
                Toast.makeText(context, MainDB.getMessage(context, "enterSomething"), Toast.LENGTH_SHORT).show();
            }
            HideKeyBord();
        }
    }

    public Drawable GetDrawable(int Recource) {
        Drawable mDrawable = null;
        // On Lollipop and later, the drawable is resolved with the context's theme. Returns null
        // when there is no context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null)
            mDrawable = context.getResources().getDrawable(Recource, context.getTheme());
        else if (context != null)
            mDrawable = context.getResources().getDrawable(Recource);
        return mDrawable;
    }

    public Drawable GetDrawable(int Recource, int brandcolor) {
        Drawable mDrawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null)
            mDrawable = context.getResources().getDrawable(Recource, context.getTheme());
        else if (context != null)
            mDrawable = context.getResources().getDrawable(Recource);
        // mutate gives this drawable its own state, so the SRC_IN brand-color tint does not spread
        // to other drawables loaded from the same resource.
        mDrawable = mDrawable.mutate();
        mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);
        return mDrawable;
    }

    /**
     * Returns the opt-out flag of the stored user, read through UserInfoParser. It returns false
     * when there is no user ID or when any exception is thrown while reading.
     */
    public boolean isOptOut() {
        boolean isOptOut = false;
        try {
            if (CommonFunctions.HasValue(MainDB.GetUserID())) {
                UserInfoParser parser = new UserInfoParser(context);
                UserInfo mUserInfo = parser.getUserFromID(MainDB.GetUserID());
                isOptOut = mUserInfo.cOPT_OUT;
                parser.close();
            }
        } catch (Exception ex) {

        }
        return isOptOut;
    }
    /**
     * Brand color set in the constructor. It is used for section labels and for the enabled
     * background in SetBackground.
     */
    private int brandcolor;

    public ImageLoadingListener overrideColorImage = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        // For a loaded bitmap, the color filter is always removed. The bitmap is set again only
        // when the image is a .png with a fully transparent pixel. A null bitmap shows no_img
        // instead. Exceptions, such as a view that is not an ImageView, are ignored.
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            try {
                if (loadedImage != null) {
                    boolean hasalpha = false;
                    if (imageUri.endsWith(".png")) {
                        // Scans column by column and stops at the first match. A 200x200 PNG with
                        // no match reads all 40000 pixels. Color.TRANSPARENT is 0, so only a pixel
                        // whose alpha and color channels are all zero counts.
                        for (int x = 0; x < loadedImage.getWidth(); x++) {
                            if (hasalpha)
                                break;
                            for (int y = 0; y < loadedImage.getHeight(); y++) {
                                int pixel = loadedImage.getPixel(x, y);
                                if (pixel == Color.TRANSPARENT) {
                                    hasalpha = true;
                                    break;
                                }
                            }
                        }
                    }
                    ((ImageView) view).setColorFilter(null);
                    if (hasalpha)
                        ((ImageView) view).setImageBitmap(loadedImage);
                } else
                    ((ImageView) view).setImageResource(R.drawable.no_img);
            } catch (Exception e) {

            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    /**
     * Gives the view a rounded background with a 5dp corner, brand-colored when enabled and grey
     * otherwise. It also enables or disables the view to match.
     */
    private void SetBackground(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(isEnabled ? brandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, context));// set corner radius
        // View.setBackground exists only from API 16. Older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16)
            v.setBackground(gdDefault);
        else
            v.setBackgroundDrawable(gdDefault);
        v.setEnabled(isEnabled);
    }
}
