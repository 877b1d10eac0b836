/*
 * Shows one feed post passed in the launching intent, with its like and comment counts, its images
 * and a threaded list of comments, and lets the user like the post or a comment, add a comment or
 * reply to one. onCreate binds the views and calls showData, which fills the post header and then
 * fetches the comments; the startDrawing callback parses them into feedComments and showComments
 * rebuilds the rows, placing each top-level comment followed by the replies under it. Posting a
 * comment or reply is answered by the run callback and a like by runLike; on success both clear
 * feedComments and call showData again, so the screen is redrawn and the comments are refetched
 * from the server. feedInfo, feedComments and LIKE_POST_ID are shared between these request
 * builders and callbacks.
 */
package com.fenvario.mobile.Connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.FeedCommentInfo;
import com.fenvario.mobile.bean.FeedInfo;
import com.fenvario.mobile.parser.FeedCommentsParser;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.CommonActivity;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.ImgLoader;
import com.fenvario.mobile.utility.MainFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FeedDetailActivity extends BaseActivity {
    private static final String TAG = FeedDetailActivity.class.getSimpleName();
    /**
     * Post shown on this screen; every other piece of screen state is drawn from it or from the
     * server's comment list for it.
     */
    private FeedInfo feedInfo;
    public TextView txtUserName;
    public TextView txtContent;
    public TextView txtContent2;
    public TextView txtDuration;
    public ImageView imgProfile;
    public ImageView imgLike;
    public ImageView imgComment;
    public ImageView imgContent;
    /**
     * Flat list of all comments and replies returned for the post, in server order; replaced on
     * each fetch and searched by getCommentInfo and getMainParentInfo.
     */
    private ArrayList<FeedCommentInfo> feedComments;
    /**
     * Top-level comments only, those whose MAIN_POST_ID equals PARENT_POST_ID; rebuilt by
     * showComments on every redraw.
     */
    private ArrayList<FeedCommentInfo> feedCommentsParents;
    public LinearLayout llLike;
    public LinearLayout llCommentContent;
    public TextView txtLike;
    public TextView txtComment;
    public TextView txtLikeCount;
    public TextView txtCommentCount;
    private EditText etComment;
    public Button btnPost;


    private ImgLoader imageLoader = ImgLoader.getInstance();
    private DisplayImageOptions optionsPro;
    /**
     * Maps a top-level comment's POST_ID to the replies found beneath it at any depth, in the
     * order they appear in feedComments.
     */
    private HashMap<String, ArrayList<FeedCommentInfo>> mapChildComments = new HashMap<String, ArrayList<FeedCommentInfo>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);
        // Image options shared by the post avatar, the attachment and the comment avatars: memory
        // cache only, the profile icon for empty or failed loads, and RGB_565 bitmaps, which take
        // two bytes per pixel instead of four.
        optionsPro = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).showImageForEmptyUri(GetDrawable(R.drawable.icon_profile)).showImageOnFail(GetDrawable(R.drawable.icon_profile)).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        GetDrawable(R.drawable.icon_profile).setColorFilter(null);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The post arrives as a Serializable under "feed_detail"; without it feedInfo stays
            // null and showData draws nothing and requests no comments.
            if (bundle.containsKey("feed_detail")) {
                feedInfo = (FeedInfo) bundle.getSerializable("feed_detail");
            }
        }


        changeFontSize(this);
        setHeader(getMessage(this, "APP_Feed_Detail"));
        findViewById(R.id.llBackButton).setVisibility(View.VISIBLE);
        findViewById(R.id.llBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtUserName = (TextView) findViewById(R.id.txtFeedUser);
        // Sizes are offsets from the shared Constants.FontSize: with a base of 14sp the user name
        // is 16sp, the duration and action labels 12sp and the body and count texts 14sp.
        txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        txtDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        txtContent = (TextView) findViewById(R.id.txtContent);
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        txtLike = (TextView) findViewById(R.id.txtLike);
        txtLike.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        txtLike.setText(getMessage(this, "APP_Like"));
        txtComment = (TextView) findViewById(R.id.txtComment);
        txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        txtComment.setText(getMessage(this, "APP_Comment"));
        txtLikeCount = (TextView) findViewById(R.id.txtLikeCount);
        txtLikeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        txtCommentCount = (TextView) findViewById(R.id.txtCommentCount);
        txtCommentCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        txtContent2 = (TextView) findViewById(R.id.txtContent2);
        txtContent2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        llCommentContent = (LinearLayout) findViewById(R.id.llCommentContent);
        llLike = (LinearLayout) findViewById(R.id.llLike);
        // The like row and the post button share clickListener, which tells them apart by view
        // identity.
        llLike.setOnClickListener(clickListener);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgLike = (ImageView) findViewById(R.id.imgLike);
        imgComment = (ImageView) findViewById(R.id.imgComment);
        imgContent = (ImageView) findViewById(R.id.imgContent);
        etComment = (EditText) findViewById(R.id.etComment);
        etComment.setHint(getMessage(this, "APP_Share_Comment"));
        btnPost = (Button) findViewById(R.id.btnPost);
        if (btnPost != null) {
            // Passing true both paints the button in the brand color and enables it.
            SetBackground(true, btnPost);
        }
        btnPost.setOnClickListener(clickListener);

        // Draws the post and starts the first comment fetch.
        showData();
    }

    /**
     * Sends a top-level comment on the post: the main and parent ids are both the post's POST_ID,
     * which is what makes showComments treat the result as top-level. The answer is handled by
     * run.
     */
    private void postComment() {
        WSResponce Ws = new WSResponce(this);
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", run, WSResponce.METHOD_POST);
        String param = CommonFunctions.getFeedCommentParam(feedInfo.getFEED_PAGE_ID(), feedInfo.getPOST_ID(), feedInfo.getPOST_ID(), "", etComment.getText().toString(), "", "", "", GetUserID(), "COMMENT");
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetFeedPostComments), "", "", param);

        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        Ws.AddRequest(wrSession);
        Ws.Start();
    }

    /**
     * Sends a reply to a comment. If the target is a COMMENT the reply's parent is that comment;
     * if the target is itself a reply, the new reply takes the target's parent, so replying to a
     * reply filed under C1 files the new text under C1 as well. The main id comes from the target,
     * and run handles the answer as for comments.
     */
    private void postReply(FeedCommentInfo feedCommentInfo, String strReply) {
        WSResponce Ws = new WSResponce(this);
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", run, WSResponce.METHOD_POST);
        String param = CommonFunctions.getFeedCommentParam(feedInfo.getFEED_PAGE_ID(), feedCommentInfo.getMAIN_POST_ID(), feedCommentInfo.getPOST_TYPE().equalsIgnoreCase("COMMENT") ? feedCommentInfo.getPOST_ID() : feedCommentInfo.getPARENT_POST_ID(), "", strReply, "", "", "", GetUserID(), "REPLY");

        String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetFeedPostComments), "", "", param);

        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        Ws.AddRequest(wrSession);
        Ws.Start();
    }

    /**
     * Sends a like ("1") or unlike ("0") for POST_ID, which may be the feed post or any comment.
     */
    private void postLike(String isLike, String POST_ID) {
        WSResponce Ws = new WSResponce(this);
        WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "",
                RunnableResponce.after(() -> LIKE_POST_ID = POST_ID, runLike), WSResponce.METHOD_POST);
        String param = CommonFunctions.getNewFeedLikeParam(POST_ID, GetUserID(), isLike);
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetFeedPostLike), "", "", param);
        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        Ws.AddRequest(wrSession);
        Ws.Start();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == btnPost) {
                // Blank or whitespace-only text sends nothing.
                if (CommonFunctions.HasValue(etComment.getText().toString().trim())) {
                    postComment();
                }
            } else if (v == llLike) {
                // The request asks for the opposite of the current state; feedInfo itself changes
                // only when runLike sees a success.
                if (feedInfo.isIS_LIKED()) {
                    postLike("0", feedInfo.getPOST_ID());
                } else {
                    postLike("1", feedInfo.getPOST_ID());
                }
            }
        }
    };
    /**
     * Handles the result of both postComment and postReply. An empty response does nothing; a
     * success shows a toast, clears the comment box, adds one to the comment total and redraws
     * through showData, which also refetches the comments; any other ERROR_MESSAGE shows the
     * failure alert and keeps the typed text.
     */
    RunnableResponce run = new RunnableResponce() {

        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                if (CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE").equalsIgnoreCase("success")) {
                    Toast.makeText(FeedDetailActivity.this, CommonActivity.getMessage(FeedDetailActivity.this, "APP_Comment_Success"), Toast.LENGTH_SHORT).show();
                    if (feedComments != null) {
                        feedComments.clear();
                    }
                    if (etComment != null) {
                        etComment.setText("");
                    }
                    // The total is raised locally rather than read back, so a posted reply also
                    // counts toward TOTAL_COMMENTS.
                    feedInfo.setTOTAL_COMMENTS(feedInfo.getTOTAL_COMMENTS() + 1);
                    showData();
                } else {
                    ShowAlert(CommonActivity.getMessage(FeedDetailActivity.this, "APP_Comment_Fail"));
                }
            }
        }
    };

    /**
     * Id of the post or comment whose like request was answered; set through the postLike callback
     * and reset to null at the end of each runLike.
     */
    private String LIKE_POST_ID;
    /**
     * On success clears the cached comments and redraws. The post's own like flag and total change
     * only when LIKE_POST_ID matches its POST_ID, so liking a comment leaves the header count
     * alone and the comment's new state comes back with the refetched list.
     */
    private RunnableResponce runLike = new RunnableResponce() {

        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                if (CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE").equalsIgnoreCase("success")) {
                    if (feedComments != null) {
                        feedComments.clear();
                    }
                    if (feedInfo.getPOST_ID().equalsIgnoreCase(LIKE_POST_ID)) {
                        if (feedInfo.isIS_LIKED()) {
                            feedInfo.setIS_LIKED(false);
                            feedInfo.setTOTAL_LIKES(feedInfo.getTOTAL_LIKES() - 1);
                        } else {
                            feedInfo.setIS_LIKED(true);
                            feedInfo.setTOTAL_LIKES(feedInfo.getTOTAL_LIKES() + 1);
                        }
                    }
                    showData();
                }
            }
            // The reset happens on every outcome, including an empty or unsuccessful response.
            LIKE_POST_ID = null;
        }
    };

    /**
     * Fills the post header from feedInfo and ends by requesting the comment list, so each redraw
     * also refetches comments. Does nothing when feedInfo is null.
     */
    private void showData() {
        if (feedInfo != null) {
            txtUserName.setText(feedInfo.getUSER_NAME());

            // CREATED_ON is parsed with a date-time pattern that has no zone and turned into a
            // relative age against the current time.
            Date dateCreated = CommonFunctions.convertStringToLocalDate("yyyy-MM-dd'T'HH:mm:ss", feedInfo.getCREATED_ON());
            Date dateCurrent = new Date();
            String strDiff = CommonFunctions.dateBetween(dateCreated, dateCurrent, true);
            txtDuration.setText(strDiff);
            txtContent2.setText(feedInfo.getCAPTION());
            txtContent.setText(feedInfo.getMESSAGE());

            if (feedInfo.getTOTAL_LIKES() > 0) {
                txtLikeCount.setVisibility(View.VISIBLE);
                // Counts take the singular label for exactly 1 and the plural for 2 or more: 1
                // gives "1 " plus APP_Like, 3 gives "3 " plus APP_Likes; zero hides the label.
                txtLikeCount.setText(feedInfo.getTOTAL_LIKES() + " " + getMessage(this, feedInfo.getTOTAL_LIKES() > 1 ? "APP_Likes" : "APP_Like"));
            } else {
                txtLikeCount.setVisibility(View.GONE);
            }
            if (feedInfo.getTOTAL_COMMENTS() > 0) {
                txtCommentCount.setVisibility(View.VISIBLE);
                txtCommentCount.setText(feedInfo.getTOTAL_COMMENTS() + " " + getMessage(this, feedInfo.getTOTAL_COMMENTS() > 1 ? "APP_Comments" : "APP_Comment"));
            } else {
                txtCommentCount.setVisibility(View.GONE);
            }

            // Both like icons are tinted with the brand color; only the selected variant marks a
            // liked post.
            if (feedInfo.isIS_LIKED()) {
                imgLike.setImageDrawable(GetDrawable(R.drawable.ic_like_selected, MainFragment.brandcolor));
            } else {
                imgLike.setImageDrawable(GetDrawable(R.drawable.ic_like, MainFragment.brandcolor));
            }

            imgComment.setImageDrawable(GetDrawable(R.drawable.ic_comment, MainFragment.brandcolor));

            if (CommonFunctions.HasValue(feedInfo.getUSER_PICTURE())) {

                // Pictures whose URL contains "no-image-person" load without a listener; other
                // pictures go through overrideColorImage.
                imageLoader.displayImage(feedInfo.getUSER_PICTURE(), imgProfile, optionsPro, feedInfo.getUSER_PICTURE().contains("no-image-person") ? null : overrideColorImage);
            } else {
                imgProfile.setImageDrawable(GetDrawable(R.drawable.icon_profile));
            }

            // The attachment view is resized once its bitmap arrives so the height follows the
            // image's orientation.
            if (CommonFunctions.HasValue(feedInfo.getATTACHEMNT())) {

                imageLoader.displayImage(feedInfo.getATTACHEMNT(), imgContent, optionsPro, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ImageView imageView = (ImageView) view;
                        Drawable drawable = imageView.getDrawable();


                        drawable.getBounds();
                        int width = loadedImage.getWidth();
                        int height = loadedImage.getHeight();

                        // The cast requires imgContent to sit inside a RelativeLayout.
                        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // and set the height

                        if (width > height) {
                            // Landscape images get 200dp of height; square and portrait ones get
                            // 400dp, so an 800x600 bitmap gets 200dp and a 600x600 one gets 400dp.
                            relativeParams.height = CommonFunctions.convertDpToPixel(200, FeedDetailActivity.this);
                        } else {
                            relativeParams.height = CommonFunctions.convertDpToPixel(400, FeedDetailActivity.this);
                        }
                        view.setLayoutParams(relativeParams);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                // Without an attachment the content view shows the profile placeholder.
                imgContent.setImageDrawable(GetDrawable(R.drawable.icon_profile));
            }

            getCommentsData(feedInfo.getPOST_ID());

        }
    }

    /**
     * Requests every comment and reply for POST_ID from the GetData endpoint; the answer is
     * handled by startDrawing.
     */
    public void getCommentsData(String POST_ID) {

        WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "", startDrawing, WSResponce.METHOD_POST);
        WSResponce wsResponce = new WSResponce(this);
        String param = CommonFunctions.getFeedCommentPostParam(POST_ID);

        String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetFeedPostComments,this), "", param);
        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);
        wsResponce.AddRequest(req);
        wsResponce.Start();


    }

    /**
     * Parses a comment response into feedComments and redraws the list. A response that contains
     * ERROR_MESSAGE is not parsed, so the rows on screen stay as they were; exceptions are logged
     * and dropped.
     */
    private RunnableResponce startDrawing = new RunnableResponce() {

        @Override
        public void run() {
            try {
                if (CommonFunctions.HasValue(Response)) {

                    if (!Response.contains("ERROR_MESSAGE")) {
                        FeedCommentsParser parser = new FeedCommentsParser(Response);

                        feedComments = (ArrayList) parser.GetList();

                        showComments();
                    }

                }
                // The shared Response field is emptied after each handled answer.
                Response = "";

            } catch (Exception e) {
                AndroidLog.e(TAG, e.getMessage() + "");
            }
        }
    };

    /**
     * Rebuilds the comment rows from feedComments in two passes: the first splits top-level
     * comments from replies and groups each reply under its top-level ancestor, the second adds
     * each top-level row followed by its replies. With a null or empty list nothing is cleared, so
     * earlier rows remain.
     */
    private void showComments() {

        if (feedComments != null && feedComments.size() > 0) {
            llCommentContent.removeAllViews();
            if (feedCommentsParents == null) {
                feedCommentsParents = new ArrayList<FeedCommentInfo>();
            } else {
                feedCommentsParents.clear();
            }

            mapChildComments.clear();

            for (int i = 0; i < feedComments.size(); i++) {

                FeedCommentInfo feedCommentInfo = feedComments.get(i);

                // A comment is top-level when its parent is the main post itself.
                if (feedCommentInfo.getMAIN_POST_ID().equalsIgnoreCase(feedCommentInfo.getPARENT_POST_ID())) {
                    feedCommentsParents.add(feedCommentInfo);
                } else {
                    // Replies are grouped under their top-level comment
                    FeedCommentInfo mainCommentInfo = getMainParentInfo(feedCommentInfo.getPOST_ID());
                    // Replies whose chain of parents does not reach a top-level comment in this
                    // list are left out.
                    if (mainCommentInfo == null) {
                        continue;
                    }
                    ArrayList<FeedCommentInfo> arrayList = mapChildComments.get(mainCommentInfo.getPOST_ID());
                    // The first reply under a top-level comment creates its list; later ones
                    // append in server order.
                    if (arrayList == null) {
                        arrayList = new ArrayList<FeedCommentInfo>();
                    }
                    arrayList.add(feedCommentInfo);
                    mapChildComments.put(mainCommentInfo.getPOST_ID(), arrayList);

                }
            }

            for (int i = 0; i < feedCommentsParents.size(); i++) {
                FeedCommentInfo feedCommentInfo = feedCommentsParents.get(i);
                addCommentView(feedCommentInfo);

                showChildComment(feedCommentInfo);


            }

        }

    }

    /**
     * Adds rows for the replies grouped under this top-level comment, in the order they were
     * collected; a comment with no replies adds nothing.
     */
    private void showChildComment(FeedCommentInfo feedCommentInfo) {

        if (mapChildComments.containsKey(feedCommentInfo.getPOST_ID())) {
            ArrayList<FeedCommentInfo> alChild = mapChildComments.get(feedCommentInfo.getPOST_ID());
            if (alChild != null && alChild.size() > 0) {
                for (int j = 0; j < alChild.size(); j++) {
                    FeedCommentInfo child = alChild.get(j);
                    addCommentView(child);
                }
            }
        }

    }

    /**
     * Inflates one comment row, fills it and appends it to llCommentContent; rows appear in call
     * order, which is how showComments places replies right after their comment.
     */
    private void addCommentView(final FeedCommentInfo feedCommentInfo) {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.comments_list_layout, null, false);

        ImageView imgUser = (ImageView) view.findViewById(R.id.imgUser);
        LinearLayout llCommentMain = ((LinearLayout) view.findViewById(R.id.llCommentMain));
        // Replies are indented 50dp on the left, with a 3px right margin, to set them under their
        // comment.
        if (!feedCommentInfo.getMAIN_POST_ID().equalsIgnoreCase(feedCommentInfo.getPARENT_POST_ID())) {

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llCommentMain.getLayoutParams();
            layoutParams.setMargins(CommonFunctions.convertDpToPixel(50, this), 0, 3, 0);
            llCommentMain.setLayoutParams(layoutParams);

        }
        if (CommonFunctions.HasValue(feedCommentInfo.getUSER_PICTURE())) {

            imageLoader.displayImage(feedCommentInfo.getUSER_PICTURE(), imgUser, optionsPro, feedCommentInfo.getUSER_PICTURE().contains("no-image-person") ? null : overrideColorImage);
        } else {
            imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));
        }

        TextView txtUserName = ((TextView) view.findViewById(R.id.tvUserName));
        txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
        txtUserName.setText(feedCommentInfo.getUSER_NAME());
        TextView tvLikeCount = (TextView) view.findViewById(R.id.tvLikeCount);
        tvLikeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        // With no likes the count view keeps the text from its layout.
        if (feedCommentInfo.getTOTAL_LIKES() > 0) {

            String suffix = getMessage(this, feedCommentInfo.getTOTAL_LIKES() > 1 ? "APP_Likes" : "APP_Like");
            tvLikeCount.setText(feedCommentInfo.getTOTAL_LIKES() + " " + suffix);
        }
        TextView tvComment = ((TextView) view.findViewById(R.id.tvComment));
        tvComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        tvComment.setText(feedCommentInfo.getCAPTION());
        TextView tvCommentTime = ((TextView) view.findViewById(R.id.tvCommentTime));
        tvCommentTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        Date dateCreated = CommonFunctions.convertStringToLocalDate("yyyy-MM-dd'T'HH:mm:ss", feedCommentInfo.getCREATED_ON());
        Date dateCurrent = new Date();
        String strDiff = CommonFunctions.dateBetween(dateCreated, dateCurrent, false);
        tvCommentTime.setText(strDiff);
        TextView tvLike = ((TextView) view.findViewById(R.id.tvLike));
        tvLike.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        tvLike.setText(getMessage(this, "APP_Like"));

        // The like label is brand-colored while the comment is liked, the default text color
        // otherwise.
        if (feedCommentInfo.isIS_LIKED()) {
            tvLike.setTextColor(MainFragment.brandcolor);
        } else {
            tvLike.setTextColor(getResources().getColor(R.color.textColor));
        }
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking a comment uses the same postLike path as the post; the direction is
                // chosen from the comment's state as last fetched.
                if (feedCommentInfo.isIS_LIKED()) {
                    postLike("0", feedCommentInfo.getPOST_ID());
                } else {
                    postLike("1", feedCommentInfo.getPOST_ID());
                }
            }
        });
        TextView tvReply = ((TextView) view.findViewById(R.id.tvReply));
        tvReply.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        tvReply.setText(getMessage(this, "APP_Reply"));
        // Each row's reply button and reply box carry the same POST_ID tag, which links the two.
        tvReply.setTag(feedCommentInfo.getPOST_ID());

        tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the rows in llCommentContent to find the reply box tagged with this
                // POST_ID, focuses it and asks for the soft keyboard; the search stops at the
                // first match.
                String postID = v.getTag().toString();

                if (llCommentContent != null && llCommentContent.getChildCount() > 0) {
                    for (int i = 0; i < llCommentContent.getChildCount(); i++) {
                        EditText etReply = (EditText) llCommentContent.getChildAt(i).findViewById(R.id.etReply);
                        String strPostID = etReply.getTag().toString();
                        if (postID.equalsIgnoreCase(strPostID)) {
                            etReply.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etReply, InputMethodManager.SHOW_IMPLICIT);
                            break;
                        }
                    }

                }

            }
        });


        EditText etReply = (EditText) view.findViewById(R.id.etReply);
        etReply.setHint(getMessage(this, "APP_WriteReply"));
        etReply.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        etReply.setTag(feedCommentInfo.getPOST_ID());
        etReply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action sends the reply; returning true consumes it, while other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String strPostId = v.getTag().toString();
                    if (CommonFunctions.HasValue(v.getText().toString().trim())) {
                        // The target comment is looked up again by the tag in the current
                        // feedComments.
                        FeedCommentInfo commentInfo = getCommentInfo(strPostId);
                        postReply(commentInfo, v.getText().toString().trim());
                    }

                    return true;
                }
                return false;
            }
        });

        // Rounded background for the comment bubble.
        SetBackgroundRounded(view.findViewById(R.id.llContent));
        llCommentContent.addView(view);


    }

    /**
     * Paints a button with 5dp corners, brand color when enabled and grey when disabled, and sets
     * its enabled state to match.
     */
    private void SetBackground(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(isEnabled ? MainFragment.brandcolor : Color.parseColor("#999999"));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));
        // setBackground exists from API 16; older devices take the older setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }
        v.setEnabled(isEnabled);

    }

    /**
     * Same rounded shape in the feed list background color, leaving the enabled state untouched.
     */
    private void SetBackgroundRounded(View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(getResources().getColor(R.color.feed_list_bg));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, this));
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }

    }

    /**
     * Linear, case-insensitive search for a comment by POST_ID, returning the first match, or null
     * when there is no match or no list.
     */
    private FeedCommentInfo getCommentInfo(String POST_ID) {

        if (feedComments != null) {
            FeedCommentInfo feedCommentInfo = null;
            for (int i = 0; i < feedComments.size(); i++) {
                if (feedComments.get(i).getPOST_ID().equalsIgnoreCase(POST_ID)) {
                    feedCommentInfo = feedComments.get(i);
                    break;
                }
            }
            return feedCommentInfo;
        }
        return null;
    }

    /**
     * Finds the top-level comment a reply belongs to by climbing parent links. With top-level C1,
     * reply R1 whose parent is C1 and R2 whose parent is R1, the call for R2 finds R1, which is
     * not top-level, so it recurses on R1, finds C1 and returns it. Returns null when a parent is
     * not in the list.
     */
    private FeedCommentInfo getMainParentInfo(String POST_ID) {

        if (feedComments != null) {
            FeedCommentInfo feedCommentInfo = getCommentInfo(POST_ID);
            FeedCommentInfo feedParentInfo = null;
            for (int i = 0; i < feedComments.size(); i++) {

                // Compares this comment's parent id against each entry; the first entry with that
                // id ends the loop.
                if (feedCommentInfo.getPARENT_POST_ID().equalsIgnoreCase(feedComments.get(i).getPOST_ID())) {
                    if (feedComments.get(i).getPARENT_POST_ID().equalsIgnoreCase(feedComments.get(i).getMAIN_POST_ID())) {
                        feedParentInfo = feedComments.get(i);
                    } else {
                        feedParentInfo = getMainParentInfo(feedComments.get(i).getPOST_ID());
                    }
                    break;
                }
            }


            return feedParentInfo;
        }
        return null;
    }


}
