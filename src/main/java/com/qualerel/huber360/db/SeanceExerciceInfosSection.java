/*
 * Header row that SeanceDataSource.getListAllSeanceProgramme places before the done sessions and
 * before the pending ones. The constructor flag chooses the label string and the icon from
 * resources. mID is set to -1, and mDone keeps its default false, so a pending header at index 0
 * does not cause a done header to be added. The header reports itself as a section and cannot be
 * deleted; it also cannot be moved, since it keeps the base IsDropable.
 */
package com.qualerel.huber360.db;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;

public class SeanceExerciceInfosSection extends SeanceExerciceInfos 
{
	public String			mStrSection = new String();
	/**
	 * Drawable resource shown beside the label, chosen in the constructor.
	 */
	int						mImageID;

	private static final String			SECTION_SEANCE_DONE = "Séances effectuées";
	private static final String			SECTION_SEANCE_TODO = "Prochaines séances";

	public SeanceExerciceInfosSection(boolean bDoneSection)
	{
		mID = -1; // marque section
		
		if (bDoneSection)
		{
			mStrSection = Huber360Application.getContext().getString(R.string.patient_seances_effectuees);
			mImageID = R.drawable.picto_seance_done;
		}else
		{
			mStrSection = Huber360Application.getContext().getString(R.string.patient_seances_prochaines);
			mImageID = R.drawable.picto_seance_todo;
		}
	}
	
	// la seance est effacable
	public boolean IsDeletable()
	{
		return false;
	}

	public boolean IsSection()
	{
		return true;
	}
	

	@Override
	public View FormatView(View convertView, LayoutInflater inflater, String strIndex)
	{
		// Both view builders produce the same header row and ignore convertView and strIndex.
		View vi = inflater.inflate(R.layout.patient_layout_liste_seances_item_section, null);
		
		vi.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ImageView image = (ImageView)vi.findViewById(R.id.seancePicture);
		image.setImageResource(mImageID);
		TextView text = (TextView)vi.findViewById(R.id.seanceSectionName);
    	text.setText(mStrSection);
		
		return vi;
	}
	
	@Override
	public View FormatViewReduced(View convertView, LayoutInflater inflater, String strIndex)
	{
		View vi = inflater.inflate(R.layout.patient_layout_liste_seances_item_section, null);
		
		vi.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ImageView image = (ImageView)vi.findViewById(R.id.seancePicture);
		image.setImageResource(mImageID);
		TextView text = (TextView)vi.findViewById(R.id.seanceSectionName);
    	text.setText(mStrSection);
		
		return vi;
	}
}
