/*
 * Shows a searchable, letter-sectioned list of attendees with a connect or message button on each
 * row. The outer adapter puts an optional search box at position 0, then one row per
 * AttendeeSectionModel, and each row holds a nested RecyclerView run by ItemRecyclerViewAdapter
 * over that section's UserInfo list. Search text goes out through SearchListner, and row taps go
 * out through ItemClickListener, so the caller does the actual searching and actions. getSections
 * works out the fast-scroll positions for the alphabet, and getPositionForSection reads them back,
 * so getSections must run first. The opt-out, higher-logic and from-event flags, set in the
 * constructor or by setters, decide which connect button each attendee row shows.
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
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.AttendeeSectionModel;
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

/**
 * This is Adapter class of Attendee list for Recyclerview
 */
public class AttendeesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    /**
     * Brand colour used for section labels, the connect text, the enabled plus icon, and filled or
     * bordered button backgrounds.
     */
    private int brandcolor;
    /**
     * Image loader shared with the inner adapter, which uses it for every profile picture it
     * displays.
     */
    private ImgLoader imageLoader = ImgLoader.getInstance();
    private DisplayImageOptions optionsPro;
    private Context context;
    /**
     * isOptOut, isHigherLogic and isFromEvent together decide whether connect and message controls
     * appear; showSearchBox decides whether adapter position 0 is the search header.
     */
    private boolean isOptOut = false, showSearchBox = true, isHigherLogic = false, isFromEvent = false;
    private ItemClickListener itemClickListener;
    private SearchListner searchListner;
    /**
     * Section list; with the search box shown, adapter position p maps to index p - 1 of this
     * list.
     */
    private ArrayList<AttendeeSectionModel> AttendeeSectionModelArrayList;
    /**
     * Last search text; it is restored into a newly created search header and keeps the list
     * countable when it has no sections.
     */
    private String Search;
    /**
     * Adapter position for each alphabet entry, filled by getSections and read by
     * getPositionForSection.
     */
    private ArrayList<Integer> mSectionPositions;

    /**
     * @return Return All Section Headers in 'Sections' array.
     */
    @Override
    public Object[] getSections() {
        List<String> sections = CommonFunctions.getAlphabets();
        // Rebuilt on every call, so the positions always match the current section list; 27 is
        // only the starting capacity.
        mSectionPositions = new ArrayList<>(27);
        for (int j = 0; j < sections.size(); j++) {
            int isFound = -1;
            // Scans the sections in order and stops at the first label that matches the letter
            // ignoring case, so a duplicate label later in the list is never used.
            for (int i = 0, size = AttendeeSectionModelArrayList.size(); i < size; i++) {
                if (AttendeeSectionModelArrayList.get(i) != null) {
                    String section = (String.valueOf(AttendeeSectionModelArrayList.get(i).getSectionLabel()));
                    // An alphabet entry with no letter in it maps to position 0 as soon as any
                    // non-null section exists, without comparing labels.
                    if (!sections.get(j).matches(".*[a-zA-Z]+.*")) {
                        isFound = 0;
                        break;
                    }
                    // The position stored is i + 1 to step over the search header at position 0;
                    // for example, a letter matching the second section (i = 1) scrolls to
                    // position 2.
                    if (sections.get(j).equalsIgnoreCase(section)) {
                        isFound = i + 1;
                        break;
                    }
                }
            }
            // Letters with no matching section keep -1, and so does every entry when the list is
            // empty.
            mSectionPositions.add(isFound);
        }
        // The returned entries are in the same order as mSectionPositions, so a section index from
        // the fast scroller indexes both.
        return sections.toArray(new String[0]);
    }

    /**
     * @param position Get Position of Dragged Scroll Position of Alphabet
     * @return Item Position Of Alphabet Item
     */
    @Override
    public int getPositionForSection(int position) {
        // Needs getSections to have run, because that call creates mSectionPositions; the result
        // may be -1 for a letter with no section.
        return mSectionPositions.get(position);
    }

    /**
     * Every item reports section 0, so the indexer only supports jumping from a letter to a
     * position.
     */
    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    /**
     * Click listener for attendee rows and their connect / message actions
     */
    public interface ItemClickListener {
        /**
         * Called when an attendee row is tapped, with the row's UserInfo, its ID and company flag,
         * and a localized profile header.
         */
        void showDetail(String UserID, String Header, boolean isCompnay, UserInfo userInfo);

        /**
         * Called with the tapped attendee's ID when its Connect button is pressed.
         */
        void sendConnectReq(String ID);

        /**
         * Called with the attendee's ID and their first and last name joined by a space when a
         * Message button is pressed.
         */
        void showMessageDetailView(String ToUser, String header);
    }

    /**
     * The list is kept by reference, not copied, and brandcolor is captured for later use by view
     * holders and drawables.
     */
    public AttendeesAdapter(Context context, ArrayList<AttendeeSectionModel> AttendeeSectionModelArrayList, int brandcolor,
                            SearchListner searchListner, ItemClickListener itemClickListener,
                            boolean isOptOut, boolean isHigherLogic, boolean isFromEvent) {
        this.context = context;
        this.AttendeeSectionModelArrayList = AttendeeSectionModelArrayList;
        this.searchListner = searchListner;
        this.itemClickListener = itemClickListener;
        this.brandcolor = brandcolor;
        this.isOptOut = isOptOut;
        this.isHigherLogic = isHigherLogic;
        this.isFromEvent = isFromEvent;
        // Pictures are cached in memory but not on disk, and the profile icon is shown when a URI
        // is empty or fails to load.
        optionsPro = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
                .showImageOnFail(GetDrawable(R.drawable.icon_profile))
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        GetDrawable(R.drawable.icon_profile).setColorFilter(null);
    }

    /**
     * @param showSearchBox to display searchbox
     */
    public void shouldShowSearchBox(boolean showSearchBox) {
        // Changes getItemCount, getItemViewType and the position offset in onBindViewHolder
        // together, so the RecyclerView must be notified after it changes.
        this.showSearchBox = showSearchBox;
    }

    /**
     * @param Search Search Text
     */
    public void setSearchText(String Search) {
        // Read when a search header holder is created and by getItemCount when there are no
        // sections.
        this.Search = Search;
    }

    /**
     * @param AttendeeSectionModelArrayList to update adaption data
     */
    public void updateData(ArrayList<AttendeeSectionModel> AttendeeSectionModelArrayList) {
        // Only swaps the list reference; rows change only after the RecyclerView is notified.
        this.AttendeeSectionModelArrayList = AttendeeSectionModelArrayList;
    }

    /**
     * @param isOptOut to hide Connect Tag
     */
    public void updateOptOut(boolean isOptOut) {
        // Read during inner row binding, so it only affects rows bound afterwards.
        this.isOptOut = isOptOut;
    }

    /**
     * @param viewType Updated View Type
     * @return Oncreate RecyclerView
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder viewHolder = null;

        // View type 0 is the search header and 1 is a section row; any other type would give a
        // null holder.
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search, parent, false);
                viewHolder = new SearchHeaderViewHolder(itemView);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.section_custom_row_layout, parent, false);
                viewHolder = new SectionViewHolder(itemView, viewType);
                break;
        }
        return viewHolder;
    }

    /**
     * Binds a section row: the section header and an inner Recyclerview with the section's attendees
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                AttendeeSectionModel AttendeeSectionModel;
                // Steps back over the search header; for example, adapter position 3 with the
                // search box shown binds section index 2.
                int pos = showSearchBox ? position - 1 : position;
                AttendeeSectionModel = AttendeeSectionModelArrayList.get(pos);
                ((SectionViewHolder) holder).sectionLabel.setText(AttendeeSectionModel.getSectionLabel().matches(".*[a-zA-Z]+.*") ? AttendeeSectionModel.getSectionLabel() : "#");
                ((SectionViewHolder) holder).itemRecyclerView.setHasFixedSize(true);
                ((SectionViewHolder) holder).itemRecyclerView.setNestedScrollingEnabled(false);
                // Each section gets a fresh vertical LinearLayoutManager and a new inner adapter
                // on every bind, so a recycled row never shows another section's attendees.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                        LinearLayoutManager.VERTICAL,
                        false);
                ((SectionViewHolder) holder).itemRecyclerView.setLayoutManager(linearLayoutManager);

                // Only the section labelled "Received", ignoring case, shows Accept and Ignore
                // buttons on its rows.
                boolean isRec = false;
                if (AttendeeSectionModel.getSectionLabel().equalsIgnoreCase("Received")) {
                    isRec = true;
                }
                // The blank header space only appears when a section row is at position 0, which
                // can only happen when the search box is hidden.
                if (position == 0) {
                    ((SectionViewHolder) holder).LLHeaderBlank.setVisibility(View.VISIBLE);
                } else {
                    ((SectionViewHolder) holder).LLHeaderBlank.setVisibility(View.GONE);
                }
                ItemRecyclerViewAdapter itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(context, AttendeeSectionModel.getItemArrayList(), isRec);
                ((SectionViewHolder) holder).itemRecyclerView.setAdapter(itemRecyclerViewAdapter);
                break;
        }
    }

    /**
     * Section RecyclerView ViewHolder
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Section labels with no letters are shown as "#" when bound.
         */
        private TextView sectionLabel;
        private RecyclerView itemRecyclerView;
        private View LLHeaderBlank;

        public SectionViewHolder(View itemView, int viewType) {
            super(itemView);
            this.sectionLabel = (TextView) itemView.findViewById(R.id.section_label);
            // Colour and size are set once here, since they do not change between binds.
            this.sectionLabel.setTextColor(brandcolor);
            this.sectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
            itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.item_recycler_view);
            // The divider is added in the holder constructor so a rebind does not stack more
            // decorations.
            itemRecyclerView.addItemDecoration(new DividerItemDecoration(context, 15, 15));
            // Sets a pool size of 50 for view type 1 in the inner RecyclerView's pool, which the
            // inner adapter uses for its top rows.
            itemRecyclerView.getRecycledViewPool().setMaxRecycledViews(viewType, 50);
            LLHeaderBlank = itemView.findViewById(R.id.LLHeaderBlank);
        }
    }

    @Override
    public int getItemCount() {
        // Starts at 1 so that, with no sections but a search text, the search header stays visible
        // and the search can be cleared.
        int mSize = 1;

        if (AttendeeSectionModelArrayList != null && AttendeeSectionModelArrayList.size() > 0) {
            // For example, three sections give 4 items with the search box and 3 without.
            mSize = showSearchBox ? 1 + AttendeeSectionModelArrayList.size() : AttendeeSectionModelArrayList.size();
        } else if (!CommonFunctions.HasValue(Search)) {
            // With no sections and no search text, the list shows nothing at all, not even the
            // search box.
            mSize = 0;
        }
        return mSize;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 with the search box enabled is a header; every other position is a
        // section row.
        if (position == 0 && showSearchBox) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Search box header of the attendee list
     */
    class SearchHeaderViewHolder extends RecyclerView.ViewHolder {
        private EditText et_search;
        private ImageView imgSearch, imgClose;
        /**
         * True once a search has run, so clearing the text does not hide the close icon while
         * results are still filtered.
         */
        private boolean isSearched = false;

        public SearchHeaderViewHolder(View itemView) {
            super(itemView);
            et_search = (EditText) itemView.findViewById(R.id.et_search);
            imgClose = (ImageView) itemView.findViewById(R.id.imgClose);
            imgSearch = (ImageView) itemView.findViewById(R.id.imgSearch);
            // Restores the last search text so a recreated header still shows the active query and
            // its close icon.
            if (CommonFunctions.HasValue(Search)) {
                et_search.setText(Search);
                imgClose.setVisibility(View.VISIBLE);
            } else {
                imgClose.setVisibility(View.GONE);
            }
            imgSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PerformSearch();
                }
            });
            // Closing clears the field and reports an empty query with true as the second
            // argument, which marks the search as cleared.
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSearched = false;
                    et_search.setText("");
                    if (searchListner != null)
                        searchListner.onSearch(et_search.getText().toString(), true);
                }
            });
            et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                    // The Search, Done and Go keyboard actions all run the search and consume the
                    // event; other actions go on to default handling.
                    if (action == EditorInfo.IME_ACTION_SEARCH ||
                            action == EditorInfo.IME_ACTION_DONE ||
                            action == EditorInfo.IME_ACTION_GO) {
                        PerformSearch();
                        return true;
                    }
                    return false;
                }
            });

            et_search.setHint(MainDB.getMessage(context, "APP_Search"));
            // Only afterTextChanged is used, to toggle the close icon.
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable searchKey) {
                    // Shows the close icon when the text reaches one character; longer text leaves
                    // it as it is.
                    if (searchKey.toString().length() == 1) {
                        imgClose.setVisibility(View.VISIBLE);
                    } else if (searchKey.toString().length() == 0 && !isSearched) {
                        imgClose.setVisibility(View.GONE);
                    }
                }
            });
        }

        /*
         * Method to hide Keyboard
	     */
        void HideKeyBord() {
            try {
                InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (im != null) {
                    // Calls hide twice, once with each flag, so the keyboard closes whichever way
                    // it was shown.
                    im.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    im.hideSoftInputFromWindow(et_search.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Moves focus from the field to the close icon so the keyboard is not reopened by
                // the focused field.
                et_search.clearFocus();
                imgClose.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The listener gets the text trimmed and false as the second argument; empty input shows a
         * localized toast instead.
         */
        void PerformSearch() {
            // Set before the text is checked, so even an empty search keeps the close icon from
            // hiding on later empty text.
            isSearched = true;
            if (CommonFunctions.HasValue(et_search.getText().toString())) {
                HideKeyBord();

                if (searchListner != null)
                    searchListner.onSearch(et_search.getText().toString().trim(), false);
            } else {
                Toast.makeText(context, (MainDB.getMessage(context, "enterSomething")), Toast.LENGTH_SHORT).show();
            }
            // Runs in both branches, so with text the keyboard is hidden twice.
            HideKeyBord();
        }
    }

    /**
     * Uses the themed getDrawable overload on Lollipop and later and the older overload before it;
     * returns null when context is null.
     */
    public Drawable GetDrawable(int Recource) {
        Drawable mDrawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null)
            mDrawable = context.getResources().getDrawable(Recource, context.getTheme());
        else if (context != null)
            mDrawable = context.getResources().getDrawable(Recource);
        return mDrawable;
    }

    /**
     * Returns a tinted copy of the resource; unlike the one-argument form, it needs a non-null
     * context.
     */
    public Drawable GetDrawable(int Recource, int brandcolor) {
        Drawable mDrawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null)
            mDrawable = context.getResources().getDrawable(Recource, context.getTheme());
        else if (context != null)
            mDrawable = context.getResources().getDrawable(Recource);
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        mDrawable = mDrawable.mutate();
        // SRC_IN keeps the icon's alpha shape and fills it with the given colour.
        mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);
        return mDrawable;
    }


    /**
     * Passed to the image loader for profile pictures whose URI does not contain
     * "no-image-person"; only the completion callback does anything.
     */
    public ImageLoadingListener overrideColorImage = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View iv) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View iv, FailReason ex) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View iv) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View iv, Bitmap loadedImage) {
            try {

                // A completed load with no bitmap shows the no_img resource instead.
                if (loadedImage != null) {

                    boolean hasalpha = false;

                    // Only URIs ending in ".png" are scanned, so other formats never count as
                    // transparent.
                    if (imageUri.endsWith(".png")) {

                        // Scans column by column for a pixel whose ARGB value is 0; the labelled
                        // break leaves both loops at the first one, but an image with no such
                        // pixel costs width × height reads, for example 40,000 for 200 × 200.
                        loop:
                        for (int x = 0; x < loadedImage.getWidth(); x++) {

                            for (int y = 0; y < loadedImage.getHeight(); y++) {

                                if (loadedImage.getPixel(x, y) == 0) {

                                    hasalpha = true;

                                    break loop;

                                }
                            }
                        }

                    }


                    ((ImageView) iv).setColorFilter(null);

                    // The colour filter is cleared on every loaded image, but the bitmap is set
                    // again only when a transparent pixel was found.
                    if (hasalpha)
                        ((ImageView) iv).setImageBitmap(loadedImage);


                } else {

                    ((ImageView) iv).setImageResource(R.drawable.no_img);
                }
            } catch (Exception ex) {

            }
        }
    };


    /**
     * Inner Recyclerview adapter that lists the attendees of one section
     */
    public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ItemViewHolder> {
        /**
         * Row positions within a section: first, middle, last, or the only row; they pick the
         * corner and shadow setup in onBindViewHolder.
         */
        private static final int VIEW_TYPE_TOP = 1;
        private static final int VIEW_TYPE_BOTTOM = 3;
        private static final int VIEW_TYPE_CENTER = 2;
        private static final int VIEW_TYPE_SINGLE = 4;
        /**
         * Holds the context given to this adapter, which hides the outer adapter's field of the
         * same name inside this class.
         */
        private Context context;
        private ArrayList<UserInfo> arrayList;
        private DisplayImageOptions optionsPro;
        /**
         * True for the "Received" section, which shows Accept and Ignore buttons.
         */
        private boolean isRec = false;
        /**
         * Plus icons tinted once here, in brand colour for Connect and white for Pending, and
         * reused for every row.
         */
        private Drawable icPlusEnabled;
        private Drawable icPlusDisabled;
        /**
         * Localized labels loaded once per adapter instead of on each bind.
         */
        private String strAppMessage, strAppPending, strAppConnect, strAPP_Accept;

        @Override
        public int getItemViewType(int position) {
            // For example, three rows give TOP, CENTER, BOTTOM, and a single row gives SINGLE.
            if (getItemCount() == 1) {
                return VIEW_TYPE_SINGLE;
            } else if (position == 0) {
                return VIEW_TYPE_TOP;
            } else if (position == getItemCount() - 1) {
                return VIEW_TYPE_BOTTOM;
            } else {
                return VIEW_TYPE_CENTER;
            }
        }

        public ItemRecyclerViewAdapter(Context context, ArrayList<UserInfo> arrayList, boolean isRec) {
            this.context = context;
            this.arrayList = arrayList;
            this.isRec = isRec;
            // Same image options as the outer adapter, built again for each section adapter.
            optionsPro = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(false)
                    .showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
                    .showImageOnFail(GetDrawable(R.drawable.icon_profile))
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            GetDrawable(R.drawable.icon_profile).setColorFilter(null);
            icPlusEnabled = GetDrawable(R.drawable.ic_plus, brandcolor);
            icPlusDisabled = GetDrawable(R.drawable.ic_plus, context.getResources().getColor(android.R.color.white));
            strAppMessage = HomeScreen.getMessage(context, "APP_Message");
            strAppPending = HomeScreen.getMessage(context, "APP_Pending");
            strAppConnect = HomeScreen.getMessage(context, "APP_Connect");
            strAPP_Accept = HomeScreen.getMessage(context, "APP_Accept");
        }

        /**
         * Every view type uses the same row layout; the type only changes the Slice setup done at
         * bind time.
         */
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendee_row_layout, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Stores the row's UserInfo on the root view so the holder's click listener can read
            // it.
            holder.rootView.setTag(arrayList.get(position));

            int viewType = getItemViewType(position);

            // A new Slice is created for each bind, so settings from a previous row position do
            // not carry over.
            Slice slice = new Slice(holder.llFrame);
            slice.setElevation(2);
            // The first row uses radius 5 with a top edge shadow only, the last row radius 5 with
            // a bottom edge shadow only, and the middle rows none of these.
            if (viewType == VIEW_TYPE_TOP) {
                slice.setRadius(5f);
                slice.showLeftTopRect(false);
                slice.showRightTopRect(false);
                slice.showRightBottomRect(true);
                slice.showLeftBottomRect(true);
                slice.showTopEdgeShadow(true);
                slice.showBottomEdgeShadow(false);
            } else if (viewType == VIEW_TYPE_BOTTOM) {
                slice.setRadius(5f);
                slice.showLeftTopRect(true);
                slice.showRightTopRect(true);
                slice.showRightBottomRect(false);
                slice.showLeftBottomRect(false);
                slice.showTopEdgeShadow(false);
                slice.showBottomEdgeShadow(true);
            } else if (viewType == VIEW_TYPE_CENTER) {
                // Middle rows get no radius and no edge shadows, and their rect flags are left as
                // the new Slice sets them.
                slice.setRadius(0f);
                slice.showTopEdgeShadow(false);
                slice.showBottomEdgeShadow(false);
            } else if (viewType == VIEW_TYPE_SINGLE) {
                // A single row gets radius 5, all four rect flags off and both edge shadows.
                slice.setRadius(5f);
                slice.showLeftTopRect(false);
                slice.showRightTopRect(false);
                slice.showRightBottomRect(false);
                slice.showLeftBottomRect(false);
                slice.showTopEdgeShadow(true);
                slice.showBottomEdgeShadow(true);
            }

            // Hides all status views first because holders are recycled; a branch below shows them
            // only when it applies.
            holder.txtConnectStatus.setVisibility(View.GONE);
            holder.llStatus.setVisibility(View.GONE);
            holder.imgStatus.setVisibility(View.GONE);
            final String ID = arrayList.get(position).ID;
            // The ID is stored under the ConnectStatus key, apart from the plain tag set in the
            // holder, and the button click listeners read it back from there.
            holder.txtConnectStatus.setTag(R.id.ConnectStatus, ID);
            holder.txtUserFName.setText(arrayList.get(position).FIRST_NAME);
            holder.txtUserLName.setText(arrayList.get(position).LAST_NAME);
            String picture = arrayList.get(position).cPICTURE;
            // With no picture, the profile icon is set directly, so the image loader is not
            // called.
            if (CommonFunctions.HasValue(picture)) {
                // A placeholder picture, one whose URI contains "no-image-person", is loaded
                // without the transparency listener.
                imageLoader.displayImage(picture, holder.imgUser, optionsPro, picture.contains("no-image-person") ? null : overrideColorImage);
            } else {
                holder.imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));
            }
            // Sets a default left margin first; the message branches below replace it with a
            // dp-based margin and a 1 dp top margin.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imgStatus.getLayoutParams();
            params.setMargins(CommonFunctions.convertPixelsToDp(5, context), 0, 0, 0);
            holder.imgStatus.setLayoutParams(params);
            // Accept and Ignore carry the attendee ID as their plain tag.
            if (isRec) {
                holder.LLReqButtons.setVisibility(View.VISIBLE);
                holder.txtAccept.setText(HomeScreen.getMessage(context, "APP_Accept"));
                holder.txtIgnore.setText(HomeScreen.getMessage(context, "APP_Ignore"));
                holder.txtAccept.setTag(arrayList.get(position).ID);
                holder.txtIgnore.setTag(arrayList.get(position).ID);
            } else {
                holder.LLReqButtons.setVisibility(View.GONE);
            }
            // The context must be a HomeScreen. Controls are hidden on the user's own row, and
            // when opted out either inside an event or without higher logic; with isOptOut set,
            // not from an event and with isHigherLogic set, they are still shown.
            if (ID.equals(((HomeScreen) context).GetUserID()) ||
                    (isOptOut && (isFromEvent || (!isFromEvent && !isHigherLogic)))) {
                holder.txtConnectStatus.setVisibility(View.GONE);
                holder.llStatus.setVisibility(View.GONE);
            } else {
                // A non-zero CONNECT_ID chooses the button from the contact flags and
                // CONNECT_ICON_COLOR; zero uses the request-status rules below.
                if (arrayList.get(position).CONNECT_ID != 0) {
                    // For contacts, or people connected through a request, colour 1 shows Message,
                    // 2 shows a disabled Pending, and 3 shows Connect; any other value leaves the
                    // controls hidden.
                    if ((arrayList.get(position).IS_MYCONTACT) || (arrayList.get(position).cCONNECT_THRO_REQUEST)) {
                        if (arrayList.get(position).CONNECT_ICON_COLOR == 1) {
                            SetBackground(true, holder.llStatus);
                            holder.txtConnectStatus.setTextColor(context.getResources().getColor(android.R.color.white));
                            holder.txtConnectStatus.setText(strAppMessage);
                            holder.imgStatus.setImageDrawable(GetDrawable(R.drawable.ic_comment, context.getResources().getColor(android.R.color.white)));
                            holder.imgStatus.setVisibility(View.VISIBLE);
                            params = (LinearLayout.LayoutParams) holder.imgStatus.getLayoutParams();
                            params.setMargins(CommonFunctions.convertDpToPixel(5, context), CommonFunctions.convertDpToPixel(1, context), 0, 0);
                            holder.imgStatus.setLayoutParams(params);
                            holder.txtConnectStatus.setVisibility(View.VISIBLE);
                            holder.llStatus.setVisibility(View.VISIBLE);
                            // The handler reads position when clicked, so it uses whatever list is
                            // in arrayList at that moment.
                            holder.txtConnectStatus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String Id = v.getTag(R.id.ConnectStatus).toString();
                                    // The header joins the names with a space; for example, "Ann"
                                    // and "Lee" give "Ann Lee", and only a last name "Lee" gives "
                                    // Lee".
                                    String Header = "";
                                    if (CommonFunctions.HasValue(arrayList.get(position).FIRST_NAME)) {
                                        Header = arrayList.get(position).FIRST_NAME;
                                    }
                                    if (CommonFunctions.HasValue(arrayList.get(position).LAST_NAME)) {
                                        Header = Header + " " + arrayList.get(position).LAST_NAME;
                                    }
                                    itemClickListener.showMessageDetailView(Id, Header);
                                }
                            });
                        } else if (arrayList.get(position).CONNECT_ICON_COLOR == 2) {
                            // Pending uses a gray background with its click handler removed, so
                            // tapping it does nothing.
                            holder.txtConnectStatus.setTextColor(context.getResources().getColor(android.R.color.white));
                            holder.txtConnectStatus.setText(strAppPending);
                            holder.imgStatus.setImageDrawable(icPlusDisabled);
                            holder.imgStatus.setVisibility(View.VISIBLE);
                            holder.txtConnectStatus.setVisibility(View.VISIBLE);
                            holder.llStatus.setVisibility(View.VISIBLE);
                            holder.llStatus.setBackgroundResource(R.drawable.btn_gray);
                            holder.txtConnectStatus.setOnClickListener(null);
                        } else if (arrayList.get(position).CONNECT_ICON_COLOR == 3) {
                            // Connect has brand-colour text on a white, brand-bordered button and
                            // sends the stored ID as a connect request.
                            holder.txtConnectStatus.setTextColor(brandcolor);
                            holder.txtConnectStatus.setText(strAppConnect);
                            holder.imgStatus.setImageDrawable(icPlusEnabled);
                            holder.imgStatus.setVisibility(View.VISIBLE);
                            holder.txtConnectStatus.setVisibility(View.VISIBLE);
                            holder.llStatus.setVisibility(View.VISIBLE);
                            SetBackgroundBorder(true, holder.llStatus);
                            holder.txtConnectStatus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String ClickedID = v.getTag(R.id.ConnectStatus).toString();
                                    itemClickListener.sendConnectReq(ClickedID);
                                }
                            });
                        }
                    } else {
                        // A non-zero CONNECT_ID without either contact flag always shows a Message
                        // button, whatever CONNECT_ICON_COLOR is.
                        holder.txtConnectStatus.setTextColor(context.getResources().getColor(android.R.color.white));
                        holder.txtConnectStatus.setText(strAppMessage);
                        holder.txtConnectStatus.setVisibility(View.VISIBLE);
                        holder.imgStatus.setImageDrawable(GetDrawable(R.drawable.ic_comment, context.getResources().getColor(android.R.color.white)));
                        holder.imgStatus.setVisibility(View.VISIBLE);
                        params = (LinearLayout.LayoutParams) holder.imgStatus.getLayoutParams();
                        params.setMargins(CommonFunctions.convertDpToPixel(5, context), CommonFunctions.convertDpToPixel(1, context), 0, 0);
                        holder.imgStatus.setLayoutParams(params);
                        holder.llStatus.setVisibility(View.VISIBLE);
                        SetBackground(true, holder.llStatus);
                        holder.txtConnectStatus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String Id = v.getTag(R.id.ConnectStatus).toString();
                                String Header = "";
                                if (CommonFunctions.HasValue(arrayList.get(position).FIRST_NAME)) {
                                    Header = arrayList.get(position).FIRST_NAME;
                                }
                                if (CommonFunctions.HasValue(arrayList.get(position).LAST_NAME)) {
                                    Header = Header + " " + arrayList.get(position).LAST_NAME;
                                }
                                itemClickListener.showMessageDetailView(Id, Header);
                            }
                        });
                    }
                } else if (isHigherLogic && !isFromEvent && (!CommonFunctions.HasValue(arrayList.get(position).LOGIN_USER_ID) ||
                        (CommonFunctions.HasValue(arrayList.get(position).LOGIN_USER_ID) && !arrayList.get(position).LOGIN_USER_ID.equalsIgnoreCase(MainDB.GetUserID())))) {
                    // Applies only with higher logic outside an event, when LOGIN_USER_ID is empty
                    // or differs from the current user ignoring case. A contact gets Message;
                    // otherwise REQUEST_STATUS "X" gives Connect, "P" gives Pending, and "RR" or
                    // any other status leaves the controls hidden.
                    if (arrayList.get(position).IS_MYCONTACT) {
                        SetBackground(true, holder.llStatus);
                        holder.txtConnectStatus.setTextColor(context.getResources().getColor(android.R.color.white));
                        holder.txtConnectStatus.setText(strAppMessage);
                        holder.imgStatus.setImageDrawable(GetDrawable(R.drawable.ic_comment, context.getResources().getColor(android.R.color.white)));
                        holder.imgStatus.setVisibility(View.VISIBLE);
                        params = (LinearLayout.LayoutParams) holder.imgStatus.getLayoutParams();
                        params.setMargins(CommonFunctions.convertDpToPixel(5, context), CommonFunctions.convertDpToPixel(1, context), 0, 0);
                        holder.imgStatus.setLayoutParams(params);
                        holder.txtConnectStatus.setVisibility(View.VISIBLE);
                        holder.llStatus.setVisibility(View.VISIBLE);
                        holder.txtConnectStatus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String Id = v.getTag(R.id.ConnectStatus).toString();
                                String Header = "";
                                if (CommonFunctions.HasValue(arrayList.get(position).FIRST_NAME)) {
                                    Header = arrayList.get(position).FIRST_NAME;
                                }
                                if (CommonFunctions.HasValue(arrayList.get(position).LAST_NAME)) {
                                    Header = Header + " " + arrayList.get(position).LAST_NAME;
                                }
                                itemClickListener.showMessageDetailView(Id, Header);
                            }
                        });
                    } else if (arrayList.get(position).REQUEST_STATUS.equalsIgnoreCase("X")) {
                        // Status "X" shows the Connect button and sends a connect request on
                        // click.
                        holder.txtConnectStatus.setTextColor(brandcolor);
                        holder.txtConnectStatus.setText(strAppConnect);
                        holder.imgStatus.setImageDrawable(icPlusEnabled);
                        holder.imgStatus.setVisibility(View.VISIBLE);
                        holder.txtConnectStatus.setVisibility(View.VISIBLE);
                        holder.llStatus.setVisibility(View.VISIBLE);
                        SetBackgroundBorder(true, holder.llStatus);
                        holder.txtConnectStatus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String ClickedID = v.getTag(R.id.ConnectStatus).toString();
                                itemClickListener.sendConnectReq(ClickedID);
                            }
                        });
                    } else if (arrayList.get(position).REQUEST_STATUS.equalsIgnoreCase("P")) {
                        // Status "P" shows the disabled gray Pending button with no click handler.
                        holder.txtConnectStatus.setTextColor(context.getResources().getColor(android.R.color.white));
                        holder.txtConnectStatus.setText(strAppPending);
                        holder.imgStatus.setImageDrawable(icPlusDisabled);
                        holder.imgStatus.setVisibility(View.VISIBLE);
                        holder.txtConnectStatus.setVisibility(View.VISIBLE);
                        holder.llStatus.setVisibility(View.VISIBLE);
                        holder.llStatus.setBackgroundResource(R.drawable.btn_gray);
                        holder.txtConnectStatus.setOnClickListener(null);
                    } else if (arrayList.get(position).REQUEST_STATUS.equalsIgnoreCase("RR")) {

                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Uses the section's list as given, so a null list cannot be used here.
            return arrayList.size();
        }

        /**
         * The views are looked up and styled once per holder; per-attendee data is applied in
         * onBindViewHolder.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextViewPlus txtUserFName, txtUserLName, txtConnectStatus;
            private ImageView imgUser, imgStatus;
            private TextView txtAccept, txtIgnore;
            private LinearLayout llStatus;
            private View rootView;
            private LinearLayout LLReqButtons, llFrame;

            public ItemViewHolder(View itemView) {
                super(itemView);
                txtUserFName = (TextViewPlus) itemView.findViewById(R.id.txtUserFName);
                txtUserFName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
                txtUserLName = (TextViewPlus) itemView.findViewById(R.id.txtUserLName);
                txtUserLName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);

                // The flag is read when the holder is created, so a later sortByFirstName call
                // only restyles holders created after it.
                if (sortByFirstName) {
                    txtUserFName.setCustomFont(context, context.getString(R.string.semi_bold));
                    txtUserLName.setCustomFont(context, context.getString(R.string.regular));
                }
                txtConnectStatus = (TextViewPlus) itemView.findViewById(R.id.txtConnectStatus);
                // This plain tag stays separate from the keyed ConnectStatus tag set at bind time,
                // so neither overwrites the other.
                txtConnectStatus.setTag("donotchangefont");
                txtConnectStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
                imgUser = (ImageView) itemView.findViewById(R.id.imgUser);
                imgStatus = (ImageView) itemView.findViewById(R.id.imgStatus);
                llStatus = (LinearLayout) itemView.findViewById(R.id.llStatus);
                LLReqButtons = (LinearLayout) itemView.findViewById(R.id.LLReqButtons);
                llFrame = (LinearLayout) itemView.findViewById(R.id.llFrame);
                // The right-arrow image is made visible on every row.
                ImageView imgRightArrow = (ImageView) itemView.findViewById(R.id.imageView1);
                imgRightArrow.setVisibility(View.VISIBLE);
                rootView = itemView;
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the UserInfo stored on the root view at bind time, so the tap
                        // always reports the attendee currently bound to this row.
                        UserInfo userInfo = (UserInfo) view.getTag();
                        itemClickListener.showDetail(userInfo.ID, MainDB.getMessage(context, "APP_Profile"), userInfo.IS_COMPANY_RECORD, userInfo);
                    }
                });
            }
        }
    }

    /**
     * Reads the opt-out flag from the stored record of the current user and does not change the
     * isOptOut field. It returns false when there is no user ID or when any step throws.
     */
    public boolean isOptOut() {
        boolean isOptOut = false;
        try {
            if (CommonFunctions.HasValue(MainDB.GetUserID())) {
                UserInfoParser userInfoParser = new UserInfoParser(context);
                UserInfo userInfo = userInfoParser.getUserFromID(MainDB.GetUserID());
                isOptOut = userInfo.cOPT_OUT;
                userInfoParser.close();
            }
        } catch (Exception e) {

        }
        return isOptOut;
    }

    /**
     * Filled rounded button with a 5 dp corner, in brand colour when enabled or gray (#999999)
     * otherwise; every call in this file passes true.
     */
    private void SetBackground(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(isEnabled ? brandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, context));
        // setBackground needs API 16 (Jelly Bean); older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }
        v.setEnabled(isEnabled);
    }

    /**
     * White rounded button with a 2 px stroke in brand colour when enabled or gray otherwise, used
     * for the Connect state.
     */
    private void SetBackgroundBorder(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(Color.parseColor("#FFFFFF"));
        gdDefault.setStroke(2, isEnabled ? brandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }
        v.setEnabled(isEnabled);
    }

    /**
     * Chooses semi-bold first names and regular last names in holders created afterwards; when
     * false the holder leaves the fonts as they are.
     */
    boolean sortByFirstName = false;

    public void sortByFirstName(boolean sortByFirstName) {
        this.sortByFirstName = sortByFirstName;
    }
}
