/*
 * Draws the login screen: the remote_login bitmap centred in the area given to DrawScene, with a
 * caption near the top. The bitmap, the paint and the caption bounds are all prepared in the
 * constructor, so each draw call only computes positions from the width and height passed in.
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

public class LoginCtrl  {

	private Bitmap  mBitmap;
	private Paint mPaintText;
	private Rect mBounds = new Rect();
	private String mStrText;
	
	public LoginCtrl(View parentView) {

        mBitmap = BitmapFactory.decodeResource(parentView.getResources(), R.drawable.remote_login);
        
        mPaintText = new Paint();
		mPaintText.setAntiAlias(true);
		mPaintText.setColor(0xFF99CC00);
		mPaintText.setStrokeWidth(6);
		mPaintText.setTextSize(24);
		mPaintText.setTextAlign(Paint.Align.LEFT);
		
		mStrText = Huber360Application.getContext().getString(R.string.remote_vignette_login);
		mPaintText.getTextBounds(mStrText, 0,mStrText.length(), mBounds);		
	}
	
	
	 public void DrawScene(Canvas canvas, PointF translation, int nWidth, int nHeight) {
		

		 	// Saving and restoring brackets the drawing, so any canvas transform later added
		 	// inside drawLogin cannot leak back to the caller.
		 	canvas.save();

	        drawLogin(canvas, nWidth, nHeight);
	        
	        canvas.restore();
	 }

	 private void drawLogin(Canvas canvas, int nWidth, int nHeight) {
		
		canvas.drawBitmap(mBitmap, nWidth / 2 - mBitmap.getWidth() / 2, nHeight / 2 - mBitmap.getHeight() / 2, null);	
		// The baseline sits 1.2 caption heights down, so a caption 20 pixels high is drawn at y =
		// 24 and clears the top edge.
		canvas.drawText(mStrText, nWidth / 2 - mBounds.width()/2 , mBounds.height() * 1.2f, mPaintText);
	 }

	
}
