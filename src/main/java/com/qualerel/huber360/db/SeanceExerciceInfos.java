package com.qualerel.huber360.db;

import android.view.LayoutInflater;
import android.view.View;

import java.util.Date;

/**
 * Base entry of the seance list, and subclasses set mDone and supply the views. By default an
 * entry is not movable, is deletable, is not a section and has no view.
 */
public class SeanceExerciceInfos implements Comparable<SeanceExerciceInfos>
{
	public long							mID;
	public long							mIDProgramme;
	public String						mNom;
	public long							mPosition;
	
	public Date 						mDateTime;
	
	public boolean 						mDone;
	
	//index de la seance dans la totalite de la table
	public long						 mRealIndex;

	@Override
	public int compareTo(SeanceExerciceInfos v)
	{
		// si on a 2 todo ont trie par position
		if (mDone==false && v.mDone==false)
		{
			if (mPosition<v.mPosition) return -1;
			if (mPosition>v.mPosition) return 1;
			
			return 0;
		}else
		{
			// on prend le Done
			if (mDone==false) return 1;
			if (v.mDone==false) return -1;
			
			// 2 done ont trie par date
			return mDateTime.compareTo(v.mDateTime);
		}
	}
	
	// la seance est deplacable
	public boolean IsDropable()
	{
		return false;
	}
	
	// la seance est effacable
	public boolean IsDeletable()
	{
		return true;
	}
	
	public boolean IsSection()
	{
		return false;
	}
	
	public void SaveToDB()
	{
		
	}
	
	public View FormatView(View convertView, LayoutInflater inflater, String strIndex)
	{
		return null;
	}

	public View FormatViewReduced(View convertView, LayoutInflater inflater, String strIndex)
	{
		return null;
	}
}
