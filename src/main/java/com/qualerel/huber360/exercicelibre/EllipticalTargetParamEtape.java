/*
 * Shows the elliptical-target parameter form by inflating its layout unattached, then clearing
 * dlgParent and inserting the new view as its only child, with no picker or value setup.
 */
package com.qualerel.huber360.exercicelibre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.EtapeInfos;

public class EllipticalTargetParamEtape extends StdParamEtape {

	public EllipticalTargetParamEtape(EtapeInfos currentEtape) {
		super(currentEtape);
	}
	@Override
	public void DrawDlg(Context context, ViewGroup dlgParent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup newView = (ViewGroup) inflater.inflate(R.layout.etape_param_elliptical_target_layout_dlg, dlgParent, false);

		dlgParent.removeAllViews();
		dlgParent.addView(newView, 0);	
	}
}
