/*
 * Reads and writes kine rows in TableKine through the database that DataBaseHelper hands out, and
 * converts each row to and from a KineInfos record. Every query uses one column list and one row
 * converter. saveKine chooses insert or update by whether the record's mID is 0. Deleting a kine
 * also removes its photo file and then calls PatientDataSource.resetKine, so patients no longer
 * point at the removed ID. Caught errors are written to LogFileMgr and reach callers as null or
 * false.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.qualerel.huber360.R;
import com.qualerel.huber360.util.LogFileMgr;

import java.io.File;
import java.util.ArrayList;

public class KineDataSource
{
  private static final String TAG = "KineDataSource";
  
  private DataBaseHelper mDBHelper;
  
  public static final String TABLE = "TableKine";
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_NOM = "Nom";
  public static final String COLUMN_PRENOM = "Prenom";
  public static final String COLUMN_TITRE = "Titre";
  public static final String COLUMN_ADRESSE = "Adresse";
  public static final String COLUMN_VILLE = "Ville";
  public static final String COLUMN_CODE_POSTAL = "CodePostal";
  public static final String COLUMN_TEL= "Telephone";
  public static final String COLUMN_TEL_PORTABLE = "TelPortable";
  public static final String COLUMN_EMAIL = "Email";

  /**
   * This is the projection for every query here. cursorToKineInfos looks columns up by name, so
   * each column it reads must stay in this list.
   */
  private String[] allColumns = { 
      COLUMN_ID, 
      COLUMN_NOM, 
      COLUMN_PRENOM,
      COLUMN_TITRE,
      COLUMN_ADRESSE,
      COLUMN_VILLE,
      COLUMN_CODE_POSTAL,
      COLUMN_TEL,
      COLUMN_TEL_PORTABLE,
      COLUMN_EMAIL,
      };

  /**
   * The context is kept because getListKine reads a string resource with it and deleteKine builds
   * a PatientDataSource from it.
   */
  public KineDataSource(Context context) 
  {
    mContext = context;
    mDBHelper = DataBaseHelper.getInstance(mContext);
  }

  //Recupere la liste des kines
  public Cursor getAllKine() 
  {
   	// The cursor is returned still open, so the caller owns it and must close it, as getListKine
   	// does.
   	SQLiteDatabase database = mDBHelper.GetDatabase();
    Cursor cursor = database.query(TABLE,allColumns, null, null, null, null, null);
    return cursor;
  }
  
  /**
   * Reads the row the cursor currently points at; the cursor must be on a row and must carry every
   * column in allColumns.
   */
  private KineInfos cursorToKineInfos(Cursor cursor) 
  {
	KineInfos kineInfos = new KineInfos();
	kineInfos.mID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
	kineInfos.mNom = cursor.getString(cursor.getColumnIndex(COLUMN_NOM));
	kineInfos.mPrenom = cursor.getString(cursor.getColumnIndex(COLUMN_PRENOM));
	kineInfos.mTitre = cursor.getString(cursor.getColumnIndex(COLUMN_TITRE));
	kineInfos.mAdresse = cursor.getString(cursor.getColumnIndex(COLUMN_ADRESSE));
	kineInfos.mVille = cursor.getString(cursor.getColumnIndex(COLUMN_VILLE));
	kineInfos.mCodePostal = cursor.getString(cursor.getColumnIndex(COLUMN_CODE_POSTAL));
	kineInfos.mTel = cursor.getString(cursor.getColumnIndex(COLUMN_TEL));
	kineInfos.mTelPortable = cursor.getString(cursor.getColumnIndex(COLUMN_TEL_PORTABLE));
	kineInfos.mEmail = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL));
	return kineInfos;
  }
  
  public ArrayList<KineInfos> getListKine() 
  {
	ArrayList<KineInfos> listKines = new ArrayList<KineInfos>();
    Cursor cursor = getAllKine();
    // On an empty result, moveToFirst leaves the cursor after the last row, so the loop never
    // runs.
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) 
    {
      KineInfos Kine = cursorToKineInfos(cursor);
      listKines.add(Kine);
      cursor.moveToNext();
    }
    // make sure to close the cursor
    cursor.close();
    // A placeholder is always appended last, so the list is never empty. It has mID 0, the value
    // resetKine writes for patients without a kine, and the resource string as its first name.
    KineInfos nonDefini = new KineInfos();
    nonDefini.mPrenom= mContext.getString(R.string.commun_non_defini);
    listKines.add(nonDefini);
    return listKines;
  }
  
  public KineInfos getKine(long ID)
  {
	KineInfos kineInfo = null;
	Cursor cursor = null;
	try
	{
	   SQLiteDatabase db = mDBHelper.GetDatabase();
	    cursor = db.query(TABLE, allColumns, COLUMN_ID + "=?" , new String[] {String.valueOf(ID)}, null, null, null);
	    // Any count other than one, such as 0 for an unknown ID, is logged and yields null.
	    if( cursor.getCount() ==1 )
	    {
	    	cursor.moveToFirst();
		    kineInfo = cursorToKineInfos(cursor);
	    }
	    else
	    	LogFileMgr.getInstance().logOut(TAG, "getKine()" + String.valueOf(ID) );
	}
   catch( SQLiteException e) 
    {
    	LogFileMgr.getInstance().logOut(TAG, e.getMessage());
    	return null;
    }
	finally 
	{
       // Runs on every path, including the early null return in the catch.
       if( cursor != null )
         cursor.close();
    }
	return kineInfo;
  }
  
  public boolean saveKine(KineInfos kineInfos)
  {
	boolean bRet = false;
	ContentValues values = new ContentValues();
	values.put(COLUMN_NOM, kineInfos.mNom);
	values.put(COLUMN_PRENOM, kineInfos.mPrenom);
	values.put(COLUMN_TITRE, kineInfos.mTitre);
	values.put(COLUMN_ADRESSE, kineInfos.mAdresse);
	values.put(COLUMN_VILLE, kineInfos.mVille);
	values.put(COLUMN_CODE_POSTAL, kineInfos.mCodePostal);
	values.put(COLUMN_TEL, kineInfos.mTel);
	values.put(COLUMN_TEL_PORTABLE, kineInfos.mTelPortable);
	values.put(COLUMN_EMAIL, kineInfos.mEmail);
	// mID 0 marks a record not stored yet, so it is inserted and the new row ID is written back
	// into kineInfos.mID. If the insert throws, the ID stays 0.
	if( kineInfos.mID == 0)
	{
		try
		{
		   SQLiteDatabase db = mDBHelper.GetDatabase();
		   kineInfos.mID = db.insertOrThrow(TABLE, null, values);
		   if( kineInfos.mID== -1 )
		     LogFileMgr.getInstance().logOut(TAG, "SaveKine() Ajout");
		   else
		     bRet = true;
		}
	   catch( SQLException e) 
	    {
	    	LogFileMgr.getInstance().logOut(TAG, e.getMessage());
	    }
	}
	else
	{
		values.put(COLUMN_ID, kineInfos.mID);
		try
		{
		   SQLiteDatabase db = mDBHelper.GetDatabase();
	     // Any other mID updates that row; if 0 rows change, for example because the ID is no
	     // longer in the table, the method returns false.
	     int id = db.update(TABLE, values, COLUMN_ID + "=" + String.valueOf(kineInfos.mID), null);
	     if( id == 0 )
	        LogFileMgr.getInstance().logOut(TAG, "SaveKine() Update " + kineInfos.mID);
	     else
	  	   bRet = true; 
		}
		catch( SQLiteException e) 
	    {
	    	LogFileMgr.getInstance().logOut(TAG, e.getMessage());
	    }
	}
    return bRet;
  }

  // Delete a kine  
  public boolean deleteKine(long IDKine)
  {
	  boolean bRet = false;
	  //On supprme l'image du kine
	  String strPhotoPath = FileDataBaseMgr.getInstance().formatKineImagePath(IDKine);
	  File file = new File(strPhotoPath);
	  if (file.exists()) 
	  {
 	    if (!file.delete()) 
	 	{
	 	   LogFileMgr.getInstance().logOut(TAG,  "Erreur Suppression image " + String.valueOf(IDKine) );
	 	}
	  }
	  //Suppression du kine
	  try
	  {
	     SQLiteDatabase db = mDBHelper.GetDatabase();
	     int NbElem = db.delete(TABLE, COLUMN_ID + "=" + String.valueOf(IDKine), null);
	     if( NbElem == 0)	 
		 {
		   LogFileMgr.getInstance().logOut(TAG,  "delete deleteKine ID=" + String.valueOf(IDKine) );
		   return(bRet);
		 }
		}
	   catch( SQLiteException e) 
      {
	      LogFileMgr.getInstance().logOut(TAG, e.getMessage());
	      return( bRet);
      }
	  //Reset la reférence du kine des patients
	  PatientDataSource patientDatSrc = new PatientDataSource(mContext);
	  // Patients pointing at this kine are set back to 0; the result is true only if the row was
	  // deleted and this reset did not fail.
	  if (patientDatSrc.resetKine(IDKine))
		  bRet = true; 
	  return bRet;	  
  }
 
  Context mContext;
}
