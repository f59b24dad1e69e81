/*
 * Radian helpers: wrapping angles into [-π, π), testing whether one angle lies within a tolerance
 * of another across the wrap, decimal rounding, and two floating-point least-common-multiple
 * searches.
 */
package com.qualerel.huber360.util;

import android.util.Log;

public class MathHelper {
	
	public static double normalize(double lfAngle) {
		
		double lfFullAngle = 2.0 * Math.PI;
		
		// Java's % keeps the sign of the dividend, so the value lies in (-2π, 2π) before the shift
		// below; for example, 3π/2 becomes -π/2.
		double lfNormalizedAngle = lfAngle % lfFullAngle;
		
		if (lfNormalizedAngle >= Math.PI) {
			lfNormalizedAngle -= lfFullAngle;
		}
		else if (lfNormalizedAngle < -Math.PI) {
			lfNormalizedAngle += lfFullAngle;
		}
		
		return lfNormalizedAngle;
	}
	
	public static boolean checkAngle(double lfAngle, double lfRefAngle, double lfRadiusAngle) {
		
		double lfAngleDiff = lfAngle - lfRefAngle;
		
		double lfAngleDiffNormalized = normalize(lfAngleDiff);
		
		// The bounds are strict, so a difference exactly equal to the radius is rejected.
		if (lfAngleDiffNormalized < lfRadiusAngle && lfAngleDiffNormalized > -lfRadiusAngle) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public static double fround(double d, int decimal) {
	    // Rounds half up: fround(1.234, 2) is floor(123.9)/100 = 1.23.
	    return Math.floor((d*Math.pow(10,decimal))+.5)/(Math.pow(10,decimal));
	}
	
	public static double findLCM(double a,double b) 
	{ 
		// find max of two numbers
		double max, min;
		
		if (a > b) {
			max = a;
		}
		else {
			max = b;
		}
		
		max = fround(max, 2);
		
		if (a < b) {
			min = a;
		}
		else {
			min = b;
		}
		
		min = fround(min, 2);
		
		Log.d("findLCM", "min=" + min + " max=" + max);
		
		// try multiples of the greater number, at most min of them
		for (int i = 1; i <= min; i++)
		{
			double x = max * i;
			
			Log.d("findLCM", "x=" + x + " x%min=" + x%min);
			
			double lfReste = Math.abs(x%min);
			
			if (lfReste < 0.01 || Math.abs(min-lfReste) < 0.01)
				return x;
		}

		return a * b;
	
	}

	public static double findLCM2(double ConstY1,double ConstY2){
        double m=1;
        double rem,multiple;
        // Alternates multiples of each argument up to m = 99 with a 1e-6 tolerance and returns 0
        // if none fits; 1.5 and 2 return 6 at m = 3.
        while(m<100)
        {
             multiple=m*ConstY1;
             rem=multiple%ConstY2;
             if(Math.abs(rem-ConstY2)<=0.000001||Math.abs(rem)<=0.000001)
             {
                    return multiple;
             }
             
             multiple=m*ConstY2;
             rem=multiple%ConstY1;
             if(Math.abs(rem-ConstY1)<=0.000001||Math.abs(rem)<=0.000001)
             {
                    return multiple;
             }
             
             m++;
        }
       
        return 0;
 }
	
}
