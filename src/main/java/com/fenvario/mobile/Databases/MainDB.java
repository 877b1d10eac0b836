/*
 * Base class for per-table SQLite helpers that turn XML responses into rows. A subclass names its
 * table, key columns, record tag and required columns in inisializeMainDB and SetRequiredFields.
 * The constructor creates the table with only an _id column and adds required text columns.
 * SetResponse followed by InsertRecodsFromResponce parses the XML with SAX, collects each record's
 * child elements into ContentValues, adds any unseen column, and updates or inserts by primary
 * key. Static readers pull typed values from cursors with defaults, and further helpers map rows
 * to UserInfo and work out the connect icon state.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.util.Log;

import com.fenvario.mobile.AppSharedPref;
import com.fenvario.mobile.MosaicApplication;
import com.fenvario.mobile.bean.ResourceMessages;
import com.fenvario.mobile.bean.UserInfo;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.parser.UserInfoParser;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.CustomSQLiteDatabase;
import com.fenvario.mobile.utility.ProgressFilterInputStream;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class MainDB {
	/**
	 * Database wrapper that every query here goes through; close() and cursorDeactivate both close
	 * it.
	 */
	public CustomSQLiteDatabase DBtracker;
	/**
	 * Set by the subclass in inisializeMainDB and joined unquoted into every SQL string built
	 * here.
	 */
	public String tblTable = "";
	/**
	 * The constructor overwrites this after inisializeMainDB, so the table always starts with just
	 * an _id column.
	 */
	public String Table_CREATE = "";
	/**
	 * Static, so it is shared by every instance and replaced by each constructor; the static
	 * helpers below open their parsers and databases with it.
	 */
	public static Context context = null;

	/**
	 * Element names the SAX handler skips instead of storing as columns.
	 */
	public List<String> ExceptionFields = new ArrayList<String>();
	/**
	 * Element name that opens and closes one record in the response.
	 */
	protected String ObjEndTag = "";
	/**
	 * Key columns in the order their values must be passed; each key builds a where clause such as
	 * "ID=? and EVENT=? ".
	 */
	public List<String> PrimaryKey = new ArrayList<String>();
	/**
	 * Filled by PerformAction for the record being stored, in PrimaryKey order.
	 */
	protected String[] PrimaryKeyValues;
	public boolean UpdateOnly = false;
	public boolean RecordInsererted = false;
	public static final String DATABASE_NAME = "MEMBER_CONNECT";
	public static final String COMMON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	public boolean DeleteAllBeforeInsert = false;
	/**
	 * Columns CreateRequiredFields adds as text when the table lacks them.
	 */
	public String[] ReqFilds;
	public ProgressFilterInputStream xmlResponse;
	/**
	 * Codes returned by getStatusNumber; getConnectIconColor turns CONNECT_REQUEST_SENT into 2 and
	 * SEND_CONNECT_REQUEST into 3.
	 */
	public static final int BLOCK = 6;
	public static final int DISCONNECT = 5;
	public static final int BLOCKED = 4;
	public static final int UNBLOCK = 3;
	public static final int CONNECT_REQUEST_SENT = 2;
	public static final int SEND_CONNECT_REQUEST = 1;

	/**
	 * Order matters: inisializeMainDB must run before the create statement is built, so that
	 * tblTable is known. Errors from table creation are printed and swallowed, so the object is
	 * still constructed.
	 */
	public MainDB(Context context) {
		if (context == null)
			context = MosaicApplication.getInstance();
		this.DBtracker = new CustomSQLiteDatabase(context);
		this.context = context;
		this.inisializeMainDB();
		try {
			// For example, tblTable "USERS" gives "create table if not exists USERS(_id Integer)";
			// every other column comes from ReqFilds or from AdColumn while parsing.
			this.Table_CREATE = "create table if not exists " + this.tblTable
					+ "(_id Integer)";
			this.create();
			// ReqFilds must be filled here before CreateRequiredFields reads it.
			SetRequiredFields();
			CreateRequiredFields();
		} catch (Exception xEx) {
			xEx.printStackTrace();
		}
	}

	public abstract void inisializeMainDB();
	public abstract void SetRequiredFields();

	/**
	 * Returns this so calls can chain. SetResponse reruns inisializeMainDB, so any field that
	 * method assigns replaces a tag set here earlier.
	 */
	public MainDB ChangeEndTag(String EndTag) {
		this.ObjEndTag = EndTag;
		return this;
	}

	public void CreateRequiredFields()
	{
		// A null ReqFilds adds nothing; ALTER failures are swallowed by ExecuteQuery.
		if(ReqFilds != null)
		{
			for(int i = 0;i < ReqFilds.length;i++)
			{
				if(!field_exists(ReqFilds[i]))
				{
					ExecuteQuery("alter table " + tblTable + " add column " + ReqFilds[i] + " text");
				}
			}
		}
	}
	/**
	 * Stores the stream the SAX parser will read and reruns the subclass setup for the next parse.
	 */
	public void SetResponse(ProgressFilterInputStream Responce) {
		this.xmlResponse = Responce;
		inisializeMainDB();
	}

	/**
	 * Wraps the string's bytes and passes their total length for progress; a null string keeps the
	 * previous stream.
	 */
	public void SetResponse(String Responce) {
		if (Responce != null)
			this.xmlResponse = new ProgressFilterInputStream(new ByteArrayInputStream(Responce.getBytes()),Responce.getBytes().length);
		inisializeMainDB();
	}

	/**
	 * The result is the inserted field. This class only ever increments it, so it counts both
	 * updates and inserts and accumulates over repeated calls on one instance.
	 */
	public int InsertRecodsFromResponce() {
		this.StoreToDatabaseSAX();
		this.RecordInsererted = true;
		log(this.tblTable + " = " + inserted);
		return this.inserted;
	}

	/**
	 * Empty string when no event code is stored.
	 */
	public static String GetEventCode() {
		return AppSharedPref.getString("EventCode","");
	}
	/**
	 * Any exception reading preferences yields an empty id.
	 */
	public String GetGameID() {
		String GAME_ID = "";
		try{
			GAME_ID = AppSharedPref.getString("GAME_ID","");
		}catch (Exception e) {
		}
		return GAME_ID;
	}

	public static String GetUserID() {
		String UserID = "";
		try{
			UserID = AppSharedPref.getUserID();
		}catch (Exception e) {
		}
		return UserID;
	}

	/**
	 * Opens a UserInfoParser just to read POSITION and closes it; any failure gives "".
	 */
	public String GetUserPosition() {
		String StatusText = "";
		try {
			UserInfoParser ud = new UserInfoParser(context);
			StatusText = ud.getString("POSITION");
			ud.close();
		}catch (Exception e) {
		}
		return StatusText;
	}
	/**
	 * Preference key is event, an underscore, then the tag; for example "E1" and "TITLE" read
	 * "E1_TITLE".
	 */
	public String getFromPref(String event,String Tag){
		return AppSharedPref.getString(event+"_"+Tag,"");
	}

	public abstract String UpdateGetCountQuery();

	/**
	 * Sort columns are configured per event and level, then formatted for SQL.
	 */
	public String getSortingOrder(String Level,boolean Encrypted) {
		String SortColumns = getSortColumns(Level);
		return formatSortColumn(SortColumns, Encrypted);
	}

	/**
	 * For "A,B": encrypted gives "A||B", one concatenated sort key; plain gives
	 * "LOWER(A),LOWER(B)" for case-insensitive order. Encrypted with no columns gives "".
	 */
	public String formatSortColumn(String SortColumns, boolean Encrypted) {
		if(CommonFunctions.HasValue(SortColumns) && Encrypted)
		{
			SortColumns = SortColumns.replaceAll(",", "||");
		}
		else if(Encrypted)
		{
			SortColumns = "";
		}
		else
		{
			SortColumns = "LOWER(" + SortColumns.replaceAll(",", "),LOWER(") + ")";
		}
		return SortColumns;
	}

	public String getSortingOrder(String Level,boolean Encrypted,String aliasName) {
		String SortColumns = getSortColumns(Level);
		if (!CommonFunctions.HasValue(SortColumns))
			return "";
		// With alias "u", "A,B" becomes "u.A, u.B"; the plain branch then yields
		// "LOWER(u.A),LOWER( u.B)", which SQL accepts.
		SortColumns = aliasName + "." + SortColumns.replaceAll(",", ", " +aliasName+ ".");
		if(CommonFunctions.HasValue(SortColumns) &&  Encrypted)
		{
			SortColumns = SortColumns.replaceAll(",", "||");
		}
		else if(Encrypted)
		{
			SortColumns = "";
		}
		else
		{
			SortColumns = "LOWER(" + SortColumns.replaceAll(",", "),LOWER(") + ")";
		}
		return SortColumns;
	}
	/**
	 * Returns the text before the first comma, so "A,B,C" gives "A"; a failure returns whatever
	 * was read so far.
	 */
	public String getFirstSortColumn(String Level){
		String SortColumns = "";
		try{
			SortColumns = getSortColumns(Level);
			if(CommonFunctions.HasValue(SortColumns) && SortColumns.contains(",")){
				SortColumns = SortColumns.substring(0,SortColumns.indexOf(","));
			}
		}catch(Exception e){

		}
		return SortColumns;
	}
	public String getSortColumns(String Level){
		// Opens the event info parser per call with the static context and closes it after
		// reading.
		NewEventInfoParser ep = new NewEventInfoParser(context);
		String SortColumns = ep.getString(this.GetEventCode(), Level);
		ep.close();
		return SortColumns ;
	}

	/**
	 * Returns all rows, already moved to the first one; the caller must close it. Null when the
	 * query throws.
	 */
	public Cursor Fetch() {
		Cursor c = null;
		try {
			c = this.DBtracker.query(this.tblTable, null, null, null, null,
					null, null);
			c.moveToFirst();
			return c;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * The array length and order must match PrimaryKey, since each key contributes one "=?"
	 * placeholder.
	 */
	public Cursor FetchFromID(String[] PrimaryKeyValue) {
		Cursor c = null;
		try {
			String Query = "";
			for (String Key : this.PrimaryKey) {
				if (CommonFunctions.HasValue(Query))
					Query += "and ";
				Query += Key + "=? ";
			}
			c = this.DBtracker.query(this.tblTable, null, Query,
					PrimaryKeyValue, null, null, null);
			c.moveToFirst();
			return c;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Supplies one bind value, so it only fits tables whose PrimaryKey has exactly one column.
	 */
	public Cursor FetchFromID(String PrimaryKeyValue) {
		Cursor c = null;
		try {
			String Query = "";
			for (String Key : this.PrimaryKey) {
				if (CommonFunctions.HasValue(Query))
					Query += "and ";
				Query += Key + "=? ";
			}
			c = this.DBtracker.query(this.tblTable, null, Query,
					new String[] { PrimaryKeyValue }, null, null, null);
			c.moveToFirst();
			return c;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Failures are swallowed, so a delete that did not happen is silent.
	 */
	public void DeleteFromId(String[] PrimaryKeyValue) {
		try {
			String Query = "";
			for (String Key : this.PrimaryKey) {
				if (CommonFunctions.HasValue(Query))
					Query += "and ";
				Query += Key + "=? ";
			}
			this.DBtracker.delete(this.tblTable, Query, PrimaryKeyValue);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the number of rows changed, or -1 on an exception; PerformAction inserts when this
	 * is below 1.
	 */
	public int UpdateFromId(ContentValues values, String[] PrimaryKeyValue) {
		try {
			String Query = "";
			for (String Key : this.PrimaryKey) {
				if (CommonFunctions.HasValue(Query))
					Query += "and ";
				Query += Key + "=? ";
			}
			return this.DBtracker.update(this.tblTable, values, Query,
					PrimaryKeyValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The subclass returns a clause such as "where X=1", giving "select count(*) from T where
	 * X=1"; an empty clause counts the whole table. cursorDeactivate also closes the database
	 * wrapper.
	 */
	public int GetCount() {
		int count = 0;
		try {
			String Query = UpdateGetCountQuery();
			Query = "select count(*) from " + this.tblTable
					+ (CommonFunctions.HasValue(Query) ? " " + Query : "");
			Cursor c = ExecuteRawQuery(Query);
			if(c != null)
			{
				c.moveToFirst();
				count = c.getInt(0);
			}
			cursorDeactivate(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Opens a fresh wrapper for the given table name; any error leaves the count at 0.
	 */
	public static int GetRecordsCount(String Table, Context context) {
		int count = 0;
		try {
			String Query = "";
			Query = "select count(*) from " + Table;
			Cursor c =  new CustomSQLiteDatabase(context).rawQuery(Query, null);
			c.moveToFirst();
			if(c != null)
			{
				count = c.getInt(0);
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * SAX callbacks holding one record at a time: a text buffer, the fields collected so far, and
	 * that record's delete flag.
	 */
	DefaultHandler handler = new DefaultHandler() {
		private StringBuilder Value = new StringBuilder();
		ContentValues objContent = null;
		boolean TO_DELETE = false;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// The buffer restarts at every start tag, so it holds only the text that follows the
			// latest opening tag.
			Value = new StringBuilder();
			if (CommonFunctions.HasValue(qName)) {
				if (IsStartTag(qName)) {
					objContent = new ContentValues();
					TO_DELETE = false;
				}
			}
		}

		// Skips configured exceptions and SOAP wrapper names, such as those starting with "soap"
		// or "ArrayOf" or ending with "Response" or "Result".
		boolean IsIgnoreTag(String qName) {
			return CommonFunctions.HasValue(qName)
					&& (ExceptionFields.contains(qName)
							|| qName.startsWith("ArrayOf")
							|| qName.startsWith("soap")
							|| qName.endsWith("Response") || qName
								.endsWith("Result"));
		}

		// Since && binds tighter than ||, a record tag is ObjEndTag itself, or a name starting
		// with DIS_ or APP_LOGIN and ending with Result; "DIS_GetUsersResult" qualifies.
		boolean IsStartTag(String qName) {
			return CommonFunctions.HasValue(qName)
					&& (ObjEndTag.equals(qName)
							|| qName.endsWith("Result")
							&& qName.startsWith("DIS_")
							|| qName.endsWith("Result")
							&& qName.startsWith("APP_LOGIN"));
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (CommonFunctions.HasValue(qName)) {
				// A record with no collected fields produces no row.
				if (IsStartTag(qName) && objContent != null
						&& objContent.valueSet().size() > 0) {
					PerformAction(new DbRows(objContent, TO_DELETE));
					objContent = null;
					TO_DELETE = false;
				} else if (qName.equals("TO_DELETE")) {
					try {
						TO_DELETE = Integer.parseInt(Value.toString()) == 1 ? true
								: false;
					} catch (NumberFormatException nf) {
						TO_DELETE = Boolean.parseBoolean(Value.toString());
					}
				} else {
					// Fields outside a record or with wrapper names are dropped; the element name
					// becomes the column name and the value is trimmed.
					if (IsIgnoreTag(qName) || objContent == null)
						return;
					else {
						objContent.put(qName, Value.toString().trim());
						return;
					}
				}

			}

		}
		@Override
		public void fatalError(SAXParseException exception) throws SAXException {
			super.fatalError(exception);
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
			// Marks progress complete once parsing ends.
			xmlResponse.Percentage = 100;
		}

		// Each finished record is upserted. The first primary-key value is copied into _id.
		// TO_DELETE rows are deleted by key. Otherwise an update by key is tried first, and an
		// insert happens only when no row was updated. Both paths count in inserted. Without a
		// primary key every record is inserted except TO_DELETE ones, which are skipped.
		private void PerformAction(DbRows row) {
			if (row.objContent != null) {
				if (PrimaryKey.size() > 0) {
					int i = 0;
					PrimaryKeyValues = new String[PrimaryKey.size()];
					for (String Key : PrimaryKey) {
						PrimaryKeyValues[i] = row.objContent
								.getAsString(Key);
						// Only the first key's value is copied, e.g. keys ID and EVENT with ID
						// "42" give _id "42".
						if (i == 0)
							row.objContent.put("_id",
									row.objContent.getAsString(Key));
						i++;
					}
				}
				if (row.TO_DELETE) {
					if (PrimaryKey.size() > 0)
						DeleteFromId(PrimaryKeyValues);
				} else {
					long ins = -1;
					int size = row.objContent.size();
					// Defaults are added before the column loop, so columns they introduce are
					// created too.
					InsertDefaultValues(row.objContent);
					Set<String> keyValues = row.objContent.keySet();
					for (String Name : keyValues) {
						AdColumn(Name);
					}
					if (PrimaryKey.size() > 0) {

						// Subclass hook that runs after defaults are added and before the update
						// by key.
						addLocalPrimaryKeyvalue();

						ins = UpdateFromId(row.objContent, PrimaryKeyValues);
						if (ins > 0)
							inserted++;
					}
					// Inserts when the update changed nothing or when no key is defined; a row id
					// above 0 counts as success.
					if (ins < 1 && size > 0)
						if (DBtracker.insert(tblTable, null, row.objContent) > 0)
							inserted++;

				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			try {
				// Text can arrive in several chunks, so it is appended, not replaced.
				Value.append(ch, start, length);
			} catch (Exception E) {
			}
		}
	};

	public void addLocalPrimaryKeyvalue() {
	}

	/**
	 * Answers from the colsChecked cache when it can. Otherwise the "1=2" query returns no rows
	 * but exposes every column name, and all of them are cached at once. Matching here is
	 * case-sensitive.
	 */
	public boolean field_exists(String columnToCheck) {
		if (colsChecked.containsKey(columnToCheck))
			return true;
		String[] columns;
		@SuppressWarnings("deprecation")
		Cursor mCursor = DBtracker.query(this.tblTable, null, "1=2", null, null,
				null, null);
		if (mCursor != null) {
			columns = mCursor.getColumnNames();
			for (String Temp : columns) {
				colsChecked.put(Temp, true);
			}
			if (colsChecked.containsKey(columnToCheck))
				return true;
		}
		mCursor.close();
		return false;
	}

	/**
	 * Column names known to exist in tblTable, filled by field_exists and AdColumn; this class
	 * only adds to it.
	 */
	private HashMap<String, Boolean> colsChecked = new HashMap<String, Boolean>();

	/**
	 * Uncached and case-insensitive, and can check any table by name.
	 */
	public boolean field_exists(String inTable, String columnToCheck) {

		String[] columns;
		@SuppressWarnings("deprecation")
		Cursor mCursor = DBtracker.query(inTable, null, "1=2", null, null,
				null, null);
		if (mCursor != null) {
			columns = mCursor.getColumnNames();
			for (String Temp : columns)
				if (Temp.equalsIgnoreCase(columnToCheck))
					return true;
		}
		mCursor.close();
		return false;
	}

	/**
	 * First matches an entry named inTable, then any index or trigger entry whose tbl_name is
	 * inTable.
	 */
	public boolean Table_exists(String inTable) {
		Cursor mCursor = DBtracker
				.rawQuery(
						"select * from sqlite_master where name = ?",
						new String[] { String.valueOf(inTable) });
		if (mCursor != null && mCursor.moveToFirst()) {
			mCursor.close();
			return true;
		}
		mCursor.close();

		mCursor = DBtracker
				.rawQuery(
						"select * from sqlite_master where tbl_name = ?",
						new String[] { String.valueOf(inTable) });
		if (mCursor != null && mCursor.moveToFirst()) {
			mCursor.close();
			return true;
		}
		mCursor.close();
		return false;
	}

	/**
	 * Errors are swallowed, so a failed statement leaves no trace; callers check the outcome
	 * themselves, as AdColumn does.
	 */
	public void ExecuteQuery(String sQuery) {
		try {
			this.DBtracker.execSQL(sQuery);
		} catch (Exception E) {

		}
	}

	/**
	 * Returns a cursor on its first row, or null after closing it when the query fails.
	 */
	public Cursor ExecuteRawQuery(String sQuery) {
		Cursor c = null;
		try {
			c = this.DBtracker.rawQuery(sQuery, null);
			c.moveToFirst();
			return c;
		} catch (Exception e) {
			e.printStackTrace();
			if(c != null)
				c.close();
		}
		return null;
	}

	public void DeleteAll() {
		try {
			this.DBtracker.delete(this.tblTable, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * collength is the distance from "(" to ")": "()" gives 1 and is skipped, while "T(_id
	 * Integer)" gives 12 and runs.
	 */
	public void create() {
		int collength = 0;
		String TableCreate = this.Table_CREATE;
		if (HasValue(TableCreate)) {
			int StartPos = TableCreate.indexOf("(");
			int EndPos = TableCreate.indexOf(")");
			collength = EndPos - StartPos;
		}
		// an empty column list "()" is not executed
		if (collength != 1)
			this.ExecuteQuery(TableCreate);
	}

	private static boolean HasValue(String s) {
		return CommonFunctions.HasValue(s);
	}

	public void upgrade() {
		this.create();
	}

	public void close() {
		this.DBtracker.close();
	}

	/**
	 * Closes the database wrapper as well as the cursor, so it belongs at the end of a read.
	 */
	public void cursorDeactivate(Cursor cursor) {
		this.DBtracker.close();
		if (cursor != null) {
			cursor.deactivate();
			cursor.close();
		}
	}

	public void DropTable() {
		try {
			this.DBtracker.execSQL("DROP TABLE IF EXISTS " + this.tblTable);
		} catch (Exception e) {
		}
	}

	/**
	 * Removes only the rows whose MEETING_CONF equals the given value.
	 */
	public void DeleteAllOrg(String MEETING) {
		try {
			this.DBtracker.delete(this.tblTable, "MEETING_CONF=?",
					new String[] { MEETING });
		} catch (Exception e) {
		}
	}

	/**
	 * Fallback match by substring: the first column whose name contains ColName wins, so "ID" can
	 * resolve to an earlier "USERID".
	 */
	public static int getColumnIndex(Cursor c, String ColName) {
		int ColIndex = -1;
		for (int i = 0; i < c.getColumnCount(); i++) {
			if (c.getColumnName(i).contains(ColName)) {
				ColIndex = i;
				break;
			}
		}
		return ColIndex;
	}

	/**
	 * True only for "true" or "1" in any case; a missing column, an empty value or a cursor off
	 * its rows gives false.
	 */
	public static boolean getBoolean(Cursor c, String ColName) {
		if (c != null) {
			try {
				int ColIndex = c.getColumnIndex(ColName);
				if (ColIndex == -1) {
					ColIndex = getColumnIndex(c, ColName);
					if (ColIndex != -1) {
					return c.getString(ColIndex) != null
							&& (c.getString(ColIndex).equalsIgnoreCase("true") || c
									.getString(ColIndex).equalsIgnoreCase("1")) ? true
							: false;
					}
				} else if (ColIndex != -1 && CommonFunctions.HasValue(c.getString(ColIndex)))
					return c.getString(ColIndex).equalsIgnoreCase("true")
							|| c.getString(ColIndex).equalsIgnoreCase("1") ? true
							: false;
			} catch (CursorIndexOutOfBoundsException ce) {
			}
		}
		return false;
	}

	/**
	 * Gives "" for a missing column or an empty value found by exact name; the substring fallback
	 * returns the stored value unchanged.
	 */
	public static String getString(Cursor c, String ColName) {
		if (c != null) {
			int ColIndex = c.getColumnIndex(ColName);
			try {
				if (ColIndex == -1) {
					ColIndex = getColumnIndex(c, ColName);
					if (ColIndex != -1)
						return c.getString(ColIndex);
				} else if (ColIndex != -1)
					if (CommonFunctions.HasValue(c.getString(ColIndex)))
						return c.getString(ColIndex);
			} catch (Exception e) {
			}
		}
		return "";
	}
	/**
	 * Parses with COMMON_DATE_FORMAT; a missing column, an empty value or any parse exception
	 * gives null.
	 */
	public static Date getDate(Cursor c, String ColName) {
		if (c != null) {
			int ColIndex = c.getColumnIndex(ColName);
			try {
				if (ColIndex == -1) {
					ColIndex = getColumnIndex(c, ColName);
					if (ColIndex != -1)
						return CommonFunctions.convertStringToDate(COMMON_DATE_FORMAT,
								c.getString(ColIndex));
				} else if (ColIndex != -1)
					if (CommonFunctions.HasValue(c.getString(ColIndex)))
						return CommonFunctions.convertStringToDate(COMMON_DATE_FORMAT,
								c.getString(ColIndex));
			} catch (Exception e) {
			}
		}
		return null;
	}
	/**
	 * Gives 0.0 for a missing column, an empty value or a read exception.
	 */
	public static Double getDouble(Cursor c, String ColName) {
		if (c != null) {
			int ColIndex = c.getColumnIndex(ColName);
			try {
				if (ColIndex == -1) {
					ColIndex = getColumnIndex(c, ColName);
					if (ColIndex != -1)
						return c.getDouble(ColIndex);
				} else if (ColIndex != -1)
					if (CommonFunctions.HasValue(c.getString(ColIndex)))
						return c.getDouble(ColIndex);
			} catch (Exception e) {
			}
		}
		return 0.0d;
	}
	/**
	 * Gives 0 for a missing column, an empty value or a read exception.
	 */
	public static int getInt(Cursor c, String ColName) {
		if (c != null) {
			int ColIndex = c.getColumnIndex(ColName);
			try {
				if (ColIndex == -1) {
					ColIndex = getColumnIndex(c, ColName);
					if (ColIndex != -1)
						return c.getInt(ColIndex);
				} else if (ColIndex != -1)
					if (CommonFunctions.HasValue(c.getString(ColIndex)))
						return c.getInt(ColIndex);
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * Pairs one record's fields with its delete flag for PerformAction.
	 */
	class DbRows {
		ContentValues objContent = null;
		boolean TO_DELETE = false;

		DbRows(ContentValues objContent, boolean TO_DELETE) {
			this.TO_DELETE = TO_DELETE;
			this.objContent = objContent;
		}
	}

	int inserted = 0;

	/**
	 * Turns off external entities where the parser supports them. field_exists("") fills the
	 * column cache before parsing. A parse error is printed and ends the run, but rows already
	 * written remain.
	 */
	private int StoreToDatabaseSAX() {
		try {
			SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
			// keep external entities out of the parsed response where the parser allows it
			try {
				mySAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				mySAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception fe) {
			}
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			field_exists("");
			mySAXParser.parse(xmlResponse, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inserted;
	}

	public abstract void InsertDefaultValues(ContentValues Values);

	/**
	 * Checks and adds the column up to five times, quoting the name. Existing rows get '' instead
	 * of NULL in the new column. The name is cached as present afterwards even if every attempt
	 * failed.
	 */
	void AdColumn(String Name) {
		try {
			int Tried = 0;
			while (Tried < 5 && !field_exists(Name.trim())) {
				String column = quoteIdentifier(Name.trim());
				this.ExecuteQuery("alter table " + this.tblTable + " add column "
						+ column + " text");
				this.ExecuteQuery("UPDATE " + this.tblTable + " SET "
						+ column + " = IFNULL(" + column + ",'')");
				Tried++;
			}
		} catch (Exception e) {
		}
		colsChecked.put(Name, true);
	}

	/**
	 * Wraps the name in double quotes and doubles inner quotes, so a"b becomes "a""b".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Looks up a single-key row; on any failure an empty UserInfo is returned. The cursor and
	 * database are closed either way.
	 */
	public UserInfo getFromID(String UserID) {
		UserInfo obj = new UserInfo();
		Cursor c = null;
		try {
			c = this.FetchFromID(UserID);
			obj = UserCursorToObj(c);
		} catch (Exception e) {
		}
		this.cursorDeactivate(c);
		return obj;
	}
	/**
	 * Reads the cursor's current row; absent columns fall back to the reader defaults. The icon
	 * color opens further databases for each row.
	 */
	public static UserInfo UserCursorToObj(Cursor c){
		UserInfo obj = new UserInfo();
		if (c != null) {
			obj.ID = MainDB.getString(c, "ID");
			obj.SENDERID = MainDB.getString(c, "SENDERID");
			obj.FIRST_NAME = MainDB.getString(c, "FIRST_NAME");
			obj.LAST_NAME = MainDB.getString(c, "LAST_NAME");
			obj.COMPANY = MainDB.getString(c, "COMPANY");
			obj.WORK_PHONE = MainDB.getString(c, "WORK_PHONE");
			obj.EMAIL = MainDB.getString(c, "EMAIL");
			obj.ADDRESS_1 = MainDB.getString(c, "ADDRESS_1");
			obj.ADDRESS_2 = MainDB.getString(c, "ADDRESS_2");
			obj.CITY = MainDB.getString(c, "CITY");
			obj.STATE_PROVINCE = MainDB.getString(c, "STATE_PROVINCE");
			obj.ZIP = MainDB.getString(c, "ZIP");
			obj.COUNTRY = MainDB.getString(c, "COUNTRY");
			obj.LATITUDE = MainDB.getDouble(c, "LATITUDE");
			obj.LONGITUDE = MainDB.getDouble(c, "LONGITUDE");
			obj.DISTANCE = MainDB.getDouble(c, "DISTANCE");
			obj.DISPLAY_PIN = MainDB.getString(c, "DISPLAY_PIN");
			obj.FULL_NAME = MainDB.getString(c, "FULL_NAME");
			obj.FAX = MainDB.getString(c, "FAX");
			obj.WEBSITE = MainDB.getString(c, "WEBSITE");
			obj.CATEGORY = MainDB.getString(c, "CATEGORY");
			obj.CATEGORY_NO = MainDB.getInt(c, "CATEGORY_NO");
			obj.HOME_PHONE = MainDB.getString(c, "HOME_PHONE");
			obj.cPROFILE_DESCRIPTION = MainDB.getString(c, "PROFILE_DESCRIPTION");
			obj.cCONNECT_THRO_REQUEST = MainDB.getBoolean(c, "CONNECT_THRO_REQUEST");
			obj.CDO_NOT_DISTURB = MainDB.getBoolean(c, "DO_NOT_DISTURB");
			obj.IS_MYCONTACT = MainDB.getBoolean(c, "IS_MYCONTACT");
			obj.cPICTURE = MainDB.getString(c, "PICTURE");
			obj.IS_COMPANY_RECORD = MainDB.getBoolean(c, "IS_COMPANY_RECORD");
			obj.TITLE = MainDB.getString(c, "TITLE");
			obj.DESIGNATION = MainDB.getString(c, "DESIGNATION");
			obj.CONTACT_PHONE = MainDB.getString(c, "CONTACT_PHONE");
			obj.CONNECT_ID  = MainDB.getInt(c, "CONNECT_ID");
			obj.MESSAGE = MainDB.getString(c, "MESSAGE");
			obj.USERID = MainDB.getString(c, "USERID");
			obj.LAST_UPDATED = MainDB.getDate(c, "LAST_UPDATED");
			obj.SENT_DATE = MainDB.getString(c, "SENT_DATE");
			obj.REQUEST_STATUS = MainDB.getString(c, "REQUEST_STATUS");
			obj.STATUS = MainDB.getString(c, "STATUS");
			obj.LIST_LINE_2 = MainDB.getString(c, "LIST_LINE_2");
			obj.LIST_LINE_3 = MainDB.getString(c, "LIST_LINE_3");
			obj.MAP_PINS = MainDB.getString(c, "MAP_PINS");
			obj.IS_ENCRYPTED = MainDB.getBoolean(c, "IS_ENCRYPTED");
			obj.CONNECT_ICON_COLOR = getConnectIconColor(c);
		}
		return obj;
	}
	/**
	 * Reads only the identity, picture and request fields needed for request lists.
	 */
	public static UserInfo getUserInfoForRequest(Cursor c){
		UserInfo obj = new UserInfo();
		if (c != null) {

			obj.ID = MainDB.getString(c, "ID");
			obj.SENDERID = MainDB.getString(c, "SENDERID");
			obj.FIRST_NAME = MainDB.getString(c, "FIRST_NAME");
			obj.LAST_NAME = MainDB.getString(c, "LAST_NAME");
			obj.cPICTURE = MainDB.getString(c, "PICTURE");
			obj.FULL_NAME = MainDB.getString(c, "FULL_NAME");
			obj.STATUS = MainDB.getString(c, "STATUS");
			obj.USERID = MainDB.getString(c, "USERID");
			obj.LAST_UPDATED = MainDB.getDate(c, "LAST_UPDATED");
			obj.SENT_DATE = MainDB.getString(c, "SENT_DATE");
			obj.REQUEST_STATUS = MainDB.getString(c, "REQUEST_STATUS");
			obj.STATUS = MainDB.getString(c, "STATUS");
			obj.CONNECT_ID  = MainDB.getInt(c, "CONNECT_ID");
		}
		return obj;
	}
	public void log(String msg) {
		Log.d("test", msg);
	}
	/**
	 * Opens and closes a MainMenuDB with the static context on every call.
	 */
	public static boolean isConnectLicenced() {
		MainMenuDB mdb = new MainMenuDB(context);
		boolean isVisible = mdb.isModuleLicenced("CONNECT");
		mdb.close();
		return isVisible;
	}
	/**
	 * Returns 0 unless connect is licensed, the row is not the current user, and either no event
	 * is set or DISPLAY_CONNECT is on. It then returns 1 for a contact, 2 for a sent request and 3
	 * where a request can be sent.
	 */
	public static int getConnectIconColor(Cursor cursor,boolean isConnectLicenced,boolean DISPLAY_CONNECT){
		int connectOption = 0;
		if (isConnectLicenced
				&& !getString(cursor, "ID").equalsIgnoreCase(GetUserID())
				&& (!CommonFunctions.HasValue(GetEventCode()) || (CommonFunctions.HasValue(GetEventCode()) && DISPLAY_CONNECT))) {
			int statusNo = getStatusNumber(cursor);
			if (getBoolean(cursor, "IS_MYCONTACT"))
				connectOption = 1;
			else if (statusNo == 2)
				connectOption = 2;
			else if (statusNo == 1)
				connectOption = 3;
		}
		return connectOption;
	}

	/**
	 * Same rules, but it fetches the license and the DISPLAY_CONNECT flag itself on every call.
	 */
	public static int getConnectIconColor(Cursor cursor){
		int connectOption = 0;
		if (isConnectLicenced()
				&& !getString(cursor, "ID").equalsIgnoreCase(GetUserID())
				&& (!CommonFunctions.HasValue(GetEventCode()) || (CommonFunctions.HasValue(GetEventCode()) && MainDB
				.isSpecificFooterVisible("DISPLAY_CONNECT")))) {
			int statusNo = getStatusNumber(cursor);
			// Is my contact
			if (getBoolean(cursor, "IS_MYCONTACT"))
				connectOption = 1;
			else if (statusNo == 2)
				connectOption = 2;
			else if (statusNo == 1)
				connectOption = 3;
		}
		return connectOption;
	}

	/**
	 * Returns 0 when CONNECT_ID is 0. Otherwise it reads the request status by ID and keeps the
	 * first upper-cased letter. 'B' gives UNBLOCK to the sender and BLOCKED otherwise. Example:
	 * CONNECT_ID 7, status "pending" sent by another user, CONNECT_THRO_REQUEST true, not a
	 * contact, so 'P' and not sender give 0.
	 */
	public static int getStatusNumber(Cursor cursor) {
		
		if (MainDB.getInt(cursor, "CONNECT_ID") == 0)
			return 0;
		boolean isSender = false;
		char status = ' ';
		RequestsDB rdb = new RequestsDB(context);
		Cursor cur = rdb.GetStatus(getString(cursor, "ID"));
		if (cur != null && cur.getCount() > 0) {
			String statusTxt = getString(cur, "REQUEST_STATUS");
			isSender = getString(cur, "SENDERID").equals(GetUserID());
			if (CommonFunctions.HasValue(statusTxt))
				status = CommonFunctions.convertStringToUpperCase(statusTxt).charAt(0);
		}
		rdb.cursorDeactivate(cur);
		

		if (status == 'B') {
			if (isSender)
				return UNBLOCK;
			else
				return BLOCKED;
		}

		if (getBoolean(cursor, "CONNECT_THRO_REQUEST")
				&& !getBoolean(cursor, "IS_MYCONTACT")) {
			// No request row leaves status at a space, which counts like a rejected one.
			if (status == 'R' || status == ' ')
				return SEND_CONNECT_REQUEST;
			if (status == 'D')
				return SEND_CONNECT_REQUEST;
			if (status == 'S' || status == 'P') {
				if (isSender)
					return CONNECT_REQUEST_SENT;
				else
					return 0;

			}
		} else if (getBoolean(cursor, "IS_MYCONTACT")) {
			if (getBoolean(cursor, "CONNECT_THRO_REQUEST"))
				return DISCONNECT;
			else
				return BLOCK;
		}

		return 0;
	}
	/**
	 * Opens the event info parser for the current event code and closes it after reading.
	 */
	public static boolean isSpecificFooterVisible(String Column) {
		NewEventInfoParser ep = new NewEventInfoParser(context);
		boolean isVisible = ep.isVisible(GetEventCode(), Column);
		ep.close();
		return isVisible;
	}

	/**
	 * Returns the text field of whatever getResourceMessage finds.
	 */
	public static String getMessage(Context c,String Code){

		return  getResourceMessage(c,Code).RESOURCE_TEXT;
	}
	/**
	 * With no matching row the returned object is left as newly built; the cursor and database are
	 * closed before returning.
	 */
	public static ResourceMessages getResourceMessage(Context c,String Code){
		ResourceMessagesDB rDB = new ResourceMessagesDB(c);
		Cursor cur = rDB.FetchResourceMessages(Code);
		ResourceMessages rMess = new ResourceMessages();
		if(cur != null)
		{
			try{
				if(cur.getCount() > 0){
					rMess.RESOURCE_CODE = MainDB.getString(cur, "RESOURCE_CODE");
					rMess.RESOURCE_TEXT = MainDB.getString(cur, "RESOURCE_TEXT");
				}
			}catch (Exception e) {
			}
		}
		rDB.cursorDeactivate(cur);
		rDB.close();
		return rMess;
	}
}
