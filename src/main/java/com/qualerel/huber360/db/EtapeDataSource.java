/*
 * Reads, writes and deletes exercise steps stored as rows of TableEtape, through the database that
 * the shared DataBaseHelper instance exposes. Reads run a query, then cursorToEtapeInfos turns
 * each row into an EtapeInfos. It fills the common columns itself and hands the same row to the
 * step's board target and trajectory objects, once their type ints are applied. saveEtape gathers
 * values the same way: common columns here, the rest from those two objects. It then inserts or
 * updates depending on whether the step already has an id. deleteEtape removes the row and then
 * the image file tied to that id.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.qualerel.huber360.util.LogFileMgr;

import java.io.File;
import java.util.ArrayList;

public class EtapeDataSource {

    /**
     * Tag passed with every message this class writes through LogFileMgr.
     */
    private static final String TAG = "EtapeDataSource";

    // Database fields .
    public static final String TABLE = "TableEtape" ;
    /**
     * These names are used as SQL column names in selections and ordering, as keys for cursor
     * lookups and as ContentValues keys, so changing a value changes which database column every
     * one of those uses targets.
     */
    public static final String COLUMN_ID="_id";
    public static final String COLUMN_ID_PROTOCOLE_LIBRE ="IDProtocoleLibre";
    public static final String  COLUMN_POSITION="Position";
    public static final String  COLUMN_ACTION_PICTURE="ActionPicture";
    public static final String COLUMN_INSTRUCTION="Instruction";
    public static final String COLUMN_ACTION_DURATION="ActionDuration";
    public static final String COLUMN_BREAK_DURATION ="BreakDuration";
    public static final String COLUMN_WAIT_DURATION ="WaitDuration";
    public static final String COLUMN_NB_SERIE ="NbSerie";
    public static final String COLUMN_NB_REPETITION ="NbRepetition";

    /**
     * Handle settings are read and written one to one with the matching EtapeInfos fields in
     * cursorToEtapeInfos and saveEtape.
     */
    public static final String COLUMN_HANDLE_TARGET_SIZE ="HandleTargetSize";
    public static final String COLUMN_HANDLE_STRENGTH_RATIO ="HandleStrengthRatio";
    public static final String COLUMN_HANDLE_LEFT ="HandleLeft";
    public static final String COLUMN_HANDLE_RIGHT ="HandleRight";



    /**
     * The trajectory type is the only trajectory column this class reads by name; it picks the
     * trajectory set on the step before that object reads the row.
     */
    public static final String COLUMN_TRAJECTORY_TYPE="TrajectoryType";

    public static final String COLUMN_TRAJECTORY_RANDOM_VELOCITY_MIN ="TrajectoryRandomVelocityMin";
    public static final String COLUMN_TRAJECTORY_RANDOM_VELOCITY_MAX ="TrajectoryRandomVelocityMax";

    public static final String COLUMN_TRAJECTORY_AMPLITUDE="TrajectoryAmplitude";
    public static final String COLUMN_TRAJECTORY_AMPLITUDE_2="TrajectoryAmplitude2";
    public static final String COLUMN_TRAJECTORY_AMPLITUDE_3="TrajectoryAmplitude3";
    public static final String COLUMN_TRAJECTORY_ROTATION="TrajectoryRotation";
    public static final String COLUMN_TRAJECTORY_WIDTH="TrajectoryWidth";
    public static final String COLUMN_TRAJECTORY_LENGTH="TrajectoryLength";
    public static final String COLUMN_TRAJECTORY_VELOCITY="TrajectoryVelocity";
    public static final String COLUMN_TRAJECTORY_ACCELERATION="TrajectoryAcceleration";
    public static final String COLUMN_TRAJECTORY_SENS_HORAIRE="TrajectorySensHoraire";

    public static final String COLUMN_TRAJECTORY_POSITION_RANDOM_MODE="TrajectoryPositionRandomMode";
    public static final String COLUMN_TRAJECTORY_POSITION_DISTRIBUTED_DRAW="TrajectoryPositionDistributedDraw";
    public static final String COLUMN_TRAJECTORY_POSITION_THICKNESS="TrajectoryPositionThickness";

    public static final String COLUMN_TRAJECTORY_ROTATION_2="TrajectoryRotation2";
    public static final String COLUMN_TRAJECTORY_ROTATION_3="TrajectoryRotation3";

    public static final String COLUMN_TRAJECTORY_BARBED_ROUND_NUMBER="TrajectoryBarbedRoundNumber";
    public static final String COLUMN_TRAJECTORY_BARBED_RADIUS="TrajectoryBarbedRadius";

    public static final String COLUMN_TRAJECTORY_SUN_ANGLE="TrajectorySunAngle";
    public static final String COLUMN_TRAJECTORY_SUN_ANGLE_STEP="TrajectorySunAngleStep";

    public static final String COLUMN_TRAJECTORY_REVERSE_DIRECTION="TrajectoryReverseDirection";

    public static final String COLUMN_TRAJECTORY_ELLIPSE_INCLINATION="TrajectoryEllipseInclination";

    public static final String COLUMN_TRAJECTORY_SPIRAL_NB_SPIRES="TrajectorySpiralNbSpires";
    public static final String COLUMN_TRAJECTORY_SPIRAL_SYM_RETURN="TrajectorySpiralSymetricalReturn";

    public static final String COLUMN_TRAJECTORY_ROSE_E ="TrajectoryRoseE";
    public static final String COLUMN_TRAJECTORY_ROSE_P ="TrajectoryRoseP";
    public static final String COLUMN_TRAJECTORY_ROSE_Q ="TrajectoryRoseQ";

     /**
      * The board target type is read by name in cursorToEtapeInfos and applied before the board
      * target object reads the row.
      */
     public static final String COLUMN_BOARD_TARGET_TYPE="BoardTargetType";
     public static final String COLUMN_BOARD_TARGET_CENTER_X="BoardTargetCenterX";
    public static final String COLUMN_BOARD_TARGET_CENTER_Y="BoardTargetCenterY";
    public static final String COLUMN_BOARD_TARGET_ELLIPTICAL_LENGTH="BoardTargetEllipticalLength";
    public static final String COLUMN_BOARD_TARGET_ELLIPTICAL_WIDTH="BoardTargetEllipticalWidth";
    public static final String COLUMN_BOARD_TARGET_ELLIPTICAL_VELOCITY="BoardTargetEllipticalVelocity";
     public static final String COLUMN_BOARD_TARGET_ELLIPTICAL_INCLINATION="BoardTargetEllipticalInclination";
     public static final String COLUMN_BOARD_TARGET_ELLIPTICAL_SENS_HORAIRE="BoardTargetEllipticalSensHoraire";
    public static final String COLUMN_BOARD_TARGET_NUMBER="BoardTargetNumber";
    public static final String COLUMN_BOARD_TARGET_SIZE="BoardTargetSize";
    public static final String  COLUMN_BOARD_TARGET_RANDOM_DISTRIBUTED_DRAW="BoardTargetRandomDistributedDraw";
    public static final String COLUMN_BOARD_TARGET_RANDOM_THICKNESS="BoardTargetRandomThickness";
     public static final String COLUMN_BOARD_TARGET_STATIC_CENTER2_X="BoardTargetStaticCenter2X";
    public static final String COLUMN_BOARD_TARGET_STATIC_CENTER2_Y="BoardTargetStaticCenter2Y";



    private String[] allColumns = { COLUMN_ID,
                                    COLUMN_ID_PROTOCOLE_LIBRE,
                                    COLUMN_POSITION,
                                    COLUMN_ACTION_PICTURE,
                                    COLUMN_ACTION_DURATION,
                                    COLUMN_BREAK_DURATION,
                                    COLUMN_WAIT_DURATION,
                                    COLUMN_NB_SERIE,
                                    COLUMN_NB_REPETITION,
                                    COLUMN_HANDLE_TARGET_SIZE,
                                    COLUMN_HANDLE_STRENGTH_RATIO,
                                    COLUMN_HANDLE_LEFT,
                                    COLUMN_HANDLE_RIGHT,
                                    COLUMN_TRAJECTORY_TYPE,
                                    COLUMN_TRAJECTORY_AMPLITUDE,
                                    COLUMN_TRAJECTORY_ROTATION,
                                    COLUMN_TRAJECTORY_WIDTH,
                                    COLUMN_TRAJECTORY_LENGTH,
                                    COLUMN_TRAJECTORY_VELOCITY,
                                    COLUMN_TRAJECTORY_ACCELERATION,
                                    COLUMN_TRAJECTORY_SENS_HORAIRE,
                                    COLUMN_TRAJECTORY_REVERSE_DIRECTION,
                                    COLUMN_TRAJECTORY_ELLIPSE_INCLINATION,
                                    };

    Context mContext;

    /**
     * Obtained from DataBaseHelper.getInstance, so every EtapeDataSource shares the helper it
     * returns.
     */
    private DataBaseHelper mDBHelper;

    public EtapeDataSource(Context context) {
        mContext = context;
        mDBHelper=  DataBaseHelper.getInstance(context);

    }

    /**
     * Returns the steps whose IDProtocoleLibre equals the given id, sorted by Position ascending:
     * rows stored with positions 3, 1, 2 come back as 1, 2, 3. An id with no rows gives an empty
     * list, never null.
     */
    public ArrayList<EtapeInfos> getAllEtapesExerciceLibre(long IDExerciceLibre) {
        ArrayList<EtapeInfos> listEtapes = new ArrayList<EtapeInfos>();

        // The id is a long, so concatenating it into the selection yields a plain number, with no
        // quoting needed.
        final String strSel = EtapeDataSource.COLUMN_ID_PROTOCOLE_LIBRE +" = " + IDExerciceLibre;
        final String orderBy = EtapeDataSource.COLUMN_POSITION+ " ASC";

        // A null projection returns every column, which cursorToEtapeInfos needs because it looks
        // up each column by name.
        Cursor cursor = mDBHelper.GetDatabase().query(EtapeDataSource.TABLE, null, strSel,
                null, null, null, orderBy);

        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            EtapeInfos etape = cursorToEtapeInfos(cursor);
            listEtapes.add(etape);
            cursor.moveToNext();
        }
        // Safe to close here because each EtapeInfos already holds copies of the row's values.
        cursor.close();
        return listEtapes;
    }
    /**
     * Same selection and ordering as getAllEtapesExerciceLibre, but the open cursor is returned as
     * is; the caller must close it.
     */
    public Cursor getCursorAllEtapesExerciceLibre(long IDExerciceLibre) {
        ArrayList<EtapeInfos> listEtapes = new ArrayList<EtapeInfos>();

        final String strSel = EtapeDataSource.COLUMN_ID_PROTOCOLE_LIBRE +" = " + IDExerciceLibre;
        final String orderBy = EtapeDataSource.COLUMN_POSITION+ " ASC";

        Cursor cursor = mDBHelper.GetDatabase().query(EtapeDataSource.TABLE, null, strSel,
                null, null, null, orderBy);
        return cursor;
    }

    /**
     * Builds a step from the cursor's current row; the cursor must be positioned on a row and
     * contain every column named here. Common fields come first, then the board target and
     * trajectory, then computeDuration, which runs last so it sees every loaded value.
     */
    private EtapeInfos cursorToEtapeInfos(Cursor cursor){
        EtapeInfos etape= new EtapeInfos();
        etape.mID = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
        etape.mIDProtocoleLibre = cursor.getLong(cursor.getColumnIndex(COLUMN_ID_PROTOCOLE_LIBRE));
        etape.mPosition = cursor.getLong(cursor.getColumnIndex(COLUMN_POSITION));
        etape.mActionPicture = cursor.getString(cursor.getColumnIndex(COLUMN_ACTION_PICTURE));
        etape.mStrInstruction= cursor.getString(cursor.getColumnIndex(COLUMN_INSTRUCTION));
        etape.mActionDuration = cursor.getLong(cursor.getColumnIndex(COLUMN_ACTION_DURATION));
        etape.mBreakDuration = cursor.getLong(cursor.getColumnIndex(COLUMN_BREAK_DURATION));
        etape.mWaitDuration = cursor.getLong(cursor.getColumnIndex(COLUMN_WAIT_DURATION));
        etape.mNbSerie = cursor.getLong(cursor.getColumnIndex(COLUMN_NB_SERIE));

        etape.mNbRepetition = cursor.getLong(cursor.getColumnIndex(COLUMN_NB_REPETITION));

        etape.mHandleTargetSize = cursor.getLong(cursor.getColumnIndex(COLUMN_HANDLE_TARGET_SIZE));
        etape.mHandleStrengthRatio = cursor.getLong(cursor.getColumnIndex(COLUMN_HANDLE_STRENGTH_RATIO));
        etape.mHandleLeft = cursor.getLong(cursor.getColumnIndex(COLUMN_HANDLE_LEFT));
        etape.mHandleRight = cursor.getLong(cursor.getColumnIndex(COLUMN_HANDLE_RIGHT));

        // Board Target
        etape.mnTypeBoardTarget= cursor.getInt(cursor.getColumnIndex(COLUMN_BOARD_TARGET_TYPE));
        // The stored type is passed to setBoardTarget before getFromCursor is called on
        // mCurrentBoardTarget. The board target therefore reads the row through the object present
        // after the type is applied.
        etape.setBoardTarget(etape.mnTypeBoardTarget);
        etape.mCurrentBoardTarget.getFromCursor(cursor);

        // ------------------------ Trajectoire -------------
        etape.mnTypeTrajectory= cursor.getInt(cursor.getColumnIndex(COLUMN_TRAJECTORY_TYPE));
        // Same order as the board target: apply the stored trajectory type first, then let
        // mCurrentTrajectory read its own values from the row.
        etape.setTrajectory(etape.mnTypeTrajectory);
        etape.mCurrentTrajectory.getFromCursor(cursor);


        // ------------------------ Données calculées ------------
        etape.computeDuration();


        return etape;
    }


    /**
     * Returns true on success and false when the insert throws or the update matches no row. _id
     * is never put in the values. An insert therefore lets the database assign the id, and an
     * update leaves it unchanged.
     */
    public boolean saveEtape(EtapeInfos etape) {
        boolean bRet=true;

        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_PROTOCOLE_LIBRE, etape.mIDProtocoleLibre);
        values.put(COLUMN_POSITION, etape.mPosition);
        values.put(COLUMN_ACTION_PICTURE, etape.mActionPicture);
        values.put(COLUMN_INSTRUCTION,etape. mStrInstruction);
        values.put(COLUMN_ACTION_DURATION, etape.mActionDuration);
        values.put(COLUMN_BREAK_DURATION, etape.mBreakDuration);
        values.put(COLUMN_WAIT_DURATION, etape.mWaitDuration);
        values.put(COLUMN_NB_SERIE, etape.mNbSerie);

        values.put(COLUMN_NB_REPETITION, etape.mNbRepetition);

        values.put(COLUMN_HANDLE_TARGET_SIZE, etape.mHandleTargetSize);
        values.put(COLUMN_HANDLE_STRENGTH_RATIO, etape.mHandleStrengthRatio);
        values.put(COLUMN_HANDLE_LEFT, etape.mHandleLeft);
        values.put(COLUMN_HANDLE_RIGHT, etape.mHandleRight);

        // Les data de la target
        etape.mCurrentBoardTarget.formatContentValues(values);

        // Les data de la trajectoire
        etape.mCurrentTrajectory.formatContentValues(values);


        // An mID of 0 marks a step that has never been saved; after a successful insert it holds
        // the new row id. A step saved once and given id 42 is then updated on its next save.
        if (etape.mID == 0) {
            // insertion
            try {
                // insertOrThrow reports failure with an SQLException instead of returning -1. When
                // it throws, the assignment never happens and mID stays 0, so a later save tries
                // an insert again.
                etape.mID = mDBHelper.GetDatabase().insertOrThrow(TABLE, null,
                    values);
            } catch (SQLException e) {
                // The failure is only logged and reported through the return value; the exception
                // does not reach the caller.
                LogFileMgr.getInstance().logOut(TAG, e.getMessage());
                bRet = false;
            }

        } else {
            // Mise à jour:
            int nbUpdatedRows = mDBHelper.GetDatabase().update(TABLE, values,
                    COLUMN_ID + "=" + etape.mID, null);

            // An update that finds no row with this id does not throw, so zero affected rows is
            // the only sign of failure.
            if (nbUpdatedRows == 0) {
                LogFileMgr.getInstance().logOut(TAG, "saveEtape update ID=" + etape.mID);
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Looks up one step by _id; returns null when no row matches, otherwise the step built from
     * the first row.
     */
    public EtapeInfos getEtape(long IDEtape) {
        EtapeInfos etape=null;

        final String strSel = EtapeDataSource.COLUMN_ID +" = " + IDEtape;

        Cursor cursor = mDBHelper.GetDatabase().query(EtapeDataSource.TABLE, null, strSel,
                null, null, null, null);

        cursor.moveToFirst();
        if  (!cursor.isAfterLast()) {
            etape = cursorToEtapeInfos(cursor);
        }
        cursor.close();
        return etape;
    }


    /**
     * The row is deleted first, and the step's image file is touched only when a row was actually
     * removed. A missing image file counts as success. If the file exists but cannot be deleted,
     * false is returned although the row is already gone.
     */
    public  boolean deleteEtape(EtapeInfos etape){
        boolean bRet = true;

        // Only etape.mID is used; the other fields of the passed step play no part in the delete.
        int nbRemovedRows = mDBHelper.GetDatabase().delete(TABLE, COLUMN_ID+ "=" +
                etape.mID, null);
        if (nbRemovedRows== 0) {
            LogFileMgr.getInstance().logOut(TAG, "deleteEtape ID=" + etape.mID);
            bRet = false;
        }
        else {
            // The image path comes from FileDataBaseMgr for this step id, so it must match the
            // path used wherever that image is written.
            String strtrPhotoPath = FileDataBaseMgr.getInstance().formatEtapeImagePath(etape.mID);
            File file = new File(strtrPhotoPath);
            if (file.exists()) {
                if (!file.delete()) {
                    LogFileMgr.getInstance().logOut(TAG, "Erreur Suppression image "+String.valueOf(etape.mID));
                    bRet = false;
                }
            }
        }
        return bRet;
    }
}
