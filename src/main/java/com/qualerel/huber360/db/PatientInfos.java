package com.qualerel.huber360.db;

import java.util.Date;

public class PatientInfos
{
  public PatientInfos()
  {
	mNom = new String();
	mPrenom = new String();
	mNIR  = new String();
	mLogin  = new String();
	mPassword  = new String();
	mDateNaissance   = new Date();
	mMedecin  = new String();
	mMedecinMail  = new String();
	mProfession = new String();
  }
  
  public PatientInfos(String strNom)
  {
	mNom = strNom;
  }
  
  public long   mID;                              //ID du patient
  public String mNom;                             //Nom
  public String mPrenom;                          //Prénom
  public String mNIR;                             //NIR s'il sait
  public boolean   mbSexeFemme = false;              //Sexe Femme  si vrai Homme Sinon
  
  public Date mDateNaissance;                 //Date de naissance
  public long   mPoids = 0;                         //Poids
  public long   mTaille = 0;                        //Taille
  public String mProfession;                      //Profession
  
  public String mAdresse;                         //Adresse
  public String mVille;                           //Ville
  public String mCodePostal;                      //Code postal
  public String mTel;                             //No de Telephone
  public String mTelPortable;                     //No de téléphone Portable
  public String mEmail;                           //Email
  public boolean mbLateraliteDroite = true;          //Latéralité si droite sinon Gauche
  
  public String mMedecin;                          //Nom du médecin
  public String mMedecinMail;                      //Mail médecin
  
  	
  public String mLogin;                           //Login de connexion
  public String mPassword;                        //Password de connexion
  
  public long mIDKine = 0;                          //ID du kine
}
