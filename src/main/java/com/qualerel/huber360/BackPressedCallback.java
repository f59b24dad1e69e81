package com.qualerel.huber360;

/**
 * Interface définissant le callback à appeler lors d'un appui sur le bouton back hard ou soft
 */
public interface BackPressedCallback {

	/**
	 * Méthode appelée lors d'un appui sur le bouton back hard ou soft.
	 */
	public boolean onBackPressedCallback();	
}
