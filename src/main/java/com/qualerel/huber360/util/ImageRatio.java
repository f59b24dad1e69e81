/*
 * Mutable holder pairing a front flag with X and Y scale factors, each defaulting to 1.
 */
package com.qualerel.huber360.util;

public class ImageRatio {

	public boolean mbFront = true;
	
	public float mRatioX = 1.0f, mRatioY = 1.0f;
	
	public ImageRatio(boolean bFront, float RatioX, float RatioY) {
		mbFront = bFront;
		mRatioX = RatioX;
		mRatioY = RatioY;
	}
	
}
