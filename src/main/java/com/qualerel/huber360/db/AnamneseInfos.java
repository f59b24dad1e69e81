/*
 * Holds one anamnesis row: its id, patient id and timestamp, defaulting to now.
 */
package com.qualerel.huber360.db;

import java.util.Date;

public class AnamneseInfos
{
	public long     mID;
	public long     mIDPatient;
	public Date     mDateTime;
	
	public AnamneseInfos()
	{
		mID = 0;
    	mIDPatient = 0;
    	mDateTime = new Date();
    }
	
	
}
