/*
 * Mutable 2D vector in double precision: set, add, substract, scale and rotate change this
 * instance in place, while the length and angle getters derive their values from mX and mY.
 */
package com.qualerel.huber360.util;

import android.graphics.PointF;

public class Vector2D {

	// Members
	public double mX;
	public double mY;

	// Constructors
	public Vector2D() {
		mX = 0;
		mY = 0;
	}

	public Vector2D(double lfValueX, double lfValueY) {
		mX = lfValueX;
		mY = lfValueY;
	}

	public Vector2D(Vector2D vecToCopy) {
		mX = vecToCopy.mX;
		mY = vecToCopy.mY;
	}

	// Methods
	public void set(double lfValueX, double lfValueY) {
		mX = lfValueX;
		mY = lfValueY;
	}

	/**
	 * The angle is in radians, measured from the X axis; a length of 2 at PI/2 gives roughly (0,
	 * 2).
	 */
	public void setFromPolar(double lfNorme, double lAngle) {
		mX = lfNorme * Math.cos(lAngle);
		mY = lfNorme * Math.sin(lAngle);
	}
	
	public void setFromPolarDegrees(double lfNorme, double lAngle) {
		mX = lfNorme * Math.cos(Math.toRadians(lAngle));
		mY = lfNorme * Math.sin(Math.toRadians(lAngle));
	}

	public void set(Vector2D vecToCopy) {
		mX = vecToCopy.mX;
		mY = vecToCopy.mY;
	}

	public double getNorme() {
		return Math.sqrt(mX * mX + mY * mY);
	}

	/***
	 * In radian
	 */
	public double getAngle() {
		return Math.atan2(mY, mX);
	}

	/***
	 * In radian : Increase counter-clockwise return an angle in the range 0 to 2*PI
	 */
	public double getNormalizedAngle() {
		double lfAngle = getAngle();

		// atan2 returns values from -PI to PI, so negative angles are moved up by one turn: (0,
		// -1) gives -PI/2 + 2PI = 3PI/2.
		if (lfAngle < 0) {
			lfAngle += (2 * Math.PI);
		}

		return lfAngle;
	}

	public double getAngleDegrees() {
		return getAngle() * 180 / Math.PI;
	}

	/***
	 * In degrees increase counter-clockwise return an angle in the range 0 to 360
	 */
	public double getNormalizedAngleDegree() {
		double lfAngle = getAngleDegrees();

		// (0, -1) gives -90 degrees, which becomes 270.
		if (lfAngle < 0) {
			lfAngle += 360;
		}

		return lfAngle;
	}
	
	public PointF getPointF() {
		// Narrowing to float can lose precision in the coordinates.
		return new PointF((float)mX, (float)mY);
	}

	
	public void add(Vector2D vecToAdd) {
		mX += vecToAdd.mX;
		mY += vecToAdd.mY;
	}

	public void substract(Vector2D vecToSubstract) {
		mX -= vecToSubstract.mX;
		mY -= vecToSubstract.mY;
	}

	public void multiplyBy(double lfScalar) {
		mX *= lfScalar;
		mY *= lfScalar;
	}

	public void divideBy(double lfScalar) {
		// A zero scalar gives infinite or NaN components under double arithmetic.
		mX /= lfScalar;
		mY /= lfScalar;
	}

	public void rotateBy(double lfAngleRad) {
		// Save angle
		double cosAngle = Math.cos(lfAngleRad);
		double sinAngle = Math.sin(lfAngleRad);

		// Save value of X
		double fTmp = mX;

		// Update X and Y
		mX = (mX * cosAngle) - (mY * sinAngle);
		// Uses the saved old X because mX was already overwritten above; rotating (1, 0) by PI/2
		// gives about (0, 1).
		mY = (fTmp * sinAngle) + (mY * cosAngle);
	}

	public void rotateByDegrees(double lfAngleDeg) {
		rotateBy(Math.toRadians(lfAngleDeg));
	}
}
