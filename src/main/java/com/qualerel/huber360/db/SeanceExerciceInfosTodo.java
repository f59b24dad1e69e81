/*
 * List item for a pending session. mDone is set to false, and this is the only list item that can
 * be dragged. Both view builders inflate a full-width row and label it with strIndex. They use the
 * "next session" string when Position is 0 and the plain session string otherwise.
 */
package com.qualerel.huber360.db;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;

public class SeanceExerciceInfosTodo extends SeanceExerciceInfos 
{
	public SeanceExerciceInfosTodo()
	{
		mDone = false;
	}
	
	// la seance est deplacable
	public boolean IsDropable()
	{
		return true;
	}

	@Override
	public View FormatView(View convertView, LayoutInflater inflater, String strIndex)
	{
		View vi = inflater.inflate(R.layout.patient_layout_liste_seances_item_todo, null);
		vi.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView text = (TextView)vi.findViewById(R.id.seanceName);
		// Position 0 is the current session, as SeanceDataSource.getCurrentSeance also uses; e.g.
		// with strIndex "3" the text is the next-session label followed by " 3".
		if (mPosition==0)
			text.setText(Huber360Application.getContext().getString(R.string.patient_seance_prochaine) + " " +strIndex);
		else
			text.setText(Huber360Application.getContext().getString(R.string.patient_seance) + " " +strIndex);
		return vi;
	}
	
	@Override
	public View FormatViewReduced(View convertView, LayoutInflater inflater, String strIndex)
	{
		View vi = inflater.inflate(R.layout.patient_layout_liste_seances_item_todo_reduced, null);
		vi.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView text = (TextView)vi.findViewById(R.id.seanceName);
		if (mPosition==0)
			text.setText(Huber360Application.getContext().getString(R.string.patient_seance_prochaine) + " " +strIndex);
		else
			text.setText(Huber360Application.getContext().getString(R.string.patient_seance) + " " +strIndex);
		return vi;
	}
}
