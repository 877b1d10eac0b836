/*
 * Fills the rows of one list layout from a database cursor, in one of three modes chosen by Type.
 * Contact rows get alphabetical section headers and a connect icon. Message rows get decoded text,
 * a date or time, a count badge and a card shape based on their position. Request rows get accept
 * and ignore buttons. newView inflates and sizes a row, and bindView fills it from the cursor's
 * current row; getItemViewType and addHeader look at other positions of the same cursor. Tapping a
 * connect icon stores the target ID in ClickedID and posts a web request, whose callback updates
 * RequestsDB and then runs the caller's RunnableResponce.
 */
package com.fenvario.mobile.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MainDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.HomeScreen;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.sliceview.Slice;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.Constants;
import com.fenvario.mobile.utility.ImgLoader;
import com.fenvario.mobile.utility.TextViewPlus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Date;
import java.util.HashMap;

public class MessageAdapter extends CursorAdapter implements
		SectionIndexer {

	/**
	 * Shape codes returned by getItemViewType and cached in mapType; Message rows choose their
	 * card corners and shadows from them.
	 */
	private static final int VIEW_TYPE_TOP = 1;
	private static final int VIEW_TYPE_BOTTOM = 3;
	private static final int VIEW_TYPE_CENTER = 2;
	private static final int VIEW_TYPE_SINGLE = 4;
	/**
	 * Values for Type, the mode that bindView switches on; Type starts at -1, which matches none
	 * of them until ChangeType is called.
	 */
	public static final int Contact = 0;
	public static final int Message = 1;
	public static final int Request = 2;

	/**
	 * Caches each Message row's shape by user ID; once an ID is stored, its shape is reused and
	 * not recomputed for a new position, and the map is cleared only in the constructor.
	 */
	private HashMap<String, Integer> mapType = new HashMap<String, Integer>();

	/**
	 * Kept in step with the adapter's cursor by the constructor and changeCursor, because
	 * getItemViewType counts rows through this field.
	 */
	private Cursor cursor;
	private DisplayImageOptions optionsPro;
	private String strAppAccept, strAppIgnore;
	private Activity c;
	/**
	 * Tablet selection state: lastid holds the selected row's view ID (500 plus its position) and
	 * lastSelid holds that row's ID value.
	 */
	private int lastid = -1;
	private String lastSelid = "";
	private ImgLoader imageLoader = ImgLoader.getInstance();
	private AlphabetIndexer mAlphabetIndexer;
	/**
	 * Section letters for the AlphabetIndexer; addHeader also uses this string to map any first
	 * letter not listed here to "#".
	 */
	private String sections = "?ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private int brandcolor;
	/**
	 * Reassigned on every bindView call, so showConnectIcon and setCircleImageBackground act on
	 * the row currently being bound.
	 */
	ImageView imgConnect;
	public int Type = -1;
	private boolean isReceiveReq = false;
	/**
	 * The single target read by both request callbacks; a second tap before a response arrives
	 * replaces it, and the callback then uses the newer ID.
	 */
	private String ClickedID = "";
	/**
	 * Caller's callback, run after a successful request, after any reply to a connect request, and
	 * when the error dialog's OK button is tapped.
	 */
	RunnableResponce resPonce;

	/**
	 * Chainable setter; it returns this so it can follow the constructor in one expression.
	 */
	public MessageAdapter SetRunnableResponce(RunnableResponce resPonce) {
		this.resPonce = resPonce;
		return this;
	}

	/**
	 * Chainable; when true, Request rows show the accept and ignore buttons.
	 */
	public MessageAdapter SetisReceiveReq(boolean isReceiveReq) {
		this.isReceiveReq = isReceiveReq;
		return this;
	}

	public MessageAdapter(Context context, Cursor c, int brandcolor) {

		super(context, c, false);
		// This cast requires the context to be an Activity; runOnUiThread, getTheme and the later
		// HomeScreen casts all use it.
		this.c = (Activity) context;
		this.cursor = c;
		this.brandcolor = brandcolor;
		// Profile images are cached in memory only, not on disk, and decoded as RGB_565; an empty
		// or failed URI shows the profile icon.
		optionsPro = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(false)
				.showImageForEmptyUri(GetDrawable(R.drawable.icon_profile))
				.showImageOnFail(GetDrawable(R.drawable.icon_profile))
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		GetDrawable(R.drawable.icon_profile).setColorFilter(null);
		// The indexer is built only for a non-empty cursor and reads the "sortcolumn" column;
		// otherwise it stays null and the section methods return 0 or null.
		if (c != null && c.getCount() > 0) {
			mAlphabetIndexer = new AlphabetIndexer(c,
					(c != null ? c.getColumnIndex("sortcolumn") : -1), sections);
			mAlphabetIndexer.setCursor(c);
		}
		// Localized button labels are read once, at construction.
		strAppAccept = HomeScreen.getMessage(context, "APP_Accept");
		strAppIgnore = HomeScreen.getMessage(context, "APP_Ignore");

		if (mapType != null)
			mapType.clear();
	}

	/**
	 * Switches mode and clears both tablet selection fields, so the next tablet bind adopts the
	 * first row unless SetSelection names another.
	 */
	public void ChangeType(int Type) {
		this.Type = Type;
		notifyDataSetChanged();
		lastid = -1;
		lastSelid = "";
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// The indexer changes only for a non-empty cursor: it is kept and repointed in Contact
		// mode and dropped in other modes. A null or empty cursor leaves it as it was.
		if (cursor != null && cursor.getCount() > 0) {
			if (Type == Contact) {
				if (mAlphabetIndexer == null) {
					mAlphabetIndexer = new AlphabetIndexer(
							cursor,
							(cursor != null ? cursor
									.getColumnIndex("sortcolumn") : -1),
							sections);
				}
				if (mAlphabetIndexer != null)
					mAlphabetIndexer.setCursor(cursor);
			} else
				mAlphabetIndexer = null;
		}
		// Updated here so that getItemViewType counts the rows of the new cursor.
		this.cursor = cursor;
		super.changeCursor(cursor);
	}

	/**
	 * Without an indexer, every section maps to position 0 and every position to section 0;
	 * getSections also returns null outside Contact mode.
	 */
	@Override
	public int getPositionForSection(int arg0) {
		return mAlphabetIndexer == null ? 0 : mAlphabetIndexer
				.getPositionForSection(arg0);
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return mAlphabetIndexer == null ? 0 : mAlphabetIndexer
				.getSectionForPosition(arg0);
	}

	@Override
	public Object[] getSections() {
		return Type == Contact && mAlphabetIndexer != null ? mAlphabetIndexer
				.getSections() : null;
	}

	/**
	 * Sets the selected ID and redraws, so that on a tablet bindView records the view ID of the
	 * matching row.
	 */
	public void SetSelection(String SelID) {
		lastSelid = SelID;
		notifyDataSetChanged();
	}

	/**
	 * Acts only on tablets, and only when ID differs from lastid; unlike the other overload it
	 * does not redraw.
	 */
	public void SetSelection(int ID, String SelID) {
		if (CommonFunctions.isTablet(c) && (lastid == -1 || lastid != ID)) {
			lastid = ID;
			lastSelid = SelID;
		}

	}

	// Tints loaded images that contain transparent pixels with the brand color
	public ImageLoadingListener overrideColorImage = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		// Scans columns left to right, each from top to bottom, and stops at the first pixel equal
		// to Color.TRANSPARENT; an image without such a pixel is read in full, width times height
		// pixels. When one is found, SRC_IN keeps each pixel's alpha and replaces its color with
		// brandcolor, so a shape on a clear background turns brand-colored. A null bitmap shows
		// no_img instead. Exceptions are swallowed.
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			try {
				if (loadedImage != null) {
					boolean hasalpha = false;
					for (int x = 0; x < loadedImage.getWidth(); x++) {
						for (int y = 0; y < loadedImage.getHeight(); y++) {
							if (loadedImage.getPixel(x, y) == android.graphics.Color.TRANSPARENT) {
								hasalpha = true;
								break;
							}
						}
						if (hasalpha)
							break;
					}

					BitmapDrawable mDrawable = new BitmapDrawable(c
							.getResources(), loadedImage);
					if (hasalpha)
						mDrawable.setColorFilter(brandcolor,
								PorterDuff.Mode.SRC_IN);
					((ImageView) view).setImageDrawable(mDrawable);
				} else
					((ImageView) view).setImageResource(R.drawable.no_img);
			} catch (Exception ex) {
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	private String DATE_FORMAT = "dd MMM";

	@Override
	public void bindView(View v, Context c1, Cursor cur) {
		UserInfo userInfo = MainDB.UserCursorToObj(cur);
		ImageView imgUser = (ImageView) v.findViewById(R.id.imgUser);
		imgConnect = (ImageView) v.findViewById(R.id.imgConnect);
		TextViewPlus txtUserName = (TextViewPlus) v
				.findViewById(R.id.txtUserName);
		TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
		TextView txtCount = (TextView) v.findViewById(R.id.txtCount);
		TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);
		TextView txtHeader = (TextView) v.findViewById(R.id.txtListHeader);
		TextView txtAccept = (TextView) v.findViewById(R.id.txtAccept);
		TextView txtIgnore = (TextView) v.findViewById(R.id.txtIgnore);
		TextView txtLine3 = (TextView) v.findViewById(R.id.txtLine3);

		// Gives each row a view ID of 500 plus its cursor position, for example 503 for the fourth
		// row; the tablet block stores it in lastid.
		v.setId(500 + cur.getPosition());

		String picture = MainDB.getString(cur, "PICTURE");
		if (CommonFunctions.HasValue(picture)) {
			// A picture URL containing "no-image-person" loads without overrideColorImage, so that
			// image is never tinted.
			boolean defPic = picture.contains("no-image-person");
			imageLoader.displayImage(picture, imgUser, optionsPro, defPic ? null
					: overrideColorImage);
		} else
			imgUser.setImageDrawable(GetDrawable(R.drawable.icon_profile));
		// Hidden by default; only the Contact branch can show it again.
		imgConnect.setVisibility(View.GONE);

		String FULL_NAME = MainDB.getString(cur, "FULL_NAME");
		String ID = MainDB.getString(cur, "USERID");
		txtUserName.setText(FULL_NAME);
		if (CommonFunctions.HasValue(MainDB.getString(cur, "LIST_LINE_2"))) {
			txtDesc.setText(MainDB.getString(cur, "LIST_LINE_2"));
			txtDesc.setVisibility(View.VISIBLE);
		} else {
			txtDesc.setVisibility(View.GONE);
		}

		if (CommonFunctions.HasValue(MainDB.getString(cur, "LIST_LINE_3"))) {
			txtLine3.setText(MainDB.getString(cur, "LIST_LINE_3"));
			v.findViewById(R.id.llLine3).setVisibility(View.VISIBLE);
		} else
			v.findViewById(R.id.llLine3).setVisibility(View.GONE);

		// Resets what a recycled row may still show from an earlier bind; each branch then turns
		// on only its own parts.
		txtHeader.setVisibility(View.GONE);
		v.findViewById(R.id.LLReqButtons).setVisibility(View.GONE);
		v.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);

		switch (Type) {
		case Contact:
			// Contact and Request rows take their ID from the "ID" column and Message rows from
			// "USERID"; this ID drives tags, shape caching and tablet selection.
			ID = MainDB.getString(cur, "ID");

			addHeader(cur, txtHeader);
			imgConnect.setTag(ID);

			// The icon is hidden on the row whose ID equals HomeScreen's user ID, and whenever
			// isOptOut is true; isOptOut opens a UserInfoParser on each such bind.
			if ((ID.equals(((HomeScreen) c).GetUserID()) || isOptOut())) {
				imgConnect.setVisibility(View.GONE);

			} else if (userInfo.CONNECT_ID != 0) {
				// With a nonzero CONNECT_ID: a row that is neither a contact nor connected through
				// a request gets the messages icon. Otherwise CONNECT_ICON_COLOR 1 gives the red
				// icon, 2 a grey request icon, and 3 a brand-colored request icon that can be
				// tapped. Any other value leaves the icon hidden.
				if (!userInfo.IS_MYCONTACT && !userInfo.cCONNECT_THRO_REQUEST) {
					showConnectIcon(R.drawable.messages, true, true);
					// Listeners are cleared because rows are recycled; a row that once showed code
					// 3 would otherwise keep sending requests.
					imgConnect.setOnClickListener(null);
				} else if (userInfo.CONNECT_ICON_COLOR == 1) {
					showConnectIcon(R.drawable.icon_connect_red, true, true);
					imgConnect.setOnClickListener(null);
				} else if (userInfo.CONNECT_ICON_COLOR == 2) {
					showConnectIcon(R.drawable.icon_connect_req, false, true);
					imgConnect.setOnClickListener(null);
				} else if (userInfo.CONNECT_ICON_COLOR == 3) {
					showConnectIcon(R.drawable.icon_connect_req, true, true);

					imgConnect.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v1) {
							// Reads the tag from the tapped view rather than from the imgConnect
							// field, which may point at another row by then.
							ClickedID = v1.getTag().toString();
							sendConnectRequest();
						}
					});
				}
			}

			break;
		case Message:
			ID = MainDB.getString(cur, "USERID");
			String SENT_DATE = MainDB.getString(cur, "SENT_DATE");
			String MESSAGE = MainDB.getString(cur, "MESSAGE");
			String STATUS = MainDB.getString(cur, "STATUS");
			boolean IS_ENCRYPTED = MainDB.getBoolean(cur, "IS_ENCRYPTED");
			// Encrypted messages are stored as Base64 and are decoded before display.
			if (IS_ENCRYPTED)
				MESSAGE = CommonFunctions.convertBase64ToString(MESSAGE);

			txtDesc.setVisibility(View.VISIBLE);
			// getMessage blanks the text "You are now Connected" (in any letter case), so that row
			// shows an empty description.
			txtDesc.setText(CommonFunctions
					.unescapeString(getMessage(MESSAGE)));
			// SENT_DATE is parsed as yyyy-MM-dd'T'HH:mm:ss and formatted with the app date format.
			// If that string equals today's date in the same format, the time is shown; a message
			// from an earlier day shows its date.
			if (CommonFunctions.HasValue(SENT_DATE)) {
				String Date1 = CommonFunctions.convertDateToString(
						AppSharedPref.getAppDateFormat(), CommonFunctions
								.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss",
										SENT_DATE));
				String Time = CommonFunctions.getLocalDate(
						AppSharedPref.getAppHourFormat(), CommonFunctions
								.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss",
										SENT_DATE));
				String Date2 = CommonFunctions.convertDateToString(
						AppSharedPref.getAppDateFormat(), new Date());

				if (Date1.equalsIgnoreCase(Date2))
					txtDate.setText(Time);
				else
					txtDate.setText(Date1);
			}
			int count = 0;
			// Status "P" makes the name semi-bold, turns the date black and asks MessagesDB for
			// this user's count. Any other status only sets the regular font, and a missing status
			// also turns the date grey.
			if (CommonFunctions.HasValue(STATUS)) {
				if (STATUS.equalsIgnoreCase("P")) {
					MessagesDB mdb = new MessagesDB(mContext);
					count = mdb.GetUserMessageCount(ID);
					mdb.close();
					txtUserName.setCustomFont(mContext,
							mContext.getString(R.string.semi_bold));
					txtDate.setTextColor(Color.BLACK);
				} else
					txtUserName.setCustomFont(mContext,
							mContext.getString(R.string.regular));
			} else {
				txtUserName.setCustomFont(mContext,
						mContext.getString(R.string.regular));
				txtDate.setTextColor(Color.GRAY);
			}
			// A positive count shows the badge and darkens the description; otherwise the badge is
			// made INVISIBLE, so it keeps its space.
			if (count > 0) {
				txtCount.setText("" + count);
				txtCount.setVisibility(View.VISIBLE);
				txtDesc.setTextColor(Color.BLACK);
			} else
				txtCount.setVisibility(View.INVISIBLE);

			v.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);

			LinearLayout llFrame = (LinearLayout) v.findViewById(R.id.llFrame);

			// Shapes the card frame by the row's place in the list. TOP and SINGLE get an 8f
			// radius and a top shadow, BOTTOM and SINGLE get an 8f radius and a bottom shadow, and
			// CENTER gets no radius and no shadow.
			Slice slice = new Slice(llFrame);
			slice.setElevation(2f);
			// Uses the cached shape when this user ID was bound before; the else branch computes
			// the shape from the position and stores it, and its settings mirror this branch.
			if (mapType.containsKey(ID)) {
				int viewtype = mapType.get(ID);
				if (viewtype == VIEW_TYPE_TOP) {
					slice.setRadius(8f);
					slice.showLeftTopRect(false);
					slice.showRightTopRect(false);
					slice.showRightBottomRect(true);
					slice.showLeftBottomRect(true);
					slice.showTopEdgeShadow(true);
					slice.showBottomEdgeShadow(false);
				} else if (viewtype == VIEW_TYPE_BOTTOM) {

					slice.setRadius(8f);
					slice.showLeftTopRect(true);
					slice.showRightTopRect(true);
					slice.showRightBottomRect(false);
					slice.showLeftBottomRect(false);
					slice.showTopEdgeShadow(false);
					slice.showBottomEdgeShadow(true);

				} else if (viewtype == VIEW_TYPE_CENTER) {
					slice.setRadius(0f);
					slice.showTopEdgeShadow(false);
					slice.showBottomEdgeShadow(false);
				} else if (viewtype == VIEW_TYPE_SINGLE) {
					slice.setRadius(8f);
					slice.showLeftTopRect(false);
					slice.showRightTopRect(false);
					slice.showRightBottomRect(false);
					slice.showLeftBottomRect(false);
					slice.showTopEdgeShadow(true);
					slice.showBottomEdgeShadow(true);
				}
			} else {
				int viewtype = getItemViewType(cur.getPosition());
				mapType.put(ID, viewtype);

				if (viewtype == VIEW_TYPE_TOP) {
					slice.setRadius(8f);
					slice.showLeftTopRect(false);
					slice.showRightTopRect(false);
					slice.showRightBottomRect(true);
					slice.showLeftBottomRect(true);
					slice.showTopEdgeShadow(true);
					slice.showBottomEdgeShadow(false);
				} else if (viewtype == VIEW_TYPE_BOTTOM) {

					slice.setRadius(8f);
					slice.showLeftTopRect(true);
					slice.showRightTopRect(true);
					slice.showRightBottomRect(false);
					slice.showLeftBottomRect(false);
					slice.showTopEdgeShadow(false);
					slice.showBottomEdgeShadow(true);

				} else if (viewtype == VIEW_TYPE_CENTER) {
					slice.setRadius(0f);
					slice.showTopEdgeShadow(false);
					slice.showBottomEdgeShadow(false);
				} else if (viewtype == VIEW_TYPE_SINGLE) {
					slice.setRadius(8f);
					slice.showLeftTopRect(false);
					slice.showRightTopRect(false);
					slice.showRightBottomRect(false);
					slice.showLeftBottomRect(false);
					slice.showTopEdgeShadow(true);
					slice.showBottomEdgeShadow(true);
				}
			}

			break;
		case Request:
			ID = MainDB.getString(cur, "ID");
			// Request rows hide imageView1, and the accept and ignore labels carry the request's
			// ID as their tag.
			v.findViewById(R.id.imageView1).setVisibility(View.GONE);
			v.findViewById(R.id.txtAccept).setTag(ID);
			v.findViewById(R.id.txtIgnore).setTag(ID);

			if (isReceiveReq)
				v.findViewById(R.id.LLReqButtons).setVisibility(View.VISIBLE);
			else
				v.findViewById(R.id.LLReqButtons).setVisibility(View.GONE);

			break;
		default:
			break;
		}

		// On tablets outside Request mode, the first row is adopted as selected when nothing is
		// selected yet, and a row whose ID matches lastSelid records its view ID in lastid.
		if (CommonFunctions.isTablet(c) && Type != Request) {
			v.setBackgroundColor(0);
			if (((!CommonFunctions.HasValue(lastSelid) && cur.getPosition() == 0) || lastSelid
					.equalsIgnoreCase(ID))) {
				lastid = v.getId();
				lastSelid = ID;
			}
		}

	}

	/**
	 * Inflates message_row_layout with no parent and scales its texts from Constants.FontSize. The
	 * header, description and buttons use the base size, the name is 2sp larger, and the date and
	 * count are 2sp smaller; a base of 14 gives 16sp and 12sp.
	 */
	@Override
	public View newView(Context c, Cursor cur, ViewGroup view) {

		View v = ((LayoutInflater) this.c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.message_row_layout, null);

		TextView txtUserName = (TextView) v.findViewById(R.id.txtUserName);
		TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
		TextView txtCount = (TextView) v.findViewById(R.id.txtCount);
		TextView txtDesc = (TextView) v.findViewById(R.id.txtDesc);
		TextView txtHeader = (TextView) v.findViewById(R.id.txtListHeader);
		TextView txtAccept = (TextView) v.findViewById(R.id.txtAccept);
		TextView txtIgnore = (TextView) v.findViewById(R.id.txtIgnore);
		ImageView view1 = (ImageView) v.findViewById(R.id.imageView1);

		txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
		txtUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				Constants.FontSize + 2);
		txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
		txtCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize - 2);
		txtAccept.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);
		txtIgnore.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.FontSize);

		// The view type is tagged only when the row is created; a recycled row keeps this first
		// tag.
		int viewtype = getItemViewType(cur.getPosition());
		v.setTag(viewtype);

		return v;
	}

	/**
	 * Shows a section letter above a Contact row when the upper-cased first letter of its
	 * sortcolumn differs from the previous row's, or when there is no previous row. A letter not
	 * in sections, such as "1", becomes "#". For "alice" followed by "Bob", the second row shows
	 * "B"; a following "bella" shows no header.
	 */
	void addHeader(Cursor cur, TextView txtHeader) {

		boolean add = false;
		String GroupCurr = "";
		int pos = cur.getPosition();
		String sortColumn = MainDB.getString(cur, "sortcolumn");
		if (CommonFunctions.HasValue(sortColumn)) {
			GroupCurr = CommonFunctions.convertStringToUpperCase(sortColumn
					.trim().substring(0, 1));
		}
		if (!sections.contains(GroupCurr))
			GroupCurr = "#";
		// Moves the shared cursor back one row to read its neighbour; the position is restored at
		// the end, because bindView reads cur.getPosition() again afterwards.
		if (cur.moveToPrevious()) {
			String GroupLast = MainDB.getString(cur, "sortcolumn");

			if (CommonFunctions.HasValue(GroupLast)) {
				GroupLast = CommonFunctions.convertStringToUpperCase(GroupLast
						.trim().substring(0, 1));
			} else
				GroupLast = "";

			if (!sections.contains(GroupLast)) {
				GroupLast = "#";
			}

			if (!GroupCurr.equals(GroupLast)) {
				add = true;
			}
		} else
			add = true;
		if (add) {
			txtHeader.setText(GroupCurr);
			txtHeader.setTextColor(brandcolor);
			txtHeader.setVisibility(View.VISIBLE);
		} else
			txtHeader.setVisibility(View.GONE);

		cur.moveToPosition(pos);

	}

	/**
	 * Callback for UpdateStatus. An ERROR_CODE of "00" writes the status held in object for
	 * ClickedID to RequestsDB and runs resPonce; any other code shows the message looked up from
	 * ERROR_MESSAGE. An empty response does nothing.
	 */
	RunnableResponce runReqUpdate = new RunnableResponce() {
		@Override
		public void run() {
			if (CommonFunctions.HasValue(Response)) {
				String ErrorID = CommonFunctions.GetFieldFromXML(Response,
						"ERROR_CODE");
				if (ErrorID.equalsIgnoreCase("00")) {
					RequestsDB rdb = new RequestsDB(c);
					rdb.UpdateStatus(ClickedID, object.toString());
					rdb.close();
					if (resPonce != null)
						resPonce.run();
				} else {
					ErrorID = CommonFunctions.GetFieldFromXML(Response,
							"ERROR_MESSAGE");
					showAlert(HomeScreen.getMessage(c, ErrorID));
				}
			}
		}
	};

	/**
	 * Stores the status in runReqUpdate.object before posting, because the callback reads it from
	 * there. It posts to the same InsertUpdateRecord endpoint, with the same ConnectReqSend body,
	 * as sendConnectRequest, but with this status in place of "S".
	 */
	void UpdateStatus(String Status) {
		runReqUpdate.object = Status;
		WSResponce WS = new WSResponce(c);
		WSRequest wsreq = new WSRequest(Constants.WSUrl
				+ "/InsertUpdateRecord", "", runReqUpdate,
				WSResponce.METHOD_POST);

		String param = CommonFunctions.getSendContactReqParam(
				((HomeScreen) c).GetUserID(), ClickedID,
				((HomeScreen) c).GetMeetingCode(), runReqUpdate.object
						.toString());
		String requestBody = CommonFunctions.getRequestBody(c.getResources()
				.getString(R.string.ConnectReqSend), "", "", param);
		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		WS.AddRequest(wsreq);
		WS.SetShowNetNotavalableMessage(true);
		WS.Start();
	}

	/**
	 * Callback for sendConnectRequest. On "00" it records a sent request ("S") for ClickedID in
	 * RequestsDB. On any other code it skips the database and shows no alert, but still runs
	 * resPonce.
	 */
	RunnableResponce runSendReq = new RunnableResponce() {
		@Override
		public void run() {
			if (CommonFunctions.HasValue(Response)) {
				String ErrorID = CommonFunctions.GetFieldFromXML(Response,
						"ERROR_CODE");
				if (ErrorID.equalsIgnoreCase("00")) {
					RequestsDB rdb = new RequestsDB(c);
					rdb.SendRequest(ClickedID, "S");
					rdb.close();
					if (resPonce != null)
						resPonce.run();
				} else {
					if (resPonce != null)
						resPonce.run();
				}
			}
		}
	};

	/**
	 * Posts status "S" from HomeScreen's user to ClickedID, with HomeScreen's meeting code, and
	 * turns on the network-unavailable message.
	 */
	void sendConnectRequest() {
		WSResponce WS = new WSResponce(c);
		WSRequest wsreq = new WSRequest(Constants.WSUrl
				+ "/InsertUpdateRecord", "", runSendReq,
				WSResponce.METHOD_POST);

		String param = CommonFunctions.getSendContactReqParam(
				((HomeScreen) c).GetUserID(), ClickedID,
				((HomeScreen) c).GetMeetingCode(), "S");
		String requestBody = CommonFunctions.getRequestBody(c.getResources()
				.getString(R.string.ConnectReqSend), "", "", param);
		wsreq.AddParameters("request body", requestBody);
		wsreq.SetUploadJsonResponce(true);
		WS.AddRequest(wsreq);
		WS.SetShowNetNotavalableMessage(true);
		WS.Start();
	}

	/**
	 * Loads a drawable, using the activity's theme on API 21 and above, then tints it with SRC_IN
	 * in the given color and returns it.
	 */
	public Drawable GetDrawable(int Recource, int brandcolor) {
		Drawable mDrawable;
		if (Build.VERSION.SDK_INT >= 21)
			mDrawable = c.getResources().getDrawable(Recource, c.getTheme());
		else
			mDrawable = c.getResources().getDrawable(Recource);
		mDrawable.setColorFilter(brandcolor, PorterDuff.Mode.SRC_IN);
		return mDrawable;
	}

	/**
	 * Loads through mContext without tinting and returns null when mContext is unset; the
	 * constructor's call works because the CursorAdapter constructor has already set mContext.
	 */
	public Drawable GetDrawable(int Recource) {
		Drawable mDrawable = null;
		if (Build.VERSION.SDK_INT >= 21 && mContext != null)
			mDrawable = mContext.getResources()
					.getDrawable(Recource, mContext.getTheme());
		else if (mContext != null)
			mDrawable = mContext.getResources().getDrawable(Recource);

		return mDrawable;
	}

	/**
	 * Gives a view a 5dp rounded fill, brandcolor when enabled or grey when not, and sets its
	 * enabled state to match.
	 */
	private void SetBackground(boolean isEnabled, View v) {
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(isEnabled ? brandcolor : Color.parseColor("#999999"));
		gdDefault.setCornerRadius(CommonFunctions.convertDpToPixel(5f, c));
		if (Build.VERSION.SDK_INT >= 16)
			v.setBackground(gdDefault);
		else
			v.setBackgroundDrawable(gdDefault);
		v.setEnabled(isEnabled);
	}

	/**
	 * runOnUiThread builds the dialog on the UI thread whichever thread runReqUpdate runs on. The
	 * title is set only when "alertTitle" has a value, and OK runs resPonce.
	 */
	private void showAlert(final String Message) {
		c.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(c);
				String title = HomeScreen.getMessage(c, "alertTitle");
				if (CommonFunctions.HasValue(title))
					builder.setTitle(title);
				builder.setMessage(Message);
				builder.setNeutralButton(HomeScreen.getMessage(c, "APP_OK"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (resPonce != null)
									resPonce.run();
							}
						});
				builder.show();
			}
		});
	}

	public String getMessage(String message) {
		return message.equalsIgnoreCase("You are now Connected") ? "" : message;
	}

	/**
	 * Sets the icon and shows it; a false makeBrandColor greys the icon with a color filter.
	 * Without a circle background, the view gets no background and 5dp padding.
	 */
	private void showConnectIcon(int imageIcon, boolean makeBrandColor,
			boolean makeCircleBg) {
		if (imgConnect != null) {
			imgConnect.setImageResource(imageIcon);
			if (makeBrandColor)
				GetDrawable(imageIcon, brandcolor);
			else
				imgConnect.setColorFilter(Color.parseColor("#999999"));

			if (makeCircleBg) {
				setCircleImageBackground(imageIcon, makeBrandColor);
			} else {
				imgConnect.setBackground(null);
				setImagePadding(imgConnect, 5);
			}
			imgConnect.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Draws a white fill with a 2dp ring, in brandcolor or grey, and 17dp corners, which form a
	 * circle on a square view no larger than 34dp. The icon gets 9dp padding and the view is
	 * enabled.
	 */
	private void setCircleImageBackground(int imageIcon, boolean makeBrandColor) {
		GradientDrawable gdCircle = new GradientDrawable();
		gdCircle.setCornerRadius(CommonFunctions.convertDpToPixel(17f, c));
		gdCircle.setStroke(CommonFunctions.convertDpToPixel(2f, c),
				makeBrandColor ? brandcolor : Color.parseColor("#999999"));
		gdCircle.setColor(Color.WHITE);

		if (Build.VERSION.SDK_INT >= 16)
			imgConnect.setBackground(gdCircle);
		else
			imgConnect.setBackgroundDrawable(gdCircle);

		imgConnect.setImageResource(imageIcon);
		setImagePadding(imgConnect, 9);
		GetDrawable(imageIcon, brandcolor);
		imgConnect.setEnabled(true);
	}

	/**
	 * Converts dp to pixels, then pads all four sides by the same amount.
	 */
	private void setImagePadding(ImageView imageView, int padding) {
		int padd = CommonFunctions.convertDpToPixel(padding, c);
		imageView.setPadding(padd, padd, padd, padd);
	}

	/**
	 * Loads the user whose ID is saved in AppSharedPref and returns that record's cOPT_OUT flag.
	 * With no saved ID, or on any exception such as a missing record, it returns false.
	 */
	public boolean isOptOut() {
		boolean optOut = false;
		try {
			if (CommonFunctions.HasValue(AppSharedPref.getUserID())) {
				UserInfoParser parser = new UserInfoParser(c);
				UserInfo info = parser.getUserFromID(AppSharedPref.getUserID());
				optOut = info.cOPT_OUT;
				parser.close();
			}
		} catch (Exception ex) {
		}

		return optOut;
	}

	/**
	 * Classifies a position against the row count of the cursor field: a single row is SINGLE;
	 * otherwise the first is TOP, the last BOTTOM and the rest CENTER. For 4 rows, positions 0 to
	 * 3 give TOP, CENTER, CENTER, BOTTOM.
	 */
	@Override
	public int getItemViewType(int position) {
		if (cursor.getCount() == 1) {
			return VIEW_TYPE_SINGLE;
		} else {
			if (position == 0) {
				return VIEW_TYPE_TOP;
			} else if (position == cursor.getCount() - 1) {
				return VIEW_TYPE_BOTTOM;
			}
			return VIEW_TYPE_CENTER;

		}
	}

}
