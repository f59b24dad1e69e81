/*
 * Draws the remote_synchro bitmap, the same image IdleCtrl uses, centred in the given area, with
 * the remote_vignette_mode_invite caption centred near the top. Everything is decoded and measured
 * in the constructor. DrawScene then positions the pieces from the width and height it is given.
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

public class ModeInviteCtrl  {

	private Bitmap  mBitmap;
	private Paint mPaintText;
	private Rect mBounds = new Rect();
	private String mStrText;

	
	public ModeInviteCtrl(View parentView) {

        mBitmap = BitmapFactory.decodeResource(parentView.getResources(), R.drawable.remote_synchro);
        
        mPaintText = new Paint();
		mPaintText.setAntiAlias(true);
		mPaintText.setColor(0xFF99CC00);
		mPaintText.setStrokeWidth(6);
		mPaintText.setTextSize(24);
		mPaintText.setTextAlign(Paint.Align.LEFT);
		
		mStrText = Huber360Application.getContext().getString(R.string.remote_vignette_mode_invite);
		mPaintText.getTextBounds(mStrText, 0,mStrText.length(), mBounds);
	}
	
	
	 public void DrawScene(Canvas canvas, PointF translation, int nWidth, int nHeight) {
		

		 	canvas.save();

	        drawModeInvite(canvas, nWidth, nHeight);
	        
	        canvas.restore();
	 }

	 private void drawModeInvite(Canvas canvas, int nWidth, int nHeight) {
		
		canvas.drawBitmap(mBitmap, nWidth / 2 - mBitmap.getWidth() / 2, nHeight / 2 - mBitmap.getHeight() / 2, null);	
		// The caption's x is half the area width minus half the measured text width, so a
		// 150-pixel caption in a 600-pixel area starts at x = 225.
		canvas.drawText(mStrText, nWidth / 2 - mBounds.width()/2 , mBounds.height() * 1.2f, mPaintText);
	 }

	
}
