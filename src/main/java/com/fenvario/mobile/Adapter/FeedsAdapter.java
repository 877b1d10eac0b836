/*
 * Drives a RecyclerView feed: a single header row at position 0 is followed by one row per
 * FeedInfo. The header is either a user profile card or a search box, and entries whose POST_TYPE
 * is not "POST" become ad-unit rows. Adapter position p shows list index p - 1, and that index is
 * stored in view tags so that click handlers act on the row's current item. Like and comment taps
 * set selectedPos, then send a POST request through WSResponce; forRow captures selectedPos for
 * the response runnable, which updates the item's counts, calls notifyDataSetChanged and resets
 * selectedPos to -1. Feed taps go to ItemClickListener, and search input goes to SearchListner.
 */
package com.fenvario.mobile.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.Databases.ConnectAttendeesDB;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.FeedInfo;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.ImgLoader;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.SearchListner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * One image loader instance is shared by all rows; it fills both profile pictures and post
     * attachments.
     */
    private ImgLoader imageLoader = ImgLoader.getInstance();
    private List<FeedInfo> feedInfoList;
    private Context mContext;
    private DisplayImageOptions optionsPro;
    /**
     * Receives every feed tap through showFeedDetail; the comment label passes true, and every
     * other tappable part of a post passes false.
     */
    private ItemClickListener listener;
    /**
     * Holds the list index (not the adapter position) of the item whose like or comment request is
     * in flight. The response callbacks, run through forRow, read this field to find the item of
     * their own request, then reset it to -1.
     */
    public int selectedPos = -1;
    /**
     * Chosen once through setShowUserHeader; it decides both which header layout
     * onCreateViewHolder inflates and whether onBindViewHolder fills the header.
     */
    private boolean showUserHeader = false;
    /**
     * Loaded from ConnectAttendeesDB when the profile header is enabled, and dereferenced without
     * a null check when the header row binds.
     */
    private UserInfo userInfo;
    private SearchListner searchListner;
    /**
     * Current search text. When the feed list is empty, it keeps the header row alive so the
     * search box stays visible, and it pre-fills a newly created search header.
     */
    private String Search;
    /**
     * When true, each post hides its like controls and comment box, and the comment counter uses
     * the reply wording instead of the comment wording.
     */
    private boolean isHigherLogic = false;


    /**
     * Tints a loaded profile picture with the brand colour when the bitmap has any fully
     * transparent pixel, so icon-like images take the theme colour. Opaque photos are shown
     * unchanged, and a null bitmap falls back to the no_img resource.
     */
    public ImageLoadingListener overrideColorImage = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
            try {
                if (bitmap != null) {
                    // Tint the image only if it has fully transparent pixels
                    boolean hasalpha = false;
                    // Scans column by column, and the labelled break leaves both loops at the
                    // first pixel whose ARGB value is 0. For a 100x100 bitmap whose first such
                    // pixel is at x=3, y=50, the scan stops after 3*100+51 = 351 reads.
                    outerloop:
                    for (int x = 0; x < bitmap.getWidth() && (!hasalpha); x++) {
                        for (int y = 0; y < bitmap.getHeight(); y++) {
                            if (bitmap.getPixel(x, y) == 0) {
                                hasalpha = true;
                                break outerloop;
                            }
                        }
                    }

                    BitmapDrawable mDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                    if (hasalpha) {
                        // SRC_IN keeps the bitmap's alpha and replaces its colour channels with
                        // the brand colour, so the visible shape is painted solid in that colour.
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
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };


    /**
     * Only stores the text; nothing is notified. It affects later getItemCount calls and search
     * headers created afterwards.
     */
    public void setSearchText(String Search) {
        this.Search = Search;
    }

    public FeedsAdapter(Context mContext, List<FeedInfo> feedInfoList, ItemClickListener listener, SearchListner searchListner, boolean isHigherLogic) {
        this.mContext = mContext;
        this.feedInfoList = feedInfoList;
        this.listener = listener;
        this.searchListner = searchListner;
        this.isHigherLogic = isHigherLogic;

        // Profile options cache in memory but not on disk, show the profile icon for an empty URI
        // or a failed load, honour EXIF rotation, and decode as RGB_565 (two bytes per pixel, no
        // alpha channel).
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
     * Set show user header
     *
     * @param showUserHeader
     * @param USER_ID
     */
    public void setShowUserHeader(boolean showUserHeader, String USER_ID) {
        // Must run before the header row is created and bound, because both steps read
        // showUserHeader and binding dereferences userInfo. The database helper is opened and
        // closed inside this call.
        this.showUserHeader = showUserHeader;

        if (showUserHeader) {
            ConnectAttendeesDB cdb = new ConnectAttendeesDB(mContext);
            userInfo = cdb.getFromID(USER_ID);
            cdb.close();
        }
    }


    /**
     * Update font sizes of a feed item
     *
     * @param myViewHolder
     */
    private void updateFontSize(MyViewHolder myViewHolder) {
        // Sizes are set in sp relative to Constants.FontSize. For example, with 14: name 14,
        // duration/title/company 11, content 15, like/comment labels 12, counts 11, caption 14.
        myViewHolder.txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        myViewHolder.txtDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);
        myViewHolder.txtUserDesig.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);
        myViewHolder.txtUserCompany.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);
        myViewHolder.txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 1);
        myViewHolder.txtLike.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        myViewHolder.txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        myViewHolder.txtLikeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);
        myViewHolder.txtCommentCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);
        myViewHolder.txtContent2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
    }

    /**
     * The profile header uses the base size for both its name and its company line.
     */
    private void updateFontSize(ProfileViewHolder profileViewHolder) {
        profileViewHolder.txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        profileViewHolder.txtCompany.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
    }

    /**
     * Replace the feed list
     *
     * @param feedList
     */
    public void updateList(ArrayList<FeedInfo> feedList) {
        // Only swaps the list reference; the caller must notify the adapter so rows and counts are
        // rebuilt.
        feedInfoList = feedList;
    }

    /**
     * Create view
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View types follow getItemViewType: 0 is a post, 1 is the header and 2 is an ad unit. Any
        // other type returns null.
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;

        switch (viewType) {
            // Normal view - Feeds
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.card_feeds, parent, false);
                viewHolder = new MyViewHolder(itemView);
                break;

            // Profile Header or search header
            case 1:
                // The same view type 1 serves two layouts, so showUserHeader must not change after
                // header holders exist, or a recycled holder could be cast to the wrong class when
                // bound.
                if (showUserHeader) {
                    itemView = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.feed_user_header, parent, false);
                    viewHolder = new ProfileViewHolder(itemView);
                } else {
                    itemView = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.search, parent, false);
                    viewHolder = new SearchHeaderViewHolder(itemView);
                }

                break;

            // Ad unit
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.ad_unit_feeds, parent, false);
                viewHolder = new AdUnitHolder(itemView);
                break;
            default:
                break;
        }
        return viewHolder;
    }


    /**
     * Bind data with view
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:

                // Subtract one because position 0 is taken by the header row. For example, adapter
                // position 1 binds feedInfoList.get(0).
                final FeedInfo feedInfo = feedInfoList.get(position - 1);
                updateFontSize((MyViewHolder) holder);

                // Holders are recycled between items, so every visibility set in one branch must
                // be reset on each bind. In higher-logic mode the count row is left-aligned and
                // only the comment count stays visible.
                if (isHigherLogic) {
                    ((MyViewHolder) holder).llCount.setGravity(Gravity.LEFT);
                    ((MyViewHolder) holder).txtLikeCount.setVisibility(View.GONE);
                    ((MyViewHolder) holder).imgDot.setVisibility(View.GONE);
                    ((MyViewHolder) holder).imgLike.setVisibility(View.GONE);
                    ((MyViewHolder) holder).txtLike.setVisibility(View.GONE);
                    ((MyViewHolder) holder).dividerCount.setVisibility(View.GONE);
                    ((MyViewHolder) holder).llComment.setVisibility(View.GONE);

                } else {
                    ((MyViewHolder) holder).llLikeComment.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).txtLikeCount.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).imgDot.setVisibility(View.VISIBLE);

                }

                    /* Set User Name */
                    ((MyViewHolder) holder).txtUserName.setText(feedInfo.getUSER_NAME());
                    ((MyViewHolder) holder).txtUserName.setTag(R.id.UserId, feedInfo.getUSER_ID());
                    ((MyViewHolder) holder).txtUserName.setTag(R.id.UserName, feedInfo.getUSER_NAME());
                    ((MyViewHolder) holder).txtUserName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.showFeedDetail(feedInfo, false);
                        }
                    });

                    /* Set Time */
                    Date dateCreated = CommonFunctions.convertStringToLocalDate("yyyy-MM-dd'T'HH:mm:ss", feedInfo.getCREATED_ON());
                    Date dateCurrent = new Date();
                    String strDiff = CommonFunctions.dateBetween(dateCreated, dateCurrent, true);
                    ((MyViewHolder) holder).txtDuration.setText(strDiff);

                    if (CommonFunctions.HasValue(feedInfo.getTITLE())) {
                        ((MyViewHolder) holder).txtUserDesig.setText(feedInfo.getTITLE());
                        ((MyViewHolder) holder).txtUserDesig.setVisibility(View.VISIBLE);

                        ((MyViewHolder) holder).txtUserDesig.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.showFeedDetail(feedInfo, false);
                            }
                        });
                    } else {
                        ((MyViewHolder) holder).txtUserDesig.setVisibility(View.GONE);
                    }

                    if (CommonFunctions.HasValue(feedInfo.getCOMPANY())) {
                        ((MyViewHolder) holder).txtUserCompany.setText(feedInfo.getCOMPANY());
                        ((MyViewHolder) holder).txtUserCompany.setVisibility(View.VISIBLE);

                        ((MyViewHolder) holder).txtUserCompany.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.showFeedDetail(feedInfo, false);
                            }
                        });
                    } else {
                        ((MyViewHolder) holder).txtUserCompany.setVisibility(View.GONE);
                    }

                    if (CommonFunctions.HasValue(feedInfo.getMESSAGE())) {
                        ((MyViewHolder) holder).txtContent.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).txtContent.setText(feedInfo.getMESSAGE());

                        ((MyViewHolder) holder).txtContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.showFeedDetail(feedInfo, false);
                            }
                        });
                    } else {
                        ((MyViewHolder) holder).txtContent.setVisibility(View.GONE);
                    }

                    if (CommonFunctions.HasValue(feedInfo.getCAPTION())) {
                        ((MyViewHolder) holder).txtContent2.setText(feedInfo.getCAPTION());
                        ((MyViewHolder) holder).txtContent2.setVisibility(View.VISIBLE);

                        ((MyViewHolder) holder).txtContent2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.showFeedDetail(feedInfo, false);
                            }
                        });
                    } else {
                        ((MyViewHolder) holder).txtContent2.setVisibility(View.GONE);
                    }

                    ((MyViewHolder) holder).txtCommentCount.setVisibility(View.VISIBLE);

                    // Set Like & comment count
                    ((MyViewHolder) holder).txtLikeCount.setText(feedInfo.getTOTAL_LIKES() + " " + (feedInfo.getTOTAL_LIKES() == 1 ?
                            CommonActivity.getMessage(mContext, "APP_Like") : CommonActivity.getMessage(mContext, "APP_Likes")));
                    ((MyViewHolder) holder).txtCommentCount.setText(feedInfo.getTOTAL_COMMENTS() + " " + (feedInfo.getTOTAL_COMMENTS() == 1 ?
                            (isHigherLogic ? CommonActivity.getMessage(mContext, "APP_Reply") : CommonActivity.getMessage(mContext, "APP_Comment")) :
                            (isHigherLogic ? CommonActivity.getMessage(mContext, "APP_Replies") : CommonActivity.getMessage(mContext, "APP_Comments"))));

                    // Hide share comment section
                    ((MyViewHolder) holder).rlShareComment.setVisibility(View.GONE);

                    // Both states use the same icon with a different tint: the text colour once
                    // the user has liked the post, and the brand colour while the post is still
                    // likeable.
                    if (feedInfo.isIS_LIKED()) {
                        ((MyViewHolder) holder).imgLike.setImageDrawable(GetDrawable(R.drawable.ic_like_selected, mContext.getResources().getColor(R.color.textColor)).mutate());
                        ((MyViewHolder) holder).txtLike.setText(CommonActivity.getMessage(mContext, "APP_Liked"));
                        ((MyViewHolder) holder).txtLike.setTextColor(mContext.getResources().getColor(R.color.textColor));
                    } else {
                        ((MyViewHolder) holder).imgLike.setImageDrawable(GetDrawable(R.drawable.ic_like_selected, MainFragment.brandcolor).mutate());
                        ((MyViewHolder) holder).txtLike.setText(CommonActivity.getMessage(mContext, "APP_Like"));
                        ((MyViewHolder) holder).txtLike.setTextColor(MainFragment.brandcolor);
                    }

                    ((MyViewHolder) holder).txtLike.setTag(R.id.SelectedPos, position - 1);
                    ((MyViewHolder) holder).llLike.setTag(position - 1);
                    ((MyViewHolder) holder).btnPost.setTag(position - 1);
                    ((MyViewHolder) holder).imgComment.setImageDrawable(GetDrawable(R.drawable.ic_comment_selected, MainFragment.brandcolor));
                    ((MyViewHolder) holder).imgProfile.setTag(R.id.UserId, feedInfo.getUSER_ID());
                    ((MyViewHolder) holder).imgProfile.setTag(R.id.UserName, feedInfo.getUSER_NAME());
                    // An empty picture URL skips the loader and sets the profile icon directly,
                    // which keeps a recycled row from showing the previous user's picture.
                    if (CommonFunctions.HasValue(feedInfo.getUSER_PICTURE())) {
                        imageLoader.displayImage(feedInfo.getUSER_PICTURE(), ((MyViewHolder) holder).imgProfile, optionsPro, null);
                    } else {
                        ((MyViewHolder) holder).imgProfile.setImageDrawable(GetDrawable(R.drawable.icon_profile));
                    }

                    ((MyViewHolder) holder).imgProfile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.showFeedDetail(feedInfo, false);
                        }
                    });

                    if (CommonFunctions.HasValue(feedInfo.getATTACHEMNT())) {
                        ((MyViewHolder) holder).imgContent.setVisibility(View.VISIBLE);

                        if (CommonFunctions.HasValue(feedInfo.getATTACHMENT_SIZE())) {
                            // Size is given as "width|height"
                            String[] size = feedInfo.getATTACHMENT_SIZE().split("\\|");
                            // For example, "1200|800" gives width 1200 and height 800. The row
                            // height is then computed for the screen width minus 20 pixels.
                            int width = Integer.parseInt(size[0]);
                            int height = Integer.parseInt(size[1]);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((MyViewHolder) holder).imgContent.getLayoutParams();
                            // Casting mContext to HomeScreen requires that this adapter was built
                            // with that activity, or a ClassCastException is thrown here.
                            int resHeight = CommonFunctions.calculateImageHeight(width, height, CommonFunctions.getScreenWidth((HomeScreen) mContext) - 20);
                            params.height = resHeight;
                            ((MyViewHolder) holder).imgContent.setLayoutParams(params);
                        }

                        imageLoader.displayImage(feedInfo.getATTACHEMNT(), ((MyViewHolder) holder).imgContent, optionsPro, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                Drawable d = ((ImageView) view).getDrawable();
                                // With a known size the height is already set, so the loaded
                                // bitmap is only rescaled to the screen width. Without a size, the
                                // height is chosen from the bitmap's orientation.
                                if (CommonFunctions.HasValue(feedInfo.getATTACHMENT_SIZE())) {
                                    int screenWidth = CommonFunctions.getScreenWidth((HomeScreen) mContext);
                                    Bitmap bitmap = CommonFunctions.fullWidthImage(loadedImage, screenWidth);
                                    ((ImageView) view).setImageBitmap(bitmap);
                                } else {
                                    int width = loadedImage.getWidth();
                                    int height = loadedImage.getHeight();
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

                                    // A landscape image such as 800x600 gets 200dp, while a
                                    // portrait or square image such as 600x600 gets 400dp.
                                    if (width > height)
                                        params.height = CommonFunctions.convertDpToPixel(200, mContext);
                                    else
                                        params.height = CommonFunctions.convertDpToPixel(400, mContext);

                                    view.setLayoutParams(params);
                                }

                            }
                        });
                    } else {
                        ((MyViewHolder) holder).imgContent.setVisibility(View.GONE);
                    }

                    ((MyViewHolder) holder).imgContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.showFeedDetail(feedInfo, false);
                        }
                    });

                    ((MyViewHolder) holder).llCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.showFeedDetail(feedInfo, false);
                        }
                    });


                    ((MyViewHolder) holder).txtComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.showFeedDetail(feedInfo, true);
                        }
                    });


            break;

            // Show profile header
            case 1:

                // The search header needs no binding because its holder reads Search and wires its
                // listeners in its constructor.
                if (showUserHeader) {
                    updateFontSize((ProfileViewHolder) holder);

                    ((ProfileViewHolder) holder).txtUserName.setText(userInfo.FULL_NAME);
                    ((ProfileViewHolder) holder).txtCompany.setText(userInfo.COMPANY);


                    if (CommonFunctions.HasValue(userInfo.cPICTURE)) {
                        // A picture URL ending in the generic person placeholder loads without the
                        // tinting listener; every other picture goes through overrideColorImage.
                        if (userInfo.cPICTURE.endsWith("/no-image-person.png")) {
                            imageLoader.displayImage(userInfo.cPICTURE, ((ProfileViewHolder) holder).imgProfile, optionsPro);
                        } else {
                            imageLoader.displayImage(userInfo.cPICTURE, ((ProfileViewHolder) holder).imgProfile, optionsPro, overrideColorImage);
                        }
                    } else {
                        ((ProfileViewHolder) holder).imgProfile.setImageDrawable(GetDrawable(R.drawable.icon_profile));
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Loads the resource with the context theme on API 21 and later, then applies an SRC_IN colour
     * filter so the drawable's shape is filled with the given colour.
     */
    public Drawable GetDrawable(int Recource, int brandcolor) {
        Drawable mDrawable;

        if (Build.VERSION.SDK_INT >= 21) {
            mDrawable = mContext.getResources().getDrawable(Recource, mContext.getTheme());
        } else {
            mDrawable = mContext.getResources().getDrawable(Recource);
        }

        mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);
        return mDrawable;
    }


    /**
     * Returns null when mContext is null; otherwise it returns the untinted resource drawable.
     */
    public Drawable GetDrawable(int Recource) {
        Drawable mDrawable = null;

        if (Build.VERSION.SDK_INT >= 21 && mContext != null) {
            mDrawable = mContext.getResources().getDrawable(Recource, mContext.getTheme());
        } else if (mContext != null) {
            mDrawable = mContext.getResources().getDrawable(Recource);
        }

        return mDrawable;

    }

    /**
     * Returns the count of items, including the header
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // For example, three feeds give four rows: the header plus three. An empty list gives one
        // row (the search header) when Search has text, and zero otherwise.
        int feedCount = 0;
        if (feedInfoList.size() > 0) {
            feedCount = feedCount + feedInfoList.size();
            feedCount = feedCount + 1;
        } else if (CommonFunctions.HasValue(Search))
            feedCount = 1;
        return feedCount;
    }

    /**
     * Returns type of view
     *
     * @param position index
     * @return type of view
     */
    @Override
    public int getItemViewType(int position) {
        // For example, with position 2 the method checks feedInfoList.get(1). A POST_TYPE of
        // "post" in any case gives type 0, any other value gives type 2, and position 0 is always
        // type 1.
        if (position == 0)
            return 1;
        else if (feedInfoList != null && feedInfoList.size() > position - 1 && feedInfoList.get(position - 1).getPOST_TYPE().equalsIgnoreCase("POST")) {
            return 0;
        } else {
            return 2;
        }
    }


    /**
     * Holder for the feed items
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtUserName, txtDuration, txtContent, txtLike, txtComment;
        public TextView txtLikeCount, txtCommentCount, txtContent2, txtUserDesig, txtUserCompany;
        public ImageView imgProfile, imgLike, imgComment, imgDot;
        public ImageView imgContent;
        public LinearLayout llLike;
        public LinearLayout llComment;
        public View dividerCount;
        public RelativeLayout llLikeComment;
        public LinearLayout llCount;

        public RelativeLayout rlShareComment;
        public EditText etComment;
        public Button btnPost;


        /**
         * Looks up every child view once and wires the like and post-comment listeners once per
         * holder; those listeners take the item index from view tags at click time, not from the
         * holder's first binding.
         */
        public MyViewHolder(View view) {
            super(view);
            rlShareComment = (RelativeLayout) view.findViewById(R.id.rlShareComment);
            txtUserName = (TextView) view.findViewById(R.id.txtFeedUser);
            txtUserName.setTag("donotchangefont");
            txtUserName.setTextColor(MainFragment.brandcolor);
            txtDuration = (TextView) view.findViewById(R.id.txtDuration);
            txtDuration.setTag("donotchangefont");
            txtUserDesig = (TextView) view.findViewById(R.id.txtUserDesig);
            txtUserDesig.setTag("donotchangefont");
            txtUserCompany = (TextView) view.findViewById(R.id.txtUserCompany);
            txtUserCompany.setTag("donotchangefont");
            txtContent = (TextView) view.findViewById(R.id.txtContent);
            txtContent.setTag("donotchangefont");
            txtLike = (TextView) view.findViewById(R.id.txtLike);
            txtLike.setTag("donotchangefont");
            txtComment = (TextView) view.findViewById(R.id.txtComment);
            txtComment.setTag("donotchangefont");
            txtComment.setText(CommonActivity.getMessage(mContext, "APP_Comment"));
            txtComment.setTextColor(MainFragment.brandcolor);
            txtLikeCount = (TextView) view.findViewById(R.id.txtLikeCount);
            txtLikeCount.setTag("donotchangefont");
            txtCommentCount = (TextView) view.findViewById(R.id.txtCommentCount);
            txtCommentCount.setTag("donotchangefont");
            txtContent2 = (TextView) view.findViewById(R.id.txtContent2);
            imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
            imgLike = (ImageView) view.findViewById(R.id.imgLike);
            imgComment = (ImageView) view.findViewById(R.id.imgComment);
            imgDot = (ImageView) view.findViewById(R.id.imgDot);
            imgContent = (ImageView) view.findViewById(R.id.imgContent);
            dividerCount = view.findViewById(R.id.dividerCount);

            llLike = (LinearLayout) view.findViewById(R.id.llLike);
            // The tap asks the server for the opposite of the current state: "0" removes a like
            // and "1" adds one. The local state changes only when the response reports success.
            txtLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedPos must be set before postLike runs, because forRow captures its
                    // value while the request is being built.
                    selectedPos = (int) v.getTag(R.id.SelectedPos);
                    FeedInfo feedInfo = feedInfoList.get(selectedPos);
                    if (feedInfo != null) {
                        if (feedInfo.isIS_LIKED()) {
                            postLike("0", feedInfo.getPOST_ID());
                        } else {
                            postLike("1", feedInfo.getPOST_ID());
                        }
                    }
                }
            });

            llComment = (LinearLayout) view.findViewById(R.id.llComment);
            llLikeComment = (RelativeLayout) view.findViewById(R.id.llLikeComment);
            llCount = (LinearLayout) view.findViewById(R.id.llCount);


            // Post comment section
            etComment = (EditText) view.findViewById(R.id.etComment);
            etComment.setHint(CommonActivity.getMessage(mContext, "APP_Share_Comment"));
            btnPost = (Button) view.findViewById(R.id.btnPost);
            // Paints the post button as an enabled, brand-coloured rounded rectangle.
            if (btnPost != null)
                SetBackground(true, btnPost);
            // Reads the list index from the button's plain tag, which onBindViewHolder sets on
            // every bind.
            btnPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPos = (int) v.getTag();
                    FeedInfo feedInfo = feedInfoList.get(selectedPos);
                    String strComment = etComment.getText().toString();

                    // Comments that are empty or only whitespace are not sent. The untrimmed text
                    // is sent, and the field is cleared straight after the request is queued.
                    if (CommonFunctions.HasValue(strComment.trim())) {
                        postComment(feedInfo, strComment);
                        etComment.setText("");
                    }
                }
            });

        }

    }

    /**
     * Holder for the profile view
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        public TextView txtUserName, txtCompany;
        public ImageView imgProfile;

        public ProfileViewHolder(View view) {
            super(view);

            txtUserName = (TextView) view.findViewById(R.id.txtFeedUser);
            txtUserName.setTag("donotchangefont");
            txtUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            txtCompany = (TextView) view.findViewById(R.id.txtDesignation);
            txtCompany.setTag("donotchangefont");
            imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
            imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }


    /**
     * Ad rows receive no data in onBindViewHolder; they show their layout as inflated.
     */
    public class AdUnitHolder extends RecyclerView.ViewHolder {

        public TextView txtAdUnit;

        public AdUnitHolder(View view) {
            super(view);
            txtAdUnit = (TextView) view.findViewById(R.id.txtAdUnit);
        }
    }

    /**
     * Interface to show feed detail
     */
    public interface ItemClickListener {
        /**
         * isComment is true only when the comment label was tapped, so the receiver can open the
         * detail view focused on comments.
         */
        void showFeedDetail(FeedInfo feedInfo, boolean isComment);

        void openUserProfile(String USER_ID, String USER_NAME);
    }

    /**
     * Search box shown as the header when the profile header is off. Searches are reported through
     * searchListner: (text, false) to search and ("", true) when cleared.
     */
    private class SearchHeaderViewHolder extends RecyclerView.ViewHolder {
        private EditText et_search;
        private ImageView imgClose;
        private ImageView imgSearch;
        /**
         * Set once a search is run, so that deleting the text by hand keeps the close icon visible
         * until the user taps it to clear the results.
         */
        private boolean isSearched = false;

        public SearchHeaderViewHolder(View itemView) {
            super(itemView);

            
            // Search
            et_search = (EditText) itemView.findViewById(R.id.et_search);
            imgClose = (ImageView) itemView.findViewById(R.id.imgClose);
            imgSearch = (ImageView) itemView.findViewById(R.id.imgSearch);

            // Restores the current search text when the header is recreated, for example after it
            // scrolls off screen and back.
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


            // Clearing resets isSearched first so that the text watcher, which fires during
            // setText(""), hides the close icon.
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSearched = false;
                    et_search.setText("");
                    if (searchListner != null) {
                        searchListner.onSearch(et_search.getText().toString(), true);
                    }
                }
            });

            // Done, Go and Search keyboard actions all run the search; other actions return false
            // so the default handling goes on.
            et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {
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
                    // The icon appears when the first character is typed. At length 0 it hides
                    // only if no search has been run, and other lengths leave it as it is.
                    if (s.toString().length() == 1) {
                        imgClose.setVisibility(View.VISIBLE);
                    } else if (s.toString().length() == 0) {
                        if (!isSearched) {
                            imgClose.setVisibility(View.GONE);
                        }
                    }
                }
            });

        }

        /**
         * "input_method" is the input method service name. The two calls pass the implicit-only
         * flag (1) and then the not-always flag (2).
         */
        void HideKeyBord() {
            try {
                InputMethodManager im = (InputMethodManager) mContext.getSystemService("input_method");
                if (im != null) {
                    im.hideSoftInputFromWindow(et_search.getWindowToken(), 1);
                    im.hideSoftInputFromWindow(et_search.getWindowToken(), 2);
                }
                et_search.clearFocus();
                // Moving focus to the close icon keeps the cleared search field from regaining
                // focus.
                imgClose.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * isSearched is set even when the field is empty, and the keyboard is hidden in both
         * cases. An empty field shows a toast instead of reporting a search.
         */
        void PerformSearch() {
            isSearched = true;
            if (CommonFunctions.HasValue(et_search.getText().toString())) {
                HideKeyBord();
                if (searchListner != null) {
                    searchListner.onSearch(et_search.getText().toString().trim(), false);
                }
            } else {
                Toast.makeText(mContext, MainDB.getMessage(mContext, "enterSomething"), Toast.LENGTH_SHORT).show();
            }
            HideKeyBord();
        }

    }

    /**
     * Set background to view
     *
     * @param v
     */
    private void SetBackground(boolean isEnabled, View v) {
        // Corner radius is 5dp converted to pixels. setBackground exists from Jelly Bean on, so
        // older versions use setBackgroundDrawable, and the enabled state is set to match the
        // colour.
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(isEnabled ? MainFragment.brandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, mContext));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }
        v.setEnabled(isEnabled);
    }


    /**
     * Wraps a response runnable so that it runs with selectedPos set back to the item it was sent
     * for, even when another request was sent meanwhile.
     */
    private RunnableResponce forRow(RunnableResponce response) {
        // The value is read when the wrapper is built, which is inside postLike or postComment,
        // right after the click handler has set selectedPos.
        final int pos = selectedPos;
        return RunnableResponce.after(() -> selectedPos = pos, response);
    }

    /**
     * On post comment
     */
    private RunnableResponce runComment = new RunnableResponce() {
        @Override
        public void run() {
            // An empty response changes nothing. A response whose ERROR_MESSAGE field equals
            // "success" in any case adds one to the comment count, and any other value shows a
            // failure alert.
            if (CommonFunctions.HasValue(Response)) {
                String success = CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE");
                if (success.equalsIgnoreCase("success")) {
                    FeedInfo feedInfo = feedInfoList.get(selectedPos);
                    int totalComments = feedInfo.getTOTAL_COMMENTS();
                    // For example, 4 comments become 5; notifyDataSetChanged then rebinds every
                    // row, so the counter text picks up the new value.
                    feedInfo.setTOTAL_COMMENTS(++totalComments);
                    feedInfoList.set(selectedPos, feedInfo);
                    notifyDataSetChanged();

                } else {
                    ((BaseActivity) mContext).ShowAlert(CommonActivity.getMessage(mContext, "APP_Comment_Fail"));
                }
            }

            // The reset runs whatever the outcome, so a later response never reads a stale index.
            selectedPos = -1;
        }
    };

    /**
     * Post comment to feed
     *
     * @param feedInfo
     * @param strComment
     */
    private void postComment(FeedInfo feedInfo, String strComment) {
        // The request is built with forRow(runComment), so the reply acts on the row that was
        // tapped.
        WSResponce Ws = new WSResponce(mContext);
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", forRow(runComment), WSResponce.METHOD_POST);
        // POST_ID is passed in two argument slots, along with the logged-in user ID and the
        // "COMMENT" type; the empty strings leave the other optional fields blank.
        String param = CommonFunctions.getFeedCommentParam(feedInfo.getFEED_PAGE_ID(), feedInfo.getPOST_ID(), feedInfo.getPOST_ID(), "", strComment, "", "", "", MainDB.GetUserID(), "COMMENT");
        String requestBody = CommonFunctions.getRequestBody(mContext.getString(R.string.GetFeedPostComments), "", "", param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        // The request is added to the queue before Start is called, so this single request is the
        // one that gets sent.
        Ws.AddRequest(wrSession);
        Ws.Start();
    }

    /**
     * On post Like
     */
    private RunnableResponce runLike = new RunnableResponce() {
        @Override
        public void run() {
            // Success flips IS_LIKED and adjusts the count by one to match. For example, a liked
            // post with 3 likes becomes unliked with 2. Any other response leaves the item
            // unchanged and shows no message.
            if (CommonFunctions.HasValue(Response)) {
                String success = CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE");
                if (success.equalsIgnoreCase("success")) {
                    FeedInfo feedInfo = feedInfoList.get(selectedPos);
                    if (feedInfo.isIS_LIKED()) {
                        feedInfo.setIS_LIKED(false);

                        int totalLikes = feedInfo.getTOTAL_LIKES();
                        feedInfo.setTOTAL_LIKES(--totalLikes);
                    } else {
                        feedInfo.setIS_LIKED(true);

                        int totalLikes = feedInfo.getTOTAL_LIKES();
                        feedInfo.setTOTAL_LIKES(++totalLikes);
                    }
                    feedInfoList.set(selectedPos, feedInfo);
                    notifyDataSetChanged();

                }
            }

            // The reset runs on every path, including an empty response.
            selectedPos = -1;
        }
    };

    /**
     * Post like to feed
     *
     * @param isLike
     * @param POST_ID
     */
    private void postLike(String isLike, String POST_ID) {
        WSResponce Ws = new WSResponce(mContext);
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", forRow(runLike), WSResponce.METHOD_POST);
        // isLike is the string flag "1" or "0" chosen from the item's current like state, sent
        // together with the post ID and the logged-in user ID.
        String param = CommonFunctions.getNewFeedLikeParam(POST_ID, MainDB.GetUserID(), isLike);
        String requestBody = CommonFunctions.getRequestBody(mContext.getString(R.string.GetFeedPostLike), "", "", param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        Ws.AddRequest(wrSession);
        Ws.Start();
    }
}
