/*
 * Stores the current event's exhibitors in a per-event SQLite table and turns its rows into
 * ExhibitorsList objects. inisializeMainDB sets the table name, key and parser tags that the
 * MainDB base works with. The query methods build selections on that table and return cursors; the
 * list builders walk those cursors with cursorToObj and release them with cursorDeactivate.
 * ExhibitorFetchCategorySort collects category names through GetAllCategories and its sort order
 * through getOrderBy, then unions one query per category. FetchNotes joins in saved notes, and
 * EmailFromDatabase formats them as HTML.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.ExhibitorsList;
import com.fenvario.mobile.parser.NewEventInfoParser;
import com.fenvario.mobile.utility.CommonFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExhibitorDB extends MainDB
{
    // Status can be
    // 0 Not selected
    // 1 Selected
    // 2 Visited

    public static int NonSelected = 0;
    public static int Selected = 1;
    public static int Visited = 2;

    public ExhibitorDB(Context context)
    {
        super(context);
    }

    @Override
    public void inisializeMainDB()
    {
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_EXB_INFO_SPResult", "TO_DELETE", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
        ObjEndTag = "ITEM";
        // Dashes and spaces are removed from the event code so the name can sit unquoted in the
        // SQL built here; an event code "EV-01 A" gives Exhibitor_EV01A.
        tblTable = "Exhibitor_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
        PrimaryKey.clear();
        PrimaryKey.add("EXB_ID");
    }

    /**
     * Applies the same naming rule as inisializeMainDB, so a caller that has only an event code
     * can name the table without an instance.
     */
    public static String GetTableName(String Meet)
    {
        return "Exhibitor_" + Meet.replaceAll("-", "").replaceAll(" ", "");
    }

    /**
     * If reading a column throws, the exception is swallowed and the object is returned with only
     * the fields read before that point, so the result is non-null whenever the constructor
     * succeeds.
     */
    public static ExhibitorsList cursorToObj(Cursor c)
    {
        ExhibitorsList eventSessions = null;
        try
        {
            eventSessions = new ExhibitorsList();
            eventSessions.FULLADDRESS_1 = getString(c, "FULLADDRESS_1");
            eventSessions.FULLADDRESS_2 = getString(c, "FULLADDRESS_2");

            eventSessions.COMPANY = getString(c, "COMPANY");
            eventSessions.EMAIL = getString(c, "EMAIL");
            eventSessions.FAX = getString(c, "FAX");
            eventSessions.EXB_ID = getString(c, "EXB_ID");
            eventSessions.FLOORPLAN_NUMBER = getString(c, "FLOORPLAN_NUMBER");
            // The table's PHONE column fills WORK_PHONE.
            eventSessions.WORK_PHONE = getString(c, "PHONE");
            eventSessions.WEBSITE = getString(c, "WEBSITE");
            eventSessions.LOGO = getString(c, "LOGO");
            eventSessions.DESCRIPTION = getString(c, "DESCRIPTION");
            eventSessions.BOOTH_NUMBER = getString(c, "BOOTH_NUMBER");
            eventSessions.CATEGORY = getString(c, "CATEGORY");
            eventSessions.SOURCE = getString(c, "SOURCE");

            eventSessions.FACEBOOK = getString(c, "FACEBOOK");
            eventSessions.TWITTER = getString(c, "TWITTER");
            eventSessions.LINKEDIN = getString(c, "LINKEDIN");

            eventSessions.Status = getInt(c, "Status");

            eventSessions.Notes = getString(c, "Notes");
            // When IS_ENCRYPTED is true, Notes holds Base64 text; EmailFromDatabase decodes it.
            eventSessions.isEncrypted = getBoolean(c, "IS_ENCRYPTED");

            eventSessions.CONTACT_PERSON = getString(c, "CONTACT_PERSON");
            eventSessions.CONTACT_EMAIL = getString(c, "CONTACT_EMAIL");
        }
        catch (Exception e) { }
        return eventSessions;
    }

    /**
     * Builds an optional WHERE from the status and the search text. A Status of NonSelected (0)
     * applies no status filter, and an empty search applies no text filter, so Status 0 with ""
     * returns every row.
     */
    public Cursor ExhibitorFetch(int Status, String Search, String SortQuery)
    {
        Cursor c = null;
        try
        {
            // The search is lowercased and its single quotes are doubled so it stays inside the
            // SQL literal; "O'Neil" becomes "o''neil".
            String s = CommonFunctions.convertStringToLowerCase(Search).replace("'", "''");
            String Query = "";
            if (Status != NonSelected) {
                if (CommonFunctions.HasValue(Query)) {
                    Query += " and ";
                }
                // The value is wrapped in wildcards, so any Status text containing the digit
                // matches; Status 2 gives "Status like '%2%'".
                Query += "Status like '%" + Status + "%'";
            }
            // " and " is added only when a status clause already exists and a search clause
            // follows, so a search on its own yields just the parenthesised text clause.
            if (CommonFunctions.HasValue(Query) && CommonFunctions.HasValue(s)) {
                Query += " and ";
            }
            if (CommonFunctions.HasValue(s)) {
                Query += "(LOWER(COMPANY) like '%" + s + "%' OR BOOTH_NUMBER like '%" + s + "%')";
            }

            // An empty Query selects all rows. A lowercased extra column, sortcolumn, is built
            // from getSortingOrder("SORT_EXBS", true), and SortQuery becomes the ORDER BY.
            c = DBtracker.query(tblTable, new String[]{"*", "LOWER(" + getSortingOrder("SORT_EXBS", true) + ") as sortcolumn"}, Query, null, null, null, SortQuery);
            c.moveToFirst();
        } catch (Exception e)
        {
            // On failure the cursor goes through cursorDeactivate and is still returned, so
            // callers must check it before use.
            this.cursorDeactivate(c);
        }
        return c;
    }

    /**
     * Returns one row per exhibitor per category, each tagged with a CATEGORY_Head. An exhibitor
     * listed under two categories appears twice, and rows with no category fall under "Others".
     */
    public Cursor ExhibitorFetchCategorySort(int Status, String Search)
    {
        Cursor c = null;
        try
        {
            String s = CommonFunctions.convertStringToLowerCase(Search).replace("'", "''");
            List<String> listCat = GetAllCategories();
            String Query = "";
            // "where 1=2" matches no rows, but the cursor still carries the table's column names.
            c = ExecuteRawQuery("select * from " + tblTable + " where 1=2");
            String Columns = "";
            c.moveToFirst();
            for (int i = 0; i < c.getColumnCount(); i++)
            {
                if (!c.getColumnName(i).equals("CATEGORY"))
                {
                    Columns += c.getColumnName(i) + ",";
                }
            }
            if (CommonFunctions.HasValue(Columns))
            {
                Columns.substring(0, Columns.length() - 1);
            }
            c.close();
            for (String string : listCat)
            {
                // Category names are placed in SQL literals
                String category = string.replace("'", "''");
                // The first subquery gets no " Union All " prefix because Query is still empty at
                // that point.
                if (CommonFunctions.HasValue(Query))
                {
                    Query += " Union All ";
                }
                Query += "Select * from (";
                // Each subquery adds the category name as a literal CATEGORY_Head column, so one
                // row set can be grouped into headed sections.
                Query += "Select " + tblTable + ".*,'" + category + "' as CATEGORY_Head From " + tblTable + " where ";
                if (Status != NonSelected) {
                    Query += "Status like '%" + Status + "%'";
                    Query += " and ";
                }
                // Spaces around commas are removed, and the whole value is lowercased and trimmed
                // before matching. "Food , Drinks" and "Food, Drinks" both become "food,drinks".
                String catCol = "LOWER(TRIM(REPLACE(REPLACE(CATEGORY,', ',','),' ,',',')))";
                // The four patterns match the category as the whole list, a middle item, the last
                // item or the first item. With "food,drinks", the category "Drinks" matches
                // '%,Drinks' through SQLite LIKE, which ignores ASCII case. A category that is
                // only part of an item, such as "Drink", does not match.
                Query += "(" + catCol + " like '"+category+"'";
                Query += " OR " + catCol + " like '%,"+category+",%'";
                Query += " OR " + catCol + " like '%,"+category+"'";
                Query += " OR " + catCol + " like '"+category+",%')";
                if (CommonFunctions.HasValue(s))
                {
                    Query += " and (LOWER(COMPANY) like '%" + s + "%' OR BOOTH_NUMBER like '%" + s + "%')";
                }
                // The ORDER BY sits inside a wrapped subquery because a compound SELECT accepts
                // ORDER BY only after its last member. That lets each category use the
                // SORT_EXBS_CAT ordering.
                String orderBy = getOrderBy("SORT_EXBS_CAT");
                if (CommonFunctions.HasValue(orderBy))
                    Query += " Order by " + orderBy;
                Query += ")";
            }
            if (CommonFunctions.HasValue(Query))
            {
                Query += " Union All ";
            }
            Query += "Select * from (";
            // The "Others" section takes rows whose CATEGORY is NULL or empty, with the same
            // status and search filters as the named categories.
            Query += "Select " + tblTable + ".*,'Others' as CATEGORY_Head From " + tblTable + " where ";
            if (Status != NonSelected) {
                Query += "Status like '%" + Status + "%'";
                Query += " and ";
            }
            Query += "(CATEGORY is NULL OR CATEGORY = '')";
            if (CommonFunctions.HasValue(s))
            {
                Query += " and (LOWER(COMPANY) like '%" + s + "%' OR BOOTH_NUMBER like '%" + s + "%')";
            }
            String othersOrderBy = getOrderBy("SORT_EXBS_CAT");
            if (CommonFunctions.HasValue(othersOrderBy))
                Query += " Order by " + othersOrderBy;
            Query += ")";
            // The outer sort is by heading text, so "Others" is placed alphabetically among the
            // category names.
            Query += " Order by CATEGORY_Head";

            c = ExecuteRawQuery(Query);

            c.moveToFirst();

        } catch (Exception e)
        {
            this.cursorDeactivate(c);
        }
        return c;
    }

    /**
     * Reads a stored sort expression for the event and adds COLLATE NOCASE to each comma-separated
     * term. "COMPANY,BOOTH_NUMBER" becomes "CATEGORY_Head COLLATE NOCASE,BOOTH_NUMBER COLLATE
     * NOCASE", because CATEGORY is first rewritten to the per-query heading column.
     */
    public String getOrderBy(String name)
    {
        NewEventInfoParser ep = new NewEventInfoParser(context);
        String s = ep.getString(GetEventCode(), name).replace("CATEGORY","CATEGORY_Head");
        ep.close();
        if(CommonFunctions.HasValue(s))
            s = s.replaceAll(",", " COLLATE NOCASE,") + " COLLATE NOCASE";
        return s;
    }

    /**
     * Collects the distinct trimmed category names from every row, in the order first seen while
     * rows are read sorted by CATEGORY, and keeps their original case.
     */
    public List<String> GetAllCategories()
    {
        Cursor c = null;
        List<String> listCat = new ArrayList<>();

        String s =  "CATEGORY";
        NewEventInfoParser ep = new NewEventInfoParser(context);
        ep.close();
        try
        {
            c = ExecuteRawQuery("select " + s + " from " + tblTable + " Order by CATEGORY");
            c.moveToFirst();
            // On an empty table, c.getString(0) throws after moveToFirst; the exception is caught
            // and printed, and an empty list is returned.
            do
            {
                String cat = c.getString(0);
                if (CommonFunctions.HasValue(cat))
                {
                    // A value such as "Food, Drinks" splits into "Food" and " Drinks", and
                    // trimming makes the second one "Drinks". A name already in the list is
                    // skipped.
                    String[] cats = cat.split("\\,");
                    if (cats != null)
                    {
                        for (String string : cats)
                        {
                            if (!listCat.contains(string.trim()))
                            {
                                listCat.add(string.trim());
                            }
                        }
                    }
                }
            } while (c.moveToNext());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        this.cursorDeactivate(c);
        return listCat;
    }

    /**
     * Lists exhibitors with the given status and no search or sort; NonSelected returns every
     * exhibitor. The cursor is released in finally even when mapping fails.
     */
    public List<ExhibitorsList> FromDatabase(int Status)
    {
        List<ExhibitorsList> eventSessionList = new ArrayList<ExhibitorsList>();
        Cursor c = ExhibitorFetch(Status, "", "");
        if (c != null)
        {
            try
            {
                if (c.getCount() > 0)
                {
                    c.moveToFirst();
                    do
                    {
                        ExhibitorsList eventSessions = cursorToObj(c);
                        if (eventSessions != null)
                            eventSessionList.add(eventSessions);
                    } while (c.moveToNext());
                }
            }
            catch (Exception e) { }
            finally { this.cursorDeactivate(c); }
        }
        return eventSessionList;
    }

    /**
     * Returns null when the event's notes table does not exist.
     */
    public Cursor FetchNotes()
    {
        Cursor c = null;
        try {
            if (Table_exists(NotesDB.GetTableName(GetEventCode()))) {

                // Keeps exhibitor rows joined to type 'E' notes that are non-empty and belong to
                // the current user or to no user.
                String Query = "select * from " + tblTable + " ts INNER join " + NotesDB.GetTableName(GetEventCode()) + " ms on ts.EXB_ID =  ms.ID where (ms.UserID like '" + GetUserID() + "' OR ms.UserID = '' OR ms.UserID is NULL) and ms.Notes !='' and ms.Type= 'E' ";

                c = ExecuteRawQuery(Query);

                c.moveToFirst();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns "" when there are no notes. Otherwise it returns a bold, underlined heading followed
     * by each exhibitor's company in bold and its note, joined with <br/> tags.
     */
    public String EmailFromDatabase()
    {
        String EmailBody = "";
        Cursor c = FetchNotes();
        if (c != null)
        {
            try
            {
                if (c.getCount() > 0)
                {
                    c.moveToFirst();
                    EmailBody = "<b><u>"+getMessage(context, "APP_Exb_Notes_Colon")+"</u></b>" + "<br/>";
                    do
                    {
                        ExhibitorsList eventSessions = cursorToObj(c);
                        if (eventSessions != null)
                        {
                            if (CommonFunctions.HasValue(eventSessions.Notes)) {
                                // Encrypted notes are decoded from Base64 before they are added;
                                // rows with an empty note are left out.
                                EmailBody += "     <br/><b>" + eventSessions.COMPANY + "</b><br/>     " + (eventSessions.isEncrypted ? CommonFunctions.convertBase64ToString(eventSessions.Notes) : eventSessions.Notes) + "<br/>";
                            }
                    }
                    } while (c.moveToNext());
                }
            }
            catch (Exception e) { }
            finally { this.cursorDeactivate(c); }
        }
        return EmailBody;
    }

    /**
     * Same walk as FromDatabase(int), applied to every row that Fetch() returns.
     */
    public List<ExhibitorsList> FromDatabase()
    {
        List<ExhibitorsList> eventSessionList = new ArrayList<ExhibitorsList>();
        Cursor c = Fetch();
        if (c != null)
        {
            try
            {
                if (c.getCount() > 0)
                {
                    c.moveToFirst();
                    do
                    {
                        ExhibitorsList eventSessions = cursorToObj(c);
                        if (eventSessions != null)
                            eventSessionList.add(eventSessions);
                    } while (c.moveToNext());
                }
            }
            catch (Exception e) { }
            finally { this.cursorDeactivate(c); }
        }
        return eventSessionList;
    }

    public Cursor Fetch(String BoothNumber)
    {
        Cursor c = null;
        try {
            // The booth number is a bound parameter, so it needs no quote escaping and must match
            // exactly.
            c = DBtracker.query(tblTable, null, "BOOTH_NUMBER=?", new String[]{BoothNumber}, null, null, null);
            c.moveToFirst();

        } catch (Exception e)
        {
            this.cursorDeactivate(c);
        }

        return c;

    }

    /**
     * The loop overwrites the result on each row, so when several exhibitors share a booth the
     * last one read is returned. When none match, the result is null.
     */
    public ExhibitorsList getExhibitor(String BoothNumber)
    {
        ExhibitorsList eventSessions = null;

        Cursor c = Fetch(BoothNumber);

        if (c != null)
        {
            try
            {
                if (c.getCount() > 0)
                {
                    c.moveToFirst();
                    do
                    {
                        eventSessions = cursorToObj(c);
                    } while (c.moveToNext());
                }
            }
            catch (Exception e) { }
            finally { this.cursorDeactivate(c); }
        }
        return eventSessions;
    }

    /**
     * As getExhibitor, but the lookup is by ID through FetchFromID: the last matching row wins,
     * and the result is null when none match.
     */
    public ExhibitorsList getExhibitorDetails(String ID)
    {
        ExhibitorsList eventSessions = null;

        Cursor c = FetchFromID(ID);

        if (c != null)
        {
            try
            {
                if (c.getCount() > 0)
                {
                    c.moveToFirst();
                    do
                    {
                        eventSessions = cursorToObj(c);
                    } while (c.moveToNext());
                }
            }
            catch (Exception e) { }
            finally { this.cursorDeactivate(c); }
        }
        return eventSessions;
    }

    @Override
    public void InsertDefaultValues(ContentValues objContent){}

    @Override
    public void SetRequiredFields() {
        ReqFilds = new String[]{"Status", "Notes", "LAST_UPDATED", "UpLodedOnserver"};
    }

    @Override
    public String UpdateGetCountQuery() {
        return "";
    }
}
