/*
 * A custom View that draws the same vector bar meter as a layout widget. onMeasure derives the
 * frame rectangle from the measure spec. onDraw outlines the frame, then calls drawRepere and
 * drawBargraph in that order, because drawRepere sets the precision bounds that drawBargraph reads
 * to pick green or blue. setValuesBargraph stores the new values and posts a redraw. Positive
 * values grow up from the frame bottom and negative ones grow down from the top, each reaching 70%
 * of the height when |value| equals the reference. A timer task sweeps the value for testing.
 */
package com.qualerel.huber360.remote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class BargraphView extends View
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
	private static int COLOR_GREEN = 0x8800ff00;
	private static int COLOR_GRAY = 0x88444444;
	private static int CORNER_RADIUS = 10;

	public float mfValue;
	public float mfRefValue;
	public float mfPrecision;

	/**
	 * Written by drawRepere on each draw and read by drawBargraph; they are 0 until the first
	 * onDraw.
	 */
	private float mfPrecisionTop;
	private float mfPrecisionBottom;

	private Paint mCadrePaint;
	private RectF mBargraphCadreRect;

	private Paint mBargraphPaint;
	private RectF mBargraphRect;

	/**
	 * All three constructors delegate to ConstructorWork, so a view made in code or inflated from
	 * XML gets the same paints and defaults.
	 */
	public BargraphView(Context context)
	{
		super(context);
		ConstructorWork();
	}
	public BargraphView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		ConstructorWork();
	}
	public BargraphView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		ConstructorWork();
	}

	/**
	 * Must run before any measure or draw, because those use the paints and rectangles created
	 * here.
	 */
	private void ConstructorWork()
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
		// Default half-width of the precision band as a share of the 0.7 reference span.
		mfPrecision = 0.1f;
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		// super.onMeasure sets the measured size; the frame itself uses the raw spec sizes.
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );

		int nParentWidth = MeasureSpec.getSize( widthMeasureSpec );
		int nParentHeight = MeasureSpec.getSize( heightMeasureSpec );

		// Example: a 300 x 600 spec gives insets of 15 and 30, so the frame is (15, 30, 285, 570).
		float fOffsetX = 0.05f * nParentWidth;
		float fOffsetY = 0.05f * nParentHeight;

		mBargraphCadreRect.set( fOffsetX, fOffsetY, nParentWidth-fOffsetX, nParentHeight-fOffsetY );
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		// The marker lines recolour this shared paint, so the outline colour is reset on every
		// draw.
		mCadrePaint.setColor(COLOR_BLUE);
		canvas.drawRoundRect( mBargraphCadreRect, CORNER_RADIUS, CORNER_RADIUS, mCadrePaint);

		// The order matters: drawRepere fills mfPrecisionTop and mfPrecisionBottom before
		// drawBargraph compares against them.
		this.drawRepere(canvas);
		this.drawBargraph(canvas);
	}

	public void setValuesBargraph(float fValue, float fRef, float fPrecision)
	{
		mfValue = fValue;
		mfRefValue = fRef;
		// Stored as given, unlike the halving in BargraphCtrlEx, so 0.1 means plus or minus 0.1 *
		// 0.7 of the frame height.
		mfPrecision = fPrecision;
		// postInvalidate queues the redraw on the UI thread, so this can be called from the timer
		// task's thread.
		postInvalidate();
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
			mCadrePaint.setColor(COLOR_BLUE);
			// The reference sits 30% from the top, which is 70% from the bottom, where a positive
			// bar at value == ref ends.
			fRefY = mBargraphCadreRect.top+0.3f*mBargraphCadreRect.height();
			canvas.drawLine(mBargraphCadreRect.left, fRefY, mBargraphCadreRect.right, fRefY, mCadrePaint);

			// Repere Precision
			mCadrePaint.setColor(COLOR_GREEN);
			// Example: for a frame height of 540 and a precision of 0.1, the lines lie 0.1 * 378 =
			// 37.8 px above and below fRefY.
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
			mCadrePaint.setColor(COLOR_BLUE);
			// For negative values the bar grows down from the top, so the reference sits 70% down
			// the frame.
			fRefY = mBargraphCadreRect.top+RATIO_REF_BARGRAPH*mBargraphCadreRect.height();
			canvas.drawLine(mBargraphCadreRect.left, fRefY, mBargraphCadreRect.right, fRefY, mCadrePaint);

			mCadrePaint.setColor(COLOR_GREEN);
			// Here Top is the larger y, which is why the negative-branch comparisons in
			// drawBargraph are reversed.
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
			// Example: height 540, value 20, ref 40 puts the top 0.5 * 378 = 189 px above the
			// frame bottom.
			mBargraphRect.top = mBargraphCadreRect.bottom-(mfValue/mfRefValue)*(mBargraphCadreRect.height())*RATIO_REF_BARGRAPH;
			// dans la precision
			if( (mBargraphRect.top >= mfPrecisionTop) && (mBargraphRect.top <= mfPrecisionBottom) )
			{
				mBargraphPaint.setColor(COLOR_GREEN);
			}
			else
			{
				mBargraphPaint.setColor(COLOR_BLUE);
			}
			canvas.drawRoundRect( mBargraphRect, CORNER_RADIUS, CORNER_RADIUS, mBargraphPaint );
		}
		else
		{
			// The negative bar keeps the frame top and ends |value| / ref * 0.7 of the height
			// below it.
			mBargraphRect.bottom = mBargraphCadreRect.top+(Math.abs(mfValue)/mfRefValue)*(mBargraphCadreRect.height())*RATIO_REF_BARGRAPH;
			// dans la precision
			if( (mBargraphRect.bottom <=mfPrecisionTop) && (mBargraphRect.bottom >=mfPrecisionBottom) )
			{
				mBargraphPaint.setColor(COLOR_GREEN);
			}
			else
			{
				mBargraphPaint.setColor(COLOR_BLUE);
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
	 * Steps the value by 1 on each run; when |value| reaches 50 it resets to 0 and reverses,
	 * sweeping 0 to 49 and then 0 to -49.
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
			// Goes through setValuesBargraph so that every step also posts a redraw.
			setValuesBargraph(mfValue, 40.0f, 0.1f);
		}
	};
}
