/*
 * Shows the detail screen for one feed post and its comment thread, and lets the user comment,
 * reply and like. onCreateView reads a FeedInfo from the arguments, binds the views and calls
 * showData, which asks the server for the thread through getCommentsData. The startDrawing
 * callback parses the reply into feedComments, and showComments sorts it into the post, the
 * top-level comments, a map of child replies and a map of attachments before drawing them. Posting
 * a comment, reply or like sends a request whose callback, on success, clears feedComments and
 * calls showData again, so the whole thread is fetched and redrawn. performBack either asks for
 * confirmation while unsent comment text remains, or copies the post's counts and like state into
 * ConnectFeedFragment.selectedFeedInfo before leaving.
 */
package com.fenvario.mobile.Connect;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.Member.NewMemberProfile;
import com.fenvario.mobile.Member.UserProfile;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.FeedCommentInfo;
import com.fenvario.mobile.bean.FeedInfo;
import com.fenvario.mobile.parser.FeedCommentsParser;
import com.fenvario.mobile.utility.AndroidLog;
import com.fenvario.mobile.utility.BaseActivity;
import com.fenvario.mobile.utility.BaseEventDetailFragment;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.ImgLoader;
import com.fenvario.mobile.utility.TextViewPlus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Detail fragment whose state (postCommentInfo, feedComments and the two maps) is rebuilt from
 * scratch on every server response, so local edits to that state last only until the next reload.
 */
public class FeedDetailFragment extends BaseEventDetailFragment {

    private static final String TAG = FeedDetailFragment.class.getSimpleName();

    /**
     * Stores the arguments on this same instance and returns it, so callers write new
     * FeedDetailFragment().newInstance(...). The three keys must match the ones onCreateView reads
     * back; a missing key leaves the matching field at its default.
     */
    public FeedDetailFragment newInstance(FeedInfo obj, boolean isShowKeyboard, String Title) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("feed_detail", obj);
        bundle.putBoolean("showKeyboard", isShowKeyboard);
        bundle.putString("TITLE", Title);
        this.setArguments(bundle);
        return this;
    }

    /**
     * Views of the post header, bound in onCreateView and null before it runs; showPostComment
     * fills them from postCommentInfo.
     */
    public TextView txtUserName, txtDuration, txtContent, txtUserDesig, txtUserCompany, txtContent2,
            txtLike, txtComment, txtLikeCount, txtCommentCount;

    public LinearLayout llCommentContent, llLike, llCount, llAttachments;

    public ImageView imgProfile, imgLike, imgComment, imgContent;
    public TextViewPlus btnPost;
    private ImgLoader imageLoader = ImgLoader.getInstance();
    /**
     * Built in onCreateView with memory-only caching and the profile icon for empty or failed
     * URLs; the same options are used for profile pictures, the post image and attachment
     * thumbnails.
     */
    private DisplayImageOptions optionsPro;
    private String TITLE;
    private EditText etComment;
    private FeedInfo feedInfo;
    /**
     * The entry with POST_TYPE "POST" from the last parsed response. It stays null until the first
     * thread arrives, and the like handler, postComment, postReply and performBack all read it.
     */
    private FeedCommentInfo postCommentInfo;
    /**
     * feedComments is the parsed list as the server returned it; feedCommentsParents holds only
     * the entries whose MAIN_POST_ID equals PARENT_POST_ID, in response order.
     */
    private ArrayList<FeedCommentInfo> feedComments, feedCommentsParents;
    /**
     * Maps the POST_ID of a top-level comment to every deeper reply under it, flattened to one
     * level whatever the real nesting depth.
     */
    private HashMap<String, ArrayList<FeedCommentInfo>> mapChildComments = new HashMap<>();
    /**
     * Maps a PARENT_POST_ID to its ATTACHMENT entries; the parent can be the post itself or any
     * comment, and both showPostComment and addCommentView look here.
     */
    private HashMap<String, ArrayList<FeedCommentInfo>> mapAttachmentComments = new HashMap<>();
    private boolean showKeyboard = false;
    /**
     * Decided once in onCreateView and only checked when there is no event code; it switches
     * labels and what postComment and postReply send.
     */
    private boolean isHigherLogic = false;
    /**
     * Shared by all inline reply boxes; whichever box last reported a focus change sets it, and
     * onShowKeyboard reads it.
     */
    private boolean hasFocusReply = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the full-size layout params are set explicitly on the next
        // line.
        View v = inflater.inflate(R.layout.activity_feed_detail, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        AppSharedPref.putBoolean(AppSharedPref.showAdds, false);
        // Registers the keyboard listeners so onShowKeyboard and onHideKeyboard below get called.
        getHomeInstance().attachKeyboardListeners();

        // On tablets the detail pane is hidden and the list pane shown, with widths reset, while
        // this screen is open.
        if (isTablet) {
            is5050View = false;
            HomeScreen.LLTabDetail.setVisibility(View.GONE);
            getHomeInstance().ResetListDetailWidth();
            HomeScreen.LLTabList.setVisibility(View.VISIBLE);
        }


        optionsPro = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
                .showImageOnFail(GetDrawable(R.drawable.icon_profile))
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        Drawable icProfile = GetDrawable(R.drawable.icon_profile);
        // Clears any color filter on the profile icon drawable before it serves as a placeholder.
        icProfile.setColorFilter(null);

        Bundle bundle = getArguments();

        // Arguments can be missing; feedInfo then stays null and showData does nothing, so no
        // thread is ever fetched.
        if (bundle != null) {

            if (bundle.containsKey("feed_detail")) {
                feedInfo = (FeedInfo) bundle.getSerializable("feed_detail");

            }
            if (bundle.containsKey("showKeyboard")) {
                showKeyboard = bundle.getBoolean("showKeyboard");
            }
            if (bundle.containsKey("TITLE")) {
                TITLE = bundle.getString("TITLE");
            }
        }
        changeFontSize(getContext());

        // Inside an event isHigherLogic stays false, so the event path always uses the comment
        // labels and the plain comment parameters.
        if (!CommonFunctions.HasValue(GetEventCode())) {
            isHigherLogic = isHigherLogicLicenced();
        }

        if (CommonFunctions.HasValue(TITLE)) {
            setHeader(TITLE);
        } else {
            setHeader(getMessage(getContext(), "APP_Feed_Detail"));
        }

        txtUserName = (TextView) v.findViewById(R.id.txtFeedUser);
        txtUserName.setTag("donotchangefont");
        txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        txtUserName.setTextColor(brandcolor);
        // Reads the UserId and UserName tags that showPostComment sets on this view once the
        // thread has loaded.
        txtUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String USER_ID = view.getTag(R.id.UserId).toString();
                String strUserName = view.getTag(R.id.UserName).toString();
                showUserProfile(USER_ID, strUserName);
            }
        });

        txtDuration = (TextView) v.findViewById(R.id.txtDuration);
        txtDuration.setTag("donotchangefont");
        // Sizes are offsets from Constants.FontSize; with a base of 14 the duration shows at 11sp,
        // the content at 15sp and the like label at 12sp.
        txtDuration.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);


        txtUserDesig = (TextView) v.findViewById(R.id.txtUserDesig);
        txtUserDesig.setTag("donotchangefont");
        txtUserDesig.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);

        txtUserCompany = (TextView) v.findViewById(R.id.txtUserCompany);
        txtUserCompany.setTag("donotchangefont");
        txtUserCompany.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);


        txtContent = (TextView) v.findViewById(R.id.txtContent);
        txtContent.setTag("donotchangefont");
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize + 1);

        txtLike = (TextView) v.findViewById(R.id.txtLike);
        txtLike.setTag("donotchangefont");
        txtLike.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        txtLike.setOnClickListener(clickListener);

        txtComment = (TextView) v.findViewById(R.id.txtComment);
        txtComment.setTag("donotchangefont");
        txtComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
        txtComment.setText(getMessage(getContext(), isHigherLogic ? "APP_Reply_To_Post" : "APP_Comment"));
        txtComment.setTextColor(brandcolor);
        txtComment.setOnClickListener(clickListener);

        txtLikeCount = (TextView) v.findViewById(R.id.txtLikeCount);
        txtLikeCount.setTag("donotchangefont");
        txtLikeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);

        txtCommentCount = (TextView) v.findViewById(R.id.txtCommentCount);
        txtCommentCount.setTag("donotchangefont");
        txtCommentCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);

        txtContent2 = (TextView) v.findViewById(R.id.txtContent2);
        txtContent2.setTag("donotchangefont");
        txtContent2.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);

        llCommentContent = (LinearLayout) v.findViewById(R.id.llCommentContent);
        llLike = (LinearLayout) v.findViewById(R.id.llLike);
        llCount = (LinearLayout) v.findViewById(R.id.llCount);
        // Counts sit on the left in isHigherLogic mode and on the right otherwise.
        if (isHigherLogic) {
            llCount.setGravity(Gravity.LEFT);
        } else {
            llCount.setGravity(Gravity.RIGHT);
        }


        llAttachments = (LinearLayout) v.findViewById(R.id.llAttachments);

        imgProfile = (ImageView) v.findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String USER_ID = view.getTag(R.id.UserId).toString();
                String strUserName = view.getTag(R.id.UserName).toString();
                showUserProfile(USER_ID, strUserName);
            }
        });
        imgLike = (ImageView) v.findViewById(R.id.imgLike);
        imgComment = (ImageView) v.findViewById(R.id.imgComment);
        imgContent = (ImageView) v.findViewById(R.id.imgContent);

        etComment = (EditText) v.findViewById(R.id.etComment);
        etComment.setHint(getMessage(getContext(), isHigherLogic ? "APP_Reply_here" : "APP_Share_Comment"));
        // The focus and keyboard request is posted so it runs after the view is attached to the
        // window; the keyboard is opened only when the caller asked for it.
        if (showKeyboard) {
            etComment.post(new Runnable() {
                @Override
                public void run() {
                    etComment.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etComment, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
        // Keeps the Post button in step with the text: it is enabled only when the trimmed text is
        // non-empty, so "  " still leaves it disabled.
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.toString().trim().length() > 0) {
                    // SetBackground both recolours and calls setEnabled, so the colour and
                    // clickability always change together.
                    SetBackground(true, btnPost);
                } else {
                    SetBackground(false, btnPost);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // btnPost is bound after the watcher above is added; the watcher fires only on later
        // edits, by which time the field is set.
        btnPost = (TextViewPlus) v.findViewById(R.id.btnPost);
        btnPost.setText(getMessage(getContext(), isHigherLogic ? "APP_Reply" : "APP_Post"));
        btnPost.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        btnPost.setTag("donotchangefont");
        if (btnPost != null) {
            // Starts disabled because the comment box starts empty.
            SetBackground(false, btnPost);
        }
        btnPost.setOnClickListener(clickListener);

        // Fetches the thread only after every view is bound, because the response callback writes
        // into these views.
        showData();

        // The Handler is bound to the looper of the calling thread; 300 ms later it hides the home
        // screen's new-post icon if both the activity and that view exist.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (getHomeInstance() != null) {
                    ImageView imgNewPost = (ImageView) getHomeInstance().findViewById(R.id.imgNewPost);
                    if (imgNewPost != null) {
                        imgNewPost.setVisibility(View.GONE);
                    }
                }
            }
        }.sendEmptyMessageDelayed(0, 300);
        return v;
    }

    /**
     * Confirmation shown by performBack while unsent comment text remains. Stay only closes the
     * dialog; Leave calls the parent's performBack directly, so this path skips copying counts
     * into selectedFeedInfo.
     */
    public void showAlert() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());

        alertbox.setMessage(getMessage(getActivity(), "APP_Post_Alert"));

        alertbox.setNegativeButton(getMessage(getActivity(), "APP_Stay"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertbox.setPositiveButton(getMessage(getActivity(), "APP_Leave_Post"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FeedDetailFragment.super.performBack();
            }
        });
        alertbox.show();

    }

    /**
     * Chooses where a tapped user opens. The logged-in user (user id matched case-insensitively)
     * gets the UserProfile activity, started for a result with request code Constants.Logout.
     * Anyone else gets NewMemberProfile as a detail view, with module "EVENT_CONNECT" when an
     * event code is present and "LEFT_CONNECT" otherwise.
     */
    private void showUserProfile(String USER_ID, String USER_NAME) {
        String module;
        if (GetUserID().equalsIgnoreCase(USER_ID)) {
            module = "LOGGED_IN_USER";
        } else {
            if (CommonFunctions.HasValue(GetEventCode())) {
                module = "EVENT_CONNECT";
            } else {
                module = "LEFT_CONNECT";
            }
        }
        if (module.equalsIgnoreCase("LOGGED_IN_USER")) {
            startActivityForResult(new Intent(getContext(), UserProfile.class)
                    .putExtra("HeaderText", getMessage(getContext(), "APP_Profile")), Constants.Logout);
        } else {
            NewMemberProfile mf = new NewMemberProfile().newInstance(USER_ID, false, module);
            ShowDetailView(mf, getMessage(getContext(), "APP_Profile"), true);
        }
    }


    /**
     * Sends the main box text as a top-level comment, using the event endpoint when an event code
     * exists and the forum endpoint otherwise. The post's id is passed as both main and parent id.
     * postCommentInfo must already be set by a loaded thread. The reply goes to run, which reloads
     * the thread on success.
     */
    private void postComment() {
        WSResponce Ws = new WSResponce(getContext());
        WSRequest wrSession = new WSRequest(
                Constants.WSUrl + (CommonFunctions.HasValue(GetEventCode()) ? "/InsertUpdateRecord" : "/InsertUpdateForum"),
                "", run, WSResponce.METHOD_POST);

        String strComment = CommonFunctions.decodeSpecialChars(etComment.getText().toString());
        // In isHigherLogic mode the feed page id is sent empty and the post's MESSAGE is passed
        // along; otherwise the page id is sent and the message field is empty.
        String param = CommonFunctions.getFeedCommentParam(isHigherLogic ? "" : postCommentInfo.getFEED_PAGE_ID(),
                postCommentInfo.getPOST_ID(), postCommentInfo.getPOST_ID(), isHigherLogic ? postCommentInfo.getMESSAGE() : "",
                strComment, "", "", "", GetUserID(), "COMMENT");
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetFeedPostComments), "",  "", param);

        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        Ws.AddRequest(wrSession);
        Ws.Start();
    }

    /**
     * Sends strReply as a reply to feedCommentInfo. If the target is a COMMENT, the reply's parent
     * is that comment. If the target is itself a reply, the new reply takes the target's parent,
     * so replying to reply R (parent C) stores parent C. The main id always comes from the
     * target's MAIN_POST_ID.
     */
    private void postReply(FeedCommentInfo feedCommentInfo, String strReply) {
        WSResponce Ws = new WSResponce(getContext());
        WSRequest wrSession = new WSRequest(
                Constants.WSUrl + (CommonFunctions.HasValue(GetEventCode()) ? "/InsertUpdateRecord" : "/InsertUpdateForum"),
                "", run, WSResponce.METHOD_POST);

        String s = CommonFunctions.decodeSpecialChars(strReply);
        String param = CommonFunctions.getFeedCommentParam(postCommentInfo.getFEED_PAGE_ID(),
                feedCommentInfo.getMAIN_POST_ID(), feedCommentInfo.getPOST_TYPE()
                .equalsIgnoreCase("COMMENT") ? feedCommentInfo.getPOST_ID() : feedCommentInfo.getPARENT_POST_ID(),
                isHigherLogic ? postCommentInfo.getMESSAGE() : "", s, "", "", "", GetUserID(), "REPLY");
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetFeedPostComments), "",  "", param);

        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        Ws.AddRequest(wrSession);
        Ws.Start();
    }

    /**
     * Post id of the like request whose response runLike is handling. runLike compares it with
     * the main post to decide whether to update the post's local like state.
     */
    private String LIKE_POST_ID;

    /**
     * isLike is "1" to like and "0" to unlike. Each request gets its own wrapped callback that
     * records this POST_ID before runLike handles the response, so runLike can tell whether the
     * like belonged to the post.
     */
    private void postLike(String isLike, String POST_ID) {
        WSResponce Ws = new WSResponce(getContext());
        WSRequest wrSession = new WSRequest(
                Constants.WSUrl + (CommonFunctions.HasValue(GetEventCode()) ? "/InsertUpdateRecord" : "/InsertUpdateForum"), ""
                , RunnableResponce.after(() -> LIKE_POST_ID = POST_ID, runLike), WSResponce.METHOD_POST);

        String param = CommonFunctions.getNewFeedLikeParam(POST_ID, GetUserID(), isLike);
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetFeedPostLike), "",  "", param);


        wrSession.AddParameters("request body", requestBody);
        wrSession.SetUploadJsonResponce(true);
        Ws.AddRequest(wrSession);
        Ws.Start();
    }

    /**
     * Always reloads by feedInfo's POST_ID, the post this screen was opened with, so every refresh
     * after a comment, reply or like fetches the same whole thread.
     */
    private void showData() {
        if (feedInfo != null) {
            txtLikeCount.setVisibility(View.VISIBLE);
            txtCommentCount.setVisibility(View.VISIBLE);
            imgComment.setImageDrawable(GetDrawable(R.drawable.ic_comment_selected, brandcolor).mutate());
            getCommentsData(feedInfo.getPOST_ID());
        }
    }

    /**
     * Requests the thread for POST_ID from /GetData inside an event or /GetDataForum otherwise;
     * the response is handled by startDrawing.
     */
    public void getCommentsData(String POST_ID) {
        WSRequest req = new WSRequest(Constants.WSUrl + (CommonFunctions.HasValue(GetEventCode()) ? "/GetData" : "/GetDataForum"), "",
                startDrawing, WSResponce.METHOD_POST);

        WSResponce wsResponce = new WSResponce(getContext());
        String param = CommonFunctions.getFeedCommentPostParam(POST_ID);
        String requestBody = CommonFunctions.getRequestBody(getString(R.string.GetFeedPostComments, getContext()), "", param);

        req.AddParameters("request body", requestBody);
        req.SetUploadJsonResponce(true);
        wsResponce.AddRequest(req);
        wsResponce.Start();
    }


    /**
     * Parses a thread response and redraws it, but does nothing when performRun returns "21". A
     * response that is empty or contains the text ERROR_MESSAGE anywhere leaves the previous
     * thread on screen. A parse or drawing exception is logged and the views keep what they
     * showed.
     */
    private RunnableResponce startDrawing = new RunnableResponce() {
        @Override
        public void run() {
            if (!super.performRun(getContext()).equals("21")) {
                try {
                    if (CommonFunctions.HasValue(Response)) {
                        if (!Response.contains("ERROR_MESSAGE")) {
                            FeedCommentsParser parser = new FeedCommentsParser(Response);
                            feedComments = (ArrayList<FeedCommentInfo>) parser.GetList();
                            showComments();
                        }
                    }
                    // Empties the stored response once handled so its text is not read again.
                    Response = "";
                } catch (Exception e) {
                    AndroidLog.e(TAG, "" + e.getMessage());
                }
            }
        }
    };

    /**
     * Fills the post header from the POST entry: text, caption, age, title, company, picture, like
     * state, counts, attachments and the main image. Each optional text view is hidden when its
     * value is empty rather than left showing old text.
     */
    private void showPostComment(final FeedCommentInfo feedCommentInfo) {

        if (CommonFunctions.HasValue(feedCommentInfo.getMESSAGE())) {
            txtContent.setText(feedCommentInfo.getMESSAGE());
            txtContent.setVisibility(View.VISIBLE);
        } else {
            txtContent.setVisibility(View.GONE);
        }

        if (CommonFunctions.HasValue(feedCommentInfo.getCAPTION())) {
            txtContent2.setText(feedCommentInfo.getCAPTION());
            txtContent2.setVisibility(View.VISIBLE);
        } else {
            txtContent2.setVisibility(View.GONE);
        }

        // CREATED_ON must match the "yyyy-MM-dd'T'HH:mm:ss" pattern; the header calls dateBetween
        // with true, while comment rows call it with false.
        Date dateCreated = CommonFunctions.convertStringToLocalDate("yyyy-MM-dd'T'HH:mm:ss", feedCommentInfo.getCREATED_ON());
        Date dateCurrent = new Date();

        String strDiff = CommonFunctions.dateBetween(dateCreated, dateCurrent, true);
        txtDuration.setText(strDiff);

        if (CommonFunctions.HasValue(feedCommentInfo.getTITLE())) {
            txtUserDesig.setText(feedCommentInfo.getTITLE());
            txtUserDesig.setVisibility(View.VISIBLE);
        } else {
            txtUserDesig.setVisibility(View.GONE);
        }

        if (CommonFunctions.HasValue(feedCommentInfo.getCOMPANY())) {
            txtUserCompany.setText(feedCommentInfo.getCOMPANY());
            txtUserCompany.setVisibility(View.VISIBLE);
        } else {
            txtUserCompany.setVisibility(View.GONE);
        }

        txtContent2.setText(feedCommentInfo.getCAPTION());
        txtUserName.setText(feedCommentInfo.getUSER_NAME());
        // The same user id and name are tagged on both the name and the picture, which the click
        // listeners in onCreateView read.
        txtUserName.setTag(R.id.UserId, feedCommentInfo.getUSER_ID());
        txtUserName.setTag(R.id.UserName, feedCommentInfo.getUSER_NAME());


        imgProfile.setTag(R.id.UserId, feedCommentInfo.getUSER_ID());
        imgProfile.setTag(R.id.UserName, feedCommentInfo.getUSER_NAME());
        String picture = feedCommentInfo.getUSER_PICTURE();
        if (CommonFunctions.HasValue(picture)) {
            // URLs containing "no-image-person" load with no listener; any other picture loads
            // with overrideColorImage as its listener.
            imageLoader.displayImage(picture, imgProfile, optionsPro, picture.contains("no-image-person") ? null : overrideColorImage);
        } else {
            imgProfile.setImageDrawable(GetDrawable(R.drawable.icon_profile));
        }

        // A liked post shows "Liked" in the plain text colour; an unliked one shows "Like" in the
        // brand colour, so the brand colour marks the available action.
        if (feedCommentInfo.isIS_LIKED()) {
            imgLike.setImageDrawable(GetDrawable(R.drawable.ic_like_selected, getContext().getResources().getColor(R.color.textColor)).mutate());
            txtLike.setText(getMessage(getContext(), "APP_Liked"));
            txtLike.setTextColor(getContext().getResources().getColor(R.color.textColor));
        } else {
            imgLike.setImageDrawable(GetDrawable(R.drawable.ic_like_selected, brandcolor).mutate());
            txtLike.setText(getMessage(getContext(), "APP_Like"));
            txtLike.setTextColor(brandcolor);
        }

        // The singular label is used only for exactly one: 1 gives "1 " plus APP_Like, while 0 or
        // 5 give the count plus APP_Likes; the comment count follows the same rule with reply
        // labels in isHigherLogic mode.
        txtLikeCount.setText(feedCommentInfo.getTOTAL_LIKES() + " " + (feedCommentInfo.getTOTAL_LIKES() == 1 ? getMessage(getContext(), "APP_Like") : getMessage(getContext(), "APP_Likes")));
        txtCommentCount.setText(feedCommentInfo.getTOTAL_COMMENTS() + " "
                + (feedCommentInfo.getTOTAL_COMMENTS() == 1 ? getMessage(getContext(), isHigherLogic ? "APP_Reply" : "APP_Comment")
                : getMessage(getContext(), isHigherLogic ? "APP_Replies" : "APP_Comments")));

        // Attachments keyed by the post's own POST_ID; showComments fills this map before calling
        // here, so the lookup sees the current response.
        if (mapAttachmentComments != null && mapAttachmentComments.containsKey(feedCommentInfo.getPOST_ID())) {
            ArrayList<FeedCommentInfo> alAttachments = mapAttachmentComments.get(feedCommentInfo.getPOST_ID());
            if (alAttachments != null && alAttachments.size() > 0) {
                llAttachments.setVisibility(View.VISIBLE);
                LinearLayout llAttachmentsItems = (LinearLayout) llAttachments.findViewById(R.id.llAttachmentsItems);
                if (llAttachmentsItems.getChildCount() > 0) {
                    llAttachmentsItems.removeAllViews();
                }
                addAttachment(llAttachments, alAttachments);
            }
        }

        // When ATTACHMENT_SIZE is given as "width|height", the image height is set for the screen
        // width minus 20 px before the image loads; "800|600" passes 800 and 600 to
        // calculateImageHeight.
        if (CommonFunctions.HasValue(feedCommentInfo.getATTACHEMNT())) {
            imgContent.setVisibility(View.VISIBLE);
            if (CommonFunctions.HasValue(feedCommentInfo.getATTACHMENT_SIZE())) {
                // split takes a regular expression, so the bar is escaped; unescaped it would
                // split between every character.
                String[] size = feedCommentInfo.getATTACHMENT_SIZE().split("\\|");
                int width = Integer.parseInt(size[0]);
                int height = Integer.parseInt(size[1]);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgContent.getLayoutParams();
                int resHeight = CommonFunctions.calculateImageHeight(width, height, CommonFunctions.getScreenWidth((HomeScreen) getContext()) - 20);
                params.height = resHeight;
                imgContent.setLayoutParams(params);
            }

            imageLoader.displayImage(feedCommentInfo.getATTACHEMNT(), imgContent, optionsPro, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) { }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) { }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // With a known size, the loaded bitmap is scaled to the full screen width.
                    // Without one, the height is picked from the bitmap's shape: wider than tall
                    // gets 200dp, anything else gets 400dp, so a 300x300 image counts as portrait
                    // and gets 400dp.
                    if (CommonFunctions.HasValue(feedCommentInfo.getATTACHMENT_SIZE())) {
                        int screenWidth = CommonFunctions.getScreenWidth((HomeScreen) getContext());
                        Bitmap bm = CommonFunctions.fullWidthImage(bitmap, screenWidth);
                        ((ImageView) view).setImageBitmap(bm);
                    } else {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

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
                public void onLoadingCancelled(String s, View view) { }
            });
        } else {
            imgContent.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the whole comment list from feedComments; an empty or null list leaves the screen
     * as it was.
     */
    private void showComments() {
        if (feedComments != null && feedComments.size() > 0) {
            llCommentContent.removeAllViews();

            // showing header 'Comments'
            if (feedComments.size() != 1 || !feedComments.get(0).getPOST_TYPE().equalsIgnoreCase("POST")) {
                TextViewPlus tvComments = new TextViewPlus(getContext());
                tvComments.setCustomFont(getContext(), getContext().getString(R.string.regular));
                LinearLayout.LayoutParams paramsComm = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                tvComments.setPadding(CommonFunctions.convertDpToPixel(10, getContext()), CommonFunctions.convertDpToPixel(5, getContext()), 0, CommonFunctions.convertDpToPixel(5, getContext()));
                tvComments.setLayoutParams(paramsComm);
                tvComments.setBackgroundColor(getResources().getColor(R.color.feed_divider));
                tvComments.setTag("donotchangefont");
                tvComments.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
                tvComments.setText(getMessage(getContext(), isHigherLogic ? "APP_Replies" : "APP_CommentText"));

                llCommentContent.addView(tvComments);
            }

            // The lists and maps are reused and emptied, so a reload replaces the entries instead
            // of adding to them.
            if (feedCommentsParents == null) {
                feedCommentsParents = new ArrayList<>();
            } else {
                feedCommentsParents.clear();
            }

            mapChildComments.clear();
            mapAttachmentComments.clear();

            // Entries are sorted in this order: the POST becomes postCommentInfo, ATTACHMENT
            // entries go to the attachment map under their parent, entries whose MAIN_POST_ID
            // equals PARENT_POST_ID are top-level, and all others are filed under their top-level
            // ancestor. A reply whose chain does not reach a top-level comment in this list is not
            // shown.
            for (int i = 0; i < feedComments.size(); i++) {
                FeedCommentInfo feedCommentInfo = feedComments.get(i);

                if (feedCommentInfo.getPOST_TYPE().equalsIgnoreCase("POST")) {
                    // With several POST entries the last one wins; with none, postCommentInfo
                    // keeps the entry from the previous load.
                    postCommentInfo = feedCommentInfo;

                } else if (feedCommentInfo.getPOST_TYPE().equalsIgnoreCase("ATTACHMENT")) {
                    ArrayList<FeedCommentInfo> arrayListAttachments = mapAttachmentComments.get(feedCommentInfo.getPARENT_POST_ID());
                    if (arrayListAttachments == null) {
                        arrayListAttachments = new ArrayList<>();
                    }
                    arrayListAttachments.add(feedCommentInfo);
                    mapAttachmentComments.put(feedCommentInfo.getPARENT_POST_ID(), arrayListAttachments);

                } else if (feedCommentInfo.getMAIN_POST_ID().equalsIgnoreCase(feedCommentInfo.getPARENT_POST_ID())) {
                    feedCommentsParents.add(feedCommentInfo);
                } else {
                    // getMainParentInfo walks parent ids upward, so a reply three levels deep is
                    // still grouped under its top-level comment.
                    FeedCommentInfo mainCommentInfo = getMainParentInfo(feedCommentInfo.getPOST_ID());
                    if (mainCommentInfo != null) {
                        ArrayList<FeedCommentInfo> arrayList = mapChildComments.get(mainCommentInfo.getPOST_ID());
                        if (arrayList == null) {
                            arrayList = new ArrayList<>();
                        }
                        arrayList.add(feedCommentInfo);
                        mapChildComments.put(mainCommentInfo.getPOST_ID(), arrayList);
                    }
                }
            }
            // Drawn after the loop because showPostComment reads mapAttachmentComments, which is
            // only complete once every entry has been sorted.
            if (postCommentInfo != null) {
                showPostComment(postCommentInfo);
            }

            // Each top-level comment is followed at once by all its flattened replies; every
            // top-level comment except the first gets a divider.
            for (int i = 0; i < feedCommentsParents.size(); i++) {
                FeedCommentInfo feedCommentInfo = feedCommentsParents.get(i);
                addCommentView(feedCommentInfo, i != 0);
                showChildComment(feedCommentInfo);
            }

        }
    }

    /**
     * Adds the replies grouped under a top-level comment in response order, none with a divider.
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
     * Inflates and appends one comment row to llCommentContent. Rows whose MAIN_POST_ID differs
     * from PARENT_POST_ID are replies, drawn indented 30dp on the divider background. Each row
     * carries its own like and reply controls and a hidden reply box tagged with the comment's
     * POST_ID.
     */
    private void addCommentView(final FeedCommentInfo feedCommentInfo, boolean showDivider) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.comments_list_layout, null, false);
        ImageView imgUser = (ImageView) itemView.findViewById(R.id.imgUser);

        View viewDivider = itemView.findViewById(R.id.viewDivider);

        if (showDivider) {
            viewDivider.setVisibility(View.VISIBLE);
        }

        LinearLayout llCommentMain = (LinearLayout) itemView.findViewById(R.id.llCommentMain);
        if (!feedCommentInfo.getMAIN_POST_ID().equalsIgnoreCase(feedCommentInfo.getPARENT_POST_ID())) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llCommentMain.getLayoutParams();
            params.setMargins(CommonFunctions.convertDpToPixel(30, getContext()), 0, 3, 0);
            llCommentMain.setLayoutParams(params);
            itemView.setBackgroundColor(getResources().getColor(R.color.feed_divider));
            View dividerLikeComment = itemView.findViewById(R.id.dividerLikeComment);
            dividerLikeComment.setBackgroundColor(getResources().getColor(R.color.feed_list_bg));
        }

        String picture = feedCommentInfo.getUSER_PICTURE();
        if (CommonFunctions.HasValue(picture)) {
            imageLoader.displayImage(picture, imgUser, optionsPro, null);
        } else {
            imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));
        }

        TextView txtUserName = (TextView) itemView.findViewById(R.id.tvUserName);
        txtUserName.setTag("donotchangefont");
        txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        txtUserName.setTextColor(brandcolor);
        txtUserName.setText(feedCommentInfo.getUSER_NAME());
        TextView tvLikeCount = (TextView) itemView.findViewById(R.id.tvLikeCount);
        tvLikeCount.setTag("donotchangefont");
        tvLikeCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 4);
        // Only the number is shown here, followed by a space; no singular or plural label is
        // added.
        tvLikeCount.setText(feedCommentInfo.getTOTAL_LIKES() + " ");

        TextView tvComment = (TextView) itemView.findViewById(R.id.tvComment);
        tvComment.setTag("donotchangefont");
        tvComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
        tvComment.setText(feedCommentInfo.getCAPTION());

        TextView txtUserDesig = (TextView) itemView.findViewById(R.id.txtUserDesig);
        txtUserDesig.setTag("donotchangefont");
        txtUserDesig.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);
        if (CommonFunctions.HasValue(feedCommentInfo.getTITLE())) {
            txtUserDesig.setText(feedCommentInfo.getTITLE());
            txtUserDesig.setVisibility(View.VISIBLE);
        } else {
            txtUserDesig.setVisibility(View.GONE);
        }

        TextView txtUserCompany = (TextView) itemView.findViewById(R.id.txtUserCompany);
        txtUserCompany.setTag("donotchangefont");
        txtUserCompany.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);
        if (CommonFunctions.HasValue(feedCommentInfo.getCOMPANY())) {
            txtUserCompany.setText(feedCommentInfo.getCOMPANY());
            txtUserCompany.setVisibility(View.VISIBLE);
        } else {
            txtUserCompany.setVisibility(View.GONE);
        }

        TextView tvCommentTime = (TextView) itemView.findViewById(R.id.tvCommentTime);
        tvCommentTime.setTag("donotchangefont");
        tvCommentTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 3);


        Date dateCreated = CommonFunctions.convertStringToLocalDate("yyyy-MM-dd'T'HH:mm:ss", feedCommentInfo.getCREATED_ON());
        Date dateCurrent = new Date();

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

        // Reads the like state at click time from the entry this row was built from; after runLike
        // triggers a reload, the redrawn row uses the new entry.
        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // The reply link and the reply box both carry the comment's POST_ID as their tag, which is
        // how the click below finds the matching box.
        tvReply.setTag(feedCommentInfo.getPOST_ID());
        tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searches every row of the list for the reply box whose tag matches,
                // case-insensitively, and stops at the first match. The header row has no reply
                // box, so findViewById returns null there and the row is skipped.
                String postID = view.getTag().toString();

                if (llCommentContent != null && llCommentContent.getChildCount() > 0) {
                    for (int i = 0; i < llCommentContent.getChildCount(); i++) {
                        EditText etReply = (EditText) llCommentContent.getChildAt(i).findViewById(R.id.etReply);
                        if (etReply != null) {
                            String strPostID = etReply.getTag().toString();
                            if (postID.equalsIgnoreCase(strPostID)) {
                                etReply.setVisibility(View.VISIBLE);
                                etReply.requestFocus();
                                ((InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE)).showSoftInput(etReply, InputMethodManager.SHOW_IMPLICIT);
                                break;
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

        etReply.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                hasFocusReply = hasFocus;
            }
        });

        // On the keyboard's Done action a non-empty trimmed reply is sent for the comment found by
        // the box's tag. The action is consumed even when the text is empty, so nothing else
        // handles Done. A successful send reloads the thread, which rebuilds every row and with it
        // this box.
        etReply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String strPostId = textView.getTag().toString();
                    if (CommonFunctions.HasValue(textView.getText().toString().trim())) {
                        HideKeyBoard();
                        // Looks the comment up in feedComments rather than keeping a reference, so
                        // the entry comes from the latest parse.
                        FeedCommentInfo commentInfo = getCommentInfo(strPostId);

                        if (CommonFunctions.checkNetworkRechability(getContext()))
                            postReply(commentInfo, textView.getText().toString().trim());
                        else
                            ShowAlert(getMessage(getContext(), "internetUnavailable"));
                    }
                    return true;
                }
                return false;
            }
        });

        // Attachments whose parent is this comment are listed inside its row.
        if (mapAttachmentComments != null && mapAttachmentComments.containsKey(feedCommentInfo.getPOST_ID())) {
            ArrayList<FeedCommentInfo> alAttachments = mapAttachmentComments.get(feedCommentInfo.getPOST_ID());
            if (alAttachments != null && alAttachments.size() > 0) {
                LinearLayout llAttachments = (LinearLayout) itemView.findViewById(R.id.llAttachments);
                llAttachments.setVisibility(View.VISIBLE);
                addAttachment(llAttachments, alAttachments);
            }
        }

        llCommentContent.addView(itemView);
    }

    /**
     * Loads the resource as a bitmap, which requires a BitmapDrawable, scales it to its own width
     * minus 4dp and tints it. SRC_IN keeps the icon's shape from its alpha and replaces every
     * visible pixel with the given colour.
     */
    private void setImgActions(ImageView imgLike, int drwRes, int color) {
        Drawable imgDrw = getResources().getDrawable(drwRes);
        Bitmap btm = ((BitmapDrawable) imgDrw).getBitmap();
        int imgWidth = btm.getWidth();
        btm = CommonFunctions.fullWidthImage(btm, imgWidth - CommonFunctions.convertDpToPixel(4, getContext()));
        Drawable resDrw = new BitmapDrawable(getResources(), btm);
        resDrw.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        imgLike.setImageDrawable(resDrw.mutate());
    }

    /**
     * Clears the container's item list, then adds one row per attachment: a brand-coloured link
     * that opens the attachment URL in the activity's web view, and a 25dp square thumbnail shown
     * only when a thumbnail path exists.
     */
    private void addAttachment(LinearLayout llAttachments, ArrayList<FeedCommentInfo> alAttachments) {
        LinearLayout llAttachmentsItems = (LinearLayout) llAttachments.findViewById(R.id.llAttachmentsItems);
        if (llAttachmentsItems.getChildCount() > 0) {
            llAttachmentsItems.removeAllViews();
        }
        for (FeedCommentInfo attachmentInfo : alAttachments) {

            View itemViewAttch = LayoutInflater.from(getContext()).inflate(R.layout.attachment_item, null, false);
            // The title is looked up in the container, not the new item, so each pass sets the
            // same title text.
            TextViewPlus txtAttachmentTitle = (TextViewPlus) llAttachments.findViewById(R.id.txtAttachmentTitle);
            txtAttachmentTitle.setTag("donotchangefont");
            txtAttachmentTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
            txtAttachmentTitle.setText(getMessage(getContext(), "APP_Attachments"));

            TextViewPlus txtAttachment = (TextViewPlus) itemViewAttch.findViewById(R.id.txtAttachment);
            txtAttachment.setTag("donotchangefont");
            txtAttachment.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
            txtAttachment.setTextColor(brandcolor);
            txtAttachment.setText(attachmentInfo.getMESSAGE());
            // This tag replaces the font tag set above, and the click handler reads the attachment
            // URL back from it.
            txtAttachment.setTag(attachmentInfo.getATTACHEMNT());
            txtAttachment.setSingleLine(false);
            txtAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String attachment = view.getTag().toString();
                    ((BaseActivity) getContext()).openURLInWebView(attachment, "");
                }
            });
            ImageView imgAttachment = (ImageView) itemViewAttch.findViewById(R.id.imgAttachment);
            LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) imgAttachment.getLayoutParams();
            int icWidth = CommonFunctions.convertDpToPixel(25, getContext());
            imgParams.width = icWidth;
            imgParams.height = icWidth;
            imgAttachment.setLayoutParams(imgParams);
            String attachmentPic = attachmentInfo.getIMAGE_THUMBNAIL_PATH();
            if (CommonFunctions.HasValue(attachmentPic)) {
                imageLoader.displayImage(attachmentPic, imgAttachment, optionsPro, null);
                imgAttachment.setVisibility(View.VISIBLE);
            } else {
                imgAttachment.setVisibility(View.GONE);
            }
            llAttachmentsItems.addView(itemViewAttch);
        }
    }

    /**
     * Draws a 5dp rounded background, brand-coloured when enabled and btn_disable otherwise, and
     * sets the enabled state to match. setBackground exists only from API 16, so older versions
     * use setBackgroundDrawable.
     */
    private void SetBackground(boolean IsEnabled, View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(IsEnabled ? brandcolor : getColor(R.color.btn_disable));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, getContext()));
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }
        v.setEnabled(IsEnabled);
    }

    /**
     * Same rounded 5dp background in feed_list_bg, without changing the enabled state.
     */
    private void SetBackgroundRounded(View v) {
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(getResources().getColor(R.color.feed_list_bg));
        gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5, getContext()));
        if (Build.VERSION.SDK_INT >= 16) {
            v.setBackground(gdDefault);
        } else {
            v.setBackgroundDrawable(gdDefault);
        }
    }



    /**
     * One listener shared by the Post button, the post's like label and its comment label, told
     * apart by comparing the view reference.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == btnPost) {
                // Blank text is ignored; with no network an alert is shown and nothing is sent.
                if (CommonFunctions.HasValue(etComment.getText().toString().trim())) {
                    HideKeyBoard();
                    if (CommonFunctions.checkNetworkRechability(getContext()))
                        postComment();
                    else
                        ShowAlert(getMessage(getContext(), "internetUnavailable"));
                }
            } else if (view == txtLike) {
                // Likes are ignored until the thread has loaded, since the post id and like state
                // come from postCommentInfo.
                if (postCommentInfo == null) {
                    return;
                }
                if (postCommentInfo.isIS_LIKED()) {
                    postLike("0", postCommentInfo.getPOST_ID());
                } else {
                    postLike("1", postCommentInfo.getPOST_ID());
                }
            } else if (view == txtComment) {
                // The comment label only focuses the main box and opens the keyboard; posting
                // still goes through the button.
                etComment.post(new Runnable() {
                    @Override
                    public void run() {
                        etComment.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etComment, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        }
    };

    /**
     * Callback for both postComment and postReply. Success means the ERROR_MESSAGE field equals
     * "success" in any case. It then toasts, empties the main box (after a reply as well), bumps
     * the comment count and reloads the thread. Any other value shows the failure alert; nothing
     * happens when performRun returns "21" or the response is empty.
     */
    RunnableResponce run = new RunnableResponce() {
        @Override
        public void run() {
            if (!super.performRun(getContext()).equals("21")) {
                if (CommonFunctions.HasValue(Response)) {
                    if (CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE").equalsIgnoreCase("success")) {
                        Toast.makeText(getContext(), getMessage(getContext(), "APP_Comment_Success"), Toast.LENGTH_SHORT).show();

                        if (feedComments != null) {
                            // Emptied so that lookups made before the reload arrives find nothing
                            // rather than stale entries.
                            feedComments.clear();
                        }
                        if (etComment != null) {
                            etComment.setText("");
                        }
                        // The local count is raised by one for replies too; once the reload parses
                        // a POST entry, postCommentInfo is replaced by the server's figures.
                        postCommentInfo.setTOTAL_COMMENTS(postCommentInfo.getTOTAL_COMMENTS() + 1);
                        showData();
                    } else {
                        ShowAlert(getMessage(getContext(), "APP_Comment_Fail"));
                    }
                }

            }
        }

    };

    /**
     * Callback for postLike. On success it flips the post's like state and adjusts its count, but
     * only when the like was for the post itself: a liked post with 3 likes becomes unliked with
     * 2. Likes on comments rely on the reload that follows to redraw.
     */
    private RunnableResponce runLike = new RunnableResponce() {
        @Override
        public void run() {
            if (!super.performRun(getContext()).equals("21")) {
                if (CommonFunctions.HasValue(Response)) {
                    if (CommonFunctions.GetFieldFromXML(Response, "ERROR_MESSAGE")
                            .equalsIgnoreCase("success")) {

                        if (feedComments != null) {
                            feedComments.clear();
                        }
                        if (postCommentInfo != null && postCommentInfo.getPOST_ID().equalsIgnoreCase(LIKE_POST_ID)) {
                            if (postCommentInfo.isIS_LIKED()) {
                                postCommentInfo.setIS_LIKED(false);
                                postCommentInfo.setTOTAL_LIKES(postCommentInfo.getTOTAL_LIKES() - 1);
                            } else {
                                postCommentInfo.setIS_LIKED(true);
                                postCommentInfo.setTOTAL_LIKES(postCommentInfo.getTOTAL_LIKES() + 1);
                            }
                        }

                        showData();
                    }
                }
            }
            // Cleared after every response, including failures and the "21" result. Each request
            // sets it again to its own post just before its response is handled here.
            LIKE_POST_ID = null;
        }

    };

    /**
     * Linear, case-insensitive search for the first entry with this POST_ID; returns null when
     * nothing matches or the list is null.
     */
    private FeedCommentInfo getCommentInfo(String POST_ID) {
        FeedCommentInfo feedCommentInfo = null;
        if (feedComments != null) {
            for (int i = 0; i < feedComments.size(); i++) {
                if (feedComments.get(i).getPOST_ID().equalsIgnoreCase(POST_ID)) {
                    feedCommentInfo = feedComments.get(i);
                    break;
                }
            }
        }
        return feedCommentInfo;
    }

    /**
     * Walks up from POST_ID: finds its parent; if that parent is top-level (its PARENT_POST_ID
     * equals its MAIN_POST_ID) it is returned, otherwise the walk repeats from the parent. With C1
     * top-level, R1 under C1 and R2 under R1, asking for R2 finds R1, repeats from R1 and returns
     * C1. It returns null when a parent id is not in the list, and POST_ID itself must be present.
     */
    private FeedCommentInfo getMainParentInfo(String POST_ID) {
        FeedCommentInfo mainParent = null;
        if (feedComments != null) {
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
        }
        return mainParent;
    }


    /**
     * Returns true to consume the back press while the confirmation dialog is shown; otherwise it
     * leaves through the parent class.
     */
    @Override
    public boolean performBack() {
        if (etComment.getText().toString().trim().length() > 0) {
            showAlert();
            return true;
        } else {
            if (postCommentInfo != null) {
                // Copies the latest likes, comments and like state into ConnectFeedFragment's
                // selected feed entry so the list reflects changes made here.
                ConnectFeedFragment.selectedFeedInfo.setTOTAL_LIKES(postCommentInfo.getTOTAL_LIKES());
                ConnectFeedFragment.selectedFeedInfo.setTOTAL_COMMENTS(postCommentInfo.getTOTAL_COMMENTS());
                ConnectFeedFragment.selectedFeedInfo.setIS_LIKED(postCommentInfo.isIS_LIKED());
            }
            return super.performBack();
        }
    }

    /**
     * The bottom comment bar is hidden only when an inline reply box has focus, so that box is not
     * covered twice; typing in the main box keeps the bar.
     */
    @Override
    public void onShowKeyboard(int keyboardHeight) {
        AndroidLog.e(TAG, "-------onShowKeyboard-----");
        if (hasFocusReply) {
            getView().findViewById(R.id.llBottomComment).setVisibility(View.GONE);
        }
    }

    @Override
    public void onHideKeyboard() {
        AndroidLog.e(TAG, "-------onHideKeyboard-----");
        // The bar is restored whenever the keyboard closes, whichever box had focus.
        getView().findViewById(R.id.llBottomComment).setVisibility(View.VISIBLE);
    }


}
