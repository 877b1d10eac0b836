/*
 * Checks that a resource-message response parsed from XML is stored by code: a second response
 * with the same RESOURCE_CODE replaces its text, and an ITEM carrying TO_DELETE 1 removes its row.
 */
package com.fenvario.mobile.Databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainDBTest {

	/**
	 * Runs one download on a fresh ResourceMessagesDB and returns the insert method's count. The
	 * response must be set before InsertRecodsFromResponce parses it. Closing the database means
	 * each call starts from what is committed.
	 */
	private int store(String xml) {
		ResourceMessagesDB db = new ResourceMessagesDB(RuntimeEnvironment.getApplication());
		db.SetResponse(xml);
		int n = db.InsertRecodsFromResponce();
		db.close();
		return n;
	}

	@Test
	public void storesRecordsUnderTheEndTagAndDeletesTheOnesMarkedToDelete() {
		store("<ROOT><ITEM><RESOURCE_CODE>APP_OK</RESOURCE_CODE><RESOURCE_TEXT>OK</RESOURCE_TEXT></ITEM>"
				+ "<ITEM><RESOURCE_CODE>alertTitle</RESOURCE_CODE><RESOURCE_TEXT>Alert</RESOURCE_TEXT></ITEM>"
				+ "<ERROR_CODE>0</ERROR_CODE></ROOT>");
		// The row written through ResourceMessagesDB is read back through the static
		// MainDB.getMessage.
		assertEquals("OK", MainDB.getMessage(RuntimeEnvironment.getApplication(), "APP_OK"));

		// the same key updates the row; TO_DELETE 1 removes it
		store("<ROOT><ITEM><RESOURCE_CODE>APP_OK</RESOURCE_CODE><RESOURCE_TEXT>Fine</RESOURCE_TEXT></ITEM>"
				+ "<ITEM><RESOURCE_CODE>alertTitle</RESOURCE_CODE><TO_DELETE>1</TO_DELETE></ITEM></ROOT>");
		assertEquals("Fine", MainDB.getMessage(RuntimeEnvironment.getApplication(), "APP_OK"));
		assertNull(MainDB.getMessage(RuntimeEnvironment.getApplication(), "alertTitle"));

		ResourceMessagesDB db = new ResourceMessagesDB(RuntimeEnvironment.getApplication());
		Cursor c = db.Fetch();
		// Of the two codes stored first, only the updated one survives the delete, so exactly one
		// row is left.
		assertEquals(1, c.getCount());
		db.cursorDeactivate(c);
		db.close();
	}
}
