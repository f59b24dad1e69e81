/*
 * Stores and loads patient questionnaires, each row holding a patient id, a date-time text and ten
 * integer answer scores, mapped to and from QuestionnaireInfos. The ten score columns sit together
 * in allColumns starting at INDEX_COLUMN_DORMIR, and both cursorToQuestionnaireInfos and
 * saveQuestionnaire rely on that position rather than on column names. Lookups either hand back an
 * open cursor for the caller to close, or build objects and close the cursor themselves.
 * saveQuestionnaire inserts when the id is 0 and updates otherwise, and deleteQuestionnaire
 * removes one row by id.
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

import java.util.ArrayList;

public class QuestionnaireDataSource {

	// Database table
	public static final String TABLE = "TableQuestionnaire";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_ID_PATIENT = "IDPatient";
	public static final String COLUMN_DATETIME = "DateTime";
	public static final String COLUMN_QUESTION_DORMIR = "QuestionDormir";
	public static final String COLUMN_QUESTION_REVEIL = "QuestionReveil";
	public static final String COLUMN_QUESTION_TRAVAIL = "QuestionTravail";
	public static final String COLUMN_QUESTION_STRESS = "QuestionStress";
	public static final String COLUMN_QUESTION_EXERCICE = "QuestionExercice";
	public static final String COLUMN_QUESTION_BOIRE = "QuestionBoire";
	public static final String COLUMN_QUESTION_FUMER = "QuestionFumer";
	public static final String COLUMN_QUESTION_ALIMENTATION = "QuestionAlimentation";
	public static final String COLUMN_QUESTION_LIMITE = "QuestionLimite";
	public static final String COLUMN_QUESTION_SANTE = "QuestionSante";

	
	// database fields
	private String[] allColumns = { COLUMN_ID,
								    COLUMN_ID_PATIENT,
									COLUMN_DATETIME,
									COLUMN_QUESTION_DORMIR,
									COLUMN_QUESTION_REVEIL,
									COLUMN_QUESTION_TRAVAIL,
									COLUMN_QUESTION_STRESS,
									COLUMN_QUESTION_EXERCICE,
									COLUMN_QUESTION_BOIRE,
									COLUMN_QUESTION_FUMER,
									COLUMN_QUESTION_ALIMENTATION,
									COLUMN_QUESTION_LIMITE,
									COLUMN_QUESTION_SANTE
								   };
	/**
	 * Position of QuestionDormir in allColumns. With NB_SCORES at 10, indices 3 to 12 cover
	 * QuestionDormir through QuestionSante, and 3 + 10 equals the array length of 13, so the
	 * scores end exactly at the last column.
	 */
	private static final int INDEX_COLUMN_DORMIR  = 3;			   	   
								    
	private DataBaseHelper mDBHelper;
	private static final String TAG = "QuestionnaireDataSource";

	/***************************************************************************************************************************
	 * Constructeur
	 * 
	 * @param context
	 **************************************************************************************************************************/
	public QuestionnaireDataSource(Context context) {
		mDBHelper = DataBaseHelper.getInstance(context);
	}

	/*****************************************************************************************************************
	 * Récupère tous les questionnaires d'un patient
	 * 
	 * @param IDPatient
	 *            = Identifiant du patient
	 * @return Liste des questionnaires
	 *******************************************************************************************************************/
	public Cursor getAllQuestionnairesPatient(long IDPatient) {		 
		 // Returns every questionnaire of the patient in the order SQLite yields them; the caller
		 // must close the cursor.
		 String strSel = COLUMN_ID_PATIENT + " = " + IDPatient;
		 SQLiteDatabase db = mDBHelper.GetDatabase();
		 Cursor cursor = db.query(TABLE, allColumns, strSel, null, null, null, null);
		
		 return cursor;
	}

	/****************************************************************************************************************************
	 * Récupère le questionnaire d'une séance
	 * 
	 * @param IDSeance
	 * @return
	 ****************************************************************************************************************************/
	public QuestionnaireInfos getQuestionnaire(long IDSeance) {
		// The passed value is matched against the table's own _id column; when no row matches,
		// null is returned.
		String strSel = COLUMN_ID + " = " + IDSeance;
		SQLiteDatabase db = mDBHelper.GetDatabase();
		
		Cursor cursor = db.query(TABLE, allColumns, strSel, null, null, null, null);
		QuestionnaireInfos quest = null;
		
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			quest = cursorToQuestionnaireInfos(cursor);
		}
		cursor.close();
		return quest;
	}

	/********************************************************************************************************************************
	 * Converti un curseur en informations du questionnaire
	 * 
	 * @param cursor
	 * @return
	 *********************************************************************************************************************************/
	private QuestionnaireInfos cursorToQuestionnaireInfos(Cursor cursor) {
		QuestionnaireInfos questInfos = new QuestionnaireInfos();
		questInfos.mID 			= cursor.getLong(cursor.getColumnIndex(QuestionnaireDataSource.COLUMN_ID));
		questInfos.mIDPatient 	= cursor.getLong(cursor.getColumnIndex(QuestionnaireDataSource.COLUMN_ID_PATIENT));

		String strDateTime 	= cursor.getString(cursor.getColumnIndex(QuestionnaireDataSource.COLUMN_DATETIME));
		// The date is stored as text written by StringHelper.FormatDateTime in saveQuestionnaire
		// and parsed back here, so the two formats must stay in step.
		questInfos.mDateTime 	= StringHelper.ParseDateTime(strDateTime);
											
		for ( int i=0; i< QuestionnaireInfos.NB_SCORES; i++){
			// Scores are read by position, not by name, which holds only for cursors projected
			// with allColumns in its order. For i = 0 this reads column 3, QuestionDormir; for i =
			// 9 it reads column 12, QuestionSante.
			questInfos.marScore[i] = cursor.getInt(INDEX_COLUMN_DORMIR + i);
		}   
		
		return questInfos;
	}

	/***************************************************************************************************************************************
	 * Sauvegarde le questionnaire
	 * 
	 * @param questInfos
	 * @return
	 ****************************************************************************************************************************************/
	public boolean saveQuestionnaire(QuestionnaireInfos questInfos) {
		boolean bRet = true;
		ContentValues values = new ContentValues();
		
		values.put(COLUMN_ID_PATIENT, questInfos.mIDPatient);
		values.put(COLUMN_DATETIME, 	StringHelper.FormatDateTime(questInfos.mDateTime));
		
		for ( int i=0; i< QuestionnaireInfos.NB_SCORES; i++){
			// Column names come from allColumns at the same offsets used when reading, so
			// marScore[i] is written to and read from the same column.
			values.put(allColumns[INDEX_COLUMN_DORMIR + i], questInfos.marScore[i]);
		}   

		// An mID of 0 means a new questionnaire; the generated row id is stored into the object,
		// so the next save updates that row.
		if (questInfos.mID == 0) {
			try {
				questInfos.mID = mDBHelper.GetDatabase().insertOrThrow(TABLE, null, values);
				// A returned id of -1 is also treated as a failed insert and is logged.
				if ( questInfos.mID ==  -1){
					LogFileMgr.getInstance().logOut(TAG, "saveQuestionnaire() Ajout");
					bRet = false;
				}
			} catch (SQLException e) { 
				LogFileMgr.getInstance().logOut(TAG, e.getMessage());
				bRet = false;
			}
		} else {
			// _id is set to its current value, so the key stays the same.
			values.put(COLUMN_ID, questInfos.mID);
			try {
				int nRet = mDBHelper.GetDatabase().update(TABLE,
						values,
						COLUMN_ID + "=" + questInfos.mID,
						null);
				// 0 rows updated means no row has this id; this is logged and returned as false.
				if (nRet == 0) { 
					LogFileMgr.getInstance().logOut(TAG, "SavePatient() Update " + questInfos.mID);
					bRet = false;
				}
			} 
 catch	(SQLiteException e) { 
				LogFileMgr.getInstance().logOut(TAG, e.getMessage());
				bRet = false;
			}
		} // else
		return bRet;
	} // saveQuestionnaire()

	/**************************************************************************************************************************
	 * Supprime un questionnaire
	 * @param IDQuestionnaire
	 * @return
	 ***************************************************************************************************************************/
	public boolean deleteQuestionnaire(long IDQuestionnaire) {
		// Starts false, so both a missing row and a caught SQLiteException return false; only
		// deleting at least one row returns true.
		boolean bRet = false;
		int nRet;
		try {
			SQLiteDatabase db = mDBHelper.GetDatabase();
			nRet = db.delete(TABLE, COLUMN_ID + "=" + IDQuestionnaire, null);
			if (nRet == 0) { 				
				LogFileMgr.getInstance().logOut(TAG,  "delete Questionnaire ID=" + IDQuestionnaire);
			} else {
				bRet = true;
			}
		} catch (SQLiteException e) { 
			LogFileMgr.getInstance().logOut(TAG, e.getMessage());
		}
		return bRet;
	} // deleteQuestionnaire(

	/**************************************************************************************************************************
	 * Retourne la liste des questionnaires pour un patient
	 * @param IDPatient
	 * @return
	 ***************************************************************************************************************************/
	public ArrayList<QuestionnaireInfos> getListQuestionnairesPatient(long IDPatient){
		ArrayList<QuestionnaireInfos> listQuests = new ArrayList<QuestionnaireInfos>();
		// Reuses the patient cursor and closes it after the loop; an empty result yields an empty
		// list.
		Cursor cursor = getAllQuestionnairesPatient(IDPatient);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()){
			listQuests.add(cursorToQuestionnaireInfos(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return listQuests;
	}

} // QuestionnaireDataSource
