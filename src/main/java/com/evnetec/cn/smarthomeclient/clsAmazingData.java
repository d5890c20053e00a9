/*
 * Turns a clsDataTable of parent rows (homes, rooms, user groups and so on) into sections for a
 * grouped list, one Pair per row. Each row's nested child table is cut into clsDevice groups of
 * ItemCount child IDs each, so a grid can show ItemCount items per line. getAllData walks the rows
 * in order and hands each one to getOneSection. The overloads without column names work out the
 * naming scheme from the table's columns, while the others take the column names from the caller.
 * The Pair key joins the section ID and name, and the value is that section's list of groups.
 */
package com.evnetec.cn.smarthomeclient;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class clsAmazingData {
    public static final String TAG = clsAmazingData.class.getSimpleName();

    /**
     * Shorthand that leaves out the empty placeholder group for sections that have no children.
     */
    public static List<Pair<String, List<clsDevice>>> getAllData(clsDataTable dt, int ItemCount){
        return getAllData(dt, ItemCount, false);
    }

    public static List<Pair<String, List<clsDevice>>> getAllData(clsDataTable dt, int ItemCount, String SectionId, String SectionName,
                                                                 String ItemId, String ItemFieldName){
        return getAllData(dt, ItemCount, false, SectionId, SectionName, ItemId, ItemFieldName);
    }

    /**
     * Sections come back in the same order as the rows in dt, and an empty dt gives an empty list.
     */
    public static List<Pair<String, List<clsDevice>>> getAllData(clsDataTable dt, int ItemCount, boolean IncludeSubNull){
        List<Pair<String, List<clsDevice>>> res =
                new ArrayList<Pair<String, List<clsDevice>>>();
        for (int i =0; i < dt.Count();i++){
            res.add(getOneSection(i, dt, ItemCount, IncludeSubNull));
        }
        return res;
    }

    public static List<Pair<String, List<clsDevice>>> getAllData(clsDataTable dt, int ItemCount, boolean IncludeSubNull, String SectionId,
                                                                 String SectionName, String ItemId, String ItemFieldName){
        List<Pair<String, List<clsDevice>>> res =
                new ArrayList<Pair<String, List<clsDevice>>>();
        for (int i =0; i < dt.Count();i++){
            res.add(getOneSection(i, dt, ItemCount, IncludeSubNull, SectionId, SectionName, ItemId, ItemFieldName));
        }
        return res;
    }

    /**
     * Column names are chosen by the first match in a fixed order: a table with both HomeId and
     * RoomId columns is treated as homes with nested Room tables, not as rooms.
     */
    public static Pair<String, List<clsDevice>> getOneSection(int index, clsDataTable dt, int ItemCount, boolean IncludeSubNull) {
        clsDataTable.DataRow dr = dt.GetDataRows(index);
        Object obj = null;
        String ItemId = "", SectionId = "", SectionName = "";
        List<clsDevice> liItem = new ArrayList<clsDevice>();
        if (dt.ContainsColumn("HomeId")) {
            SectionId = "HomeId";
            SectionName = "HomeName";
            ItemId = "RoomId";
            obj = dr.GetData("Room");
        } else if (dt.ContainsColumn("RoomId")) {
            SectionId = "RoomId";
            SectionName = "RoomName";
            ItemId = "DeviceId";
            obj = dr.GetData("Device");
        } else if (dt.ContainsColumn("UserGroupId")) {
            SectionId = "UserGroupId";
            SectionName = "UserGroupName";
            ItemId = "UserId";
            obj = dr.GetData("User");
        } else if (dt.ContainsColumn("WizardGroupId")) {
            SectionId = "WizardGroupId";
            SectionName = "WizardGroupName";
            ItemId = "TemplateId";
            obj = dr.GetData("Wizard");
        }else if (dt.ContainsColumn("InfraId")) {
            SectionId = "InfraId";
            SectionName = "InfraName";
            ItemId = "InfraRedId";
            obj = dr.GetData("InfraRed");
        }else if (dt.ContainsColumn("SectionId")) {
            SectionId = "SectionId";
            SectionName = "SectionName";
            ItemId = "ItemId";
            obj = dr.GetData("Item");
        }

        if (obj != null){
            clsDataTable dtItems = (clsDataTable) obj;
            // The number of groups is rounded up: 5 child rows with ItemCount 2 give ceil(2.5) = 3
            // groups.
            Double NoRow = Math.ceil(dtItems.Count() * 1.0 / ((double) ItemCount));
            int Counter = 0;
            // A child table that exists but is empty gives zero groups and is handled the same way
            // as a missing one.
            if(NoRow == 0){
                if (IncludeSubNull == true)
                    liItem.add(new clsDevice());
            }else {
                for (int i = 0; i < NoRow; i++) {
                    clsDevice item = new clsDevice();
                    for (int j = 0; j < ItemCount; j++) {
                        // Counter runs across all groups, so group i takes child rows from
                        // i*ItemCount onward. Slots past the last row are padded so every group
                        // holds ItemCount entries: rows r0 to r4 with ItemCount 2 give [r0,r1],
                        // [r2,r3], [r4,-1].
                        if (Counter < dtItems.Count())
                            item.liId.add(dtItems.GetDataRows(Counter).GetData(ItemId));
                        else if (item.liId.size() > 0) {
                            // The pad has the same type as the group's first ID, so callers can
                            // test for -1 in that type. IDs of any other type get no padding,
                            // which leaves that group shorter.
                            if (item.liId.get(0) instanceof Integer)
                                item.liId.add(-1);
                            else if (item.liId.get(0) instanceof String)
                                item.liId.add("-1");
                            else if (item.liId.get(0) instanceof Long)
                                item.liId.add(-1l);
                        }
                        Counter++;
                    }
                    liItem.add(item);
                }
            }
        }else if (IncludeSubNull == true)
            liItem.add(new clsDevice());
        // The key is the section ID, which must be an Integer for the cast, then the literal
        // separator "'_'/", then the name: ID 7 with name Kitchen gives "7'_'/Kitchen".
        return new Pair<String, List<clsDevice>>(
                (Integer) dr.GetData(SectionId) + "'_'/" + dr.GetData(SectionName).toString(),
                liItem);
    }


    /**
     * Groups the children the same way as the overload above, but reads the child table from the
     * ItemFieldName column and takes the ID and name columns from the caller instead of detecting
     * them.
     */
    public static Pair<String, List<clsDevice>> getOneSection(int index, clsDataTable dt, int ItemCount, boolean IncludeSubNull, String SectionId,
                                                              String SectionName, String ItemId, String ItemFieldName) {
        clsDataTable.DataRow dr = dt.GetDataRows(index);
        Object obj = null;
        List<clsDevice> liItem = new ArrayList<clsDevice>();
        obj = dr.GetData(ItemFieldName);

        if (obj != null){
            clsDataTable dtItems = (clsDataTable) obj;
            Double NoRow = Math.ceil(dtItems.Count() * 1.0 / ((double) ItemCount));
            int Counter = 0;
            if(NoRow == 0){
                if (IncludeSubNull == true)
                    liItem.add(new clsDevice());
            }else {
                for (int i = 0; i < NoRow; i++) {
                    clsDevice item = new clsDevice();
                    for (int j = 0; j < ItemCount; j++) {
                        if (Counter < dtItems.Count())
                            item.liId.add(dtItems.GetDataRows(Counter).GetData(ItemId));
                        else if (item.liId.size() > 0) {
                            if (item.liId.get(0) instanceof Integer)
                                item.liId.add(-1);
                            else if (item.liId.get(0) instanceof String)
                                item.liId.add("-1");
                            else if (item.liId.get(0) instanceof Long)
                                item.liId.add(-1l);
                        }
                        Counter++;
                    }
                    liItem.add(item);
                }
            }
        }else if (IncludeSubNull == true)
            liItem.add(new clsDevice());
        return new Pair<String, List<clsDevice>>(
                (Integer) dr.GetData(SectionId) + "'_'/" + dr.GetData(SectionName).toString(),
                liItem);
    }


}
