/*
 * Plain holder for one zone row, with fields matching ZoneDataSource's columns. An mID of 0, which
 * both constructors leave in place, makes saveZone insert the zone.
 */
package com.qualerel.huber360.db;

public class ZoneInfos {
	public long			mID;		
	public long			mIDAnamnese;
	
	public boolean		mbFront;
	public float		mRatioX;
	public float		mRatioY;
	public String		mStrDescription;
	
	public ZoneInfos(){
		mID			= 0;
		mIDAnamnese	= 0;
		mbFront		= true;
		
		mRatioX = 1.f;
		mRatioY = 1.f;
		mStrDescription = "NULL";
	}

	
	public ZoneInfos(long IDAnamnese, boolean bFront, float RatioX, float RatioY, String description){
		mIDAnamnese	= IDAnamnese;
		mbFront		= bFront;
		
		mRatioX = RatioX;
		mRatioY = RatioY;
		mStrDescription = description;
	}

}
