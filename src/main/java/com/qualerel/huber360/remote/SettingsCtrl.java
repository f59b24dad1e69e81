/*
 * Draws a settings screen: a bitmap loaded once, centred in the given area, with a label centred
 * horizontally near the top. DrawScene wraps the drawing in save and restore.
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

public class SettingsCtrl {
	private Bitmap		mBitmap;
	private Paint		mPaintText;
	private String		mStrText;
	private Rect 		mBounds=new Rect();
	
	
	public SettingsCtrl(View parentView) {
		mBitmap = BitmapFactory.decodeResource(parentView.getResources(), R.drawable.remote_synchro);
		
		mPaintText = new Paint();
		mPaintText.setAntiAlias(true);
		mPaintText.setColor(0xFF99CC00);
		mPaintText.setStrokeWidth(6f);
		mPaintText.setTextSize((int) 24f);
		mPaintText.setTextAlign(Paint.Align.LEFT);
		
		mStrText = Huber360Application.getContext().getString(R.string.action_settings);
		// Measured once here and reused on every draw, so changing mStrText would need new bounds.
		mPaintText.getTextBounds(mStrText, 0, mStrText.length(), mBounds);
	}
	
	

	public void DrawScene(Canvas canvas, PointF topPoint, int nWidth, int nHeight)
	{
		canvas.save();
		drawSettings(canvas, nWidth, nHeight);
		canvas.restore();
	}
	
	private void drawSettings(Canvas canvas, int nWidth, int nHeight)
	{
		// Integer centring: in a 400 px wide area a 100 px bitmap lands at x = 200 - 50 = 150; the
		// text baseline sits at 1.2 times the label height.
		canvas.drawBitmap(mBitmap, nWidth / 2 - mBitmap.getWidth() / 2, nHeight / 2 - mBitmap.getHeight() / 2, null);
		canvas.drawText(mStrText, nWidth / 2 - (mBounds.width() / 2), mBounds.height() * 1.2f, mPaintText);
	}
}
