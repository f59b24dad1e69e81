/*
 * Draws a vertical gauge for one force reading: a gray frame 200 px wide centred horizontally, a
 * translucent band filled from the bottom for a push or from the top for a pull, a marker line at
 * the force level and the value as whole "daN" text. setForceValue only stores the value and
 * direction. onMeasure turns them and the view size into every coordinate, and onDraw just paints
 * those cached coordinates, so a new value shows only after the next measure pass.
 */
package com.qualerel.huber360.bilan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ForceView extends View {
	public ForceView(Context context) {
		super(context);
		ConstructorWork();
	}

	public ForceView( Context context, AttributeSet attrs ) {
		super(context, attrs);
		ConstructorWork();
	}

	public ForceView( Context context, AttributeSet attrs, int defStyle ) {
		super(context, attrs, defStyle);
		ConstructorWork();
	}

	/**
	 * Cached geometry written by onMeasure and read by onDraw.
	 */
	private float mBargraphXPos = 0;
	private float mBargraphHeight=0;
	private float mForceYPos = 0;
	
	private boolean mbPushAction = true;
	private float mForceValue = 0;
	
	private static int COLOR_GRAY   = 0xFF888888;
	private static int COLOR_BLACK  = 0xFF000000;
	private static int COLOR_FORCE  = 0xFFEE037C;
	private static int COLOR_FORCE_INSIDE  = 0x66EE037C;
	private static int COLOR_TEXT   = 0xFF99CC00;
	
	private Paint mGridPaint;
	private Paint mTextPaint;
	private Paint mForcePaint;
	private Paint mForcePaintInside;
		
	private static float BARGRAPH_WIDTH  = 200;
	private static float BARGRAPH_HEIGHT_OFFSET = 25;
	private static float TEXT_HEIGHT_OFFSET     = 4;
	
	private RectF m_ForceRect;
	
	private Rect   mRctText = new Rect();
	private PointF mTextPointPos = new PointF();
	private String mStrText;
	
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
		
		mForcePaint = new Paint();
		mForcePaint.setAntiAlias(true);
		mForcePaint.setStyle(Paint.Style.STROKE);
		mForcePaint.setStrokeWidth(2);
		mForcePaint.setColor(COLOR_FORCE);
		
		mForcePaintInside = new Paint();
		mForcePaintInside.setAntiAlias(true);
		mForcePaintInside.setStyle(Paint.Style.FILL);
		mForcePaintInside.setStrokeWidth(2);
		mForcePaintInside.setColor(COLOR_FORCE_INSIDE);
		m_ForceRect = new RectF();
	}
	
	public void setForceValue(float forceValue, boolean bPushAction)
	{
		mForceValue   = forceValue;
		mbPushAction = bPushAction;
	}
	
	public void setModePDF()
	{
		mTextPaint.setColor(COLOR_BLACK);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int nParentWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int nParentHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		// Centres the frame: a 600 px wide parent gives x = 300 - 100 = 200. A 25 px margin is
		// kept top and bottom, so a 450 px tall parent gives a 400 px bar.
		mBargraphXPos    = nParentWidth/2.0f - BARGRAPH_WIDTH/2;
		mBargraphHeight = nParentHeight - BARGRAPH_HEIGHT_OFFSET*2;
		
		// A magnitude of 20 fills the bar and larger values are clamped to 1. The sign is dropped,
		// so direction comes only from mbPushAction.
		float mfRatio = Math.abs(mForceValue)/20;
		if (mfRatio >= 1.0f) {
			mfRatio = 1.0f;
		}
		
		// The cast truncates toward zero, so 12.9 shows as "12 daN".
		mStrText = String.format("%d daN", (int)mForceValue);
		mTextPaint.getTextBounds(mStrText, 0, mStrText.length(), mRctText);
	
		mTextPointPos.x = mBargraphXPos + (BARGRAPH_WIDTH - mRctText.width())/2;
		
		// Push fills upward from the bottom and pull fills downward from the top. With ratio 0.5
		// and a 400 px bar the marker sits at y = 25 + 200 = 225 either way: push fills 225..425
		// and pull fills 25..225. The label goes just above the line for push and just below it
		// for pull.
		if (mbPushAction) {
			mForceYPos = BARGRAPH_HEIGHT_OFFSET + (1.0f-mfRatio)*mBargraphHeight;
			mTextPointPos.y =  mForceYPos  - TEXT_HEIGHT_OFFSET;
			m_ForceRect = new RectF(mBargraphXPos, mForceYPos, mBargraphXPos+BARGRAPH_WIDTH, mBargraphHeight+BARGRAPH_HEIGHT_OFFSET);
		} else {
			mForceYPos = BARGRAPH_HEIGHT_OFFSET + mBargraphHeight*mfRatio;
			mTextPointPos.y =  mForceYPos  + mRctText.height() + TEXT_HEIGHT_OFFSET;
			m_ForceRect = new RectF(mBargraphXPos, BARGRAPH_HEIGHT_OFFSET, mBargraphXPos+BARGRAPH_WIDTH, mForceYPos);
		}	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLine(mBargraphXPos, BARGRAPH_HEIGHT_OFFSET, mBargraphXPos+BARGRAPH_WIDTH, BARGRAPH_HEIGHT_OFFSET, mGridPaint);
		canvas.drawLine(mBargraphXPos, BARGRAPH_HEIGHT_OFFSET+mBargraphHeight, mBargraphXPos+BARGRAPH_WIDTH, BARGRAPH_HEIGHT_OFFSET+mBargraphHeight, mGridPaint);
		canvas.drawLine(mBargraphXPos, BARGRAPH_HEIGHT_OFFSET, mBargraphXPos, BARGRAPH_HEIGHT_OFFSET+mBargraphHeight, mGridPaint);
		canvas.drawLine(mBargraphXPos+BARGRAPH_WIDTH, BARGRAPH_HEIGHT_OFFSET, mBargraphXPos+BARGRAPH_WIDTH, BARGRAPH_HEIGHT_OFFSET+mBargraphHeight, mGridPaint);
		// The band is filled first so the marker line and the text are painted over it.
		canvas.drawRect(m_ForceRect, mForcePaintInside);
		canvas.drawLine(mBargraphXPos, mForceYPos, mBargraphXPos+BARGRAPH_WIDTH, mForceYPos, mForcePaint);
		canvas.drawText(mStrText, mTextPointPos.x, mTextPointPos.y, mTextPaint);
	}
}
