/*
 * Reads, writes and deletes rows of the programme table through the shared database handle from
 * DataBaseHelper.getInstance. Patient queries build a selection ordered by Position, and the list
 * builders walk the resulting cursor and map each row with cursorToProgrammeInfos. The
 * current-session list also asks SeanceDataSource whether each programme has a current session.
 * saveProgramme chooses insert or update from whether the ID is 0, and deleteProgramme removes the
 * programme's sessions through SeanceDataSource before deleting the programme row itself.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.qualerel.huber360.util.LogFileMgr;

import java.util.ArrayList;

public class ProgrammeDataSource
{
	private static final String TAG = "ProgrammeDataSource";
	
	public static final String TABLE = "TableProgramme";
	/**
	 * Stored Reserved value that marks a reserved programme; rows read back as reserved only when
	 * the column equals exactly this value, and inserts write 1 or 0.
	 */
	public static final long VALUE_RESERVED = 1;
	/**
	 * Upper bound on how many entries getListCurrentSeanceProgrammePatient returns.
	 */
	public static final long NB_MAX_PROGRAMS_IHM = 3;
	
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NOM = "Nom";
	public static final String COLUMN_RESERVED = "Reserved";
	public static final String COLUMN_ID_PATIENT = "IDPatient";
	public static final String COLUMN_POSITION = "Position";
	
	/**
	 * getProgramme reads columns by position in this order, so reordering or inserting entries
	 * here shifts every field it fills.
	 */
	private String[] allColumns = { COLUMN_ID, COLUMN_NOM, COLUMN_RESERVED, COLUMN_ID_PATIENT, COLUMN_POSITION };
	private DataBaseHelper mDBHelper;
	Context mContext;
	
	public ProgrammeDataSource(Context ctx)
	{		
		mContext = ctx;
		mDBHelper = DataBaseHelper.getInstance(ctx);
	}
	
	/**
	 * Returns an open cursor that the caller must close, with the patient's programmes sorted by
	 * Position ascending. When bRechercheReserved is false, reserved rows are excluded; for
	 * example, patient 7 gives the selection "IDPatient = 7 AND Reserved <> 1".
	 */
	public Cursor getAllProgrammePatient(long IDPatient,boolean bRechercheReserved)
	{ 
		String strSel = COLUMN_ID_PATIENT + " = " + IDPatient;
		String strOrderBy = COLUMN_POSITION + " ASC";
		
		if(bRechercheReserved == false)
			strSel += " AND " + COLUMN_RESERVED + " <> " + VALUE_RESERVED;

		Cursor cursor = mDBHelper.GetDatabase().query(TABLE, allColumns, strSel, null, null, null, strOrderBy);
				
		return cursor; 
	}
	
	public ArrayList<ProgrammeInfos> getListProgrammePatient(long IDPatient,boolean bRechercheReserved)
	{
		ArrayList<ProgrammeInfos> listProgrammes = new ArrayList<ProgrammeInfos>();
		
		Cursor cursor = getAllProgrammePatient(IDPatient,bRechercheReserved);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			listProgrammes.add(cursorToProgrammeInfos(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return listProgrammes;
	}
	
	// Get the list of current seance for a patient (at most NB_MAX_PROGRAMS_IHM)
	public ArrayList<CurrentSeanceProgrammeInfos> getListCurrentSeanceProgrammePatient(long IDPatient,boolean bRechercheReserved)
	{
		ArrayList<CurrentSeanceProgrammeInfos> listProgrammes = new ArrayList<CurrentSeanceProgrammeInfos>();
		SeanceDataSource seanceDataSrc = new SeanceDataSource(mContext);
		
		Cursor cursor = getAllProgrammePatient(IDPatient,bRechercheReserved);
		cursor.moveToFirst();
		int index = 0;
		// index counts only kept programmes, not rows read, so skipped rows don't use up the
		// limit; with rows A (reserved), B, C (no current session), D, E, F, the result is B, D,
		// E.
		while (!cursor.isAfterLast() && index < NB_MAX_PROGRAMS_IHM)
		{
			CurrentSeanceProgrammeInfos prog = new CurrentSeanceProgrammeInfos();
			prog.mProgrammeInfos = cursorToProgrammeInfos(cursor);
			if(prog.mProgrammeInfos.mbReserved == false)
			{
				if(seanceDataSrc.getCurrentSeance(prog.mProgrammeInfos.mID) != null)
				{
					listProgrammes.add(prog);
					index++;
				}
			}
			cursor.moveToNext();
		}
		cursor.close();
		return listProgrammes;
	}
	
	/**
	 * Looks up each column by name, so any cursor holding these five columns works whatever their
	 * order.
	 */
	public ProgrammeInfos cursorToProgrammeInfos(Cursor cursor)
	{
		ProgrammeInfos prog = new ProgrammeInfos();
		prog.mID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
		prog.mStrNom = cursor.getString(cursor.getColumnIndex(COLUMN_NOM));
		prog.mbReserved = (cursor.getLong(cursor.getColumnIndex(COLUMN_RESERVED)) == VALUE_RESERVED); // Pb si rajout de valeurs
		prog.mIDPatient = cursor.getLong(cursor.getColumnIndex(COLUMN_ID_PATIENT));
		prog.mPosition = cursor.getLong(cursor.getColumnIndex(COLUMN_POSITION));
		
		return prog;
	}
	
	/**
	 * Returns null when no row has this ID.
	 */
	public ProgrammeInfos getProgramme(long IDProgramme)
	{
		ProgrammeInfos prog = null;
		String strSel = COLUMN_ID + " = " + IDProgramme;
		Cursor cursor = mDBHelper.GetDatabase().query(TABLE, allColumns, strSel, null, null, null, null);
		
		if (cursor.moveToFirst())
		{
			int nIndex = 0;
			prog = new ProgrammeInfos();
			prog.mID = cursor.getLong(nIndex++);
			prog.mStrNom = cursor.getString(nIndex++);
			prog.mbReserved = (cursor.getLong(nIndex++) == VALUE_RESERVED); // Pb si rajout de valeurs
			prog.mIDPatient = cursor.getLong(nIndex++);
			prog.mPosition = cursor.getLong(nIndex++);
		}
		cursor.close();
		
		return prog;
	}
	
	/**
	 * An ID of 0 means the programme is not stored yet: it is inserted and the new row ID is
	 * written back into prog.mID, so a second call on the same object updates instead. Returns
	 * false when the insert throws or the update matches no row.
	 */
	public boolean saveProgramme(ProgrammeInfos prog)
	{
		if (prog.mID == 0)
		{
			// INSERT
			try
			{
				ContentValues initialValues = new ContentValues();
				// Reserved programmes are inserted without a Nom value.
				if(prog.mbReserved == false)
					initialValues.put(COLUMN_NOM, prog.mStrNom);
				
				initialValues.put(COLUMN_RESERVED, prog.mbReserved ?1:0);
				initialValues.put(COLUMN_ID_PATIENT, prog.mIDPatient);
				initialValues.put(COLUMN_POSITION, prog.mPosition);
				
				prog.mID = mDBHelper.GetDatabase().insertOrThrow(TABLE, null, initialValues);
				
			}
			catch (SQLException e)
			{
				LogFileMgr.getInstance().logOut(TAG, e.getMessage());
				return false;
			}
		}
		else
		{
			// UPDATE
			ContentValues initialValues = new ContentValues();
			// An update changes only Nom and Position; Reserved and IDPatient keep their stored
			// values.
			initialValues.put(COLUMN_NOM, prog.mStrNom);
			initialValues.put(COLUMN_POSITION, prog.mPosition);
			if(mDBHelper.GetDatabase().update(TABLE, initialValues, COLUMN_ID + "=" + prog.mID, null) == 0)
			{
				LogFileMgr.getInstance().logOut(TAG, "Update " + prog.mStrNom + " " + prog.mID);
				return false;
			}	
		}
		
		return true;
	}		
	
	/**
	 * Sessions are deleted first, then the programme row. A failed session delete is logged and
	 * makes the result false, but it does not stop the remaining session deletes or the programme
	 * delete. The result is also false when no programme row was deleted.
	 */
	public boolean deleteProgramme(long IDProgramme)
	{
		boolean bRes = true;
		
		// Retrieve sub seance
		SeanceDataSource seanceDataSrc = new SeanceDataSource(mContext);
		ArrayList<SeanceExerciceInfos> listSeance = seanceDataSrc.getListAllSeanceProgramme(IDProgramme);
		for(int i =0;i< listSeance.size();i++)
		{
			SeanceExerciceInfos seance = listSeance.get(i);
			// Sessions whose ID is -1 are never passed to deleteSeance.
			if(seance.mID != -1)
			{
				boolean bSeanceRes = seanceDataSrc.deleteSeance(seance);
			
				if(bSeanceRes == false)
				{
					bRes = false;
					LogFileMgr.getInstance().logOut(TAG, "deleteProgramme SeanceID=" + listSeance.get(i).mID);
				}
			}
		}
		
		try
		{
			if (mDBHelper.GetDatabase().delete(TABLE, COLUMN_ID + "=" + IDProgramme, null) == 0)
			{
				LogFileMgr.getInstance().logOut(TAG, "delete programme ID=" + IDProgramme);
				bRes = false;
			}
		}
		catch (SQLiteException e)
		{
			LogFileMgr.getInstance().logOut(TAG, e.getMessage());
			bRes = false;
		}
		
		return bRes;
	}
}
