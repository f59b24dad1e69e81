/*
 * Draws an idle screen: a bitmap centred in the given area, with a one-line caption centred
 * horizontally near the top. The constructor decodes the bitmap, configures the paint and measures
 * the caption once. DrawScene only places these cached pieces, so it can run on every frame.
 */
package com.qualerel.huber360.remote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;

public class IdleCtrl  {

	private Bitmap  mBitmap;
	private Paint mPaintText;
	private Rect mBounds = new Rect();
	private String mStrText;
	
	public IdleCtrl(View parentView) {

        mBitmap = BitmapFactory.decodeResource(parentView.getResources(), R.drawable.remote_synchro);
        
        mPaintText = new Paint();
		mPaintText.setAntiAlias(true);
		mPaintText.setColor(0xFF99CC00);
		mPaintText.setStrokeWidth(6);
		mPaintText.setTextSize(24);
		mPaintText.setTextAlign(Paint.Align.LEFT);
		
		mStrText = Huber360Application.getContext().getString(R.string.remote_vignette_idle);
		// Bounds are measured only here, so the centring in drawIdle relies on the caption and the
		// text size not changing afterwards.
		mPaintText.getTextBounds(mStrText, 0,mStrText.length(), mBounds);		
	}
	
	
	 public void DrawScene(Canvas canvas, PointF translation, int nWidth, int nHeight) {
		

		 	canvas.save();

	        drawIdle(canvas, nWidth, nHeight);
	        
	        canvas.restore();
	 }

	 private void drawIdle(Canvas canvas, int nWidth, int nHeight) {
		
		// Integer halves centre the image: an 800x480 area and a 200x100 bitmap give a top-left
		// corner of (300, 190).
		canvas.drawBitmap(mBitmap, nWidth / 2 - mBitmap.getWidth() / 2, nHeight / 2 - mBitmap.getHeight() / 2, null);	
		canvas.drawText(mStrText, nWidth / 2 - mBounds.width()/2 , mBounds.height() * 1.2f, mPaintText);
	 }

	
}
