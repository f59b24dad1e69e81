/*
 * Declares DrawDlg, which draws an etape's parameter panel into a container.
 */
package com.qualerel.huber360.exercicelibre;

import android.content.Context;
import android.view.ViewGroup;

public interface StdParamEtapeEx {

	
	public void DrawDlg(Context context, ViewGroup layoutEtapeParam);
	
}
