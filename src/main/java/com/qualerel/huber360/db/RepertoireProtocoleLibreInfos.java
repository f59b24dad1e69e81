package com.qualerel.huber360.db;

public class RepertoireProtocoleLibreInfos {
	public long mID = 0;
	public String mStrNom = new String();							// Nom du répertoire de protocoles libres

}
