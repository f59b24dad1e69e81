/*
 * Manages the folders that group free protocols, each row holding only an id and a name, and maps
 * rows to RepertoireProtocoleLibreInfos. Two lookups make sure a folder exists: one returns the
 * first stored folder or creates a default one, the other finds or creates the folder with the
 * fixed download name, and both insert through saveRepertoire. saveRepertoire inserts when the id
 * is 0 and otherwise updates the name. Deleting a folder first deletes each of its protocols
 * through ProtocoleLibreDataSource, which also removes their steps and instances, and only then
 * deletes the folder row.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.qualerel.huber360.util.LogFileMgr;

import java.util.ArrayList;

public class RepertoireProtocoleLibreDataSource {
	   public static final String TABLE		= "TableRepertoireProtocoleLibre";
	   
	   public static final String COLUMN_ID  	= "_id";
	   public static final String COLUMN_NOM 	= "Nom";
	   /**
	    * Name given to the folder that getFirstRepertoireAvailable creates when the table is
	    * empty.
	    */
	   public static final String DEFAULT_REPERTOIRE_NAME = "My Files - Mes Fichiers";
	   /**
	    * Exact name that getDownloadRepertoire searches for and creates if it is absent.
	    */
	   public static final String DOWNLOAD_REPERTOIRE_NAME = "Download";
	   
	  // database fields
	  private String[] allColumns 		= { COLUMN_ID,   COLUMN_NOM};

	  
	  private static final String TAG = "RepertoireProtocoleLibreDataSource";
	  /**
	   * Kept to build the ProtocoleLibreDataSource used by deleteRepertoire.
	   */
	  Context mContext;
	  private DataBaseHelper mDBHelper;

	  // Constructeur
	  public RepertoireProtocoleLibreDataSource(Context context) {
	    mContext = context;
		mDBHelper = DataBaseHelper.getInstance(context);
	}

	  /******************************************************************
	   * Retourne un curseur sur tous les répertoires
	   ******************************************************************/
	  public Cursor getAllRepertoire() {
		SQLiteDatabase db = mDBHelper.GetDatabase();
	    // Returns every folder; the caller must close the cursor.
	    Cursor cursor = db.query(TABLE, allColumns, null, null, null, null, null);
	    return cursor;
	  }
	  
	  /********************************************************************************************
	   * Retourne la liste des répertoires de protocoles libres
	   * @return liste des répertoires
	   ********************************************************************************************/
	  public ArrayList<RepertoireProtocoleLibreInfos> getListRepertoire(){
			ArrayList<RepertoireProtocoleLibreInfos> listRepertoires = new ArrayList<RepertoireProtocoleLibreInfos>();
			// An empty table yields an empty list.
			Cursor cursor = getAllRepertoire();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()){
				listRepertoires.add(cursorToRepertoireProtocoleLibreInfos(cursor));
				cursor.moveToNext();
			}
			cursor.close();
			return listRepertoires;
	  }
	
	  /***********************************************************************
	   * Converti une ligne en répertoire
	   * @param cursor
	   * @return répertoire
	   ***********************************************************************/
	  public RepertoireProtocoleLibreInfos cursorToRepertoireProtocoleLibreInfos(Cursor cursor) {
		  RepertoireProtocoleLibreInfos rep = new RepertoireProtocoleLibreInfos();
		  rep.mID				= cursor.getLong(cursor.getColumnIndex(RepertoireProtocoleLibreDataSource.COLUMN_ID));
		  rep.mStrNom			= cursor.getString(cursor.getColumnIndex(RepertoireProtocoleLibreDataSource.COLUMN_NOM));
	      return rep;
	  }
	  
	
	  
	  /********************************************************************************************
	   * Ajoute ou met à jour un répertoire
	   * @param rep
	   * @return
	   ********************************************************************************************/
	  public boolean saveRepertoire(RepertoireProtocoleLibreInfos rep) {
		  boolean bRet = true;
		  int nRet;
		  // An id of 0 marks an unsaved folder; the generated row id is written back into rep.mID,
		  // so callers holding rep see the new id.
		  if (rep.mID == 0){ 
			  try{
				  ContentValues values = new ContentValues();
				  values.put(COLUMN_NOM, rep.mStrNom);
				  // On SQLException the assignment never happens, so mID stays 0 and the method
				  // returns false.
				  rep.mID = mDBHelper.GetDatabase().insertOrThrow(TABLE, null, values); 
			  }catch(SQLException e){ 
				  LogFileMgr.getInstance().logOut(TAG,  e.getMessage() );
				  bRet = false;
			  }
		  } else {
			  ContentValues values = new ContentValues();
			  values.put(COLUMN_NOM, rep.mStrNom); 
			  // This branch has no try block; a return of 0 means no row has this id.
			  nRet = mDBHelper.GetDatabase().update(TABLE,values , COLUMN_ID + "=" + rep.mID, null);
			  if (nRet == 0){
				  LogFileMgr.getInstance().logOut(TAG, "Update " + rep.mStrNom);
				  bRet = false;
			  } 
		  }
		  return bRet;
	  }
	  
	
	  /****************************************************************************************
	   * getFirstRepertoireAvailable. Retourne le premier répertoire disponible. Le crée si aucun n'existe
	   * @return
	   */
	  public RepertoireProtocoleLibreInfos getFirstRepertoireAvailable() {
		  // The query has no ORDER BY, so the folder returned is whichever row SQLite yields
		  // first.
		  Cursor cursor = getAllRepertoire();
		  RepertoireProtocoleLibreInfos rep;
		  cursor.moveToFirst();
		  if (!cursor.isAfterLast()){
			  rep = cursorToRepertoireProtocoleLibreInfos(cursor);
			  cursor.close();
		  } else {
			  // Ajout d'un répertoire par défaut
			  cursor.close();
			  rep = new RepertoireProtocoleLibreInfos();
			  rep.mStrNom = DEFAULT_REPERTOIRE_NAME;
			  // The boolean result is not checked: if the insert fails, the returned folder still
			  // carries mID 0 and the default name.
			  saveRepertoire(rep);
		  }
		  return rep;
	  }
	  
	  /****************************************************************************************
	   * getDownloadRepertoire. Retourne le répertoire de téléchargement. Le crée s'il n'existe pas
	   * @return
	   */
	  public RepertoireProtocoleLibreInfos getDownloadRepertoire() {
		  SQLiteDatabase db = mDBHelper.GetDatabase();
		  // Matches the name exactly; if several folders share it, the first row returned is used.
		  Cursor cursor = db.query(TABLE, allColumns, COLUMN_NOM + "='"+ DOWNLOAD_REPERTOIRE_NAME + "'", null, null, null, null);
		  RepertoireProtocoleLibreInfos rep;
		  cursor.moveToFirst();
		  if (!cursor.isAfterLast()){
			  rep = cursorToRepertoireProtocoleLibreInfos(cursor);
			  cursor.close();
		  } else {
			  // Ajout du répertoire de téléchargement
			  cursor.close();
			  rep = new RepertoireProtocoleLibreInfos();
			  rep.mStrNom = DOWNLOAD_REPERTOIRE_NAME;
			  // As in getFirstRepertoireAvailable, a failed insert leaves mID at 0 on the returned
			  // object.
			  saveRepertoire(rep);
		  }
		  return rep;
	  }
	  
	  /********************************************************************************************
	   *  Supprime un répertoire
	   * @param repertoireID
	   * @return
	   */
	  public boolean deleteRepertoire (long repertoireID) {
		  boolean bRet = false;
		  int nRet;
		  try{
			  
			  // Suppression des protocoles du répertoire
			  ProtocoleLibreDataSource protocoleLibreDataSrc = new ProtocoleLibreDataSource(mContext);
			  // Each protocol of the folder is removed, with its steps and exercise instances,
			  // before the folder row.
			  ArrayList<ProtocoleLibreInfos> list = protocoleLibreDataSrc.getListProtocolLibre(repertoireID);
			  for(ProtocoleLibreInfos protocole: list){
				  // The first protocol that fails to delete stops the method with false, leaving
				  // the remaining protocols and the folder row in place.
				  if(!protocoleLibreDataSrc.deleteProtocoleLibre(protocole.mID))
					  return false;	  
			  }
			  
			  // Suppression du répertoire
			  SQLiteDatabase db = mDBHelper.GetDatabase();
			  // Only deleting at least one row sets bRet to true; an unknown id is logged and
			  // returns false.
			  nRet = db.delete(TABLE, COLUMN_ID + "=" + repertoireID ,null);
			  
			  if (nRet == 0){ 
				  LogFileMgr.getInstance().logOut(TAG,  "delete repertoire ID=" + repertoireID);
			  } else {
				  bRet = true;
			  }
		  }catch (SQLiteException e){ 
			  // An SQLiteException from any step, including the protocol deletions, is logged and
			  // the method returns false.
			  LogFileMgr.getInstance().logOut(TAG, e.getMessage());
		  }
		  return bRet;
	  }

}
