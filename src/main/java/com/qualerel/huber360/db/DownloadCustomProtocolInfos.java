/*
 * Holds a downloadable protocol's name, XML frame text and selection flag; the strings start empty
 * and the flag false.
 */
package com.qualerel.huber360.db;

public class DownloadCustomProtocolInfos 
{
	public String 	mStrName 	= new String();
	public String	mStrXMLTrame= new String();
	public boolean 	mbSelected 	= false;
}
