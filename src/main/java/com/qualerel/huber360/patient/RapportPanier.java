/*
 * Process-wide singleton that holds the bilan, questionnaire and anamnese IDs chosen for the next
 * report, with 0 meaning none. The progression directory managed by FileDataBaseMgr holds the
 * image files for that report. garbage resets all three IDs and deletes that directory. isEmpty
 * reports true only when nothing at all is selected.
 */
package com.qualerel.huber360.patient;

import com.qualerel.huber360.db.FileDataBaseMgr;

import java.io.File;

public class RapportPanier {
	
	private static RapportPanier mRapportPanier = null;
	public long mIDBilan = 0;
	public long mIDQuestionnaire = 0;
	public long mIDAnamnese = 0;
	
	private RapportPanier()
	{
		
	}
	
	/*
	 * Return current instance 
	 */
	public static synchronized RapportPanier getInstance()
	{
		if (mRapportPanier == null)
		{
			mRapportPanier = new RapportPanier();
		}
		
		return mRapportPanier;
	}
	
	
	public void garbage() {
		mIDBilan = 0;
		mIDQuestionnaire = 0;
		mIDAnamnese = 0;
		FileDataBaseMgr.getInstance().deleteProgressionDir();
	}

	/**
	 * Returns true only when all three IDs are 0 and the progression directory is either missing
	 * or has no entries. For example, IDs all 0 with one file present gives false.
	 */
	public boolean isEmpty() {
		boolean result = false;
		if (mIDBilan == 0 && mIDQuestionnaire == 0 && mIDAnamnese == 0) {

			File progressionDir = new File(FileDataBaseMgr.getInstance().getProgressionDir());
			if (progressionDir.exists()) {
				File[] array = progressionDir.listFiles();
				if (array.length == 0) {
					result = true;
				}
			}
			else
				result = true;
		}
		return result;
	}
}
