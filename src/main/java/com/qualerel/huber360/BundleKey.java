/*
 * Collects shared constants: string keys for storing and reading values in Intents and Bundles,
 * and two small sets of int codes, one for protocol types and one for step types. Every member is
 * static and final, so the class serves only as a namespace.
 */
package com.qualerel.huber360;

public class BundleKey {
	// Intent keys
	public final static String KEY_PATIENT_ID 				= "PatientID";
	public final static String KEY_PROTOCOLE_ID 			= "ProtocoleID";
	public final static String KEY_PROTOCOLE_NOM 			= "ProtocoleNom";
	public final static String KEY_PROTOCOLE_TYPE 			= "ProtocoleType";
	public final static String KEY_BILAN_ID 				= "ProtocoleID";
	public final static String KEY_SEANCE_ID 				= "SeanceID";
	public final static String KEY_EXERCICE_ID 				= "ExerciceID";
	public final static String KEY_EXERCICE_TYPE			= "ExerciceType";
	public final static String KEY_ANAMNESE_ID 				= "AnamneseID";
	public final static String KEY_QUESTIONNAIRE_ID			= "QuestionnaireID";
	public final static String KEY_LEVEL 					= "Level";
	public final static String KEY_KINE_ID 					= "KineID";
	public final static String KEY_PROGRAMME_ID 			= "ProgrammeID";
	public final static String KEY_VERSION_FROM 			= "VersionFrom";
	public final static String KEY_VERSION_TO 				= "VersionTo";
	public final static String KEY_SEXE_FEMME 				= "SexeFemme";
	public final static String KEY_EXERCICE_POSITION 		= "ExercicePosition";
	public final static String KEY_ETAPE_TYPE 				= "EtapeType";

	// Protocol Type
	public final static int PROTOCOLE_TYPE_VIEWER 			= 0;
	/**
	 * Protocol-type codes run from 0 to 3 and step-type codes from 0 to 2; both sets start at 0
	 * and overlap, so an int alone does not tell which set it belongs to.
	 */
	public final static int PROTOCOLE_TYPE_AJOUT_EXERCICE 	= 1;
	public final static int PROTOCOLE_TYPE_PROGRESSION 		= 2;
	public final static int PROTOCOLE_TYPE_AJOUT_ETAPE 		= 3;
	
	// Etape Type
	public final static int ETAPE_TYPE_VIEWER 				= 0;
	public final static int ETAPE_TYPE_VIEWER_ADD 			= 1;
	public final static int ETAPE_TYPE_EDIT 				= 2;
}
