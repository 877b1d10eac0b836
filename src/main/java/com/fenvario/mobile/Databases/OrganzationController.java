/*
 * Reads organisation rows from tblOrganization and turns them into OrganizationInfo objects. Each
 * public method opens its own DatabaseController, runs a raw query, maps rows with CursorToObj,
 * and then releases the cursor and the controller, so callers hold no database state. getString
 * and getFirstSortColumn read one column from the row flagged isSetDefault = '1'.
 */
package com.fenvario.mobile.Databases;

import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.OrganizationInfo;
import com.fenvario.mobile.utility.CommonFunctions;
import com.fenvario.mobile.utility.DatabaseController;

import java.util.ArrayList;
import java.util.List;

public class OrganzationController {

	/**
	 * Counts the rows the given SQL returns; if the query fails, the result is 0.
	 */
	public int GetOrgCount(String sql, Context c) {
		DatabaseController c1 = new DatabaseController(c);
		Cursor cur = c1.ExecuteRawQuery(sql);
		int Count = 0;
		try {
			Count = cur.getCount();
		} catch (Exception e) {

		} finally {
			c1.cursorDeactivate(cur);
			c1.close();
		}
		return Count;
	}

	public OrganizationInfo GetOrg(String sql, Context c) {
		DatabaseController c1 = new DatabaseController(c);
		Cursor cur = c1.ExecuteRawQuery(sql);
		OrganizationInfo organizationInfo = null;
		if (cur != null) {
			try {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					// Each row overwrites the previous result, so the last row returned is the one
					// kept.
					do {
						organizationInfo = CursorToObj(cur);
					} while (cur.moveToNext());

				}
			} catch (Exception e)

			{
				e.printStackTrace();
			} catch (Throwable e) {
				c1.cursorDeactivate(cur);
				c1.close();
				throw e;
			}
		}
		c1.cursorDeactivate(cur);
		c1.close();
		return organizationInfo;
	}

	public String getString(String Column, Context c) {
		String value = "";
		String sql1 = "select * from tblOrganization where isSetDefault = '1'";
		DatabaseController c1 = new DatabaseController(c);
		Cursor cur = null;
		try {
			cur = c1.ExecuteRawQuery(sql1);
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				// Only the first default row is read; with no default row the result is "".
				value = MainDB.getString(cur, Column);
			}
		} catch (Exception e) {
		}
		c1.cursorDeactivate(cur);
		c1.close();
		return value;
	}

	public String getFirstSortColumn(Context context, String colName) {
		String sortColumn = "";
		try {
			sortColumn = getString(colName, context);
			if (CommonFunctions.HasValue(sortColumn) && sortColumn.contains(",")) {
				// Keeps the text before the first comma, so "NAME,CITY" gives "NAME"; a value
				// without a comma is returned unchanged.
				sortColumn = sortColumn.substring(0, sortColumn.indexOf(","));
			}
		} catch (Exception e) {

		}
		return sortColumn;
	}

	public List<OrganizationInfo> GetOrgList(Context c, String WhereCondition) {
		String sql = "select * from tblOrganization";
		// The condition text is added to the SQL as it is, with no parameter binding.
		if (CommonFunctions.HasDoubleValue(WhereCondition))
			sql += " Where " + WhereCondition;

		DatabaseController c1 = new DatabaseController(c);
		Cursor cur = c1.ExecuteRawQuery(sql);
		List<OrganizationInfo> orgList = new ArrayList<OrganizationInfo>();
		if (cur != null) {
			try {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					do {
						orgList.add(CursorToObj(cur));
					} while (cur.moveToNext());

				}
			} catch (Exception e)

			{
			} catch (Throwable e) {
				c1.cursorDeactivate(cur);
				c1.close();
				throw e;
			}
		}
		c1.cursorDeactivate(cur);
		c1.close();
		return orgList;
	}

	/**
	 * If reading any column throws, the remaining fields are skipped and the partly filled object
	 * is returned.
	 */
	OrganizationInfo CursorToObj(Cursor cur) {
		OrganizationInfo organizationInfo = new OrganizationInfo();
		try {
			organizationInfo.Org_ID = MainDB.getInt(cur, "Org_ID");
			organizationInfo.TABLET_FONT_SIZE = MainDB.getInt(cur,
					"TABLET_FONT_SIZE");
			organizationInfo.FONT_SIZE = MainDB.getInt(cur, "FONT_SIZE");
			organizationInfo.Org_Name = MainDB.getString(cur, "ORG_NAME");
			organizationInfo.Org_Description = MainDB.getString(cur,
					"Org_Description");
			organizationInfo.Org_Prefix = MainDB.getString(cur, "ORG_PREFIX");
			organizationInfo.isDefault = MainDB.getBoolean(cur, "isSetDefault");
			organizationInfo.Org_Logo = MainDB.getString(cur, "ORG_LOGO");
			organizationInfo.Org_Address = MainDB.getString(cur, "Org_Address");
			organizationInfo.Org_Email = MainDB.getString(cur, "Org_Email");
			organizationInfo.Org_Phone = MainDB.getString(cur, "Org_Phone");
			organizationInfo.Org_Fax = MainDB.getString(cur, "Org_Fax");
			organizationInfo.Org_Website = MainDB.getString(cur, "Org_Website");
			organizationInfo.WebService_Url = MainDB.getString(cur,
					"WebService_Url");
			// Falls back to the upper-case column name when the mixed-case web service URL is
			// empty.
			if (!CommonFunctions.HasValue(organizationInfo.WebService_Url))
				organizationInfo.WebService_Url = MainDB.getString(cur,
						"WEBSERVICE_URL");
			organizationInfo.User_Reg_Url = MainDB.getString(cur,
					"USER_REG_URL");
			organizationInfo.Cancellation_Policy = MainDB.getString(cur,
					"CANCELLATION_POLICY");
			organizationInfo.User_Join_Url = MainDB.getString(cur,
					"USER_JOIN_URL");
			organizationInfo.User_Renew_Url = MainDB.getString(cur,
					"USER_RENEW_URL");
			organizationInfo.Login_Help_Url = MainDB.getString(cur,
					"LOGIN_HELP_URL");
			organizationInfo.GoogleSenderProjectID = MainDB.getString(cur,
					"GoogleSenderProjectID");
			organizationInfo.ANDROID_ACKNOLEDGEMENT = MainDB.getString(cur,
					"ANDROID_ACKNOLEDGEMENT");
		} catch (Exception e) {
		}
		return organizationInfo;
	}
}
