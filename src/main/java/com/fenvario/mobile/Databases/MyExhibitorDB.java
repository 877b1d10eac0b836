/*
 * Keeps the current user's status for each exhibitor of the current event (not selected, selected
 * or visited) in a per-event table keyed on EXB_ID and USER_ID. ExhibitorUpdate writes a row
 * stamped with the current GMT time and copies the status into the exhibitor table through
 * UpdateStatus. GetXml turns the rows, along with any exhibitor notes from NotesDB, into an XML
 * document, and GetMAXDate gives the newest change time. InsertDefaultValues converts incoming
 * SELECTED and VISITED flags into a Status value and stores each row's notes through NotesDB.
 * Reads and deletes are limited by GetQuery to the user's rows and rows with an empty USER_ID.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class MyExhibitorDB extends MainDB {

	public MyExhibitorDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList(new String[] { "ROOT",
				"ERROR_MESSAGE", "ERROR_CODE" });
		ObjEndTag = "ITEM";
		// Hyphens and spaces are stripped from the event code to form the table name.
		tblTable = "MyExhibitor_"
				+ GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear(); 
		PrimaryKey.add("EXB_ID");
		PrimaryKey.add("USER_ID");

	}

	@Override
	public String UpdateGetCountQuery() {
		return " Where " + GetQuery();
	}
	/**
	 * Values of the Status column; GetXml and InsertDefaultValues convert between them and the
	 * SELECTED and VISITED flags.
	 */
	public static int NonSelected = 0, Selected = 1, Visited = 2;
	/**
	 * Builds one DIS_MEET_USER_EXB element per row and returns "" when there are no rows or the
	 * query fails. For Status 2 the element has SELECTED false and VISITED true.
	 */
	public String GetXml() {
		Cursor c = null;
		String xml = "";
		try {
			String Query = "";
			
			// When the notes table exists, exhibitor notes (Type E) are left-joined, and GMT_DATE
			// is the later of the two rows' dates; a missing date is replaced by an early fallback
			// value so the other date wins.
			if(Table_exists(NotesDB.GetTableName(GetEventCode()))){
				Query = "select E.EXB_ID,E.Status,N.Notes,N.IS_ENCRYPTED,CASE WHEN datetime(CASE WHEN E.GMT_DATE is null OR E.GMT_DATE = '' THEN '1900-01-01' ELSE E.GMT_DATE END) > datetime(CASE WHEN N.GMT_DATE is null OR N.GMT_DATE = '' THEN '1900-01-01' ELSE N.GMT_DATE END) THEN E.GMT_DATE ELSE N.GMT_DATE END AS GMT_DATE from "+tblTable+" E left join (select  * from "+NotesDB.GetTableName(GetEventCode())+" where Type = 'E') N on E.EXB_ID = N.ID where " + GetQuery();	
			}else {
				Query = "select EXB_ID,Status,'' as Notes,GMT_DATE from " + tblTable + " Where "+GetQuery();
			}
			
			c = ExecuteRawQuery(Query);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				xml = "<XML>";
				do {
					int Status = getInt(c, "Status");
					xml += "<DIS_MEET_USER_EXB>";
					xml += "<EXB_ID>" + getString(c, "EXB_ID") + "</EXB_ID>";
					xml += "<SELECTED>" + ((Status == Selected) ? "true" : "false") + "</SELECTED>";
					xml += "<VISITED>" + ((Status == Visited) ? "true" : "false") + "</VISITED>";
					xml += "<NOTES>" + CommonFunctions.encodeXmlAttribute(getString(c, "Notes")) + "</NOTES>";
					xml += "<IS_ENCRYPTED>" + (getBoolean(c, "IS_ENCRYPTED")?1:0) + "</IS_ENCRYPTED>";
					xml += "<GMT_DATE>" + getString(c, "GMT_DATE") + "</GMT_DATE>";
					xml += "</DIS_MEET_USER_EXB>";
				} while (c.moveToNext());
				xml += "</XML>";
			}
		} catch (Exception e) {

		} finally {
			cursorDeactivate(c);
		}
		return xml;
	}
	
	/**
	 * Replaces the user's row for this exhibitor, stamps it with the current GMT time, then copies
	 * the status into the exhibitor table. Returns 1 once the insert and that update finish
	 * without an exception, otherwise 0.
	 */
	public int ExhibitorUpdate(String ID, int Status) {
		int value = 0;
		DeleteExb(ID);
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("Status", Status);
			objContent.put("EXB_ID", ID);
			objContent.put("USER_ID", GetUserID());
			objContent.put("GMT_DATE", CommonFunctions.getGMTDate("yyyy-MM-dd'T'HH:mm:ss"));
			DBtracker.insert(tblTable, null, objContent);
			objContent.clear();
			value = 1;
			UpdateStatus(ID, Status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void DeleteExb(String ID) {
		try {
			DBtracker.delete(tblTable, "EXB_ID like ? and " + GetQuery(), new String[] { ID });
		} catch (Exception e) {

		}
	}
	
	public void DeleteAllExb() {
		try {
			DBtracker.delete(tblTable, GetQuery(), null);
		} catch (Exception e) {

		}
	}

	/**
	 * Shared filter: rows of the current user or with an empty USER_ID.
	 */
	public String GetQuery() {
		return " (USER_ID like '' or USER_ID like '"+GetUserID()+"')";
	}
	
	/**
	 * With an EXB_ID, sets Status on that one exhibitor; with an empty one, sets Status on every
	 * exhibitor whose row here already has that Status.
	 */
	public void UpdateStatus(String EXB_ID, int Status) {
		String Query = "Update " + ExhibitorDB.GetTableName(GetEventCode())
				+ " set Status = '" + Status + "'";
		if(CommonFunctions.HasValue(EXB_ID)){
			Query += " WHERE EXB_ID = " + DatabaseUtils.sqlEscapeString(EXB_ID);
		}else {
			Query += " WHERE EXB_ID in(select EXB_ID from " + tblTable
					+ " where STATUS = '"
					+ Status + "' and " + GetQuery() + ")";
		}
		ExecuteQuery(Query);
	}

	/**
	 * Runs the bulk form once per status value, so the exhibitor table takes on the status of
	 * every exhibitor that has a row here.
	 */
	public void UpdateAllExbStatus() {
		try {
			UpdateStatus("",NonSelected);
			UpdateStatus("",Selected);
			UpdateStatus("",Visited);
		} catch (Exception e) {

		}
	}
	
	@Override
	public void SetRequiredFields() {
		ReqFilds = new String[] {"EXB_ID", "Status", "USER_ID", "GMT_DATE" };
	}

	/**
	 * SELECTED "1" gives Selected, otherwise VISITED "1" gives Visited, otherwise NonSelected;
	 * SELECTED "0" with VISITED "1" gives 2. SELECTED and IS_ENCRYPTED must be present, and
	 * VISITED too unless SELECTED is "1". The row's notes are stored in NotesDB as type E.
	 */
	@Override
	public void InsertDefaultValues(ContentValues objContent) {
		objContent.put("Status", objContent.getAsString("SELECTED").equalsIgnoreCase("1")?Selected:objContent.getAsString("VISITED").equalsIgnoreCase("1")?Visited:NonSelected);
		objContent.put("USER_ID", GetUserID());
		
        NotesDB ndb = new NotesDB(context);
        ndb.NotesInsert(objContent.getAsString("EXB_ID"), "E", GetUserID(), objContent.getAsString("NOTES"), objContent.getAsString("GMT_DATE"), objContent.getAsString("IS_ENCRYPTED").equalsIgnoreCase("1"));
        ndb.close();
	}
	
	/**
	 * Newest GMT_DATE among the user's rows, in SQLite's space-separated datetime form; when there
	 * are none or the query fails, the fallback string in the T form is returned.
	 */
	public String GetMAXDate() {
		Cursor c = null;
		String Value = "1900-01-01T00:00:00";
		try {
			String Query = "select MAX(datetime(GMT_DATE)) from " + tblTable
					+ " where (User_ID = '"
					+ GetUserID() + "')";
			c = ExecuteRawQuery(Query);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				if (!c.isNull(0))
					Value = c.getString(0);
			}
			cursorDeactivate(c);
		} catch (Exception e) {
			cursorDeactivate(c);
		}

		return Value;
	}

}
