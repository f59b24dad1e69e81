/*
 * Keeps a list of observers and calls Update on each, in list order, when Notify runs; the
 * one-argument Notify calls only the observer it is given.
 */
package com.qualerel.huber360.util;

import java.util.ArrayList;

public class Subject {
	// Members
	protected ArrayList<Observer>	mListObserver;

	// Methods
	public void Attach( Observer observer) {
		mListObserver.add(observer);
	}

	public void Detach( Observer observer) {
		mListObserver.remove(observer);
	}

	public void Notify() {
		for (int i = 0; i < mListObserver.size(); i++) {
			mListObserver.get(i).Update();
		}
	}

	public void Notify( Observer observer) {
		observer.Update();
	}

}
