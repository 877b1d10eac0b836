/*
 * Stores floor-plan hotspot rectangles for the current event in a per-event table and reads them
 * back as FloorMapCoordinateItem lists. A lookup by mapping code first resolves the image map ID
 * through FetchMap_IDFromMap_Code. GetCoordinates then walks every hotspot of that map through
 * cursorToObj.
 */
package com.fenvario.mobile.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvario.mobile.bean.FloorMapCoordinateItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FloorMapDB extends MainDB
{

    @Override
    public void inisializeMainDB()
    {
        ExceptionFields = Arrays.asList("ArrayOfDIS_APP_GET_IMAGE_MAP_COORDINATES_SPResult", "TO_DELETE", "ROOT", "ERROR_MESSAGE", "ERROR_CODE");
        ObjEndTag = "ITEM";
        // Same per-event naming rule as GetTableName: dashes and spaces are dropped from the event
        // code.
        tblTable = "FloorMap_" + GetEventCode().replaceAll("-", "").replaceAll(" ", "");
        PrimaryKey.clear();
        PrimaryKey.add("HOTSPOT_ID");
    }

    public static String GetTableName(String Meet)
    {
        return "FloorMap_" + Meet.replaceAll("-", "").replaceAll(" ", "");
    }

    public FloorMapDB(Context context)  {super(context);}


    @Override
    public void InsertDefaultValues(ContentValues objContent) {}


    public List<FloorMapCoordinateItem> GetCoordinatesForMAPPING_CODE(String MAPPING_CODE)
    {
        // When no row has the mapping code, the ID is "", so only hotspots with an empty
        // IMAGE_MAP_ID can be returned.
        return GetCoordinates(FetchMap_IDFromMap_Code(MAPPING_CODE));
    }

    /**
     * Returns an empty list when the cursor is null or has no rows. Rows that map to null are
     * skipped.
     */
    public List<FloorMapCoordinateItem> GetCoordinates(String Map_ID)
    {
        List<FloorMapCoordinateItem> listMap = new ArrayList<FloorMapCoordinateItem>();
        Cursor c = FetchFromMap_ID(Map_ID);
        if (c != null)
        {
            try
            {
                if (c.getCount() > 0)
                {
                    c.moveToFirst();
                    do
                    {
                        FloorMapCoordinateItem item = cursorToObj(c);
                        if (item != null)
                            listMap.add(item);


                    } while (c.moveToNext());
                }
            }
            catch (Exception e) { }
        }
        cursorDeactivate(c);
        return listMap;
    }


    public Cursor FetchFromMap_ID(String Map_ID) {
        Cursor c = null;
        try {
            // LIKE with a bound value and no added wildcards matches the whole ID, ignoring ASCII
            // case; a % or _ inside the ID still acts as a wildcard.
            c = DBtracker.query(tblTable, null, "IMAGE_MAP_ID like ?", new String[]{Map_ID}, null, null, null);
            c.moveToFirst();

        } catch (Exception e) {
            cursorDeactivate(c);
        }
        return c;
    }

    /**
     * When several rows share the mapping code, the last one read supplies the ID. The result is
     * "" when none match or the query fails.
     */
    public String FetchMap_IDFromMap_Code(String MAPPING_CODE)
    {
        String IMAGE_MAP_ID = "";
        Cursor c = null;
        try
        {
            c = DBtracker.query(tblTable, new String[]{"IMAGE_MAP_ID"}, "MAPPING_CODE like ?", new String[]{MAPPING_CODE}, null, null, null);
            if (c != null && c.getCount() > 0)
            {
                c.moveToFirst();
                do
                {
                    IMAGE_MAP_ID = getString(c, "IMAGE_MAP_ID");
                } while (c.moveToNext());
            }
        } catch (Exception e) {}
        finally { cursorDeactivate(c); }
        return IMAGE_MAP_ID;
    }

    /**
     * A column read that throws is swallowed, and the item keeps only the fields set before it.
     * LEFT, TOP, RIGHT and BOTTOM are read as integers.
     */
    public static FloorMapCoordinateItem cursorToObj(Cursor c)
    {
        FloorMapCoordinateItem item = null;
        try
        {
            item = new FloorMapCoordinateItem();
            item.BOTTOM = getInt(c, "BOTTOM");
            item.COLOR_CODE = getString(c, "COLOR_CODE");
            item.HOTSPOT_ID = getString(c, "HOTSPOT_ID");
            item.HOTSPOT_TITLE = getString(c, "HOTSPOT_TITLE");
            item.IMAGE_MAP_ID = getString(c, "IMAGE_MAP_ID");
            item.LEFT = getInt(c, "LEFT");
            item.MAPPING_CODE = getString(c, "MAPPING_CODE");
            item.RIGHT = getInt(c, "RIGHT");
            item.TOP = getInt(c, "TOP");
            item.TYPE = getString(c, "TYPE");
        }
        catch (Exception e) {}
        return item;
    }

    @Override
    public String UpdateGetCountQuery() {
        return "";
    }

    @Override
    public void SetRequiredFields() {
        ReqFilds = new String[]{"MAPPING_CODE","TYPE"};
    }
}
