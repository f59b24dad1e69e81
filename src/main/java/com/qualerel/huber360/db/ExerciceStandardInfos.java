/*
 * A standard exercise entry in a session list. It shows the ensemble name on the main line, the
 * exercise name on the sub-line and mLevel on a rating bar in every row layout. It leaves the id
 * map untouched and keeps the inherited duration computation as a no-op. It is serialized as a
 * Protocol element that carries its full name and level.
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

public class ExerciceStandardInfos extends ExerciceInfos
{

	@Override
	public int getExerciceType()
	{
		// The type constant is how callers tell this variant from the free one without checking
		// the class.
		return EXERCICE_TYPE_STANDARD;
	}
	
	@Override
	public ExerciceInfos cloneObject() 
	{
		// The copy comes only from the no-argument constructor, so it carries none of this
		// object's fields.
		ExerciceStandardInfos exercice = new ExerciceStandardInfos();
		return exercice;
	}
	
	@Override
	public void computeTotalDuration(TextView durationTime)
	{
	}
	
    @Override
    public View FormatViewSeanceDone(View convertView, LayoutInflater vi)
    {
        // The layout depends on mDone: undone rows use the restricted layout without a rating, and
        // done rows show the level.
        View ret;
        
        // affichage restreint si le protocole n'a pas été effectué
        if (! mDone)
        {
            ret = vi.inflate(R.layout.patient_layout_liste_exercices_undone, null);
            // The view is inflated with a null parent, which loses the XML root layout params, so
            // a full-width, wrap-height param is set explicitly.
            ret.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView  txt = (TextView) ret.findViewById(R.id.exerciceName);
            txt.setText(getEnsembleName());
            
            txt = (TextView) ret.findViewById(R.id.exerciceSubName);
            // The two text lines split the identity: the ensemble name on top and the exercise
            // name below, both from base-class getters.
            txt.setText(getExerciceName());
        }
        else
        {
            ret = vi.inflate(R.layout.patient_layout_liste_exercices_done, null);
            ret.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView  txt = (TextView) ret.findViewById(R.id.exerciceName);
            txt.setText(getEnsembleName());
            
            txt = (TextView) ret.findViewById(R.id.exerciceSubName);
            txt.setText(getExerciceName());

            RatingBar rate = (RatingBar) ret.findViewById(R.id.levelRatingBar);
            // mLevel feeds the rating bar directly, so the number of filled stars follows the
            // stored level value.
            rate.setRating(mLevel);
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
        txt.setText(getEnsembleName());
        
        txt = (TextView) ret.findViewById(R.id.exerciceSubName);
        txt.setText(getExerciceName());
        
        RatingBar rate = (RatingBar) ret.findViewById(R.id.levelRatingBar);
        // Unlike the free variant, the to-do row keeps both the sub-name and the level visible,
        // alongside the formatted duration.
        rate.setRating(mLevel);

        txt = (TextView) ret.findViewById(R.id.exerciceDuration);
        txt.setText(StringHelper.formatTimeMnSec(mTotalDuration));
        
        return ret;
    }
    
    @Override
    public View FormatViewSeanceEnCours(View convertView, LayoutInflater vi)
    {
        // This row is not given layout params after inflating, unlike the done and to-do rows.
        View ret = vi.inflate(R.layout.remote_layout_seance_exercice_liste_exercices_item, null);

        TextView  txt = (TextView) ret.findViewById(R.id.exerciceName);
        txt.setText(getEnsembleName());
        
        txt = (TextView) ret.findViewById(R.id.exerciceSubName);
        txt.setText(getExerciceName());

        RatingBar rate = (RatingBar) ret.findViewById(R.id.levelRatingBar);
        rate.setRating(mLevel);
        
        return ret;
    }
    
    @Override
    public void fillIDMap(LongSparseArray<Long> mapProtocoleLibreID)
    {
    	// rien à faire
    }

    @Override
    public void formatTrameXML(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException
    {
        /*<Protocol ProtocolRefId="1" ProtocolId="GTC 2Appui #3" Level="0" />*/
        serializer.startTag("", "Protocol");
        serializer.attribute("", "ProtocolRefId", String.valueOf(mID));
        // ProtocolId carries the full name text rather than a numeric id, and Level is the stored
        // level as a decimal string.
        serializer.attribute("", "ProtocolId", mNomComplet);
        serializer.attribute("", "Level", String.valueOf(mLevel));
        serializer.endTag("", "Protocol");
    }
}
