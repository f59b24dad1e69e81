/*
 * Shows stability limits as a radar chart: eight gray spokes 45 degrees apart, each limit value
 * printed at its spoke tip, and a magenta polygon whose vertex on each spoke lies at value / 350
 * of the radius. setArray copies the values and at once computes the polygon area into mlfArea.
 * onMeasure fixes the centre and radius that onDraw and setCurrentPoint use to turn polar values
 * into screen points.
 */
package com.qualerel.huber360.bilan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

public class LimiteStabiliteView extends View {

	public LimiteStabiliteView(Context context) {
		super(context);
		ConstructorWork();
	}

	public LimiteStabiliteView( Context context, AttributeSet attrs ) {
		super(context, attrs);
		ConstructorWork();
	}

	public LimiteStabiliteView( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
		ConstructorWork();
	}

	private static int COLOR_BLUE   = 0x880000FF;
	private static int COLOR_RED    = 0x88ff0000;
	private static int COLOR_GREEN  = 0x8800ff00;
	private static int COLOR_BLACK  = 0xFF000000;
	private static int COLOR_GRAY   = 0xFF888888;
	private static int COLOR_POLYGONE  = 0xFFEE037C;
	private static int COLOR_POLYGONE_INSIDE  = 0x66EE037C;
	private static int COLOR_TEXT   = 0xFF99CC00;
	
	private static int NB_CERCLES = 10;
	private static int NB_LIGNES  = 8;
	private static float ANGLE    = (float)(2.f*Math.PI/NB_LIGNES);
	public static final float RAYON_MM_PLATEAU =  350.0f;
	
	private Paint mGridPaint;
	private Paint mTextPaint;
	private Paint mPolyPaint;
	private Paint mPolyInsidePaint;
	
	private PointF mCenter;
	private PointF mCurrentPoint;
	private float mfRayon;
	
	/**
	 * Starts as eight zeros, so a draw before setArray gives zero labels and a polygon collapsed
	 * on the centre.
	 */
	private int[] mArrayLimite = new int[NB_LIGNES];
	public double mlfArea = 0;
	
	// variable pour dessin polygone
	Path mPolyPath;
	
	/**
	 * The array must hold at least NB_LIGNES values; entries beyond that are kept but never drawn
	 * or summed.
	 */
	public void setArray(int[] arrayLimite) {
		mArrayLimite = Arrays.copyOf(arrayLimite, arrayLimite.length);;
		// calcul de la surface du polygone (somme des triangles entre rayons voisins)
		mlfArea = 0;
		// Each pair of neighbouring spokes bounds a triangle of area r_i * r_(i+1) * sin(45°) / 2,
		// and the last term closes the ring from index 7 back to 0. Eight values of 100 give 8 *
		// 0.5 * 100 * 100 * 0.7071 ≈ 28284.
		double lfSin = Math.sin(ANGLE);
			for (int i=0;i<NB_LIGNES-1;i++) {
			mlfArea = mlfArea + mArrayLimite[i]*0.5*mArrayLimite[i+1]*lfSin;
		}
			mlfArea = mlfArea + mArrayLimite[NB_LIGNES-1]*0.5*mArrayLimite[0]*lfSin;
	}
	
	private void ConstructorWork() {
		mCenter = new PointF();
		mGridPaint = new Paint();
		mGridPaint.setAntiAlias(true);
		mGridPaint.setStyle(Paint.Style.STROKE);
		mGridPaint.setStrokeWidth(2);
		mGridPaint.setColor(COLOR_GRAY);
		
		mTextPaint= new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setStrokeWidth(1);
		mTextPaint.setTextSize(24);
		mTextPaint.setColor(COLOR_TEXT);
		
		mPolyPaint = new Paint();
		mPolyPaint.setAntiAlias(true);
		mPolyPaint.setStyle(Paint.Style.STROKE);
		mPolyPaint.setStrokeWidth(4);
		mPolyPaint.setColor(COLOR_POLYGONE);
		
		mPolyInsidePaint = new Paint();
		mPolyInsidePaint.setAntiAlias(true);
		mPolyInsidePaint.setStyle(Paint.Style.FILL);
		mPolyInsidePaint.setStrokeWidth(4);
		mPolyInsidePaint.setColor(COLOR_POLYGONE_INSIDE);
	
		mCurrentPoint = new PointF();
		
		// polygone dessin
		mPolyPath = new Path();
	}
	
	public void setModePDF() {
		mTextPaint.setColor(COLOR_BLACK);
		mTextPaint.setTextSize(36);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int nParentWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int nParentHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		// The radius is 90% of half the smaller side, e.g. 800 x 600 gives 270 px.
		if (nParentWidth >= nParentHeight) {
			mfRayon = nParentHeight*0.9f/2.0f;
		} else {
			mfRayon = nParentWidth*0.9f/2.0f;
		}
		mCenter.x = nParentWidth/2.0f;
		mCenter.y = nParentHeight/2.0f;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// lignes
		for (int i = 0; i < NB_LIGNES; i++) {
			setCurrentPoint(mfRayon,ANGLE*i);
			canvas.drawLine(mCenter.x, mCenter.y, mCurrentPoint.x, mCurrentPoint.y, mGridPaint);
			
			// texte aux extremites
			if (mCurrentPoint.x >= mCenter.x) {
				mTextPaint.setTextAlign(Paint.Align.LEFT);
			} else {
				mTextPaint.setTextAlign(Paint.Align.RIGHT);
			}
			canvas.drawText(Integer.toString(mArrayLimite[i]), mCurrentPoint.x ,mCurrentPoint.y, mTextPaint);
		}
		
		mPolyPath.reset();
		// Scaling by RAYON_MM_PLATEAU puts a value of 350 exactly on the spoke tip; with a 270 px
		// radius, a value of 175 lands 135 px from the centre.
		setCurrentPoint(mArrayLimite[0]/RAYON_MM_PLATEAU*mfRayon, 0.0f);
		mPolyPath.moveTo(mCurrentPoint.x, mCurrentPoint.y);

		for (int i = 1; i < NB_LIGNES; i++) {
			setCurrentPoint(mArrayLimite[i]/RAYON_MM_PLATEAU*mfRayon, ANGLE*i);
			mPolyPath.lineTo(mCurrentPoint.x, mCurrentPoint.y);
		}
		mPolyPath.close();
		canvas.drawPath(mPolyPath, mPolyPaint);
		canvas.drawPath(mPolyPath, mPolyInsidePaint);
	}
	
	private void setCurrentPoint(float fNorme, float fAngle)
	{
		// The angle is negated because screen y grows downward. Index 0 then points right and
		// index 2 (angle π/2) points straight up, with indices increasing counter-clockwise.
		mCurrentPoint.x = (float)Math.cos(-1.f*fAngle)*fNorme;
	    mCurrentPoint.y = (float)Math.sin(-1.f*fAngle)*fNorme;		
		mCurrentPoint.x = mCenter.x + mCurrentPoint.x;
		mCurrentPoint.y = mCenter.y + mCurrentPoint.y;
	}
	
}
