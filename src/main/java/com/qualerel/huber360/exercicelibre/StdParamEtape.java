/*
 * Base for etape parameter panels: keeps the edited etape, and DrawDlg draws nothing unless a
 * subclass overrides it.
 */
package com.qualerel.huber360.exercicelibre;

import android.content.Context;
import android.view.ViewGroup;

import com.qualerel.huber360.db.EtapeInfos;

class StdParamEtape {

	protected EtapeInfos	mCurrentEtape;
	
	public StdParamEtape(EtapeInfos currentEtape){
		mCurrentEtape = currentEtape;
	}
	
	
	public void DrawDlg(Context context, ViewGroup layoutEtapeParam){
	}
	
}
