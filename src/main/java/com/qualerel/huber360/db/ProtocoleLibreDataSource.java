/*
 * Reads and writes rows of the free-protocol table, each tied to a folder through IDRepertoire,
 * and converts between cursor rows and ProtocoleLibreInfos objects. Lookups either return an open
 * cursor that the caller must close, or walk a cursor through cursorToProtocoleLibreInfos into
 * objects and close it themselves. saveProtocoleLibre inserts when the object's id is 0 and
 * updates otherwise, writing the new row id back so that later saves update. Deletion removes the
 * protocol's steps through EtapeDataSource first, then the row, then its instances through
 * ExerciceDataSource, all on the database from the shared DataBaseHelper instance.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.qualerel.huber360.util.LogFileMgr;

import java.util.ArrayList;

public class ProtocoleLibreDataSource {
	   public static final String TABLE		= "TableProtocoleLibre";
	   
	   public static final String COLUMN_ID  	= "_id";
	   public static final String COLUMN_NOM 	= "Nom";
	   public static final String COLUMN_TARGET_TYPE = "TargetType";
	   public static final String COLUMN_CALIBRATE_STRENGTH = "CalibrateStrength";
	   public static final String COLUMN_ID_PATIENT = "IDPatient";
	   public static final String COLUMN_ID_REPERTOIRE = "IDRepertoire";
	   
	  // database fields
	  private String[] allColumns 		= { COLUMN_ID,   COLUMN_NOM,   COLUMN_TARGET_TYPE,   COLUMN_CALIBRATE_STRENGTH, COLUMN_ID_PATIENT, COLUMN_ID_REPERTOIRE};
	  /**
	   * Export projection: the same columns without IDRepertoire, so a cursor from
	   * getCursorExportProtocole cannot be passed to cursorToProtocoleLibreInfos, which reads that
	   * column.
	   */
	  private String[] exportColumns 	= { COLUMN_ID,   COLUMN_NOM,   COLUMN_TARGET_TYPE,   COLUMN_CALIBRATE_STRENGTH, COLUMN_ID_PATIENT};
	  
	  private static final String TAG = "ProtocoleLibreDataSource";
	  /**
	   * Kept so deleteProtocoleLibre can build the step and exercise data sources on the same
	   * context.
	   */
	  Context mContext;
	  private DataBaseHelper mDBHelper;

	  // Constructeur
	  public ProtocoleLibreDataSource(Context context) {
	    mContext = context;
		mDBHelper = DataBaseHelper.getInstance(context);
	}

	  /******************************************************************
	   * Retourne un curseur sur tous les protocoles libres
	   ******************************************************************/
	  public Cursor getAllExerciceLibre() {
		SQLiteDatabase db = mDBHelper.GetDatabase();
	    // No selection, so this covers every protocol of every folder; the caller owns the cursor
	    // and must close it.
	    Cursor cursor = db.query(TABLE, allColumns, null, null, null, null, null);
	    return cursor;
	  }
	  
	  /********************************************************************************************
	   * Retourne la liste des protocoles libres d'un répertoire
	   * @param repertoireID ID du répertoire
	   * @return liste des protocoles libres
	   ********************************************************************************************/
	  public ArrayList<ProtocoleLibreInfos> getListProtocolLibre(long repertoireID){
			ArrayList<ProtocoleLibreInfos> listProtocoles = new ArrayList<ProtocoleLibreInfos>();
			// The folder id is concatenated as a number; an unknown folder id yields an empty
			// list, never null.
			String strSel = COLUMN_ID_REPERTOIRE + " = " + repertoireID;
			Cursor cursor = mDBHelper.GetDatabase().query(TABLE, allColumns, strSel, null, null, null, null);
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				listProtocoles.add(cursorToProtocoleLibreInfos(cursor));
				cursor.moveToNext();
			}
			cursor.close();
			return listProtocoles;
	  }
	
	  /***********************************************************************
	   * Converti une ligne en protocole libre
	   * @param cursor
	   * @return protocole libre
	   ***********************************************************************/
	  public ProtocoleLibreInfos cursorToProtocoleLibreInfos(Cursor cursor) {
		  ProtocoleLibreInfos protocole = new ProtocoleLibreInfos();
		  protocole.mID			= cursor.getLong(cursor.getColumnIndex(ProtocoleLibreDataSource.COLUMN_ID));
		  protocole.mStrNom	= cursor.getString(cursor.getColumnIndex(ProtocoleLibreDataSource.COLUMN_NOM));
		  // The stored integer is used as an index into the enum's values() array, so it must lie
		  // between 0 and the number of constants minus one, or the array access throws.
		  protocole.mTargetType	= ProtocoleDataSource.eTargetType.values()[cursor.getInt(cursor.getColumnIndex(ProtocoleLibreDataSource.COLUMN_TARGET_TYPE))];
		  // saveProtocoleLibre stores this as 1 or 0; any nonzero value reads back as true.
		  protocole.mbCalibrateStrength	= cursor.getLong(cursor.getColumnIndex(ProtocoleLibreDataSource.COLUMN_CALIBRATE_STRENGTH)) != 0;
		  protocole.mIDRepertoire = cursor.getLong(cursor.getColumnIndex(ProtocoleLibreDataSource.COLUMN_ID_REPERTOIRE));
	    return protocole;
	  }
	  
	  /********************************************************************************************
	   * Retourne un protocole libre
	   * @param IDProtocole
	   * @return protocole libre, null si introuvable
	   *********************************************************************************************/
	  public ProtocoleLibreInfos getProtocole(long IDProtocole) {
		  ProtocoleLibreInfos protocole = null;
		  // _id is unique, so at most one row matches; the first row, if any, is converted, and an
		  // unknown id returns null.
		  String strSel = COLUMN_ID + " = " + IDProtocole;
			Cursor cursor = mDBHelper.GetDatabase().query(TABLE, allColumns, strSel, null, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()){
				protocole = cursorToProtocoleLibreInfos(cursor);
				cursor.moveToNext();
			}
			
			cursor.close();
			return protocole;
	  }
	  
	  /**
	   * Returns an open cursor on at most one row with the export columns; an unknown id gives an
	   * empty cursor, and the caller must close it.
	   */
	  public Cursor getCursorExportProtocole(long IDProtocole) {
			String strSel = COLUMN_ID + " = " + IDProtocole;
			SQLiteDatabase db = mDBHelper.GetDatabase();
			Cursor cursor = db.query(TABLE, exportColumns, strSel, null, null, null, null);
			return cursor;
		 }
	  
	  /********************************************************************************************
	   * Ajoute ou met à jour un protocole libre
	   * @param protocole
	   * @return
	   ********************************************************************************************/
	  public boolean saveProtocoleLibre(ProtocoleLibreInfos protocole) {
		  boolean bRet = true;
		  int nRet;
		  // An id of 0 marks an object not yet stored. For example, a new protocol with mID 0 is
		  // inserted and receives a row id such as 7, so saving the same object again takes the
		  // update branch.
		  if (protocole.mID == 0){
			  try{
				  ContentValues values = new ContentValues();
				  values.put(COLUMN_NOM, protocole.mStrNom);
				  values.put(COLUMN_TARGET_TYPE, protocole.mTargetType.mValue);
				  values.put(COLUMN_CALIBRATE_STRENGTH, protocole.mbCalibrateStrength ? 1 : 0);
				  values.put(COLUMN_ID_REPERTOIRE, protocole.mIDRepertoire);
				  
				  // insertOrThrow throws SQLException rather than returning -1, so on failure the
				  // assignment is skipped, mID keeps 0 and the method returns false.
				  protocole.mID= mDBHelper.GetDatabase().insertOrThrow(TABLE, null, values); 
			  }catch(SQLException e){ 
				  LogFileMgr.getInstance().logOut(TAG,  e.getMessage() );
				  bRet = false;
			  }
		  } else {
				  ContentValues values = new ContentValues();
				  values.put(COLUMN_NOM, protocole.mStrNom);
				  values.put(COLUMN_TARGET_TYPE, protocole.mTargetType.mValue);
				  values.put(COLUMN_CALIBRATE_STRENGTH, protocole.mbCalibrateStrength ? 1 : 0);
				  values.put(COLUMN_ID_REPERTOIRE, protocole.mIDRepertoire);
				  
				  // This branch has no try block, so an SQLException from the update reaches the
				  // caller; a return of 0 means no row has this id.
				  nRet = mDBHelper.GetDatabase().update(TABLE,values , COLUMN_ID + "=" + protocole.mID, null);
				  if (nRet == 0){
					  LogFileMgr.getInstance().logOut(TAG, "Update " + protocole.mStrNom + " " + protocole.mID);
					  bRet = false;
				  } 
		  }
		  return bRet;
	  }
	  
	  /********************************************************************************************
	   * Supprime un protocole libre, ses étapes et ses instances dans la table Exercice
	   * @param IDProtocoleLibre
	   * @return
	   *********************************************************************************************/
	  public boolean deleteProtocoleLibre(long IDProtocoleLibre) {
		  boolean bRet = true;
		  
		  // Supprime toutes les étapes
		  EtapeDataSource etapeDataSrc = new EtapeDataSource(mContext);
		  // Steps are removed first, each result ANDed into bRet, so one failed step makes the
		  // result false while the loop still tries the remaining steps.
		  ArrayList<EtapeInfos> etapeList = etapeDataSrc.getAllEtapesExerciceLibre(IDProtocoleLibre);
		  for (int i=0; i< etapeList.size(); i++){
			  bRet &= etapeDataSrc.deleteEtape(etapeList.get(i));
		  }
		  
		  // The protocol row is deleted even when a step deletion failed; 0 rows deleted means the
		  // id did not exist.
		  int nRet = mDBHelper.GetDatabase().delete(TABLE, COLUMN_ID + "=" + IDProtocoleLibre ,null);
		  if (nRet == 0){
			  LogFileMgr.getInstance().logOut(TAG,  "Erreur deleteProtocoleLibre ID=" + IDProtocoleLibre);
			  bRet = false;
		  }
		  
		  // Supprime de la table Exercice
		  ExerciceDataSource exerciceDataSource = new ExerciceDataSource(mContext);
		  // This call's outcome does not touch bRet, so the result reflects only the steps and the
		  // protocol row.
		  exerciceDataSource.deleteAllInstancesProtocoleLibre(IDProtocoleLibre);
		  
		  return bRet;
	  }
}
