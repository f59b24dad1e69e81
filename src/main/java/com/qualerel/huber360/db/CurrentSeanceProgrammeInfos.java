/*
 * Holds a current programme, its session, an index string that defaults to "Done" and an exercise
 * list; every reference starts null.
 */
package com.qualerel.huber360.db;

import java.util.ArrayList;

public class CurrentSeanceProgrammeInfos 
{
	public ProgrammeInfos 				mProgrammeInfos	= null;
	public SeanceExerciceInfos 			mSeanceInfos	= null;
	public String 					mStrIndex 		= "Done";
	public ArrayList<ExerciceInfos> 	mListExercices	= null;
}
