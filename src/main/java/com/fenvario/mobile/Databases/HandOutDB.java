/*
 * Reads handouts for one event from a table named "HandOut_" plus the event code with hyphens and
 * spaces removed, so event "AB-12 X" uses "HandOut_AB12X". HandOutFetch selects the rows and
 * cursorToSession turns the current row into a Handout. FromDatabase combines the two into a list
 * and releases the cursor.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.Handout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HandOutDB extends MainDB {

	public HandOutDB(Context context) {
		super(context);
	}

	@Override
	public void inisializeMainDB() {
		ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_HANDOUTS_SPResult", "TO_DELETE", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
		ObjEndTag = "ITEM";
		tblTable = "HandOut" + "_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
		PrimaryKey.clear();
		PrimaryKey.add("SESSION_OR_EXB");
		PrimaryKey.add("HANDOUT_TYPE");
		PrimaryKey.add("HANDOUT_ID");
	}
    
    /**
     * Type "P", in any case, matches ID against SUB_CODE; any other type matches it against
     * SESSION_OR_EXB. HANDOUT_TYPE is matched both as given and lower-cased, so "S" finds both "S"
     * and "s" rows.
     */
    public Cursor HandOutFetch(String ID, String Type){
    	Cursor c = null;
    	try {
			c = DBtracker.query(tblTable, null, 
					(Type.equalsIgnoreCase("P") ? "SUB_CODE=?" : "SESSION_OR_EXB=?") +
							" and (HANDOUT_TYPE=? or HANDOUT_TYPE=?)", new String[] { ID, Type, Type.toLowerCase()}, null, null, null);
			c.moveToFirst();
		} catch (Exception e) {
			cursorDeactivate(c);
		}
		return c;
    }

    public Cursor HandOutFetch(String HANDOUT_ID){
        Cursor c = null;
        try {
            c = DBtracker.query(tblTable, null,
                    "HANDOUT_ID=?"
                    , new String[] { HANDOUT_ID }, null, null, null);
            c.moveToFirst();
        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return c;
    }
    
    /**
     * If a read throws partway through, the Handout is returned with only the fields set before
     * the failure.
     */
    public Handout cursorToSession(Cursor c){
    	Handout handout = null;
    	try {
    			handout = new Handout();
    			handout.TITLE = getString(c, "TITLE");
    			handout.HANDOUT = getString(c, "HANDOUT");
    			handout.HANDOUT_ID = getString(c, "HANDOUT_ID");
    			handout.HANDOUT_TYPE = getString(c, "HANDOUT_TYPE");
    			handout.SESSION_OR_EXB = getString(c, "SESSION_OR_EXB");
                handout.REG_REQUIRED = getBoolean(c, "REG_REQUIRED");
                handout.REG_REQUIRED_SES = getBoolean(c, "REG_REQUIRED_SES");
                handout.ADDL_SECURITY = getBoolean(c, "ADDL_SECURITY");
			}catch (Exception err) {
		}
		return handout;
    }

	/**
	 * Returns an empty list, never null, when nothing matches or reading fails. The cursor is
	 * released in the finally block either way.
	 */
	public List<Handout> FromDatabase(String ID, String Type){
		List<Handout> handout = new ArrayList<>();
		Cursor c = HandOutFetch(ID, Type);
    	try {
    		if (c != null && c.getCount() > 0){
    			
    			c.moveToFirst();
    			do {
    				handout.add(cursorToSession(c));
    			} while(c.moveToNext());
    		}
		}catch (Exception err){
        }finally{
        	cursorDeactivate(c);
        }

		return handout;
	}

	@Override
	public void InsertDefaultValues(ContentValues objContent) {
	}

	@Override
	public String UpdateGetCountQuery() {
		return "";
	}

    @Override
    public void SetRequiredFields() {

    }
}
