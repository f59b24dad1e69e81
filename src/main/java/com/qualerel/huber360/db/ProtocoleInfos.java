/*
 * Holds one protocol row as mapped by ProtocoleDataSource: names and localized names, tree bounds
 * Left, Right and Depth, target type, and step data in mEtapeInfos. cursorToProtocol does not fill
 * mLevelPatient, mbHasChildren, mProtocoleType or mImageRatio.
 */
package com.qualerel.huber360.db;

import com.qualerel.huber360.util.ImageRatio;

public class ProtocoleInfos 
{
	public long mID = 0;
	public String mNom; 
	public String mNomComplet;

	public long mDepth = 0;
	public long mLeft = 0;
	public long mRight = 0;
	public String mNomTrad; 
	public String mNomCompletTrad;
	public ProtocoleDataSource.eTargetType mTargetType = ProtocoleDataSource.eTargetType.eTargetType_NULL; 
	public int mLevelPatient = 0;
	public boolean mbHasChildren = false;
	public ProtocoleType mProtocoleType = ProtocoleType.ProtocoleType_NULL;
	public ImageRatio mImageRatio;
	public EtapeInfos mEtapeInfos = new EtapeInfos();	// Use for etape.
	
	// Définition du type du protocole
	public enum ProtocoleType
	{
		ProtocoleType_NULL,
		ProtocoleType_Exercice,
		ProtocoleType_Etape
	};
}
