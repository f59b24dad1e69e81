/*
 * Holds one assessment record: ids, date, a bit mask of completed steps and the measurements each
 * step produced, including two eight-slot arrays for the limit tests. Every numeric field starts
 * at 0, and BilanDataSource reads or writes a field group only when its mask bit is set.
 */
package com.qualerel.huber360.db;

import java.util.Arrays;
import java.util.Date;

public class BilanInfos
{
	
	/**
	 * One bit per step, values 1 to 64, combined with OR in mStepMask.
	 */
	public final static int STEP_MASK_ROMBERG = (1 << 0);
	public final static int STEP_MASK_UNIPODAL = (1 << 1);
	public final static int STEP_MASK_WALK = (1 << 2);
	public final static int STEP_MASK_STABILITY_LIMIT = (1 << 3);
	public final static int STEP_MASK_MOBILITY_LIMIT = (1 << 4);
	public final static int STEP_MASK_STRENGTH_TEST = (1 << 5);
	public final static int STEP_MASK_COORDINATION_TEST = (1 << 6);
	
	public final static int NB_DATAS_STABILITY_LIMIT = 8;
	public final static int NB_DATAS_MOBILITY_LIMIT = 8;
	
	public long   mID;
	public long   mIDPatient;
	/**
	 * Not set by the constructor, so it stays null until assigned; saveBilan formats it when
	 * inserting a new record.
	 */
	public Date   mDateTime;
	public int    mStepMask;
	public long   mHeartRate;
	public long   mPoids;
	public long   mTempsUnipodalGauche;
	public long   mTempsUnipodalDroite;
	public long   mMarcheMax;
	public long   mMarcheMin;
	public long   mMarcheNBAppuis;
	public int[]  mArrayStabilityLimit;
	public int[]  mArrayMobilityLimit;
	public int    mPushLeftStrength;
	public int    mPullLeftStrength;
	public int    mPushRightStrength;
	public int    mPullRightStrength;
    public int    mCoordinationNiveau;
    public int    mCoordinationTemps;

	
	public BilanInfos()
	{
		mID = 0;
		mIDPatient = 0;
		mStepMask = 0;
		mHeartRate = 0;
		mPoids = 0;
		mTempsUnipodalGauche = 0;
		mTempsUnipodalDroite = 0;
		mMarcheMax = 0;
		mMarcheMin = 0;
		mMarcheNBAppuis = 0;
		mArrayStabilityLimit = new int [NB_DATAS_STABILITY_LIMIT];
		mArrayMobilityLimit = new int [NB_DATAS_MOBILITY_LIMIT];
		mPushLeftStrength = 0;
		mPullLeftStrength = 0;
		mPushRightStrength = 0;
		mPullRightStrength = 0;
		mCoordinationNiveau = 0;
		mCoordinationTemps = 0;
	}
	
	/**
	 * Adds bits and never clears any: setStepMask(1) then setStepMask(4) leaves mask 5.
	 */
	public void setStepMask(int stepValue)
	{
		mStepMask |= stepValue;
	}
	
	/**
	 * Keeps a copy with the given array's length; BilanDataSource accesses indexes 0 to 7, so
	 * eight values are expected.
	 */
	public void setStabilityLimit(int arrayStabilityLimit[])
	{
		mArrayStabilityLimit = Arrays.copyOf(arrayStabilityLimit, arrayStabilityLimit.length);
	}
	
	public void setMobilityLimit(int arrayMobilityLimit[])
	{
		mArrayMobilityLimit = Arrays.copyOf(arrayMobilityLimit, arrayMobilityLimit.length);
	}

}
