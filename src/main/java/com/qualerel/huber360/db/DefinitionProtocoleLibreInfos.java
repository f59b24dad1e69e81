/*
 * Pairs a free-protocol record with its list of steps; both start null.
 */
package com.qualerel.huber360.db;

import java.util.ArrayList;

public class DefinitionProtocoleLibreInfos 
{

	public ProtocoleLibreInfos  	mProtocoleLibreInfos;
	public ArrayList<EtapeInfos>	mListeEtapes;
}
