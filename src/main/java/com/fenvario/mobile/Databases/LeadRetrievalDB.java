/*
 * Stores leads for the current event in a table named "LeadRetrieval_" plus the event code with
 * hyphens and spaces removed, keyed by QR_ID. Fetch lists leads matching a name or company search,
 * and FetchLeadRetrieval loads one lead by ID. cursorToLeadRetrieval maps a row onto a
 * LeadRetrieval bean.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.LeadRetrieval;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.Arrays;

public class LeadRetrievalDB extends MainDB {

	
	public LeadRetrievalDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ROOT", "ERROR_MESSAGE");
		tblTable = "LeadRetrieval" + "_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("QR_ID");
		ObjEndTag = "ITEM";
	}

	 @Override
	    public void SetRequiredFields() {
	        ReqFilds = new String[] {"FULL_NAME"};
	    }
	 
	 public Cursor Fetch(String Search){
	    	Cursor c = null;
			// Single quotes are doubled so the search can sit inside the quoted LIKE patterns. An
			// empty search matches every lead that has a non-empty name.
			String s = CommonFunctions.convertStringToLowerCase(Search).replace("'","''");
			String searchQuery = "(LOWER(FULL_NAME) LIKE '%" + s + "%' OR LOWER(COMPANY) LIKE '%" + s + "%')";
	    	try {
				// Rows with a null or empty FULL_NAME are dropped, and results sort
				// case-insensitively by name; the extra sortcolumn holds the lower-cased name.
				c = DBtracker.query(tblTable, new String[]{"*", "LOWER(FULL_NAME) as sortcolumn"},
						"(FULL_NAME is not null and FULL_NAME != '') AND " +
								searchQuery, null, null, null, "LOWER(FULL_NAME)");
				c.moveToFirst();
			} catch (Exception e) {
				cursorDeactivate(c);
			}
			return c;
	    }
	 
	 /**
	  * Returns null when FetchFromID gives no cursor or no rows; the cursor is released in all
	  * cases.
	  */
	 public LeadRetrieval FetchLeadRetrieval(String ID){
	    	LeadRetrieval lead = null;
	    	Cursor c = FetchFromID(ID);
	    	try {
	    		if (c != null){
	    			if (c.getCount() > 0){
	    				c.moveToFirst();
	    				lead = cursorToLeadRetrieval(c);
	    			}
	    		}
	    	} catch (Exception err) {
			} finally {
				cursorDeactivate(c);
			}

			return lead;
	    }
	 
	 public static LeadRetrieval cursorToLeadRetrieval(Cursor c){
	    	LeadRetrieval leadRetrieval= null;
	    	// A read failure returns the bean with only the fields set before it.
	    	try {
				leadRetrieval = new LeadRetrieval();
				leadRetrieval.QR_ID = getString(c, "QR_ID");
				leadRetrieval.CO_ID = getString(c, "CO_ID");
				leadRetrieval.ID = getString(c, "ID");
				leadRetrieval.FULL_NAME = getString(c, "FULL_NAME");
				leadRetrieval.COMPANY = getString(c, "COMPANY");
				leadRetrieval.FULL_ADDRESS = getString(c, "FULL_ADDRESS");
				leadRetrieval.EMAIL = getString(c, "EMAIL");
				leadRetrieval.WORK_PHONE = getString(c, "WORK_PHONE");
				leadRetrieval.NOTES = getString(c, "NOTES");
				leadRetrieval.RECEIVER_NAME = getString(c, "RECEIVER_NAME");
			} catch (Exception err) {}
			return leadRetrieval;
	    }

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
		
	}

	@Override
	public String UpdateGetCountQuery() {
		return null;
	}

}
