/*
 * RecyclerView adapter that shows a list of messages below a search header row. Position 0 is
 * always the header, and positions 1 to n map to feedInfoList entries at index position − 1.
 * getItemCount, getItemViewType, getItemSliceType and onBindViewHolder all rely on that one-row
 * offset. Binding fills each row's avatar (with an optional brand-colour tint), name, subject,
 * date or time and unread marker, then shapes the row as a card segment. Row clicks go to
 * ItemClickListener and search actions go to SearchListner. The Search text is read by
 * getItemCount and whenever a header holder is created.
 */
package com.fenvario.mobile.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.HLMessageInfo;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.sliceview.Slice;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.ImgLoader;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.SearchListner;
import com.fenvario.mobile.utility.TextViewPlus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HLMessageAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    public int selectedPos = -1;
    /**
     * Current search text. It is read by getItemCount and copied into the header's field when a
     * SearchHeaderViewHolder is constructed.
     */
    private String Search;
    private List<HLMessageInfo> feedInfoList;
    private boolean showUserHeader = false;
    private boolean isHigherLogic = false;
    /**
     * Only when this is true do unread messages get the brand-coloured status marker.
     */
    private boolean isForInbox = true;
    private ItemClickListener listener;
    private SearchListner searchListner;
    /**
     * Avatar options, built in the constructor: memory cache on, disk cache off, icon_profile for
     * empty or failed URIs, RGB_565 bitmaps.
     */
    private DisplayImageOptions optionsPro;
    private UserInfo userInfo;
    private ImgLoader imageLoader;
    /**
     * Image-load callback passed to displayImage for avatars; only onLoadingComplete does any
     * work.
     */
    public ImageLoadingListener overrideColorImage;
    /**
     * Card-segment kinds returned by getItemSliceType and consumed by addSlice; these are separate
     * from the adapter view types 0 and 1.
     */
    private static final int VIEW_TYPE_TOP = 1;
    private static final int VIEW_TYPE_CENTER = 2;
    private static final int VIEW_TYPE_BOTTOM = 3;
    private static final int VIEW_TYPE_SINGLE = 4;

    public HLMessageAdapter(Context context, List<HLMessageInfo> feedList,
                            ItemClickListener listener, SearchListner searchListner, boolean isHigherLogic, boolean isForInbox) {
        this.imageLoader = ImgLoader.getInstance();
        this.overrideColorImage = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                try {
                    if (bitmap != null) {
                        // Tint the image with the brand colour only if it has transparent pixels
                        boolean hasalpha = false;
                        // The outer condition tests hasalpha because the inner break only leaves
                        // the column loop. A fully opaque 100×100 image still costs 10,000
                        // getPixel calls.
                        for (int x = 0; x < bitmap.getWidth() && !hasalpha; x++) {
                            for (int y = 0; y < bitmap.getHeight(); y++) {
                                // Color.TRANSPARENT is 0, so only pixels whose alpha and colour
                                // channels are all zero count as transparent.
                                if (bitmap.getPixel(x, y) == Color.TRANSPARENT) {
                                    hasalpha = true;
                                    break;
                                }
                            }
                        }
                        BitmapDrawable mDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                        if (hasalpha) {
                            // SRC_IN keeps the bitmap's alpha shape but replaces its colours with
                            // brandcolor, recolouring silhouette-style icons.
                            mDrawable.setColorFilter(MainFragment.brandcolor, PorterDuff.Mode.SRC_IN);
                        }
                        ((ImageView) view).setImageDrawable(mDrawable);
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.no_img);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        };

        this.mContext = context;
        this.feedInfoList = feedList;
        this.listener = listener;
        this.searchListner = searchListner;
        this.isHigherLogic = isHigherLogic;
        this.isForInbox = isForInbox;
        optionsPro = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(false).showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
                .showImageOnFail(GetDrawable(R.drawable.icon_profile))
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        GetDrawable(R.drawable.icon_profile).setColorFilter(null);

    }

    /**
     * Does not notify the adapter; the new value applies on the next getItemCount call and the
     * next header holder creation.
     */
    public void setSearchText(String search) {
        this.Search = search;
    }

    /**
     * Sizes are relative to Constants.FontSize. With 14 the name is 16sp, date and count 12sp, and
     * description 14sp.
     */
    private void updateFontSize(MyViewHolder myViewHolder) {
        myViewHolder.txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Constants.FontSize + 2);
        myViewHolder.txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Constants.FontSize - 2);
        myViewHolder.txtCount.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Constants.FontSize - 2);
        myViewHolder.txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Constants.FontSize);
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter so counts and positions
     * refresh.
     */
    public void updateList(ArrayList<HLMessageInfo> feedList) {
        this.feedInfoList = feedList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        // Stays null for any view type other than 0 or 1, though getItemViewType produces only
        // those two.
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.message_row_layout, parent, false);
                viewHolder = new MyViewHolder(itemView);
                break;

            case 1:

                itemView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.search, parent, false);
                viewHolder = new SearchHeaderViewHolder(itemView);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header rows (type 1) are not bound here; their state is set up in the
        // SearchHeaderViewHolder constructor.
        if (holder.getItemViewType() == 0) {
            // Subtract 1 for the header row: adapter position 1 reads list index 0.
            final HLMessageInfo feedInfo = feedInfoList.get(position - 1);
            updateFontSize((MyViewHolder) holder);
            String picture = feedInfo.getPICTURE();
            if (CommonFunctions.HasValue(picture)) {
                // Pictures whose URL contains "no-image-person" load without the tint listener, so
                // they keep their own colours; every other picture goes through
                // overrideColorImage.
                imageLoader.displayImage(picture, ((MyViewHolder) holder).imgUser, optionsPro, picture.contains("no-image-person") ? null : overrideColorImage);
            } else {
                ((MyViewHolder) holder).imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));
            }

            ((MyViewHolder) holder).txtUserName.setText(feedInfo
                    .getDISPLAY_NAME());
            // Both branches apply the same fonts, so a recycled holder always gets them reset.
            // Only unread inbox rows show the tinted marker; INVISIBLE keeps its space so row
            // layout does not shift.
            if (feedInfo.getIS_READ() == false && isForInbox == true) {
                ((TextViewPlus) ((MyViewHolder) holder).txtUserName)
                        .setCustomFont(mContext, mContext.getString(R.string.semi_bold));
                ((TextViewPlus) ((MyViewHolder) holder).txtDesc)
                        .setCustomFont(mContext, mContext.getString(R.string.regular));
                ((MyViewHolder) holder).imageStatus.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).imageStatus.setImageDrawable(GetDrawable(R.drawable.message_status, MainFragment.brandcolor));
            } else {
                ((TextViewPlus) ((MyViewHolder) holder).txtUserName)
                        .setCustomFont(mContext, mContext.getString(R.string.semi_bold));
                ((TextViewPlus) ((MyViewHolder) holder).txtDesc)
                        .setCustomFont(mContext, mContext.getString(R.string.regular));
                ((MyViewHolder) holder).imageStatus.setVisibility(View.INVISIBLE);
            }
            // A missing subject removes the description view entirely with GONE.
            if (CommonFunctions.HasValue(feedInfo.getSUBJECT())) {
                ((MyViewHolder) holder).txtDesc.setText(feedInfo.getSUBJECT());
                ((MyViewHolder) holder).txtDesc.setVisibility(View.VISIBLE);
            } else {
                ((MyViewHolder) holder).txtDesc.setVisibility(View.GONE);
            }

            // SENT_ON is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss. When it has no value,
            // txtDate is left unchanged.
            String sentDate = feedInfo.getSENT_ON();
            if (CommonFunctions.HasValue(sentDate)) {
                // Today is detected by comparing formatted strings, so the match depends on the
                // granularity of the app date format.
                String dateText = CommonFunctions.convertDateToString(
                        AppSharedPref.getAppDateFormat(),
                        CommonFunctions.convertStringToDate(
                                "yyyy-MM-dd'T'HH:mm:ss", sentDate));

                String timeText = CommonFunctions.getLocalDate(
                        AppSharedPref.getAppHourFormat(),
                        CommonFunctions.convertStringToDate(
                                "yyyy-MM-dd'T'HH:mm:ss", sentDate));

                // Messages sent today show only the time
                if (dateText.equalsIgnoreCase(CommonFunctions.convertDateToString(
                        AppSharedPref.getAppDateFormat(),
                        new Date()))) {
                    ((MyViewHolder) holder).txtDate.setText(timeText);
                } else {
                    ((MyViewHolder) holder).txtDate.setText(dateText);
                }
            }

            // Each bind builds a new Slice, so the card shape always follows the row's current
            // position.
            addSlice(position, ((MyViewHolder) holder).llFrame, feedInfo.getMESSAGE_KEY());


            ((MyViewHolder) holder).llFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the message detail with refresh set to false.
                    listener.showFeedDetail(feedInfo, false);
                }
            });

        }

    }

    /**
     * Decorates llFrame according to its segment kind, always with elevation 2. TOP turns the top
     * rect flags off and the bottom ones on, with a shadow only on the top edge. BOTTOM mirrors
     * that. CENTER has radius 0 and no edge shadows, and leaves the rect flags at Slice's
     * defaults. SINGLE turns all four rect flags off and shows both shadows.
     */
    private void addSlice(int position, View llFrame, String messageKey) {

        Slice slice = new Slice(llFrame);
        slice.setElevation(2);

        int viewType = getItemSliceType(position);

        if (viewType == VIEW_TYPE_TOP) {
            slice.setRadius(5);
            slice.showLeftTopRect(false);
            slice.showRightTopRect(false);

            slice.showRightBottomRect(true);
            slice.showLeftBottomRect(true);

            slice.showTopEdgeShadow(true);
            slice.showBottomEdgeShadow(false);
        } else if (viewType == VIEW_TYPE_BOTTOM) {
            slice.setRadius(5);
            slice.showLeftTopRect(true);
            slice.showRightTopRect(true);

            slice.showRightBottomRect(false);
            slice.showLeftBottomRect(false);

            slice.showTopEdgeShadow(false);
            slice.showBottomEdgeShadow(true);
        } else if (viewType == VIEW_TYPE_CENTER) {
            slice.setRadius(0);
            slice.showTopEdgeShadow(false);
            slice.showBottomEdgeShadow(false);
        } else if (viewType == VIEW_TYPE_SINGLE) {
            slice.setRadius(5);
            slice.showLeftTopRect(false);
            slice.showRightTopRect(false);
            slice.showRightBottomRect(false);
            slice.showLeftBottomRect(false);
            slice.showTopEdgeShadow(true);
            slice.showBottomEdgeShadow(true);
        }
    }

    /**
     * Returns null when mContext is null. API 21 and above use the theme-aware getDrawable
     * overload.
     */
    public Drawable GetDrawable(int id) {
        Drawable mDrawable = null;
        if (Build.VERSION.SDK_INT >= 21) {
            if (mContext != null)
                mDrawable = mContext.getResources().getDrawable(id, mContext.getTheme());
        } else {
            if (mContext != null)
                mDrawable = mContext.getResources().getDrawable(id);
        }

        return mDrawable;

    }

    /**
     * Same lookup as GetDrawable(int), then tints the drawable with SRC_IN so it takes the given
     * colour in its own shape; used with brandcolor for the unread marker.
     */
    private Drawable GetDrawable(int id, int color) {

        Drawable mDrawable = null;
        if (Build.VERSION.SDK_INT >= 21) {
            if (mContext != null)
                mDrawable = mContext.getResources().getDrawable(id, mContext.getTheme());
        } else {
            if (mContext != null)
                mDrawable = mContext.getResources().getDrawable(id);
        }
        mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return mDrawable;
    }

    @Override
    public int getItemCount() {
        // Three messages give 4 items: the header plus three rows. With no messages, the header
        // alone is kept only while search text exists, so a search with no results can still be
        // cleared; otherwise the count is 0.
        int count = 0;
        int len = feedInfoList.size();
        if (len > 0)
            count += 1 + feedInfoList.size();
        else
            count += CommonFunctions.HasValue(Search) ? 1 : 0;
        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is the search header, all others are message rows
        int itemViewType = 0;
        if (position == 0) {
            itemViewType = 1;
        }
        return itemViewType;
    }

    /**
     * Uses adapter positions 1 to n. With n = 3, position 1 is TOP, 2 is CENTER and 3 is BOTTOM.
     * The size-1 check runs first because a single row would otherwise be treated as TOP.
     */
    private int getItemSliceType(int position) {

        if (feedInfoList.size() == 1) {
            return VIEW_TYPE_SINGLE;
        }

        if (position == 1) {
            return VIEW_TYPE_TOP;
        } else if (position == feedInfoList.size()) {
            return VIEW_TYPE_BOTTOM;
        }

        return VIEW_TYPE_CENTER;
    }


    /**
     * The hosting screen implements this; row clicks call showFeedDetail.
     */
    public interface ItemClickListener {
        public void openUserProfile(String corrId, String userName);

        public void showFeedDetail(HLMessageInfo message, boolean refresh);
    }

    /**
     * Search row at position 0. Its listeners report search text through searchListner rather than
     * filtering the list itself.
     */
    private class SearchHeaderViewHolder extends RecyclerView.ViewHolder {
        private EditText et_search;
        private ImageView imgClose;
        private ImageView imgSearch;
        /**
         * Set by PerformSearch and cleared by the close button. While true, emptying the field
         * keeps the close icon visible so results can still be reset.
         */
        private boolean isSearched = false;

        public SearchHeaderViewHolder(View v) {
            super(v);
            et_search = (EditText) v.findViewById(R.id.et_search);

            imgClose = (ImageView) v.findViewById(R.id.imgClose);
            imgSearch = (ImageView) v.findViewById(R.id.imgSearch);

            // Restores the active search text when the header holder is recreated, for example
            // after scrolling or a data refresh.
            if (CommonFunctions.HasValue(Search)) {
                et_search.setText(Search);
                imgClose.setVisibility(View.VISIBLE);
            } else {
                imgClose.setVisibility(View.GONE);
            }

            imgSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PerformSearch();
                }
            });
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing sends an empty query with the flag set to true, whereas
                    // PerformSearch passes false.
                    isSearched = false;
                    et_search.setText("");
                    if (searchListner != null)
                        searchListner.onSearch(et_search.getText().toString(), true);
                }
            });
            et_search
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            // The search, done and go IME actions all run the search; returning
                            // true consumes the event.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH
                                    || actionId == EditorInfo.IME_ACTION_DONE
                                    || actionId == EditorInfo.IME_ACTION_GO) {
                                PerformSearch();
                                return true;
                            }
                            return false;
                        }
                    });
            et_search.setHint(MainDB.getMessage(mContext, "APP_Search"));
            et_search.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The close icon appears when the first character is typed. It is hidden at
                    // length 0 only if no search has been performed.
                    if (s.toString().length() == 1) {
                        imgClose.setVisibility(View.VISIBLE);
                    } else if (s.toString().length() == 0 && isSearched == false) {
                        imgClose.setVisibility(View.GONE);
                    }

                }
            });

        }

        /**
         * Calls hide twice with different flags, then moves focus to imgClose so the field loses
         * focus. Any failure is only printed.
         */
        void HideKeyBord() {
            try {
                InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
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

        /**
         * isSearched is set even when the input is empty. Emptiness is checked on the untrimmed
         * text, but the trimmed text is what gets sent. Empty input shows the "enterSomething"
         * message as a toast. The keyboard is hidden on both paths.
         */
        void PerformSearch() {
            isSearched = true;
            if (CommonFunctions.HasValue(et_search.getText().toString())) {
                HideKeyBord();
                if (searchListner != null)
                    searchListner.onSearch(
                            et_search.getText().toString().trim(), false);
            } else {
                Toast.makeText(
                        mContext,
                        MainDB.getMessage(mContext,
                                "enterSomething"),
                        Toast.LENGTH_SHORT).show();
            }
            HideKeyBord();
        }
    }


    /**
     * Row holder. Its text views are tagged "donotchangefont", llFrame margins are zeroed, and
     * date and description use the light grey colour.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgUser, imageStatus;
        TextView txtUserName, txtDate, txtCount, txtDesc;
        LinearLayout llFrame;

        public MyViewHolder(View view) {
            super(view);
            llFrame = (LinearLayout) view.findViewById(R.id.llFrame);
            ((LinearLayout.LayoutParams) llFrame.getLayoutParams()).setMargins(0, 0, 0, 0);

            imgUser = (ImageView) view.findViewById(R.id.imgUser);
            imageStatus = (ImageView) view.findViewById(R.id.imageStatus);
            txtUserName = (TextView) view.findViewById(R.id.txtUserName);
            txtUserName.setTag("donotchangefont");
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtDate.setTag("donotchangefont");
            txtDate.setTextColor(mContext.getResources().getColor(R.color.light_gray_text));
            txtCount = (TextView) view.findViewById(R.id.txtCount);
            txtCount.setTag("donotchangefont");
            txtDesc = (TextView) view.findViewById(R.id.txtDesc);
            txtDesc.setTag("donotchangefont");
            txtDesc.setTextColor(mContext.getResources().getColor(R.color.light_gray_text));
        }
    }
}
