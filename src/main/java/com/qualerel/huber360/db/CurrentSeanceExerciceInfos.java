/*
 * Pairs an id, 0 by default, with an exercise list that stays null until assigned.
 */
package com.qualerel.huber360.db;

import java.util.ArrayList;

public class CurrentSeanceExerciceInfos 
{
	public long 						mID 		 	= 0;
	public ArrayList<ExerciceInfos> 	mListExercices	= null;
}
