/*
 * Draws a vertical bar gauge that shows a measured value against a reference and a tolerance band.
 * Callers pass value, reference and precision to setValuesBargraph, which stores them in the
 * public fields and asks for a redraw. onDraw then decodes the image resources, scales them to the
 * measured view size and hands the stored values to drawBargraph. Positive values fill the bar
 * upward from its bottom edge and negative ones downward from its top, with the reference line at
 * 70% of the background height. Bitmaps are kept until the view is detached, when they are
 * recycled and rebuilt on the next draw.
 */
package com.qualerel.huber360.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.qualerel.huber360.R;

import java.util.Timer;
import java.util.TimerTask;

public class BargraphViewEx extends View {
	public float mfValue;
	public float mfPrecision;
	public float mfRefValue;
  
	protected Timer mTestTimer;

	private static final int Y_TOP_BARGRAPH = 11;
	private static final int Y_BOTTOM_BARGRAPH = 567;
	private static final int X_TOP_CIBLE = -7;

	private static final int HAUTEUR_FOND_BARGRAPH = 448;
	private static final int LARGEUR_FOND_BARGRAPH = 170;

	private static final int HAUTEUR_BARGRAPH = 508;
	private static final int LARGEUR_BARGRAPH = 179;
	private static final double RATIO_REF_BARGRAPH = 0.7;
	private static final float NB_PIXELS_CIBLE_40_PCENT = 142.24f;
	private static final float NB_PIXELS_CIBLE = 86f;

	private Paint mPaint;
	private Path mPath;

	private Bitmap m_FondBitmap;
	private Bitmap m_Bargraph;
	private Bitmap m_FondBargraph;
	private Bitmap m_CibleOut;
	private Bitmap m_BargraphVert;
	private Bitmap m_BargraphInv;
	private Bitmap m_FondBargraphInv;
	private Bitmap m_BargraphVertInv;
  
	int mWidth, mHeight;
 
	float mfRatioX;
	float mfRatioY;
	
	public BargraphViewEx(Context context) {
		super(context);
		ConstructorWork();
	}

	public BargraphViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		ConstructorWork();
	}

	public BargraphViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ConstructorWork();
	}

	private void ConstructorWork() {
		setFocusable(true);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(6f);
		mPaint.setTextSize(16);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setColor(Color.RED);
		mPath = new Path();

		// Defaults give an empty bar, reference 100 and precision 0.4, the precision at which the
		// target is drawn at its natural height.
		mfValue = 0.0f;
		mfRefValue = 100f;
		mfPrecision = 0.4f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes are kept for onDraw, which uses them once to scale the bitmaps and on every frame
		// to centre them.
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (mWidth > 10) {
		}
	}
 
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Each recycled bitmap is set to null so onDraw decodes a fresh one if the view is drawn
		// again.
		if (m_FondBargraph != null) {
			m_FondBargraph.recycle();
			m_FondBargraph = null;
		}
		if (m_Bargraph != null) {
			m_Bargraph.recycle();
			m_Bargraph = null;
		}
		if (m_CibleOut != null) {
			m_CibleOut.recycle();
			m_CibleOut = null;
		}
		if (m_BargraphVert != null) {
			m_BargraphVert.recycle();
			m_BargraphVert = null;
		}
	}
 
	// Test animation: sweeps the value back and forth between -50 and 50
	protected TimerTask mTestTimerTask = new TimerTask() {
		// Direction of the sweep; its sign flips each time the value reaches 50 in magnitude.
		private float fSens = 1.f;

		@Override
		public void run() {
			// Steps one unit per run; at ±50 the value drops back to 0 and the direction reverses,
			// so it rises 0 to 50, then falls 0 to -50, and repeats.
			mfValue += (fSens * 1.0f);
			if ( Math.abs(mfValue) >= 50) {
				mfValue = 0.0f;
				fSens = fSens * -1.0f;
			}
			// Reference 40 and precision 0.4 put the target band at values 32 to 48, and -32 to
			// -48 for the negative side.
			setValuesBargraph( mfValue, 40.0f, 0.4f);
		}
	};

	/**
	 * postInvalidate queues the redraw on the UI thread, so a timer thread can call this directly;
	 * fRef must be nonzero because drawBargraph divides by it.
	 */
	public void setValuesBargraph(float fValue, float fRef, float fPrecision) {
		mfValue = fValue;
		mfRefValue = fRef;
		mfPrecision = fPrecision;
		postInvalidate();
	}

	private void drawBargraph(Canvas canvas, float fValue, float fRef, float fPrecision) {
		// Precision 0.4 gives scale 1, the target's natural height; 0.8 doubles the band and 0.2
		// halves it.
		float lfScalePrecision = fPrecision / 0.4f;
		
		if (fValue >= 0) {

			// The background is centred vertically, and every bar image is drawn from the same top
			// edge so they line up.
			float fYtopBargraph = (float) (mHeight/2 - m_FondBargraph.getHeight() / 2);
			float fBottomBargraph = (float) (mHeight/2 + m_FondBargraph.getHeight() / 2);
			float fHauteurBargraph = (float) m_FondBargraph.getHeight();
			float fYtop = fBottomBargraph - (float) ((Math.abs(fValue) / fRef)
					* (RATIO_REF_BARGRAPH * fHauteurBargraph));
			float fYRef = fBottomBargraph - (float) (RATIO_REF_BARGRAPH * fHauteurBargraph);

			canvas.drawBitmap(m_FondBargraph, (mWidth / 2 - m_FondBargraph.getWidth() / 2),
					fYtopBargraph, null);

			// fYRefTop centres the unscaled target on the reference line; scaling about fYRef
			// stretches it to fYRefTopScale..fYRefBottomScale, the band tested below. The target
			// is about 28% of the background height (0.7 × 0.4), so in value units the band is
			// roughly ref ± precision/2 × ref.
			float fYRefTop = fYRef - (m_CibleOut.getHeight() / 2f);
			float fYRefTopScale = fYRef - (m_CibleOut.getHeight() * lfScalePrecision / 2.0f);
			float fYRefBottomScale = fYRef + (m_CibleOut.getHeight() * lfScalePrecision / 2.0f);
			canvas.save();
			canvas.scale(1.0f, lfScalePrecision, 0.0f, fYRef);
			canvas.drawBitmap(m_CibleOut, mWidth / 2 - (m_CibleOut.getWidth() / 2), fYRefTop, null);
			canvas.restore();
			canvas.save();
			// Clipping starts the white bar at the value's height, so only the filled part shows.
			canvas.clipRect(0f, fYtop, (float) mWidth,
					(float) (mHeight/2 + m_Bargraph.getHeight() / 2));
			canvas.drawBitmap(m_Bargraph, (mWidth / 2 - m_Bargraph.getWidth() / 2), fYtopBargraph,
					null);
			canvas.restore();
			// When the bar's end falls inside the band, the green bar is drawn over the span from
			// that end to the band's lower edge.
			if (fYtop <= fYRefBottomScale && fYtop >= fYRefTopScale) {
				canvas.save();
				canvas.clipRect(0f, fYtop, (float) mWidth, fYRefBottomScale);
				canvas.drawBitmap(m_BargraphVert,
						(mWidth / 2 - m_BargraphVert.getWidth() / 2), fYtopBargraph, null);
				canvas.restore();
			}
		} else {
			// Mirrored for negative values: the bar hangs from the background's top and the
			// reference line sits 70% of its height below it.
			float fYtopBargraph = (float) (mHeight/2 - m_FondBargraph.getHeight() / 2);
			float fBottomBargraph = (float) (mHeight/2 + m_FondBargraph.getHeight() / 2);
			float fHauteurBargraph = (float) m_FondBargraph.getHeight();
			float fYBottom = fYtopBargraph + (float) ((Math.abs(fValue) / fRef)
					* (RATIO_REF_BARGRAPH * fHauteurBargraph));
			float fYRef = fYtopBargraph + (float) (RATIO_REF_BARGRAPH * fHauteurBargraph);

			canvas.drawBitmap(m_FondBargraph, mWidth / 2 - m_FondBargraph.getWidth() / 2,
					fYtopBargraph, null);

			float fYRefTop = fYRef - (m_CibleOut.getHeight() / 2f);
			float fYRefTopScale = fYRef - (m_CibleOut.getHeight() * lfScalePrecision / 2.0f);
			float fYRefBottomScale = fYRef + (m_CibleOut.getHeight() * lfScalePrecision / 2.0f);
			canvas.save();
			canvas.scale(1.0f, lfScalePrecision, 0.0f, fYRef);
			canvas.drawBitmap(m_CibleOut, mWidth / 2 - (m_CibleOut.getWidth() / 2), fYRefTop, null);
			canvas.restore();

			canvas.save();
			canvas.clipRect(0f, fYtopBargraph, (float) mWidth, fYBottom);
			canvas.drawBitmap(m_Bargraph, mWidth / 2 - m_Bargraph.getWidth() / 2, fYtopBargraph,
					null);
			canvas.restore();
			if (fYBottom <= fYRefBottomScale && fYBottom >= fYRefTopScale) {
				canvas.save();
				// Green is clipped from the band's upper edge down to the bar's end, the mirror of
				// the positive case.
				canvas.clipRect(0f, fYRefTopScale, (float) mWidth, fYBottom);
				canvas.drawBitmap(m_BargraphVert,
						mWidth / 2 - m_BargraphVert.getWidth() / 2, fYtopBargraph, null);
				canvas.restore();
			}
		}
	}
 
	@Override
	protected void onDraw(Canvas canvas) {

		// Bitmaps are built on the first draw after measuring, at 90% of the view size, and keep
		// that size until a detach clears them.
		if (m_FondBargraph == null) {
			Bitmap tempBmp = BitmapFactory.decodeResource(getResources(), R.drawable.fond_bargraph_ex);
			m_FondBargraph = Bitmap.createScaledBitmap(tempBmp, (int) (mWidth * 0.9f),
					(int) (mHeight * 0.9f), false);
			tempBmp.recycle();
		}
		if (m_Bargraph == null) {
			Bitmap tempBmp = BitmapFactory.decodeResource(getResources(), R.drawable.bargraph_blanc_ex);
			m_Bargraph = Bitmap.createScaledBitmap(tempBmp, (int) (mWidth * 0.9f),
					(int) (mHeight * 0.9f), false);
			tempBmp.recycle();
		}

		// Built after the background because its height is 28% of the background's, which matches
		// the band width drawBargraph expects.
		if (m_CibleOut == null) {
			Bitmap tempBmp = BitmapFactory.decodeResource(getResources(), R.drawable.cible_out);
			m_CibleOut = Bitmap.createScaledBitmap(tempBmp, (int) (mWidth * 0.95f),
					(int) ((m_FondBargraph.getHeight()) * RATIO_REF_BARGRAPH * 0.4), false);
			tempBmp.recycle();
		}

		if (m_BargraphVert == null) {
			Bitmap tempBmp = BitmapFactory.decodeResource(getResources(), R.drawable.bargraph_vert_ex);
			m_BargraphVert = Bitmap.createScaledBitmap(tempBmp, (int) (mWidth * 0.9f),
					(int) (mHeight * 0.9f), false);
			tempBmp.recycle();
		}

		canvas.save();
		// The black fill clears the previous frame before the gauge is drawn again.
		canvas.drawColor(Color.BLACK);
		drawBargraph(canvas, mfValue, mfRefValue, mfPrecision);
		canvas.restore();
	}
}
