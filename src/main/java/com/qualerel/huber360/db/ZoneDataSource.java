/*
 * Stores and reads zone rows in the TableZone SQLite table, using the shared database from
 * DataBaseHelper.getInstance. getListZones runs a filtered query and turns each row into a
 * ZoneInfos with cursorToZoneInfos. saveZone inserts or updates, depending on whether the zone
 * already has a row id. The two delete methods remove one zone by id, or every zone of one
 * anamnese id. The insert and delete paths log failures to LogFileMgr and return false instead of
 * throwing; getListZones and the update path catch nothing.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.qualerel.huber360.util.LogFileMgr;

import java.util.ArrayList;

public class ZoneDataSource {
	private DataBaseHelper mDBHelper;
	
	private static final String TAG = "ZoneDataSource";

	public static final String TABLE = "TableZone";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_ID_ANAMNESE = "IDAnamnese";
	public static final String COLUMN_IS_FRONT = "IsFront";
	public static final String COLUMN_RATIO_X = "RatioX";
	public static final String COLUMN_RATIO_Y = "RatioY";
	public static final String COLUMN_DESCRIPTION = "Description";
	
	/**
	 * Column list passed to the query in getListZones. cursorToZoneInfos looks each column up by
	 * name, so the order here does not affect it.
	 */
	private String[] allColumns = { COLUMN_ID, COLUMN_ID_ANAMNESE, COLUMN_IS_FRONT, COLUMN_RATIO_X, COLUMN_RATIO_Y,COLUMN_DESCRIPTION};
	
	
	public ZoneDataSource(Context context) {
		mDBHelper = DataBaseHelper.getInstance(context);
	}
	
	public ArrayList<ZoneInfos> getListZones(long IDAnamnese, boolean bFront){
		ArrayList<ZoneInfos> listZones = new ArrayList<ZoneInfos>();
		
		// The boolean is stored as 1 or 0, so IDAnamnese 42 with bFront true gives "IDAnamnese =
		// 42 AND IsFront = 1". Both values are numbers and are written straight into the clause.
		String strSel = COLUMN_ID_ANAMNESE + " = " + IDAnamnese + " AND " + COLUMN_IS_FRONT +  " = " + (bFront ? 1 : 0);
		
		Cursor cursor = mDBHelper.GetDatabase().query(TABLE, allColumns, strSel, null, null, null, null);

		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop does
		// not run and an empty list is returned.
		cursor.moveToFirst();
		
		while (cursor.isAfterLast() == false) {
			ZoneInfos zone = cursorToZoneInfos(cursor);
			listZones.add(zone);
			
			cursor.moveToNext();
		}
		
		cursor.close();

		return listZones;
	}
	
	/**
	 * Reads only the row the cursor is on; the caller positions it. IsFront becomes true only for
	 * the exact stored value 1.
	 */
	public ZoneInfos cursorToZoneInfos(Cursor cursor){
		ZoneInfos zone = new ZoneInfos();
		
		zone.mID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
		zone.mIDAnamnese = cursor.getLong(cursor.getColumnIndex(COLUMN_ID_ANAMNESE));
		zone.mbFront = (cursor.getLong(cursor.getColumnIndex(COLUMN_IS_FRONT)) == 1);
		zone.mRatioX = cursor.getFloat(cursor.getColumnIndex(COLUMN_RATIO_X));
		zone.mRatioY = cursor.getFloat(cursor.getColumnIndex(COLUMN_RATIO_Y));
		zone.mStrDescription = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
		
		return zone;
	}
	
	
	/**
	 * Returns true when the row was written. An id of 0 means the zone was never stored, so it is
	 * inserted and the new row id is written back into zone.mID. A later call on the same object
	 * then updates that row instead of inserting a second one.
	 */
	public boolean saveZone(ZoneInfos zone){
		boolean bOK = false;
		ContentValues values = new ContentValues();
		
		values.put(COLUMN_ID_ANAMNESE,	zone.mIDAnamnese);
		values.put(COLUMN_IS_FRONT,		zone.mbFront ? 1 : 0);
		values.put(COLUMN_RATIO_X,		zone.mRatioX);
		values.put(COLUMN_RATIO_Y,		zone.mRatioY);
		values.put(COLUMN_DESCRIPTION, 	zone.mStrDescription);
		
		if(zone.mID == 0){
			try{
				zone.mID = mDBHelper.GetDatabase().insertOrThrow(TABLE, null, values);
				bOK = true;
			}
			catch(SQLException e)
			{
				LogFileMgr.getInstance().logOut(TAG, e.getMessage());
			}
		}
		else{
			// Updates by primary key. Zero affected rows means no row has that id; this is logged
			// and returned as false.
			int nb = mDBHelper.GetDatabase().update(TABLE, values, COLUMN_ID + "=" + zone.mID, null);
			if(nb != 0){
				bOK = true;
			}
			else{
				LogFileMgr.getInstance().logOut(TAG, "Update " + zone.mID);
			}
		}
		
		return bOK;

	}
	
	/**
	 * Returns true only when at least one row had the given id.
	 */
	public boolean deleteZone(long IDZone){
		boolean bOK = false;
		
		try {
			int nb = mDBHelper.GetDatabase().delete(TABLE, COLUMN_ID + "=" + IDZone, null);
			
			if (nb == 0) {
				LogFileMgr.getInstance().logOut(TAG, "delete zone ID=" + IDZone);
			}
			else{
				bOK = true;		
			}
		}
		catch(SQLiteException e)
		{
			LogFileMgr.getInstance().logOut(TAG, e.getMessage());
		}

		return bOK;
	}
	
	/**
	 * Returns true whenever the delete runs without an exception, even when no zone belonged to
	 * that anamnese id.
	 */
	public boolean deleteZones(long IDAnamnese){
		boolean bOK = false;

		try{
			mDBHelper.GetDatabase().delete(TABLE, COLUMN_ID_ANAMNESE + "=" + IDAnamnese, null);
			
			bOK = true;
		}
		catch(SQLiteException e)
		{
			LogFileMgr.getInstance().logOut(TAG, e.getMessage());
		}

		return bOK;
	}
}
