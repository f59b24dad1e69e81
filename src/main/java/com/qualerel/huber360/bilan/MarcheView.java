/*
 * Plots a walking trace as a line across the full width of the view, with a gray frame, a centre
 * baseline, and the left and right labels at top and bottom. setArray keeps the mX of every fourth
 * input point and the largest magnitude among them. onMeasure records the view size, and onDraw
 * spreads the kept samples evenly over that width and places each value vertically through
 * transformYCoordToDessin.
 */
package com.qualerel.huber360.bilan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.qualerel.huber360.R;
import com.qualerel.huber360.util.Vector2D;

import java.util.ArrayList;

public class MarcheView extends View {
	 
	public MarcheView(Context context) {
		super(context);
		ConstructorWork();
	}

	public MarcheView( Context context, AttributeSet attrs ) {
		super(context, attrs);
		ConstructorWork();
	}

	public MarcheView( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
		ConstructorWork();
	}

	private static int COLOR_GRAY   = 0xFF888888;
	private static int COLOR_LINE   = 0xFFEE037C;
	private static int COLOR_TEXT   = 0xFF99CC00;
	private static float OFFSET_TEXT     = 10;
	
	private Paint mGridPaint;
	private Paint mTextPaint;
	private Paint mLinePaint;
	
	// variable pour tracage auto en fonction données (échelle aussi)
	private static final int DIVIDER_AFFICHAGE = 4; // divise la résolution 1 point sur n
	
	float mParentWidth = 0;
	float mParentHeigth = 0;
	float mDeltaX = 0;
	float mYmax = 0;
	/**
	 * Downsampled values, filled only by setArray; an empty list makes onDraw stop after the frame
	 * and labels.
	 */
	ArrayList<Float> mArray = new ArrayList<Float>();
	
	// variable pour dessin courbe
	Path   mLinePath;
	Rect   mRctText;
	
	public void setArray(ArrayList<Vector2D> pointArray) {
		mArray.clear();
		mYmax = 0;
		// passer les donnees dans l'ordre et les ajouter au tableau
		float fValue = 0;
		// Stepping by four keeps indices 0, 4, 8 and so on; ten input points give three samples.
		for (int i=0;i<pointArray.size();i=i+DIVIDER_AFFICHAGE) {
			fValue  = (float) pointArray.get(i).mX;
			mArray.add(new Float(fValue));
			
			if (mYmax < Math.abs(fValue)) {
				mYmax = Math.abs(fValue);
			}
		}

		// Si la tracé si trop plat ça plante (divsion par 0)
		if  (Math.abs(mYmax) < 1.0f) {mYmax = 100.0f;}
	}
	
	private void ConstructorWork() {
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
		mRctText = new Rect();
		 
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(2);
		mLinePaint.setColor(COLOR_LINE);
		mLinePath = new Path();
	}
	
	public void setModePDF() {
		mTextPaint.setColor(COLOR_GRAY);
		mTextPaint.setTextSize(36);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mParentWidth = MeasureSpec.getSize(widthMeasureSpec);
		mParentHeigth = MeasureSpec.getSize(heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// dessiner le cadre
		canvas.drawLine(0,0,mParentWidth,0,mGridPaint);
		canvas.drawLine(0,mParentHeigth/2.0f,mParentWidth,mParentHeigth/2.0f,mGridPaint);
		canvas.drawLine(0,mParentHeigth,mParentWidth,mParentHeigth,mGridPaint);
		canvas.drawLine(0,0,0,mParentHeigth,mGridPaint);
		canvas.drawLine(mParentWidth,0,mParentWidth,mParentHeigth,mGridPaint);
		// droite et gauche
		String strText = getResources().getString(R.string.commun_gauche);
		mTextPaint.getTextBounds(strText, 0, strText.length(), mRctText);
		// The left label's baseline is pushed down by its own text height so it sits inside the
		// top edge. The right label sits just above the bottom edge.
		canvas.drawText(strText, OFFSET_TEXT , OFFSET_TEXT + mRctText.height(), mTextPaint);
		canvas.drawText(getResources().getString(R.string.commun_droite), OFFSET_TEXT , mParentHeigth-OFFSET_TEXT, mTextPaint);
		
		// pas de courbe sans donnees
		if (mArray.isEmpty()) {
			return;
		}
		
		// tracer la courbe
		mDeltaX = mParentWidth/(mArray.size()-1);
		mLinePath.reset();
		mLinePath.moveTo(0, transformYCoordToDessin(mArray.get(0)) );
		for (int i=1;i<mArray.size();i++) {
			mLinePath.lineTo(mDeltaX*i, transformYCoordToDessin(mArray.get(i)) );
		}
		canvas.drawPath(mLinePath, mLinePaint);
	}
	
	/**
	 * Maps -mYmax..mYmax onto the view height, with zero on the middle line and positive values
	 * below it. With a 400 px height and mYmax 50, a value of 25 lands at 200 + 0.5 * 200 = 300.
	 */
	private float transformYCoordToDessin(float fValue){
		return (mParentHeigth/2.0f +  (fValue/mYmax)*(mParentHeigth/2.0f));
	}
	
}
