/*
 * Holds one programme row; mID 0 means not yet inserted.
 */
package com.qualerel.huber360.db;

public class ProgrammeInfos
{
	public long mID = 0;
	public String mStrNom = new String();
	public boolean mbReserved = false;
	public long mIDPatient;
	public long mPosition = 0;
}
