/*
 * Stores and queries the resource library. Rows keyed by RESOURCE_ID are read into GetResLib
 * beans, and GetResources lists them with the current user's favourite, download and new flags,
 * optionally filtered by category or subcategory and sorted. Stored RESOURCE_PATH values are
 * mapped to a local file through GetResourceFile, and both cursorToObj and deleteDownloadedFiles
 * use that same mapping. Per-user flags are read from ManageUserResources and changed through
 * ManageUserResDB.
 */
package com.fenvario.mobile.Databases;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.fenvario.mobile.R;
import com.fenvario.mobile.bean.GetResLib;
import com.fenvario.mobile.utility.CommonFunctions;

import java.io.File;
import java.util.Arrays;

public class GetResLibDB extends MainDB {

	private final int favouriteTab = 2;
	private final int downloadedTab = 3;
	public GetResLibDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_RESOURCE_LIBRARY_SPResult", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
		ObjEndTag = "ITEM";
		tblTable = ((Activity) context).getString(R.string.GetResLib);
		PrimaryKey.clear();
		PrimaryKey.add("RESOURCE_ID");
	}

	@Override
    public void SetRequiredFields() {
        ReqFilds = new String[] {"TITLE","LAST_UPDATED","RESOURCE_TIED_TO","RESOURCE_ID","LOCAL_FILE_PATH"};
    }

	public GetResLib cursorToObj(Cursor c) {
		GetResLib getResLib = new GetResLib();
		getResLib.RESOURCE_ID = getString(c, "RESOURCE_ID");
		getResLib.THUMBNAIL = getString(c, "THUMBNAIL");
		getResLib.TITLE = getString(c, "TITLE");
		getResLib.DESCRIPTION = getString(c, "DESCRIPTION");
		getResLib.RESOURCE_PATH = GetResourceFile(getString(c, "RESOURCE_PATH"));
		getResLib.RESOURCE_TIED_TO = getString(c, "RESOURCE_TIED_TO");
		getResLib.RESOURCE_TYPE =  getString(c, "RESOURCE_TYPE");
		getResLib.RESOURCE_URL =  getString(c, "RESOURCE_URL");
		getResLib.LAST_UPDATED = getDate(c, "LAST_UPDATED");
		getResLib.IS_LOCKED = getBoolean(c, "IS_LOCKED");
		getResLib.ISNEW = getBoolean(c, "ISNEW");
		getResLib.TO_DELETE = getBoolean(c, "TO_DELETE");
		getResLib.DOWNLOADED = getBoolean(c, "DOWNLOADED");
		getResLib.FILE_SIZE =  getString(c, "FILE_SIZE");
		getResLib.LOCAL_FILE_PATH =  getString(c, "LOCAL_FILE_PATH");
		return getResLib;
	}
	
	File GetResourceFile(String ResPath){
		String fileName,filePath;
		// Backslashes take precedence over slashes. For docs\a\b.pdf, fileName is "b.pdf" and
		// filePath is "docs\a\". A path with no separator gives the whole string as fileName and
		// an empty filePath, because lastIndexOf returns -1.
		if (ResPath.contains("\\")){
			fileName = ResPath.substring(ResPath.lastIndexOf("\\") + 1) ;
			filePath = ResPath.substring(0, ResPath.lastIndexOf("\\") + 1 );
		}else{
			fileName = ResPath.substring(ResPath.lastIndexOf("/") + 1) ;
			filePath = ResPath.substring(0, ResPath.lastIndexOf("/") + 1 );
		}
		
		return createFilePath(fileName,filePath);
	}
	
	public File createFilePath(String fileName, String dirName) {
        // Falls back to the download cache directory when the public Downloads folder does not
        // exist. The result is root/<app_name>/DownloadedFiles/fileName; the folder is created
        // here but the file is not.
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!root.exists()) {
            root = Environment.getDownloadCacheDirectory();
        }

        if (!root.exists()) {
            root.mkdirs();
        }

        dirName = dirName.replace("\\", "/");
        File dir = new File(root + "/" + context.getString(R.string.app_name) + "/" + "DownloadedFiles" + "/");
        dir.mkdirs();
        File file = new File(dir, fileName);
        return file;
    }
	
	public String GetLastUplodedDate() {
		// Returned unchanged when the table is empty or the query throws, so callers always get a
		// date string.
		String _LAST_UPDATED = "1900-01-01";
		Cursor c = null;
		try {
			// Sorting on datetime(LAST_UPDATED) in descending order puts the newest row first, so
			// only the first row is read.
			c = DBtracker.query(tblTable, null, null, null, null, null,
					"datetime(" + "LAST_UPDATED" + ") DESC");
			if (c.moveToFirst()){
				_LAST_UPDATED = getString(c, "LAST_UPDATED");
			}
			cursorDeactivate(c);
		} catch (Exception e) {

			cursorDeactivate(c);
		}
		return _LAST_UPDATED;
	}
	
	public Cursor GetResources(String Search, int fromTab, int categoryID, int subCategoryID, int sortByTypeID, int sortByID) {
		Cursor c = null;
		try {
			// The c columns are added only when a category or subcategory join follows. Any
			// subCategoryID other than -1 takes the subcategory branch, whatever categoryID is.
			String query = "select a.*,b.FAVOURITE,b.DOWNLOADED,b.ISNEW";
			if (categoryID != -1 && subCategoryID == -1)
				query += ",c.CATEGORY_ID,c.CATEGORY";
			else if (subCategoryID != -1)
				query += ",c.CATEGORY_ID,c.SUBCATEGORY_ID,c.SUBCATEGORY";

			query += " from " + tblTable + " a left join" +
					" (select * from ManageUserResources where MEMBER_ID like '" + GetUserID() + "') b" +
					" on a.RESOURCE_ID = b.RESOURCE_ID";

			if (categoryID != -1 && subCategoryID == -1)
			query += " left join (select * from " + ResLibCategoriesDB.getTableName() + " where CATEGORY_ID = " + categoryID + ") c" +
					" on a.RESOURCE_ID = c.RESOURCE_ID";
			else if (subCategoryID != -1)
				query += " left join (select * from " + ResLibSubCategoriesDB.getTableName() + " where CATEGORY_ID = " + categoryID + " and SUBCATEGORY_ID = " + subCategoryID + ") c" +
						" on a.RESOURCE_ID = c.RESOURCE_ID";

			// The search is trimmed, lower-cased and has its single quotes doubled before going
			// into the LIKE pattern. An empty search gives '%%', which matches every non-null
			// title.
			query += " where LOWER(TITLE) like '%" + CommonFunctions.convertStringToLowerCase(Search.trim()).replace("'", "''") + "%'";
			// Requiring a non-null c.CATEGORY_ID turns the category left join into a filter, so
			// only resources in the chosen category or subcategory remain.
			if (categoryID != -1 && subCategoryID == -1)
				query += " and c.CATEGORY_ID is not null";
			else if (subCategoryID != -1)
				query += " and c.CATEGORY_ID is not null AND c.SUBCATEGORY_ID is not null";
			if (fromTab == favouriteTab) {
				// A flag may be stored as the text 'true' or as 1, so both forms are accepted.
				query += " and (b.FAVOURITE like 'true' OR b.FAVOURITE = 1)";
			} else if (fromTab == downloadedTab) {
				query += " and (b.DOWNLOADED like 'true' OR b.DOWNLOADED = 1)";
			}

			query += getOrderBy(sortByTypeID, sortByID);
			c = DBtracker.rawQuery(query, null);
			// The cursor comes back positioned on its first row. If building or running the query
			// throws, the cursor is passed to cursorDeactivate and still returned.
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
		}
		return c;
	}
	
	/**
	 * sortByType 0 orders by title, 1 by resource type, and any other value by last update, each
	 * with tie-breakers. For example, (1, 0) gives " ORDER BY LOWER(a.RESOURCE_TYPE) ASC,
	 * datetime(a.LAST_UPDATED) DESC, LOWER(a.TITLE)".
	 */
	private String getOrderBy(int sortByType, int sortBy) {
		String OrderyBy;
		OrderyBy = " ORDER BY ";
		
		if (sortByType == 0) {
			OrderyBy += "LOWER(a.TITLE) " + getSortBy(sortBy) + ", datetime(a.LAST_UPDATED) DESC";
		} else if (sortByType == 1) {
			OrderyBy += "LOWER(a.RESOURCE_TYPE) " + getSortBy(sortBy) + ", datetime(a.LAST_UPDATED) DESC, LOWER(a.TITLE)";
		} else {
			OrderyBy += "datetime(a.LAST_UPDATED) " + getSortBy(sortBy) + ", LOWER(a.TITLE)";
		}
		return OrderyBy;
	}
	
	private String getSortBy(int sortBy) {
		if (sortBy == 0) {
			return "ASC";
		} else {
			return "DESC";
		}
	}
	
	/**
	 * When id holds a value, such as "12,15", the passed cursor is replaced by a query for those
	 * RESOURCE_IDs; otherwise the caller's cursor is walked from its first row. For each row, the
	 * user's DOWNLOADED flag is cleared and the mapped local file is deleted if it exists.
	 */
	public void deleteDownloadedFiles(Cursor c, String id) {
		ManageUserResDB db = new ManageUserResDB(context);
		if (CommonFunctions.HasValue(id)) {
			c = DBtracker.query(tblTable, null, "RESOURCE_ID in(" + id + ")", null, null, null, null);
		}
		c.moveToFirst();
		if (c != null && c.getCount() > 0) {
			for (int i=0; i < c.getCount(); i++) {
				db.updateStatus(getString(c, "RESOURCE_ID"), false, "DOWNLOADED");
				File file = GetResourceFile(getString(c, "RESOURCE_PATH"));
				if (file.exists()) {
					file.delete();
				}
				c.moveToNext();
			}
		}
		
		db.cursorDeactivate(c);
		db.close();
	}

	/**
	 * Returns 1 when the update runs without throwing, even if no row matched resId, and 0 when it
	 * throws.
	 */
	public int updateLocalFilePath(String resId, String LocalFilePath)
	{
		int value =0 ;
		try {
			ContentValues objContent = new ContentValues();
			objContent.put("LOCAL_FILE_PATH", LocalFilePath);
			DBtracker.update(tblTable, objContent, "RESOURCE_ID like ?", new String[] { resId });
			objContent.clear();
			value=1;
		}
		catch (Exception e) {
		}
		return value;
	}
	@Override
	public void InsertDefaultValues(ContentValues objContent) {
		
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}
}
