/*
 * Reads, creates and deletes anamnesis rows in TableAnamnese through the shared database from
 * DataBaseHelper, and turns rows into AnamneseInfos. Queries filter either by patient id or by row
 * id. getListAnamnesesPatient drains and closes the cursor from getAllAnamnesesPatient, while
 * getAllAnamnesesPatient on its own leaves closing to its caller. Deletion runs in a fixed order:
 * the anamnesis's zones go first through ZoneDataSource, then the row, then its front and back
 * image files located by FileDataBaseMgr.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.qualerel.huber360.util.LogFileMgr;
import com.qualerel.huber360.util.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class AnamneseDataSource
{
	 public static final String TABLE = "TableAnamnese";
	 public static final String COLUMN_ID = "_id";
	 public static final String COLUMN_ID_PATIENT = "IDPatient";
	 public static final String COLUMN_DATETIME = "DateTime";
	 
	 private String[] allColumns = { COLUMN_ID, COLUMN_ID_PATIENT, COLUMN_DATETIME };
	 private Context mContext;
 
	 private DataBaseHelper mDBHelper;
	 	  
	 private static final String TAG = "AnamneseDataSource";
	 
	 public AnamneseDataSource( Context context )
	 {
		mContext = context;
		mDBHelper = DataBaseHelper.getInstance(context);
	 }

     /**
      * Returns an open cursor over every anamnesis of the patient; the caller owns it and must
      * close it.
      */
     public Cursor getAllAnamnesesPatient(long IDPatient)
	 {
		String strSel = COLUMN_ID_PATIENT + " = " + IDPatient;
		Cursor cursor = mDBHelper.GetDatabase().query(TABLE,
	         	allColumns, strSel, null, null, null, null);
		return cursor;
	  }
     
     public long addAnamnese(long IDPatient)
     {
    	 // Stays 0 when the insert fails, so 0 is the failure value callers receive.
    	 long IDCreated = 0;
    	 
    	 ContentValues values = new ContentValues();
 		 values.put(COLUMN_ID_PATIENT, IDPatient);
 		 // The timestamp is the moment of this call, formatted by StringHelper.
 		 values.put(COLUMN_DATETIME, StringHelper.FormatDateTime(new Date()));
 		
    	 try
    	 {
 	 		 // insertOrThrow raises SQLException on a failed insert, which is caught below and
 	 		 // only logged.
 	 		 long insertId = mDBHelper.GetDatabase().insertOrThrow(TABLE, null, values);
 	 		 if (insertId == -1)
 	 			 LogFileMgr.getInstance().logOut(TAG, "addAnamnese()");
 	 		 else
 	 		 {
	 		     IDCreated = insertId;
 	 		 }
    	 }
    	 catch (SQLException ex)
    	 {
    		 LogFileMgr.getInstance().logOut(TAG, ex.getMessage());
    	 }
 			
    	 return IDCreated;
     }

	 public AnamneseInfos getAnamnese(long IDAnamnese)
	 {
		   AnamneseInfos anamnese = null;
		
	       String strSel = COLUMN_ID + " = " + IDAnamnese;
		   Cursor cursor = mDBHelper.GetDatabase().query(TABLE,
	         	allColumns, strSel, null, null, null, null);
	 
		   // An empty result leaves the cursor after the last row, so null is returned for an
		   // unknown id.
		   cursor.moveToFirst();
		   if (!cursor.isAfterLast())
		   {
			   anamnese = cursorToAnamneseInfos(cursor);
		   }
		   cursor.close();
		   return anamnese;
	}

	/**
	 * Reads by column name, so the cursor must include the three columns listed in allColumns.
	 */
	private AnamneseInfos cursorToAnamneseInfos(Cursor cursor)
	{
		AnamneseInfos anamnese = new AnamneseInfos();
	
		anamnese.mID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
		anamnese.mIDPatient = cursor.getLong(cursor.getColumnIndex(COLUMN_ID_PATIENT));
		anamnese.mDateTime = StringHelper.ParseDateTime(cursor.getString(cursor.getColumnIndex(COLUMN_DATETIME)));
				
		return anamnese; 
	}
	
	public boolean deleteAnamnese(long IDAnamnese)
    {
	  	boolean ret = false;
		ZoneDataSource zoneDataSrc = new ZoneDataSource(mContext);
		
		// Zones are removed before the row; if that step fails nothing else is touched and false
		// is returned. Once the zones are gone, a failed row delete below still leaves them
		// deleted.
		if (zoneDataSrc.deleteZones(IDAnamnese))
    	{
    	  ret = true;
    	  
    	  // Zero affected rows means no row had this id; the result becomes false and the image
    	  // files are left in place.
    	  if (mDBHelper.GetDatabase().delete(TABLE, COLUMN_ID + "=" + IDAnamnese, null) == 0)
	 	  {
    		ret = false;
    		LogFileMgr.getInstance().logOut(TAG, "deleteAnamnese ID=" + IDAnamnese);
	 	   }
	 	   else
	 	   {
	 		 // Suppression des photos associées
	 		 String strtrPhotoPath = FileDataBaseMgr.getInstance().formatAnamneseImagePath(IDAnamnese, true);
	 		 File file = new File(strtrPhotoPath);
	 		 if (file.exists())
	 		 {
	 			 // A failed file delete makes the result false even though the row has already
	 			 // been removed.
	 			 if (!file.delete())
	 			 {
	 				 ret = false;
	 				 LogFileMgr.getInstance().logOut(TAG, "Erreur Suppression image front " + String.valueOf(IDAnamnese));
	 			 }
	 		 }
	 		 
	 		 // true selects the front image path and false the back one, matching the two log
	 		 // messages.
	 		 strtrPhotoPath = FileDataBaseMgr.getInstance().formatAnamneseImagePath(IDAnamnese, false);
	 		 file = new File(strtrPhotoPath);
	 		 if (file.exists())
	 		 {
	 			 if (!file.delete())
	 			 {
	 				 ret = false;
	 				 LogFileMgr.getInstance().logOut(TAG, "Erreur Suppression image back " + String.valueOf(IDAnamnese));
	 			 }
	 		 }
	 	   }
    	}
	 
	 	return ret;
    }
	 
	public ArrayList<AnamneseInfos> getListAnamnesesPatient(long IDPatient)
	{
		ArrayList<AnamneseInfos> listAnamneses = new ArrayList<AnamneseInfos>();
		Cursor cursor = getAllAnamnesesPatient(IDPatient);
		cursor.moveToFirst();
		// An empty cursor skips the loop and yields an empty list.
		while (!cursor.isAfterLast())
		{
			AnamneseInfos zone = cursorToAnamneseInfos(cursor);
			listAnamneses.add(zone);
			cursor.moveToNext();
		}
		cursor.close();		
		
		return listAnamneses;
	}

}
