package com.fenvario.mobile.utility;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.mobile.AppAdvertisement;
import com.fenvario.mobile.AppAnalytic;
import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Connect.ConnectFeedFragment;
import com.fenvario.mobile.Connect.ConnectListFragment;
import com.fenvario.mobile.Connect.GroupFeedFragment;
import com.fenvario.mobile.Connect.GroupListFragment;
import com.fenvario.mobile.Connect.GroupMemberListFragment;
import com.fenvario.mobile.Connect.HLConnectOptions;
import com.fenvario.mobile.Connect.HLGroupMemberListFragment;
import com.fenvario.mobile.Connect.HLMessageListFragment;
import com.fenvario.mobile.Connect.HLRequestListFragment;
import com.fenvario.mobile.Connect.MessageDetail;
import com.fenvario.mobile.Connect.MessageListFragment;
import com.fenvario.mobile.Connect.NewConnectHome;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MainMenuDB;
import com.fenvario.mobile.Databases.OrganzationController;
import com.fenvario.mobile.Databases.ResourceMessagesDB;
import com.fenvario.mobile.Directory.NewMemDirectory;
import com.fenvario.mobile.Events.DashboardPageFragment;
import com.fenvario.mobile.Events.EventMoreActivity;
import com.fenvario.mobile.Events.EventTrackActivity;
import com.fenvario.mobile.Events.FeedListFragment;
import com.fenvario.mobile.Events.RequestListFragment;
import com.fenvario.mobile.GameZone.GameList;
import com.fenvario.mobile.GameZone.PhotoGallery;
import com.fenvario.mobile.GameZone.Question;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.LoadWebview;
import com.fenvario.mobile.Locator;
import com.fenvario.mobile.LocatorModule.LocatorActivity;
import com.fenvario.mobile.Member.LoginActivity;
import com.fenvario.mobile.Member.NewMemberProfile;
import com.fenvario.mobile.MemberLocator.MemberLocator;
import com.fenvario.mobile.MemberSuiteActivity;
import com.fenvario.mobile.MosaicApplication;
import com.fenvario.mobile.News.LocalNewsDetail;
import com.fenvario.mobile.News.NewsDetail;
import com.fenvario.mobile.QRCodeReader.CaptureActivity;
import com.fenvario.mobile.R;
import com.fenvario.mobile.SlidingTabControl.SlidingTabLayout;
import com.fenvario.mobile.TabStacker.AnimationSet;
import com.fenvario.mobile.TabStacker.TabStacker;
import com.fenvario.mobile.VisionBarcodeReader.ScanBarcodeActivity;
import com.fenvario.mobile.bean.OrganizationInfo;
import com.fenvario.mobile.bean.ResourceMessages;
import com.fenvario.mobile.bean.Twitter;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.parser.UserInfoParser;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement performOncreate; the TabStacker callbacks near the end of the class
 * default to doing nothing, and onSaveTabFragmentInstance returns null.
 */
public abstract class MainFragment extends DialogFragment implements TabStacker.TabStackInterface {
	/**
	 * Search, Header, LastID and lastid survive recreation through onSaveInstanceState and
	 * onViewStateRestored, under keys that end with the runtime class name.
	 */
	public String Search = "";

	public String LastID = "";
	public int lastid = -1;
	/**
	 * Fragment most recently opened as the detail of this screen; onActivityResult, onShowKeyboard
	 * and onHideKeyboard forward to it first when it is set.
	 */
	public MainFragment detail;
	public boolean isMemberRestrictedModule = false;
	public boolean isLoginRestrictedModule = false;

	/**
	 * Filled once, in the first onCreateView while it is still 0, with the back stack count at
	 * that moment.
	 */
	public int CurrentStackIndex = 0;
	/**
	 * Set to true only by the inDetail branch of performBack, just before ShowButtons and ShowList
	 * run; onViewCreated resets it to false.
	 */
	public boolean fromBack = false;

	public int labelColor;
	protected boolean isEventInfoModule = false;
	private String PhoneNumber = "";
	public static final String GROUP_MEMBER_USER_MODULE = "GROUP_MEMBER";
	public static final String LEFT_CONNECT_MODULE = "LEFT_CONNECT";
	public static final String EVENT_CONNECT_MODULE = "EVENT_CONNECT";
	public static final String OLD_DIRECTORY_MODULE = "DIRECTORY";
	public static final String NEW_DIRECTORY_MODULE = "MEMBER_LOCATOR";
	public static final String COMPANY_ROSTER_MODULE = "COMPANY_ROSTER";
	public static final String LOGGED_IN_USER_MODULE = "LOGGED_IN_USER";

	/**
	 * Request codes passed to requestPermissions; onRequestPermissionsResult handles exactly these
	 * six values and hands every other code to the superclass.
	 */
	public static final int RC_HANDLE_CAMERA_PERM = 2;
	public static final int RC_HANDLE_STORAGE_PERM = 3;
	public static final int RC_HANDLE_CONTACT_PERM = 4;
	public static final int RC_HANDLE_LOCATION_PERM = 5;
	public static final int RC_HANDLE_CALENDER_PERM = 6;
	public static final int RC_HANDLE_TELEPHONE_PERM = 7;

	/**
	 * Host activity saved in onAttach; getContext returns it before trying the view or
	 * getActivity.
	 */
	protected FragmentActivity c;
	/**
	 * Text shown by getDialog; it is looked up through getMessage while the instance is being
	 * constructed.
	 */
	protected String ProcessMessage = getMessage(getContext(), "APP_Loading_dots");
	/**
	 * Shared by all instances; ShowList reads it when deciding whether to show the menu button
	 * after the detail panel closes.
	 */
	public static boolean insaved = false;

	/**
	 * When true, onResume asks the host BaseActivity to resize the fonts in this fragment's view.
	 */
	protected boolean ChangeFontSize = true;
	protected boolean rotate = true;
	protected boolean showHelp = true;
	public boolean setHeader = true;
	protected boolean isTablet = true;
	/**
	 * Tablet side-by-side mode, with the list on the left half and the detail on the right;
	 * Set5050View, ShowDetailView and performBack switch behavior on it together with isTablet.
	 */
	protected boolean is5050View = false;
	protected boolean isAnalyticSend = false;
	protected String SubCode = "";
	public String SubModule = "";
    public static String trackViewName="";

	/**
	 * Built in onCreate: fills both directions with weight 0.5, 1 dp side margins and a 12 dp
	 * bottom margin; ShowDetailView applies it to the detail container.
	 */
	protected LinearLayout.LayoutParams Titleparam;
	/**
	 * Static, so it holds whichever color the last ResetTheme call chose: the event brand color
	 * while an event code is stored, otherwise the app brand color.
	 */
	public static int brandcolor;
	public int ImageColor;
	/**
	 * Image loading options: memory and disc cache, a 200 ms delay before loading, no_img for
	 * empty or failed URIs, EXIF orientation respected, and RGB_565 bitmaps, which use 2 bytes per
	 * pixel instead of 4.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
			.delayBeforeLoading(200).showImageForEmptyUri(R.drawable.no_img).showImageOnFail(R.drawable.no_img)
			.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	protected ImgLoader imageLoader = ImgLoader.getInstance();

	protected boolean ShowAsDialog = false;
	public String Header = "";
    /**
     * Created by ShareFB; onActivityResult hands results to it once it exists, which the Facebook
     * login and share dialogs need in order to report back.
     */
    CallbackManager callbackManager;
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Header = savedInstanceState.getString("Header_" + getCurrentCalss());
			Search = savedInstanceState.getString("Search_" + getCurrentCalss());
			LastID = savedInstanceState.getString("LastID_" + getCurrentCalss());
			lastid = savedInstanceState.getInt("lastid_" + getCurrentCalss());
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("Header_" + getCurrentCalss(), Header);
		outState.putString("Search_" + getCurrentCalss(), Search);
		outState.putString("LastID_" + getCurrentCalss(), LastID);
		outState.putInt("lastid_" + getCurrentCalss(), lastid);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Support fragment manager of the host activity, or null when no activity is reachable; the
	 * back-stack helpers below all go through it.
	 */
	public FragmentManager getManager() {
		return getContext() != null ? getContext().getSupportFragmentManager() : null;
	}

	/**
	 * Returns true when it handled the back press. Cases are tried in order: tab stacker entries
	 * to pop, then a fragment back stack with more than one entry, then a hidden list panel;
	 * otherwise it returns false so the activity can handle back itself.
	 */
	public boolean performBack() {
		HideKeyBoard();
		if (getHomeInstance().mTabStacker.getCurrentTabSize() > 1
				|| getHomeInstance().mTabStacker_Detail.getCurrentTabSize() > 1
				|| (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() == 1 && getHomeInstance().mTabStacker_Detail
						.getCurrentTabName().equalsIgnoreCase(getHomeInstance().TAB_TRACK))) {
			getHomeInstance().ResetButtonExceptMenu();
			if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() > 1
					|| (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() == 1 && (
									getHomeInstance().mTabStacker_Detail.getCurrentTabName().equalsIgnoreCase(getHomeInstance().TAB_TRACK)
											|| getHomeInstance().mTabStacker_Detail.getCurrentTabName()
											.equalsIgnoreCase(getHomeInstance().TAB_MORE)))) {
				// A detail tab holding one Track or More entry is popped, or cleared if nothing
				// popped, and the list stacker is popped too, so both halves go back together.
				if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() == 1 && (
								getHomeInstance().mTabStacker_Detail.getCurrentTabName().equalsIgnoreCase(
										getHomeInstance().TAB_TRACK)
										|| getHomeInstance().mTabStacker_Detail.getCurrentTabName().equalsIgnoreCase(
												getHomeInstance().TAB_MORE))) {
					boolean isPopped = getHomeInstance().mTabStacker_Detail.onBackPressed();
					if (!isPopped) {
						getHomeInstance().mTabStacker_Detail.clearTabStack();
					}
					getHomeInstance().mTabStacker.onBackPressed();
				} else {
					getHomeInstance().mTabStacker_Detail.onBackPressed();
				}
			} else {
				getHomeInstance().mTabStacker.onBackPressed();
			}
			// With exactly two back stack entries left on a tablet in 50/50 or event-track mode,
			// the detail header's back button is hidden.
			if ((is5050View || isEventTrack()) && isTablet && getBackStackEntryCount() == 2) {
				Set5050ViewDetailButtons(false);
			}
			return true;
		} else if (getBackStackEntryCount() > 1) {
			getHomeInstance().ResetButtonExceptMenu();
			// An open Question fragment is removed instead of popping the back stack, and the
			// method then returns false.
			for (Fragment fragment : getManager().getFragments()) {
				System.out.println("" + fragment);
				if (fragment instanceof Question) {
					if (fragment != null) {
						getManager().beginTransaction().remove(fragment).commit();
						return false;
					}
				}
			}

			popBackStack();
			if ((is5050View || isEventTrack()) && isTablet && getBackStackEntryCount() == 2)
				Set5050ViewDetailButtons(false);
			return true;
		} else if (inDetail()) {
			getHomeInstance().ResetButtonExceptMenu();
			fromBack = true;
			ShowButtons();
			ShowList(true);
			return true;
		} else {
			return false;
		}
	}

	public void ShowButtons() {
		setHeader(Header);
	}

	private boolean isEventTrack() {
		return getListFragment() instanceof EventTrackActivity;
	}

	/**
	 * Once super.getView() returns null, the view saved in onViewCreated is returned instead, so
	 * getContext and the view helpers still find a view.
	 */
	@Override
	public View getView() {
		View v = super.getView();
		if (v == null) {
			return MainView;
		}
		return super.getView();
	}

	private View MainView;



	/**
	 * Many callers dereference this without a null check, so the HomeScreen must have registered
	 * itself in Constants.HomeInstance before they run.
	 */
	public HomeScreen getHomeInstance() {
		return Constants.HomeInstance;
	}

	/**
	 * Narrows Fragment.getContext to FragmentActivity. Tries the activity saved in onAttach, then
	 * the view's context, then getActivity while added; returns null if none applies.
	 */
	@Override
	public FragmentActivity getContext() {
		if (c != null) {
			return c;
		} else if (getView() != null) {
			return (FragmentActivity) getView().getContext();
		} else if (isAdded()) {
			return getActivity();
		}
		return null;
	}

    @Override
    public void onAttach(Activity activity) {
        c = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    /**
     * isTablet must be known before the style is chosen: a tablet dialog keeps the default dialog
     * theme, while every other case gets a full-screen Holo theme without a title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = CommonFunctions.isTablet(getContext());
        if (ShowAsDialog && isTablet) {
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo);
        }
        Titleparam = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, 0.5f);
        Titleparam.setMargins(CommonFunctions.convertDpToPixel(1, getContext()), 0, CommonFunctions.convertDpToPixel(1, getContext()), CommonFunctions.convertDpToPixel(12, getContext()));
        ResetTheme();
    }
	/**
	 * Reads one column of the organization record through OrganzationController.
	 */
	public String getOrg(String Column) {
		OrganzationController objOrgCtrl = new OrganzationController();
		return objOrgCtrl.getString(Column, getContext());
	}

	/**
	 * Loads the organization whose isSetDefault column is '1'.
	 */
	public OrganizationInfo getCurrentOrganisazion() {
		String sql1 = "select * from tblOrganization where isSetDefault = '1'";
		OrganzationController objOrgCtrl = new OrganzationController();
		return objOrgCtrl.GetOrg(sql1, getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Saves the back stack depth only on the first onCreateView, so recreating the view keeps
		// the original index.
		if (CurrentStackIndex == 0)
			CurrentStackIndex = getBackStackEntryCount();

		ResetTheme();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Picks labelColor from the organization's TITLE_COLOR, then brandcolor and ImageColor from
	 * the event or app constants; EventMoreActivity and DashboardPageFragment tint images with the
	 * event image color instead, and changeTheme then repaints the header.
	 */
	public void ResetTheme() {
		labelColor = getLabelColor();
		if (CommonFunctions.HasValue(GetEventCode())) {
			brandcolor = Constants.Eventbrandcolor;
			ImageColor = brandcolor;
			if (this instanceof EventMoreActivity || this instanceof DashboardPageFragment) {
				ImageColor = Constants.EventImagecolor;
			}
		} else {
			brandcolor = Constants.brandcolor;
			ImageColor = brandcolor;
		}
		changeTheme();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Saved first so that the getView fallback works for the calls that follow and after the
		// view is torn down.
		MainView = getView();
		StartAds();
		Set5050View();
		// The activity header is left alone on tablets in 50/50 mode, where the detail panel has
		// its own title, and for Question fragments.
		if (((!isTablet) || (isTablet && !is5050View)) && !(this instanceof Question)) {
			setHeader(Header);
			if (getHomeInstance() != null) {
				getHomeInstance().ResetButtonExceptMenu();
			}
		}
		fromBack = false;
		ShowButtons();
	}

	/**
	 * Ads run only on phones, only when the host is HomeScreen and the stored preference allows
	 * them; other phone cases stop them, and tablets are not touched. Exceptions are swallowed.
	 */
	protected void StartAds() {
		try {
			if((getContext() instanceof HomeScreen) && !isTablet && AppSharedPref.getShowAdds()){
				ShowAds((CustomViewFlipper) (getContextBase().findViewById(R.id.flipAdd)), SubCode);
			} else if (!isTablet){
				stopAdd();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing unless setHeader is true. Long titles are cut: on a phone a title of 20 or more
	 * characters becomes its first 16 characters plus "...", 19 in all; tablets use 25 and 21. An
	 * empty title falls back to Org_Prefix, then Org_Group.
	 */
	public void setHeader(String Header) {
		try {
			if (setHeader) {
				TextView txtHeader = null;
				// The header of the attached activity is used when there is one; a detached
				// fragment falls back to the HomeScreen's header.
				if (getActivity() != null)
					txtHeader = (TextView) getActivity().findViewById(R.id.txtHeader);
				else if (getHomeInstance() != null)
					txtHeader = (TextView) getHomeInstance().findViewById(R.id.txtHeader);
				if (txtHeader != null) {


					if (CommonFunctions.HasValue(Header)) {
						int headerSize = isTablet ? 25 : 20;
						if (Header.length() < headerSize) {
							txtHeader.setText(Header);
						} else {
							headerSize = isTablet ? 21 : 16;
							txtHeader.setText(Header.substring(0, headerSize) + "...");
						}
					} else if (CommonFunctions.HasValue(Constants.Org_Prefix)) {
						txtHeader.setText(Constants.Org_Prefix);
					} else {
						txtHeader.setText(Constants.Org_Group);
					}
					txtHeader.invalidate();

				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After the fragment is destroyed, drawables in its view tree are cleared to drop bitmap
		// references, and a garbage collection is requested.
		if(getView()!= null)
        nullViewDrawablesRecursive(getView());
        System.gc();
	}
	
	/**
	 * Post-order walk: the ViewGroup cast throws for leaf views, which is caught, so leaves skip
	 * the child loop, and each visited view is then passed to nullViewDrawable.
	 */
	private void nullViewDrawablesRecursive(View view) {
		if (view != null) {
			try {
				ViewGroup viewGroup = (ViewGroup) view;
				int childCount = viewGroup.getChildCount();
				for (int index = 0; index < childCount; index++) {
					View child = viewGroup.getChildAt(index);
					nullViewDrawablesRecursive(child);
				}

			} catch (Exception e) {
			}

			nullViewDrawable(view);
		}
	}

	/**
	 * The two try blocks are independent: every view loses its background, and the ImageView cast
	 * fails harmlessly for other view types.
	 */
	private void nullViewDrawable(View view) {
		try {
			view.setBackgroundDrawable(null);
		} catch (Exception e) {
		}

		try {

			ImageView imageView = ((ImageView) view);
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The theme is reapplied on resume because another fragment may have changed the static
		// brandcolor in the meantime.
		ResetTheme();
		HideKeyBoard();
		try {
			// The cast to BaseActivity fails for other hosts; that exception is swallowed and the
			// fonts keep their size.
			if (ChangeFontSize)
				((BaseActivity) getContext()).changeFontSize((ViewGroup) getView());
		} catch (Exception e) {
		}
	}

	/**
	 * Swaps the header's back button for the menu icon.
	 */
	public void ShowMenuButton(){
		if(getContext() != null){
			getContext().findViewById(R.id.llBackButton).setVisibility(View.GONE);
			getContext().findViewById(R.id.imgMenu).setVisibility(View.VISIBLE);
		}
	}

	public void ShowBackButtonInMobile() {
		showBackButton(!isTablet);
	}

	public void ShowBackButtonInTablet() {
		showBackButton(isTablet);
	}

	/**
	 * Callers pick the flag: ShowBackButtonInMobile passes !isTablet and ShowBackButtonInTablet
	 * passes isTablet, so the back button appears only on that device type.
	 */
	public void showBackButton(boolean isMobOrTab){
		if (isMobOrTab) {
			if (getHomeInstance() != null) {
				getHomeInstance().ShowBackButton();
			}
		}
	}

	public void ShowBackButtonInBoth() {
		if (getHomeInstance() != null) {
			getHomeInstance().ShowBackButton();
		}
	}

	/**
	 * The list fragment that HomeScreen keeps in mf, or null when there is no HomeScreen.
	 */
	public MainFragment getListFragment() {
		if (getHomeInstance() != null)
			return getHomeInstance().mf;
		return null;
	}

	/**
	 * Pops every back stack entry; exceptions are ignored.
	 */
	public void ClearStack() {
		try {
			popBackStackInclusive();
		} catch (Exception e) {
		}
	}

	public void LoadDetailFragment(MainFragment f) {
		LoadDetailFragment(f, false);
	}

	/**
	 * A detail without its own header inherits this screen's header, which is also written to the
	 * activity; the fragment is recorded in detail and loaded into LLTabDetail with animation.
	 */
	public void LoadDetailFragment(MainFragment f, boolean UseBackAnimation) {
		if (!CommonFunctions.HasValue(f.Header)) {
			f.Header = Header;
			setHeader(Header);
		}
		detail = f;
		LoadFragment(R.id.LLTabDetail, f, true, UseBackAnimation);
	}

	public void LoadListFragment(MainFragment f) {
		LoadFragment(f, true);
	}

	/**
	 * true loads into the list container; false goes through LoadDetailFragment, so detail is
	 * updated as well.
	 */
	private void LoadFragment(MainFragment f, boolean inList) {
		if (inList)
			LoadFragment(R.id.LLTabList, f, true);
		else
			LoadDetailFragment(f);
	}

	/**
	 * Shows the list first, then slides a visible detail panel out to the right; the panel is only
	 * hidden and its back stack cleared in onAnimationEnd, after it has left the screen.
	 */
	public void ShowList(boolean HideDetail) {
		ShowList();
		if (HideDetail)
			if (HomeScreen.LLTabDetail.getVisibility() == View.VISIBLE) {
				Animation.AnimationListener listner = new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						HomeScreen.LLTabDetail.setVisibility(View.GONE);
						ClearStack();
						// The menu button comes back for module 30 unless HomeScreen reports it
						// came from the event More module, or when HomeScreen's currentPos is -1,
						// insaved is false and this is not a LocatorActivity.
						if ((BaseActivity.CurrentModule == 30
								&& !MainFragment.this.getHomeInstance().isFromEventMoreModule())
								|| ((MainFragment.this.getHomeInstance().currentPos == -1
										&& !insaved) && !(MainFragment.this
												instanceof LocatorActivity)))
							ShowMenuButton();
					}
				};
				Animation anim = outToRightAnimation();
				anim.setAnimationListener(listner);
				HomeScreen.LLTabDetail.startAnimation(anim);
			}
	}

	/**
	 * Slides the list panel in from the left, and only if it is not already visible, so repeated
	 * calls do not replay the animation.
	 */
	public void ShowList() {
		if (HomeScreen.LLTabList.getVisibility() != View.VISIBLE) {
			HomeScreen.LLTabList.setVisibility(View.VISIBLE);
			HomeScreen.LLTabList.startAnimation(inFromLeftAnimation());
		}
	}

	public void ShowDetail(boolean isMobOrTab) {
		ShowDetail(true, true, isMobOrTab);
	}

	public void ShowDetail() {
		ShowDetail(true, true, true);
	}

	public void ShowDetail(boolean showAnimation, boolean HideList) {
		ShowDetail(showAnimation, HideList, true);
	}

	/**
	 * A hidden detail panel is made visible, with an optional slide-in from the right; if HideList
	 * is set the list slides out to the left, and once the animation ends the back button is shown
	 * according to isMobOrTab.
	 */
	public void ShowDetail(boolean showAnimation, boolean HideList, final boolean isMobOrTab) {
		if (HomeScreen.LLTabDetail.getVisibility() != View.VISIBLE) {
			HomeScreen.LLTabDetail.setVisibility(View.VISIBLE);
			if (showAnimation){
				HomeScreen.LLTabDetail.startAnimation(inFromRightAnimation());

			}
			}

		if (HideList) {
			if (HomeScreen.LLTabList.getVisibility() == View.VISIBLE) {

				Animation.AnimationListener listner = new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						HomeScreen.LLTabList.setVisibility(View.GONE);
						showBackButton(isMobOrTab);
					}
				};

				Animation anim = outToLeftAnimation();
				anim.setAnimationListener(listner);
				HomeScreen.LLTabList.startAnimation(anim);
			}
		}
	}

	/**
	 * The four animation builders translate by one full parent width over 500 ms with an
	 * accelerating curve; here the start is at -1.0, fully off the left edge, and the end at 0.
	 */
	private Animation inFromLeftAnimation() {
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;

	}

	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	/**
	 * Removes the fragment in the R.id.map container if there is one; exceptions from the
	 * transaction are ignored.
	 */
	public void RemoveMap() {
		FragmentManager manager = getManager();
		if (manager != null) {
			FragmentTransaction transaction = manager.beginTransaction();
			try {
				if (manager.findFragmentById(R.id.map) != null) {
					transaction.remove(manager.findFragmentById(R.id.map)).commit();
				}
			} catch (Exception e) {
			}
		}
	}
	@Override
	public void onDetach() {
		// For full-screen use or on phones, reflection sets the support Fragment's private
		// mChildFragmentManager to null before the normal detach; if the field does not exist or
		// cannot be set, detach fails with a RuntimeException.
		if (!ShowAsDialog || !isTablet) {
			try {
				Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
				childFragmentManager.setAccessible(true);
				childFragmentManager.set(this, null);

			} catch (NoSuchFieldException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		super.onDetach();
	}

	/**
	 * Calls hideSoftInputFromWindow three times with the view's window token and different flag
	 * values; an exception, such as one caused by a missing context or view, is ignored.
	 */
	public void HideKeyBoard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Flurry is used only on BlackBerry builds; trackView makes the same choice and otherwise
		// reports the screen through MosaicApplication.
		if (CommonFunctions.isBlackBerry()){
			FlurryAgent.onEndSession(getContext());			
		}
	}

	public void trackView(String trackName) {
		if (CommonFunctions.isBlackBerry()) {
			FlurryAgent.logEvent(trackName);
			FlurryAgent.onPageView();
		} else {
			MosaicApplication.getInstance().trackScreenView(trackName);
		}

	}

	/**
	 * Returns the stored user ID, or "" if reading it throws.
	 */
	public String GetUserID() {

		String s = "";
		try {
			s = AppSharedPref.getUserID();
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * False when nobody is logged in or the lookup throws; otherwise the cOPT_OUT flag of the
	 * logged-in user's record.
	 */
	public boolean isOptOut() {
		boolean OPT_OUT = false;
		try {
			if (CommonFunctions.HasValue(GetUserID())) {
				UserInfoParser parser = new UserInfoParser(getContext());
				UserInfo info = parser.getUserFromID(GetUserID());
				OPT_OUT = info.cOPT_OUT;
				parser.close();
			}
		} catch (Exception e) {
		}
		return OPT_OUT;
	}

	/**
	 * This and the two licence checks below open MainMenuDB, ask about one module name and close
	 * it again for each call.
	 */
	public boolean isConnectVisible() {

		MainMenuDB mdb = new MainMenuDB(getContext());
		boolean isVisible = mdb.isModuleVisible("CONNECT");
		mdb.close();
		return isVisible;
	}

	public boolean isConnectLicenced() {

		MainMenuDB mdb = new MainMenuDB(getContext());
		boolean isVisible = mdb.isModuleLicenced("CONNECT");
		mdb.close();
		return isVisible;
	}

	public boolean isHigherLogicLicenced() {

		MainMenuDB mdb = new MainMenuDB(getContext());
		boolean isVisible = mdb.isModuleLicenced("HIGHER_LOGIC");
		mdb.close();
		return isVisible;
	}


	/**
	 * Reads a per-event visibility column for the stored event code.
	 */
	public boolean isSpecificFooterVisible(String column) {

		NewEventInfoParser ep = new NewEventInfoParser(getContext());
		boolean isVisible = ep.isVisible(GetEventCode(), column);
		ep.close();
		return isVisible;
	}

	/**
	 * True only when the CONNECT_PROFILE value equals "true", ignoring case.
	 */
	public boolean isConnectEnabled() {
		UserInfoParser parser = new UserInfoParser(getContext());
		boolean s = parser.getString("CONNECT_PROFILE").equalsIgnoreCase("true");
		parser.close();
		return s;
	}

	public String GetEventCode() {
		return AppSharedPref.getString("EventCode", "");
	}

	/**
	 * Normally the stored event code; while HomeScreen.CurrentModule is 8 or 29, fixed directory
	 * codes are returned instead.
	 */
	public String GetMeetingCode() {
		String meetingCode = AppSharedPref.getString("EventCode", "");
		if (HomeScreen.CurrentModule == 8) {
			meetingCode = "DIRECTORY_OLD";
		} else if (HomeScreen.CurrentModule == 29) {
			meetingCode = "DIRECTORY";
		}
		return meetingCode;
	}

	public boolean isREGInEvent() {
		return AppSharedPref.getBoolean("isREGInEvent", false);
	}

	public String GetGameID() {
		return AppSharedPref.getString("GAME_ID", "");
	}

	/**
	 * Returns 0 when the SECURITY value is missing, not numeric or the lookup throws.
	 */
	public int GetUserSecurity() {

		int s = 0;
		try {
			UserInfoParser parser = new UserInfoParser(getContext());
			s = Integer.parseInt(parser.getString("SECURITY"));
			parser.close();
		} catch (Exception e) {
		}
		return s;
	}

	public String GetUserCoMemberCode() {
		String code = "";
		try {
			UserInfoParser parser = new UserInfoParser(getContext());
			code = parser.getString("CO_MEMBER_CODE");
			parser.close();
		} catch (Exception e) {
		}

		return code;
	}

	public String GetUserPosition() {
		String code = "";
		try {
			UserInfoParser parser = new UserInfoParser(getContext());
			code = parser.getString("POSITION");
			parser.close();
		} catch (Exception e) {
		}

		return code;
	}

	public String GetUserENID() {
		UserInfoParser parser = new UserInfoParser(getContext());
		String s = parser.getString("ENID");
		parser.close();
		return s;
	}

	// Sets the sans-serif type face on all text views, recursively
	void setFontTypeFace(ViewGroup view) {
		// Every child is cast to ViewGroup to recurse; for leaf views that cast throws and is
		// caught, so only containers are descended.
		for (int i = 0; i < view.getChildCount(); i++) {
			try {

				if (view.getChildAt(i) instanceof TextView) {
					TextView tv = ((TextView) view.getChildAt(i));

					tv.setTypeface(Typeface.SANS_SERIF);
				} else if (view.getChildAt(i) instanceof Button) {
					Button tv = (Button) view.getChildAt(i);
					tv.setTypeface(Typeface.SANS_SERIF);
				} else if (view.getChildAt(i) instanceof EditText) {
					EditText tv = (EditText) view.getChildAt(i);
					tv.setTypeface(Typeface.SANS_SERIF);
				}

				if (((ViewGroup) view.getChildAt(i)).getChildCount() > 0)
					setFontTypeFace((ViewGroup) view.getChildAt(i));

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Resizes the fonts in the fragment's view through BaseActivity.logContentView, using the
	 * tablet or phone size from Constants.
	 */
	public void changeFontSize(Context c) {
		if (getView() != null) {
			((BaseActivity) getContext()).logContentView((ViewGroup) getView(), isTablet ? Constants.TabletFontSize
					: Constants.FontSize);
		}
	}

	public void changeFontSize(Context c, View v) {
		((BaseActivity) getContext()).logContentView((ViewGroup) v, isTablet ? Constants.TabletFontSize
				: Constants.FontSize);
	}

	/**
	 * Returns the localized text for a resource code; when no row exists, the default
	 * RESOURCE_TEXT of a new ResourceMessages is returned.
	 */
	public String getMessage(Context c, String Code) {
		return getResourceMessage(c, Code).RESOURCE_TEXT;
	}

	/**
	 * Fields are filled only when the cursor is non-null and has rows; cursorDeactivate runs in
	 * every case, including a null cursor.
	 */
	public ResourceMessages getResourceMessage(Context c, String Code) {
		ResourceMessagesDB rDB = new ResourceMessagesDB(c);
		Cursor cur = rDB.FetchResourceMessages(Code);
		ResourceMessages rMess = new ResourceMessages();
		if (cur != null) {
			try {
				if (cur.getCount() > 0) {
					rMess.RESOURCE_CODE = MainDB.getString(cur, "RESOURCE_CODE");
					rMess.RESOURCE_TEXT = MainDB.getString(cur, "RESOURCE_TEXT");
				}
			} catch (Exception e) {
			}
		}
		rDB.cursorDeactivate(cur);
		return rMess;
	}

	/**
	 * Fully qualified runtime class name of the subclass; used as the suffix of the state keys and
	 * to single out MemberSuiteActivity in getDialog.
	 */
	public String getCurrentCalss() {
		Class<?> CurrentClass = getClass();
		return CurrentClass.getName();
	}

    public String getCurrentCalssPackage() {
        Class<?> CurrentClass = getClass();
        return CurrentClass.getPackage().getName();
    }

	/**
	 * Overloads DialogFragment.getDialog(). Shows a non-cancelable progress dialog right away and
	 * returns it, so the caller must dismiss it; for MemberSuiteActivity it sits at the bottom,
	 * 100 px up.
	 */
	public ProgressDialog getDialog(Context c) {
		ProgressDialog progressDialog = new ProgressDialog(c);
		progressDialog.setMessage(ProcessMessage);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

		progressDialog.setProgressStyle(android.R.attr.progressBarStyleSmallTitle);
		if (getCurrentCalss().equalsIgnoreCase(MemberSuiteActivity.class.getName())) {
			progressDialog.getWindow().setGravity(Gravity.BOTTOM);
			progressDialog.getWindow().getAttributes().y = 100;
		}

		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Width in pixels from the default display, or 0 with no context; getScreenHeight works the
	 * same way.
	 */
	public int getScreenWidth() {
		int screenWidth = 0;
		if (getContext() != null) {
			Display d = getContext().getWindowManager().getDefaultDisplay();
			screenWidth = d.getWidth();

		}
		return screenWidth;
	}

	public int getScreenHeight() {
		int screenHeight = 0;
		if (getContext() != null) {
			Display d = getContext().getWindowManager().getDefaultDisplay();
			screenHeight = d.getHeight();
		}
		return screenHeight;
	}

	public BaseActivity getContextBase() {
		return ((BaseActivity) getContext());
	}
	/**
	 * Returns Configuration.orientation, where 1 is portrait and 2 is landscape, or 0 with no
	 * context; Set5050ViewDetailHeader compares it with 2.
	 */
	public int getScreenOrientation() {
		int orientation;
		if (getContext() != null) {
			orientation = getContext().getResources().getConfiguration().orientation;
		} else {
			orientation = 0;
		}
		return orientation;
	}

	/**
	 * Vertical block of the inflated title row and a 1 dp grey line, with fonts resized for the
	 * device.
	 */
	public LinearLayout getTitleView(String Title) {
		LinearLayout llContent = new LinearLayout(getContext());

		llContent.setOrientation(LinearLayout.VERTICAL);

		llContent.addView(addTitle(Title));
		llContent.addView(addVerticleLine());
		changeFontSize(getContext(), llContent);
		return llContent;
	}

	public LinearLayout getSubTitleView(String Title) {
		LinearLayout llContent = new LinearLayout(getContext());
		llContent.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		llContent.setOrientation(LinearLayout.VERTICAL);

		llContent.addView(addSubTitle(Title));
		return llContent;
	}

	public LinearLayout getSubTitleView1(String Title) {
		LinearLayout llContent = new LinearLayout(getContext());
		llContent.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		llContent.setOrientation(LinearLayout.VERTICAL);

		llContent.addView(addSubTitle1(Title));
		llContent.addView(addVerticleLine());
		return llContent;
	}

	public LinearLayout getSubTitleView2(String Title) {
		LinearLayout llContent = new LinearLayout(getContext());
		llContent.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		llContent.setOrientation(LinearLayout.VERTICAL);

		llContent.addView(addSubTitle2(Title));
		return llContent;
	}

	/**
	 * Half-screen layout for the 50/50 panels: (screen width - 10 dp) / 2. On a 1280 px screen at
	 * density 2 that is (1280 - 20) / 2 = 630 px; the detail panel is aligned to the right, with 5
	 * dp margins on every side except the right.
	 */
	public RelativeLayout.LayoutParams getTitleParam(boolean isList) {
		RelativeLayout.LayoutParams Titleparam = new RelativeLayout.LayoutParams(
				(getScreenWidth() - CommonFunctions.convertDpToPixel(10, getContext())) / 2,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		if (!isList)
			Titleparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		int margin = CommonFunctions.convertDpToPixel(5, getContext());
		Titleparam.setMargins(margin, margin, 0, margin);
		return Titleparam;
	}


	public View addSubTitle(String Title) {
		TextView tvTitle = CommonFunctions.getCoustomTextviewbold(getContext());
		int padd;
		padd = CommonFunctions.convertDpToPixel(5, getContext());

		tvTitle.setPadding(padd, padd, padd, padd);
		tvTitle.setText(Title);
		tvTitle.setGravity(Gravity.LEFT);
		tvTitle.setTextColor(getColor(R.color.textColor));
		// Because of operator precedence, tablets use TabletFontSize as it is and phones use
		// FontSize + 2.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize + 2);
		return tvTitle;

	}
	public View addSubTitle1(String Title)
	{
		TextView tvTitle = CommonFunctions.getCoustomTextviewRegular(getContext());
		int padd = CommonFunctions.convertDpToPixel(5, getContext());
		tvTitle.setPadding(padd, padd, padd, padd);
		tvTitle.setText(Title);
		tvTitle.setGravity(Gravity.LEFT);
		tvTitle.setTextColor(brandcolor);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize + 2);
		// The color argument is a resource ID; setBackgroundColor resolves it and falls back to
		// the raw value.
		setBackgroundColor(tvTitle ,R.color.subtitle);
		return tvTitle;
	}
	public View addSubTitle2(String Title) {
		TextView tvTitle = CommonFunctions.getCoustomTextviewRegular(getContext());
		int padd;
		padd = CommonFunctions.convertDpToPixel(5, getContext());

		tvTitle.setPadding(padd, padd, padd, padd);
		tvTitle.setText(Title);
		tvTitle.setGravity(Gravity.LEFT);
		tvTitle.setTextColor(brandcolor);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTablet ? Constants.TabletFontSize : Constants.FontSize + 2);
		return tvTitle;
	}

	/**
	 * Inflates R.layout.title and fills the title text and the localized Delete, Delete All and
	 * Back labels; the title is 19 sp.
	 */
	public View addTitle(String Title) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.title, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView imgDelete = (TextView) view.findViewById(R.id.imgDelete);
		TextView imgDeleteAll = (TextView) view.findViewById(R.id.imgDeleteAll);
		TextView tvBack = (TextView) view.findViewById(R.id.back);
		tvTitle.setText(Title);
		imgDelete.setText(getMessage(getContext(), "APP_Delete"));
		imgDeleteAll.setText(getMessage(getContext(), "APP_DeleteAll"));
		tvBack.setText(getMessage(getContext(), "APP_Back"));
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		return view;

	}

	public View addVerticleLine() {

		LinearLayout llLine = new LinearLayout(getContext());

		llLine.setOrientation(LinearLayout.VERTICAL);

		llLine.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, CommonFunctions
				.convertDpToPixel(1, getContext())));

		llLine.setBackgroundColor(0xFF888888);

		return llLine;
	}

	/**
	 * Accepts either an object with a "statuses" array or a bare JSON array; if parsing the object
	 * or the key fails, the text is parsed again as an array. A JSONException stops the loop and
	 * returns the tweets already collected.
	 */
	public List<Twitter> jSonparser(String responce) {

		List<Twitter> twitter = new ArrayList<Twitter>();
		try {
			JSONObject jObj;
			JSONArray jsonArrayresults;
			try {
				jObj = new JSONObject(responce);
				jsonArrayresults = jObj.getJSONArray("statuses");
			} catch (Exception ex) {
				jsonArrayresults = new JSONArray(responce);
			}

			for (int i = 0; i < jsonArrayresults.length(); i++) {
				Twitter t = new Twitter();
				JSONObject jObjresults = jsonArrayresults.getJSONObject(i);
				t.text = jObjresults.getString("text");
				t.id_str = jObjresults.getString("id_str");
				// created_at loses its " +0000" offset so the rest, day name, month, day, time and
				// year, matches the "EEE MMM dd HH:mm:ss yyyy" pattern.
				String Date = jObjresults.getString("created_at").replace(" +0000", "");
				t.created_at = CommonFunctions.convertStringToDate("EEE MMM dd HH:mm:ss yyyy",Date);

				if (jObjresults.has("entities")) {
					JSONObject jObjentities = jObjresults.getJSONObject("entities");
					JSONArray hashtags = jObjentities.getJSONArray("hashtags");
					JSONArray user_mentions = jObjentities.getJSONArray("user_mentions");
					t.has_user = "" + t.has_user;
					// Hashtag texts go into has_user and mention screen names into at_user, each
					// followed by a space.
					for (int k = 0; k < hashtags.length(); k++) {
						t.has_user = t.has_user + hashtags.getJSONObject(k).getString("text") + " ";
					}
					for (int k = 0; k < user_mentions.length(); k++) {
						t.at_user = t.at_user + user_mentions.getJSONObject(k).getString("screen_name") + " ";
					}
				}

				// The author comes from flat from_user fields when present, otherwise from the
				// nested user object, whose name fills both name fields.
				if (jObjresults.has("from_user")) {
					t.name = jObjresults.getString("from_user");
					t.from_user_name = jObjresults.getString("from_user_name");
					t.profile_image_url = jObjresults.getString("profile_image_url");
				} else if (jObjresults.has("user")) {
					JSONObject jObjuser = jObjresults.getJSONObject("user");
					t.name = jObjuser.getString("name");
					t.from_user_name = jObjuser.getString("name");
					t.profile_image_url = jObjuser.getString("profile_image_url");
				}

				twitter.add(t);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return twitter;
	}

	public void ShowMap(String Address) {
		// Appends Address to a maps search URL and opens it with ACTION_VIEW; if starting fails,
		// the same URI is tried again through setData.
		String url = "http://maps.google.com/maps?q=" + Address;
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			startActivity(new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(url)));
		}

	}

	public View.OnClickListener ShowAddress = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This listener, MakeCall and MakeEmail cast the clicked view to TextView, so they
			// must be attached to text views.
			TextView tv = (TextView) v;
			ShowMap(tv.getText().toString());
		}
	};

	public View.OnClickListener MakeCall = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phoneNo = removeSpaces(((TextView) v).getText().toString());
			call(phoneNo);
		}
	};

	public void call(String PhoneNumber) {
		// Cleared first and kept only when permission is missing, so onRequestPermissionsResult
		// can redial the stored number once CALL_PHONE is granted.
		this.PhoneNumber = "";
		if (getContext() != null) {
			if (!CommonActivity.isThelephoneGranted()) {
				this.PhoneNumber = PhoneNumber;
				requestTelePhonePermission();
				return;
			}

			TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
			// With a SIM present, a confirmation dialog titled with the number starts ACTION_CALL;
			// without one, a toast is shown instead.
			if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(PhoneNumber);
				builder.setPositiveButton(getMessage(getContext(), "APP_Call"), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PhoneNumber));
						startActivity(callIntent);
					}
				});
				builder.setNegativeButton(getMessage(getContext(), "APP_Cancel"), null);

				builder.show();
			} else {
				Toast.makeText(getContext(), getMessage(getContext(), "APP_No_sim_card"), Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Only comma-separated input is rebuilt: " 555 , 123" splits into " 555 " and " 123", each
	 * part is trimmed and a comma is added before the second, giving "555,123". Input without a
	 * comma is returned unchanged, and null becomes "".
	 */
	public String removeSpaces(String phoneNo) {
		String number = "";
		if (CommonFunctions.HasValue(phoneNo) && phoneNo.contains(",")) {
			String[] space = phoneNo.split(",");
			for (int i = 0; i < space.length; i++) {
				if (CommonFunctions.HasValue(number) && CommonFunctions.HasValue(space[i])) {
					number = number + ",";
				}
				number = number + space[i].trim();
			}

		} else {
			return phoneNo != null ? phoneNo : "";
		}
		return number;
	}

	public View.OnClickListener MakeEmail = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Email(((TextView) v).getText().toString());

		}
	};

	/**
	 * After confirmation, sends ACTION_SEND with the address in EXTRA_EMAIL and type
	 * message/rfc822 through a chooser.
	 */
	public void Email(final String Email) {
		final String finalEmail = Email;
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(Email);
		builder.setPositiveButton(getMessage(getContext(), "APP_Email"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(Intent.EXTRA_EMAIL, new String[] { finalEmail });
				email.setType("message/rfc822");
				startActivity(Intent.createChooser(email, getMessage(getContext(), "APP_Email_client")));
			}
		});
		builder.setNegativeButton(getMessage(getContext(), "APP_Cancel"), null);
		builder.show();
	}

	public void showEmailDialog(final String Name, final String Company, final String PhoneNumber,
			final String Address, final String Email) {
		final String finalEmail = Email;
		String[] ItemList = { getMessage(getContext(), "APP_Email") + finalEmail,
				getMessage(getContext(), "APP_Add_to_Contacts"), getMessage(getContext(), "APP_Copy") };
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(), "APP_Choose_option"));
		// The click index follows the order of ItemList: 0 email, 1 add to contacts, 2 copy, so
		// both must change together.
		builder.setItems(ItemList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Email(Email);
				} else if (item == 1) {
					AddtoContacts(Name, Company, PhoneNumber, Address, Email);
				} else if (item == 2) {
					CopyToClipBoard("Email", Email);
				}

			}
		});
		builder.show();
	}

	public void showCallDialog(final String Name, final String Company, final String PhoneNumber,
			final String Address, final String Email) {
		String[] ItemList = { getMessage(getContext(), "APP_Call") + PhoneNumber,
				getMessage(getContext(), "APP_Text_Message"), getMessage(getContext(), "APP_Add_to_Contacts"),
				getMessage(getContext(), "APP_Copy") };
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(), "APP_Choose_option"));
		// Indexes follow ItemList: 0 call, 1 SMS, 2 add to contacts, 3 copy; the SMS choice shows
		// the no-SIM toast both when there is no SIM and when no app handles the sms: URI.
		builder.setItems(ItemList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					call(PhoneNumber);
				} else if (item == 1) {
					TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
					if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
						try {
							startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("sms:" + PhoneNumber)));
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(getContext(), getMessage(getContext(), "APP_No_sim_card"), Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(getContext(), getMessage(getContext(), "APP_No_sim_card"), Toast.LENGTH_LONG).show();
					}
				} else if (item == 2) {
					AddtoContacts(Name, Company, PhoneNumber, Address, Email);
				} else if (item == 3) {
					CopyToClipBoard("PhoneNumber", PhoneNumber);
				}

			}
		});
		builder.show();
	}

	public void showAddressDialog(final String Name, final String COMPANY, final String PhoneNumber,
			final String Address, final String Email) {
		String[] ItemList = { getMessage(getContext(), "APP_Open_in_Maps"),
				getMessage(getContext(), "APP_Add_to_Contacts"), getMessage(getContext(), "APP_Copy") };
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getMessage(getContext(), "APP_Choose_option"));
		// Indexes follow ItemList: 0 opens the map, 1 adds to contacts, 2 copies the address.
		builder.setItems(ItemList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					ShowMap(Address);
				} else if (item == 1) {
					AddtoContacts(Name, COMPANY, PhoneNumber, Address, Email);
				} else if (item == 2) {
					CopyToClipBoard("Address", Address);
				}

			}
		});
		builder.show();
	}

	@SuppressWarnings("deprecation")
	public void CopyToClipBoard(String Label, String Value) {

		// Before Honeycomb the legacy text ClipboardManager holds plain text; later versions store
		// a labeled ClipData.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
					Context.CLIPBOARD_SERVICE);
			clipboard.setText(Value);
		} else {

			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(Label, Value);
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * Opens the contact editor prefilled with the given fields through ACTION_INSERT; if starting
	 * it fails, nothing happens.
	 */
	public void AddtoContacts(String Name, String COMPANY, String PhoneNumber, String Address, String Email) {

		try {
			Intent newIntent = new Intent(android.content.Intent.ACTION_INSERT);
			newIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			newIntent.putExtra(ContactsContract.Intents.Insert.NAME, Name);
			newIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, COMPANY);
			newIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, Address);
			newIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, Email);
			newIntent.putExtra(ContactsContract.Intents.Insert.PHONE, PhoneNumber);
			startActivity(newIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * The dialog is built on the UI thread through runOnUiThread, which does nothing without a
	 * context; the title is set only when the alertTitle text has a value.
	 */
	public void ShowAlert(String Message) {
		final String msg = Message;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				String title = MainFragment.this.getMessage(MainFragment.this.getContext(), "alertTitle");
				if (CommonFunctions.HasValue(title)) {
					builder.setTitle(title);
				}
				builder.setMessage(msg);
				builder.setNeutralButton(getMessage(MainFragment.this.getContext(), "APP_OK"),
						 null);
				builder.show();
			}
		});
	}

	/**
	 * The dialog cannot be dismissed with back; the button uses btnName or the localized OK, and
	 * its click calls the onNeutralButtonClick hook.
	 */
	public void ShowAlertSingleButton(String Message, final String btnName) {
		final String msg = Message;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				String title = MainFragment.this.getMessage(MainFragment.this.getContext(),
						"alertTitle");
				if (CommonFunctions.HasValue(title)) {
					builder.setTitle(title);
				}
				builder.setMessage(msg);
				builder.setCancelable(false);
				builder.setNeutralButton(CommonFunctions.HasValue(btnName) ? btnName : MainFragment.this.getMessage(MainFragment.this.getContext(), "APP_OK"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								onNeutralButtonClick();
							}
						});
				builder.show();
			}
		});
	}

	/**
	 * Yes and No call the onYesButtonClick and onNoButtonClick hooks, which do nothing unless a
	 * subclass overrides them.
	 */
	public void ShowAlertWithYesNoButton(String Message) {
		final String msg = Message;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(MainFragment.this.getMessage(MainFragment.this.getContext(),
						"alertTitle"));
				builder.setMessage(msg);
				builder.setPositiveButton(getMessage(MainFragment.this.getContext(), "APP_Yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onYesButtonClick();
					}
				});
				builder.setNegativeButton(getMessage(MainFragment.this.getContext(), "APP_No"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onNoButtonClick();
					}
				});
				builder.show();
			}
		});
	}

	public void onYesButtonClick() {}

	public void onNoButtonClick() {}

	public void onNeutralButtonClick() {}

	/**
	 * Login and logout both go to the same empty hook, PerformLoginLogout, for subclasses to
	 * override.
	 */
	public void PerformLogin() {
		PerformLoginLogout();
	}

	public void PerformLogout() {
		PerformLoginLogout();
	}

	public void PerformLoginLogout() {

	}

	public void PerformStoragePermissionGrant() {

	}

	public void PerformLocationPermissionGrant() {

	}

	public void PerformCalendarPermissionGrant() {

	}

	public void PerformCalendarPermissionDeny() {

	}

	/**
	 * Preference keys are the event code, an underscore and the tag, with "" as default;
	 * SaveToPref ignores null values and writes under the current event code.
	 */
	public String getFromPref(String Tag) {
		return AppSharedPref.getString(GetEventCode() + "_" + Tag, "");
	}

	public String getFromPref(String eventCode, String Tag) {
		return AppSharedPref.getString(eventCode + "_" + Tag, "");
	}

	public void SaveToPref(String Tag, String date) {
		if (date != null) {
            AppSharedPref.putString(GetEventCode() + "_" + Tag, date);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2013 is the login request code, 2014 the logout request code
		if (requestCode == Constants.Login && resultCode == Activity.RESULT_OK) {
			// After a successful login the IsWSCalled flag is reset only while an event code is
			// stored; analytics and PerformLogin run only if the fragment is still added.
			if (CommonFunctions.HasValue(GetEventCode())) {
				Constants.IsWSCalled = false;
			}
			if(isAdded()) {
				SendAnalytic("Login", "", "");
				PerformLogin();
			}
		} else if (requestCode == Constants.Logout && resultCode == Activity.RESULT_OK) {
			Constants.IsWSCalled = false;
			PerformLogout();
		}
		if(callbackManager != null)
			callbackManager.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the current detail fragment. With no detail on a phone, they go
		// to the top tab fragment instead when that is another one, except for the login and
		// logout codes, which were handled above.
		if (detail != null)
			detail.onActivityResult(requestCode, resultCode, data);
		else if(!isTablet && requestCode != Constants.Login && requestCode != Constants.Logout && getHomeInstance().mTabStacker != null && getHomeInstance().mTabStacker.getCurrentTopFragment() != null && getHomeInstance().mTabStacker.getCurrentTopFragment() != this)
			getHomeInstance().mTabStacker.getCurrentTopFragment().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the SubCode field along with the given type, submodule and item code, and an empty
	 * fourth argument.
	 */
	public void SendAnalytic(String AnalyticType, String SubModule, String Itemcode) {
        new AppAnalytic(getContext()).SendAnalytic(AnalyticType, SubModule, Itemcode, "", SubCode);
    }
	public void SendAnalytic(String AnalyticType, String ProductCode) {
        new AppAnalytic(getContext()).SendAnalytic(AnalyticType, ProductCode);
    }

	public abstract void performOncreate();

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The Type argument is not consulted; user alerts are refreshed unless the current module is 2
	 * or this is a Connect home or feed screen.
	 */
	public void onPushNotificationReceive(String Type) {
		if (BaseActivity.CurrentModule != 2 && !(this instanceof NewConnectHome)
						&& !(this instanceof ConnectFeedFragment))
					getHomeInstance().getUserAlerts(null);
	}

	public void PlayNotification() {
		// The sound plays only while a user is logged in.
		if (CommonFunctions.HasValue(GetUserID())) {
			playSound("message_sound.mp3");
		}
	}

	/**
	 * Plays an asset file through a MediaPlayer prepared synchronously, which releases itself on
	 * completion; errors, including a missing activity, are printed and swallowed.
	 */
	void playSound(String SoundFileName) {
		try {
			MediaPlayer mediaPlayer = new MediaPlayer();
			AssetFileDescriptor descriptor = getActivity().getAssets().openFd(SoundFileName);
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
					descriptor.getLength());
			descriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});

			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * On a tablet in 50/50 mode both panels become visible with a bordered background, the list on
	 * the left half and the detail on the right; it runs again on configuration changes so the
	 * widths follow the new screen width.
	 */
	public void Set5050View() {
		if (is5050View && isTablet) {
			HomeScreen.LLTabList.setVisibility(View.VISIBLE);
			HomeScreen.LLTabList.setBackgroundResource(R.drawable.round_corner_with_border_shadow);
			HomeScreen.LLTabList.setLayoutParams(getTitleParam(true));

			HomeScreen.LLTabDetail.setBackgroundResource(R.drawable.round_corner_with_border_shadow);
			HomeScreen.LLTabDetail.setLayoutParams(getTitleParam(false));
			HomeScreen.LLTabDetail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True whenever the list panel is GONE or INVISIBLE.
	 */
	public boolean inDetail() {
		return !(HomeScreen.LLTabList.getVisibility() == View.VISIBLE);
	}

	public void ShowDetailView(MainFragment mf, String Header, boolean showBack) {
		ShowDetailView(mf, Header, showBack, false);
	}

	public void ShowDetailView(MainFragment mf, String Header) {
		ShowDetailView(mf, Header, false);
	}

	public void ShowDetailView(MainFragment mf, String Header, boolean showBack, boolean fromNormalTo5050View) {

		try {

			// When switching from the normal view, the caller's showBack is replaced, so the back
			// button shows only with more than one back stack entry.
			if (fromNormalTo5050View)
				showBack = getBackStackEntryCount() > 1 || (!fromNormalTo5050View && getBackStackEntryCount() > 0);
			LinearLayout LLDetail;
			// In tablet 50/50 mode the detail panel is built once, with the title row, a line and
			// an llDetail container; later calls find llDetail and only change the stored title.
			if (isTablet && is5050View) {

				LLDetail = (LinearLayout) HomeScreen.LLTabDetail.findViewById(R.id.llDetail);

				if (LLDetail == null) {
					HomeScreen.LLTabDetail.removeAllViews();

					HomeScreen.LLTabDetail.addView(addTitle(Header));
					HomeScreen.LLTabDetail.addView(addVerticleLine());

					changeFontSize(getContext(), HomeScreen.LLTabDetail);
					LLDetail = new LinearLayout(getContext());
					LLDetail.setLayoutParams(Titleparam);
					LLDetail.setId(R.id.llDetail);

					HomeScreen.LLTabDetail.addView(LLDetail);
				} else {
					Set5050ViewDetailHeader(Header);
				}

				Set5050ViewDetailButtons(showBack);
				// MessageDetail gets a 2 dp left and 1 dp right margin with no bottom margin;
				// other details use Titleparam.
				if (mf instanceof MessageDetail) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
					lp.setMargins(CommonFunctions.convertDpToPixel(2, getContext()), 0, CommonFunctions
							.convertDpToPixel(1, getContext()), 0);
					LLDetail.setLayoutParams(lp);
				} else
					LLDetail.setLayoutParams(Titleparam);

				HomeScreen.LLTabDetail.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onBackPressed();
					}
				});
				// A detail in the 50/50 panel must not write the activity header, which belongs to
				// the list side.
				mf.setHeader = false;
			} else {
				// Outside 50/50 mode the whole detail panel is the container, the floor map,
				// handout and new tweet icons are hidden, and the back button is shown on phones.
				LLDetail = HomeScreen.LLTabDetail;
				if (getContext() != null) {
					getContext().findViewById(R.id.imgFloorMap).setVisibility(View.GONE);
					getContext().findViewById(R.id.imgHandOut).setVisibility(View.GONE);
					getContext().findViewById(R.id.imgNewTweet).setVisibility(View.GONE);
				}

				ShowBackButtonInMobile();
			}
			mf.Header = Header;
			if (detail != null && detail != null && !detail.getCurrentCalss().equalsIgnoreCase(mf.getClass().getName())) {
			}
			detail = mf;
			if (detail == null) {
				LLDetail.removeAllViews();
			} else {
				// On a tablet without a back button, the old detail views and back stack are
				// cleared so the new detail replaces them instead of stacking on top.
				if (!showBack && isTablet) {
					LLDetail.removeAllViews();
					ClearStack();
				}
				// The detail stacker switches to the list stacker's current tab name; the first
				// detail in that tab is added and later ones replace it.
				if (isTablet && is5050View) {
					AnimationSet animation = new AnimationSet(R.anim.push_right_in, R.anim.push_right_out, R.anim.push_right_in,
							R.anim.push_right_out);
					getHomeInstance().mTabStacker_Detail.switchToTab(getHomeInstance().mTabStacker.getCurrentTabName());
					if (getHomeInstance().mTabStacker_Detail.getCurrentTabSize() < 1) {
						getHomeInstance().mTabStacker_Detail.addFragment(detail, animation);
					} else {
						getHomeInstance().mTabStacker_Detail.replaceFragment(detail, animation);
                    }
				} else {
					// With no list tab name, a plain fragment transaction is used; otherwise the
					// detail is pushed onto the list tab stacker.
					if (getHomeInstance().mTabStacker.getCurrentTabName().equalsIgnoreCase("")) {
						LoadDetailFragment(detail);
					} else {
						AnimationSet animation = new AnimationSet(R.anim.push_right_in, R.anim.push_right_out,
								R.anim.push_right_in, R.anim.push_right_out);
						getHomeInstance().mTabStacker.addFragment(detail, animation);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void LoadFragment(int Layout, Fragment f, boolean useAnimation) {
		LoadFragment(Layout, f, useAnimation, false);
	}

	public void LoadFragment(int Layout, Fragment f, boolean useAnimation, boolean useBackAnimation) {
		try {
			FragmentManager fm = null;
			// While this fragment is shown as a dialog, the new fragment goes into its child
			// manager; otherwise into the activity's manager.
			if (getDialog() != null)
				fm = getChildFragmentManager();
			else
				fm = getManager();
			if (fm != null) {

				FragmentTransaction transaction = fm.beginTransaction();
				if(useAnimation){

				if (useBackAnimation)
					transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out, R.anim.push_left_in,
							R.anim.push_right_out);
				else {
					// Tablets with an empty back stack clear it and use hold animations; with
					// entries, push animations apply except from a ListDetailView. Phones animate
					// only if the target container is already visible.
					if (isTablet) {
						if (getBackStackEntryCount() == 0) {
							ClearStack();
							transaction.setCustomAnimations(R.anim.push_hold, R.anim.push_hold, R.anim.push_left_in,
									R.anim.push_right_out);
						} else if (getBackStackEntryCount() > 0 && !(this instanceof ListDetailView))
							transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,
									R.anim.push_left_in, R.anim.push_right_out);
					} else {
						if (getActivity().findViewById(Layout).getVisibility() == View.VISIBLE)
							transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,
								R.anim.push_left_in, R.anim.push_right_out);
					}
				}
			}
				// The tag and back stack name are the entry count plus one: with 2 entries the new
				// one is named "3".
				String S = "" + (fm.getBackStackEntryCount() + 1);
				transaction.replace(Layout, f, S);
				transaction.addToBackStack(S);
				// Committing with state loss avoids an exception after onSaveInstanceState, at the
				// cost of the transaction being dropped if the activity is restored.
				transaction.commitAllowingStateLoss();

				// On phones the target panel is brought on screen, and the detail slides in only
				// if it was hidden.
				if (!isTablet) {
					if (Layout == R.id.LLTabDetail) {
						ShowDetail(HomeScreen.LLTabDetail.getVisibility() != View.VISIBLE, true, !isTablet);
					}

					if (Layout == R.id.LLTabList) {
						ShowList(true);
					}
				}
				// On tablets these map, game and locator screens also swap the menu icon for the
				// back button when loading a detail, and reveal the matching panel.
				if ((this instanceof LocatorActivity || this instanceof GameList || this instanceof PhotoGallery
						|| this instanceof Locator || this instanceof MemberLocator) && isTablet) {
					if (Layout == R.id.LLTabDetail && getContext() != null) {
						getContext().findViewById(R.id.llBackButton).setVisibility(View.VISIBLE);
						getContext().findViewById(R.id.imgMenu).setVisibility(View.INVISIBLE);
						ShowDetail(useAnimation, true);
					}

					if (Layout == R.id.LLTabList) {
						ShowList(true);
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Hides the floor map, handout and tweet icons in the detail header, shows or hides its back
	 * button, and sets the back label to 20 sp.
	 */
	void Set5050ViewDetailButtons(boolean showBack) {
		HomeScreen.LLTabDetail.findViewById(R.id.imgFloorMap).setVisibility(View.GONE);
		HomeScreen.LLTabDetail.findViewById(R.id.imgHandOut).setVisibility(View.GONE);
		HomeScreen.LLTabDetail.findViewById(R.id.imgNewTweet).setVisibility(View.GONE);
		HomeScreen.LLTabDetail.findViewById(R.id.llBackButton).setVisibility(showBack ? View.VISIBLE : View.GONE);
		((TextView) HomeScreen.LLTabDetail.findViewById(R.id.back)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	}

	/**
	 * The full title is kept in tvTitle's tag and cut for display: 22 characters in landscape, 20
	 * otherwise. A 30-character title in landscape shows its first 19 characters plus "...", 22 in
	 * all.
	 */
	void Set5050ViewDetailHeader() {
		if (isTablet && is5050View) {
			TextView title = (TextView) HomeScreen.LLTabDetail.findViewById(R.id.tvTitle);
			if (title != null) {
				int maxLength;
				if (title.getTag() != null) {
					String Header = title.getTag().toString();
					if (getScreenOrientation() == 2) {
						maxLength = 22;
					} else {
						maxLength = 20;
					}
					if (Header.length() <= maxLength) {
						title.setText(Header);
					} else {
						title.setText(Header.substring(0, maxLength - 3) + "...");
					}
				}
			}
		}
	}

	/**
	 * The untrimmed title is stored in the tag before rendering, so a rotation can cut it again
	 * from the full text.
	 */
	public void Set5050ViewDetailHeader(String Header) {
		TextView title = (TextView) HomeScreen.LLTabDetail.findViewById(R.id.tvTitle);
		if (title != null)
			title.setTag(Header);
		Set5050ViewDetailHeader();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// After rotation the detail title is re-cut and the 50/50 panel widths rebuilt before the
		// superclass handles the change.
		Set5050ViewDetailHeader();
		Set5050View();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A fresh CallbackManager is made on each call. Without a valid token, a LoginButton created
	 * in code asks for publish_actions through web-only login and clicks itself, and a successful
	 * login posts; with a token, the post happens directly.
	 */
	public void ShareFB() {
        AccessToken access_token = AccessToken.getCurrentAccessToken();
        callbackManager = CallbackManager.Factory.create();
        if (access_token == null || access_token.isExpired()) {
            LoginButton loginButton;
            loginButton = new LoginButton(getContext());
            loginButton.setPublishPermissions("publish_actions");
            loginButton.setLoginBehavior(LoginBehavior.WEB_ONLY);
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    postOnWall();
                }

                @Override
                public void onCancel() {
                    Toast.makeText(getActivity(), getMessage(getContext(), "APP_Login_Cancel"), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(FacebookException exception) {
                    Toast.makeText(getActivity(), getMessage(getContext(), "APP_Login_Error"), Toast.LENGTH_SHORT).show();
                }
            });
            loginButton.performClick();
        } else {
            postOnWall();
        }
    }

    public ShareLinkContent getShareContent() {

        // The link is the organization's APP_SHARE_URL; the ShareAppMessage text has {ORG_NAME}
        // and {URL} replaced with organization values, and the app name is the title.
        return new ShareLinkContent.Builder().setContentUrl(Uri.parse(getOrg("APP_SHARE_URL"))).setContentDescription(getMessage(getContext(), "ShareAppMessage").replace("{ORG_NAME}", getOrg("ORG_NAME_MASTER")).replace("{URL}", getOrg("APP_SHARE_URL"))).setContentTitle(getResourceString(R.string.app_name)).build();
    }

    public void postOnWall() {
        try {
            ShareLinkContent content = getShareContent();
            // With publish permission the content is posted silently through ShareApi; otherwise a
            // feed-mode ShareDialog is shown, whose result comes back through callbackManager in
            // onActivityResult.
            if (hasPublishPermission())
                ShareApi.share(content, fbresult);
            else {
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(callbackManager, fbresult);
                shareDialog.show(content, ShareDialog.Mode.FEED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null
                && accessToken.getPermissions().contains("publish_actions");
    }

    FacebookCallback<Sharer.Result> fbresult = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {

            // The success toast appears only when a post ID comes back.
            if (result != null && CommonFunctions.HasValue(result.getPostId())) {
                Toast.makeText(getContext(), getMessage(getContext(), "messagePostonFB"), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(getContext(), getMessage(getContext(), "messagePostFailonFB"), Toast.LENGTH_LONG).show();

        }

    };

	public ImageLoadingListener overrideColorImage = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			try {
				ImageView imageView = (ImageView) view;
				if (loadedImage != null) {
					// Only png images with a fully transparent pixel get tinted
					boolean hasTransparentPixel = false;
					if (imageUri.endsWith(".png")) {
						for (int x = 0; x < loadedImage.getWidth() && !hasTransparentPixel; x++) {
							for (int y = 0; y < loadedImage.getHeight(); y++) {
								if (loadedImage.getPixel(x, y) == 0) {
									hasTransparentPixel = true;
									break;
								}
							}
						}
					}
					// The old filter is cleared before the new bitmap is set, so a view tinted for
					// an earlier image does not keep that tint; SRC_IN paints the non-transparent
					// pixels in ImageColor.
					imageView.setColorFilter(null);
					if (hasTransparentPixel)
						imageView.setColorFilter(ImageColor, PorterDuff.Mode.SRC_IN);
					imageView.setImageBitmap(loadedImage);
				} else {
					imageView.setImageResource(R.drawable.no_img);
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	public void onTabFragmentPresented(TabStacker.PresentReason presentReason) {
	}

	public void onTabFragmentDismissed(TabStacker.DismissReason dismissReason) {
	}

	public View onSaveTabFragmentInstance(Bundle bundle) {
		return null;
	}

	public void onRestoreTabFragmentInstance(Bundle bundle) {
	}

	/**
	 * TITLE_COLOR is parsed with the Bluelabel color as fallback; without a context the result is
	 * 0. getSecondoryColor does the same with SECONDARY_COLOR and listItemSel.
	 */
	public int getLabelColor() {
		String Color = getOrg("TITLE_COLOR");
		return getContext() != null ? CommonFunctions.GetColor(Color, getContext().getResources().getColor(
				R.color.Bluelabel)) : 0;
	}

	public int getSecondoryColor() {
		String Color = getOrg("SECONDARY_COLOR");
		return getContext() != null ? CommonFunctions.GetColor(Color, getContext().getResources().getColor(
				R.color.listItemSel)) : 0;
	}

	/**
	 * Clears the color filter on the background drawable, not on the image drawable.
	 */
	public void clearColor(ImageView image) {
		

			Drawable mDrawable = image.getBackground();
			if (mDrawable != null) {
				mDrawable.clearColorFilter();
			}

	}

	/**
	 * Tints the image drawable with brandcolor using SRC_IN and sets it again so the view redraws;
	 * the overload below takes the color as a parameter.
	 */
	public void ChangeImageColor(ImageView image) {
		
		Drawable mDrawable = image.getDrawable();
		if (mDrawable != null) {
			mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);
			image.setImageDrawable(mDrawable);
		}
	}

	public void ChangeImageColor(ImageView image, int color) {
		
		Drawable mDrawable = image.getDrawable();
		if (mDrawable != null) {
			mDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			image.setImageDrawable(mDrawable);
		}
	}

	/**
	 * On Lollipop and later the drawable is loaded against the activity theme; the filter is then
	 * set to the given color, or cleared in the overload without a color.
	 */
	public Drawable GetDrawable(int Recource, int brandcolor) {
		Drawable mDrawable = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getContext() != null) {
			mDrawable = getContext().getResources().getDrawable(Recource, getContext().getTheme());

		} else if (getContext() != null) {
			mDrawable = getContext().getResources().getDrawable(Recource);
		}
		mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);
		return mDrawable;
	}
	public Drawable GetDrawable(int Recource) {
		Drawable mDrawable = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getContext() != null) {
			mDrawable = getContext().getResources().getDrawable(Recource, getContext().getTheme());

		} else if (getContext() != null) {
			mDrawable = getContext().getResources().getDrawable(Recource);
		}

		mDrawable.setColorFilter(null);
		return mDrawable;
	}

	public void changeTheme() {
		// The header gets the event gradient while an event code is stored, otherwise the app
		// gradient.
		if(getContext() != null && getContext().findViewById(R.id.LLHeader) != null) {
			GradientDrawable shapeApp;
			if (CommonFunctions.HasValue(GetEventCode())) {
				shapeApp = CommonFunctions.getEventGradient();
			} else {
				shapeApp = CommonFunctions.getAppGradient();
			}

			getContext().findViewById(R.id.LLHeader).setBackgroundDrawable(shapeApp);
		}
		// Locator screens get the filled filter icon and NewMemDirectory the plain one; locator
		// and news screens also load their action icons tinted with brandcolor.
		if(this instanceof LocatorActivity || this instanceof MemberLocator){
			((ImageView) getHomeInstance().findViewById(R.id.imgFilter)).setImageResource(R.drawable.ic_filter_filled);
			GetDrawable(R.drawable.calender_add, brandcolor);
			GetDrawable(R.drawable.event_share, brandcolor);
		} else if(this instanceof NewsDetail || this instanceof LocalNewsDetail){
			GetDrawable(R.drawable.news_save, brandcolor);
			GetDrawable(R.drawable.news_saved, brandcolor);
			GetDrawable(R.drawable.news_share, brandcolor);
		}else if(this instanceof NewMemDirectory){
			((ImageView) getHomeInstance().findViewById(R.id.imgFilter)).setImageResource(R.drawable.ic_filter);
		}
	}




	public void hideEventButtons() {
		hideFloorMap();
		hideRefresh();
		hideBadgeIcon();
	}

	public void hideFloorMap() {
		if (getContext() != null && getContext().findViewById(R.id.imgFloorMap) != null)
			getContext().findViewById(R.id.imgFloorMap).setVisibility(View.GONE);
	}

	public void hideRefresh() {
		if (getContext() != null && getContext().findViewById(R.id.imgRefresh) != null)
			getContext().findViewById(R.id.imgRefresh).setVisibility(View.GONE);
	}

	/**
	 * Removes the header text's compound drawables and touch listener.
	 */
	public void hideBadgeIcon(){
		if (getContext() != null){
			TextView txtHeader = (TextView) getContext().findViewById(R.id.txtHeader);
			if (txtHeader != null) {
				txtHeader.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
				txtHeader.setOnTouchListener(null);
				txtHeader.invalidate();
			}
		}
	}

	public boolean isConnectModule() {

		// && binds tighter than ||: a Connect list or feed screen qualifies on tablets or when
		// LastID is empty, and on tablets NewMemberProfile and MessageDetail also qualify.
		return ((this instanceof NewConnectHome)
						|| (this instanceof ConnectFeedFragment) || (this instanceof FeedListFragment)
						|| (this instanceof GroupFeedFragment) || (this instanceof GroupListFragment)
				|| (this instanceof GroupMemberListFragment) || (this instanceof HLGroupMemberListFragment)
						|| (this instanceof ConnectListFragment) || (this instanceof MessageListFragment)
				|| (this instanceof HLMessageListFragment) || (this instanceof HLConnectOptions)
						|| (this instanceof RequestListFragment) || (this instanceof HLRequestListFragment))
				&& (isTablet || !CommonFunctions.HasValue(LastID))
				|| (isTablet && (this instanceof NewMemberProfile || this instanceof MessageDetail));
	}

	/**
	 * Runs the logout hook on a new NewConnectHome instance, then hides the detail panel and shows
	 * the list.
	 */
	public void ConnectDetailLogout() {
		NewConnectHome nc = new NewConnectHome();
		nc.PerformLoginLogout();
		getHomeInstance().findViewById(R.id.LLTabDetail).setVisibility(View.GONE);
		getHomeInstance().findViewById(R.id.LLTabList).setVisibility(View.VISIBLE);
	}

	/**
	 * An unfinished Constants.FragmentInstance is finished first, then LoadWebview starts with
	 * request code 100 and the data, ID, module and header extras.
	 */
	public void showDialogFragment(int FromModule, Serializable ID, String Data, String Header) {
		if (Constants.FragmentInstance != null && !(Constants.FragmentInstance.isFinished)) {
			Constants.FragmentInstance.finish();
		}
		Intent intent = new Intent(getContext(), LoadWebview.class);
		intent.putExtra("Data", Data);
		intent.putExtra("ID", ID);
		intent.putExtra("fromModule", FromModule);
		intent.putExtra("HeaderText", Header);
		startActivityForResult(intent, 100);
	}

	public String getCurrentDateFormat() {
		return AppSharedPref.getAppDateFormat();
	}

	public String getCurrentHourFormat() {
		return AppSharedPref.getAppHourFormat();
	}

	/**
	 * A format without the "a" am/pm marker counts as 24-hour: "HH:mm" gives true and "hh:mm a"
	 * gives false.
	 */
	public boolean is24HourFormat() {
		boolean is24Hour = false;
		if (!getCurrentHourFormat().contains("a")) {
			is24Hour = true;
		}
		return is24Hour;
	}

	/**
	 * French only when the stored language equals "fr" exactly; every other value gives English.
	 */
	public Locale setLocale() {
		Locale loc = Locale.ENGLISH;
		if (AppSharedPref.getAppLanguage().equals("fr"))
			loc = Locale.FRENCH;
		return loc;
	}

	/**
	 * The regex matches a backslash followed by n, so escaped two-character sequences in the text
	 * become real line breaks.
	 */
	public String replaceAll(String text) {
		return text.replaceAll("\\\\n", "\n");
	}

	public String getLanguageFullName() {
		String lang = "English";
		if (AppSharedPref.getAppLanguage().equalsIgnoreCase("fr"))
			lang = "French";
		return lang;
	}

	public void log(String msg) {
		Log.d("test", msg);
	}

	/**
	 * Falls back to the application context so a color still resolves while the fragment is
	 * detached.
	 */
	public int getColor(@ColorRes int color) {
		Context context = getContext();
		if (context == null) {
			context = MosaicApplication.getInstance();
		}
		return ContextCompat.getColor(context, color);
	}

	/**
	 * Scans all HomeScreen menu items, so the last one whose module name matches wins; "" if none
	 * match.
	 */
	public String getHeader(String Module) {
		String header = "";
		for (Item it : getHomeInstance().Menu) {
			if (it.mModuleName.equalsIgnoreCase(Module)) {
				header = it.mTitle;
			}
		}
		return header;
	}

	/**
	 * The placeholder tokens are replaced with the user's ENID, user ID, event code and SubCode
	 * before the URL is validated; null is treated as "".
	 */
	public boolean isValidURL(String url) {
		if (url == null)
			url = "";
		url = url.replace("[ENID]", "" + GetUserENID());
		url = url.replace("U_S_E_R_I_D", "" + GetUserENID());
		url = url.replace("I_M_I_S_I_D", "" + GetUserID());
		url = url.replace("E_V_E_N_T_I_D", "" + GetEventCode());
		url = url.replace("S_E_S_S_I_O_N_I_D", "" + SubCode);
		return CommonFunctions.validateURL(url);
	}

	/**
	 * When the permission is missing, the app settings screen is opened as a side effect before
	 * false is returned.
	 */
	public boolean isPermissionGranted(String permission) {
		if (getContext() != null) {
			boolean isPermission = false;
			int res = getContext().checkCallingOrSelfPermission(permission);
			if (res == PackageManager.PERMISSION_GRANTED)
				isPermission = true;
			if (!isPermission)
				openSettings();
			return isPermission;
		}
		return false;
	}

	public void openSettings() {
		if (getContext() != null) {
			// Opens this app's details page in system settings, started from the activity with the
			// Constants.Login request code.
			Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getContext().getPackageName()));
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivityForResult(intent, Constants.Login);
		}
	}

	public void openURLInWebView(String URL) {
		openURLInWebView(URL, "");
	}

	public void openURLInWebView(String URL, String header) {
		if (getContext() != null) {
			if (URL != null) {
				// A URL that needs the user-ID token while nobody is logged in starts the login
				// screen instead; a null URL is ignored.
				if (URL.contains("I_M_I_S_I_D") && !CommonFunctions.HasValue(GetUserID())) {
					startLoginActivityForResult();
				} else {
					Intent intent = new Intent(getContext(), LoadWebview.class);
					intent.putExtra("Data", URL);
					if (CommonFunctions.HasValue(header)) {
						intent.putExtra("HeaderText", header);
					}
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * The start shows date and time, the end only the time, both upper-cased, for example "… 10:00
	 * AM - 11:30 AM".
	 */
	public String getBeginEndDateTime(Date beginDate, Date endDate) {
		return CommonFunctions.convertStringToUpperCase(CommonFunctions.convertDateToString(
				getCurrentDateFormat() + " " + getCurrentHourFormat(), beginDate))
				+ " - "
				+ CommonFunctions.convertStringToUpperCase(CommonFunctions.convertDateToString(
						getCurrentHourFormat(), endDate));
	}

	public void popBackStackInclusive() {
		if (getManager() != null) {
			// Passing a null name with POP_BACK_STACK_INCLUSIVE pops every entry; the pop runs
			// later, not during the call.
			getManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * Fragment.getString throws when this fragment is not attached; that exception is caught and
	 * "" is returned.
	 */
	public String getResourceString(int URL) {
		try {
			if((getListFragment() != null && getListFragment().isAdded()) || isAdded()) {
				return getString(URL);
			}
		} catch (Exception e) {
		}
		return "";
	}

	public String getResourceString(int URL, MainFragment mf) {
		// attached to the activity: a fragment detached under another screen still is
		if(mf.getActivity() != null) {
			return getString(URL);
		}
		return "";
	}

	/**
	 * The color is first taken as a resource ID; if no such resource exists it is applied as a raw
	 * ARGB value, so callers may pass either.
	 */
	public void setTextColor(TextView textView, int color) {
		try{
			if(textView!= null && getContext() != null)
			textView.setTextColor(getContext().getResources().getColor(color));
		}catch (Resources.NotFoundException e){
			textView.setTextColor(color);
		}
	}

	public void setBackgroundColor(View view, int color) {
		try{
			if(view != null && getContext() != null)
			view.setBackgroundColor(getContext().getResources().getColor(color));
		}catch (Resources.NotFoundException e){
			view.setBackgroundColor(color);
		}
	}

	public void onBackPressed() {
		if(getContext() != null)
			getContext().onBackPressed();
	}

	/**
	 * Posts to the activity's UI thread; without a context the runnable is dropped.
	 */
	public void runOnUiThread(Runnable run){
		if(getContext() != null)
			getContext().runOnUiThread(run);
	}

	public int getBackStackEntryCount() {
		int count = 0;
		if (getManager() != null) {
			count = getManager().getBackStackEntryCount();
		}
		return count;
	}

	public void popBackStack() {
		if (getManager() != null) {
			getManager().popBackStack();
		}
	}

	public void popBackStackImmediate() {
		if (getManager() != null) {
			getManager().popBackStackImmediate();
		}
	}

	/**
	 * Each ShowAds overload and stopAdd pass through to the AppAdvertisement singleton only when
	 * it exists.
	 */
	public void ShowAds(CustomViewFlipper flipAddView, String EventCode, String SubModule, String SubCode, boolean showAds) {
		if(AppAdvertisement.GetInstance() != null)
		AppAdvertisement.GetInstance().ShowAds(flipAddView, EventCode, SubModule, SubCode, showAds);
	}

	public void ShowAds(CustomViewFlipper flipAddView, String EventCode, String SubModule, String SubCode) {
		if(AppAdvertisement.GetInstance() != null)
		AppAdvertisement.GetInstance().ShowAds(flipAddView, EventCode, SubModule, SubCode);
	}

	public void ShowAds(CustomViewFlipper flipAddView, String SubCode) {
		if(AppAdvertisement.GetInstance() != null)
		AppAdvertisement.GetInstance().ShowAds(flipAddView, SubCode);
	}

	public void ShowAds(CustomViewFlipper flipAddView) {
		if(AppAdvertisement.GetInstance() != null)
		AppAdvertisement.GetInstance().ShowAds(flipAddView);
	}

	public void stopAdd() {
		if(AppAdvertisement.GetInstance() != null)
		AppAdvertisement.GetInstance().stopAdd();
	}

	/**
	 * Base64 is decoded only when flagged and non-empty; the text is then unescaped, and an empty
	 * result becomes "".
	 */
	public String convertBase64ToString(String message, boolean isEncrypted){
		if(isEncrypted && CommonFunctions.HasValue(message))
			message = CommonFunctions.convertBase64ToString(message);

		return CommonFunctions.HasValue(message) ? CommonFunctions.unescapeString(message) : "";
	}

	public boolean isEventConnectVisible() {
		return isSpecificFooterVisible("DISPLAY_CONNECT") && isConnectLicenced();
	}

	/**
	 * Starts the login screen only when no user ID is stored, from the activity with the
	 * Constants.Login request code.
	 */
	public void startLoginActivityForResult() {
		if (!CommonFunctions.HasValue(GetUserID()))
			getActivity().startActivityForResult(new Intent(getContext(), LoginActivity.class),
					Constants.Login);
	}

	/**
	 * Blanks out one specific server message and passes every other text through unchanged.
	 */
	public String getMessage(String message) {
		return message.equalsIgnoreCase("You are now Connected") ? "" : message;
	}

	public void hideEventFooter() {
		if (getHomeInstance() != null)
			getHomeInstance().findViewById(R.id.LLEventFooter).setVisibility(View.GONE);
	}

	public void showEventFooter() {
		if (getHomeInstance() != null)
			getHomeInstance().findViewById(R.id.LLEventFooter).setVisibility(View.VISIBLE);
	}

	/**
	 * Measured height of the event footer, which is 0 before layout, or -1 without a HomeScreen;
	 * getHeaderHeight does the same for the header.
	 */
	public int getFooterHeight() {
		if (getHomeInstance() != null)
			return getHomeInstance().findViewById(R.id.LLEventFooter).getHeight();
		return -1;
	}

	public int getHeaderHeight() {
		if (getHomeInstance() != null)
			return getHomeInstance().findViewById(R.id.LLHeader).getHeight();
		return -1;
	}

	public void finish() {
		if (getActivity() != null  && isAdded()) {
			getActivity().finish();
		}
	}
	/**
	 * object is only checked for null; a non-null object yields the value or "".
	 */
	public String getSubCodeValue(Object object, String subCodeValue){
		if(object != null){
			return getValueIfNotNull(subCodeValue);
		}
		return "";
	}

	public String getValueIfNotNull(String value){
		return CommonFunctions.HasValue(value) ? value : "";
	}

	public void openQRCodeScanActivity(){
		BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getContext()).build();

		// If the vision barcode detector is usable, the scanner opens only with camera permission,
		// otherwise permission is requested and the grant callback just returns; if the detector
		// is not usable, the older CaptureActivity opens without a permission check.
		if (barcodeDetector.isOperational()) {
			int rc = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
			if (rc == PackageManager.PERMISSION_GRANTED) {
				startActivityForResult(new Intent(getContext(), ScanBarcodeActivity.class), Constants.ScanQR);
			} else {
				requestCameraPermission();
			}
		} else {
			openOldQRCodeScanActivity();
		}
	}

	public void openOldQRCodeScanActivity(){
		startActivityForResult(new Intent(getContext(), CaptureActivity.class), Constants.ScanQR);
	}

	public void requestCameraPermission() {
		final String[] permissions = new String[]{Manifest.permission.CAMERA};

		requestPermissions(permissions, RC_HANDLE_CAMERA_PERM);
	}

	public void requestStoragePermission() {
		final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

		requestPermissions(permissions, RC_HANDLE_STORAGE_PERM);
	}

	public void requestTelePhonePermission() {
		final String[] permissions = new String[]{Manifest.permission.CALL_PHONE};

		requestPermissions(permissions, RC_HANDLE_TELEPHONE_PERM);
	}

	public void requestCalenderPermission() {
		final String[] permissions = new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};

		requestPermissions(permissions, RC_HANDLE_CALENDER_PERM);
	}

	public void requestMapPermission() {
		final String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION};

		requestPermissions(permissions, RC_HANDLE_LOCATION_PERM);
	}


	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Codes that are not this class's own go to the superclass; an empty result array, as from
		// a cancelled request, does nothing.
		if (requestCode != RC_HANDLE_CONTACT_PERM && requestCode != RC_HANDLE_CAMERA_PERM
				&& requestCode != RC_HANDLE_STORAGE_PERM && requestCode != RC_HANDLE_LOCATION_PERM
				&& requestCode != RC_HANDLE_TELEPHONE_PERM && requestCode != RC_HANDLE_CALENDER_PERM) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		String alertMessage = "";

		if (grantResults.length != 0) {
			// Only grantResults[0] is read, which for the two-permission calendar and location
			// requests is the first permission listed.
			switch (requestCode) {
				case RC_HANDLE_CAMERA_PERM:
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
						return;
					alertMessage = "APP_Cam_Perm_Denied";
					break;
				case RC_HANDLE_STORAGE_PERM:
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						PerformStoragePermissionGrant();
						return;
					}
					alertMessage = "APP_StoragePermDenny";
					break;
				case RC_HANDLE_CONTACT_PERM:
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						return;
					}
					alertMessage = "APP_Cont_Perm_Denied";
					break;
				case RC_HANDLE_LOCATION_PERM:
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						PerformLocationPermissionGrant();
						return;
					}
					alertMessage = "APP_Loc_Perm_Denied";
					break;
				case RC_HANDLE_CALENDER_PERM:
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						PerformCalendarPermissionGrant();
						return;
					}
					PerformCalendarPermissionDeny();
					alertMessage = "APP_Cale_Perm_Denied";
					break;
				case RC_HANDLE_TELEPHONE_PERM:
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// After CALL_PHONE is granted, the number saved by call is dialed again.
						call(PhoneNumber);
						return;
					}
					alertMessage = "APP_CallPermDenied";
					break;
				default:
					break;
			}
			// On denial, an alert shows the localized text for the permission's message code.
			ShowAlert(getMessage(getContext(), alertMessage));
		}
	}


	public void hideHeader() {
        LinearLayout llHeader = (LinearLayout) getContext().findViewById(R.id.LLHeader);

        // The header moves up by its own height and the tabs by twice that height, so with a 56 px
        // header the tabs end 112 px up; showHeader returns both to 0.
        llHeader.animate().translationY(-llHeader.getHeight())
                .setInterpolator(new AccelerateInterpolator(2));

        SlidingTabLayout tabs = (SlidingTabLayout) getContext().findViewById(R.id.tabs);

        tabs.animate().translationY(-(llHeader.getHeight() + llHeader.getHeight()))
                .setInterpolator(new AccelerateInterpolator(2));
	}

    public void showHeader() {
        LinearLayout llHeader = (LinearLayout) getContext().findViewById(R.id.LLHeader);

        llHeader.animate().translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));

        SlidingTabLayout tabs = (SlidingTabLayout) getContext().findViewById(R.id.tabs);

        tabs.animate().translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));
	}


	/**
	 * Passes the call to the list fragment that HomeScreen keeps in mf.
	 */
	public void hideSearchHeader() {
		if (getHomeInstance().mf != null) {
			getHomeInstance().mf.hideSearchHeader();
		}
	}


	public void setViewPaddingForTablet(final View view) {
		if(view != null) {
			// Posted so that the back button bar has been measured; the bottom padding is its
			// height plus 10 dp.
			view.post(new Runnable() {
				@Override
				public void run() {
					view.setPadding(0, 0, 0, getHomeInstance().findViewById(R.id.llBackButton).getHeight() + CommonFunctions.convertDpToPixel(10, getContext()));
				}
			});
		}
	}

	/**
	 * Keyboard events go to the detail fragment, or on phones with no detail, to the top tab
	 * fragment when that is another one.
	 */
	public void onShowKeyboard(int keyboardHeight){
        if (detail != null) {
            detail.onShowKeyboard(keyboardHeight);
        } else if (!isTablet && getHomeInstance().mTabStacker != null && getHomeInstance().mTabStacker.getCurrentTopFragment() != this && getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof MainFragment) {
            ((MainFragment) getHomeInstance().mTabStacker.getCurrentTopFragment()).onShowKeyboard(keyboardHeight);
        }
	}

	/**
	 * Forwarded like onShowKeyboard: to detail first, otherwise on phones to a different top tab
	 * fragment.
	 */
	public void onHideKeyboard(){
        if (detail != null) {
            detail.onHideKeyboard();
        } else if (!isTablet && getHomeInstance().mTabStacker != null && getHomeInstance().mTabStacker.getCurrentTopFragment() != this && getHomeInstance().mTabStacker.getCurrentTopFragment() instanceof MainFragment) {
            ((MainFragment) getHomeInstance().mTabStacker.getCurrentTopFragment()).onHideKeyboard();
        }
	}
}
