/*
 * Binds a news-feed list into a RecyclerView in which position 0, when shown, is a search header,
 * and each later position shows the list entry one index earlier. That entry is drawn either as a
 * full post card or as a reduced sponsored card, depending on its POST_TYPE. Taps on names, tags,
 * images, counts and comments go to the ItemClickListener, while like and bookmark taps send a
 * web-service request themselves. The tapped row's index reaches the response runnable through
 * selectedPos, and that runnable flips the local flag and redraws. It then refetches the single
 * post so the post can be written to NewsFeedDB and passed back through onBookmarkResult. Search
 * input goes to the SearchListner, and the text last given to setSearchText is shown again
 * whenever the header binds.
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

import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.NewsFeedDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.FeedInfo;
import com.fenvario.mobile.bean.NewsFeedInfo;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.NewsFeedPostParser;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.ImgLoader;
import com.fenvario.mobile.utility.MainFragment;
import com.fenvario.mobile.utility.SearchListner;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Row 0 is the search header, so adapter position p shows newsFeedInfoList.get(p - 1); every place
 * that indexes the list from a position or a view tag depends on this offset of one.
 */
public class NewsFeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference and changed in place by the like and bookmark responses, so the caller's
     * list object sees those flag and count updates.
     */
    private List<NewsFeedInfo> newsFeedInfoList;
    private ItemClickListener listener;
    /**
     * Loads chapter logos and attachment images asynchronously into the card's ImageViews.
     */
    private ImgLoader imageLoader = ImgLoader.getInstance();
    private SearchListner searchListner;
    /**
     * Current search text, read when the header binds and by getItemCount, which keeps the header
     * alone on screen when a search returns nothing.
     */
    private String Search;
    private UserInfo userInfo;
    /**
     * Built once in the constructor and shared by logo and content images, so an attachment that
     * is empty or fails to load also shows the profile icon.
     */
    private DisplayImageOptions optionsPro;
    /**
     * List index of the row whose like, bookmark or comment request is in flight. Click handlers
     * set it, and the response runnables, run through forRow, find the row of their own request in
     * it and then reset it to -1.
     */
    public int selectedPos = -1;
    /**
     * Localized labels fetched once in the constructor and reused on every bind; the singular or
     * plural form is picked by comparing the count with 1.
     */
    private String APP_Comment;
    private String APP_Comments;
    private String APP_Like;
    private String APP_Likes;
    private String APP_View;
    private String APP_Views;
    private String APP_Sponsored;

    public NewsFeedsAdapter(Context mContext, List<NewsFeedInfo> newsFeedInfoList,
                            ItemClickListener listener, SearchListner searchListner) {
        this.mContext = mContext;
        this.newsFeedInfoList = newsFeedInfoList;
        this.listener = listener;
        this.searchListner = searchListner;
        // Images are cached in memory only, not on disc, and decoded as RGB_565, which uses two
        // bytes per pixel and has no alpha channel.
        optionsPro = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false)
                .showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
                .showImageOnFail(GetDrawable(R.drawable.icon_profile))
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        GetDrawable(R.drawable.icon_profile).setColorFilter(null);
        APP_Comment = CommonActivity.getMessage(mContext, "APP_Comment");
        APP_Comments = CommonActivity.getMessage(mContext, "APP_Comments");
        APP_Like = CommonActivity.getMessage(mContext, "APP_Like");
        APP_Likes = CommonActivity.getMessage(mContext, "APP_Likes");
        APP_View = CommonActivity.getMessage(mContext, "APP_View");
        APP_Views = CommonActivity.getMessage(mContext, "APP_Views");
        APP_Sponsored = CommonActivity.getMessage(mContext, "APP_Sponsored");
    }

    /**
     * Only stores the text; the header shows it the next time it is bound or created.
     */
    public void setSearchText(String Search) {
        this.Search = Search;
    }


    /**
     * Sizes are relative to the shared Constants.FontSize; with a base of 14 the title is 15sp,
     * the org name and description 14sp, and the duration, action labels and counts 12sp.
     */
    private void updateFontSize(MyViewHolder myViewHolder) {
        myViewHolder.txtFeedOrg.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        myViewHolder.txtDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        myViewHolder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 1);
        myViewHolder.txtShortDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        myViewHolder.txtLike.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        myViewHolder.txtBookmark.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        myViewHolder.txtAttachment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        myViewHolder.txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        myViewHolder.txtLikeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        myViewHolder.txtViewCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        myViewHolder.txtCommentCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
    }

    /**
     * With a base size of 14, the user name becomes 16sp and the company 14sp.
     */
    private void updateFontSize(ProfileViewHolder profileViewHolder) {
        profileViewHolder.txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
        profileViewHolder.txtCompany.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
    }

    /**
     * Swaps the list reference without notifying the adapter, so rows only change after the caller
     * triggers a notify call or a rebind.
     */
    public void updateList(ArrayList<NewsFeedInfo> newsFeedInfoList) {
        this.newsFeedInfoList = newsFeedInfoList;
    }

    /**
     * View types come from getItemViewType: 0 (post) and 2 (sponsored) inflate the same card
     * layout, and 1 inflates the search header; any other type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        View itemView;
        switch (viewType) {
            case 0:
            case 2:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_news_feeds, parent, false);
                viewHolder = new MyViewHolder(itemView);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search, parent, false);
                viewHolder = new SearchHeaderViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    /**
     * pos is the adapter position; the card cases read the list at pos - 1 because of the header
     * row.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {

        switch (holder.getItemViewType()) {
            case 1:
                // Sets the field or the box on every bind, so a recycled header always shows the
                // current search text and shows the close icon only when there is text.
                if (CommonFunctions.HasValue(Search)) {
                    ((SearchHeaderViewHolder) holder).et_search.setText(Search);
                    ((SearchHeaderViewHolder) holder).imgClose.setVisibility(View.VISIBLE);
                } else {
                    ((SearchHeaderViewHolder) holder).imgClose.setVisibility(View.GONE);
                    ((SearchHeaderViewHolder) holder).et_search.setText("");
                }
                break;
            case 0:
                // Post card: every view the sponsored case might alter is set again here, because
                // RecyclerView recycles holders per view type and a type 0 holder only ever shows
                // type 0 rows.
                final NewsFeedInfo feedInfo = newsFeedInfoList.get(pos - 1);
                updateFontSize(((MyViewHolder) holder));
                ((MyViewHolder) holder).imgSponsor.setVisibility(View.GONE);
                ((MyViewHolder) holder).txtFeedOrg.setText(feedInfo.getCHAPTER_NAME());
                ((MyViewHolder) holder).txtFeedOrg.setTag(R.id.UserId, feedInfo.getCHAPTER_CODE());
                ((MyViewHolder) holder).txtFeedOrg.setTag(R.id.UserName, feedInfo.getCHAPTER_NAME());
                ((MyViewHolder) holder).txtFeedOrg.setTextColor(MainFragment.brandcolor);
                ((MyViewHolder) holder).txtFeedOrg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A missing tag becomes an empty string, so openUserProfile never receives
                        // null from this path.
                        String strUserID = "";
                        if (view.getTag(R.id.UserId) != null)
                            strUserID = view.getTag(R.id.UserId).toString();
                        String strUserName = "";
                        if (view.getTag(R.id.UserName) != null)
                            strUserName = view.getTag(R.id.UserName).toString();
                        listener.openUserProfile(strUserID, strUserName);
                    }
                });
                // Parses CREATED_ON with the ISO-like pattern and turns the gap between then and
                // now into the duration text.
                Date dateCreated = CommonFunctions.convertStringToLocalDate("yyyy-MM-dd'T'HH:mm:ss",
                        feedInfo.getCREATED_ON());
                Date dateCurrent = new Date();
                String strDiff = CommonFunctions.dateBetween(dateCreated, dateCurrent, true);
                ((MyViewHolder) holder).txtDuration.setText(strDiff);
                ((MyViewHolder) holder).tagViewBox.removeAllViews();
                // TAGS is a comma-separated string; "news,events" yields two chips labelled
                // "#news" and "#events", and the pieces are used exactly as split, with no
                // trimming.
                if (CommonFunctions.HasValue(feedInfo.getTAGS())) {
                    final String[] tags = feedInfo.getTAGS().split(",");
                    if (tags != null && tags.length > 0) {
                        for (String tag : tags) {
                            View tagView = LayoutInflater.from(mContext).inflate(R.layout.tag_view, null, false);
                            // The raw tag text is stored on the chip itself, so the click hands
                            // back the tag without the "#" prefix.
                            tagView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String tagName = view.getTag().toString();
                                    listener.onTagClicked(tagName);
                                }
                            });
                            tagView.setTag(tag);
                            TextView txtTag = (TextView) tagView.findViewById(R.id.txtTag);
                            txtTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
                            txtTag.setText("#" + tag);
                            ((MyViewHolder) holder).tagViewBox.addView(tagView);
                        }
                    }
                }
                ((MyViewHolder) holder).txtTitle.setText(feedInfo.getTITLE());
                ((MyViewHolder) holder).txtTitle.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).txtTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.showFeedDetail(feedInfo, false);
                    }
                });
                // When there is no description, the text is hidden and its listener is removed so
                // a recycled view cannot open an earlier row's post.
                if (CommonFunctions.HasValue(feedInfo.getSHORT_DESCRIPTION())) {
                    ((MyViewHolder) holder).txtShortDesc.setText(feedInfo.getSHORT_DESCRIPTION());
                    ((MyViewHolder) holder).txtShortDesc.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).txtShortDesc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.showFeedDetail(feedInfo, false);
                        }
                    });
                } else {
                    ((MyViewHolder) holder).txtShortDesc.setVisibility(View.GONE);
                    ((MyViewHolder) holder).txtShortDesc.setOnClickListener(null);
                }
                ((MyViewHolder) holder).txtLikeCount.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).txtViewCount.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).txtCommentCount.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).txtLikeCount.setText(feedInfo.getTOTAL_LIKES() + " " + (feedInfo.getTOTAL_LIKES() == 1 ? APP_Like : APP_Likes));
                ((MyViewHolder) holder).txtViewCount.setText(feedInfo.getTOTAL_VIEWS() + " " + (feedInfo.getTOTAL_VIEWS() == 1 ? APP_View : APP_Views));
                ((MyViewHolder) holder).txtCommentCount.setText(feedInfo.getTOTAL_COMMENTS() + " " + (feedInfo.getTOTAL_COMMENTS() == 1 ? APP_Comment : APP_Comments));
                ((MyViewHolder) holder).rlShareComment.setVisibility(View.GONE);
                // The counts just above use the singular label only for exactly 1, so 0 gives "0
                // Likes", 1 gives "1 Like" and 2 gives "2 Likes". A liked post draws its icon and
                // label in the plain text colour with the "Liked" label, and an unliked post uses
                // the brand colour so it reads as an action.
                if (feedInfo.isIS_LIKED()) {
                    ((MyViewHolder) holder).imgLike.setImageDrawable(GetDrawable(R.drawable.ic_like_selected, mContext.getResources().getColor(R.color.textColor)).mutate());
                    ((MyViewHolder) holder).txtLike.setText(CommonActivity.getMessage(mContext, "APP_Liked"));
                    ((MyViewHolder) holder).txtLike.setTextColor(mContext.getResources().getColor(R.color.textColor));
                } else {
                    ((MyViewHolder) holder).imgLike.setImageDrawable(GetDrawable(R.drawable.ic_like_selected, MainFragment.brandcolor).mutate());
                    ((MyViewHolder) holder).txtLike.setText(CommonActivity.getMessage(mContext, "APP_Like"));
                    ((MyViewHolder) holder).txtLike.setTextColor(MainFragment.brandcolor);
                }
                // Same scheme as the like button: the bookmarked state uses the text colour, and
                // the not-bookmarked state uses the brand colour with the "BookMark" label.
                if (feedInfo.isIS_BOOKMARKED()) {
                    ((MyViewHolder) holder).imgBookmark.setImageDrawable(GetDrawable(R.drawable.ic_bookmark_selected, mContext.getResources().getColor(R.color.textColor)).mutate());
                    ((MyViewHolder) holder).txtBookmark.setText(CommonActivity.getMessage(mContext, "APP_Bookmarked"));
                    ((MyViewHolder) holder).txtBookmark.setTextColor(mContext.getResources().getColor(R.color.textColor));
                } else {
                    ((MyViewHolder) holder).imgBookmark.setImageDrawable(GetDrawable(R.drawable.ic_bookmark_selected, MainFragment.brandcolor).mutate());
                    ((MyViewHolder) holder).txtBookmark.setText(CommonActivity.getMessage(mContext, "APP_BookMark"));
                    ((MyViewHolder) holder).txtBookmark.setTextColor(MainFragment.brandcolor);
                }
                ((MyViewHolder) holder).llLike.setTag((pos - 1));
                ((MyViewHolder) holder).llBookmark.setTag((pos - 1));
                ((MyViewHolder) holder).btnPost.setTag((pos - 1));

                ((MyViewHolder) holder).imgComment.setImageDrawable(GetDrawable(R.drawable.ic_comment_selected, MainFragment.brandcolor));
                ((MyViewHolder) holder).txtComment.setTextColor(MainFragment.brandcolor);
                ((MyViewHolder) holder).imgProfile.setTag(R.id.UserId, feedInfo.getCHAPTER_CODE());
                ((MyViewHolder) holder).imgProfile.setTag(R.id.UserName, feedInfo.getCHAPTER_NAME());
                // The avatar click reads the chapter code and name from keyed tags set just above;
                // a row without a logo gets the default profile icon directly instead of going
                // through the loader.
                if (CommonFunctions.HasValue(feedInfo.getCHAPTER_LOGO())) {
                    ((MyViewHolder) holder).imgProfile.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(feedInfo.getCHAPTER_LOGO(), ((MyViewHolder) holder).imgProfile, optionsPro, null);
                } else {
                    ((MyViewHolder) holder).imgProfile.setImageDrawable(GetDrawable(R.drawable.icon_profile));
                }
                ((MyViewHolder) holder).imgProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String strUserID = "";
                        if (view.getTag(R.id.UserId) != null)
                            strUserID = view.getTag(R.id.UserId).toString();
                        String strUserName = "";
                        if (view.getTag(R.id.UserName) != null)
                            strUserName = view.getTag(R.id.UserName).toString();
                        listener.openUserProfile(strUserID, strUserName);
                    }
                });
                // A video row shows its thumbnail image plus the play overlay, and every other row
                // loads the attachment itself.
                String imgAtch;
                if (CommonFunctions.HasValue(feedInfo.getATTACHEMNT())) {
                    ((MyViewHolder) holder).imgContent.setVisibility(View.VISIBLE);
                    // When the size is known, the view's height is fixed before loading starts, so
                    // the card does not jump when the bitmap arrives.
                    if (CommonFunctions.HasValue(feedInfo.getATTACHMENT_SIZE())) {
                        // ATTACHMENT_SIZE is "width|height"
                        String[] size = feedInfo.getATTACHMENT_SIZE().split("\\|");
                        int width = Integer.parseInt(size[0]);
                        int height = Integer.parseInt(size[1]);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((MyViewHolder) holder).imgContent.getLayoutParams();
                        // The available width is the screen width less 20 pixels, and the height
                        // is computed to keep the attachment's width-to-height ratio.
                        int resHeight = CommonFunctions.calculateImageHeight(width, height,
                                CommonFunctions.getScreenWidth((HomeScreen) mContext) - 20);
                        params.height = resHeight;
                        ((MyViewHolder) holder).imgContent.setLayoutParams(params);
                    }
                    if (CommonFunctions.HasValue(feedInfo.getATTACHMENT_TYPE()) && feedInfo.getATTACHMENT_TYPE().equalsIgnoreCase("VIDEO")) {
                        imgAtch = feedInfo.getIMAGE_THUMBNAIL_PATH();
                        ((MyViewHolder) holder).imgVideo.setVisibility(View.VISIBLE);
                    } else {
                        imgAtch = feedInfo.getATTACHEMNT();
                        ((MyViewHolder) holder).imgVideo.setVisibility(View.GONE);
                    }
                    // The completion callback reshapes the bitmap or the view once the real image
                    // is decoded.
                    imageLoader.displayImage(imgAtch, ((MyViewHolder) holder).imgContent, optionsPro, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            ((ImageView) view).getDrawable();
                            // With a known size, the view height is already fixed, so the bitmap
                            // itself is rescaled to the full screen width.
                            if (CommonFunctions.HasValue(feedInfo.getATTACHMENT_SIZE())) {
                                int screenWidth = CommonFunctions.getScreenWidth((HomeScreen) mContext);
                                Bitmap bitmap = CommonFunctions.fullWidthImage(loadedImage, screenWidth);
                                ((ImageView) view).setImageBitmap(bitmap);
                            } else {
                                // Without a stored size, the height is picked from the decoded
                                // bitmap: an 800x600 image gets 200dp, and a 600x600 or 600x800
                                // image gets 400dp, because only a width strictly greater than the
                                // height counts as landscape.
                                int width = loadedImage.getWidth();
                                int height = loadedImage.getHeight();
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                                if (width > height) {
                                    params.height = CommonFunctions.convertDpToPixel(200, mContext);
                                } else {
                                    params.height = CommonFunctions.convertDpToPixel(400, mContext);
                                }
                                view.setLayoutParams(params);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    ((MyViewHolder) holder).imgContent.setVisibility(View.GONE);
                    ((MyViewHolder) holder).imgVideo.setVisibility(View.GONE);
                }
                ((MyViewHolder) holder).imgContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same VIDEO test used while loading decides the tap: videos play
                        // through the listener, and anything else opens the detail view.
                        if (CommonFunctions.HasValue(feedInfo.getATTACHMENT_TYPE()) && feedInfo.getATTACHMENT_TYPE().equalsIgnoreCase("VIDEO")) {
                            listener.playVideo(feedInfo);
                        } else {
                            listener.showFeedDetail(feedInfo, false);
                        }
                    }
                });
                ((MyViewHolder) holder).llCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.showFeedDetail(feedInfo, false);
                    }
                });
                ((MyViewHolder) holder).llComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // True tells the detail screen that the comment button, not the post body,
                        // was tapped.
                        listener.showFeedDetail(feedInfo, true);
                    }
                });
                // The link text carries the list index in its tag, so the click handler in
                // MyViewHolder can look up the row and open ATTACHMENT_URL in a web view.
                if (CommonFunctions.HasValue(feedInfo.getATTACHMENT_URL())) {
                    ((MyViewHolder) holder).llAttachments.setVisibility(View.VISIBLE);
                    ((MyViewHolder) holder).txtAttachment.setTag((pos - 1));
                    ((MyViewHolder) holder).txtAttachment.setText(feedInfo.getATTACHMENT_URL());
                } else {
                    ((MyViewHolder) holder).llAttachments.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Sponsored card: the TITLE goes into the organisation slot with no click action,
                // the sponsor badge is shown, and the duration line shows the Sponsored label
                // instead of an age.
                final NewsFeedInfo sponsorInfo = newsFeedInfoList.get(pos - 1);
                updateFontSize(((MyViewHolder) holder));
                ((MyViewHolder) holder).txtFeedOrg.setTextColor(MainFragment.brandcolor);
                ((MyViewHolder) holder).txtFeedOrg.setText(sponsorInfo.getTITLE());
                ((MyViewHolder) holder).txtFeedOrg.setOnClickListener(null);
                ((MyViewHolder) holder).imgSponsor.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).txtDuration.setText(APP_Sponsored);

                String imgAtchSpon;
                if (CommonFunctions.HasValue(sponsorInfo.getATTACHEMNT())) {
                    ((MyViewHolder) holder).imgContent.setVisibility(View.VISIBLE);
                    // Sized and loaded exactly as the post card's attachment, including the VIDEO
                    // thumbnail choice.
                    if (CommonFunctions.HasValue(sponsorInfo.getATTACHMENT_SIZE())) {
                        String[] size = sponsorInfo.getATTACHMENT_SIZE().split("\\|");
                        int width = Integer.parseInt(size[0]);
                        int height = Integer.parseInt(size[1]);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((MyViewHolder) holder).imgContent.getLayoutParams();
                        int resHeight = CommonFunctions.calculateImageHeight(width, height,
                                CommonFunctions.getScreenWidth((HomeScreen) mContext) - 20);
                        params.height = resHeight;
                        ((MyViewHolder) holder).imgContent.setLayoutParams(params);
                    }
                    if (CommonFunctions.HasValue(sponsorInfo.getATTACHMENT_TYPE()) && sponsorInfo.getATTACHMENT_TYPE().equalsIgnoreCase("VIDEO")) {
                        imgAtchSpon = sponsorInfo.getIMAGE_THUMBNAIL_PATH();
                        ((MyViewHolder) holder).imgVideo.setVisibility(View.VISIBLE);
                    } else {
                        imgAtchSpon = sponsorInfo.getATTACHEMNT();
                        ((MyViewHolder) holder).imgVideo.setVisibility(View.GONE);
                    }
                    imageLoader.displayImage(imgAtchSpon, ((MyViewHolder) holder).imgContent, optionsPro, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            ((ImageView) view).getDrawable();
                            if (CommonFunctions.HasValue(sponsorInfo.getATTACHMENT_SIZE())) {
                                int screenWidth = CommonFunctions.getScreenWidth((HomeScreen) mContext);
                                Bitmap bitmap = CommonFunctions.fullWidthImage(loadedImage, screenWidth);
                                ((ImageView) view).setImageBitmap(bitmap);
                            } else {
                                int width = loadedImage.getWidth();
                                int height = loadedImage.getHeight();
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                                if (width > height) {
                                    params.height = CommonFunctions.convertDpToPixel(200, mContext);
                                } else {
                                    params.height = CommonFunctions.convertDpToPixel(400, mContext);
                                }
                                view.setLayoutParams(params);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    ((MyViewHolder) holder).imgContent.setVisibility(View.GONE);
                }
                ((MyViewHolder) holder).imgContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tap behaves as on a post card: a video plays, and anything else
                        // opens the detail view.
                        if (CommonFunctions.HasValue(sponsorInfo.getATTACHMENT_TYPE()) && sponsorInfo.getATTACHMENT_TYPE().equalsIgnoreCase("VIDEO")) {
                            listener.playVideo(sponsorInfo);
                        } else {
                            listener.showFeedDetail(sponsorInfo, false);
                        }
                    }
                });

                ((MyViewHolder) holder).txtTitle.setVisibility(View.GONE);
                // The sponsored title already sits in the header slot, so the title line is hidden
                // and only the description, when present, is shown.
                if (CommonFunctions.HasValue(sponsorInfo.getSHORT_DESCRIPTION())) {
                    ((MyViewHolder) holder).txtShortDesc.setText(sponsorInfo.getSHORT_DESCRIPTION());
                    ((MyViewHolder) holder).txtShortDesc.setVisibility(View.VISIBLE);
                } else {
                    ((MyViewHolder) holder).txtShortDesc.setVisibility(View.GONE);
                }


                if (CommonFunctions.HasValue(sponsorInfo.getCHAPTER_LOGO())) {
                    ((MyViewHolder) holder).imgProfile.setVisibility(View.VISIBLE);
                    // Logos whose URL contains "no-image-person" load with no listener; any other
                    // logo goes through overrideColorImage, which tints it in the brand colour if
                    // it has transparent pixels.
                    imageLoader.displayImage(sponsorInfo.getCHAPTER_LOGO(), ((MyViewHolder) holder).imgProfile, optionsPro, sponsorInfo.getCHAPTER_LOGO().contains("no-image-person") ? null : overrideColorImage);
                } else {
                    ((MyViewHolder) holder).imgProfile.setVisibility(View.GONE);
                }
                ((MyViewHolder) holder).imgProfile.setOnClickListener(null);
                ((MyViewHolder) holder).rlShareComment.setVisibility(View.GONE);
                ((MyViewHolder) holder).llLikeComment.setVisibility(View.GONE);
                ((MyViewHolder) holder).llCount.setVisibility(View.GONE);
                // The avatar click, the share bar, the like and comment bar and the count row are
                // all removed, leaving the ad without any interaction.
                break;
        }

    }

    /**
     * Loads a drawable, using the theme-aware getDrawable from Lollipop on, and tints it with
     * SRC_IN, which keeps the icon's shape from its alpha and fills it with the given colour.
     */
    public Drawable GetDrawable(int Recource, int brandcolor) {
        Drawable mDrawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDrawable = mContext.getResources().getDrawable(Recource, mContext.getTheme());
        } else {
            mDrawable = mContext.getResources().getDrawable(Recource);
        }
        mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);
        return mDrawable;
    }

    /**
     * Same lookup without a tint; it returns null when the adapter has no context.
     */
    public Drawable GetDrawable(int Recource) {
        Drawable mDrawable = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mContext != null) {
            mDrawable = mContext.getResources().getDrawable(Recource, mContext.getTheme());
        } else if (mContext != null) {
            mDrawable = mContext.getResources().getDrawable(Recource);
        }
        return mDrawable;
    }

    /**
     * A non-empty list gives its size plus 1 for the header, so 5 entries make 6 rows. An empty
     * list gives 1 (header only) while a search text is set, so the user can still clear the
     * search, and 0 otherwise.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (newsFeedInfoList.size() > 0) {
            size = newsFeedInfoList.size() + 1;
        } else if (CommonFunctions.HasValue(Search)) {
            size = 1;
        }
        return size;
    }

    /**
     * Position 0 is the header, and an entry whose POST_TYPE equals "POST" ignoring case is a post
     * card. Anything else, including a position past the end of the list, is drawn as sponsored;
     * for example [POST, AD] gives types 1, 0, 2.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == 0)
            return 1; // SEARCH HEADER
        else if (newsFeedInfoList != null && newsFeedInfoList.size() > position - 1 && newsFeedInfoList.get(position - 1).getPOST_TYPE().equalsIgnoreCase("POST"))
            return 0; // CONTENT
        else
            return 2; // SPONSOR
    }

    /**
     * Callbacks for card interactions handled outside the adapter; onBookmarkResult receives the
     * refetched post after a successful like as well as after a bookmark.
     */
    public interface ItemClickListener {
        void openUserProfile(String strUserId, String strUserName);

        void showFeedDetail(NewsFeedInfo UserNewsFeedInfo, boolean isCommentClicked);

        void playVideo(NewsFeedInfo feedInfo);

        void onTagClicked(String tagName);

        void onBookmarkResult(NewsFeedInfo feedInfo);
    }

    /**
     * Search header row; it reports both searches and clears through searchListner.
     */
    private class SearchHeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgClose;
        private ImageView imgSearch;
        private EditText et_search;
        /**
         * Set once a search has been run; while it is set, emptying the box by hand keeps the
         * close icon visible so the active search can still be cleared.
         */
        private boolean isSearched = false;

        public SearchHeaderViewHolder(View itemView) {
            super(itemView);

            et_search = (EditText) itemView.findViewById(R.id.et_search);
            imgClose = (ImageView) itemView.findViewById(R.id.imgClose);
            imgSearch = (ImageView) itemView.findViewById(R.id.imgSearch);

            // Fills the box from the adapter's search text when the holder is first created;
            // onBindViewHolder repeats this on each later bind.
            if (CommonFunctions.HasValue(Search)) {
                et_search.setText(Search);
                imgClose.setVisibility(View.VISIBLE);
            } else {
                imgClose.setVisibility(View.GONE);
            }

            imgSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PerformSearch();
                }
            });

            // Clearing resets isSearched before emptying the box, so the text watcher hides the
            // close icon. The listener then receives the now empty text with true as its second
            // argument, whereas a normal search passes false.
            imgClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isSearched = false;
                    et_search.setText("");
                    if (searchListner != null) {
                        searchListner.onSearch(et_search.getText().toString(), true);
                    }
                }
            });

            et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                    // The non-short-circuit | still gives true when the action is any one of
                    // search, done or go; each of these runs the search and consumes the event.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            | actionId == EditorInfo.IME_ACTION_DONE
                            | actionId == EditorInfo.IME_ACTION_GO) {

                        PerformSearch();
                        return true;
                    }

                    return false;
                }
            });

            et_search.setHint(MainDB.getMessage(mContext, "APP_Search"));
            // Only the step to exactly 1 character and the step to 0 change the icon, so typing
            // "a" shows the close icon, and deleting it hides the icon again only if no search has
            // been run.
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    if (arg0.toString().length() == 1) {
                        imgClose.setVisibility(View.VISIBLE);
                    } else if (arg0.toString().length() == 0) {
                        if (!isSearched)
                            imgClose.setVisibility(View.GONE);
                    }
                }
            });
        }


        /**
         * Asks twice, once with each hide flag, so the keyboard closes in either case it was
         * opened in. Focus then moves to the close icon so the text box does not take it back; any
         * exception is only printed.
         */
        void HideKeyBord() {
            try {
                InputMethodManager im = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(
                            et_search.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                    im.hideSoftInputFromWindow(
                            et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                et_search.clearFocus();
                imgClose.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * isSearched is set even when the box is empty, which only produces a toast. A non-empty
         * query is trimmed before it is passed on with false, so "  cats " is sent as "cats", and
         * the keyboard is hidden on both paths.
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
     * Holder that only looks up an ad text view; onCreateViewHolder does not create it.
     */
    public class AdUnitHolder extends RecyclerView.ViewHolder {

        public TextView txtAdUnit;

        public AdUnitHolder(View view) {
            super(view);

            txtAdUnit = (TextView) view.findViewById(R.id.txtAdUnit);
        }
    }

    /**
     * Holder for a user name, company and avatar; its font sizes are set by the second
     * updateFontSize overload.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {

        public TextView txtUserName;
        public TextView txtCompany;
        public ImageView imgProfile;

        public ProfileViewHolder(View view) {
            super(view);

            txtUserName = (TextView) view.findViewById(R.id.txtFeedUser);
            txtUserName.setTag("donotchangefont");
            txtUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            txtCompany = (TextView) view.findViewById(R.id.txtDesignation);
            txtCompany.setTag("donotchangefont");
            imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
            imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    /**
     * Card holder used for both post and sponsored rows; the listeners set here stay for the
     * holder's lifetime and read the row from the view tag set during each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtFeedOrg, txtDuration, txtTitle, txtShortDesc, txtAttachment, txtLike, txtBookmark, txtComment;
        public TextView txtLikeCount, txtViewCount, txtCommentCount;
        public LinearLayout llLike, llBookmark, llComment, llCount, llLikeComment, llAttachments;
        public EditText etComment;
        public ImageView imgLike, imgBookmark, imgComment, imgProfile, imgContent, imgVideo, imgSponsor;
        public RelativeLayout rlShareComment;
        public Button btnPost;
        public FlexboxLayout tagViewBox;

        public MyViewHolder(View view) {
            super(view);
            // The text views get the plain "donotchangefont" tag; the keyed tags written during
            // the bind are stored separately, so they do not replace it.
            rlShareComment = (RelativeLayout) view.findViewById(R.id.rlShareComment);
            tagViewBox = (FlexboxLayout) view.findViewById(R.id.tagViewBox);
            // Wrapping lets the tag chips flow onto further lines instead of staying on one row.
            tagViewBox.setFlexWrap(FlexWrap.WRAP);
            txtFeedOrg = (TextView) view.findViewById(R.id.txtFeedOrg);
            txtFeedOrg.setTag("donotchangefont");
            txtDuration = (TextView) view.findViewById(R.id.txtDuration);
            txtDuration.setTag("donotchangefont");
            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            txtTitle.setTag("donotchangefont");
            txtShortDesc = (TextView) view.findViewById(R.id.txtShortDesc);
            txtShortDesc.setTag("donotchangefont");
            txtLike = (TextView) view.findViewById(R.id.txtLike);
            txtLike.setTag("donotchangefont");
            txtBookmark = (TextView) view.findViewById(R.id.txtBookmark);
            txtBookmark.setTag("donotchangefont");
            txtComment = (TextView) view.findViewById(R.id.txtComment);
            txtComment.setTag("donotchangefont");
            // The comment label never changes per row, so it is set once here rather than on each
            // bind.
            txtComment.setText(APP_Comment);
            txtLikeCount = (TextView) view.findViewById(R.id.txtLikeCount);
            txtLikeCount.setTag("donotchangefont");
            txtViewCount = (TextView) view.findViewById(R.id.txtViewCount);
            txtViewCount.setTag("donotchangefont");
            txtCommentCount = (TextView) view.findViewById(R.id.txtCommentCount);
            txtCommentCount.setTag("donotchangefont");
            imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
            imgLike = (ImageView) view.findViewById(R.id.imgLike);
            imgBookmark = (ImageView) view.findViewById(R.id.imgBookmark);
            imgComment = (ImageView) view.findViewById(R.id.imgComment);
            imgContent = (ImageView) view.findViewById(R.id.imgContent);
            imgVideo = (ImageView) view.findViewById(R.id.imgVideo);
            imgSponsor = (ImageView) view.findViewById(R.id.imgSponsor);
            llLike = (LinearLayout) view.findViewById(R.id.llLike);
            // Bind tags the like button with the row's list index (pos - 1). The click stores that
            // index in selectedPos for the response runnable and then sends "0" to unlike an
            // already liked post or "1" to like it.
            llLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPos = (Integer) view.getTag();
                    final NewsFeedInfo feedInfo = newsFeedInfoList.get(selectedPos);
                    if (feedInfo != null) {
                        if (feedInfo.isIS_LIKED()) {
                            postLike("0", feedInfo.getPOST_ID());
                        } else {
                            postLike("1", feedInfo.getPOST_ID());
                        }
                    }
                }
            });
            llBookmark = (LinearLayout) view.findViewById(R.id.llBookmark);

            // On tablets, the bookmark content is centred within its container.
            if (CommonActivity.isTablet) {
                llBookmark.setGravity(Gravity.CENTER);
            }


            // Same flow as the like button: the row index goes into selectedPos, and "0" removes
            // an existing bookmark while "1" adds one.
            llBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPos = (Integer) view.getTag();
                    final NewsFeedInfo feedInfo = newsFeedInfoList.get(selectedPos);
                    if (feedInfo != null) {
                        if (feedInfo.isIS_BOOKMARKED()) {
                            postBookmark("0", feedInfo.getPOST_ID());
                        } else {
                            postBookmark("1", feedInfo.getPOST_ID());
                        }
                    }
                }
            });
            llLikeComment = (LinearLayout) view.findViewById(R.id.llLikeComment);
            llAttachments = (LinearLayout) view.findViewById(R.id.llAttachments);
            txtAttachment = (TextView) view.findViewById(R.id.txtAttachment);
            // Uses the row index from the tag set by bind rather than selectedPos, since opening a
            // link needs no later response.
            txtAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    final NewsFeedInfo feedInfo = newsFeedInfoList.get(pos);
                    if (feedInfo != null) {
                        ((BaseActivity) mContext).openURLInWebView(feedInfo.getATTACHMENT_URL(), "");
                    }
                }
            });
            llComment = (LinearLayout) view.findViewById(R.id.llComment);
            llCount = (LinearLayout) view.findViewById(R.id.llCount);
            // The comment hint is the localized "Share Comment" text; this box sits in
            // rlShareComment, which both bind cases hide.
            etComment = (EditText) view.findViewById(R.id.etComment);
            etComment.setHint(CommonActivity.getMessage(mContext, "APP_Share_Comment"));
            btnPost = (Button) view.findViewById(R.id.btnPost);
            // Only styled when the layout contains the button; it starts enabled with the
            // brand-coloured background.
            if (btnPost != null) {
                SetBackground(true, btnPost);
            }
            GetDrawable(R.drawable.ic_sponsored, mContext.getResources().getColor(R.color.feed_duration_color));
        }
    }

    /**
     * Enabled views get a brand-coloured rounded rectangle and disabled ones a grey one, both with
     * 5dp corners, and the enabled state is set to match. API 16 and later use setBackground, and
     * older versions the deprecated setBackgroundDrawable.
     */
    private void SetBackground(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();

        gdDefault.setColor(isEnabled ? MainFragment.brandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, mContext));
        if (android.os.Build.VERSION.SDK_INT >= 16)
            v.setBackground(gdDefault);
        else
            v.setBackgroundDrawable(gdDefault);
        v.setEnabled(isEnabled);
    }

    /**
     * Wraps a response runnable so that it runs with selectedPos set back to the row it was sent
     * for, even when another request was sent meanwhile.
     */
    private RunnableResponce forRow(RunnableResponce response) {
        // Captured when the request is built, which for like and bookmark is right after the click
        // handler has set selectedPos, so each response is tied to the row that was tapped.
        final int pos = selectedPos;
        return RunnableResponce.after(() -> selectedPos = pos, response);
    }

    private void postComment(FeedInfo feedInfo, String strComment) {
        WSResponce Ws = new WSResponce(mContext);
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord",
                "", forRow(runComment), WSResponce.METHOD_POST);
        String param = CommonFunctions.getFeedCommentParam(feedInfo.getFEED_PAGE_ID(), feedInfo.getPOST_ID(),
                feedInfo.getPOST_ID(), "", strComment, "", "", "", MainDB.GetUserID(), "COMMENT");
        String requestBody = CommonFunctions.getRequestBody(mContext
                .getString(R.string.GetNewsFeedPostDetails), "", "", param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        Ws.AddRequest(wrSession);
        Ws.Start();
    }

    /**
     * Without a stored user ID, no request is sent and the login screen is opened instead.
     * Otherwise, a like or unlike for POST_ID is posted to InsertUpdateRecord, and runLike handles
     * the reply for the captured row.
     */
    private void postLike(String isLike, String POST_ID) {
        if (CommonFunctions.HasValue(MainDB.GetUserID())) {
            WSResponce Ws = new WSResponce(mContext);
            WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord",
                    "", forRow(runLike), WSResponce.METHOD_POST);
            String param = CommonFunctions.getNewFeedLikeParam(POST_ID, MainDB.GetUserID(), isLike);
            String requestBody = CommonFunctions.getRequestBody(mContext
                    .getString(R.string.GetNewsFeedPostLike), "", "", param);
            wrSession.AddParameters("request body", requestBody);
            wrSession.SetUploadJsonResponce(true);
            Ws.AddRequest(wrSession);
            Ws.Start();
        } else {
            ((BaseActivity) mContext).startLoginActivityForResult();
        }
    }

    /**
     * Same flow as postLike: a login is required, the request goes to the same endpoint with the
     * same request-name resource, and the bookmark parameter string carries the "0" or "1".
     */
    private void postBookmark(String isBookmark, String POST_ID) {
        if (CommonFunctions.HasValue(MainDB.GetUserID())) {
            WSResponce Ws = new WSResponce(mContext);
            WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord",
                    "", forRow(runBookmark), WSResponce.METHOD_POST);
            String param = CommonFunctions.getNewFeedBookMarkParam(POST_ID, MainDB.GetUserID(), isBookmark);
            String requestBody = CommonFunctions.getRequestBody(mContext
                    .getString(R.string.GetNewsFeedPostLike), "", "", param);
            wrSession.AddParameters("request body", requestBody);
            wrSession.SetUploadJsonResponce(true);
            Ws.AddRequest(wrSession);
            Ws.Start();
        } else {
            ((BaseActivity) mContext).startLoginActivityForResult();
        }
    }

    private RunnableResponce runComment = new RunnableResponce() {

        @Override
        public void run() {

            if (CommonFunctions.HasValue(Response)) {
                String strError = CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE");
                if (strError.equalsIgnoreCase("success")) {
                    NewsFeedInfo feedInfo = newsFeedInfoList.get(selectedPos);
                    int totalComments = feedInfo.getTOTAL_COMMENTS();
                    totalComments = totalComments + 1;
                    feedInfo.setTOTAL_COMMENTS(totalComments);
                    newsFeedInfoList.set(selectedPos, feedInfo);
                    notifyDataSetChanged();
                } else {
                    ((BaseActivity) mContext).ShowAlert(CommonActivity.getMessage(mContext, "APP_Comment_Fail"));
                }
            }
            selectedPos = -1;
        }
    };
    /**
     * Success means the ERROR_MESSAGE field equals "success" ignoring case. The liked flag then
     * flips and the count moves with it, so a liked post with 5 likes becomes unliked with 4, and
     * a failure changes nothing and shows no alert.
     */
    private RunnableResponce runLike = new RunnableResponce() {

        @Override
        public void run() {

            if (CommonFunctions.HasValue(Response)) {
                String strError = CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE");
                if (strError.equalsIgnoreCase("success")) {
                    NewsFeedInfo feedInfo = newsFeedInfoList.get(selectedPos);
                    if (feedInfo.isIS_LIKED()) {
                        feedInfo.setIS_LIKED(false);
                        int totalLikes = feedInfo.getTOTAL_LIKES();
                        totalLikes = totalLikes - 1;
                        feedInfo.setTOTAL_LIKES(totalLikes);
                    } else {
                        feedInfo.setIS_LIKED(true);
                        int totalLikes = feedInfo.getTOTAL_LIKES();
                        totalLikes = totalLikes + 1;
                        feedInfo.setTOTAL_LIKES(totalLikes);
                    }
                    // Redraws from the locally changed entry first, then refetches the post from
                    // the server so the stored copy and the listener get the server's version.
                    newsFeedInfoList.set(selectedPos, feedInfo);
                    notifyDataSetChanged();
                    getNewsFeedPosts(feedInfo.getPOST_ID(), feedInfo.getCHAPTER_CODE());
                }
            }
            // Reset whether or not the request succeeded.
            selectedPos = -1;
        }
    };
    /**
     * On success the bookmark flag flips with no count to adjust; on failure the user sees the
     * bookmark failure alert instead.
     */
    private RunnableResponce runBookmark = new RunnableResponce() {

        @Override
        public void run() {

            if (CommonFunctions.HasValue(Response)) {
                String strError = CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE");
                if (strError.equalsIgnoreCase("success")) {
                    NewsFeedInfo feedInfo = newsFeedInfoList.get(selectedPos);
                    if (feedInfo.isIS_BOOKMARKED()) {
                        feedInfo.setIS_BOOKMARKED(false);
                    } else {
                        feedInfo.setIS_BOOKMARKED(true);
                    }
                    newsFeedInfoList.set(selectedPos, feedInfo);
                    notifyDataSetChanged();
                    getNewsFeedPosts(feedInfo.getPOST_ID(), feedInfo.getCHAPTER_CODE());
                } else {
                    ((BaseActivity) mContext).ShowAlert(CommonActivity.getMessage(mContext, "APP_Bookmark_Fail"));
                }
            }
            selectedPos = -1;
        }
    };

    // tints the loaded image with the brand color when it contains transparent pixels
    public ImageLoadingListener overrideColorImage = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            try {
                if (bitmap != null) {
                    boolean hasalpha = false;
                    imgloop:
                    for (int x = 0; x < bitmap.getWidth(); x++) {
                        for (int y = 0; y < bitmap.getHeight(); y++) {
                            if (bitmap.getPixel(x, y) == Color.TRANSPARENT) {
                                hasalpha = true;
                                break imgloop;
                            }
                        }
                    }
                    BitmapDrawable mDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                    if (hasalpha) {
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
     * Fetches one post through GetData, filtered by its POST_ID. The chapter code is passed only
     * when CommonFunctions.HasDoubleValue accepts it and is an empty string otherwise, and the
     * request does not go through forRow, so the reply does not depend on selectedPos.
     */
    private void getNewsFeedPosts(String POST_ID, String CHAPTER_CODE) {
        WSRequest req = new WSRequest(Constants.WSUrl + "/GetData",
                "", runNewsFeed, WSResponce.METHOD_POST);

        String search = "POST_ID=" + POST_ID;

        WSResponce wsResponce = new WSResponce(mContext);
        String param = CommonFunctions.getNewsFeedPostParam(CommonFunctions.HasDoubleValue(CHAPTER_CODE)
                ? CHAPTER_CODE : "", "");
        String requestBody = CommonFunctions.getRequestBody(mContext
                .getString(R.string.GetNewsFeedPosts), search, param, "1", "20");
        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);
        wsResponce.AddRequest(req);
        wsResponce.Start();
    }

    //when a selected feed is liked or bookmarked, then update up to posts list and show the updated list item
    private RunnableResponce runNewsFeed = new RunnableResponce() {

        @Override
        public void run() {
            // Any response text containing "ERROR_MESSAGE" is treated as a failure and ignored.
            // Otherwise, the first parsed post replaces the stored copy in NewsFeedDB, which is
            // closed right away, and is then handed to onBookmarkResult.
            if (CommonFunctions.HasValue(Response)) {
                if (!Response.contains("ERROR_MESSAGE")) {
                    NewsFeedPostParser parser = new NewsFeedPostParser(Response);
                    ArrayList<NewsFeedInfo> feedListTemp = (ArrayList<NewsFeedInfo>) parser.GetList();
                    if (feedListTemp != null && feedListTemp.size() > 0) {
                        NewsFeedInfo feedInfo = feedListTemp.get(0);
                        NewsFeedDB newsFeedDB = new NewsFeedDB(mContext);
                        newsFeedDB.updateNewsPost(feedInfo);
                        newsFeedDB.close();
                        listener.onBookmarkResult(feedInfo);
                    }
                }
            }
        }
    };

}
