/*
 * Draws the remote_recherche bitmap centred in the given area, with the remote_vignette_recherche
 * caption centred near its top. The bitmap, the paint and the caption bounds are prepared once in
 * the constructor. Each DrawScene call then places them from the width and height passed in.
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

public class NoMachineCtrl  {


	private Bitmap  mBitmap;
	private Paint mPaintText;
	private Rect mBounds = new Rect();
	private String mStrText;

	
	public NoMachineCtrl(View parentView) {

		// Decoding once here keeps bitmap loading out of the draw path.
		mBitmap = BitmapFactory.decodeResource(parentView.getResources(), R.drawable.remote_recherche);

		mPaintText = new Paint();
		mPaintText.setAntiAlias(true);
		mPaintText.setColor(0xFF99CC00);
		mPaintText.setStrokeWidth(6);
		mPaintText.setTextSize(24);
		mPaintText.setTextAlign(Paint.Align.LEFT);

		mStrText = Huber360Application.getContext().getString(R.string.remote_vignette_recherche);
		mPaintText.getTextBounds(mStrText, 0,mStrText.length(), mBounds);
	}


	public void DrawScene(Canvas canvas, PointF translation, int nWidth, int nHeight) {


		canvas.save();

		drawLogin(canvas, nWidth, nHeight);

		canvas.restore();
	}

	private void drawLogin(Canvas canvas, int nWidth, int nHeight) {

		// Odd sizes round down: a 481-pixel-high area and a 101-pixel-high bitmap give y = 240 -
		// 50 = 190.
		canvas.drawBitmap(mBitmap, nWidth / 2 - mBitmap.getWidth() / 2, nHeight / 2 - mBitmap.getHeight() / 2, null);	
		canvas.drawText(mStrText, nWidth / 2 - mBounds.width()/2 , mBounds.height() * 1.2f, mPaintText);
	}


}
