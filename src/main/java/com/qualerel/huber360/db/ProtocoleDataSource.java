/*
 * Reads protocol rows from a table arranged as a tree of intervals: each row has Left, Right and
 * Depth, and its children have a Left inside the parent's Left..Right range. The constructor picks
 * the localized name columns from string resources. cursorToProtocol turns a row into a
 * ProtocoleInfos, filling its step data, its optional board target and trajectory, the instruction
 * text resolved from resources, and the computed duration. Lookups by full name, by ID and by
 * parent all go through that mapping, while getProtocoleIDByName reads only the ID.
 */
package com.qualerel.huber360.db;

import android.content.Context;
import android.database.Cursor;

import com.qualerel.huber360.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProtocoleDataSource  {

	public static final String TABLE = "TableProtocole";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NOM = "Nom";
	public static final String COLUMN_NOM_COMPLET = "NomComplet";

	public static final String COLUMN_DEPTH = "Depth";
	public static final String COLUMN_LEFT = "Left";
	public static final String COLUMN_RIGHT = "Right";
	private static final String COLUMN_NOM_FR = "Nom_fr_FR";
	private static final String COLUMN_NOM_COMPLET_FR = "NomComplet_fr_FR";
	public static final String COLUMN_ACTION_DURATION = "ActionDuration";
	public static final String COLUMN_ACTION_PICTURE = "ActionPicture";
	public static final String COLUMN_BREAK_DURATION = "BreakDuration";
	public static final String COLUMN_WAIT_DURATION = "WaitDuration";
	public static final String COLUMN_NB_SERIE = "NbSerie";
	public static final String COLUMN_NB_REPETITION = "NbRepetition";
	public static final String COLUMN_BOARD_TARGET_TYPE = "BoardTargetType";
	public static final String COLUMN_TRAJECTORY_TYPE = "TrajectoryType";
	public static final String COLUMN_TARGET_TYPE = "TargetType";
	public static final String COLUMN_INSTRUCTION = "Instruction";
	public static final String COLUMN_HANDLE_TARGET_SIZE = "HandleTargetSize";
	public static final String COLUMN_HANDLE_STRENGTH_RATIO = "HandleStrengthRatio";
	public static final String COLUMN_HANDLE_LEFT = "HandleLeft";
	public static final String COLUMN_HANDLE_RIGHT = "HandleRight";
    
	/**
	 * Slots in allColumns that the constructor overwrites with the localized name columns.
	 */
	private static final int INDEX_COLUMN_NOM_TRADUIT = 6;
	private static final int INDEX_COLUMN_NOM_COMPLET_TRADUIT = 7;
	
    private DataBaseHelper mDBHelper;
    Context mContext;
   
   private String[] allColumns = { COLUMN_ID,COLUMN_NOM,COLUMN_NOM_COMPLET,COLUMN_DEPTH, 
    	COLUMN_LEFT, COLUMN_RIGHT, COLUMN_NOM_FR,COLUMN_NOM_COMPLET_FR,COLUMN_ACTION_PICTURE,
    	COLUMN_ACTION_DURATION,COLUMN_BREAK_DURATION,COLUMN_WAIT_DURATION,
    	COLUMN_NB_SERIE,COLUMN_NB_REPETITION};
   
    /**
     * Default localized column names, replaced in the constructor by names read from string
     * resources.
     */
    public String mColumnNomTraduit = new String(COLUMN_NOM_FR);
    public String mColumnNomCompletTraduit = new String(COLUMN_NOM_COMPLET_FR);

	public static final String NOM_POSTURE_EQUILIBRE = "PostureAndBalance";
	public static final String NOM_SOUPLESSE_MOBILITE = "FlexibilityAndMobility";
	public static final String NOM_RESISTANCE = "Resistance";
	public static final String NOM_RENFORCEMENT_DYNAMIQUE = "DynamicReinforcement";
	public static final String NOM_MAN = "Man";
	public static final String NOM_WOMAN = "Woman";
	
	/**
	 * Total level count for each top-level category, keyed by the category names above and filled
	 * by an instance initializer of an anonymous HashMap subclass.
	 */
	public static final Map<String,Integer> mTotalLevelsProtocoleMap = new HashMap<String,Integer>()
	{
		{
			put(NOM_SOUPLESSE_MOBILITE, 60);
			put(NOM_RENFORCEMENT_DYNAMIQUE, 60);
			put(NOM_POSTURE_EQUILIBRE, 30);
			put(NOM_RESISTANCE, 30);
		}
	};
	
	// Liste des types de protocole
	
	public static final String PROTOCOL_NOM_RESISTANCE_ACTIVESHEATING = "ActiveSheathing";
	public static final String PROTOCOL_NOM_RESISTANCE_BRISKWALKING = "BriskWalking";
	public static final String PROTOCOL_NOM_RESISTANCE_SURF = "Surf";
	public static final String PROTOCOL_NOM_RESISTANCE_SQUAT = "Squat";
	public static final String PROTOCOL_NOM_RESISTANCE_STEPPER = "Stepper";
	public static final String PROTOCOL_NOM_RESISTANCE_FATBURNING = "FatBurning";
	
	// Type d'object de board1 a teste (Handle ou Board)
	public enum eTargetType
	{
		/**
		 * cursorToProtocol picks a constant by using the stored TargetType as an index into
		 * values(), so each mValue must keep matching its declaration position; a stored value
		 * outside 0..2 throws ArrayIndexOutOfBoundsException there.
		 */
		eTargetType_NULL(0),
		eTargetType_Handle(1),
		eTargetType_Board(2);
		
		public final int mValue;
		private eTargetType(int value) { 
	         mValue = value; 
	    } 
	};
	
    /**
     * The name columns read depend on the string resources selected for the current configuration,
     * and they replace slots 6 and 7 of allColumns.
     */
    public ProtocoleDataSource(Context context) {
    	mContext = context;
    	mDBHelper = DataBaseHelper.getInstance(context);
        mColumnNomTraduit = context.getString(R.string.column_nom_traduit);
        mColumnNomCompletTraduit = context.getString(R.string.column_nom_complet_traduit);
        allColumns[INDEX_COLUMN_NOM_TRADUIT] = mColumnNomTraduit;
        allColumns[INDEX_COLUMN_NOM_COMPLET_TRADUIT] = mColumnNomCompletTraduit;
      
    }

    /**
     * Columns are found by name, and every query here passes a null projection, so all table
     * columns are present, including those that getFromCursor reads for the board target and
     * trajectory.
     */
    private ProtocoleInfos cursorToProtocol(Cursor cursor)
    {
		ProtocoleInfos protocole = new ProtocoleInfos();
		
		protocole.mID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
		protocole.mNom = cursor.getString(cursor.getColumnIndex(COLUMN_NOM));
		protocole.mNomComplet = cursor.getString(cursor.getColumnIndex(COLUMN_NOM_COMPLET));
		protocole.mDepth = cursor.getLong(cursor.getColumnIndex(COLUMN_DEPTH));
		protocole.mLeft = cursor.getLong(cursor.getColumnIndex(COLUMN_LEFT));
		protocole.mRight = cursor.getLong(cursor.getColumnIndex(COLUMN_RIGHT));
		protocole.mNomTrad =  cursor.getString(cursor.getColumnIndex(mColumnNomTraduit));
		protocole.mNomCompletTrad =  cursor.getString(cursor.getColumnIndex(mColumnNomCompletTraduit));
		protocole.mEtapeInfos.mActionPicture =  cursor.getString(cursor.getColumnIndex(COLUMN_ACTION_PICTURE));
		protocole.mTargetType = eTargetType.values()[cursor.getInt(cursor.getColumnIndex(COLUMN_TARGET_TYPE))];
		protocole.mEtapeInfos.mStrInstruction = getInstruction(cursor.getInt(cursor.getColumnIndex(COLUMN_INSTRUCTION)));
		protocole.mEtapeInfos.mActionDuration = cursor.getLong(cursor.getColumnIndex(COLUMN_ACTION_DURATION)); 
		protocole.mEtapeInfos.mBreakDuration = cursor.getLong(cursor.getColumnIndex(COLUMN_BREAK_DURATION));
		protocole.mEtapeInfos.mWaitDuration = cursor.getLong(cursor.getColumnIndex(COLUMN_WAIT_DURATION));
		protocole.mEtapeInfos.mNbSerie = cursor.getLong(cursor.getColumnIndex(COLUMN_NB_SERIE));
		protocole.mEtapeInfos.mNbRepetition = cursor.getLong(cursor.getColumnIndex(COLUMN_NB_REPETITION));
		protocole.mEtapeInfos.mHandleTargetSize = cursor.getLong(cursor.getColumnIndex(COLUMN_HANDLE_TARGET_SIZE));
		protocole.mEtapeInfos.mHandleStrengthRatio = cursor.getLong(cursor.getColumnIndex(COLUMN_HANDLE_STRENGTH_RATIO));
		protocole.mEtapeInfos.mHandleLeft = cursor.getLong(cursor.getColumnIndex(COLUMN_HANDLE_LEFT));
		protocole.mEtapeInfos.mHandleRight = cursor.getLong(cursor.getColumnIndex(COLUMN_HANDLE_RIGHT));
		
		protocole.mEtapeInfos.mnTypeBoardTarget = cursor.getInt(cursor.getColumnIndex(COLUMN_BOARD_TARGET_TYPE));
		// The board target is set up from its type before getFromCursor reads its own fields from
		// the same row; with TARGET_NULL, neither call is made.
		if(protocole.mEtapeInfos.mnTypeBoardTarget != BoardTargetStdInfos.TARGET_NULL)
		{	
			protocole.mEtapeInfos.setBoardTarget(protocole.mEtapeInfos.mnTypeBoardTarget);
			protocole.mEtapeInfos.mCurrentBoardTarget.getFromCursor(cursor);
		}
		
		protocole.mEtapeInfos.mnTypeTrajectory = cursor.getInt(cursor.getColumnIndex(COLUMN_TRAJECTORY_TYPE));
		// Same pattern as the board target: setTrajectory comes first, then the trajectory reads
		// its fields from the row, and both are skipped for TRAJECTORY_NULL.
		if(protocole.mEtapeInfos.mnTypeTrajectory != TrajectoryStdInfos.TRAJECTORY_NULL)
		{	
			protocole.mEtapeInfos.setTrajectory(protocole.mEtapeInfos.mnTypeTrajectory);
			protocole.mEtapeInfos.mCurrentTrajectory.getFromCursor(cursor);
		}

		// Called last, once every field read above has been set.
		protocole.mEtapeInfos.computeDuration();
		
		return protocole;
    }

    /**
     * The full name is the sex prefix, a dot and the protocol name; for example, a woman and
     * "Squat" give "Woman.Squat". When several rows match, the loop keeps the last one, and the
     * method returns null when none match.
     */
    public ProtocoleInfos getProtocol(boolean bSexeFemme, String strProtocolNom)
    {
		ProtocoleInfos protocole = null;
    	String strSel;
    	strSel = COLUMN_NOM_COMPLET + " = ?";
    	String strNomComplet = (bSexeFemme?NOM_WOMAN:NOM_MAN) + "." + strProtocolNom;
    	
		Cursor cursor = mDBHelper.GetDatabase().query(TABLE, null, strSel, new String[]{strNomComplet}, null, null, null);

	    cursor.moveToFirst();
	    while (!cursor.isAfterLast())
	    {
	    	protocole = cursorToProtocol(cursor);
	    	cursor.moveToNext();
	    }
	    
	    cursor.close();

	    return protocole;
    }
    
	/**
	 * Maps only the first matching row, and returns null when no row has this ID.
	 */
	public ProtocoleInfos getProtocol(long IDProtocole)
	{
		ProtocoleInfos protocole = null;
    	String strSel;
    	strSel = COLUMN_ID + " = " + IDProtocole;
    	
		Cursor cursor = mDBHelper.GetDatabase().query(TABLE, null, strSel, null, null, null, null);

	    cursor.moveToFirst();
	    if (!cursor.isAfterLast())
	    {
	    	protocole = cursorToProtocol(cursor);
	    	cursor.moveToNext();
	    }
	    
	    cursor.close();

	    return protocole;

	}

	// Retourne les exercices d'un protocole
	public ArrayList<ProtocoleInfos> getChildProtocol(ProtocoleInfos parentProtocole)
	{
		ArrayList<ProtocoleInfos> listProtocoles = new ArrayList<ProtocoleInfos>();
    	String strSel;
    	strSel = COLUMN_LEFT + " BETWEEN ? AND ? AND " + COLUMN_DEPTH + " = ?";
    	
		Cursor cursor = mDBHelper.GetDatabase().query(TABLE, null, strSel, new String[]{Long.toString(parentProtocole.mLeft),Long.toString(parentProtocole.mRight),Long.toString(parentProtocole.mDepth+1)}, null, null, null);

	    cursor.moveToFirst();
	    while (!cursor.isAfterLast())
	    {
	    	listProtocoles.add(cursorToProtocol(cursor));
	    	cursor.moveToNext();
	    }
	    
	    cursor.close();

	    return listProtocoles;

	}
	
	/**
	 * Matches rows at any depth inside the parent's range whose Nom equals strFilter. Because the
	 * range is inclusive, the parent itself is returned too when its own Nom matches.
	 */
	public ArrayList<ProtocoleInfos> getChildProtocol(ProtocoleInfos parentProtocole, String strFilter)
	{
		ArrayList<ProtocoleInfos> listProtocoles = new ArrayList<ProtocoleInfos>();
    	String strSel;
    	strSel = COLUMN_LEFT + " BETWEEN ? AND ? AND " + COLUMN_NOM + " = ?";
    	
		Cursor cursor = mDBHelper.GetDatabase().query(TABLE, null, strSel, new String[]{Long.toString(parentProtocole.mLeft),Long.toString(parentProtocole.mRight),strFilter}, null, null, null);

	    cursor.moveToFirst();
	    while (!cursor.isAfterLast())
	    {
	    	listProtocoles.add(cursorToProtocol(cursor));
	    	cursor.moveToNext();
	    }
	    
	    cursor.close();

	    return listProtocoles;

	}
	
	/**
	 * Builds a resource name from the number, for example 4 becomes "instruction4". If no string
	 * resource has that name, getIdentifier returns 0 and the name itself is returned as the text.
	 */
	public String getInstruction(int nInstructionNumber)
	{
		String aString = "instruction" + nInstructionNumber; 
		String packageName = mContext.getPackageName();
		int resId = mContext.getResources().getIdentifier(aString, "string", packageName);
		if(resId != 0) // The resource identifier is unique <=> Found the id
		{
			// Set the string to display in the instruction area 
			aString = mContext.getString(resId);
		}
		
		return aString;
	}
	
	// Return this exercice ID. Return 0 if not found
	public long getProtocoleIDByName(String strNomComplet)
	{
		long ID = 0;
    	String strSel;
    	strSel = COLUMN_NOM_COMPLET + " = ?";
    	
		Cursor cursor = mDBHelper.GetDatabase().query(TABLE, null, strSel, new String[]{String.valueOf(strNomComplet)}, null, null, null);

	    cursor.moveToFirst();
	    if (!cursor.isAfterLast())
	    {
	    	ID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
	    }
	    cursor.close();

	    return ID;
	}
}
