/*
 * Stores the sessions of a training program in one table and turns its rows into list items for
 * display. A row counts as pending while its DateTime column holds the text "NULL", and as done
 * otherwise. Pending rows are ordered by Position, and Position 0 marks the current session. Rows
 * read through cursorToSeanceInfos become done or pending objects, which getListAllSeanceProgramme
 * sorts and splits with section headers. Saving an existing session as done calls
 * decrementerPositionSeances, so the remaining pending sessions move up one place.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.qualerel.huber360.util.LogFileMgr;
import com.qualerel.huber360.util.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class SeanceDataSource {
	private static final String TAG = "SeanceDataSource";
	
	public static final String TABLE = "TableSeance";
    public static final String COLUMN_ID = "_id";
	public static final String COLUMN_POSITION = "Position";
	public static final String COLUMN_DATETIME = "DateTime";
	public static final String COLUMN_ID_PROGRAMME = "IDProgramme";

	/**
	 * Shared helper from its singleton accessor; every query here goes through its GetDatabase().
	 */
	private DataBaseHelper 		mDBHelper; 
	
	/**
	 * The order of these columns matters: getCurrentSeanceID reads the ID by index 0.
	 */
	private String[] allColumns = { COLUMN_ID, COLUMN_POSITION,COLUMN_DATETIME, COLUMN_ID_PROGRAMME};
	
	public SeanceDataSource(Context context) {
		mDBHelper = DataBaseHelper.getInstance(context);
		
	}
	
	/**
	 * Returns an open cursor over every session of the program; the caller must close it, as
	 * getListAllSeanceProgramme does.
	 */
	public Cursor getAllSeanceProgramme(long IDProgramme) 
	{
		// The program ID is joined into the WHERE text, so no selection arguments are passed.
		String strSel = COLUMN_ID_PROGRAMME + " = "+ IDProgramme;
		Cursor cers =  mDBHelper.GetDatabase().query(SeanceDataSource.TABLE,
       		 allColumns, strSel, null, null, null, null);
        return cers;
	}


	public ArrayList<SeanceExerciceInfos> getListAllSeanceProgramme(long IDProgramme)
	{
		ArrayList<SeanceExerciceInfos> listSeances = new ArrayList<SeanceExerciceInfos>();
		Cursor cers =  getAllSeanceProgramme(IDProgramme);
		
		cers.moveToFirst();
        while (!cers.isAfterLast()) 
        {
			SeanceExerciceInfos sei = cursorToSeanceInfos(cers);
			if (sei!=null)
			{
				listSeances.add(sei);
			}
            cers.moveToNext();
   		}
        cers.close();
        
        // compareTo puts done sessions first, ordered by date, then pending ones ordered by
        // Position.
        Collections.sort(listSeances);
         
        //On,ajoute les section title manuellements
        boolean bDone = true;
        // The loop stops at the first pending item, after putting the pending header in front of
        // it; e.g. [D1, D2, T0, T1] becomes [D1, D2, header, T0, T1].
        for (int i = 0; i < listSeances.size() && bDone; i++)
		{
        	bDone = listSeances.get(i).mDone;
        	if (!bDone)
        	{
        		listSeances.add(i, new SeanceExerciceInfosSection(false));
        	}
		}
        
        // The done header goes in only when the first item is done. If every item is pending,
        // index 0 already holds the pending header, whose mDone is false, so no done header is
        // added. An empty list gets no header.
        if (listSeances.size()!=0 && listSeances.get(0).mDone)
        {
        	listSeances.add(0, new SeanceExerciceInfosSection(true));
        }
        
        return listSeances;
	}
	
	private SeanceExerciceInfos cursorToSeanceInfos(Cursor cursor) {
		// The text "NULL" written by saveSeance, not an SQL null, marks a pending session.
		boolean bDone = !cursor.getString(cursor.getColumnIndex(COLUMN_DATETIME)).equals("NULL");
		
		if (bDone)
		{
			SeanceExerciceInfosDone seanceDone = new SeanceExerciceInfosDone();
			seanceDone.mDone = true;
			seanceDone.mID =  cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
			seanceDone.mPosition = cursor.getLong(cursor.getColumnIndex(COLUMN_POSITION));
			seanceDone.mDateTime = StringHelper.ParseDateTime(cursor.getString(cursor.getColumnIndex(COLUMN_DATETIME)));
			seanceDone.mIDProgramme = cursor.getLong(cursor.getColumnIndex(COLUMN_ID_PROGRAMME));

			return seanceDone;
		}else
		{
			SeanceExerciceInfosTodo seanceTodo = new SeanceExerciceInfosTodo();
			seanceTodo.mDone = false;
			seanceTodo.mID =  cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
			seanceTodo.mPosition = cursor.getLong(cursor.getColumnIndex(COLUMN_POSITION));
			// Pending rows hold no date in their column, so mDateTime gets the current time.
			seanceTodo.mDateTime = new Date();
			seanceTodo.mIDProgramme = cursor.getLong(cursor.getColumnIndex(COLUMN_ID_PROGRAMME));

			return seanceTodo;
		}
	}
	
	/**
	 * Inserts when mID is 0 and writes the new row ID back into sei.mID; otherwise updates the
	 * existing row. Returns false when the insert throws or an update matches no row.
	 */
	public boolean saveSeance(SeanceExerciceInfos sei)
	{
		// nouvelle seance
		if (sei.mID == 0)
		{
			try
			{
				ContentValues values = new ContentValues();
				
				values.put(COLUMN_ID_PROGRAMME, sei.mIDProgramme);
				values.put(COLUMN_POSITION, sei.mPosition);
				
				// A new done seance stores its DateTime here.
				if (!sei.mDone)
				{
					values.put(COLUMN_DATETIME,"NULL");
				}
				else
				{
					values.put(COLUMN_DATETIME, StringHelper.FormatDateTime(sei.mDateTime));
				}
				
			    // insertOrThrow raises SQLException on failure, which the catch below turns into
			    // false.
			    sei.mID = mDBHelper.GetDatabase().insertOrThrow(SeanceDataSource.TABLE, null, values);
			} catch (SQLException e) 
			{
				return false;
			}
		}
		// upgrade
		else
		{
			// A pending session only has its Position rewritten; its DateTime stays "NULL".
			if (!sei.mDone)
			{
				ContentValues values = new ContentValues();
				values.put(COLUMN_POSITION, sei.mPosition);
				int iRes = mDBHelper.GetDatabase().update(SeanceDataSource.TABLE, values, SeanceDataSource.COLUMN_ID + "=" + sei.mID, null);
				if (iRes==0)
					return false;
			}else
			{
				ContentValues values = new ContentValues();
				values.put(COLUMN_POSITION, sei.mPosition);
				values.put(COLUMN_DATETIME, StringHelper.FormatDateTime(sei.mDateTime));
				int iRes = mDBHelper.GetDatabase().update(SeanceDataSource.TABLE, values, SeanceDataSource.COLUMN_ID + "=" + sei.mID, null);
				if (iRes==0)
					return false;
				
				// This must run after the update above: with its DateTime set, this row no longer
				// matches DateTime = 'NULL' and is left out of the shift. Example: pending
				// positions 0, 1, 2; saving the one at 0 as done moves the other two to 0 and 1.
				if (!decrementerPositionSeances(sei.mIDProgramme))
					return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Looks up one session by ID and returns null when no row matches.
	 */
	SeanceExerciceInfos getSeance(long IDSeance)
	{
		String strSel = COLUMN_ID + " = "+ IDSeance;
		Cursor cers =   mDBHelper.GetDatabase().query(SeanceDataSource.TABLE,
         		 allColumns, strSel, null, null, null, null);
        cers.moveToFirst();
        SeanceExerciceInfos seanceFound = null;
        
        if (!cers.isAfterLast()) 
        {
        	seanceFound = cursorToSeanceInfos(cers);
        }
        cers.close();

        return seanceFound;
	}
	
	/**
	 * Deletes the session's rows in TableExercice first, then the session row itself. Returns
	 * false and logs when no session row was removed or SQLite throws.
	 */
	public boolean deleteSeance(SeanceExerciceInfos sei)
	{
		try {
			// delete exercices
			mDBHelper.GetDatabase().delete("TableExercice", "IDSeance=" + sei.mID, null);
			// return value = nbre entrees detruites
			int res = mDBHelper.GetDatabase().delete(SeanceDataSource.TABLE, SeanceDataSource.COLUMN_ID + "=" + sei.mID, null);
			if (res==0) 
			{
				LogFileMgr.getInstance().logOut(TAG, "delete seance ID=" + sei.mID); 
				return false;
			}
		}catch (SQLiteException e)
		{
			LogFileMgr.getInstance().logOut(TAG, e.getMessage());
			return false;
		}
		
		return true;
	}

	/**
	 * Returns the ID of the program's row at Position 0, or 0 when there is none; unlike
	 * getCurrentSeance it does not filter on DateTime.
	 */
	public long getCurrentSeanceID(long IDProgramme) {
		String strSel = COLUMN_ID_PROGRAMME + " = "+ IDProgramme;
		strSel += " AND " + COLUMN_POSITION + " = 0";
		Cursor cers =   mDBHelper.GetDatabase().query(SeanceDataSource.TABLE,
         		 allColumns, strSel, null, null, null, null);
        cers.moveToFirst();
        long seanceID = 0;
        
        if (!cers.isAfterLast()) 
        {
        	// Index 0 is COLUMN_ID because of the order of allColumns.
        	seanceID = cers.getLong(0);
        }
        cers.close();

        return seanceID;
	}
	
	/**
	 * Returns the pending session at Position 0, or null when there is none.
	 */
	public SeanceExerciceInfos getCurrentSeance(long IDProgramme) {
		String strSel = COLUMN_ID_PROGRAMME + " = "+ IDProgramme;
		strSel += " AND " + COLUMN_POSITION + " = 0";
		strSel += " AND " + COLUMN_DATETIME + " = 'NULL'";
		Cursor cers =   mDBHelper.GetDatabase().query(SeanceDataSource.TABLE,
         		 allColumns, strSel, null, null, null, null);
        cers.moveToFirst();
        SeanceExerciceInfos seanceFound = null;
        
        if (!cers.isAfterLast()) 
        {
        	seanceFound = cursorToSeanceInfos(cers);
        }
        cers.close();

        return seanceFound;
	}	
	
	// on decremente de 1, toutes les seances en todo
	public boolean decrementerPositionSeances(long IDProgramme)
	{
		// One UPDATE subtracts 1 from the Position of every pending row of the program; on failure
		// it logs and returns false.
		String strQuery = "UPDATE " + SeanceDataSource.TABLE + " SET " + COLUMN_POSITION + " = " + COLUMN_POSITION + "-1";
		strQuery += " WHERE " + COLUMN_DATETIME + " = 'NULL'";
		strQuery += " AND " + COLUMN_ID_PROGRAMME + " = " + IDProgramme;
		
		try {
			mDBHelper.GetDatabase().execSQL(strQuery);
		}catch (SQLiteException e)
		{
			LogFileMgr.getInstance().logOut(TAG, e.getMessage());
			return false;
		}
		
		return true;
	} 
	
	// return le nombre total de seances pour un programme
	public long getNBSeances(long IDProgramme)
	{
		String strSel = COLUMN_ID_PROGRAMME + " = "+ IDProgramme;
		// queryNumEntries counts the matching rows, done and pending alike.
		long nbCount = DatabaseUtils.queryNumEntries(mDBHelper.GetDatabase(), SeanceDataSource.TABLE, strSel, null);
		return nbCount;
	}

	// return le nombre total de seances effectuees pour un programme
	public long getNBSeancesDone(long IDProgramme)
	{
		// A session counts as done when its DateTime is anything other than the text "NULL".
		String strSel = COLUMN_ID_PROGRAMME + " = "+ IDProgramme + " AND " + COLUMN_DATETIME + " <> 'NULL'";
		long nbCount = DatabaseUtils.queryNumEntries(mDBHelper.GetDatabase(), SeanceDataSource.TABLE, strSel, null);
		return nbCount;
	}
}
