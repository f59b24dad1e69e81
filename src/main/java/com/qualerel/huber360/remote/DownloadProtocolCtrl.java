/*
 * Loads a bitmap and a localized caption once at construction and caches the caption's measured
 * bounds. DrawScene centres the bitmap in the given area and draws the caption horizontally
 * centred near the top.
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

public class DownloadProtocolCtrl {
    private Rect mBounds = new Rect();
    private Paint mPaintText;
    private Bitmap mBitmap;
    /**
     * The initial text is replaced by the string resource in the constructor.
     */
    private String mStrText = "Download";

    public DownloadProtocolCtrl(View parentView) {

        mBitmap = BitmapFactory.decodeResource(parentView.getResources(), R.drawable.remote_download);

        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setColor(0xFF99CC00);
        mPaintText.setStrokeWidth(6);
        mPaintText.setTextSize(24);
        mPaintText.setTextAlign(Paint.Align.LEFT);
        mStrText = Huber360Application.getContext().getString(R.string.remote_vignette_download);
        // The bounds are measured once here and reused by each draw.
        mPaintText.getTextBounds(mStrText, 0, mStrText.length(), mBounds);
    }

    public void DrawScene(Canvas canvas, PointF topPoint, int nWidth, int nHeight )
    {
        canvas.save();
        drawDownload(canvas, nWidth, nHeight);
        canvas.restore();
    }

    private void drawDownload(Canvas canvas, int nWidth, int nHeight) {
        canvas.drawBitmap(mBitmap, (nWidth/2 - mBitmap.getWidth()/2), (nHeight/2 - mBitmap.getHeight()/2), null);
        // The caption's x is centred with integer division, and its baseline is placed at 1.2
        // times the text height, so text 20 px high sits at y = 24.
        canvas.drawText(mStrText, (nWidth/2 - mBounds.width()/2), 1.2f* (float)mBounds.height(), mPaintText);
    }

}
