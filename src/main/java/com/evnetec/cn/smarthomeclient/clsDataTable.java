/*
 * Keeps an in-memory table of DataRow objects, each mapping column names to values, with an
 * optional primary-key column whose values, as strings, index row positions in mapRows. Methods
 * that add, insert, delete, swap or sort rows keep that index in step, and Find, GetPos, Remove,
 * UpdateRows and the CopyTo methods look rows up through it, so the key should be set before rows
 * are added. Rows passed through AddRows or UpdateRows are tracked in a modified list until
 * AcceptChanges clears their flags. The CopyTo methods merge rows into another table by key,
 * optionally passing each target row to clsGlobal.ClientSideCalculation, and DataRow can travel
 * through an Android Parcel.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class clsDataTable {
	/**
	 * Column position to name; positions are read as 0 to size-1 by every loop over columns, so
	 * they must stay consecutive.
	 */
	private Map<Integer, String> mapColumns = new HashMap<Integer, String>();
	private Vector<DataRow> vData = new Vector<DataRow>();
	/**
	 * Primary-key value (its toString) to the row's index in vData; only filled while szPrimaryKey
	 * is non-empty.
	 */
	private Map<Object, Integer> mapRows = new HashMap<Object, Integer>();
	/**
	 * Empty means no key, in which case AddRows accepts duplicate rows and the key-based lookups
	 * find nothing.
	 */
	private String szPrimaryKey = "";

	public clsDataTable() {
	}

	/**
	 * Each name gets its array index as its position.
	 */
	public clsDataTable(String[] szColumns) {
		for (int i = 0; i < szColumns.length; i++) {
			this.mapColumns.put(i, szColumns[i]);
		}
	}
	
	/**
	 * Leaves the collections null, so most later calls throw NullPointerException; Count returns 0
	 * and Clear and RemoveAll skip the null parts.
	 */
	public void Destroy(){
		if(this.vData != null){
			for(DataRow dr:this.vData){
				dr.Destroy();
			}
			this.vData.clear();
		}
		if(this.mapColumns != null){
			this.mapColumns.clear();
		}
		if(this.mapRows != null){
			this.mapRows.clear();
		}	
		this.mapColumns = null;
		this.vData = null;
		this.mapRows = null;
	}

	public void Sort(String ColumnName, String SortDirection) { //Sort - D = Descending; Ascending - A
		// The branch is chosen by the runtime type of the first row's value; a null there or a
		// type other than the five handled leaves the table unchanged. Every row must then hold a
		// non-null value of that same type, since each value is cast and Collections.sort compares
		// them.
		if (this.vData.size() > 0) {
			DataRow dr = vData.get(0);
			Object Value = dr.GetData(ColumnName);
			
			// Maps each sort value to its rows' positions before sorting, in table order, so rows
			// that share a value each keep their own position.
			Map<Object, List<Integer>> mapSort = new HashMap<Object, List<Integer>>();
			if (Value instanceof Short) {
				List<Short> liSort = new ArrayList<Short>();
				// The snapshot keeps the original positions valid after vData is cleared below.
				Vector<DataRow> vDataTemp = new Vector<DataRow>(this.vData);
				int j = 0;
				for (DataRow dr1 : this.vData) {
					liSort.add((Short)dr1.GetData(ColumnName));
					if (!mapSort.containsKey(dr1.GetData(ColumnName))) mapSort.put(dr1.GetData(ColumnName), new ArrayList<Integer>());
					mapSort.get(dr1.GetData(ColumnName)).add(j);
					j++;
				}
				Collections.sort(liSort);
				this.vData.clear();
				for (Short i : liSort) {
					// Taking the first unused original position for each sorted value, values
					// 5,3,5 give mapSort {5:[0,2], 3:[1]} and sorted list 3,5,5, so the rows come
					// back in original order 1,0,2.
					int pos = mapSort.get(i).remove(0);
					DataRow drTemp = vDataTemp.get(pos);
					// Any direction other than "D" sorts ascending; "D" inserts each row at the
					// front, so 1,0,2 becomes 2,0,1 and tied rows also end up reversed.
					if(SortDirection.equals("D")){
						// The table now holds copies, so DataRow references taken before sorting,
						// including those in liRowModified, no longer point at stored rows.
						this.vData.insertElementAt(drTemp.Copy(), 0);
					}else{
						this.vData.add(drTemp.Copy());
					}
				}
				// The index is not cleared first; the set of keys is unchanged, so each entry is
				// overwritten with its row's new position.
				for(int i=0; this.szPrimaryKey.length() > 0 && i<this.getvData().size(); i++){
					DataRow dr1 = this.getvData().get(i);
					String szValue = dr1.GetData(this.szPrimaryKey).toString();
					this.mapRows.put(szValue, i);
				}
				liSort.clear();
				vDataTemp.clear();
			} else if (Value instanceof Integer) {
				List<Integer> liSort = new ArrayList<Integer>();
				Vector<DataRow> vDataTemp = new Vector<DataRow>(this.vData);
				int j = 0;
				for (DataRow dr1 : this.vData) {
					liSort.add((Integer)dr1.GetData(ColumnName));
					if (!mapSort.containsKey(dr1.GetData(ColumnName))) mapSort.put(dr1.GetData(ColumnName), new ArrayList<Integer>());
					mapSort.get(dr1.GetData(ColumnName)).add(j);
					j++;
				}
				Collections.sort(liSort);
				this.vData.clear();
				for (Integer i : liSort) {
					int pos = mapSort.get(i).remove(0);
					DataRow drTemp = vDataTemp.get(pos);
					if(SortDirection.equals("D")){
						this.vData.insertElementAt(drTemp.Copy(), 0);
					}else{
						this.vData.add(drTemp.Copy());
					}
				}
				for(int i=0; this.szPrimaryKey.length() > 0 && i<this.getvData().size(); i++){
					DataRow dr1 = this.getvData().get(i);
					String szValue = dr1.GetData(this.szPrimaryKey).toString();
					this.mapRows.put(szValue, i);
				}
				liSort.clear();
				vDataTemp.clear();
			} else if (Value instanceof Long) {
				List<Long> liSort = new ArrayList<Long>();
				Vector<DataRow> vDataTemp = new Vector<DataRow>(this.vData);
				int j = 0;
				for (DataRow dr1 : this.vData) {
					liSort.add((Long)dr1.GetData(ColumnName));
					if (!mapSort.containsKey(dr1.GetData(ColumnName))) mapSort.put(dr1.GetData(ColumnName), new ArrayList<Integer>());
					mapSort.get(dr1.GetData(ColumnName)).add(j);
					j++;
				}
				Collections.sort(liSort);
				this.vData.clear();
				for (Long i : liSort) {
					int pos = mapSort.get(i).remove(0);
					DataRow drTemp = vDataTemp.get(pos);
					if(SortDirection.equals("D")){
						this.vData.insertElementAt(drTemp.Copy(), 0);
					}else{	
						this.vData.add(drTemp.Copy());
					}
				}
				for(int i=0; this.szPrimaryKey.length() > 0 && i<this.getvData().size(); i++){
					DataRow dr1 = this.getvData().get(i);
					String szValue = dr1.GetData(this.szPrimaryKey).toString();
					this.mapRows.put(szValue, i);
				}
				liSort.clear();
				vDataTemp.clear();
			} else if (Value instanceof Double) {
				List<Double> liSort = new ArrayList<Double>();
				Vector<DataRow> vDataTemp = new Vector<DataRow>(this.vData);
				int j = 0;
				for (DataRow dr1 : this.vData) {
					liSort.add((Double)dr1.GetData(ColumnName));
					if (!mapSort.containsKey(dr1.GetData(ColumnName))) mapSort.put(dr1.GetData(ColumnName), new ArrayList<Integer>());
					mapSort.get(dr1.GetData(ColumnName)).add(j);
					j++;
				}
				Collections.sort(liSort);
				this.vData.clear();
				for (Double i : liSort) {
					int pos = mapSort.get(i).remove(0);
					DataRow drTemp = vDataTemp.get(pos);
					if(SortDirection.equals("D")){
						this.vData.insertElementAt(drTemp.Copy(), 0);
					}else{
					this.vData.add(drTemp.Copy());
					}
				}			
				for(int i=0; this.szPrimaryKey.length() > 0 && i<this.getvData().size(); i++){
					DataRow dr1 = this.getvData().get(i);
					String szValue = dr1.GetData(this.szPrimaryKey).toString();
					this.mapRows.put(szValue, i);
				}
				liSort.clear();
				vDataTemp.clear();
			} else if (Value instanceof String) {
				List<String> liSort = new ArrayList<String>();
				Vector<DataRow> vDataTemp = new Vector<DataRow>(this.vData);
				int j = 0;
				for (DataRow dr1 : this.vData) {
					liSort.add((String)dr1.GetData(ColumnName));
					if (!mapSort.containsKey(dr1.GetData(ColumnName))) mapSort.put(dr1.GetData(ColumnName), new ArrayList<Integer>());
					mapSort.get(dr1.GetData(ColumnName)).add(j);
					j++;
				}
				Collections.sort(liSort);
				this.vData.clear();
				for (String i : liSort) {
					int pos = mapSort.get(i).remove(0);
					DataRow drTemp = vDataTemp.get(pos);
					if(SortDirection.equals("D")){
						this.vData.insertElementAt(drTemp.Copy(), 0);
					}else{
						this.vData.add(drTemp.Copy());
					}
				}		
				for(int i=0; this.szPrimaryKey.length() > 0 && i<this.getvData().size(); i++){
					DataRow dr1 = this.getvData().get(i);
					String szValue = dr1.GetData(this.szPrimaryKey).toString();
					this.mapRows.put(szValue, i);
				}
				liSort.clear();
				vDataTemp.clear();
			}
		}
	}
	
	public boolean ContainsColumn(String szColumn){
		return this.mapColumns.containsValue(szColumn);
	}

	/**
	 * The new column takes the next position, and rows already in the table gain it with a null
	 * value.
	 */
	public void AddColumns(String szColumn) {
		int iCount = this.mapColumns.size();
		this.mapColumns.put(iCount, szColumn);
		for (int i = 0; i < this.getvData().size(); i++) {
			DataRow dr = this.getvData().get(i);
			dr.AddColumns(szColumn);
		}
	}

	/**
	 * The index must name an existing column. Neither overload rebuilds mapRows, so rows added
	 * before the key was set cannot be found by key.
	 */
	public void SetPrimaryKey(int indexColumn) {
		this.szPrimaryKey = this.mapColumns.get(indexColumn);
	}
	
	public void SetPrimaryKey(String szKey) {
		this.szPrimaryKey = szKey;
	}

	public String GetPrimaryKey(){
		return this.szPrimaryKey;
	}
	
	/**
	 * Every value starts null; the row is not in the table until passed to AddRows.
	 */
	public DataRow NewRow() {
		return new DataRow(this.mapColumns);
	}

	/**
	 * With a key, the row's key value must be non-null, and a value whose string form is already
	 * indexed is rejected with false; without a key the row is always appended and true returned.
	 */
	public boolean AddRows(DataRow newData) {
		boolean IsAdded = true;
		if (this.szPrimaryKey.length() > 0) {
			String szValue = newData.GetData(this.szPrimaryKey).toString();
			if (this.mapRows.get(szValue) != null) {
				IsAdded = false;
			} else {
				this.getvData().addElement(newData);
				this.mapRows.put(newData.GetData(this.szPrimaryKey).toString(), this.getvData().size() - 1);
				this.ModifiedRows(newData);
			}
		} else {
			this.getvData().addElement(newData);
			this.ModifiedRows(newData);
		}
		return IsAdded;
	}

	/**
	 * Every row after the location shifts by one, so the index is rebuilt from scratch; the
	 * inserted row is not added to the modified list.
	 */
	public void InsertAt(DataRow drNew, int location) {
		this.vData.insertElementAt(drNew, location);
		this.mapRows.clear();
		for(int i=0; this.szPrimaryKey.length() > 0 && i<this.getvData().size(); i++){
			DataRow dr = this.getvData().get(i);
			String szValue = dr.GetData(this.szPrimaryKey).toString();		
			this.mapRows.put(szValue, i);
		}
	}
	
	/**
	 * From 0 and To 2 on rows A,B,C: replacing position 0 gives C,B,C, then replacing position 2
	 * gives C,B,A. Both indexes must be in range, or removeElementAt throws.
	 */
	public void SwapRows(int From, int To){
		DataRow dr1 = GetDataRows(From);
		DataRow dr2 = GetDataRows(To);
		
		this.vData.removeElementAt(From);
		this.vData.insertElementAt(dr2, From);
		
		this.vData.removeElementAt(To);
		this.vData.insertElementAt(dr1, To);
				
		for(int i=0; this.szPrimaryKey.length() > 0 && i<this.getvData().size(); i++){
			DataRow dr = this.getvData().get(i);
			String szValue = dr.GetData(this.szPrimaryKey).toString();
			this.mapRows.put(szValue, i);
		}
	}
	
	/**
	 * Rows added or updated since the last AcceptChanges; DeleteRows drops rows from it.
	 */
	private List<DataRow> liRowModified = new ArrayList<DataRow>();
	
	public void AcceptChanges() {
		for (DataRow dr : this.liRowModified) {
			dr.AcceptChanges();
		}
		this.liRowModified.clear();
	}

	/**
	 * DataRow does not override equals, so contains compares identity and each row object is
	 * listed once.
	 */
	private void ModifiedRows(DataRow dr) {
		dr.IsModified = true;
		if(!this.liRowModified.contains(dr)){
			this.liRowModified.add(dr);
		}
	}

	/**
	 * A null or unknown key, or a table without a key, leaves the table unchanged.
	 */
	public void Remove(Object PrimaryKey){
		int iDelete = this.GetPos(PrimaryKey);
		if(iDelete != -1){
			this.DeleteRows(iDelete);
		}
	}
	
	/**
	 * Rows after iRows move down one place, so the index is rebuilt; an out-of-range index throws
	 * from Vector.get.
	 */
	public void DeleteRows(int iRows) {
		this.liRowModified.remove(this.getvData().get(iRows));
		this.getvData().removeElementAt(iRows);
		this.mapRows.clear();
		for (int i = 0; this.szPrimaryKey.length() > 0 && i < this.getvData().size(); i++) {
			DataRow dr = this.getvData().get(i);
			String szValue = dr.GetData(this.szPrimaryKey).toString();
			this.mapRows.put(szValue, i);
		}
	}
	

	/**
	 * Matches by key value, so a different row object with the same key removes the stored row.
	 */
	public void DeleteRows(DataRow drParam) {
		int iFind = this.GetPos(drParam.GetData(this.szPrimaryKey));
		if (iFind >= 0) {
			this.DeleteRows(iFind);
		}
	}
		
	public void UpdateRows(DataRow drParam){	
		this.UpdateRows(drParam, true);
	}
	
	/**
	 * With IsReplacedByNull true every table column is overwritten, nulls included; with false a
	 * null in drParam keeps the stored value. A null key value does nothing, and an unknown key
	 * adds drParam as a new row.
	 */
	public void UpdateRows(DataRow drParam, boolean IsReplacedByNull){
		if (this.szPrimaryKey.length() <= 0) {
			this.AddRows(drParam);
		}else{
			Object obj = drParam.GetData(this.szPrimaryKey);
			if(obj != null){
				DataRow dr = this.Find(obj);
				if (dr != null) {
					// Only the table's listed columns are copied, so extra values set on drParam
					// are ignored.
					for (int i = 0; i < this.mapColumns.size(); i++) {
						String szColumns = this.mapColumns.get(i);
						Object value = drParam.GetData(szColumns);
						if(IsReplacedByNull){
							dr.SetData(szColumns, value);
						}else{
							if(value != null)dr.SetData(szColumns, value);
						}
					}
					this.ModifiedRows(dr);
				}else{
					this.AddRows(drParam);
				}
			}	
		}	
	}
	
	/**
	 * Clear and RemoveAll reach the same state; columns and primary key are kept.
	 */
	public void Clear() {
		if(this.liRowModified != null)this.liRowModified.clear();
		if(this.mapRows != null)this.mapRows.clear();
		if(this.getvData() != null)this.getvData().removeAllElements();
	}

	public void RemoveAll() {
		if(this.getvData() != null)this.getvData().removeAllElements();
		if(this.liRowModified != null)this.liRowModified.clear();
		if(this.mapRows != null)this.mapRows.clear();
	}

	/**
	 * Returns null for a null or empty key, an empty index or an unknown key.
	 */
	public DataRow Find(Object objFind) {
		DataRow dr = null;
		if(this.mapRows != null && this.mapRows.size() > 0){
			if (objFind != null) {
				String szFind = objFind.toString();
				if (szFind.length() > 0) {
					if (this.mapRows.containsKey(szFind)) {
						int iFind = this.mapRows.get(szFind);
						if (iFind >= 0) {
							dr = this.getvData().get(iFind);
						}
					}
				}
			}
		}
		return dr;
	}

	public DataRow GetDataRows(int iLocation) {
		// Out-of-range positions give null instead of throwing.
		return ((iLocation >= 0) && (iLocation < this.getvData().size())) && (this.getvData().size() > 0) ? this.getvData().get(iLocation) : null;
	}

	public int GetPos(Object objFind) {
		int iFind = -1;
		if (objFind == null){
			iFind = -1;
		}else if (this.mapRows.size() <= 0) {
			iFind = -1;
		} else {
			try {
				// An unknown key makes get return null, and unboxing it into int throws
				// NullPointerException, which the catch turns into -1.
				iFind = this.mapRows.get(objFind.toString());
			} catch (Exception e) {
				return iFind;
			}
			if (iFind < 0 || iFind > this.getvData().size()) {
				iFind = -1;
			}
		}
		return iFind;
	}

	public String GetColumnName(int ColumnIndex) {
		// Unknown positions give "" rather than null.
		return this.mapColumns.containsKey(ColumnIndex) ? this.mapColumns.get(ColumnIndex) : "";
	}

	public int Count() {
		return this.getvData() == null ? 0 : this.getvData().size();
	}
	
	public int ColumnsCount() {
		return this.mapColumns.size();
	}

	public Vector<DataRow> getvData() {
		return vData;
	}

	public void setvData(Vector<DataRow> vData) {
		this.vData = vData;
	}

	/**
	 * The key is set before CopyTo, so the copy's AddRows builds its index; every copied row is
	 * also marked modified there.
	 */
	public clsDataTable Copy() {
		clsDataTable dtCopy = new clsDataTable();
		dtCopy.mapColumns = new HashMap<Integer, String>(mapColumns);
		dtCopy.vData = new Vector<DataRow>();
		dtCopy.szPrimaryKey = this.szPrimaryKey;
		this.CopyTo(dtCopy);
		return dtCopy;
	}

	public void CopyTo(clsDataTable dtDestination) {
		this.CopyTo(dtDestination, false, -1);
	}
	
	/**
	 * With a key, source rows are merged by key: a destination row with the same key is updated in
	 * place, and only unmatched rows are added. Columns are taken from this table, so the
	 * destination is expected to share them.
	 */
	public void CopyTo(clsDataTable dtDestination, boolean DoClientSideCalculation, int ViewId) {
		for(int i=0; i<this.Count(); i++){
			DataRow drSource = this.GetDataRows(i);
			if (szPrimaryKey != null && !szPrimaryKey.equals("")) {				
				DataRow drFind = dtDestination.Find(drSource.GetData(szPrimaryKey));
				boolean IsExist = true;
				if (drFind == null) {
					IsExist = false;
					drFind = dtDestination.NewRow();
				}				
				for (int j = 0; j < this.ColumnsCount(); j++) {
					String ColumnName = this.GetColumnName(j);
					// Nested tables are copied through Copy so source and destination do not share
					// them.
					if (drSource.GetData(ColumnName) instanceof clsDataTable) {
						drFind.SetData(ColumnName, ((clsDataTable) drSource.GetData(ColumnName)).Copy());
					} else {
						drFind.SetData(ColumnName, drSource.GetData(ColumnName));
					}
				}
				if(DoClientSideCalculation){
					clsGlobal.ClientSideCalculation(drFind, ViewId);
				}
				// Rows updated in place already belong to the destination, and AddRows is only
				// needed for new ones; updated rows get IsModified set by SetData but are not put
				// in the modified list.
				if (!IsExist) {
					dtDestination.AddRows(drFind);
				}
			} else {
				// Without a key every source row is appended, so calling this twice duplicates the
				// rows.
				DataRow drFind = dtDestination.NewRow();
				for (int j = 0; j < this.ColumnsCount(); j++) {
					String ColumnName = this.GetColumnName(j);
					if (drSource.GetData(ColumnName) instanceof clsDataTable) {
						drFind.SetData(ColumnName, ((clsDataTable) drSource.GetData(ColumnName)).Copy());
					} else {
						drFind.SetData(ColumnName, drSource.GetData(ColumnName));
					}
				}
				if(DoClientSideCalculation){
					clsGlobal.ClientSideCalculation(drFind, ViewId);
				}
				dtDestination.AddRows(drFind);
			}
		}
	}
	
	
	public void CopyToSkipNullValue(clsDataTable dtDestination) {
		this.CopyToSkipNullValue(dtDestination, false, -1);
	}
	
	/**
	 * Null source values leave the destination's value as it was; nested tables are set by
	 * reference here, not copied.
	 */
	public void CopyToSkipNullValue(clsDataTable dtDestination, boolean DoClientSideCalculation, int ViewId) {
		for(int i=0; i<this.Count(); i++){
			DataRow drSource = this.GetDataRows(i);
			if (szPrimaryKey != null && !szPrimaryKey.equals("")) {				
				DataRow drFind = dtDestination.Find(drSource.GetData(szPrimaryKey));
				boolean IsExist = true;
				if (drFind == null) {
					IsExist = false;
					drFind = dtDestination.NewRow();
				}				
				drSource.CopyToSkipNullValue(drFind);
				if(DoClientSideCalculation){
					clsGlobal.ClientSideCalculation(drFind, ViewId);
				}
				if (!IsExist) {
					dtDestination.AddRows(drFind);
				}
			} else {
				DataRow drFind = dtDestination.NewRow();
				drSource.CopyToSkipNullValue(drFind);
				if(DoClientSideCalculation){
					clsGlobal.ClientSideCalculation(drFind, ViewId);
				}
				dtDestination.AddRows(drFind);
			}
		}
	}
	
	
	public void CopyToSkipNotFoundKeyForSpecificColumnOnly(clsDataTable dtDestination, String[] ColumnNameToCopy) {
		this.CopyToSkipNotFoundKeyForSpecificColumnOnly(dtDestination, false, -1, ColumnNameToCopy);
	}
	
	/**
	 * Does nothing without a key; source rows whose key is not in the destination are skipped, and
	 * only the named columns are written.
	 */
	public void CopyToSkipNotFoundKeyForSpecificColumnOnly(clsDataTable dtDestination, boolean DoClientSideCalculation, int ViewId, String[] ColumnNameToCopy) {
		if(szPrimaryKey != null && !szPrimaryKey.equals("")){
			for(int i=0; i<this.Count(); i++){
				DataRow drSource = this.GetDataRows(i);
				DataRow drFind = dtDestination.Find(drSource.GetData(szPrimaryKey));
				if(drFind != null){
					for(String s:ColumnNameToCopy){
						drFind.SetData(s, drSource.GetData(s));
					}		
					if (DoClientSideCalculation) {
						clsGlobal.ClientSideCalculation(drFind, ViewId);
					}
				}
			}
		}
	}

	/**
	 * Compares by calling equals on each row's value, so the column must be non-null in every row;
	 * the list holds the table's own row objects.
	 */
	public List<DataRow> Select(String ColumnName, Object Value) {
		List<DataRow> Result = new ArrayList<DataRow>();
		for (int i = 0; i < this.getvData().size(); i++) {
			DataRow dr = this.getvData().get(i);
			if (dr.GetData(ColumnName).equals(Value)) {
				Result.add(dr);
			}
		}
		return Result;
	}

	/**
	 * A row's values are kept by column name, with position lookups kept in separate maps.
	 */
	public static class DataRow implements Parcelable {
		/**
		 * Column name to value; unlike the table's mapRows, this is not a key index.
		 */
		Map<String, Object> mapRows = new HashMap<String, Object>();
		Map<Integer, String> mapColsByPos = new HashMap<Integer, String>();
		Map<String, Integer> mapColsByName = new HashMap<String, Integer>();
		Map<Integer, String> mapColumns = new HashMap<Integer, String>();
		/**
		 * New rows start modified; SetData sets the flag and only AcceptChanges clears it.
		 */
		Boolean IsModified = true;

		@SuppressWarnings("unchecked")
		private DataRow(Parcel in) {
			Object[] data = in.readArray(getClass().getClassLoader());
			this.mapRows = (Map<String, Object>)data[0];
			this.mapColsByPos = (Map<Integer, String>)data[1];
			this.mapColsByName = (Map<String, Integer>)data[2];
			this.mapColumns = (Map<Integer, String>)data[3];
			this.IsModified = (Boolean)data[4];
		}
		
		/**
		 * The map's keys must be 0 to size-1, since each position is read with get(i).
		 */
		public DataRow(Map<Integer, String> mapColumns) {
			this.mapColumns = new HashMap<Integer, String>(mapColumns);
			for (int i = 0; i < mapColumns.size(); i++) {
				this.mapRows.put(mapColumns.get(i).toString(), null);
				this.mapColsByPos.put(i, mapColumns.get(i).toString());
				this.mapColsByName.put(mapColumns.get(i).toString(), i);
			}
		}
		
		/**
		 * After this, GetData returns null through its caught exception and SetData is ignored.
		 */
		public void Destroy(){
			if(this.mapRows != null)this.mapRows.clear();
			if(this.mapColsByPos != null)this.mapColsByPos.clear();
			if(this.mapColsByName != null)this.mapColsByName.clear();
			if(this.mapColumns != null)this.mapColumns.clear();
			this.mapRows = null;
			this.mapColsByPos = null;
			this.mapColsByName = null;
			this.mapColumns = null;
		}

		/**
		 * The copy gets the same columns, and nested tables are copied rather than shared.
		 */
		public DataRow Copy() {
			DataRow drCopy = new DataRow(this.mapColumns);
			this.CopyTo(drCopy);
			return drCopy;
		}

		@SuppressWarnings({ "unused", "deprecation" })
		public void CopyTo(DataRow drDestination) {
			// Only listed columns are copied, so values stored by SetData under unlisted names are
			// dropped.
			for (int i = 0; i < this.mapColumns.size(); i++) {
				String szColumns = this.mapColumns.get(i);
				Object value = this.GetData(szColumns);
				if (value instanceof clsDataTable) {
					drDestination.SetData(szColumns, ((clsDataTable) value).Copy());
				} else {
					drDestination.SetData(szColumns, value);
				}
			}
		}
		
		@SuppressWarnings("deprecation")
		public void CopyToSkipNullValue(DataRow drDestination) {
			for (int i = 0; i < this.mapColumns.size(); i++) {
				String szColumns = this.mapColumns.get(i);
				Object value = this.GetData(szColumns);
				if (value != null) {
					drDestination.SetData(szColumns, value);
				}
			}
		}

		/**
		 * The new column goes last, so Copy and CopyTo carry its value too.
		 */
		public void AddColumns(String szColumn) {
			int iCount = this.mapColumns.size();
			this.mapRows.put(szColumn, null);
			this.mapColsByPos.put(iCount, szColumn);
			this.mapColsByName.put(szColumn, iCount);
			this.mapColumns.put(iCount, szColumn);
		}

		/**
		 * Returns null both for an unknown column and for a stored null, so callers cannot tell
		 * them apart.
		 */
		public Object GetData(String szGetData) {
			Object obj = null;
			try {
				if (this.mapRows.containsKey(szGetData)) {
					obj = this.mapRows.get(szGetData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}

		public Object GetData(int i) {
			// Looks up the name at that position, then its value; unknown positions give null.
			return this.mapRows.get(this.mapColsByPos.get(i));
		}

		@SuppressWarnings("deprecation")
		public void SetData(String szColumns, Object objData) {
			if (this.mapRows != null) {
				this.mapRows.remove(szColumns);
				this.mapRows.put(szColumns, objData);
				this.IsModified = true;
			}
		}

		public Boolean ContainsColumn(String szCol) {
			// Checks listed columns only, not names stored through SetData alone.
			return this.mapColsByName.containsKey(szCol);
		}

		public void AcceptChanges() {
			this.IsModified = false;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Every stored value must be a type Parcel can write, or writeArray throws.
			dest.writeArray(new Object[]{mapRows, mapColsByPos, mapColsByName, mapColumns, IsModified});			
		}
		
		
		/**
		 * Parcelable requires this static CREATOR to rebuild rows from a Parcel.
		 */
		public static final Parcelable.Creator<DataRow> CREATOR = new Parcelable.Creator<DataRow>() {
			@Override
			public DataRow createFromParcel(Parcel in) {
				return new DataRow(in);
			}

			@Override
			public DataRow[] newArray(int size) {
				return new DataRow[size];
			}
		};
	}
}
