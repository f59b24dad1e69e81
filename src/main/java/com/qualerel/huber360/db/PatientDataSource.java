/*
 * Stores patient rows in TablePatient and maps them to and from PatientInfos, with booleans stored
 * as 1 or 0 and the birth date stored as text through StringHelper. Saving inserts when mID is 0
 * and updates otherwise. It can then build a login from the row ID, checking uniqueness with
 * isLoginAvalaible. getPatientID finds a patient by login and password. Deleting a patient removes
 * its programmes, bilans, questionnaires and anamneses through their own data sources, then its
 * photo, then the row. resetKine sets a kine's patients to 0, and setKineDefault gives every
 * patient at 0 a kine ID.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.qualerel.huber360.util.LogFileMgr;
import com.qualerel.huber360.util.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PatientDataSource
{
	private final static String TAG = "PatientDataSource";
	
	private DataBaseHelper mDBHelper;
  
    public static final String TABLE_PATIENT = "TablePatient";
  
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NOM = "Nom";
    public static final String COLUMN_PRENOM = "Prenom";
    public static final String COLUMN_NIR = "NIR";
    public static final String COLUMN_SEXE = "Sexe";
    public static final String COLUMN_DATE_NAISSANCE = "DateDeNaissance";
    public static final String COLUMN_POIDS= "Poids";
    public static final String COLUMN_TAILLE = "Taille";
    public static final String COLUMN_PROFESSION= "Profession";
    public static final String COLUMN_ADRESSE = "Adresse";
    public static final String COLUMN_VILLE = "Ville";
    public static final String COLUMN_CODE_POSTAL = "CodePostal";
    public static final String COLUMN_TEL= "Telephone";
    public static final String COLUMN_TEL_PORTABLE = "TelPortable";
    public static final String COLUMN_EMAIL = "Email";
    public static final String COLUMN_LATERALITE = "Lateralite";
    public static final String COLUMN_MEDECIN = "Medecin";
    public static final String COLUMN_MEDECIN_MAIL = "MedecinMail";
    public static final String COLUMN_LOGIN= "Login";
    public static final String COLUMN_PASSWORD = "Password";
    public static final String COLUMN_ID_KINE = "IDKine";
  

    /**
     * This is the projection for every full-row query. cursorToPatientInfos reads each column by
     * name, so dropping a column here breaks the converter.
     */
    private String[] allColumns = { 
    	COLUMN_ID, 
    	COLUMN_NOM, 
    	COLUMN_PRENOM,
    	COLUMN_NIR,
    	COLUMN_SEXE,
    	COLUMN_DATE_NAISSANCE,
    	COLUMN_POIDS,
    	COLUMN_TAILLE,
    	COLUMN_PROFESSION,
    	COLUMN_ADRESSE,
    	COLUMN_VILLE,
    	COLUMN_CODE_POSTAL,
    	COLUMN_TEL,
    	COLUMN_TEL_PORTABLE,
    	COLUMN_EMAIL,
    	COLUMN_LATERALITE,
    	COLUMN_MEDECIN,
    	COLUMN_MEDECIN_MAIL,
    	COLUMN_LOGIN,
    	COLUMN_PASSWORD,
    	COLUMN_ID_KINE,
    };

    /**
     * The context is kept so deletePatient can build the related data sources.
     */
    public PatientDataSource(Context context) 
    {
      mContext = context;
      mDBHelper = DataBaseHelper.getInstance(mContext);
    }
 
    /**
     * Loads every patient into memory. A failed query returns null while an empty table returns an
     * empty list, so callers must handle both.
     */
    public List<PatientInfos> getAllPatients() 
    {        
      List<PatientInfos> listPatients = new ArrayList<PatientInfos>();
      Cursor cursor;
      try
	  {
	     SQLiteDatabase db = mDBHelper.GetDatabase();
   	     cursor = db.query(TABLE_PATIENT,allColumns, null, null, null, null, null);
	  }
      catch( SQLiteException e) 
      {
    	 LogFileMgr.getInstance().logOut(TAG, e.getMessage());
    	 return null;
      }
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) 
      {
        PatientInfos patient = cursorToPatientInfos(cursor);
        listPatients.add(patient);
        cursor.moveToNext();
      }
      // make sure to close the cursor
      cursor.close();
      return listPatients;
      
    }

    /**
     * Returns an open cursor sorted by last name ignoring case, or null if the query fails, and
     * the caller closes it. A null filter selects all rows. Otherwise the name must contain the
     * filter: "dur" becomes the pattern %dur% and matches Durand.
     */
    public Cursor getAllPatient(String strFilterName) 
    {        
        Cursor cursor = null;
    	String strSel = null;
    	String[] selArgs = null;
        if( strFilterName != null )
        {
        	String Filter = new String();
        	Filter = strFilterName;
        	strSel = COLUMN_NOM + " LIKE ?";
        	selArgs = new String[] {"%" + Filter + "%"};
        }
        try
  	    {
  	    	SQLiteDatabase db = mDBHelper.GetDatabase();
     	    cursor = db.query(TABLE_PATIENT,allColumns, strSel, selArgs, null, null, COLUMN_NOM + " Collate NOCASE");
  	    }
        catch( SQLiteException e) 
        {
      	  LogFileMgr.getInstance().logOut(TAG, e.getMessage());
        }
        return cursor;
    }
    
    /**
     * Writes all fields, then optionally assigns a login. It returns false as soon as the insert,
     * the update or the login update fails, and true otherwise.
     */
    public boolean SavePatient(PatientInfos patientInfos, boolean bGeneratePassword )
	{
		boolean bRet = false;
    	ContentValues values = new ContentValues();
		values.put(COLUMN_NOM, patientInfos.mNom);
		values.put(COLUMN_PRENOM, patientInfos.mPrenom);
		values.put(COLUMN_NIR, patientInfos.mNIR);
		// Booleans are stored as 1 or 0, and cursorToPatientInfos reads any nonzero value back as
		// true.
		values.put(COLUMN_SEXE, patientInfos.mbSexeFemme?1:0);
		values.put(COLUMN_DATE_NAISSANCE, StringHelper.FormatDateTime(patientInfos.mDateNaissance));
		values.put(COLUMN_POIDS, patientInfos.mPoids);
		values.put(COLUMN_TAILLE, patientInfos.mTaille);
		values.put(COLUMN_PROFESSION, patientInfos.mProfession);
		values.put(COLUMN_ADRESSE, patientInfos.mAdresse);
		values.put(COLUMN_VILLE, patientInfos.mVille);
		values.put(COLUMN_CODE_POSTAL, patientInfos.mCodePostal);
		values.put(COLUMN_TEL, patientInfos.mTel);
		values.put(COLUMN_TEL_PORTABLE, patientInfos.mTelPortable);
		values.put(COLUMN_EMAIL, patientInfos.mEmail);
		values.put(COLUMN_LATERALITE, (patientInfos.mbLateraliteDroite?1:0));
		values.put(COLUMN_MEDECIN, patientInfos.mMedecin);
		values.put(COLUMN_MEDECIN_MAIL, patientInfos.mMedecinMail);
		values.put(COLUMN_LOGIN, patientInfos.mLogin);
		values.put(COLUMN_PASSWORD, patientInfos.mPassword);
		values.put(COLUMN_ID_KINE, patientInfos.mIDKine);
		// mID 0 means a new patient. The generated row ID is written back into patientInfos.mID,
		// and the login step below needs it.
		if( patientInfos.mID == 0)
		{
			try
			{
	      	   SQLiteDatabase db = mDBHelper.GetDatabase();
			   patientInfos.mID = db.insertOrThrow(TABLE_PATIENT, null, values);
			   // insertOrThrow reports failure by exception, which is caught below; both paths log
			   // and return false.
			   if( patientInfos.mID== -1 )
			   {
			     LogFileMgr.getInstance().logOut(TAG, "SavePatient() Ajout");
			     return(bRet);
			   }
			}
            catch( SQLException e) 
            {
            	LogFileMgr.getInstance().logOut(TAG, e.getMessage());
            	return(bRet);
            }
		}
		else
		{
		   values.put(COLUMN_ID, patientInfos.mID);
		   try
		   {
	          SQLiteDatabase db = mDBHelper.GetDatabase();
		      // Updating a row that no longer exists changes 0 rows and returns false before any
		      // login is generated.
		      int nRet = db.update(TABLE_PATIENT, values, COLUMN_ID + "=" + String.valueOf(patientInfos.mID), null);
		      if( nRet == 0 )
		      {
		        LogFileMgr.getInstance().logOut(TAG, "SavePatient() Update " + patientInfos.mID);
		        return(bRet);
		      }
		   }
		   catch( SQLiteException e) 
           {
          	     LogFileMgr.getInstance().logOut(TAG, e.getMessage());
          	     return(bRet);
           }
		}
		//Generation du login si necessaire
		if( bGeneratePassword)
		{
			//TODO: Voir le mode de generation des mot de passe... 
		    int nSuffic = 0;
		    // The login starts as USER plus the row ID and gets "bis" appended while another
		    // patient holds it; ID 42 tries USER42, then USER42bis. After five suffixes the loop
		    // stops and the last candidate is the one written.
		    patientInfos.mLogin = "USER" + patientInfos.mID;
		    while(! isLoginAvalaible(patientInfos.mLogin, patientInfos.mID))
		    {
   	           if( nSuffic == 5 )
			      break;
		       patientInfos.mLogin = patientInfos.mLogin + "bis";
		       nSuffic++;
		    }
		    // Only the login column is rewritten here, and the stored password is whatever
		    // patientInfos.mPassword held when the row was saved.
		    ContentValues PasswordValues = new ContentValues();
		    PasswordValues.put(COLUMN_LOGIN, patientInfos.mLogin);
   		    SQLiteDatabase db = mDBHelper.GetDatabase();
		    int nRet  = db.update(TABLE_PATIENT, PasswordValues, COLUMN_ID + "=" + String.valueOf(patientInfos.mID), null);
		    if( nRet == 0 )
			   return(bRet);
		}
		return true;
	}
    
    /**
     * Looks for rows holding this login other than the row filterID, so a patient does not collide
     * with its own login. A query error returns false, which the login loop treats as taken.
     */
    public boolean isLoginAvalaible(String strLogin, long filterID)
  	{
  	  Cursor cursor = null;
  	  try
	  {
	    SQLiteDatabase db = mDBHelper.GetDatabase();
   	    cursor = db.query(TABLE_PATIENT, new String[]{COLUMN_LOGIN}, 
        	   COLUMN_LOGIN + "=?" + " AND " + COLUMN_ID + "<>?"   , 
          new String[] {String.valueOf(strLogin), Long.toString(filterID)} , null, null, null);
	  }
     catch( SQLiteException e) 
     {
    	 LogFileMgr.getInstance().logOut(TAG, e.getMessage() + " " + String.valueOf(strLogin) + " " + Long.toString(filterID)  );
    	 return false;
     }
      // Available means no other row holds the login; the cursor is closed before returning.
      boolean bAvailable = cursor.getCount() == 0;
      cursor.close();
      return bAvailable;
  	}	 
	
    /**
     * Returns the ID of the first row whose login and password both match exactly, or 0 when none
     * does; 0 is also the value used for unsaved records.
     */
    public long getPatientID(String strLogin,  String strPassword)
  	{
  	  long patientID = 0;	
    	
      //Verification du Login/Password
	  SQLiteDatabase db = mDBHelper.GetDatabase();
      Cursor cursor = db.query(TABLE_PATIENT, new String[]{COLUMN_ID}, 
            	   COLUMN_LOGIN + "=?" + " AND " + COLUMN_PASSWORD + "=?"   , 
              new String[] {strLogin, strPassword} , null, null, null);
      if( cursor.getCount() != 0 )
      {
    	cursor.moveToFirst();
    	patientID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
      }
      cursor.close();
      return patientID;
  	}	 
    
    
    /**
     * Converts the current cursor row; the cursor must be on a row and include every column in
     * allColumns. The birth date text goes through StringHelper.ParseDateTime.
     */
    private PatientInfos cursorToPatientInfos(Cursor cursor)
    {
  	  PatientInfos patient = new PatientInfos();
  	  patient.mID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
  	  patient.mNom = cursor.getString(cursor.getColumnIndex(COLUMN_NOM));
  	  patient.mPrenom = cursor.getString(cursor.getColumnIndex(COLUMN_PRENOM));
  	  patient.mNIR = cursor.getString(cursor.getColumnIndex(COLUMN_NIR));
  	  patient.mbSexeFemme = cursor.getLong(cursor.getColumnIndex(COLUMN_SEXE)) != 0;
  	  patient.mAdresse = cursor.getString(cursor.getColumnIndex(COLUMN_ADRESSE));
  	  String strDateNaissance = cursor.getString(cursor.getColumnIndex(COLUMN_DATE_NAISSANCE));
  	  patient.mDateNaissance = StringHelper.ParseDateTime(strDateNaissance);
  	  patient.mPoids = cursor.getLong(cursor.getColumnIndex(COLUMN_POIDS));
  	  patient.mTaille = cursor.getLong(cursor.getColumnIndex(COLUMN_TAILLE));
  	  patient.mProfession= cursor.getString(cursor.getColumnIndex(COLUMN_PROFESSION));
  	  patient.mVille = cursor.getString(cursor.getColumnIndex(COLUMN_VILLE));
  	  patient.mCodePostal = cursor.getString(cursor.getColumnIndex(COLUMN_CODE_POSTAL));
  	  patient.mTel = cursor.getString(cursor.getColumnIndex(COLUMN_TEL));
  	  patient.mTelPortable = cursor.getString(cursor.getColumnIndex(COLUMN_TEL_PORTABLE));
  	  patient.mEmail = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL));
  	  patient.mbLateraliteDroite  = cursor.getLong(cursor.getColumnIndex(COLUMN_LATERALITE)) != 0;
  	  patient.mMedecin  = cursor.getString(cursor.getColumnIndex(COLUMN_MEDECIN));
  	  patient.mMedecinMail  = cursor.getString(cursor.getColumnIndex(COLUMN_MEDECIN_MAIL));
  	  patient.mLogin  = cursor.getString(cursor.getColumnIndex(COLUMN_LOGIN));
  	  patient.mPassword  = cursor.getString(cursor.getColumnIndex(COLUMN_PASSWORD));
  	  patient.mIDKine= cursor.getLong(cursor.getColumnIndex(COLUMN_ID_KINE));
  	  return patient;
    }
    
    /**
     * Returns null when the ID matches no row or more than one, or when the query throws. The
     * finally block closes the cursor on every path.
     */
    public PatientInfos getPatient(long ID)
    {
  	   PatientInfos patientInfos = null;
  	   Cursor cursor = null;
  	   try
  	   {
         SQLiteDatabase db = mDBHelper.GetDatabase();
         cursor = db.query(TABLE_PATIENT, allColumns, COLUMN_ID + "=?" , new String[] {String.valueOf(ID)}, null, null, null);
         if( cursor.getCount() ==1 )
         {
         	cursor.moveToFirst();
         	patientInfos = cursorToPatientInfos(cursor);
         }
         else
         	LogFileMgr.getInstance().logOut(TAG, "getPatient()" + String.valueOf(ID) );
  	   }
       catch( SQLiteException e) 
       {
         	LogFileMgr.getInstance().logOut(TAG, e.getMessage());
     	 	return null;
       }
	   finally 
	   {
        if( cursor != null )
          cursor.close();
       }
       return patientInfos;
    }
    
    // Delete a Patient
    public boolean deletePatient(long IDPatient)
    {
      	int nRet = 0;	
  	  
     //Supprimer les programmes du  patient
     ProgrammeDataSource programmeDataSrc = new ProgrammeDataSource(mContext);
  	 // Dependent records are deleted first, each through its own data source. Their outcomes do
  	 // not affect the result, which depends only on the patient row.
  	 ArrayList<ProgrammeInfos> progList = programmeDataSrc.getListProgrammePatient(IDPatient, true );
   	 for( int i = 0; i  <progList.size(); i++ )
 	 {
  		 programmeDataSrc.deleteProgramme(progList.get(i).mID);
	 }
  	
   	 //Supprimer les bilans du patient 
   	 BilanDataSource bilanDataSrc = new BilanDataSource(mContext);
   	 ArrayList<BilanInfos> bilanList = bilanDataSrc.getListBilanPatient(IDPatient);
   	 for( int i = 0; i  < bilanList.size(); i++ )
 	 {
   		 bilanDataSrc.deleteBilan(bilanList.get(i).mID);
	 }
   	
     //Supprimer les questionnaires du  patient
   	 QuestionnaireDataSource questDataSrc = new QuestionnaireDataSource(mContext);
     ArrayList<QuestionnaireInfos> listQuests = questDataSrc.getListQuestionnairesPatient(IDPatient);
     for( int i = 0; i < listQuests.size(); i++ )
     {
    	 questDataSrc.deleteQuestionnaire(listQuests.get(i).mID);
	 }

     //Supprimer les anamneses du  patient
   	 AnamneseDataSource anamneseDataSrc = new AnamneseDataSource(mContext);
     ArrayList<AnamneseInfos> listAnamneses = anamneseDataSrc.getListAnamnesesPatient(IDPatient);
     for( int i = 0; i < listAnamneses.size(); i++ )
     {
    	 anamneseDataSrc.deleteAnamnese(listAnamneses.get(i).mID);
	 }
  	
  	 
   	 //On supprme l'image du patient
  	 String strPhotoPath = FileDataBaseMgr.getInstance().formatPatientImagePath(IDPatient);
  	 File file = new File(strPhotoPath);
  	 if (file.exists()) 
  	 {
 	    if (!file.delete()) 
  	    {
	  	     LogFileMgr.getInstance().logOut(TAG,  "Erreur Suppression image " + String.valueOf(IDPatient) );
        }
 	 }
 	 	    
 	//Suppression du patient      	  
  	 try
  	 {
	    SQLiteDatabase db = mDBHelper.GetDatabase();
       	nRet = db.delete(TABLE_PATIENT, COLUMN_ID + "=?", new String[] {String.valueOf(IDPatient)});
  	 }
     catch( SQLiteException e) 
  	 {
   	    LogFileMgr.getInstance().logOut(TAG, e.getMessage()  + " " + String.valueOf(IDPatient)  );
  	 }
     // True when at least one row was removed; a query error leaves nRet at 0 and yields false.
     return (nRet != 0);
    }
    
    /**
     * Sets the kine column to 0 on every patient of IDKine, and returns false only when the update
     * throws.
     */
    public boolean resetKine(long IDKine )
   	{
    	boolean bRet = false;
    	ContentValues values = new ContentValues();
		values.put(COLUMN_ID_KINE, 0);
		try
		{
	      	SQLiteDatabase db = mDBHelper.GetDatabase();
			int nRet  = db.update(TABLE_PATIENT, values, COLUMN_ID_KINE + "=" + String.valueOf(IDKine), null);
			if( nRet == 0 )
			   LogFileMgr.getInstance().logOut(TAG, "resetKine() " + IDKine );
			// A therapist that no patient has is reset too.
			bRet = true;
		}
	    catch( SQLiteException e) 
        {
	    	LogFileMgr.getInstance().logOut(TAG, e.getMessage() );
        }
    	return bRet;
   	}

    /**
     * Gives every patient whose kine column is 0 the kine IDKine. Returns false when no patient
     * was at 0 or when the update throws.
     */
    public boolean setKineDefault(long IDKine)
   	{
    	boolean bRet = false;
    	ContentValues values = new ContentValues();
		values.put(COLUMN_ID_KINE, IDKine);
  		try
		{
      	   SQLiteDatabase db = mDBHelper.GetDatabase();
		   int nRet  = db.update(TABLE_PATIENT, values, COLUMN_ID_KINE + "= 0", null);
		   if( nRet == 0 )
		      LogFileMgr.getInstance().logOut(TAG, "resetKine() " + IDKine );
		   else
		       bRet = true;
		}
	    catch( SQLiteException e) 
        {
	    	LogFileMgr.getInstance().logOut(TAG, e.getMessage() );
        }
		return bRet;
    }
    
    Context mContext;
}
