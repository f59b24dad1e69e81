/*
 * Holds a current movement, starting as the static one, behind a private interface with a single
 * dialog-drawing method. All three private movement classes have empty DrawDlg bodies, so
 * whichever one is current, no dialog is drawn.
 */
package com.qualerel.huber360.db;

import android.content.Context;
import android.view.ViewGroup;

public class EtapeBoardInfos
{
	StdMovement mCurrentMovement = new StaticMovement();
	
	private interface StdMovement
	{
		public void DrawDlg (Context context, ViewGroup container);
	}
	
	private class StaticMovement implements StdMovement
	{
		public void DrawDlg (Context context, ViewGroup container)
		{
			
		}
	}
	
	private class EllipticalMovement implements StdMovement
	{
		public void DrawDlg (Context context, ViewGroup container)
		{
			
		}
	}
	
	private class CircularMovement implements StdMovement
	{
		public void DrawDlg (Context context, ViewGroup container)
		{
			
		}
	}	
}
