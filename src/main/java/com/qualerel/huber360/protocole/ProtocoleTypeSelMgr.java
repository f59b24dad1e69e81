/*
 * Keeps protocol selection state in one shared, lazily created instance, so screens can pass
 * values such as step id, level and next exercise position through public fields. getInstance is
 * synchronized, so concurrent first calls create only one instance.
 */
package com.qualerel.huber360.protocole;

public class ProtocoleTypeSelMgr
{
	public long					mIDSeance;
	public long					mIDExerciceLibre;
	public long					mIDPatient;
	public boolean				mbSexeFemme;
	public long					mPosition;

	public ProtocoleTypeSel		mType;
	public long					mIDEtape;
	/**
	 * Starts at 0; the viewer strategy sets it to 1 on a click, or to the chosen star count.
	 */
	public long					mLevel		= 0;

	private static ProtocoleTypeSelMgr	mProtocoleTypeMgr;

	private ProtocoleTypeSelMgr()
	{
	}

	public static synchronized ProtocoleTypeSelMgr getInstance()
	{
		if (mProtocoleTypeMgr == null)
		{
			mProtocoleTypeMgr = new ProtocoleTypeSelMgr();
		}

		return mProtocoleTypeMgr;
	}

	public enum ProtocoleTypeSel
	{
		ProtocoleTypeSel_Viewer, ProtocoleTypeSel_AjoutExercice, ProtocoleTypeSel_Progression, ProtocoleTypeSel_AjoutEtape, ProtocoleTypeSel_EditEtape;
	}
}
