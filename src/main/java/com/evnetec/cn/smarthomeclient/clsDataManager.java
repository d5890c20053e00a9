/*
 * Keeps one view's rows in a data table, merges incoming packet tables into it by update type, and
 * manages the view's requests and auto-update subscriptions. Init registers the manager in
 * clsGlobal.vecDMDistribution, and Destroy removes it. Set sends a view message and, for update
 * parameters, a subscribe message. It counts repeat subscriptions per view and key in the shared
 * clsGlobal.mapSetUnsetKey. Unset lowers that count and unsubscribes at zero. mapKeys remembers
 * each key's parameters so that SetAll can resend them and UnsetAll and Destroy can release them.
 * Listeners hear of changes through OnUpdateDataFired.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class clsDataManager {
    /**
     * Init replaces this table with the view's own schema, so the empty table from this
     * initializer never holds rows.
     */
    public clsDataTable dtData = new clsDataTable();   	//data storage
    /**
     * Set adds an entry only when the key is absent, so the first parameters seen for a key are
     * the ones kept. Either slot may be null.
     */
    public Map<String, Object[]> mapKeys = new HashMap<>();	//key: constructed parameter key. Value: {view parameter, update parameter}
    public short iViewId;
    public short iReqId;
    /**
     * Init looks this up by view id. Set and Unset read the key lengths, UpdateId and the
     * Encrypted flag from it.
     */
    public clsPacketStructure ps;
    /**
     * Every constructor goes through Init, which overwrites this -1 with the given window id (0 in
     * the one-argument constructor).
     */
    public int iWindId = -1;
    private int iUnsetAllType = clsMsgComp.Upd_UnsetAll;

    /**
     * ViewId and btMsgId are not used here. Only the update type and the payload reach the
     * listener.
     */
    public void BroadcastPacketData(Object objParam, int ViewId, int iUpdateType, byte btMsgId) {
        OnUpdateDataFired(iUpdateType, objParam);
    }

    /**
     * This overload passes position 0 and max row 0, which only case Upd_RunningTrade reads.
     */
    public void ProcessPacketData(Object objParam, int ViewId, int iUpdateType) {
        ProcessPacketData(objParam, ViewId, iUpdateType, 0, 0);
    }

    /**
     * Merges objParam into dtData; objParam must be a clsDataTable or the cast throws. Returns
     * null for null input, otherwise a one-element array holding the position. The listener is not
     * notified here; BroadcastPacketData does that.
     */
    public Object[] ProcessPacketData(Object objParam, int ViewId, int iUpdateType, int iPosition, int iMaxRow) {

        if(objParam == null)
            return null;

        clsDataTable dtParam = (clsDataTable) objParam;
        switch(iUpdateType)
        {
            case clsMsgComp.Upd_AddOrReplace:
                try
                {
                    clsDataTable.DataRow drInsert = null;
                    // The name of the key column. Each incoming row's value in that column is
                    // looked up with Find to choose between insert and merge.
                    String sPrimaryKey = dtData.GetPrimaryKey();

                    //no primary key
                    if(sPrimaryKey == "")
                    {
                        for(int i = 0; i < dtParam.Count(); i++)
                        {
                            drInsert = dtParam.GetDataRows(i).Copy();
                            clsGlobal.ClientSideCalculation(drInsert, ViewId);//need to calculation before pass it to data manager
                            dtData.AddRows(drInsert);
                        }
                    }
                    else//have primary key
                    {
                        Object primaykey;
                        for(int i = 0; i < dtParam.Count(); i++)
                        {
                            primaykey = dtParam.GetDataRows(i).GetData(sPrimaryKey);

                            // Find returns the stored row for the key, or null when the key is
                            // new, in which case a copy of the incoming row is appended.
                            if((drInsert= dtData.Find(primaykey)) == null)
                            {
                                drInsert = dtParam.GetDataRows(i).Copy();
                                clsGlobal.ClientSideCalculation(drInsert, ViewId);//need to calculation before pass it to data manager
                                dtData.AddRows(drInsert);
                            }
                            else
                            {
                                //only the fields that carry a value overwrite the existing row
                                dtParam.GetDataRows(i).CopyToSkipNullValue(drInsert);

                                clsGlobal.ClientSideCalculation(drInsert, ViewId);//need to calculation before pass it to data manager

                                dtData.UpdateRows(drInsert, false);
                            }
                        }
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    // Rows merged before the exception stay in dtData, so a failure can leave the
                    // table partly updated.
                    clsGlobal.Log("Error ProcessUpdate UpdateType = 1");
                }
                break;

            // There is no break here on purpose: Upd_ClearThenAdd clears the table and then falls into
            // Upd_AddOnly, which appends every incoming row. Upd_AddOnly alone appends without clearing.
            case clsMsgComp.Upd_ClearThenAdd:
                dtData.Clear();
            case clsMsgComp.Upd_AddOnly:
                clsDataTable.DataRow dr;
                for(int i = 0; i < dtParam.Count(); i++)
                {
                    dr = dtParam.GetDataRows(i).Copy();
                    clsGlobal.ClientSideCalculation(dr, ViewId);//need to calculation before pass it to data manager

                    dtData.AddRows(dr);
                }
                break;
            // Keeps at most iMaxRow rows as a ring. These rows skip ClientSideCalculation. Example
            // with iMaxRow 3: an empty table takes three rows as iPosition goes from 0 to 3. On
            // the next call the fourth row finds the table full, resets iPosition to 0, overwrites
            // row 0, and 1 is returned.
            case clsMsgComp.Upd_RunningTrade:
                //if the memory is not full yet, add more.
                //else, replace the oldest by the latest one. the oldest has maxed out the list
                clsDataTable.DataRow drSlot;
                for(int i = 0; i < dtParam.Count(); i++)
                {
                    if(dtData.Count() < iMaxRow) {
                        drSlot = dtParam.GetDataRows(i).Copy();
                        dtData.AddRows(drSlot);
                    }
                    else {
                        //memory is already full. should keep replacing the oldest with the latest
                        if(iPosition >=iMaxRow)
                            iPosition = 0;

                        drSlot = dtData.GetDataRows(iPosition);
                        // Copies the fields into the stored row object, so the slot keeps its
                        // place and identity in dtData.
                        dtParam.GetDataRows(i).CopyTo(drSlot);
                    }
                    iPosition++;
                }
                break;
            default:
                break;
        }

        // The returned slot holds the next write position for case Upd_RunningTrade. The caller passes it
        // back in as iPosition on the next call, so the ring continues where it stopped.
        Object[] obj = new Object[1];
        // For every case other than Upd_RunningTrade, iPosition comes back unchanged.
        obj[0] = iPosition;

        return obj;
    }

    public int getiUnsetAllType() {
        return iUnsetAllType;
    }

    public void setiUnsetAllType(int iUnsetAllType) {
        this.iUnsetAllType = iUnsetAllType;
    }

    public clsDataManager(short iViewId) {
        Init(iViewId, (short) 0, 0);
    }

    public clsDataManager(short iViewId, int iWinId) {
        Init(iViewId, (short) 0, iWinId);
    }

    public clsDataManager(short iViewId, short iReqId, int iWinId) {
        Init(iViewId, iReqId, iWinId);
    }

    public void Destroy()
    {
        Object[] oViewParam;
        // Unset is called with false because removing entries from mapKeys during this for-each
        // loop would throw ConcurrentModificationException. The map is cleared after the loop
        // instead.
        for(String Key: mapKeys.keySet())
        {
            // Set built the key from the view parameters, or from the update parameters without them.
            oViewParam = (Object[]) (mapKeys.get(Key)[0] != null ? mapKeys.get(Key)[0] : mapKeys.get(Key)[1]);
            Unset(oViewParam, false);
        }

        if(mapKeys != null)
            mapKeys.clear();

        if(udl != null)
            udl = null;

        ps = null;
        dtData = null;
        mapKeys = null;

        // Done last, so the global list stops reaching this manager only after its subscriptions
        // are released.
        clsGlobal.vecDMDistribution.remove(this);
    }

    public void RefreshAdapterDisplay() {
        RefreshAdapterDisplay(-1);
    }

    public void RefreshAdapterDisplay(int iHighlightPosition) {

    }

    void Init(short iViewId, short iReqId, int iWinId) {
        // The schema depends on the view id, so the table's columns and primary key come from
        // clsGlobal rather than from this class.
        dtData = clsGlobal.CreateSpecificDataSchema(iViewId);

        this.iViewId = iViewId;
        this.iReqId = iReqId;
        iWindId = iWinId;

        // Each construction adds the manager to this shared list, and Destroy is what takes it
        // out.
        clsGlobal.vecDMDistribution.add(this);

        ps = clsGlobal.mapPacketbyViewId.get(iViewId);
    }

    public void Set() {
         // Builds the key from an empty array, so a view message goes out with no parameters and
         // no subscription is made.
         Set(new Object[0], null);
    }

    public void Set(Object[] oViewParam) {
         Set(oViewParam, null);
    }

    //sends the view request and subscribes to auto update; the subscription is reference-counted per key
    public void Set(Object[] oViewParam, Object[] oUpdateParam)
    {
        // If both arrays are null, the key stays "" and is recorded without any message being
        // sent.
        String Key = "";

        if(oViewParam != null) {
            Key = clsGlobal.ConstructKeys(oViewParam);
        }
        else if(oUpdateParam != null) {
            Key = clsGlobal.ConstructKeys(oUpdateParam);
        }

        if (!mapKeys.containsKey(Key)) {
            //Key, <array of view and update parameters>
            mapKeys.put(Key, new Object[] {oViewParam, oUpdateParam});
        }

        Object[] oParam;
        if(oViewParam != null) {
            oParam = clsGlobal.CreateObjParam(oViewParam, ps.ViewKeyLength, iViewId);

            clsGlobal.PutMessageOut(clsMsgComp.MsgView(iViewId, iReqId, iWindId, oParam, ps.Encrypted));
        }

        if(oUpdateParam != null) {
            // Prefixing the view id keeps equal parameter keys from different views apart in the
            // shared count map. For example, view 5 with key A is counted under "5'_'/A".
            Key = iViewId + "'_'/" + Key;
            int iCount = 0;

            // Reference count. Only the first Set for a view and key sends the 'S' subscribe
            // message. For example, two managers subscribing to the same key leave the count at 2
            // and send one message.
            if(clsGlobal.mapSetUnsetKey.containsKey(Key)) {
                iCount = clsGlobal.mapSetUnsetKey.get(Key);
                iCount++;
                clsGlobal.mapSetUnsetKey.remove(Key);
                clsGlobal.mapSetUnsetKey.put(Key, iCount);
            }
            else
            {
                clsGlobal.mapSetUnsetKey.put(Key, 1);
                oParam = clsGlobal.CreateObjParam(oUpdateParam, ps.UpdateKeyLength, iViewId);
                clsGlobal.PutMessageOut(clsMsgComp.MsgAutoUpdate(ps.UpdateId, 'S', oParam));
            }

        }
    }

    void Unset(Object[] oViewParam) {
        Unset(oViewParam, true);
    }

    /**
     * Acts only on keys recorded in mapKeys. It uses the update parameters stored for the key, not
     * the argument, and sends the 'U' unsubscribe message when the count drops to 0. No view
     * message is sent here.
     */
    private void Unset(Object[] oViewParam, boolean IsRemoveFromMapKeys)
    {
        Object[] oUpdateParam;
        Object[] oParam;

        String Key;
        String SetUnsetKey;

        if(oViewParam != null) {
            Key = clsGlobal.ConstructKeys(oViewParam);
            if (mapKeys.containsKey(Key)) {
                SetUnsetKey = iViewId + "'_'/" + Key;
                if(clsGlobal.mapSetUnsetKey.containsKey(SetUnsetKey)) {
                    int iCount = clsGlobal.mapSetUnsetKey.get(SetUnsetKey);
                    iCount--;

                    clsGlobal.mapSetUnsetKey.remove(SetUnsetKey);
                    clsGlobal.mapSetUnsetKey.put(SetUnsetKey, iCount);

                    if(iCount == 0)
                    {
                        clsGlobal.mapSetUnsetKey.remove(SetUnsetKey);
                        oUpdateParam = (Object[]) mapKeys.get(Key)[1];
                        oParam = clsGlobal.CreateObjParam(oUpdateParam, ps.UpdateKeyLength, iViewId);
                        clsGlobal.PutMessageOut(clsMsgComp.MsgAutoUpdate(ps.UpdateId, 'U', oParam));
                    }
                }
                // False when the caller is iterating mapKeys. The caller then clears the map
                // itself.
                if(IsRemoveFromMapKeys)
                    mapKeys.remove(Key);
            }
        }
    }

    /**
     * Set finds each key already present, so mapKeys is not modified during this loop. Each call
     * raises the subscription count again, so calling it twice without UnsetAll leaves a count of
     * 2 per key.
     */
    public void SetAll()
    {
        Object[] oViewParam, oUpdateParam;
        for(String Key: mapKeys.keySet())
        {
            oViewParam = (Object[]) mapKeys.get(Key)[0];
            oUpdateParam = (Object[]) mapKeys.get(Key)[1];
            Set(oViewParam, oUpdateParam);
        }
    }

    public void UnsetAll()
    {
        // The default type Upd_UnsetAll deletes all rows. Any other value keeps the rows and nulls their
        // fields.
        if ( iUnsetAllType  == clsMsgComp.Upd_UnsetAll) {
            UnsetAllDeleteAllRows();
        }
        else
        {
            UnsetAllReplaceAllFieldsByNull();
        }
    }
    /**
     * Releases every subscription, forgets the keys, empties the table and then tells the
     * listener.
     */
    private void UnsetAllDeleteAllRows()
    {
        Object[] oViewParam;
        for(String Key: mapKeys.keySet())
        {
            oViewParam = (Object[]) (mapKeys.get(Key)[0] != null ? mapKeys.get(Key)[0] : mapKeys.get(Key)[1]);
            Unset(oViewParam, false);
        }

        mapKeys.clear();

        if(dtData != null)
            dtData.Clear();

        // Listeners receive Upd_UnsetAll whichever unset mode ran.
        OnUpdateDataFired(clsMsgComp.Upd_UnsetAll, null);
    }


    private void UnsetAllReplaceAllFieldsByNull()
    {
        Object[] oViewParam;
        for(String Key: mapKeys.keySet())
        {
            oViewParam = (Object[]) (mapKeys.get(Key)[0] != null ? mapKeys.get(Key)[0] : mapKeys.get(Key)[1]);
            Unset(oViewParam, false);
        }

        mapKeys.clear();

        if(dtData != null) {
            clsDataTable.DataRow dr;
            String ColumnName;
            // Rows keep their count and order, and every column except the one named "PrimaryKey"
            // is set to null.
            for(int i=0;i<dtData.Count();i++)
            {
                dr = dtData.GetDataRows(i);
                for(int j=0;j<dtData.ColumnsCount();j++)
                {
                    ColumnName = dtData.GetColumnName(j);
                    if(!ColumnName.equals("PrimaryKey"))
                        dr.SetData(ColumnName, null);
                }
            }
        }

        OnUpdateDataFired(clsMsgComp.Upd_UnsetAll, null);
    }

    /**
     * One callback for every kind of change, with the manager, the update type and the payload
     * (null for unset).
     */
    public interface UpdateDataListener {
        public void OnUpdateData(clsDataManager dm, int UpdateType, Object objParam);
    }

    UpdateDataListener udl = null;

    public void SetOnUpdateDataListener(UpdateDataListener udl) {
        this.udl = udl;
    }

    /**
     * Holds at most one listener; SetOnUpdateDataListener replaces any earlier one. With no
     * listener set, the event is dropped.
     */
    protected void OnUpdateDataFired(int UpdateType, Object objParam) {
         if(udl != null)
             udl.OnUpdateData(this, UpdateType, objParam);
    }

    /**
     * Polls bWaitDM every 100 ms, so iCounter seconds equal iCounter × 10 ticks. For example, 5
     * seconds gives 50 ticks.
     */
    private class WaitForMessageFromDataManager extends AsyncTask<Integer, Integer, Double>
    {
        int iCounter = 0, iNow = 0;

        public WaitForMessageFromDataManager (int iSeconds)
        {
            iCounter = iSeconds;
        }

        @Override
        protected Double doInBackground(Integer... params) {
            try {
                while(bWaitDM) {
                    Thread.sleep(100);
                    iNow++;
                    // From the limit tick onward it reports -1.0 (no response), while the loop
                    // still runs until bWaitDM turns false.
                    if(iNow >= iCounter * 10)
                        onPostExecute(-1.0);
                 }

                onPostExecute(1.0);
                // Set back to true after the wait ends, so the next wait starts blocked again.
                bWaitDM = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Double result) {
            // The progress dialog is hidden for both a timeout and a response.
            clsGlobal.HideProgressDialog();


            if(result == -1.0)		//no response from server
            {
            }
            else
                result = 1.0;
        }
    }

    /**
     * While true, the wait task keeps polling. Setting it to false ends the wait with a result of
     * 1.0.
     */
    boolean bWaitDM = true;
}
