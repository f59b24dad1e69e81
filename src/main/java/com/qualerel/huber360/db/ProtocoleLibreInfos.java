package com.qualerel.huber360.db;

/*******************************************************************************
 * ProtocoleLibreInfos
 *******************************************************************************/
public class ProtocoleLibreInfos {
	public long mID = 0;
	public String mStrNom = new String();							// Nom du protocole
	public ProtocoleDataSource.eTargetType mTargetType = ProtocoleDataSource.eTargetType.eTargetType_Handle;// Cible cercle centré ou handle
	public boolean mbCalibrateStrength = true;						// calibration de la force automatique en début de séance
	public long	mIDRepertoire = 0;

}
