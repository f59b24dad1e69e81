/*
 * List item for a completed session. The constructor sets mDone to true. Both view builders
 * inflate their own row layout, stretch it to full width and show the session's formatted date.
 * They do not use convertView or strIndex, so each call inflates a new view.
 */
package com.qualerel.huber360.db;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.util.StringHelper;

public class SeanceExerciceInfosDone extends SeanceExerciceInfos 
{
	public SeanceExerciceInfosDone()
	{
		mDone = true;
	}
	
	@Override
	public View FormatView(View convertView, LayoutInflater inflater, String strIndex)
	{
		View vi = inflater.inflate(R.layout.patient_layout_liste_seances_item, null);
		vi.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView text = (TextView)vi.findViewById(R.id.seanceName);
    	// mDateTime holds the date that SeanceDataSource parsed from the row's DateTime column.
    	text.setText(StringHelper.FormatStringDateTime(mDateTime));
		return vi;
	}

	@Override
	public View FormatViewReduced(View convertView, LayoutInflater inflater, String strIndex)
	{
		View vi = inflater.inflate(R.layout.patient_layout_liste_seances_item_reduced, null);
		vi.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView text = (TextView)vi.findViewById(R.id.seanceName);
    	text.setText(StringHelper.FormatStringDateTime(mDateTime));
		return vi;
	}
	

	
}
