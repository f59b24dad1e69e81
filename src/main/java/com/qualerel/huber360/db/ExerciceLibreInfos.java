/*
 * A free-form exercise entry in a session list. It builds each row view from the full name only,
 * with the sub-name and level rating hidden. It marks its protocol id in a shared id map and
 * writes itself to the session XML as a CustomProtocol element. The standard variant differs on
 * each of these points.
 */
package com.qualerel.huber360.db;

import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.util.StringHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ExerciceLibreInfos extends ExerciceInfos
{
	@Override
	public int getExerciceType()
	{
		// The type constant is how callers tell this variant from the standard one without
		// checking the class.
		return EXERCICE_TYPE_LIBRE;
	}
	
	@Override
	public ExerciceInfos cloneObject() 
	{
		// The copy comes only from the no-argument constructor, so it carries none of this
		// object's fields.
		ExerciceLibreInfos exercice = new ExerciceLibreInfos();
		return exercice;
	}
    
    @Override
    public View FormatViewSeanceDone(View convertView, LayoutInflater vi)
    {
        // The layout depends on mDone: undone rows use the restricted layout, and done rows use
        // the layout with a rating bar.
        View ret;
        
        // affichage restreint si le protocole n'a pas été effectué
        if (! mDone)
        {
            ret = vi.inflate(R.layout.patient_layout_liste_exercices_undone, null);
            // The view is inflated with a null parent, which drops the root layout params from the
            // XML, so a full-width, wrap-height LinearLayout param is set here by hand.
            ret.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView  txt = (TextView) ret.findViewById(R.id.exerciceName);
            txt.setText(mNomComplet);
            
            txt = (TextView) ret.findViewById(R.id.exerciceSubName);
            // INVISIBLE rather than GONE keeps the sub-name's space, so free rows stay the same
            // height as standard rows that fill this field.
            txt.setVisibility(View.INVISIBLE);
        }
        else
        {
            ret = vi.inflate(R.layout.patient_layout_liste_exercices_done, null);
            ret.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView  txt = (TextView) ret.findViewById(R.id.exerciceName);
            txt.setText(mNomComplet);
            
            txt = (TextView) ret.findViewById(R.id.exerciceSubName);
            txt.setVisibility(View.INVISIBLE);

            RatingBar rate = (RatingBar) ret.findViewById(R.id.levelRatingBar);
            // Free rows show no level, so the bar is hidden; INVISIBLE keeps its place in the
            // layout.
            rate.setVisibility(View.INVISIBLE);
        }
        
        return ret;
    }

    @Override
    public View FormatViewSeanceTodo(View convertView, LayoutInflater vi)
    {
        // affichage à préparer
        
        View ret = vi.inflate(R.layout.patient_layout_liste_exercices_todo, null);
        ret.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView  txt = (TextView) ret.findViewById(R.id.exerciceName);
        txt.setText(mNomComplet);
        
        txt = (TextView) ret.findViewById(R.id.exerciceSubName);
        txt.setVisibility(View.INVISIBLE);
        
        RatingBar rate = (RatingBar) ret.findViewById(R.id.levelRatingBar);
        rate.setVisibility(View.INVISIBLE);

        txt = (TextView) ret.findViewById(R.id.exerciceDuration);
        // The to-do row is the only one that shows a duration, formatted by
        // StringHelper.formatTimeMnSec from mTotalDuration.
        txt.setText(StringHelper.formatTimeMnSec(mTotalDuration));
        
        return ret;
    }
    
    @Override
    public View FormatViewSeanceEnCours(View convertView, LayoutInflater vi)
    {
        // Unlike the other two row builders, this one sets no layout params after inflating.
        View ret = vi.inflate(R.layout.remote_layout_seance_exercice_liste_exercices_item, null);

        TextView  txt = (TextView) ret.findViewById(R.id.exerciceName);
        txt.setText(mNomComplet);
        
        txt = (TextView) ret.findViewById(R.id.exerciceSubName);
        txt.setVisibility(View.INVISIBLE);

        RatingBar rate = (RatingBar) ret.findViewById(R.id.levelRatingBar);
        rate.setVisibility(View.INVISIBLE);
        
        return ret;
    }
    
    @Override
    public void fillIDMap(LongSparseArray<Long> mapProtocoleLibreID)
    {
    	// The protocol id is the key and the value is always 1, so a repeated id just rewrites the
    	// same entry. The map ends up as the set of free protocol ids in use, since the standard
    	// variant adds nothing.
    	mapProtocoleLibreID.put(mIDProtocole, Long.valueOf(1));
    }

    @Override
    public void formatTrameXML(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException
    {
        //<CustomProtocol ProtocolRefId="1" ProtocolId="2" />
        serializer.startTag("", "CustomProtocol");
        // ProtocolRefId takes mID and ProtocolId takes the numeric mIDProtocole, matching the
        // sample element in the comment above.
        serializer.attribute("", "ProtocolRefId", String.valueOf(mID));
        serializer.attribute("", "ProtocolId", String.valueOf(mIDProtocole));
        serializer.endTag("", "CustomProtocol");
    }
}
