/*
 * Draws the bar meter with vector shapes on a canvas the caller supplies, not bitmaps. DrawScene
 * builds the frame rectangle inset 5% and shifted by Offset, outlines it, and then runs
 * drawRepere, which draws the reference and precision lines and stores the precision positions.
 * drawBargraph then reads those positions to choose the bar colour, so the two calls must keep
 * that order. Positive values grow up from the frame bottom and negative ones grow down from the
 * top. A timer task sweeps the value for testing.
 */
package com.qualerel.huber360.remote;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class BargraphCtrlEx
{
	/**
	 * Share of the frame height that a value equal to the reference fills.
	 */
	private static final float RATIO_REF_BARGRAPH = 0.7f;

	/**
	 * Colours are ARGB; a leading 0x88 makes them half transparent.
	 */
	private static int COLOR_BLUE = 0x880000ff;
	private static int COLOR_RED = 0x88ff0000;
	private static int COLOR_GREEN = 0xff99cc00;
	private static int COLOR_GRAY = 0x88444444;
	private static int COLOR_BARGRAPH = 0xffffffff;
	private static int COLOR_CONTOUR =  0xff888888;
	private static int CORNER_RADIUS = 10;

	public float mfValue;
	public float mfRefValue;
	public float mfPrecision;

	/**
	 * Written by drawRepere on each frame and read by drawBargraph; until the first draw they are
	 * 0.
	 */
	private float mfPrecisionTop;
	private float mfPrecisionBottom;

	/**
	 * Shared by the outline and the marker lines, each of which sets its colour before drawing.
	 */
	private Paint mCadrePaint;
	private RectF mBargraphCadreRect;

	private Paint mBargraphPaint;
	private RectF mBargraphRect;

	public BargraphCtrlEx( View parentView )
	{
		mCadrePaint = new Paint();
		mCadrePaint.setAntiAlias(true);
		mCadrePaint.setStyle(Paint.Style.STROKE);
		mCadrePaint.setStrokeWidth(4);
		mCadrePaint.setColor(COLOR_BLUE);

		mBargraphCadreRect = new RectF();

		mBargraphPaint = new Paint();
		mBargraphPaint.setAntiAlias(true);
		mBargraphPaint.setStyle(Paint.Style.FILL);
		mBargraphPaint.setStrokeWidth(4);
		mBargraphPaint.setColor(COLOR_BLUE);

		mBargraphRect = new RectF();

		// ---------------------------------
		// --    donnees par default     --
		// ---------------------------------
		mfValue = 1;
		mfRefValue = 40;
		// Default half-width of the precision band, stored without the halving that
		// setValuesBargraph applies.
		mfPrecision = 0.1f;
	}

	public void DrawScene( Canvas c, PointF Offset, int nwidth, int nheight)
	{
		// -----------------------
		// --   Scale to size   --
		// -----------------------
		float fOffsetX = 0.05f * nwidth;
		// Example: at 400 x 200 the inset is 20 and 10, giving the frame (20, 10, 380, 190).
		float fOffsetY = 0.05f * nheight;

		mBargraphCadreRect.set( fOffsetX, fOffsetY, nwidth-fOffsetX, nheight-fOffsetY );
		// The frame stays in this field and both draw methods measure from it.
		mBargraphCadreRect.offset( Offset.x, Offset.y );
		mCadrePaint.setColor(COLOR_CONTOUR);
		c.drawRoundRect( mBargraphCadreRect, CORNER_RADIUS, CORNER_RADIUS, mCadrePaint);

		// drawRepere must run first, because it sets the precision bounds that drawBargraph
		// compares against.
		this.drawRepere(c);
		this.drawBargraph(c);

	}

	public void setValuesBargraph(float fValue, float fRef, float fPrecision)
	{
		mfValue = fValue;
		mfRefValue = fRef;
		// Halved, so the argument is the full band width: passing 0.2 puts the lines at plus or
		// minus 0.1 * 0.7 of the frame height from the reference.
		mfPrecision = fPrecision/2.0f;
	}

	// ------------------------------------------
	// --               dessin Repere          --
	// ------------------------------------------
	protected void drawRepere( Canvas canvas )
	{
		float fRefY;

		//
		// Positif
		//
		if( mfValue >= 0 )
		{
			// Repere RefValue
			mCadrePaint.setColor(COLOR_BARGRAPH);
			// For positive values the reference sits 30% from the top, which is 70% from the
			// bottom, where the bar top lands at value == ref.
			fRefY = mBargraphCadreRect.top+0.3f*mBargraphCadreRect.height();
			canvas.drawLine(mBargraphCadreRect.left, fRefY, mBargraphCadreRect.right, fRefY, mCadrePaint);

			// Repere Precision
			mCadrePaint.setColor(COLOR_GREEN);
			// Example: for a frame height of 180 and a half-width of 0.1, the lines lie 0.1 * 126
			// = 12.6 px above and below fRefY.
			mfPrecisionTop = fRefY - mfPrecision*(mBargraphCadreRect.height()*RATIO_REF_BARGRAPH);
			canvas.drawLine(mBargraphCadreRect.left, mfPrecisionTop, mBargraphCadreRect.right, mfPrecisionTop, mCadrePaint);
			mfPrecisionBottom = fRefY + mfPrecision*(mBargraphCadreRect.height()*RATIO_REF_BARGRAPH);
			canvas.drawLine(mBargraphCadreRect.left, mfPrecisionBottom, mBargraphCadreRect.right, mfPrecisionBottom, mCadrePaint);
		}
		//
		// Negatif
		//
		else
		{
			// Repere RefValue
			mCadrePaint.setColor(COLOR_BARGRAPH);
			// For negative values the bar grows down from the top, so the reference sits 70% down
			// the frame.
			fRefY = mBargraphCadreRect.top+RATIO_REF_BARGRAPH*mBargraphCadreRect.height();
			canvas.drawLine(mBargraphCadreRect.left, fRefY, mBargraphCadreRect.right, fRefY, mCadrePaint);

			mCadrePaint.setColor(COLOR_GREEN);
			// Here Top is the larger y and Bottom the smaller one, which is why the comparisons in
			// drawBargraph flip for negative values.
			mfPrecisionTop = fRefY + mfPrecision*(mBargraphCadreRect.height()*RATIO_REF_BARGRAPH);
			canvas.drawLine(mBargraphCadreRect.left, mfPrecisionTop, mBargraphCadreRect.right, mfPrecisionTop, mCadrePaint);
			mfPrecisionBottom = fRefY - mfPrecision*(mBargraphCadreRect.height()*RATIO_REF_BARGRAPH);
			canvas.drawLine(mBargraphCadreRect.left, mfPrecisionBottom, mBargraphCadreRect.right, mfPrecisionBottom, mCadrePaint);
		}
	}

	// ------------------------------------------
	// --               dessin Bargraph        --
	// ------------------------------------------
	protected void drawBargraph( Canvas canvas)
	{
		mBargraphRect.set( mBargraphCadreRect );
		if( mfValue >= 0 )
		{
			// Example: height 180, value 20, ref 40 puts the top 0.5 * 180 * 0.7 = 63 px above the
			// frame bottom; values above ref / 0.7 pass the frame top.
			mBargraphRect.top = mBargraphCadreRect.bottom-(mfValue/mfRefValue)*(mBargraphCadreRect.height())*RATIO_REF_BARGRAPH;
			// dans la precision
			if( (mBargraphRect.top >= mfPrecisionTop) && (mBargraphRect.top <= mfPrecisionBottom) )
			{
				mBargraphPaint.setColor(COLOR_GREEN);
			}
			else
			{
				mBargraphPaint.setColor(COLOR_BARGRAPH);
			}
			canvas.drawRoundRect( mBargraphRect, CORNER_RADIUS, CORNER_RADIUS, mBargraphPaint );
		}
		else
		{
			mBargraphRect.bottom = mBargraphCadreRect.top+(Math.abs(mfValue)/mfRefValue)*(mBargraphCadreRect.height())*RATIO_REF_BARGRAPH;
			// dans la precision
			if( (mBargraphRect.bottom <=mfPrecisionTop) && (mBargraphRect.bottom >=mfPrecisionBottom) )
			{
				mBargraphPaint.setColor(COLOR_GREEN);
			}
			else
			{
				mBargraphPaint.setColor(COLOR_BARGRAPH);
			}
			canvas.drawRoundRect( mBargraphRect, CORNER_RADIUS, CORNER_RADIUS, mBargraphPaint );
		}
	}



	// ------------------------------------------------
	// ---                                            -- 
	// ---              - Routines de TEST          --
	// ---                                            --
	// ------------------------------------------------

	protected Timer mTestTimer;

	/**
	 * Each run adds the step to the value; at |value| 50 it resets to 0 and reverses, so the value
	 * climbs to 49 and then falls to -49, and so on.
	 */
	protected TimerTask mTestTimerTask = new TimerTask() {
		private float fSens = 1.0f;
		public void run()
		{
			mfValue += (fSens*1.0f);
			if( Math.abs(mfValue) >= 50.0f )
			{
				mfValue = 0;
				fSens *= -1.0f;
			}
			// Reference 10 and precision 0.2, which setValuesBargraph halves to a band of plus or
			// minus 0.1.
			setValuesBargraph(mfValue, 10.0f, 0.2f);
		}
	};
}
