/*
 * Draws the remote_scores bitmap centred in the area passed to DrawScene, with the
 * remote_vignette_score caption centred near the top. The constructor decodes the bitmap,
 * configures the paint and measures the caption once. Each DrawScene call only derives positions
 * from the width and height passed in.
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

public class ScoreCtrl  {

	private Bitmap  mBitmap;
	private Paint mPaintText;
	private Rect mBounds = new Rect();
	private String mStrText;
	
	public ScoreCtrl(View parentView) {

        mBitmap = BitmapFactory.decodeResource(parentView.getResources(), R.drawable.remote_scores);
        
        mPaintText = new Paint();
		mPaintText.setAntiAlias(true);
		mPaintText.setColor(0xFF99CC00);
		mPaintText.setStrokeWidth(6);
		mPaintText.setTextSize(24);
		mPaintText.setTextAlign(Paint.Align.LEFT);
		
		mStrText = Huber360Application.getContext().getString(R.string.remote_vignette_score);
		// The measured width and height feed both the centring and the caption's baseline in
		// drawScoreCtrl.
		mPaintText.getTextBounds(mStrText, 0,mStrText.length(), mBounds);
	}
	
	
	 public void DrawScene(Canvas canvas, PointF translation, int nWidth, int nHeight) {
		

		 	canvas.save();

	        drawScoreCtrl(canvas, nWidth, nHeight);
	        
	        canvas.restore();
	 }

	 private void drawScoreCtrl(Canvas canvas, int nWidth, int nHeight) {
		
		canvas.drawBitmap(mBitmap, nWidth / 2 - mBitmap.getWidth() / 2, nHeight / 2 - mBitmap.getHeight() / 2, null);	
		// If the caption is wider than the area, the computed x goes negative and the text is cut
		// off at both sides.
		canvas.drawText(mStrText, nWidth / 2 - mBounds.width()/2 , mBounds.height() * 1.2f, mPaintText);
	 }

	
}
