package com.fenvario.mobile.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.Databases.MemberMessagesDB;
import com.fenvario.mobile.Databases.MessagesDB;
import com.fenvario.mobile.Databases.RequestsDB;
import com.fenvario.mobile.InternetCall.RunnableResponce;
import com.fenvario.mobile.InternetCall.WSRequest;
import com.fenvario.mobile.InternetCall.WSResponce;
import com.fenvario.mobile.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the whole app: value tests, web service request bodies (see
 * README.md, "Stand-ins"), XML text, dates, strings, the response cache, images, screen and device checks
 * and the push registration.
 */
public class CommonFunctions {

	private static final String TAG = CommonFunctions.class.getSimpleName();
	/**
	 * Cache file holding the push token; AlarmReceiver reads the same file.
	 */
	private static final String REGISTRATION_FILE = "RegistrationID";
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	/**
	 * Text patterns tried in order by determineDateFormat, each with its SimpleDateFormat pattern.
	 */
	private static final String[][] DATE_FORMATS = {
			{"^\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}.*$", "yyyy-MM-dd'T'HH:mm:ss"},
			{"^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.*$", "yyyy-MM-dd HH:mm:ss"},
			{"^\\d{4}-\\d{2}-\\d{2}$", "yyyy-MM-dd"},
			{"^[a-zA-Z]{3}, \\d{1,2} [a-zA-Z]{3} \\d{4} \\d{1,2}:\\d{2}:\\d{2} [+-]\\d{4}$", "EEE, dd MMM yyyy HH:mm:ss Z"},
			{"^[a-zA-Z]{3}, \\d{1,2} [a-zA-Z]{3} \\d{4} \\d{1,2}:\\d{2}:\\d{2} [a-zA-Z]{1,5}$", "EEE, dd MMM yyyy HH:mm:ss z"},
			{"^[a-zA-Z]{3}, \\d{1,2} [a-zA-Z]{3} \\d{4} \\d{1,2}:\\d{2}:\\d{2}$", "EEE, dd MMM yyyy HH:mm:ss"},
			{"^[a-zA-Z]{3}, \\d{1,2} [a-zA-Z]{3} \\d{4} \\d{1,2}:\\d{2} [+-]\\d{4}$", "EEE, dd MMM yyyy HH:mm Z"},
			{"^\\d{1,2} [a-zA-Z]{3} \\d{4} \\d{1,2}:\\d{2}:\\d{2}$", "dd MMM yyyy HH:mm:ss"},
			{"^\\d{1,2} [a-zA-Z]{3} \\d{4}$", "dd MMM yyyy"},
			{"^\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d{2}:\\d{2}$", "MM/dd/yyyy HH:mm:ss"},
			{"^\\d{1,2}/\\d{1,2}/\\d{4}$", "MM/dd/yyyy"}};

	private static final String[] EXIF_TAGS = {ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME,
			ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_FLASH,
			ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_WHITE_BALANCE,
			ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
			ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF};

	// ---------------------------------------------------------------- value tests

	/**
	 * True for a non-null text that is not blank.
	 */
	public static boolean HasValue(String value) {
		return value != null && value.trim().length() > 0;
	}

	/**
	 * HasValue, and the text is not the word "null" either (values that went through
	 * String.valueOf or string concatenation).
	 */
	public static boolean HasDoubleValue(String value) {
		return HasValue(value) && !value.trim().equalsIgnoreCase("null");
	}

	public static void DoCatchOperation(Exception e) {
		AndroidLog.e(TAG, Log.getStackTraceString(e));
	}

	// ---------------------------------------------------------------- request bodies

	public static String getRequestBody(String procedure, String search, String param) {
		return getRequestBody(procedure, search, param, "", "", "");
	}

	/**
	 * Body of a write: data goes in "Data".
	 */
	public static String getRequestBody(String procedure, String search, String param, String data) {
		return getRequestBody(procedure, search, param, "", "", data);
	}

	/**
	 * Body of a paged read; pageIndex is 1-based, "" means all.
	 */
	public static String getRequestBody(String procedure, String search, String param, String pageIndex,
			String pageSize) {
		return getRequestBody(procedure, search, param, pageIndex, pageSize, "");
	}

	private static String getRequestBody(String procedure, String search, String param, String pageIndex,
			String pageSize, String data) {
		JSONObject body = commonBody();
		put(body, "ProcedureName", procedure);
		put(body, "SearchText", search);
		put(body, "Parameters", param);
		put(body, "PageIndex", pageIndex);
		put(body, "PageSize", pageSize);
		put(body, "Data", data);
		return body.toString();
	}

	/**
	 * Body of the module calls ("HOME", "SOCIAL").
	 */
	public static String getRequestBody(String module, String param) {
		JSONObject body = commonBody();
		put(body, "Module", module);
		put(body, "Parameters", param);
		return body.toString();
	}

	public static String getOrgInfoParam(String orgGroup, String wsVersion) {
		JSONObject body = new JSONObject();
		put(body, "OrgGroup", orgGroup);
		put(body, "WsVersion", wsVersion);
		return body.toString();
	}

	public static String getAppVersionInfoBody(String platform, String version) {
		JSONObject body = new JSONObject();
		put(body, "OrgGroup", Constants.Org_Group);
		put(body, "Platform", platform);
		put(body, "Version", version);
		return body.toString();
	}

	/**
	 * Whole body for UploadPhoto: the module the photo is for and the JPEG as Base64.
	 */
	public static String getUploadPhotoParam(String module, String base64Photo) {
		JSONObject body = commonBody();
		put(body, "Module", module);
		put(body, "Photo", base64Photo);
		return body.toString();
	}

	/**
	 * OrgGroup, UserID and Language, present in every body.
	 */
	private static JSONObject commonBody() {
		String userId = "";
		String language = "";
		try {
			userId = AppSharedPref.getUserID();
			language = AppSharedPref.getAppLanguage();
		} catch (Exception e) {
			// Preferences not initialised yet.
		}
		JSONObject body = new JSONObject();
		put(body, "OrgGroup", Constants.Org_Group);
		put(body, "UserID", userId);
		put(body, "Language", HasValue(language) ? language : "en");
		return body;
	}

	private static void put(JSONObject body, String name, String value) {
		try {
			body.put(name, value == null ? "" : value);
		} catch (JSONException e) {
			DoCatchOperation(e);
		}
	}

	/**
	 * One leaf element: &lt;NAME&gt;escaped value&lt;/NAME&gt;.
	 */
	private static String tag(String name, String value) {
		return "<" + name + ">" + encodeXmlAttribute(value) + "</" + name + ">";
	}

	/**
	 * Records built by the caller inside one &lt;XML&gt; root, returned without that root.
	 */
	private static String records(String xml) {
		if (!HasValue(xml))
			return "";
		xml = xml.trim();
		if (xml.startsWith("<XML>") && xml.endsWith("</XML>"))
			xml = xml.substring(5, xml.length() - 6);
		return xml;
	}

	// ---------------------------------------------------------------- parameter builders

	/**
	 * id is a stored member ID (profile refresh), userId and password what the user typed.
	 */
	public static String getLoginParam(String id, String userId, String password) {
		return tag("ID", id) + tag("USER_ID", userId) + tag("PASSWORD", password);
	}

	public static String getAppAnalyticsParam(String moduleName, String subModule, String orgCode,
			String otherDetails, String module, String itemCode, String deviceId, String userId) {
		return tag("MODULE_NAME", moduleName) + tag("SUB_MODULE", subModule) + tag("ORG_CODE", orgCode)
				+ tag("OTHER_DETAILS", otherDetails) + tag("MODULE", module) + tag("ITEM_CODE", itemCode)
				+ tag("DEVICE_ID", deviceId) + tag("USER_ID", userId);
	}

	public static String getAppMembersParam(String radius, String latitude, String longitude, String category,
			String search, String sortBy, String pageIndex, String id, String chapter, String city, String state,
			String country, String zip) {
		return tag("RADIUS", radius) + tag("LATITUDE", latitude) + tag("LONGITUDE", longitude)
				+ tag("CATEGORY", category) + tag("SEARCH_TEXT", search) + tag("SORT_BY", sortBy)
				+ tag("PAGE_INDEX", pageIndex) + tag("ID", id) + tag("CHAPTER", chapter) + tag("CITY", city)
				+ tag("STATE", state) + tag("COUNTRY", country) + tag("ZIP", zip);
	}

	public static String getAttendeesParam(String meetingCode) {
		return tag("MEETING_CODE", meetingCode);
	}

	public static String getChapterInfoParam(String chapterCode) {
		return tag("CHAPTER_CODE", chapterCode);
	}

	public static String getDeleteUserSessionParam(String session, String userId) {
		return tag("SESSION", session) + tag("USER_ID", userId);
	}

	public static String getEvalValidParam(String meetingCode, String subCode, String surveyId) {
		return tag("MEETING_CODE", meetingCode) + tag("SUB_CODE", subCode) + tag("SURVEY_ID", surveyId);
	}

	public static String getEventMoreReqParam(String meetingCode) {
		return tag("MEETING_CODE", meetingCode);
	}

	public static String getFeedbackParam(String meetingCode, String subCode, String surveyId) {
		return tag("MEETING_CODE", meetingCode) + tag("SUB_CODE", subCode) + tag("SURVEY_ID", surveyId);
	}

	public static String getFeedCommentParam(String feedPageId, String mainPostId, String parentPostId,
			String title, String message, String attachment, String attachmentType, String thumbnail,
			String userId, String postType) {
		return tag("FEED_PAGE_ID", feedPageId) + tag("MAIN_POST_ID", mainPostId)
				+ tag("PARENT_POST_ID", parentPostId) + tag("TITLE", title) + tag("MESSAGE", message)
				+ tag("ATTACHEMNT", attachment) + tag("ATTACHMENT_TYPE", attachmentType)
				+ tag("IMAGE_THUMBNAIL_PATH", thumbnail) + tag("USER_ID", userId) + tag("POST_TYPE", postType);
	}

	public static String getFeedCommentPostParam(String postId) {
		return tag("POST_ID", postId);
	}

	public static String getFeedMemberParam(String feedPageId) {
		return tag("FEED_PAGE_ID", feedPageId);
	}

	public static String getFeedMemberParamHL(String communityKey) {
		return tag("COMMUNITY_KEY", communityKey);
	}

	public static String getFeedPostParam(String feedPageId) {
		return tag("FEED_PAGE_ID", feedPageId);
	}

	public static String getGameParam(String meetingCode) {
		return tag("MEETING_CODE", meetingCode);
	}

	public static String getGameRuleParam(String gameId) {
		return tag("GAME_ID", gameId);
	}

	public static String getHandoutSecurityReqParam(String handoutId) {
		return tag("HANDOUT_ID", handoutId);
	}

	public static String getImageSubParam(String module, String meetingCode) {
		return tag("MODULE", module) + tag("MEETING_CODE", meetingCode);
	}

	public static String getInsertActParam(String activityId, String activityType, String itemCode,
			String meetingCode, String udField1, String udField2) {
		return tag("ACTIVITY_ID", activityId) + tag("ACTIVITY_TYPE", activityType) + tag("ITEM_CODE", itemCode)
				+ tag("MEETING_CODE", meetingCode) + tag("UD_FIELD1", udField1) + tag("UD_FIELD2", udField2);
	}

	public static String getInsertLeadScanParam(String leadId, String notes) {
		return tag("LEAD_ID", leadId) + tag("NOTES", notes);
	}

	public static String getInsertPhotoGallParam(String userId, String module, String itemCode, String imagePath,
			String caption, String thumbnailPath) {
		return tag("USER_ID", userId) + tag("MODULE", module) + tag("ITEM_CODE", itemCode)
				+ tag("IMAGE_PATH", imagePath) + tag("CAPTION", caption) + tag("THUMBNAIL_PATH", thumbnailPath);
	}

	/**
	 * xml is "&lt;XML&gt;&lt;DIS_SCAN_BULK&gt;...&lt;/DIS_SCAN_BULK&gt;...&lt;/XML&gt;"; the
	 * DIS_SCAN_BULK records are sent.
	 */
	public static String getInsertScanInfoParam(String xml) {
		return records(xml);
	}

	public static String getLeadScanParam(String meetingCode) {
		return tag("MEETING_CODE", meetingCode);
	}

	public static String getLeaderboardParam(String gameId) {
		return tag("GAME_ID", gameId);
	}

	public static String getLocalNewsParam(String localNumber) {
		return tag("LOCAL_NUMBER", localNumber);
	}

	public static String getMeetMapCoordinateParam(String meetingCode) {
		return tag("MEETING_CODE", meetingCode);
	}

	public static String getMeetMapParam(String meetingCode) {
		return tag("MEETING_CODE", meetingCode);
	}

	public static String getMeetingParam(String meetingCode) {
		return tag("MEETING_CODE", meetingCode);
	}

	public static String getMemberAlertParam(String deviceId, String lastOpenDate, String lastAlertNum) {
		return tag("DEVICE_ID", deviceId) + tag("LAST_OPEN_DATE", lastOpenDate)
				+ tag("LAST_ALERT_NUM", lastAlertNum);
	}

	public static String getMessageUpdateParam(int messageId, String status) {
		return tag("MESSAGE_ID", String.valueOf(messageId)) + tag("STATUS", status);
	}

	public static String getMessagesParam(String lastId) {
		return tag("LAST_ID", lastId);
	}

	public static String getMyBoardParam(String gameId) {
		return tag("GAME_ID", gameId);
	}

	/**
	 * sessions is the &lt;XML&gt; list of USER_SESSIONS records waiting to be synced.
	 */
	public static String getMySessionReqParam(String lastUpdated, String meetingCode, String sessions) {
		return tag("LAST_UPDATED", lastUpdated) + tag("MEETING_CODE", meetingCode) + records(sessions);
	}

	public static String getNewFeedBookMarkParam(String postId, String userId, String isBookmark) {
		return tag("POST_ID", postId) + tag("USER_ID", userId) + tag("IS_BOOKMARK", isBookmark);
	}

	public static String getNewFeedLikeParam(String postId, String userId, String isLike) {
		return tag("POST_ID", postId) + tag("USER_ID", userId) + tag("IS_LIKE", isLike);
	}

	public static String getNewFeedPostParam(String feedPageId, String title, String message, String attachment,
			String attachmentType, String thumbnail, String userId, String attachmentSize) {
		return tag("FEED_PAGE_ID", feedPageId) + tag("TITLE", title) + tag("MESSAGE", message)
				+ tag("ATTACHEMNT", attachment) + tag("ATTACHMENT_TYPE", attachmentType)
				+ tag("IMAGE_THUMBNAIL_PATH", thumbnail) + tag("USER_ID", userId)
				+ tag("ATTACHMENT_SIZE", attachmentSize);
	}

	public static String getNewMessageParam(String subject, String body, String receiverId) {
		return tag("SUBJECT", subject) + tag("BODY", body) + tag("RECEIVER_ID", receiverId);
	}

	public static String getNewsFeedPostParam(String chapterCode, String tags) {
		return tag("CHAPTER_CODE", chapterCode) + tag("TAGS", tags);
	}

	public static String getPersonInfoParam(String personId) {
		return tag("PERSON_ID", personId);
	}

	public static String getPhotoGllryParam(String module, String itemCode) {
		return tag("MODULE", module) + tag("ITEM_CODE", itemCode);
	}

	public static String getQuizValidationParam(String gameId, String quizId) {
		return tag("GAME_ID", gameId) + tag("QUIZ_ID", quizId);
	}

	public static String getReplyMessageParam(String subject, String body, String messageKey) {
		return tag("SUBJECT", subject) + tag("BODY", body) + tag("MESSAGE_KEY", messageKey);
	}

	public static String getResLibCatParam(String lastUpdated) {
		return tag("LAST_UPDATED", lastUpdated);
	}

	public static String getSchedulerChkParam(String meetingCode, String subCode, String qrText) {
		return tag("MEETING_CODE", meetingCode) + tag("SUB_CODE", subCode) + tag("QR_TEXT", qrText);
	}

	public static String getSendContactReqParam(String senderId, String receiverId, String meetingCode,
			String status) {
		return tag("SENDER_ID", senderId) + tag("RECEIVER_ID", receiverId) + tag("MEETING_CODE", meetingCode)
				+ tag("STATUS", status);
	}

	public static String getSendMsgParam(String senderId, String receiverId, String message, String meetingCode,
			String lastId, String isEncrypted, String status) {
		return tag("SENDER_ID", senderId) + tag("RECEIVER_ID", receiverId) + tag("MESSAGE", message)
				+ tag("MEETING_CODE", meetingCode) + tag("LAST_ID", lastId) + tag("IS_ENCRYPTED", isEncrypted)
				+ tag("STATUS", status);
	}

	public static String getSendReqHLParam(String receiverId) {
		return tag("RECEIVER_ID", receiverId);
	}

	public static String getSmartSyncParam(String meetingCode) {
		return tag("MEETING_CODE", meetingCode);
	}

	public static String getTrackParam(String meetingCode) {
		return tag("MEETING_CODE", meetingCode);
	}

	public static String getTwitterFeedParam(String screenName) {
		return tag("SCREEN_NAME", screenName);
	}

	public static String getTwitterNameFeedParam(String hashTag) {
		return tag("HASH_TAG", hashTag);
	}

	public static String getUnfriendContactHLParam(String contactId, String status) {
		return tag("CONTACT_ID", contactId) + tag("STATUS", status);
	}

	public static String getUpdateContactReqHLParam(String requestKey, String status) {
		return tag("REQUEST_KEY", requestKey) + tag("STATUS", status);
	}

	/**
	 * xml is the &lt;XML&gt; list of DIS_MEET_USER_EXB records waiting to be synced.
	 */
	public static String getUserExbParam(String xml, String lastUpdated, String meetingCode) {
		return tag("LAST_UPDATED", lastUpdated) + tag("MEETING_CODE", meetingCode) + records(xml);
	}

	public static String getUserSessionParam(String meetingCode) {
		return tag("MEETING_CODE", meetingCode);
	}

	/**
	 * One personal session as an ITEM record. session is "0" for a new one.
	 */
	public static String getUserSessionParamXML(String beginDateTime, String notes, String endDateTime,
			String trackCode, String roomNumber, String location, String meetingCode, String isPublic,
			String title, String description, String floorplanNumber, String udField, String session,
			String userId) {
		return "<ITEM>" + tag("BEGIN_DATE_TIME", beginDateTime) + tag("NOTES", notes)
				+ tag("END_DATE_TIME", endDateTime) + tag("TRACK_CODE", trackCode) + tag("ROOM_NUMBER", roomNumber)
				+ tag("LOCATION", location) + tag("MEETING_CODE", meetingCode) + tag("IS_PUBLIC", isPublic)
				+ tag("TITLE", title) + tag("DESCRIPTION", description) + tag("FLOORPLAN_NUMBER", floorplanNumber)
				+ tag("UD_FIELD", udField) + tag("SESSION", session) + tag("USER_ID", userId) + "</ITEM>";
	}

	public static String getValidationCodeParam(String codeType) {
		return tag("CODE_TYPE", codeType);
	}

	// ---------------------------------------------------------------- XML text

	/**
	 * Text of the first &lt;tag&gt;...&lt;/tag&gt; in xml, entities decoded and trimmed; "" if
	 * there is none.
	 */
	public static String GetFieldFromXML(String xml, String tag) {
		if (xml == null || !HasValue(tag))
			return "";
		String name = Pattern.quote(tag);
		Matcher m = Pattern.compile("<" + name + "(\\s[^>]*)?>(.*?)</" + name + "\\s*>", Pattern.DOTALL)
				.matcher(xml);
		if (!m.find())
			return "";
		String value = m.group(2);
		if (value.startsWith("<![CDATA[") && value.endsWith("]]>"))
			return value.substring(9, value.length() - 3).trim();
		return decodeSpecialChars(value).trim();
	}

	/**
	 * Turns XML/HTML entities back into characters: "a &amp;amp; b" gives "a &amp; b". Null gives "".
	 */
	public static String decodeSpecialChars(String text) {
		if (text == null)
			return "";
		Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int code = Integer.parseInt(m.group(2), m.group(1).length() > 0 ? 16 : 10);
			m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(code))));
		}
		m.appendTail(sb);
		// &amp; goes last, so "&amp;lt;" becomes "&lt;" and not "<".
		return sb.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
	}

	/**
	 * Undoes backslash escapes (\n, \t, \", \', \\) and then entities, for display.
	 */
	public static String unescapeString(String text) {
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '\\' || i == text.length() - 1) {
				sb.append(c);
				continue;
			}
			char next = text.charAt(++i);
			if (next == 'n')
				sb.append('\n');
			else if (next == 't')
				sb.append('\t');
			else if (next == 'r')
				sb.append('\r');
			else if (next == '"' || next == '\'' || next == '\\')
				sb.append(next);
			else
				sb.append(c).append(next);
		}
		return decodeSpecialChars(sb.toString());
	}

	/**
	 * Escapes the five XML-reserved characters. Null gives "".
	 */
	public static String encodeXmlAttribute(String text) {
		if (text == null)
			return "";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	// ---------------------------------------------------------------- dates

	/**
	 * Parses text with format in the device time zone; null when it does not parse.
	 */
	public static Date convertStringToDate(String format, String text) {
		if (!HasValue(text))
			return null;
		try {
			return new SimpleDateFormat(format).parse(text.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Formats date in the device time zone; "" for a null date or a bad format.
	 */
	public static String convertDateToString(String format, Date date) {
		return convertDateToString(format, date, Locale.getDefault());
	}

	public static String convertDateToString(String format, Date date, Locale locale) {
		if (date == null || format == null)
			return "";
		try {
			return new SimpleDateFormat(format, locale).format(date);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Parses a GMT text (the server's dates) into the real instant; null when it does not parse.
	 */
	public static Date convertStringToLocalDate(String format, String gmtText) {
		if (!HasValue(gmtText))
			return null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			return sdf.parse(gmtText.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The current time in GMT, formatted.
	 */
	public static String getGMTDate(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(new Date());
	}

	/**
	 * The current device time, formatted.
	 */
	public static String getDeviceDate(String format) {
		return convertDateToString(format, new Date());
	}

	/**
	 * gmtDate holds a server GMT time read as device time (convertStringToDate); it is shifted to
	 * the device time zone and formatted. "" for null.
	 */
	public static String getLocalDate(String format, Date gmtDate) {
		if (gmtDate == null)
			return "";
		Date local = convertStringToLocalDate(SERVER_DATE_FORMAT, convertDateToString(SERVER_DATE_FORMAT, gmtDate));
		return convertDateToString(format, local);
	}

	/**
	 * Compares two server dates ("yyyy-MM-dd'T'HH:mm:ss" or "yyyy-MM-dd"): negative when first is
	 * earlier, 0 when equal, positive when later. Texts that do not parse compare as strings.
	 */
	public static int compareDate(String first, String second) {
		Date d1 = parseServerDate(first);
		Date d2 = parseServerDate(second);
		if (d1 == null || d2 == null)
			return ("" + first).compareTo("" + second);
		return d1.compareTo(d2);
	}

	private static Date parseServerDate(String text) {
		if (!HasValue(text))
			return null;
		text = text.trim();
		if (text.length() <= 10)
			return convertStringToDate("yyyy-MM-dd", text);
		return convertStringToDate(SERVER_DATE_FORMAT, text.length() > 19 ? text.substring(0, 19) : text);
	}

	/**
	 * How long ago start was, seen from end: "5 minutes ago" when full, "5m" otherwise. "" for a
	 * null date.
	 */
	public static String dateBetween(Date start, Date end, boolean full) {
		if (start == null || end == null)
			return "";
		long seconds = Math.max(0, (end.getTime() - start.getTime()) / 1000);
		long minutes = seconds / 60, hours = minutes / 60, days = hours / 24;
		if (minutes < 1)
			return full ? "Just now" : "now";
		if (hours < 1)
			return ago(minutes, "minute", "m", full);
		if (days < 1)
			return ago(hours, "hour", "h", full);
		if (days < 7)
			return ago(days, "day", "d", full);
		if (days < 30)
			return ago(days / 7, "week", "w", full);
		if (days < 365)
			return ago(days / 30, "month", "mo", full);
		return ago(days / 365, "year", "y", full);
	}

	private static String ago(long count, String unit, String shortUnit, boolean full) {
		if (!full)
			return count + shortUnit;
		return count + " " + unit + (count == 1 ? "" : "s") + " ago";
	}

	/**
	 * Calendar days from start to end (0 for the same day, 1 for the next day, negative when end
	 * is earlier).
	 */
	public static int daysBetween(Date start, Date end) {
		return (int) Math.round((startOfDay(end) - startOfDay(start)) / (24.0 * 60 * 60 * 1000));
	}

	private static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Whole minutes from start to end.
	 */
	public static long dateDiffInMin(Date start, Date end) {
		return (end.getTime() - start.getTime()) / (60 * 1000);
	}

	/**
	 * The SimpleDateFormat pattern that fits text (ISO dates, RSS pubDate...), or null.
	 */
	public static String determineDateFormat(String text) {
		if (text == null)
			return null;
		for (String[] format : DATE_FORMATS) {
			if (text.trim().matches(format[0]))
				return format[1];
		}
		return null;
	}

	// ---------------------------------------------------------------- strings

	public static String convertStringToLowerCase(String text) {
		return text == null ? "" : text.toLowerCase(Locale.ENGLISH);
	}

	public static String convertStringToUpperCase(String text) {
		return text == null ? "" : text.toUpperCase(Locale.ENGLISH);
	}

	/**
	 * "jOHN smith" gives "John Smith". Null gives "".
	 */
	public static String capitalizeFirstLetterOfEachWord(String text) {
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		boolean start = true;
		for (char c : text.toCharArray()) {
			sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
			start = Character.isWhitespace(c);
		}
		return sb.toString();
	}

	/**
	 * Only the first character is upper-cased; the rest is kept.
	 */
	public static String capitalizeFirstLetterOfAString(String text) {
		if (!HasValue(text))
			return text == null ? "" : text;
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	public static String convertStringToBase64(String text) {
		if (text == null)
			return "";
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * Text that is not Base64 is returned as it is.
	 */
	public static String convertBase64ToString(String base64) {
		if (base64 == null)
			return "";
		try {
			return new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return base64;
		}
	}

	/**
	 * "addr1, addr2, city, state zip, country" from the parts that have a value.
	 */
	public static String FormatAddress(String address1, String address2, String city, String state, String zip,
			String country) {
		String stateZip = (HasValue(state) ? state.trim() : "")
				+ (HasValue(state) && HasValue(zip) ? " " : "") + (HasValue(zip) ? zip.trim() : "");
		StringBuilder sb = new StringBuilder();
		for (String part : new String[]{address1, address2, city, stateZip, country}) {
			if (!HasValue(part))
				continue;
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(part.trim());
		}
		return sb.toString();
	}

	/**
	 * True for a well-formed web address or a file: URL (a downloaded page).
	 */
	public static boolean validateURL(String url) {
		return HasValue(url) && (Patterns.WEB_URL.matcher(url.trim()).matches() || URLUtil.isFileUrl(url.trim()));
	}

	/**
	 * "#" followed by A to Z, the section index of the lists.
	 */
	public static List<String> getAlphabets() {
		List<String> list = new ArrayList<String>(27);
		list.add("#");
		for (char c = 'A'; c <= 'Z'; c++)
			list.add(String.valueOf(c));
		return list;
	}

	// ---------------------------------------------------------------- cache and files

	/**
	 * The folder sub under the app's cache folder ("" for the cache folder itself), created if
	 * missing.
	 */
	public static File GetCatcheDir(String sub, Context c) {
		File dir = HasValue(sub) ? new File(c.getCacheDir(), sub) : c.getCacheDir();
		dir.mkdirs();
		return dir;
	}

	/**
	 * The cache file for name, with characters that cannot be in a file name replaced by "_"
	 * (for example "@feed/x" gives "@feed_x").
	 */
	public static File GetCatcheFilePath(String name, Context c) {
		return new File(GetCatcheDir("", c), ("" + name).replaceAll("[\\\\/:*?\"<>|]", "_"));
	}

	/**
	 * The cache file for name, used as given (downloaded files keep their real name).
	 */
	public static File GetCatcheFilePathWithoutUpdate(String name, Context c) {
		return new File(GetCatcheDir("", c), name);
	}

	/**
	 * The folder sub under the app's external cache folder (the internal one when there is no
	 * external storage), created if missing.
	 */
	public static File GetExternalCatcheDir(String sub, Context c) {
		File root = c.getExternalCacheDir();
		if (root == null)
			root = c.getCacheDir();
		File dir = HasValue(sub) ? new File(root, sub) : root;
		dir.mkdirs();
		return dir;
	}

	public static File GetExternalCatcheFilePath(String name, Context c) {
		return new File(GetExternalCatcheDir("", c), name);
	}

	/**
	 * The whole file as UTF-8 text; "" when it is missing or unreadable.
	 */
	public static String ReadMessageFromFile(File file) {
		if (file == null || !file.exists())
			return "";
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			DoCatchOperation(e);
			return "";
		}
	}

	/**
	 * Replaces the file's content with message (UTF-8); null writes an empty file.
	 */
	public static void SaveMessageToFile(File file, String message) {
		try {
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			out.write((message == null ? "" : message).getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			DoCatchOperation(e);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) >= 0)
			out.write(buf, 0, n);
	}

	/**
	 * Deletes dir and everything in it (or a single file). True when it is gone.
	 */
	public static boolean deleteDir(File dir) {
		if (dir == null)
			return false;
		File[] children = dir.listFiles();
		if (children != null)
			for (File child : children)
				deleteDir(child);
		return dir.delete() || !dir.exists();
	}

	/**
	 * Copies the SQLite database dbName to the external cache folder, to be pulled for debugging.
	 */
	public static void exportDB(Context c, String dbName) {
		File db = c.getDatabasePath(dbName);
		if (!db.exists())
			return;
		try {
			InputStream in = new FileInputStream(db);
			OutputStream out = new FileOutputStream(new File(GetExternalCatcheDir("", c), dbName + ".db"));
			copy(in, out);
			in.close();
			out.close();
		} catch (Exception e) {
			DoCatchOperation(e);
		}
	}

	/**
	 * MIME type from the file extension, "*&#47;*" when unknown.
	 */
	public static String getMimeType(String path) {
		String type = null;
		if (path != null && path.lastIndexOf('.') >= 0) {
			String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		return type != null ? type : "*/*";
	}

	/**
	 * True when an installed app can view the file as contentType (or its extension's type).
	 */
	public static boolean canOpenFile(Context c, String contentType, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				HasValue(contentType) ? contentType : getMimeType(file.getAbsolutePath()));
		return !c.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * File path behind a MediaStore content URI; the URI's own path when the store has none.
	 */
	public static String getRealPathFromURI(Uri uri, Context c) {
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				if (HasValue(path))
					return path;
			}
		} catch (Exception e) {
			DoCatchOperation(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return uri.getPath();
	}

	// ---------------------------------------------------------------- images

	/**
	 * Universal Image Loader's shared instance, configured once.
	 */
	public static void initImageLoader(Context c) {
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(getImageLoaderConfig(c));
	}

	/**
	 * The app's ImgLoader (loading animation), configured once.
	 */
	public static void initImgLoader(Context c) {
		if (!ImgLoader.getInstance().isInited())
			ImgLoader.getInstance().init(getImageLoaderConfig(c));
	}

	private static ImageLoaderConfiguration getImageLoaderConfig(Context c) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		return new ImageLoaderConfiguration.Builder(c).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options).build();
	}

	/**
	 * Decodes the image scaled down by a power of two while it stays at least width x height.
	 * Null when it cannot be read.
	 */
	public static Bitmap decodeFile(File file, int width, int height) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		int scale = 1;
		while (bounds.outWidth / (scale * 2) >= width && bounds.outHeight / (scale * 2) >= height
				&& bounds.outWidth / (scale * 2) > 0)
			scale *= 2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * The bitmap scaled to width, keeping its proportions.
	 */
	public static Bitmap fullWidthImage(Bitmap bitmap, int width) {
		if (bitmap == null || bitmap.getWidth() == 0 || width <= 0)
			return bitmap;
		int height = Math.max(1, calculateImageHeight(bitmap.getWidth(), bitmap.getHeight(), width));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The bitmap scaled to height, keeping its proportions.
	 */
	public static Bitmap fullHeightImage(Bitmap bitmap, int height) {
		if (bitmap == null || bitmap.getHeight() == 0 || height <= 0)
			return bitmap;
		int width = Math.max(1, (int) ((long) bitmap.getWidth() * height / bitmap.getHeight()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Height of a width x height image shown targetWidth wide.
	 */
	public static int calculateImageHeight(int width, int height, int targetWidth) {
		if (width <= 0)
			return 0;
		return (int) ((long) height * targetWidth / width);
	}

	/**
	 * "width|height" of the image file, without decoding it.
	 */
	public static String getImageSize(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		return bounds.outWidth + "|" + bounds.outHeight;
	}

	/**
	 * The image as a JPEG at most width pixels wide, in Base64; "" when it cannot be read.
	 */
	public static String GetFileBase64(File file, int width) {
		return GetFileBase64With_W_H(file, width)[0];
	}

	/**
	 * As GetFileBase64, plus the sent size: {base64, "width|height"}.
	 */
	public static String[] GetFileBase64With_W_H(File file, int width) {
		Bitmap bitmap = decodeFile(file, width, 0);
		if (bitmap == null)
			return new String[]{"", ""};
		if (bitmap.getWidth() > width)
			bitmap = fullWidthImage(bitmap, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		String base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		return new String[]{base64, bitmap.getWidth() + "|" + bitmap.getHeight()};
	}

	/**
	 * Copies the main EXIF attributes (orientation, date, camera, GPS) from one JPEG to another.
	 */
	public static void saveExifdata(String fromPath, String toPath) {
		try {
			ExifInterface from = new ExifInterface(fromPath);
			ExifInterface to = new ExifInterface(toPath);
			for (String tag : EXIF_TAGS) {
				String value = from.getAttribute(tag);
				if (value != null)
					to.setAttribute(tag, value);
			}
			to.saveAttributes();
		} catch (Exception e) {
			DoCatchOperation(e);
		}
	}

	/**
	 * Asks camera or gallery. The camera writes to outputFileUri (result Constants.CAMERA_REQUEST),
	 * the gallery returns the picked image (Constants.RESULT_LOAD_IMAGE); both come back to the
	 * activity's onActivityResult.
	 */
	public static void openImagePicker(Context c, String title, String cameraText, String galleryText,
			final Uri outputFileUri, DialogInterface.OnCancelListener cancelListener) {
		final Activity activity = (Activity) c;
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		if (HasValue(title))
			builder.setTitle(title);
		builder.setItems(new String[]{cameraText, galleryText}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					camera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					activity.startActivityForResult(camera, Constants.CAMERA_REQUEST);
				} else {
					Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					activity.startActivityForResult(gallery, Constants.RESULT_LOAD_IMAGE);
				}
			}
		});
		builder.setOnCancelListener(cancelListener);
		builder.show();
	}

	// ---------------------------------------------------------------- UI

	public static int convertDpToPixel(float dp, Context c) {
		return Math.round(dp * c.getResources().getDisplayMetrics().density);
	}

	public static int convertPixelsToDp(float px, Context c) {
		return Math.round(px / c.getResources().getDisplayMetrics().density);
	}

	public static int getScreenWidth(Activity activity) {
		return getDisplayMetrics(activity).widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return getDisplayMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * Large and extra-large screens count as tablets.
	 */
	public static boolean isTablet(Context c) {
		int size = c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Where the view is on the screen, in pixels.
	 */
	public static Rect locateView(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
	}

	/**
	 * The colour written in text ("#RRGGBB", "RRGGBB", "#AARRGGBB" or a colour name), fallback when
	 * it has none or does not parse.
	 */
	public static int GetColor(String text, int fallback) {
		if (!HasDoubleValue(text))
			return fallback;
		String color = text.trim();
		try {
			return Color.parseColor(color);
		} catch (Exception e) {
			try {
				return Color.parseColor("#" + color);
			} catch (Exception e2) {
				return fallback;
			}
		}
	}

	public static int GetColor(String text) {
		return GetColor(text, Color.BLACK);
	}

	/**
	 * Header background outside events: brand colour fading to the secondary colour.
	 */
	public static GradientDrawable getAppGradient() {
		return gradient(Constants.brandcolor, Constants.secondaryColor);
	}

	/**
	 * Header background inside an event: the event colour fading to its second colour.
	 */
	public static GradientDrawable getEventGradient() {
		return gradient(Constants.Eventbrandcolor, Constants.Eventbrandcolor2);
	}

	/**
	 * Side menu background: the two MENU_BG_COLOR colours.
	 */
	public static GradientDrawable getMenuGradient() {
		return gradient(Constants.MenuBackgroundColor, Constants.MenuBackgroundColor2);
	}

	private static GradientDrawable gradient(int top, int bottom) {
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{top, bottom});
	}

	/**
	 * A new TextViewPlus in the app's regular font (asset named by R.string.regular); callers may
	 * switch its font with setCustomFont.
	 */
	public static TextView getCoustomTextviewRegular(Context c) {
		TextView textView = new TextViewPlus(c);
		textView.setTypeface(getFont(c, c.getString(R.string.regular)));
		return textView;
	}

	/**
	 * A new TextView in the app's bold font (asset named by R.string.bold).
	 */
	public static TextView getCoustomTextviewbold(Context c) {
		TextView textView = new TextView(c);
		textView.setTypeface(getFont(c, c.getString(R.string.bold)));
		return textView;
	}

	/**
	 * The typeface of an asset font, loaded once; null (the default font) when it cannot be read.
	 */
	private static synchronized Typeface getFont(Context c, String asset) {
		if (!fonts.containsKey(asset)) {
			Typeface typeface = null;
			try {
				typeface = Typeface.createFromAsset(c.getAssets(), asset);
			} catch (Exception e) {
				AndroidLog.e(TAG, "Font " + asset + ": " + e.getMessage());
			}
			fonts.put(asset, typeface);
		}
		return fonts.get(asset);
	}

	/**
	 * Columns of the event dashboard grid.
	 */
	public static int getDashboardCols(Context c) {
		return isTablet(c) ? 4 : 3;
	}

	/**
	 * Applies the app language (AppSharedPref.getAppLanguage, "en" by default, "fr" or "pt-BR"
	 * style) to the context's resources and returns its Locale.
	 */
	public static Locale setLocale(Context c) {
		String language = "";
		try {
			language = AppSharedPref.getAppLanguage();
		} catch (Exception e) {
			// Preferences not initialised yet.
		}
		if (!HasValue(language))
			language = "en";
		String[] parts = language.trim().split("[-_]");
		Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		Resources res = c.getResources();
		Configuration config = res.getConfiguration();
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
		return locale;
	}

	// ---------------------------------------------------------------- device

	public static boolean isBlackBerry() {
		String maker = convertStringToLowerCase(Build.MANUFACTURER + " " + Build.BRAND);
		return maker.contains("blackberry") || maker.contains("research in motion")
				|| "rim".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * True when a network connection is up.
	 */
	public static boolean checkNetworkRechability(Context c) {
		NetworkInfo info = getActiveNetwork(c);
		return info != null && info.isConnected();
	}

	/**
	 * True when the connection that is up is Wi-Fi.
	 */
	public static boolean checkWifiNetwork(Context c) {
		NetworkInfo info = getActiveNetwork(c);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork(Context c) {
		if (c == null)
			return null;
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isAppInstalled(Context c, String packageName) {
		try {
			c.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the app's store page, in the store app or else in the browser.
	 */
	public static void showApp(Context c, String packageName) {
		if (!HasValue(packageName))
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(c.getPackageManager()) == null)
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
		try {
			c.startActivity(intent);
		} catch (Exception e) {
			DoCatchOperation(e);
		}
	}

	/**
	 * True for the spellings of the United States used in the country lists.
	 */
	public static boolean isUnitedStates(String country) {
		if (!HasValue(country))
			return false;
		String name = country.trim();
		return name.equalsIgnoreCase("US") || name.equalsIgnoreCase("USA") || name.equalsIgnoreCase("U.S.")
				|| name.equalsIgnoreCase("U.S.A.") || name.equalsIgnoreCase("United States")
				|| name.equalsIgnoreCase("United States of America");
	}

	/**
	 * Geocodes an address through the service's GetLatLong in the background; run gets the reply
	 * (LATITUDE, LONGITUDE, ADDRESS) on the UI thread.
	 */
	public static void getLocationInfo(String city, String state, String country, String zip, Context c,
			RunnableResponce run) {
		String param = tag("CITY", city) + tag("STATE", state) + tag("COUNTRY", country) + tag("ZIP", zip);
		callService("GetLatLong", param, c, run);
	}

	/**
	 * Reverse geocodes through the service's GetAddressFromLatLong in the background; run gets the
	 * reply (CITY, STATE, COUNTRY) on the UI thread.
	 */
	public static void getAddressFromLatLong(Context c, RunnableResponce run, String latitude, String longitude) {
		callService("GetAddressFromLatLong", tag("LATITUDE", latitude) + tag("LONGITUDE", longitude), c, run);
	}

	private static void callService(String method, String param, Context c, RunnableResponce run) {
		WSResponce ws = new WSResponce(c);
		WSRequest req = new WSRequest(Constants.WSUrl + "/" + method, "", run, WSResponce.METHOD_POST);
		req.AddParameters("request body", getRequestBody("", "", param));
		req.SetUploadJsonResponce(true);
		ws.AddRequest(req);
		ws.StartInBackGround();
	}

	// ---------------------------------------------------------------- push registration

	/**
	 * The stored push token, "" when there is none.
	 */
	public static String getRegistrationId(Context c) {
		return ReadMessageFromFile(GetExternalCatcheFilePath(REGISTRATION_FILE, c)).trim();
	}

	public static void storeRegistrationId(Context c, String registrationId) {
		SaveMessageToFile(GetExternalCatcheFilePath(REGISTRATION_FILE, c), registrationId);
	}

	/**
	 * Registers (isActive) or deactivates this device's push token for the current user, in the
	 * background (procedure InsertUserDevice through InsertUpdateRecord). Nothing is sent without
	 * a token or a service URL.
	 */
	public static void callInsertUserDevice(Context c, boolean isActive) {
		String token = getRegistrationId(c);
		if (!HasValue(token) || !HasValue(Constants.WSUrl))
			return;
		String userId = "";
		try {
			userId = AppSharedPref.getUserID();
		} catch (Exception e) {
			// Preferences not initialised yet.
		}
		String deviceId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID) + "|Android";
		String data = tag("DEVICE_TOKEN", token) + tag("DEVICE_ID", deviceId)
				+ tag("PLATFORM", isBlackBerry() ? "Blackberry" : "Android") + tag("IS_ACTIVE", isActive ? "1" : "0")
				+ tag("USER_ID", userId);
		WSResponce ws = new WSResponce(c);
		WSRequest req = new WSRequest(Constants.WSUrl + "/InsertUpdateRecord", "", null, WSResponce.METHOD_POST);
		req.AddParameters("request body", getRequestBody("InsertUserDevice", "", "", data));
		req.SetUploadJsonResponce(true);
		ws.AddRequest(req);
		ws.StartInBackGround();
	}

	/**
	 * Shows the unread total (member alerts, contact requests and messages) on the launcher icon,
	 * for the launchers that take the BADGE_COUNT_UPDATE broadcast.
	 */
	public static void setBadge(Context c) {
		int count = 0;
		try {
			MemberMessagesDB alerts = new MemberMessagesDB(c);
			count += alerts.MemberUnreadMemberMessageCount();
			alerts.close();
			RequestsDB requests = new RequestsDB(c);
			count += requests.GetRequestCount();
			requests.close();
			MessagesDB messages = new MessagesDB(c);
			count += messages.GetNewMessageCount();
			messages.close();
		} catch (Exception e) {
			DoCatchOperation(e);
		}
		Intent launcher = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		ComponentName component = launcher != null ? launcher.getComponent() : null;
		if (component == null)
			return;
		Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badge.putExtra("badge_count", count);
		badge.putExtra("badge_count_package_name", c.getPackageName());
		badge.putExtra("badge_count_class_name", component.getClassName());
		c.sendBroadcast(badge);
	}
}
