/*
 * Draws four stacked rows, each with a wrapped title, a coloured bar proportional to a fraction,
 * that fraction as a percentage and an hours:minutes:seconds time. onMeasure turns the view size
 * and the current fractions into title anchors and bar rectangles, and onDraw only paints from
 * those, so bar lengths follow the data present at the last measure. setDatas copies the fractions
 * and times the caller supplies; setModePDF switches to black text at a larger size.
 */
package com.qualerel.huber360.patient;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.qualerel.huber360.R;
import com.qualerel.huber360.util.TimeSpan;

import java.util.Arrays;
import java.util.Random;

public class ProgressionView extends View {

	//
	//   Les barres graphiques s'adaptent à la taille totale de la vue
	//
	private static int POLICE_SIZE_PDF = 30;
	private static int NB_CADRES = 4;
	private static int COLOR_SOUPLESSE = 0xff00D8FF;
	private static int COLOR_RENFORCEMENT = 0xff98CB00;
	private static int COLOR_POSTURE = 0xffffD800;
	private static int COLOR_RESISTANCE = 0xffff0084;
	private static int COLOR_BLACK = 0xff000000;
	private static int COLOR_TEXT = 0xffffffff;
	private static float OFFSET_BARGRAPH = 10.0f; // décalage entre la ligne de base et le rectangle de la barre de progression
	private Paint mBargraphPaint;
	private TextPaint mTextPaint;
	
	/**
	 * Per row anchor: after onMeasure, x is the right edge for the title and y the vertical centre
	 * of the row.
	 */
	private PointF marPos[] = new PointF[NB_CADRES];
	private RectF marBargraphRect[] = new RectF[NB_CADRES];
	private float mfParentWidth = 0.0f;
	/**
	 * Row colours, in the same order as the titles and data.
	 */
	private int[] marColor = {COLOR_SOUPLESSE, COLOR_RENFORCEMENT, COLOR_POSTURE, COLOR_RESISTANCE};
	private int mPoliceSize = 20;
	/**
	 * Field initialisers run after the View constructor, so getResources is already usable here.
	 */
	private String[] marTitre = {getResources().getString(R.string.souplesse_mobilite).toUpperCase(), getResources().getString(R.string.renforcement_dynamique).toUpperCase(), 
			getResources().getString(R.string.posture_equlibre).toUpperCase(), getResources().getString(R.string.resistance).toUpperCase()};
	float mTextOffset = 0.0f;
	Random mRand = new Random();
	/**
	 * Fractions from 0 to 1 for each row; ConstructorWork fills them with default values until
	 * setDatas replaces them.
	 */
	private float[] marDatas = new float[NB_CADRES];
	private long[] marTime = new long[NB_CADRES];
	TimeSpan mTimespan = new TimeSpan();
	
	
	
	public ProgressionView(Context context) {
		super(context);
		ConstructorWork();
	}

	public ProgressionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// lire les attributs définis dans le layout
		TypedArray a = context.getTheme().
				obtainStyledAttributes(
						attrs,
						R.styleable.ProgressionView,
						0, 0);

		//Récupérer la taille de la police d'éciture (premier attribut de ProgressionView)
		mPoliceSize = a.getInteger(0, 0);
		a.recycle();
		
		ConstructorWork();
	}

	public ProgressionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ConstructorWork();
	}

	private void ConstructorWork() {

		for (int i = 0; i < NB_CADRES; i++) {
			marPos[i] = new PointF();
			marBargraphRect[i] = new RectF();
		}

		marDatas[0] = 0.10f;
		marDatas[1] = 0.50f;
		marDatas[2] = 0.30f;
		marDatas[3] = 0.20f;

		mBargraphPaint = new Paint();
		mBargraphPaint.setAntiAlias(true);
		mBargraphPaint.setStyle(Paint.Style.FILL);
		mBargraphPaint.setColor(COLOR_SOUPLESSE);

		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setStrokeWidth(1f);
		mTextPaint.setTextSize(mPoliceSize);
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		
		mTextPaint.setColor(COLOR_TEXT);
	}

	
	public void setModePDF() {
				mTextPaint.setColor(COLOR_BLACK);
				mTextPaint.setTextSize(POLICE_SIZE_PDF);
	}
	
	public void setDatas(float[] array, long[] arrayTime) {
		// Copies are kept, so later changes to the caller's arrays have no effect; the arrays are
		// read by index 0 to 3 in onMeasure and onDraw.
		marDatas = Arrays.copyOf(array, array.length);
		marTime = Arrays.copyOf(arrayTime, arrayTime.length);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int nParentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int nParentHeight = MeasureSpec.getSize(heightMeasureSpec);

		
		// calculer le décallage vertical du texte
		mTextOffset = (mTextPaint.descent() - mTextPaint.ascent()) / 2 - mTextPaint.descent();

		// Integer division happens before the float conversion, so e.g. a 402 pixel height gives
		// rows of 100.
		float fHeight = nParentHeight / NB_CADRES;
		float fTextWidth = (float) nParentWidth * 0.3f;
		float fBargraphWidth = (float) nParentWidth * 0.5f;
		mfParentWidth = nParentWidth;

		// calcul des rectangles de la barre de propression, du texte correspondant et des rectangles
		float YPos = (fHeight - OFFSET_BARGRAPH) / 2.0f;

		for (int i = 0; i < NB_CADRES; i++) {
			marPos[i].set(fTextWidth, YPos);
			marBargraphRect[i].set(marPos[i].x,  marPos[i].y - OFFSET_BARGRAPH, marPos[i].x + (marDatas[i] * fBargraphWidth), marPos[i].y + OFFSET_BARGRAPH);
			// The title anchor moves to 90 percent of the bar start, 270 in the example, leaving a
			// gap before the bar.
			marPos[i].x *= 0.9F;
			YPos += fHeight;
		}
		
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < NB_CADRES; i++) {
			
			
			mTextPaint.setTextAlign(Paint.Align.LEFT);
			drawTitle(canvas,  marTitre[i], marPos[i].x, marPos[i].y); 

			mBargraphPaint.setColor(marColor[i]);
			canvas.drawRect(marBargraphRect[i], mBargraphPaint);

			mTextPaint.setTextAlign(Paint.Align.LEFT);
			// The percentage is truncated, not rounded, and drawn just past the bar end, e.g. at
			// 367.5 for a bar ending at 350.
			canvas.drawText( String.format("%d%%", (int) (marDatas[i] * 100.0f)), marBargraphRect[i].right * 1.05f, marPos[i].y + mTextOffset, mTextPaint );
			
			mTextPaint.setTextAlign(Paint.Align.LEFT);
			mTimespan.setTime(marTime[i]);
			String strTime = String.format("| %02d:%02d:%02d", mTimespan.getHours(), mTimespan.getMinutes(), mTimespan.getSeconds());
			// Times are aligned in one column at 90 percent of the width, whatever the bar length.
			canvas.drawText( strTime, mfParentWidth  * 0.9f, marPos[i].y + mTextOffset, mTextPaint);
		}
	}

	private void drawTitle(Canvas canvas, String strTitle, float x, float y) {

		// The title wraps within width x and is right-aligned against it; translating by half the
		// layout height centres the wrapped block on the row's y.
		StaticLayout sl = new StaticLayout(strTitle, mTextPaint, (int)x, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 1.0f, false);


		canvas.save();
		canvas.translate(0, y - sl.getHeight() / 2);
		sl.draw(canvas);
		canvas.restore();
	}



}
