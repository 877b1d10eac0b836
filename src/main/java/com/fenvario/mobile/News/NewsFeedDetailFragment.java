/*
 * Shows one news-feed post in full and lets a signed-in user like it, bookmark it, comment on it
 * and reply to its comments. onCreateView reads the arguments stored by newInstance, binds the
 * views and calls showData. showData fills the header, counts, tags and attachment image from
 * feedInfo, then requests the comment thread; startDrawing parses that thread into feedComments
 * and showComments draws it. Like, bookmark, comment and reply calls each post to the
 * insert/update endpoint with their own response callback. A successful call reloads the post or
 * redraws it, and either path fetches the comments again. feedInfo is the state they all share; on
 * back it is handed to the dashboard and written to the local news-feed database.
 */
package com.fenvario.mobile.News;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.NewsFeedDB;
import com.fenvario.mobile.Home.DashboardT1_New;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.FeedCommentInfo;
import com.fenvario.mobile.bean.NewsFeedInfo;
import com.fenvario.mobile.media.VideoStreamingActivity;
import com.fenvario.mobile.parser.FeedCommentsParser;
import com.fenvario.mobile.parser.NewsFeedPostParser;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.ApplicationWebViewClient;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.ImgLoader;
import com.fenvario.mobile.utility.TextViewPlus;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Detail screen built on BaseEventDetailFragment. That base supplies the helpers used throughout,
 * such as setHeader, getMessage, GetUserID, GetDrawable, brandcolor, isTablet and the login
 * launcher.
 */
public class NewsFeedDetailFragment extends BaseEventDetailFragment{

    /**
     * Log tag, used only when parsing or drawing the comment thread throws.
     */
    private static final String TAG = NewsFeedDetailFragment.class.getSimpleName();

    /**
     * The post on screen. runNewsFeed replaces it with the first result of a reload, runBookmark
     * flips its bookmark flag in place, and performBack persists whatever it holds at that moment.
     */
    private NewsFeedInfo feedInfo;

    /**
     * One shared loader instance, used for the chapter logo, the attachment image and every
     * commenter picture.
     */
    private ImgLoader imageLoader = ImgLoader.getInstance();

    /**
     * These views are bound once in onCreateView and refilled by showData on every redraw, so
     * showData must not run before onCreateView has found them.
     */
    public ImageView imgProfile, imgLike, imgBookmark, imgComment, imgContent, imgVideo;
    public TextView txtUserName, txtDuration, txtTitle, txtLike, txtBookmark, txtComment;
    public TextView txtLikeCount, txtViewCount, txtCommentCount, txtShortDesc;
    public LinearLayout llLike, llBookmark, llCommentContent, llAttachments;
    public TextViewPlus btnPost;

    private EditText etComment;
    private WebView wvDescription;
    public FlexboxLayout tagViewBox;

    /**
     * Built in onCreateView: memory cache only, the profile icon for empty or failed URIs, and
     * RGB_565 bitmaps. The same options serve profile pictures and attachment images.
     */
    private DisplayImageOptions optionsPro;

    /**
     * feedComments is the raw parsed thread: the post's own caption row, its attachments, comments
     * and replies. showComments splits it into feedCommentsParents (top-level rows) and
     * feedAttachments, and reuses these two lists across redraws by clearing them instead of
     * reallocating.
     */
    private ArrayList<FeedCommentInfo> feedComments, feedCommentsParents, feedAttachments;

    /**
     * Keyed by a top-level comment's POST_ID, each entry holds every reply beneath that comment at
     * any depth, in thread order. The map is cleared and rebuilt on each showComments.
     */
    private HashMap<String, ArrayList<FeedCommentInfo>> mapChildComments = new HashMap<String, ArrayList<FeedCommentInfo>>();

    /**
     * When true, the comment box takes focus and opens the soft keyboard about a second after the
     * comments load. The flag is cleared once used, so later reloads do not reopen the keyboard.
     */
    private boolean showKeyboard =false;

    /**
     * LIKE_POST_ID records which post or comment the pending like request targets, so runLike can
     * choose between a full reload and a redraw. TITLE, when present, replaces the default header
     * text.
     */
    private String LIKE_POST_ID, TITLE;

    /**
     * An instance method: it stores the post, the keyboard flag and the title as arguments on this
     * fragment and returns this same fragment. onCreateView reads the same three keys back, so the
     * key strings must stay in step.
     */
    public NewsFeedDetailFragment newInstance(NewsFeedInfo feedInfo, boolean showKeyboard, String TITLE) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("feed_detail", feedInfo);
        bundle.putBoolean("showKeyboard", showKeyboard);
        bundle.putString("TITLE", TITLE);
        setArguments(bundle);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the inflated root gets no layout params from a container;
        // explicit match-parent params are set just below.
        View v = inflater.inflate(R.layout.activity_news_feed_detail, null);

        // Resize mode shrinks the window when the soft keyboard appears instead of letting it
        // cover the comment box at the bottom.
        getContext().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Stores false under the showAdds preference each time this view is created.
        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);

        // On tablets the detail pane is hidden and the list pane shown with reset widths, so this
        // fragment takes the list area.
        if (isTablet) {
            is5050View = false;
            HomeScreen.LLTabDetail.setVisibility(View.GONE);
            getHomeInstance().ResetListDetailWidth();
            HomeScreen.LLTabList.setVisibility(View.VISIBLE);
        }

        optionsPro = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(false).showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
                .showImageOnFail(GetDrawable(R.drawable.icon_profile)).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        GetDrawable(R.drawable.icon_profile).setColorFilter(null);

        // A missing key keeps its default: feedInfo stays null, so showData draws nothing and
        // fetches nothing; showKeyboard stays false; TITLE stays null and the header falls back to
        // the APP_Feed_Detail message.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("feed_detail")) {
                feedInfo = (NewsFeedInfo) bundle.getSerializable("feed_detail");

            }
            if (bundle.containsKey("showKeyboard")) {
                showKeyboard = bundle.getBoolean("showKeyboard");
            }
            if (bundle.containsKey("TITLE")) {
                TITLE = bundle.getString("TITLE");
            }
        }

        // Every text view below gets its size set explicitly from Constants.FontSize after this
        // call. For example, with FontSize 14 the name is 16sp, the title 15sp and the small
        // labels 12sp.
        changeFontSize(getContext());

        if (CommonFunctions.HasValue(TITLE)) {
            setHeader(TITLE);
        } else {
            setHeader(getMessage(getContext(), "APP_Feed_Detail"));
        }

        txtUserName = (TextView) v.findViewById(R.id.txtFeedOrg);
        // This plain tag is separate from the keyed R.id.UserId and R.id.UserName tags that
        // showData sets on the same view, so neither overwrites the other.
        txtUserName.setTag("donotchangefont");
        txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
        // Reads the chapter code and name that showData stores as keyed tags, and passes them to
        // showUserProfile.
        txtUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String USER_ID = v.getTag(R.id.UserId).toString();
                String strUserName = v.getTag(R.id.UserName).toString();
                showUserProfile(USER_ID, strUserName);
            }
        });

        txtDuration = (TextView) v.findViewById(R.id.txtDuration);
        txtDuration.setTag("donotchangefont");
        txtDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize-2);

        txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        txtTitle.setTag("donotchangefont");
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 1);

        txtLike = (TextView) v.findViewById(R.id.txtLike);
        txtLike.setTag("donotchangefont");
        txtLike.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize-2);

        txtBookmark = (TextView) v.findViewById(R.id.txtBookmark);
        txtBookmark.setTag("donotchangefont");
        txtBookmark.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize-2);

        txtComment = (TextView) v.findViewById(R.id.txtComment);
        txtComment.setTag("donotchangefont");
        txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize-2);
        // Tapping the comment label goes through clickListener to showKeyboard.
        txtComment.setText(getMessage(getContext(), "APP_Comment"));
        txtComment.setOnClickListener(clickListener);

        txtLikeCount = (TextView) v.findViewById(R.id.txtLikeCount);
        txtLikeCount.setTag("donotchangefont");
        txtLikeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize-2);

        txtViewCount = (TextView) v.findViewById(R.id.txtViewCount);
        txtViewCount.setTag("donotchangefont");
        txtViewCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize-2);

        txtCommentCount = (TextView) v.findViewById(R.id.txtCommentCount);
        txtCommentCount.setTag("donotchangefont");
        txtCommentCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize-2);

        txtShortDesc = (TextView) v.findViewById(R.id.txtShortDesc);
        txtShortDesc.setTag("donotchangefont");
        txtShortDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);

        wvDescription = (WebView) v.findViewById(R.id.wvDescription);

        llCommentContent = (LinearLayout) v.findViewById(R.id.llCommentContent);

        llLike = (LinearLayout) v.findViewById(R.id.llLike);
        llLike.setOnClickListener(clickListener);

        llBookmark = (LinearLayout) v.findViewById(R.id.llBookmark);
        // On tablets the bookmark button's content is centred in its row.
        if(isTablet){
            llBookmark.setGravity(Gravity.CENTER);
        }
        llBookmark.setOnClickListener(clickListener);

        llAttachments = (LinearLayout) v.findViewById(R.id.llAttachments);

        imgProfile = (ImageView) v.findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String USER_ID = v.getTag(R.id.UserId).toString();
                String strUserName = v.getTag(R.id.UserName).toString();
                showUserProfile(USER_ID, strUserName);
            }
        });

        imgLike = (ImageView) v.findViewById(R.id.imgLike);
        imgBookmark = (ImageView) v.findViewById(R.id.imgBookmark);
        imgComment = (ImageView) v.findViewById(R.id.imgComment);
        imgContent = (ImageView) v.findViewById(R.id.imgContent);
        imgVideo = (ImageView) v.findViewById(R.id.imgVideo);
        // The play overlay starts VideoStreamingActivity with the attachment URL itself; the image
        // underneath only shows the thumbnail.
        imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoIntent = new Intent(getContext(), VideoStreamingActivity.class);
                videoIntent.putExtra("video_url", feedInfo.getATTACHEMNT());
                startActivity(videoIntent);
            }
        });

        tagViewBox = (FlexboxLayout) v.findViewById(R.id.tagViewBox);
        // WRAP lets a long tag list flow onto further lines instead of staying on a single row.
        tagViewBox.setFlexWrap(FlexWrap.WRAP);

        etComment = (EditText) v.findViewById(R.id.etComment);
        etComment.setHint(getMessage(getContext(), "APP_Share_Comment"));
        // Focusing the comment box without a signed-in user opens the login screen instead.
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !CommonFunctions.HasValue(GetUserID())) {
                    startLoginActivityForResult();
                }
            }
        });

        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // If no user is signed in, any non-blank text is wiped and login is opened. If a
                // user is signed in, the post button is enabled only while the trimmed text is
                // non-empty, so typing just spaces leaves it disabled.
                if (!CommonFunctions.HasValue(GetUserID())) {
                    if (s.toString().trim().length() > 0) {
                        etComment.setText("");
                        startLoginActivityForResult();
                    }
                } else {
                    if (s.toString().trim().length() > 0) {
                        SetBackground(true, btnPost);
                    } else {
                        SetBackground(false, btnPost);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnPost = (TextViewPlus) v.findViewById(R.id.btnPost);
        btnPost.setText(getMessage(getContext(), "APP_Post"));
        // The post button starts grey and disabled; the text watcher above turns it on.
        if (btnPost != null) {
            SetBackground(false, btnPost);
        }

        btnPost.setOnClickListener(clickListener);

        // First draw from the argument data; this also starts the comment request.
        showData();

        return v;
    }

    private void showUserProfile(String USER_ID, String USER_NAME) {
    }

    /**
     * Dispatches by view identity among the post button, the like row, the bookmark row and the
     * comment label. Like and bookmark send "0" when the flag is already set and "1" otherwise,
     * which asks the server to toggle the current state.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnPost) {
                // Blank or whitespace-only input is ignored silently here, even though the button
                // is only enabled for non-blank text.
                if (CommonFunctions.HasValue(etComment.getText().toString().trim())) {
                    HideKeyBoard();
                    postComment();
                }
            } else if (v == llLike) {
                if (feedInfo.isIS_LIKED()) {
                    postLike("0", feedInfo.getPOST_ID());
                } else {
                    postLike("1", feedInfo.getPOST_ID());
                }
            } else if (v == llBookmark) {
                if (feedInfo.isIS_BOOKMARKED()) {
                    postBookmark("0", feedInfo.getPOST_ID());
                } else {
                    postBookmark("1", feedInfo.getPOST_ID());
                }
            } else if (v == txtComment) {
                showKeyboard();
            }
        }
    };

    /**
     * Sends a top-level comment. The post's id fills both id slots that postReply fills with the
     * main and parent ids, and the type is COMMENT. The run callback handles the response; without
     * a signed-in user, login is opened instead.
     */
    private void postComment() {
        if (CommonFunctions.HasValue(GetUserID())) {
            WSResponce Ws = new WSResponce(getContext());
            WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", run, WSResponce.METHOD_POST);

            // The raw box text goes through decodeSpecialChars before it is packed into the
            // request parameters.
            String strComment = CommonFunctions.decodeSpecialChars(etComment.getText().toString());
            String param = CommonFunctions.getFeedCommentParam("", feedInfo.getPOST_ID(), feedInfo.getPOST_ID(), "",
                    strComment, "", "", "", GetUserID(), "COMMENT");

            String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetNewsFeedPostDetails), "", "", param);

            wrSession.AddParameters("request body", requestBody);
            wrSession.SetUploadJsonResponce(true);

            Ws.AddRequest(wrSession);
            Ws.Start();
        } else {
            startLoginActivityForResult();
        }
    }

    /**
     * Sends a reply of type REPLY under the comment's main post. Replying to a COMMENT makes that
     * comment the parent; replying to anything else reuses the target's own parent. For example,
     * with comment C and reply R whose parent is C, replying to R is also sent with parent C.
     */
    private void postReply(FeedCommentInfo feedCommentInfo, String strReply) {
        if (CommonFunctions.HasValue(GetUserID())) {
            WSResponce Ws = new WSResponce(getContext());
            WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", run, WSResponce.METHOD_POST);

            String s = CommonFunctions.decodeSpecialChars(strReply);
            String param = CommonFunctions.getFeedCommentParam("", feedCommentInfo.getMAIN_POST_ID(),
                    feedCommentInfo.getPOST_TYPE().equalsIgnoreCase("COMMENT") ? feedCommentInfo.getPOST_ID() : feedCommentInfo.getPARENT_POST_ID(), "",
                    s, "", "", "", GetUserID(), "REPLY");

            String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetNewsFeedPostDetails), "", "", param);

            wrSession.AddParameters("request body", requestBody);
            wrSession.SetUploadJsonResponce(true);

            Ws.AddRequest(wrSession);
            Ws.Start();
        } else {
            startLoginActivityForResult();
        }
    }

    /**
     * Serves both the post's like row and every comment's like label. LIKE_POST_ID is set before
     * the request starts so runLike can tell which one was liked.
     */
    private void postLike(String isLike, String POST_ID) {
        if (CommonFunctions.HasValue(GetUserID())) {
            LIKE_POST_ID = POST_ID;
            WSResponce Ws = new WSResponce(getContext());
            WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", runLike, WSResponce.METHOD_POST);

            String param = CommonFunctions.getNewFeedLikeParam(POST_ID, GetUserID(), isLike);

            String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetNewsFeedPostLike), "", "", param);

            wrSession.AddParameters("request body", requestBody);
            wrSession.SetUploadJsonResponce(true);

            Ws.AddRequest(wrSession);
            Ws.Start();
        } else {
            startLoginActivityForResult();
        }
    }

    /**
     * Shared by postComment and postReply. On success it shows a toast, clears the input and
     * reloads the post; on failure it shows an alert; an empty response does nothing.
     */
    private RunnableResponce run = new RunnableResponce() {

        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                // The response is checked for an ERROR_MESSAGE field equal to success, compared
                // ignoring case; any other value counts as failure.
                if (CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE").equalsIgnoreCase("success")) {
                    Toast.makeText(getContext(), getMessage(getContext(), "APP_Comment_Success"), Toast.LENGTH_SHORT).show();

                    // Drops the old thread. startDrawing replaces it when the comment request
                    // triggered by the reload returns.
                    if (feedComments != null) {
                        feedComments.clear();
                    }

                    if (etComment != null) etComment.setText("");
                    getNewsFeedPosts(feedInfo.getPOST_ID(), feedInfo.getCHAPTER_CODE());
                } else {
                    ShowAlert(getMessage(getContext(), "APP_Comment_Fail"));
                }
            }
        }
    };

    private RunnableResponce runLike = new RunnableResponce() {

        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                if (CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE").equalsIgnoreCase("success")) {
                    if (feedComments != null) {
                        feedComments.clear();
                    }

                    // A like on the post itself reloads the post; a like on a comment only redraws
                    if (LIKE_POST_ID == null || LIKE_POST_ID.equalsIgnoreCase(feedInfo.getPOST_ID())) {
                        getNewsFeedPosts(feedInfo.getPOST_ID(), feedInfo.getCHAPTER_CODE());
                    } else {
                        // showData ends with getCommentsData, so this redraw fetches the thread
                        // again and the comment's new like state comes from the server.
                        showData();
                    }
                }
            }
            // Reset after every response, including empty and failed ones, so a stale id cannot
            // steer the next like.
            LIKE_POST_ID = null;
        }
    };

    /**
     * Fetches this single post again by filtering on POST_ID. Its response goes to runNewsFeed.
     */
    private void getNewsFeedPosts(String POST_ID, String CHAPTER_CODE) {
        WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "", runNewsFeed, WSResponce.METHOD_POST);

        String search = "POST_ID=" + POST_ID;

        WSResponce wsResponce = new WSResponce(getContext());

        // The chapter code is sent only when HasDoubleValue accepts it; otherwise an empty string
        // is sent.
        String param = CommonFunctions.getNewsFeedPostParam(CommonFunctions.HasDoubleValue(CHAPTER_CODE) ? CHAPTER_CODE : "", "");
        String requestBody = CommonFunctions.getRequestBody(getResourceString(R.string.GetNewsFeedPosts, this),
                search, param, "1", "20");

        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);
        wsResponce.AddRequest(req);
        wsResponce.Start();
    }

    /**
     * A response that mentions ERROR_MESSAGE anywhere is ignored. Otherwise the first parsed post
     * replaces feedInfo and is drawn; an empty result leaves the current post on screen.
     */
    private RunnableResponce runNewsFeed = new RunnableResponce() {
        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                if (!Response.contains("ERROR_MESSAGE")) {
                    NewsFeedPostParser parser = new NewsFeedPostParser(Response);
                    ArrayList<NewsFeedInfo> feedListTemp = (ArrayList<NewsFeedInfo>) parser.GetList();
                    if (feedListTemp != null && feedListTemp.size() > 0) {
                        feedInfo = feedListTemp.get(0);
                        showData();
                    }
                }
            }
        }
    };

    /**
     * Builds its parameters with the bookmark helper but uses the same GetNewsFeedPostLike request
     * name as postLike. runBookmark handles the response.
     */
    private void postBookmark(String isBookmark, String POST_ID) {
        if (CommonFunctions.HasValue(GetUserID())) {
            WSResponce Ws = new WSResponce(getContext());
            WSRequest wrSession = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", runBookmark, WSResponce.METHOD_POST);

            String param = CommonFunctions.getNewFeedBookMarkParam(POST_ID, GetUserID(), isBookmark);

            String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetNewsFeedPostLike), "", "", param);

            wrSession.AddParameters("request body", requestBody);
            wrSession.SetUploadJsonResponce(true);

            Ws.AddRequest(wrSession);
            Ws.Start();
        } else {
            startLoginActivityForResult();
        }
    }

    /**
     * On success the bookmark flag is flipped locally instead of reloading the post, and then the
     * screen is redrawn. Nothing else in feedInfo changes on this path.
     */
    private RunnableResponce runBookmark = new RunnableResponce() {

        @Override
        public void run() {
            if (CommonFunctions.HasValue(Response)) {
                if (CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE").equalsIgnoreCase("success")) {
                    if (feedInfo.isIS_BOOKMARKED()) {
                        feedInfo.setIS_BOOKMARKED(false);
                    } else {
                        feedInfo.setIS_BOOKMARKED(true);
                    }
                    showData();
                } else {
                    ShowAlert(getMessage(getContext(), "APP_Bookmark_Fail"));
                }
            }
        }
    };

    /**
     * Does nothing while feedInfo is null. Every call ends with a network request for the comment
     * thread, so each redraw also refreshes the comments.
     */
    private void showData() {
        if (feedInfo != null) {
            txtUserName.setText(feedInfo.getCHAPTER_NAME());
            // These keyed tags are what the name and profile click listeners read.
            txtUserName.setTag(R.id.UserId, feedInfo.getCHAPTER_CODE());
            txtUserName.setTag(R.id.UserName, feedInfo.getCHAPTER_NAME());

            // Creation time is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and shown as the
            // difference from now.
            Date dateCreated = CommonFunctions.convertStringToLocalDate("yyyy-MM-dd'T'HH:mm:ss", feedInfo.getCREATED_ON());
            Date dateCurrent = new Date();
            String strDiff = CommonFunctions.dateBetween(dateCreated, dateCurrent, true);
            txtDuration.setText(strDiff);

            // Old tag chips are removed first so repeated redraws do not stack duplicates. Tags
            // are split on commas without trimming: "news,events" gives #news and #events, while
            // "a, b" gives "#a" and "# b".
            tagViewBox.removeAllViews();
            if (CommonFunctions.HasValue(feedInfo.getTAGS())) {
                String[] tags = feedInfo.getTAGS().split(",");
                if (tags != null && tags.length > 0) {
                    for (String tag : tags) {
                        View tagView = LayoutInflater.from(getContext()).inflate(R.layout.tag_view, null, false);
                        tagView.setTag(tag);
                        TextView txtTag = (TextView) tagView.findViewById(R.id.txtTag);
                        txtTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
                        txtTag.setText("#" + tag);
                        tagViewBox.addView(tagView);
                    }
                }
            }

            txtTitle.setText(feedInfo.getTITLE());

            // The counts are made visible on every redraw.
            txtLikeCount.setVisibility(View.VISIBLE);
            txtViewCount.setVisibility(View.VISIBLE);
            txtCommentCount.setVisibility(View.VISIBLE);

            // A count of exactly 1 uses the singular message key, and any other value, including
            // 0, uses the plural. For example, 1 gives "1" plus APP_Like, and 3 gives "3" plus
            // APP_Likes.
            txtLikeCount.setText(feedInfo.getTOTAL_LIKES() + " " + getMessage(getContext(), feedInfo.getTOTAL_LIKES() == 1 ? "APP_Like" : "APP_Likes"));
            txtViewCount.setText(feedInfo.getTOTAL_VIEWS() + " " + getMessage(getContext(), feedInfo.getTOTAL_VIEWS() == 1 ? "APP_View" : "APP_Views"));
            txtCommentCount.setText(feedInfo.getTOTAL_COMMENTS() + " " + getMessage(getContext(), feedInfo.getTOTAL_COMMENTS() == 1 ? "APP_Comment" : "APP_Comments"));

            // The liked or bookmarked state is drawn in the text colour with the "…ed" label; the
            // other state uses the brand colour. mutate keeps each tinted drawable's state
            // separate from other drawables loaded from the same resource.
            if (feedInfo.isIS_LIKED()) {
                imgLike.setImageDrawable(GetDrawable(R.drawable.ic_like_selected, getContext().getResources().getColor(R.color.textColor)).mutate());
                txtLike.setText(getMessage(getContext(), "APP_Liked"));
                txtLike.setTextColor(getContext().getResources().getColor(R.color.textColor));
            } else {
                imgLike.setImageDrawable(GetDrawable(R.drawable.ic_like_selected, brandcolor).mutate());
                txtLike.setText(getMessage(getContext(), "APP_Like"));
                txtLike.setTextColor(brandcolor);
            }

            if (feedInfo.isIS_BOOKMARKED()) {
                imgBookmark.setImageDrawable(GetDrawable(R.drawable.ic_bookmark_selected, getContext().getResources().getColor(R.color.textColor)).mutate());
                txtBookmark.setText(getMessage(getContext(), "APP_Bookmarked"));
                txtBookmark.setTextColor(getContext().getResources().getColor(R.color.textColor));
            } else {
                imgBookmark.setImageDrawable(GetDrawable(R.drawable.ic_bookmark_selected, brandcolor).mutate());
                txtBookmark.setText(getMessage(getContext(), "APP_BookMark"));
                txtBookmark.setTextColor(brandcolor);
            }

            // The comment icon and label always use the brand colour.
            imgComment.setImageDrawable(GetDrawable(R.drawable.ic_comment_selected, brandcolor));
            txtComment.setTextColor(brandcolor);

            imgProfile.setTag(R.id.UserId, feedInfo.getCHAPTER_CODE());
            imgProfile.setTag(R.id.UserName, feedInfo.getCHAPTER_NAME());

            String picture = feedInfo.getCHAPTER_LOGO();
            // With an empty logo the placeholder profile icon is set directly, without the loader.
            if (CommonFunctions.HasValue(picture)) {
                imageLoader.displayImage(picture, imgProfile, optionsPro, null);
            } else {
                imgProfile.setImageDrawable(GetDrawable(R.drawable.icon_profile));
            }

            // The image area is shown only when the post has an attachment.
            if (CommonFunctions.HasValue(feedInfo.getATTACHEMNT())) {
                imgContent.setVisibility(View.VISIBLE);

                if (CommonFunctions.HasValue(feedInfo.getATTACHMENT_SIZE())) {
                    // Size is sent as "width|height"
                    String[] size = feedInfo.getATTACHMENT_SIZE().split("\\|");
                    // Both parts must parse as integers. For example, "640|480" on a
                    // 1080-pixel-wide screen asks calculateImageHeight for the height that fits a
                    // width of 1060, and that height is set before the image loads.
                    int width = Integer.parseInt(size[0]);
                    int height = Integer.parseInt(size[1]);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgContent.getLayoutParams();
                    // getContext is cast to HomeScreen here and in the load listener, so this
                    // fragment must be hosted by that activity.
                    int resHeight = CommonFunctions.calculateImageHeight(width, height, CommonFunctions.getScreenWidth((HomeScreen)getContext())-20);
                    params.height = resHeight;
                    imgContent.setLayoutParams(params);
                }

                String imgAtch;
                // A VIDEO attachment (case-insensitive) shows its thumbnail with the play overlay;
                // any other type loads the attachment URL itself and hides the overlay.
                if (feedInfo.getATTACHMENT_TYPE().equalsIgnoreCase("VIDEO")) {
                    imgAtch = feedInfo.getIMAGE_THUMBNAIL_PATH();
                    imgVideo.setVisibility(View.VISIBLE);
                } else {
                    imgAtch = feedInfo.getATTACHEMNT();
                    imgVideo.setVisibility(View.GONE);
                }

                imageLoader.displayImage(imgAtch, imgContent, optionsPro, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    // When the server sent a size, the bitmap is rescaled to the screen width.
                    // Without one, the height is set from the image's shape: 800x600 is wider than
                    // tall and gets 200dp, while 600x600 and 600x800 get 400dp.
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (CommonFunctions.HasValue(feedInfo.getATTACHMENT_SIZE())) {
                            int screenWidth = CommonFunctions.getScreenWidth((HomeScreen)getContext());
                            Bitmap bitmap = CommonFunctions.fullWidthImage(loadedImage, screenWidth);
                            ((ImageView) view).setImageBitmap(bitmap);
                        } else {
                            int width = loadedImage.getWidth();
                            int height = loadedImage.getHeight();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            if (width > height) {
                                params.height = CommonFunctions.convertDpToPixel(200, getContext());
                            } else {
                                params.height = CommonFunctions.convertDpToPixel(400, getContext());
                            }
                            view.setLayoutParams(params);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                imgContent.setVisibility(View.GONE);
            }

            getCommentsData(feedInfo.getPOST_ID());
        }
    }

    /**
     * Requests the full thread of the given post, including its caption, attachments, comments and
     * replies. The response goes to startDrawing.
     */
    public void getCommentsData(String POST_ID) {
        WSRequest req = new WSRequest(Constants.WSUrl + "/GetData", "", startDrawing, WSResponce.METHOD_POST);

        WSResponce wsResponce = new WSResponce(getContext());

        String param = CommonFunctions.getFeedCommentPostParam(POST_ID);
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetNewsFeedPostDetails, getContext()),
                "", param);

        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);
        wsResponce.AddRequest(req);
        wsResponce.Start();
    }

    /**
     * Parses and draws the thread unless the response is empty or mentions ERROR_MESSAGE. Response
     * is then cleared, and the keyboard is offered whether or not drawing happened. Any exception
     * is logged and swallowed.
     */
    private RunnableResponce startDrawing = new RunnableResponce() {

        @Override
        public void run() {
            try {
                if (CommonFunctions.HasValue(Response) && !Response.contains("ERROR_MESSAGE")) {
                    FeedCommentsParser parser = new FeedCommentsParser(Response);
                    feedComments = (ArrayList<FeedCommentInfo>) parser.GetList();
                    showComments();
                }
                Response = "";

                if (showKeyboard) {
                    showKeyboard();
                }
            } catch (Exception e) {
                AndroidLog.e(TAG, "" + e.getMessage());
            }
        }
    };

    /**
     * Waits 1000 ms through a Handler, then posts the focus request onto the comment box's own
     * queue so it runs after layout. It acts only while the showKeyboard flag is set, and clears
     * the flag once it has done so.
     */
    private void showKeyboard() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (showKeyboard) {
                    etComment.post(new Runnable() {
                        @Override
                        public void run() {
                            etComment.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etComment, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    showKeyboard = false;
                }
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * An empty or null thread returns early and leaves the previous rows in place. Otherwise all
     * rows are rebuilt from scratch.
     */
    private void showComments() {
        if (feedComments != null && feedComments.size() > 0) {

            llCommentContent.removeAllViews();

            // The "comments" heading is added unless the thread holds nothing but the post's own
            // POST row.
            if (!(feedComments.size() == 1 && feedComments.get(0).getPOST_TYPE().equalsIgnoreCase("POST"))) {
                TextViewPlus tvComments = new TextViewPlus(getContext());
                tvComments.setCustomFont(getContext(), getContext().getString(R.string.regular));
                LinearLayout.LayoutParams paramsComm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                tvComments.setPadding(CommonFunctions.convertDpToPixel(10f, getContext()), CommonFunctions.convertDpToPixel(5f, getContext()), 0,
                        CommonFunctions.convertDpToPixel(5f, getContext()));
                tvComments.setLayoutParams(paramsComm);
                tvComments.setBackgroundColor(getResources().getColor(R.color.feed_divider));
                tvComments.setTag("donotchangefont");
                tvComments.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
                tvComments.setText(getMessage(getContext(), "APP_CommentText"));
                llCommentContent.addView(tvComments);
            }

            if (feedCommentsParents == null) {
                feedCommentsParents = new ArrayList<>();
            } else {
                feedCommentsParents.clear();
            }

            if (feedAttachments == null) {
                feedAttachments = new ArrayList<>();
            } else {
                feedAttachments.clear();
            }

            mapChildComments.clear();

            // Each row is sorted by type: ATTACHMENT goes to the attachment list, and POST
            // supplies the HTML caption. A row whose main and parent ids match is a top-level
            // comment; anything else is a reply grouped under its top-level ancestor. A reply
            // whose chain cannot be resolved gets no group and is not drawn.
            for (int i = 0; i < feedComments.size(); i++) {
                FeedCommentInfo feedCommentInfo = feedComments.get(i);

                if (feedCommentInfo.getPOST_TYPE().equalsIgnoreCase("ATTACHMENT")) {
                    feedAttachments.add(feedCommentInfo);
                } else if (feedCommentInfo.getPOST_TYPE().equalsIgnoreCase("POST")) {
                    // The caption is loaded as HTML with no base URL. The web view is made visible
                    // only when a caption exists.
                    wvDescription.setWebViewClient(new ApplicationWebViewClient(GetUserENID(), false));
                    if (CommonFunctions.HasValue(feedCommentInfo.getCAPTION())) {
                        wvDescription.loadDataWithBaseURL(null, feedCommentInfo.getCAPTION(), "text/html", "utf-8", "about:blank");
                        wvDescription.setVisibility(View.VISIBLE);
                    }
                } else if (feedCommentInfo.getMAIN_POST_ID().equalsIgnoreCase(feedCommentInfo.getPARENT_POST_ID())) {
                    feedCommentsParents.add(feedCommentInfo);
                } else {
                    // Nested replies are grouped under their top-level comment
                    FeedCommentInfo mainCommentInfo = getMainParentInfo(feedCommentInfo.getPOST_ID());
                    if (mainCommentInfo != null) {
                        ArrayList<FeedCommentInfo> arrayList = mapChildComments.get(mainCommentInfo.getPOST_ID());
                        if (arrayList == null) arrayList = new ArrayList<FeedCommentInfo>();
                        arrayList.add(feedCommentInfo);
                        mapChildComments.put(mainCommentInfo.getPOST_ID(), arrayList);
                    }
                }
            }

            showAttachments();

            // Only COMMENT or REPLY rows are drawn. Every row but the first gets a divider, and
            // each comment is followed at once by all of its grouped replies.
            for (int i = 0; i < feedCommentsParents.size(); i++) {
                FeedCommentInfo feedCommentInfo = feedCommentsParents.get(i);

                if (feedCommentInfo.getPOST_TYPE().equalsIgnoreCase("COMMENT") || feedCommentInfo.getPOST_TYPE().equalsIgnoreCase("REPLY")) {
                    addCommentView(feedCommentInfo, i != 0);
                    showChildComment(feedCommentInfo);
                }
            }
        }
    }

    /**
     * Rebuilds the attachment list, one row per attachment, showing its URL as text. Tapping a row
     * opens that URL through the hosting BaseActivity; the container is made visible once at least
     * one row is added.
     */
    private void showAttachments() {
        llAttachments.removeAllViews();
        if (feedAttachments != null && feedAttachments.size() > 0) {
            for (FeedCommentInfo attachmentInfo : feedAttachments) {
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.attachment_item, null, false);

                TextView txtAttachment = (TextView) itemView.findViewById(R.id.txtAttachment);
                txtAttachment.setText(attachmentInfo.getATTACHEMNT());
                txtAttachment.setTag(attachmentInfo.getATTACHEMNT());
                txtAttachment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String attachment = v.getTag().toString();
                        ((BaseActivity) getContext()).openURLInWebView(attachment, "");
                    }
                });
                llAttachments.addView(itemView);
                llAttachments.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replies are added in the order they appeared in the thread, all with no divider.
     */
    private void showChildComment(FeedCommentInfo feedCommentInfo) {
        if (mapChildComments.containsKey(feedCommentInfo.getPOST_ID())) {
            ArrayList<FeedCommentInfo> alChild = mapChildComments.get(feedCommentInfo.getPOST_ID());
            if (alChild != null && alChild.size() > 0) {
                for (int j = 0; j < alChild.size(); j++) {
                    FeedCommentInfo child = alChild.get(j);
                    addCommentView(child, false);
                }
            }
        }
    }

    /**
     * Inflates one comment or reply row and appends it to llCommentContent, wiring its like, reply
     * and reply-box actions to this row's POST_ID.
     */
    private void addCommentView(final FeedCommentInfo feedCommentInfo, boolean showDivider) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.comments_list_layout, null, false);
        ImageView imgUser = (ImageView) itemView.findViewById(R.id.imgUser);
        View viewDivider = itemView.findViewById(R.id.viewDivider);

        if (showDivider) {
            viewDivider.setVisibility(View.VISIBLE);
        }

        LinearLayout llCommentMain = (LinearLayout) itemView.findViewById(R.id.llCommentMain);
        // A row whose main and parent ids differ is a reply. It is indented 30dp on the left and 3
        // pixels on the right and gets the divider background colour.
        if (!feedCommentInfo.getMAIN_POST_ID().equalsIgnoreCase(feedCommentInfo.getPARENT_POST_ID())) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llCommentMain.getLayoutParams();
            params.setMargins(CommonFunctions.convertDpToPixel(30f, getContext()), 0, 3, 0);
            llCommentMain.setLayoutParams(params);
            itemView.setBackgroundColor(getResources().getColor(R.color.feed_divider));

            View dividerLikeComment = itemView.findViewById(R.id.dividerLikeComment);
            dividerLikeComment.setBackgroundColor(getResources().getColor(R.color.feed_list_bg));
        }

        String picture = feedCommentInfo.getUSER_PICTURE();
        if (CommonFunctions.HasValue(picture)) {
            // A picture URL containing no-image-person loads with no listener; any other picture
            // URL loads with the overrideColorImage listener.
            imageLoader.displayImage(picture, imgUser, optionsPro, picture.contains("no-image-person") ? null : overrideColorImage);
        } else {
            imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));
        }

        TextView txtUserName = (TextView) itemView.findViewById(R.id.tvUserName);
        txtUserName.setTag("donotchangefont");
        txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 2);
        txtUserName.setText(feedCommentInfo.getUSER_NAME());

        TextView tvLikeCount = (TextView) itemView.findViewById(R.id.tvLikeCount);
        tvLikeCount.setTag("donotchangefont");
        tvLikeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 4);
        tvLikeCount.setText(feedCommentInfo.getTOTAL_LIKES() + " ");

        TextView tvComment = (TextView) itemView.findViewById(R.id.tvComment);
        tvComment.setTag("donotchangefont");
        tvComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        tvComment.setText(feedCommentInfo.getCAPTION());

        TextView tvCommentTime = (TextView) itemView.findViewById(R.id.tvCommentTime);
        tvCommentTime.setTag("donotchangefont");
        tvCommentTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);
        ((RelativeLayout.LayoutParams) tvCommentTime.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        Date dateCreated = CommonFunctions.convertStringToLocalDate("yyyy-MM-dd'T'HH:mm:ss", feedCommentInfo.getCREATED_ON());
        Date dateCurrent = new Date();
        // Passes false where the header's age label passes true.
        String strDiff = CommonFunctions.dateBetween(dateCreated, dateCurrent, false);
        tvCommentTime.setText(strDiff);

        TextView tvLike = (TextView) itemView.findViewById(R.id.tvLike);
        tvLike.setTag("donotchangefont");
        tvLike.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 4);
        ImageView imgLike = (ImageView) itemView.findViewById(R.id.imgLike);
        if (feedCommentInfo.isIS_LIKED()) {
            tvLike.setTextColor(getContext().getResources().getColor(R.color.textColor));
            tvLike.setText(getMessage(getContext(), "APP_Liked"));
            setImgActions(imgLike, R.drawable.ic_like_selected, getContext().getResources().getColor(R.color.textColor));
        } else {
            tvLike.setTextColor(brandcolor);
            tvLike.setText(getMessage(getContext(), "APP_Like"));
            setImgActions(imgLike, R.drawable.ic_like_selected, brandcolor);
        }
        // Likes the comment through postLike with the comment's own id. Because that id differs
        // from the post's, runLike redraws instead of reloading.
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedCommentInfo.isIS_LIKED()) {
                    postLike("0", feedCommentInfo.getPOST_ID());
                } else {
                    postLike("1", feedCommentInfo.getPOST_ID());
                }
            }
        });

        ImageView imgComment = (ImageView) itemView.findViewById(R.id.imgComment);
        setImgActions(imgComment, R.drawable.ic_comment_selected, brandcolor);

        TextView tvReply = (TextView) itemView.findViewById(R.id.tvReply);
        tvReply.setTag("donotchangefont");
        tvReply.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 4);
        tvReply.setText(getMessage(getContext(), "APP_Reply"));
        tvReply.setTextColor(brandcolor);
        // The reply label and the reply box in the same row carry the same POST_ID tag, which is
        // how the click finds its box.
        tvReply.setTag(feedCommentInfo.getPOST_ID());
        tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String postID = v.getTag().toString();
                if (!CommonFunctions.HasValue(GetUserID())) {
                    startLoginActivityForResult();
                } else {
                    // Searches every row for a reply box tagged with this id. The heading row has
                    // no etReply, so findViewById returns null and the row is skipped. The first
                    // match is shown, focused and given the keyboard.
                    if (llCommentContent != null && llCommentContent.getChildCount() > 0) {
                        for (int i = 0; i < llCommentContent.getChildCount(); i++) {
                            EditText etReply = (EditText) llCommentContent.getChildAt(i).findViewById(R.id.etReply);
                            if (etReply != null) {
                                String strPostID = etReply.getTag().toString();
                                if (postID.equalsIgnoreCase(strPostID)) {
                                    etReply.setVisibility(View.VISIBLE);
                                    etReply.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(etReply, InputMethodManager.SHOW_IMPLICIT);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });

        EditText etReply = (EditText) itemView.findViewById(R.id.etReply);
        etReply.setHint(getMessage(getContext(), "APP_WriteReply"));
        etReply.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        etReply.setTag(feedCommentInfo.getPOST_ID());
        // On DONE with non-blank text, the target comment is looked up by the box's tag and
        // postReply is sent. DONE is consumed even for blank input; other actions fall through.
        etReply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String strPostId = v.getTag().toString();
                    if (CommonFunctions.HasValue(v.getText().toString().trim())) {
                        HideKeyBoard();
                        FeedCommentInfo commentInfo = getCommentInfo(strPostId);
                        postReply(commentInfo, v.getText().toString().trim());
                    }
                    return true;
                }
                return false;
            }
        });

        llCommentContent.addView(itemView);
    }

    /**
     * The resource must be a BitmapDrawable or the cast fails. Its bitmap is rescaled 4dp narrower
     * and tinted with SRC_IN, so only the icon's shape takes the colour. For example, a 48-pixel
     * icon at density 2 becomes 40 pixels wide.
     */
    private void setImgActions(ImageView imgLike, int drwRes, int color) {
        Drawable imgDrw = getResources().getDrawable(drwRes);
        Bitmap btm = ((BitmapDrawable) imgDrw).getBitmap();
        int imgWidth = btm.getWidth();
        btm = CommonFunctions.fullWidthImage(btm, imgWidth - CommonFunctions.convertDpToPixel(4f, getContext()));
        Drawable resDrw = new BitmapDrawable(getResources(), btm);
        resDrw.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        imgLike.setImageDrawable(resDrw.mutate());
    }

    /**
     * Rounded 5dp background in the brand colour or the disabled colour. Enabling or disabling the
     * view in step means a grey post button ignores taps. setBackground needs API 16; older
     * versions use setBackgroundDrawable.
     */
    private void SetBackground(boolean isEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(isEnabled ? brandcolor : getResources().getColor(R.color.btn_disable));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5f, getContext()));
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }
        v.setEnabled(isEnabled);
    }

    /**
     * Same rounded 5dp shape, filled with the feed list background colour and without touching the
     * enabled state.
     */
    private void SetBackgroundRounded(View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(getResources().getColor(R.color.feed_list_bg));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5f, getContext()));
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }
    }

    /**
     * Linear search of feedComments by POST_ID, ignoring case; returns the first match. Returns
     * null when nothing matches or the list is null.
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
        } else {
            return null;
        }
    }

    // Walks up the parent chain until reaching the comment directly under the main post
    private FeedCommentInfo getMainParentInfo(String POST_ID) {
        // Recurses once per level. For example, with comment C under main post M, reply R1 under C
        // and reply R2 under R1, a call for R2 finds R1, whose parent C is not M, so it recurses
        // for R1. That call finds C, whose parent is M, and C is returned. If no row has the
        // parent's id, null is returned.
        if (feedComments != null) {
            FeedCommentInfo mainParent = null;
            FeedCommentInfo info = getCommentInfo(POST_ID);

            for (int i = 0; i < feedComments.size(); i++) {
                if (info.getPARENT_POST_ID().equalsIgnoreCase(feedComments.get(i).getPOST_ID())) {
                    if (feedComments.get(i).getPARENT_POST_ID().equalsIgnoreCase(feedComments.get(i).getMAIN_POST_ID())) {
                        mainParent = feedComments.get(i);
                    } else {
                        mainParent = getMainParentInfo(feedComments.get(i).getPOST_ID());
                    }
                    break;
                }
            }

            return mainParent;
        } else {
            return null;
        }
    }

    @Override
    public boolean performBack() {
        // Stores the current feedInfo in the dashboard's static selectedNewsFeedInfo and writes it
        // to the local news-feed table. The database is closed before normal back handling runs.
        DashboardT1_New.selectedNewsFeedInfo = feedInfo;
        NewsFeedDB newsFeedDB = new NewsFeedDB(getContext());
        newsFeedDB.updateNewsPost(feedInfo);
        newsFeedDB.close();
        return super.performBack();
    }
}
