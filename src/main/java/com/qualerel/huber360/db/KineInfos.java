/*
 * Holds one TableKine row; mID stays 0 until saveKine inserts it, and all nine text fields start
 * as empty strings rather than null.
 */
package com.qualerel.huber360.db;

public class KineInfos
{
  public KineInfos()
  {
	mID = 0;
	mNom = new String();
	mPrenom = new String();
	mTitre = new String();
	mAdresse = new String();
	mVille = new String();
	mCodePostal = new String();
	mTel = new String();
	mTelPortable = new String();
	mEmail = new String();
  }
  public long   mID;
  public String mNom;
  public String mPrenom;
  public String mTitre;
  public String mAdresse;
  public String mVille;
  public String mCodePostal;
  public String mTel;
  public String mTelPortable;
  public String mEmail;
}
