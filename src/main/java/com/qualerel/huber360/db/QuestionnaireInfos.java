package com.qualerel.huber360.db;

import java.util.Date;

/*******************************************************************************
 * QuestionnaireInfos
 * 
 *******************************************************************************/
public class QuestionnaireInfos  {
	
	public final static int NB_REPONSES = 4;		// 0 = pas du tout     1= un petit peu      2= pas mal        3 = souvent, presque toujours
	public final static int NB_SCORES = 10;
	
	public long mID = 0;
	public long mIDPatient = 0;
	public Date mDateTime;
	public int [] marScore = new int[NB_SCORES];
	public long mScore = 0; 	// Score global calculé
	
	public void computeScore() {
		mScore = 0;
		for (int i=0; i<NB_SCORES; i++){
			mScore  += marScore[i];
		}
	}


	


} // Questionnaire
