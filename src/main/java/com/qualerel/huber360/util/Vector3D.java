/*
 * Holds a 3D double vector, can build one from a Vector2D with Z set to zero, and computes its
 * length and the cross product of two vectors.
 */
package com.qualerel.huber360.util;

public class Vector3D {
	// Members
	public double	mX;
	public double	mY;
	public double	mZ;

	// Constructors
	public Vector3D() {
		mX = 0;
		mY = 0;
		mZ = 0;
	}

	public Vector3D( double lfValueX, double lfValueY, double lfValueZ) {
		mX = lfValueX;
		mY = lfValueY;
		mZ = lfValueZ;
	}
	
	// Methods

	public void setFromVector2D( Vector2D vec2D) {
		mX = vec2D.mX;
		mY = vec2D.mY;
		mZ = 0;
	}
	
	/**
	 * Neither input is changed; the X axis (1, 0, 0) crossed with the Y axis (0, 1, 0) gives (0,
	 * 0, 1).
	 */
	public static Vector3D crossProduct( Vector3D vec1, Vector3D vec2 ) {
		Vector3D vecResult = new Vector3D();
		
		vecResult.mX = (vec1.mY * vec2.mZ) - (vec1.mZ * vec2.mY);
		vecResult.mY = (vec1.mZ * vec2.mX) - (vec1.mX * vec2.mZ);
		vecResult.mZ = (vec1.mX * vec2.mY) - (vec1.mY * vec2.mX);	
		
		return vecResult;
	}
	
	public double getNorme() {
		return Math.sqrt(mX * mX + mY * mY + mZ * mZ); 
	}
}
