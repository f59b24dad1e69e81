/*
 * Stores and loads assessment records in TableBilan, turning each row into a BilanInfos whose step
 * mask tells which groups of measurement columns are meaningful. Reading and saving test the same
 * seven mask bits, so a group is read from or written to the row only when its bit is set; other
 * fields keep BilanInfos defaults on read, and other columns keep their stored values on update.
 * Saving takes two steps: a record with id 0 is inserted with only patient and date to obtain its
 * id, and a later save with that id updates the measurement columns. Deleting clears the record's
 * point files through FileDataBaseMgr before removing the row.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.qualerel.huber360.util.LogFileMgr;
import com.qualerel.huber360.util.StringHelper;

import java.util.ArrayList;

public class BilanDataSource
{
	 private static final String TAG = "BilanDataSource";
	
	 public static final String TABLE = "TableBilan";
	 public static final String COLUMN_ID = "_id";
	 public static final String COLUMN_ID_PATIENT = "IDPatient";
	 public static final String COLUMN_DATETIME = "DateTime";
	 public static final String COLUMN_STEPMASK = "StepMask";
	 public static final String COLUMN_HEARTRATE = "FreqCardiaque";
	 public static final String COLUMN_POIDS = "Poids";
	 public static final String COLUMN_WALK_MAX = "WalkMax";
	 public static final String COLUMN_WALK_MIN = "WalkMin";
	 public static final String COLUMN_WALK_STEPS_NUMBER = "WalkStepsNumber";
	 public static final String COLUMN_UNIPODAL_LEFT = "TempsUnipodalLeft";
	 public static final String COLUMN_UNIPODAL_RIGHT = "TempsUnipodalRight";
	 /**
	  * A digit 0 to 7 is appended to each prefix to name one column per array slot, so
	  * StabilityLimit3 holds mArrayStabilityLimit[3].
	  */
	 public static final String PREFIX_COLUMN_STABILITY_LIMIT = "StabilityLimit";
	 public static final String PREFIX_COLUMN_MOBILITY_LIMIT = "MobilityLimit";
	 public static final String COLUMN_STRENGTH_TEST_PUSH_LEFT = "PushLeftStrength";
	 public static final String COLUMN_STRENGTH_TEST_PUSH_RIGHT = "PushRightStrength";
	 public static final String COLUMN_STRENGTH_TEST_PULL_LEFT = "PullLeftStrength";
	 public static final String COLUMN_STRENGTH_TEST_PULL_RIGHT = "PullRightStrength";
	 public static final String COLUMN_COORDINATION_STEP = "CoordinationStep";
	 public static final String COLUMN_COORDINATION_TIME = "CoordinationTime";
	 
	 private String[] allColumns = { COLUMN_ID, COLUMN_ID_PATIENT, COLUMN_DATETIME, COLUMN_STEPMASK };
	 /**
	  * Projection used by every query here: the 33 columns cursorToBilanInfos may read, including
	  * eight suffixed columns per limit prefix, which must stay in step with
	  * NB_DATAS_STABILITY_LIMIT and NB_DATAS_MOBILITY_LIMIT.
	  */
	 private String[] allValueColumns = { BilanDataSource.COLUMN_ID,
		  								  BilanDataSource.COLUMN_ID_PATIENT,
		                                  BilanDataSource.COLUMN_DATETIME,
		                                  BilanDataSource.COLUMN_STEPMASK,
		                                  BilanDataSource.COLUMN_HEARTRATE,
		                                  BilanDataSource.COLUMN_POIDS,
		                                  BilanDataSource.COLUMN_UNIPODAL_LEFT,
		                                  BilanDataSource.COLUMN_UNIPODAL_RIGHT,
		                                  BilanDataSource.COLUMN_WALK_MAX,
		                                  BilanDataSource.COLUMN_WALK_MIN,
		                                  BilanDataSource.COLUMN_WALK_STEPS_NUMBER,
		                                  BilanDataSource.PREFIX_COLUMN_STABILITY_LIMIT + "0",
		                                  BilanDataSource.PREFIX_COLUMN_STABILITY_LIMIT + "1",
		                                  BilanDataSource.PREFIX_COLUMN_STABILITY_LIMIT + "2",
		                                  BilanDataSource.PREFIX_COLUMN_STABILITY_LIMIT + "3",
		                                  BilanDataSource.PREFIX_COLUMN_STABILITY_LIMIT + "4",
		                                  BilanDataSource.PREFIX_COLUMN_STABILITY_LIMIT + "5",
		                                  BilanDataSource.PREFIX_COLUMN_STABILITY_LIMIT + "6",
		                                  BilanDataSource.PREFIX_COLUMN_STABILITY_LIMIT + "7",
		                                  BilanDataSource.PREFIX_COLUMN_MOBILITY_LIMIT + "0",
		                                  BilanDataSource.PREFIX_COLUMN_MOBILITY_LIMIT + "1",
		                                  BilanDataSource.PREFIX_COLUMN_MOBILITY_LIMIT + "2",
		                                  BilanDataSource.PREFIX_COLUMN_MOBILITY_LIMIT + "3",
		                                  BilanDataSource.PREFIX_COLUMN_MOBILITY_LIMIT + "4",
		                                  BilanDataSource.PREFIX_COLUMN_MOBILITY_LIMIT + "5",
		                                  BilanDataSource.PREFIX_COLUMN_MOBILITY_LIMIT + "6",
		                                  BilanDataSource.PREFIX_COLUMN_MOBILITY_LIMIT + "7",
		                                  BilanDataSource.COLUMN_STRENGTH_TEST_PUSH_LEFT,
		                                  BilanDataSource.COLUMN_STRENGTH_TEST_PUSH_RIGHT,
		                                  BilanDataSource.COLUMN_STRENGTH_TEST_PULL_LEFT,
		                                  BilanDataSource.COLUMN_STRENGTH_TEST_PULL_RIGHT,
		                                  BilanDataSource.COLUMN_COORDINATION_STEP,
		                                  BilanDataSource.COLUMN_COORDINATION_TIME };
		 
	 private DataBaseHelper mDBHelper;

		public BilanDataSource(Context context)
	 {
		mDBHelper = DataBaseHelper.getInstance(context);
	 }
 
     /**
      * Returns an open cursor over all of the patient's records; the caller must close it.
      */
     public Cursor getAllBilanPatient(long IDPatient)
	 {
		String strSel = COLUMN_ID_PATIENT + " = " + IDPatient;
		Cursor cursor = mDBHelper.GetDatabase().query(TABLE,
	         	allValueColumns, strSel, null, null, null, null);
		return cursor;
	  }

	/**
	 * Converts every row and closes the cursor; a patient with no records gets an empty list.
	 */
	public ArrayList<BilanInfos> getListBilanPatient(long IDPatient)
	{
		ArrayList<BilanInfos> listBilans = new ArrayList<BilanInfos>();
		Cursor cursor = getAllBilanPatient(IDPatient);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			BilanInfos bilan = cursorToBilanInfos(cursor);
			listBilans.add(bilan);
			cursor.moveToNext();
		}
		cursor.close();		
		
		return listBilans;
	}

	/**
	 * Returns null when no row has this id.
	 */
	public BilanInfos getBilan(long IDBilan)
	{
	   BilanInfos bilan = null;
	
	   String strSel = COLUMN_ID + " = " + IDBilan;
	   Cursor cursor = mDBHelper.GetDatabase().query(TABLE,
         	allValueColumns, strSel, null, null, null, null);
 
		   cursor.moveToFirst();
		   if (!cursor.isAfterLast())
		   {
			   bilan = cursorToBilanInfos(cursor);
		   }
		   cursor.close();
		   return bilan;
	}

	/**
	 * Fills only the groups whose bit is set in the stored mask. Example: mask 5 (ROMBERG 1 | WALK
	 * 4) reads heart rate, weight and the three walk columns, while unipodal, limits, strength and
	 * coordination stay at 0.
	 */
	private BilanInfos cursorToBilanInfos(Cursor cursor)
	{
		BilanInfos bilan = new BilanInfos();
	
		bilan.mID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
		bilan.mIDPatient = cursor.getLong(cursor.getColumnIndex(COLUMN_ID_PATIENT));
		bilan.mDateTime = StringHelper.ParseDateTime(cursor.getString(cursor.getColumnIndex(COLUMN_DATETIME))); 
		
		// Read first because every block below depends on it.
		bilan.mStepMask = cursor.getInt(cursor.getColumnIndex(COLUMN_STEPMASK));
		
		if ((bilan.mStepMask & BilanInfos.STEP_MASK_ROMBERG) != 0)
		{
		   bilan.mHeartRate		   = cursor.getLong(cursor.getColumnIndex(COLUMN_HEARTRATE));
		   bilan.mPoids				= cursor.getLong(cursor.getColumnIndex(COLUMN_POIDS));
		}
		
		if ((bilan.mStepMask & BilanInfos.STEP_MASK_UNIPODAL) != 0)
		{
		   bilan.mTempsUnipodalGauche  = cursor.getLong(cursor.getColumnIndex(COLUMN_UNIPODAL_LEFT));
		   bilan.mTempsUnipodalDroite  = cursor.getLong(cursor.getColumnIndex(COLUMN_UNIPODAL_RIGHT));
		}
		
		if ((bilan.mStepMask & BilanInfos.STEP_MASK_WALK) != 0)
		{
		   bilan.mMarcheMax 	       = cursor.getLong(cursor.getColumnIndex(COLUMN_WALK_MAX));
		   bilan.mMarcheMin	           = cursor.getLong(cursor.getColumnIndex(COLUMN_WALK_MIN));
		   bilan.mMarcheNBAppuis	   = cursor.getLong(cursor.getColumnIndex(COLUMN_WALK_STEPS_NUMBER));
		}
		
		if ((bilan.mStepMask & BilanInfos.STEP_MASK_STABILITY_LIMIT) != 0)
		{
			// Columns StabilityLimit0 to StabilityLimit7 fill slots 0 to 7 of the array.
			for (int i = 0 ; i < BilanInfos.NB_DATAS_STABILITY_LIMIT ; i ++)
			{
				bilan.mArrayStabilityLimit[i] = cursor.getInt(cursor.getColumnIndex(PREFIX_COLUMN_STABILITY_LIMIT + String.valueOf(i)));
			}
		}
		
		if ((bilan.mStepMask & BilanInfos.STEP_MASK_MOBILITY_LIMIT) != 0)
		{
			for (int i = 0 ; i < BilanInfos.NB_DATAS_MOBILITY_LIMIT ; i ++)
			{
				bilan.mArrayMobilityLimit[i] = cursor.getInt(cursor.getColumnIndex(PREFIX_COLUMN_MOBILITY_LIMIT + String.valueOf(i)));
			}
		}
		
		if ((bilan.mStepMask & BilanInfos.STEP_MASK_STRENGTH_TEST) != 0)
		{
			bilan.mPushLeftStrength 	= cursor.getInt(cursor.getColumnIndex(COLUMN_STRENGTH_TEST_PUSH_LEFT));
			bilan.mPushRightStrength 	= cursor.getInt(cursor.getColumnIndex(COLUMN_STRENGTH_TEST_PUSH_RIGHT));
			bilan.mPullLeftStrength 	= cursor.getInt(cursor.getColumnIndex(COLUMN_STRENGTH_TEST_PULL_LEFT));
			bilan.mPullRightStrength 	= cursor.getInt(cursor.getColumnIndex(COLUMN_STRENGTH_TEST_PULL_RIGHT));
		}
		
		if ((bilan.mStepMask & BilanInfos.STEP_MASK_COORDINATION_TEST) != 0)
		{
			// These two are read as text and parsed, so a stored value that is not an integer
			// string makes Integer.parseInt throw NumberFormatException.
			bilan.mCoordinationNiveau 	= Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_COORDINATION_STEP)));
			bilan.mCoordinationTemps 	= Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_COORDINATION_TIME)));		
		}
		
		return bilan; 
   }

	/**
	 * Returns true on success. With mID 0 it only inserts patient id and date, stores the new id
	 * in bilan.mID and returns without writing the step mask or any measurement, so a second call
	 * is needed to persist them. With a known id it updates the mask and just the groups whose
	 * bits are set.
	 */
	public boolean saveBilan(BilanInfos bilan)
	{
		if (bilan.mID == 0) // Nouveau bilan
		{
			try
			 {
	 			ContentValues values = new ContentValues();
	 			values.put(COLUMN_ID_PATIENT, bilan.mIDPatient);
	 			values.put(COLUMN_DATETIME, StringHelper.FormatDateTime(bilan.mDateTime));
	 			
		 		// On failure insertOrThrow throws, and false is returned with mID still 0.
		 		long newID = mDBHelper.GetDatabase().insertOrThrow(TABLE, null, values);
		 		bilan.mID = newID;
			}
			 catch (SQLException ex)
			 {
				 return false;
			 }
		}
		else
		{
 			ContentValues values = new ContentValues();
 			// The mask is written on every update so that a later read knows which groups to load.
 			values.put(COLUMN_STEPMASK, bilan.mStepMask);
 			
 			if ((bilan.mStepMask & BilanInfos.STEP_MASK_ROMBERG) != 0)
 			{
 			       values.put(COLUMN_HEARTRATE, bilan.mHeartRate);
 			       values.put(COLUMN_POIDS, bilan.mPoids);
 			}
 			
 			if ((bilan.mStepMask & BilanInfos.STEP_MASK_UNIPODAL) != 0)
 			{
 			   values.put(COLUMN_UNIPODAL_LEFT, bilan.mTempsUnipodalGauche);
		       values.put(COLUMN_UNIPODAL_RIGHT, bilan.mTempsUnipodalDroite);
 			}
 			
 			if ((bilan.mStepMask & BilanInfos.STEP_MASK_WALK) != 0)
 			{
		       values.put(COLUMN_WALK_MAX, bilan.mMarcheMax);
		       values.put(COLUMN_WALK_MIN, bilan.mMarcheMin);
		       values.put(COLUMN_WALK_STEPS_NUMBER, bilan.mMarcheNBAppuis);
 			}
 			
 			// Indexes 0 to 7 of the array are written, so it must hold at least eight values.
 			if ((bilan.mStepMask & BilanInfos.STEP_MASK_STABILITY_LIMIT) != 0)
 			{
 				for (int i = 0 ; i < BilanInfos.NB_DATAS_STABILITY_LIMIT ; i ++)
 				{
 			       values.put(PREFIX_COLUMN_STABILITY_LIMIT + String.valueOf(i), bilan.mArrayStabilityLimit[i]);
 				}
 			}
 			
 			if ((bilan.mStepMask & BilanInfos.STEP_MASK_MOBILITY_LIMIT) != 0)
 			{
 				for (int i = 0 ; i < BilanInfos.NB_DATAS_MOBILITY_LIMIT ; i ++)
 				{
 			       values.put(PREFIX_COLUMN_MOBILITY_LIMIT + String.valueOf(i), bilan.mArrayMobilityLimit[i]);
 				}
 			}
 			
 			if ((bilan.mStepMask & BilanInfos.STEP_MASK_STRENGTH_TEST) != 0)
 			{
 				values.put(COLUMN_STRENGTH_TEST_PUSH_LEFT, bilan.mPushLeftStrength);
 				values.put(COLUMN_STRENGTH_TEST_PUSH_RIGHT, bilan.mPushRightStrength);
 				values.put(COLUMN_STRENGTH_TEST_PULL_LEFT, bilan.mPullLeftStrength);
 				values.put(COLUMN_STRENGTH_TEST_PULL_RIGHT, bilan.mPullRightStrength);
 			}
 			
 			if ((bilan.mStepMask & BilanInfos.STEP_MASK_COORDINATION_TEST) != 0)
 			{
 				values.put(COLUMN_COORDINATION_STEP, bilan.mCoordinationNiveau);
 				values.put(COLUMN_COORDINATION_TIME, bilan.mCoordinationTemps);
 			}
 			
 			// Zero updated rows means no row has this id; it is logged and reported as false.
 			if (mDBHelper.GetDatabase().update(TABLE, values, COLUMN_ID + "=" + bilan.mID, null) == 0)
		 	{
		 		LogFileMgr.getInstance().logOut(TAG, "saveBilan " + bilan.mID);
		 		return false;
			}
		}
	
		return true;
   }
	
	/**
	 * Clears point files for five measurement prefixes, then deletes the row. Only the row
	 * deletion decides the result: true when a row was removed, false after logging when none
	 * matched or SQLiteException was thrown. The point-file calls run first whatever happens next,
	 * and their outcome is ignored.
	 */
	public boolean deleteBilan(Long IDBilan)
	{
		boolean ret = false;
		FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();
		
		fileDataBaseMgr.deletePointsBilan(IDBilan, "StabilityEyesOpened_");
		fileDataBaseMgr.deletePointsBilan(IDBilan, "StabilityEyesClosed_");
		fileDataBaseMgr.deletePointsBilan(IDBilan, "UnipodalLeft_");
		fileDataBaseMgr.deletePointsBilan(IDBilan, "UnipodalRight_");
		fileDataBaseMgr.deletePointsBilan(IDBilan, "Walk_");
		
   	    try
	 	{
	 	   if (mDBHelper.GetDatabase().delete(TABLE, COLUMN_ID + "=" + IDBilan, null) == 0)
	 		  LogFileMgr.getInstance().logOut(TAG, "deleteBilan ID=" + IDBilan);
	 	   else
 		  ret = true;
	 	}
     	 catch (SQLiteException ex)
		 {
     		LogFileMgr.getInstance().logOut(TAG, ex.getMessage());
		 }
   	    
   	    return ret; 
   }
	
}
