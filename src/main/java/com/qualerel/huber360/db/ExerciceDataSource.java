/*
 * Reads and writes exercise rows in TableExercice through the SQLite database obtained from
 * DataBaseHelper. It builds ExerciceStandardInfos or ExerciceLibreInfos objects according to the
 * Type column, and fills their names and target types from TableProtocole or TableProtocoleLibre.
 * When a session is not yet done, loading it replaces each stored level with the patient's latest
 * completed level from getCurrentLevelProtocole. A DateTime column holding anything but the text
 * "NULL" marks an exercise as done; the readers, SaveExerciceToDB and the history and progression
 * queries all share this rule. Those queries reach the patient through TableSeance and
 * TableProgramme.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.qualerel.huber360.R;
import com.qualerel.huber360.util.LogFileMgr;
import com.qualerel.huber360.util.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExerciceDataSource {

	public static final String TABLE              = "TableExercice";
	public static final String TABLE_TYPE1        = "TableExerciceTYPE1";
	public static final String TABLE_TYPE2        = "TableExerciceTYPE2";
	public static final String TABLE_PROTOCOLE    = "TableProtocole";
	
	public static final String COLUMN_ID          	        = "_id";
	public static final String COLUMN_ID_SEANCE    	        = "IDSeance";
	public static final String COLUMN_ID_PROTOCOLE 	        = "IDProtocole";
	public static final String COLUMN_POSITION    	        = "Position";
	public static final String COLUMN_DATETIME              = "DateTime";
	public static final String COLUMN_TIMESPAN		        = "TimeSpan";
	public static final String COLUMN_LEVEL				    = "Level";
	public static final String COLUMN_TYPE				    = "Type";
	public static final String COLUMN_NOM_COMPLET			= "NomComplet";
	public static final String COLUMN_NOM					= "Nom";
	public static final String COLUMN_COORD_PLATEAU         = "PlateauCoord";
	public static final String COLUMN_HIT_PLATEAU           = "NbHitsPlateau";
	public static final String COLUMN_FORCE_MOYENNE_GAUCHE  = "ForceMoyenneGauche";
	public static final String COLUMN_COORD_GAUCHE          = "PoigneeCoordGauche";
	public static final String COLUMN_HIT_GAUCHE            = "NbHitsGauche";
	public static final String COLUMN_FORCE_MOYENNE_DROITE  = "ForceMoyenneDroite";
	public static final String COLUMN_COORD_DROITE          = "PoigneeCoordDroite";
	public static final String COLUMN_HIT_DROITE            = "NbHitsDroite";
	public static final String COLUMN_HR          	  		= "FreqCardiaqueMoyenne";
	/**
	 * The constructor reads this column name from a string resource, and getAllExerciceSeance
	 * selects the TableProtocole column of that name into mNomCompletTrad, so the resource must
	 * name an existing column.
	 */
	public String 			   mColumnNomCompletTraduit;
	
	private DataBaseHelper		mDBHelper;
	Context						mContext;
	private static final String TAG = "ExerciceDataSource";
	
	public ExerciceDataSource(Context context)
	{
	    // Every query in this class goes through this shared helper's GetDatabase().
	    mDBHelper = DataBaseHelper.getInstance(context);
	    mContext = context;
	    mColumnNomCompletTraduit = mContext.getString(R.string.column_nom_complet_traduit);
	}
	
	// GESTION SEANCE
	// get tous les exercices d'une seance
    public ArrayList<ExerciceInfos> getAllExerciceSeance(SeanceExerciceInfos seance, long IDPatient)
    {
    	// Builds the list in two passes, standard exercises first and then free ones, and sorts
    	// the combined list at the end with ExerciceInfos.compareTo, so the order in which rows
    	// are appended does not matter.
    	ArrayList<ExerciceInfos> listExercices = new ArrayList<ExerciceInfos>();
    	
        ProtocoleDataSource protocoleDataSrc = new ProtocoleDataSource(mContext);
        EtapeDataSource etapeDataSrc = new EtapeDataSource(mContext);
        Cursor cursor;
    	// recuperer d'abord les instances de protocoles
    	String strQuery = "SELECT " + TABLE + "." + COLUMN_ID + "," + TABLE + "." + COLUMN_ID_PROTOCOLE 
    					  + "," + TABLE + "." + COLUMN_POSITION + "," + TABLE + "." + COLUMN_DATETIME
    					  + "," + TABLE_PROTOCOLE + "." + COLUMN_NOM_COMPLET  
    					  + "," + TABLE + "." + COLUMN_LEVEL 
    					  + "," + TABLE + "." + COLUMN_TYPE 
    					  + "," + TABLE_PROTOCOLE + "." + mColumnNomCompletTraduit
    					  + "," + TABLE_PROTOCOLE + "." + "TargetType";
    	// Implicit join: only exercise rows whose IDProtocole matches a TableProtocole _id appear,
    	// and the Type filter keeps free exercises, whose IDProtocole points into
    	// TableProtocoleLibre, out of this pass.
    	strQuery = strQuery + " FROM " + TABLE + "," + TABLE_PROTOCOLE;
    	// selectionner d'abord les instances de protocoles
    	strQuery = strQuery + " WHERE " + TABLE + "." + COLUMN_ID_PROTOCOLE + " = " + TABLE_PROTOCOLE + "." + COLUMN_ID
    			  + " AND " + TABLE + "." + COLUMN_TYPE + " = " + Integer.toString(ExerciceInfos.EXERCICE_TYPE_STANDARD)
    			  + " AND " + TABLE + "." + COLUMN_ID_SEANCE + " = " + Long.toString(seance.mID);
        cursor = mDBHelper.GetDatabase().rawQuery(strQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) 
        {
        	ExerciceStandardInfos exercice = new ExerciceStandardInfos();;
        	cursorToShortExerciceInfos(exercice, cursor);
        	exercice.mNomComplet = cursor.getString(cursor.getColumnIndex(COLUMN_NOM_COMPLET));
        	exercice.mNomCompletTrad = cursor.getString(cursor.getColumnIndex(mColumnNomCompletTraduit));
        	// TargetType is stored as the enum ordinal, so the integer indexes
        	// eTargetType.values(); a stored value outside the enum's range throws
        	// ArrayIndexOutOfBoundsException.
        	exercice.mTargetType = ProtocoleDataSource.eTargetType.values()[cursor.getInt(cursor.getColumnIndex("TargetType"))];
        	// Positionner le niveau sur le niveau courant dans la base si la séance n'est pas effectuée
        	if (seance.mDone == false)
        	{
        		// For a session still to do, the level comes from the patient's most recent done
        		// exercise of this protocol, not from the row itself.
        		exercice.mLevel = getCurrentLevelProtocole(exercice.mIDProtocole,IDPatient);
        		// calculer la durée totale du protocole au niveau suivant (plafonné à 5)
            	ProtocoleInfos protocole = protocoleDataSrc.getProtocol(exercice.mIDProtocole);
            	// Duration is taken from the next level's sub-protocols, capped at 5: current
            	// level 0 looks up "L1", level 3 looks up "L4", level 5 stays on "L5".
            	int level = (exercice.mLevel == 5) ? 5 : exercice.mLevel + 1;
            	ArrayList<ProtocoleInfos> subProtocoleList = protocoleDataSrc.getChildProtocol(protocole,"L" + level);
            	// Et additionner les durées
            	exercice.mTotalDuration = 0;
            	for (int i = 0 ; i < subProtocoleList.size() ; i++)
            	{
            		// Adds each child protocol's step duration; an empty child list leaves the
            		// total at 0.
            		exercice.mTotalDuration += subProtocoleList.get(i).mEtapeInfos.mTotalDuration;
            	}
        	}
        	else
        	// si la séance est faite, reprendre le niveau enregistré
        	{
        		// In this branch mTotalDuration is not computed and keeps its default of 0.
        		exercice.mLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_LEVEL));
        	}
        	exercice.mIDSeance = seance.mID;
	        listExercices.add(exercice);
	        cursor.moveToNext();
        }    
        cursor.close();
        
    	// recuperer maintenant les protocoles libre
    	strQuery = "SELECT " + TABLE + "." + COLUMN_ID + "," + TABLE + "." + COLUMN_ID_PROTOCOLE 
    					  + "," + TABLE + "." + COLUMN_POSITION + "," + TABLE + "." + COLUMN_DATETIME
    					  + "," + TABLE + "." + COLUMN_LEVEL 
    					  + "," + TABLE + "." + COLUMN_TYPE 
    					  + "," + "TableProtocoleLibre" + "." + COLUMN_NOM
    					  + "," + "TableProtocoleLibre" + "." + "TargetType";
    	// Same shape as the first query, but joined with TableProtocoleLibre, whose Nom column
    	// gives the name; no translated name is read in this pass.
    	strQuery = strQuery + " FROM " + TABLE + "," + "TableProtocoleLibre";
    	// selectionner les instances de protocoles libres
    	strQuery = strQuery + " WHERE " + TABLE + "." + COLUMN_ID_PROTOCOLE + " = " + "TableProtocoleLibre" + "." + COLUMN_ID
    			  + " AND " + TABLE + "." + COLUMN_TYPE + " = " + Integer.toString(ExerciceInfos.EXERCICE_TYPE_LIBRE)
    			  + " AND " + TABLE + "." + COLUMN_ID_SEANCE + " = " + Long.toString(seance.mID);
        cursor = mDBHelper.GetDatabase().rawQuery(strQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) 
        {
        	ExerciceLibreInfos exercice = new ExerciceLibreInfos();
        	cursorToShortExerciceInfos(exercice, cursor);
        	exercice.mNomComplet = cursor.getString(cursor.getColumnIndex(COLUMN_NOM));
        	exercice.mTargetType = ProtocoleDataSource.eTargetType.values()[cursor.getInt(cursor.getColumnIndex("TargetType"))];
        	exercice.mIDSeance = seance.mID;
	        
        	// chercher les étapes de l'exercice libre et additionner les durées
	        ArrayList<EtapeInfos> listEtape = etapeDataSrc.getAllEtapesExerciceLibre(exercice.mIDProtocole);
			exercice.mTotalDuration = 0;
	    	for (int i = 0 ; i < listEtape.size() ; i++)
	    	{
    			exercice.mTotalDuration += listEtape.get(i).mTotalDuration;
	    	}
        	listExercices.add(exercice);
	        cursor.moveToNext();
        }    
        cursor.close();
        // After sorting, done exercises come first ordered by date, followed by undone ones
        // ordered by position.
        Collections.sort(listExercices);
        return listExercices;
    }
    
    /**
     * Fills only the fields common to both session queries; level, names and duration are left to
     * the caller, and the cursor must contain _id, IDProtocole, Position and DateTime.
     */
    private void cursorToShortExerciceInfos(ExerciceInfos exercice, Cursor cursor) 
    {
    	exercice.mID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
    	exercice.mIDProtocole = cursor.getLong(cursor.getColumnIndex(COLUMN_ID_PROTOCOLE));
    	exercice.mPosition = cursor.getLong(cursor.getColumnIndex(COLUMN_POSITION));
		String strDateTime = cursor.getString(cursor.getColumnIndex(COLUMN_DATETIME));
    	// The text "NULL" marks an exercise not yet done; any other value is parsed as its
    	// completion date, so mDateTime stays unset for undone rows.
    	exercice.mDone = !(strDateTime.equals("NULL"));
		if (exercice.mDone)
		{
			exercice.mDateTime = StringHelper.ParseDateTime(strDateTime);
		}
    }
    
    // Sauvegarde dans la base de données   
    public boolean SaveExerciceToDB(ExerciceInfos exercice)
    {
    	// An ID of 0 means the object has no row yet, so a new row is inserted; any other ID
    	// updates that row.
    	if (exercice.mID == 0)
    	{
		    try
		    {
		    	// insertion dans la base de données
		        ContentValues values = new ContentValues();
		        values.put(COLUMN_ID_SEANCE, exercice.mIDSeance);
		        values.put(COLUMN_ID_PROTOCOLE, exercice.mIDProtocole);
		        values.put(COLUMN_POSITION, exercice.mPosition);
		        if (!exercice.mDone)
		        	values.put(COLUMN_DATETIME, "NULL");
		        else
		        	values.put(COLUMN_DATETIME, StringHelper.FormatDateTime(exercice.mDateTime));
		        // A new row starts with TimeSpan 0 and without the measurement columns, which only
		        // the update branch writes.
		        values.put(COLUMN_TIMESPAN, 0);
		        values.put(COLUMN_LEVEL, exercice.mLevel);
		        values.put(COLUMN_TYPE, exercice.getExerciceType());
			    // insertOrThrow returns the new row ID, which is stored back so that the next save
			    // of the same object takes the update branch.
			    exercice.mID = mDBHelper.GetDatabase().insertOrThrow(TABLE, null, values);
		    }
		    catch (SQLException e) {
		    	// On failure mID stays 0, so saving again attempts a new insert.
		    	LogFileMgr.getInstance().logOut(TAG, "SaveExerciceToDB insert " + e.getMessage());
		        return (false);
		    }
    	}
		else
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_POSITION, exercice.mPosition);
			// DateTime is written only once the exercise is done; saving an undone exercise leaves
			// the stored value, such as "NULL", as it is.
			if (exercice.mDone)
				values.put(COLUMN_DATETIME, StringHelper.FormatDateTime(exercice.mDateTime));
			values.put(COLUMN_TIMESPAN, exercice.mTimeSpan);
			values.put(COLUMN_LEVEL, exercice.mLevel);
	        values.put(COLUMN_TYPE, exercice.getExerciceType());
			values.put(COLUMN_FORCE_MOYENNE_GAUCHE, exercice.mLeftHandleAverageStrength);
			values.put(COLUMN_COORD_GAUCHE, exercice.mLeftHandleCoordination);
			values.put(COLUMN_HIT_GAUCHE, exercice.mLeftHandleNbHit);
			values.put(COLUMN_FORCE_MOYENNE_DROITE, exercice.mRightHandleAverageStrength);
			values.put(COLUMN_COORD_DROITE, exercice.mRightHandleCoordination);
			values.put(COLUMN_HIT_DROITE, exercice.mRightHandleNbHit);
			values.put(COLUMN_COORD_PLATEAU, exercice.mBoardCoordination);
			values.put(COLUMN_HIT_PLATEAU, exercice.mBoardNbHit);
			values.put(COLUMN_HR, exercice.mHeartRatePulse);
	    	
	    	// maj dans la base ; met à jour uniquement le courant ID
	        if (mDBHelper.GetDatabase().update(TABLE, values, COLUMN_ID + "=" + exercice.mID, null) == 0)
			{
				LogFileMgr.getInstance().logOut(TAG, "SaveExerciceToDB update exercice ID=" + exercice.mID);
		    	return (false);
			}
		}
    	return (true);
    }

    // Suppression d'un exercice de la table Exercice
    public boolean deleteExercice(ExerciceInfos exercice) 
    {
        // True when at least one row with this ID was removed, false when none matched.
        boolean bRet = (mDBHelper.GetDatabase().delete(TABLE, COLUMN_ID + "=" + exercice.mID, null) != 0);
        return (bRet);
    }
    
    /**
     * Full mapping that also reads the level and all handle, board and heart rate measurements;
     * every one of these columns must be in the cursor, as getExercice's query selects them.
     */
    private ExerciceInfos cursorToExerciceInfos(ExerciceInfos exercice, Cursor cursor) 
    {
    	exercice.mID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
    	exercice.mIDProtocole = cursor.getLong(cursor.getColumnIndex(COLUMN_ID_PROTOCOLE));
    	exercice.mPosition = cursor.getLong(cursor.getColumnIndex(COLUMN_POSITION));
		String strDateTime = cursor.getString(cursor.getColumnIndex(COLUMN_DATETIME));
    	exercice.mDone = !(strDateTime.equals("NULL"));
		if (exercice.mDone)
		{
			exercice.mDateTime = StringHelper.ParseDateTime(strDateTime);
		}
		exercice.mLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_LEVEL));
		exercice.mBoardCoordination = cursor.getLong(cursor.getColumnIndex(COLUMN_COORD_PLATEAU));
		exercice.mBoardNbHit = cursor.getLong(cursor.getColumnIndex(COLUMN_HIT_PLATEAU));
		exercice.mHeartRatePulse = cursor.getLong(cursor.getColumnIndex(COLUMN_HR));
		exercice.mLeftHandleAverageStrength = cursor.getLong(cursor.getColumnIndex(COLUMN_FORCE_MOYENNE_GAUCHE));
		exercice.mLeftHandleCoordination = cursor.getLong(cursor.getColumnIndex(COLUMN_COORD_GAUCHE));
		exercice.mLeftHandleNbHit = cursor.getLong(cursor.getColumnIndex(COLUMN_HIT_GAUCHE));
		exercice.mRightHandleAverageStrength = cursor.getLong(cursor.getColumnIndex(COLUMN_FORCE_MOYENNE_DROITE));
		exercice.mRightHandleCoordination = cursor.getLong(cursor.getColumnIndex(COLUMN_COORD_DROITE));
		exercice.mRightHandleNbHit = cursor.getLong(cursor.getColumnIndex(COLUMN_HIT_DROITE));
    	return (exercice);
	}

	public ExerciceInfos getExercice(long ID) 
    {
    	// Stays null when no row has the given ID, so callers receive null for an unknown ID.
    	ExerciceInfos exercice = null;
    	String strQuery = "SELECT " + TABLE + "." + COLUMN_ID 					    		  + "," 
    								+ TABLE + "." + COLUMN_ID_PROTOCOLE					  + ","
    								+ TABLE + "." + COLUMN_POSITION							  + "," 
    								+ TABLE + "." + COLUMN_DATETIME							  + ","
    								+ TABLE + "." + COLUMN_LEVEL							  + "," 
    								+ TABLE + "." + COLUMN_COORD_PLATEAU					  + ","
    								+ TABLE + "." + COLUMN_HIT_PLATEAU						  + "," 
    								+ TABLE + "." + COLUMN_FORCE_MOYENNE_GAUCHE				  + ","
    								+ TABLE + "." + COLUMN_COORD_GAUCHE						  + ","
    								+ TABLE + "." + COLUMN_HIT_GAUCHE						  + ","
    								+ TABLE + "." + COLUMN_FORCE_MOYENNE_DROITE				  + ","
    								+ TABLE + "." + COLUMN_COORD_DROITE						  + ","
    								+ TABLE + "." + COLUMN_HIT_DROITE						  + ","  
    								+ TABLE + "." + COLUMN_HR								  + "," 
    								+ TABLE + "." + COLUMN_TYPE; 
    					 strQuery = strQuery + " FROM " + TABLE;
    					 strQuery = strQuery + " WHERE " + TABLE + "." + COLUMN_ID + " = " + Long.toString(ID);
        Cursor cursor = mDBHelper.GetDatabase().rawQuery(strQuery, null);
        cursor.moveToFirst();
        // moveToFirst on an empty result leaves the cursor after the last row, so this check skips
        // the building step entirely.
        if (!cursor.isAfterLast()) 
        {
        	// tout type autre que standard est traité comme un exercice libre
        	if (cursor.getLong(cursor.getColumnIndex(COLUMN_TYPE)) == ExerciceInfos.EXERCICE_TYPE_STANDARD)
        	{
	        	exercice = new ExerciceStandardInfos();
	        	cursorToExerciceInfos(exercice, cursor);
	        	
	        	ProtocoleDataSource protocoleDataSource = new ProtocoleDataSource(mContext);
	        	// Names and target type are taken from the protocol row at read time rather than
	        	// from TableExercice.
	        	ProtocoleInfos protocole = protocoleDataSource.getProtocol(exercice.mIDProtocole);
	        	// récupération des noms et de la cible du protocole utilisé lors de cet exercice
	        	exercice.mNomComplet = protocole.mNomComplet;
	        	exercice.mNomCompletTrad = protocole.mNomCompletTrad;
	        	exercice.mTargetType = protocole.mTargetType;
        	}
        	else
        	{
        		exercice = new ExerciceLibreInfos();
        		cursorToExerciceInfos(exercice, cursor);
        		ProtocoleLibreDataSource protocoleLibreDataSource = new ProtocoleLibreDataSource(mContext);
        		ProtocoleLibreInfos protocole = protocoleLibreDataSource.getProtocole(exercice.mIDProtocole);
    			// For a free exercise only the translated name is filled, from the free protocol's
    			// mStrNom, and mNomComplet stays null.
    			exercice.mNomCompletTrad = protocole.mStrNom;
    			exercice.mTargetType = protocole.mTargetType;
        	}
        }    
        cursor.close();
        return (exercice);
    }
	
    /**
     * Removes every free exercise row that points at the given free protocol; standard rows with
     * the same numeric IDProtocole are kept because Type is part of the condition. Returns false
     * only when SQLite throws, so matching zero rows still gives true.
     */
    public boolean deleteAllInstancesProtocoleLibre(long IDProtocole)
    {
    	boolean bRet = true;
        try
        {
	        mDBHelper.GetDatabase().delete(TABLE, COLUMN_ID_PROTOCOLE + " = ?" + " AND " + COLUMN_TYPE + " = ?", new String[] {Long.toString(IDProtocole), Integer.toString(ExerciceInfos.EXERCICE_TYPE_LIBRE)});
        }
        catch(SQLiteException e){
            LogFileMgr.getInstance().logOut(TAG, e.getMessage());
            bRet = false;
        }
        return (bRet);
    }
    
    // retourne la liste des exercices effectués d'un protocole pour un patient donné
    // trié par ordre croissant de date
    public ArrayList<ExerciceInfos> getListExercicePatient(int ExerciceType, long IDProtocole, long IDPatient)
    {
    	// Joins TableSeance to TableProgramme through IDProgramme to filter by patient, then keeps
    	// only done rows of the requested type and protocol, ordered by the DateTime text
    	// ascending.
    	ArrayList<ExerciceInfos> listExercices = new ArrayList<ExerciceInfos>();
    	
        Cursor cursor;
    	String strQuery = "SELECT * FROM " + "TableProgramme" + " JOIN " + "TableSeance" + " ON " 
    					  + "TableSeance" + "." + "IDProgramme" + " = " + "TableProgramme" + "." + COLUMN_ID
    					  + " JOIN " + TABLE + " ON " 
		  				  + TABLE + "." + COLUMN_ID_SEANCE + " = " + "TableSeance" + "." + COLUMN_ID;
    	strQuery = strQuery + " WHERE " + "IDPatient" + " = " + Long.toString(IDPatient);
    	strQuery = strQuery + " AND " + TABLE + "." + COLUMN_ID_PROTOCOLE + " = " + Long.toString(IDProtocole);
    	strQuery = strQuery + " AND " + TABLE + "." + COLUMN_DATETIME + " <> 'NULL'";
    	strQuery = strQuery + " AND " + TABLE + "." + COLUMN_TYPE + " = "+ ExerciceType;
    	strQuery = strQuery + " ORDER BY " + TABLE + "." + COLUMN_DATETIME + " ASC";

        cursor = mDBHelper.GetDatabase().rawQuery(strQuery, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) 
        {
        	ExerciceStandardInfos exercice = new ExerciceStandardInfos();
        	cursorToExerciceInfos(exercice,cursor);
    		exercice.mLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_LEVEL));
	        listExercices.add(exercice);
	        cursor.moveToNext();
        }
        cursor.close();
        return (listExercices);
    }

    /**
     * Reads only the first row of the done standard exercises of this protocol for the patient,
     * sorted by DateTime descending, so it returns the most recent level.
     */
    public int getCurrentLevelProtocole(long IDProtocole, long IDPatient)
    {
    	// recupérer le niveau actuel du protocole donné
    	String strQuery = "SELECT " + TABLE + "." + COLUMN_DATETIME + "," + TABLE + "." + COLUMN_LEVEL + "," + TABLE + "." + COLUMN_ID + " FROM " + "TableProgramme" + " JOIN " + "TableSeance" + " ON " 
				  + "TableSeance" + "." + "IDProgramme" + " = " + "TableProgramme" + "." + COLUMN_ID
				  + " JOIN " + TABLE + " ON " 
 				  + TABLE + "." + COLUMN_ID_SEANCE + " = " + "TableSeance" + "." + COLUMN_ID;
    	strQuery = strQuery + " WHERE " + "IDPatient" + " = " + Long.toString(IDPatient);
    	strQuery = strQuery + " AND " + TABLE + "." + COLUMN_ID_PROTOCOLE + " = " + Long.toString(IDProtocole);
    	strQuery = strQuery + " AND " + TABLE + "." + COLUMN_DATETIME + " <> 'NULL'";
    	strQuery = strQuery + " AND " + TABLE + "." + COLUMN_TYPE + " = "+ ExerciceInfos.EXERCICE_TYPE_STANDARD;
    	strQuery = strQuery + " ORDER BY " + TABLE + "." + COLUMN_DATETIME + " DESC";
    	// Returned unchanged when the patient has no done exercise of this protocol.
    	int nCurrentLevel = 0;
        Cursor cursor = mDBHelper.GetDatabase().rawQuery(strQuery, null);
        cursor.moveToFirst();
    	if (!cursor.isAfterLast()) 
    	{
    		// ATTENTION
    		// Cas particulier
        	// regarder le DateTime du dernier exercice effectué. Si l'exercice n'a pas été
        	// fait le niveau est forcément à zero
        	String strDateTime = cursor.getString(cursor.getColumnIndex(COLUMN_DATETIME));
        	boolean bDone = !(strDateTime.equals("NULL"));
        	if (bDone)
        	{
        		nCurrentLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_LEVEL));
        	}
    	}
    	cursor.close();
    	return (nCurrentLevel);
    }

    /**
     * Pairs a protocol family's completion ratio with its cumulated TimeSpan seconds, as returned
     * by getProgressionProtocole.
     */
    public class ProgressionInfos
    {
    	public float mfPercent = 0;
    	public long mTotalSeconds = 0;
    	
    	public ProgressionInfos(float fPercent, long totalSeconds)
    	{
    		mfPercent = fPercent;
    		mTotalSeconds = totalSeconds;
    	}
    }
    
    // recupere la progression d'un protocole donné et le temps total cumulé
    // %protocole = sum(Levels)/Levels Totaux du protocole
    public ProgressionInfos getProgressionProtocole(String strProtocoleName,long IDPatient)
    {
    	// Maps each matching protocol ID to its latest done level.
    	Map<Long,Integer> protocoleMap = new HashMap<Long,Integer>();
    	long mTotalSeconds = 0;

    	// The join with TableProtocole gives access to the protocol names that the filters below
    	// test.
    	String strQuery = "SELECT " + TABLE + "." + COLUMN_DATETIME + "," + TABLE + "." + COLUMN_TIMESPAN + "," + TABLE + "." + COLUMN_LEVEL + "," + TABLE + "." + COLUMN_ID + "," + TABLE + "." + COLUMN_ID_PROTOCOLE + " FROM " + "TableProgramme" + " JOIN " + "TableSeance" + " ON " 
				  + "TableSeance" + "." + "IDProgramme" + " = " + "TableProgramme" + "." + COLUMN_ID
				  + " JOIN " + TABLE + " ON " 
  				  + TABLE + "." + COLUMN_ID_SEANCE + " = " + "TableSeance" + "." + COLUMN_ID
				  + " JOIN " + TABLE_PROTOCOLE + " ON " 
  				  + TABLE_PROTOCOLE + "." + COLUMN_ID + " = " + TABLE + "." + COLUMN_ID_PROTOCOLE;
    	strQuery = strQuery + " WHERE " + "IDPatient" + " = " + Long.toString(IDPatient);
    	// The name is bound as "%name%", so any protocol whose full name contains it matches; rows
    	// whose Nom is Left or Right are left out.
    	strQuery = strQuery + " AND " + TABLE_PROTOCOLE + "." + COLUMN_NOM_COMPLET + " LIKE ?";
    	strQuery = strQuery + " AND " + TABLE_PROTOCOLE + "." + COLUMN_NOM + " <> " + "'Left'";
    	strQuery = strQuery + " AND " + TABLE_PROTOCOLE + "." + COLUMN_NOM + " <> " + "'Right'";
    	strQuery = strQuery + " AND " + TABLE + "." + COLUMN_DATETIME + " <> 'NULL'";
    	strQuery = strQuery + " AND " + TABLE + "." + COLUMN_TYPE + " = "+ ExerciceInfos.EXERCICE_TYPE_STANDARD;
    	// Ascending date order makes later put calls overwrite earlier ones, so each map entry
    	// ends up holding the protocol's most recent level.
    	strQuery = strQuery + " ORDER BY " + TABLE + "." + COLUMN_DATETIME + " ASC";

        Cursor cursor = mDBHelper.GetDatabase().rawQuery(strQuery, new String[] {"%" + strProtocoleName + "%"});
        cursor.moveToFirst();
    	while (!cursor.isAfterLast()) 
    	{
    		String strDateTime = cursor.getString(cursor.getColumnIndex(COLUMN_DATETIME));
        	boolean bDone = !(strDateTime.equals("NULL"));
    		if (bDone)
    		{
	        	// Read with getInt and widened to long for use as the map key.
	        	long IDProtocole = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_PROTOCOLE));
	    		int nCurrentLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_LEVEL));
	    		protocoleMap.put(IDProtocole, nCurrentLevel);
	    		// TimeSpan is summed over every done row, not only over the latest row per
	    		// protocol.
	    		mTotalSeconds += cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESPAN));
    		}
    		cursor.moveToNext();
    	}    
       	cursor.close();
        // cumuler les levels
    	float fSomme = 0;
		for (Long key: protocoleMap.keySet()) 
		{
			int nValue = (int) protocoleMap.get(key);
			fSomme = fSomme + (float)nValue;
		}
		
		// The denominator is the level total that ProtocoleDataSource's static map holds under
		// exactly this strProtocoleName.
		float fTotalLevel = (float)ProtocoleDataSource.mTotalLevelsProtocoleMap.get(strProtocoleName);
		float fPercent = 0;
		if (fTotalLevel == 0)
		{
			fPercent = 0;
		}
		else
		{
			// Example: two protocols whose latest levels are 3 and 2, with a total of 10, give
			// 5/10 = 0.5, a fraction rather than a percentage.
			fPercent = fSomme/fTotalLevel;
		}
		return (new ProgressionInfos(fPercent,mTotalSeconds));
    }

    // get des niveaux de progression en pourcentage pour chaque protocole
    public void getProgressionTotale(long IDPatient, float[] arDatas, long[] arTime)
    {
    	// arDatas and arTime must each hold at least four elements; slots 0 to 3 are fixed to the
    	// four protocol families in this order, and every value comes from a separate call, so
    	// each family is queried twice.
    	arDatas[0] = getProgressionProtocole("FlexibilityAndMobility",IDPatient).mfPercent;
    	arTime[0] = getProgressionProtocole("FlexibilityAndMobility",IDPatient).mTotalSeconds;
    	arDatas[1] = getProgressionProtocole("DynamicReinforcement",IDPatient).mfPercent;
    	arTime[1] = getProgressionProtocole("DynamicReinforcement",IDPatient).mTotalSeconds;
    	arDatas[2] = getProgressionProtocole("PostureAndBalance",IDPatient).mfPercent;
    	arTime[2] = getProgressionProtocole("PostureAndBalance",IDPatient).mTotalSeconds;
    	arDatas[3] = getProgressionProtocole("Resistance",IDPatient).mfPercent;
    	arTime[3] = getProgressionProtocole("Resistance",IDPatient).mTotalSeconds;
    }
}
