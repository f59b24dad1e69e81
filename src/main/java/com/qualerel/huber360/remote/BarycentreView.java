/*
 * Draws a barycentre point on a millimetre-scaled plan of a plateau, with targets, an optional
 * arrow cursor and a crossbar, and lets the user pan with one finger, zoom with a pinch and
 * re-centre with a double tap. Every drawing helper maps millimetres, with the origin at the
 * centre and y pointing up, to pixels through TransformCoordBarycentreToDessin. That mapping uses
 * m_PointCentre, m_nRayon and m_fZoom, which are set by onMeasure, the touch handlers and the two
 * gesture listeners. For example, on an 800x600 view at zoom 1 the radius is 300 px, so 440 mm
 * maps to 300 px, about 0.68 px per mm. The scratch vectors m_Point1, m_Point2 and m_PointTemp are
 * overwritten by each helper that uses them, so their values last only until the next call.
 */
package com.qualerel.huber360.remote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.qualerel.huber360.db.BoardTargetStdInfos;
import com.qualerel.huber360.db.BoardTargetVoidInfos;
import com.qualerel.huber360.util.Vector2D;

// Cas classique d'une vue complexe necessitant tout le tralala de preperation SWIPE + ZOOM

public class BarycentreView extends View {

	/**
	 * Half-length of the crossbar drawn across the arrow: it spans from +55 mm to -55 mm, so 110
	 * mm in all.
	 */
	public final static double	SIZE_CURSOR_MM	=  + 55.0;
	/**
	 * Radius of the white ring around the barycentre while the cursor is shown; it is scaled with
	 * the zoom, so at zoom 1 with a 300 px radius it is about 13 px.
	 */
	public final static double	RADIUS_POINT_MM	=  + 19.0;

	/**
	 * Arrow outline in millimetres: the shaft runs from 0 to 215 mm with a half-width of 50, the
	 * head widens to 75 at 215 and closes to a tip at 275.
	 */
	private static final double ARROW_LENGTH_MAX_1_MM =  + 215.0;
	private static final double ARROW_LENGTH_MAX_2_MM =  + 275.0;
	private static final double ARROW_WIDTH_MAX_MM =  + 75.0;
	private static final double ARROW_WIDTH_MIN_MM =  + 50.0;

	/**
	 * The plateau outline is a stadium: two half-circles of radius 350 whose centres sit 90 mm
	 * above and below the origin, joined by vertical sides at x = ±350.
	 */
	public final static float RAYON_MM_ARC_PLATEAU = 350.0f;
	private final static float OFFSET_MM_ARC_PLATEAU = 90.0f;
	/**
	 * 440 mm is the half-height of the stadium, and it is mapped to m_nRayon pixels at zoom 1, so
	 * the whole plateau fits the smaller side of the view.
	 */
	private static final float RAYON_MM_PLATEAU = (RAYON_MM_ARC_PLATEAU + OFFSET_MM_ARC_PLATEAU);

	private static int			COLOR_BLUE 		= 0x880000FF;
	/**
	 * The FILL variants use a 0x44 alpha, so the opaque outline drawn over them stays visible.
	 */
	private static int			COLOR_RED_FILL 		= 0x44EE037C;
	private static int			COLOR_RED		= 0xFFEE037C;
	private static int			COLOR_GREEN_FILL	= 0x4499CC00;
	private static int			COLOR_GREEN		= 0xFF99CC00;
	private static int			COLOR_GRAY		= 0xAA444444;
	private static int			COLOR_WHITE		= 0xFFFFFFFF;
	private static int			COLOR_TEXT		= 0xFFFFFFFF;
	private static int			COLOR_FOND		= 0xFF333333;
	private static int      	COLOR_ELLIPSE	= 0xFFFFFFFF;
	private static int      	COLOR_VERMICELLE= 0xFFEE037C;

	private static int      	COLOR_ARROW= 0xFF00FFFF;
	private static int      	COLOR_ARROW_INSIDE= 0x88006464;

	/**
	 * Bounds that onScale clamps the zoom to.
	 */
	private static float		MIN_ZOOM = 0.25f;
	private static float		MAX_ZOOM = 10.0f;


	/**
	 * Centre of the view without any pan, recorded in onMeasure; the pan vector is measured from
	 * it and a double tap restores it.
	 */
	private PointF	 				mMemoCenterPoint = new PointF();

	private RectF					m_FondRect;
	private Paint 					m_Paint;
	private Paint 					m_PaintText;
	private Paint 					m_PaintTrajectory;
	private Paint 					mTrajectoirePaintFill;
	/**
	 * Shared scratch vectors: IsInsideCible, DrawPlateau and onDraw all write m_Point1, so no
	 * value may be kept across those calls.
	 */
	private Vector2D				m_Point1;
	private Vector2D				m_Point2;
	private Vector2D				m_PointTemp;
	/**
	 * Reused bounds for arcs, ovals and points; it is refilled before every draw.
	 */
	private RectF					m_DrawRect;
	/**
	 * Pixel position of the millimetre origin, equal to the view centre plus m_PanVector.
	 */
	private PointF					m_PointCentre;
	private int						m_nRayon;
	private int						m_nDiametre;
	/**
	 * Pixel multiplier applied on top of the fit-to-view scale.
	 */
	private float					m_fZoom;
	private String					m_strTextOut;
	private ScaleGestureDetector 	m_detector;
	private GestureDetector 		mDoubleTapDetector;
	private PointF 					m_PointClickPos;
	private PointF 					m_VectorClickPos;
	/**
	 * Offset of the origin from the unpanned centre; it is kept so that onMeasure reapplies the
	 * pan after a relayout.
	 */
	private PointF    					m_PanVector = new PointF();
	/**
	 * When true, the arrow and crossbar are drawn and the barycentre disc and ring are sized in
	 * millimetres, so they scale with the zoom.
	 */
	public boolean  					mbDrawCursor = false;
	/**
	 * Distance in mm along the arrow at which the crossbar is drawn, and the arrow angle in
	 * radians; both are set by SetCursor.
	 */
	private double  					mlfNorme = 1.0;
	private double  					mlfAngle = 0;
	private Path  						mLinePath = new Path();

	private PointF					m_TempPoint;
	/**
	 * Barycentre position in mm; it is tested against each target and drawn last, on top of
	 * everything.
	 */
	private Vector2D				m_PointBarycentre;

	// Saisie des trajecetoires
	private int						m_nMoveIndex;
	private int						m_nCibleIndex;

	// Zoom en cours (geste a deux doigts)
	private boolean					mbScaling = false;

	// Etat memorise pour le gestion du zoom + pan + double clicK
	private PointF	 				mDiffVectorPoint = new PointF();

	private int						mNbTarget = 0;
	/**
	 * Two target slots filled by setTarget1 and setTarget2, with mNbTarget counting the slots in
	 * use.
	 */
	private TargetElement[]			marTargetCenter = new TargetElement[2];

	/**
	 * Starts as a BoardTargetVoidInfos, so onDraw has an object to call before setBoardTarget is
	 * ever used.
	 */
	private BoardTargetStdInfos mBoardTarget = new BoardTargetVoidInfos();
	private Paint 					mArrowInsidePaint;

	// Poids de l'arme a afficher, pour afficher la cible cassable en verte,
	// si arme superieur a une certaine limite
	private double								mlfPoids = 0.0;

	/**
	 * Rebuilt in pixel coordinates on every draw in which the cursor is shown.
	 */
	private Path	mArrowPath=new Path();

	/**
	 * Stores the board target, gives it a back-reference to this view in mView, and then calls its
	 * invalidate().
	 */
	public void setBoardTarget(BoardTargetStdInfos boardtarget) {
		mBoardTarget = boardtarget;
		boardtarget.mView = this;
		boardtarget.invalidate();
	}

	/******************************************************************************

	Constructor

	******************************************************************************/

	public BarycentreView(Context context) {
		super(context);
		ConstructorWork();
	}

	/***********************************************************************

	    Constructor

	***********************************************************************/

	public BarycentreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ConstructorWork();
	}

	/******************************************************************************

	Constructor

	******************************************************************************/

	public BarycentreView (Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		ConstructorWork();
	}

	/**
	 * Shared by all three constructors. The fixed rectangle bounds set here are overwritten by
	 * onMeasure or before each draw.
	 */
	private void ConstructorWork() {
		m_PaintText = new Paint();
		m_PaintText.setAntiAlias(true);
		m_PaintText.setStrokeWidth(6);
		m_PaintText.setTextSize(16);
		m_PaintText.setColor(COLOR_TEXT);
		m_PaintText.setTextAlign(Paint.Align.RIGHT);

		m_Paint = new Paint();
		m_Paint.setAntiAlias(true);
		m_Paint.setStyle(Paint.Style.STROKE);
		m_Paint.setStrokeWidth(4);
		m_Paint.setColor(COLOR_BLUE);

		m_PaintTrajectory = new Paint();
		m_PaintTrajectory.setAntiAlias(true);
		m_PaintTrajectory.setStyle(Paint.Style.STROKE);
		m_PaintTrajectory.setStrokeWidth(1);
		m_PaintTrajectory.setColor(COLOR_RED);

		mTrajectoirePaintFill = new Paint();
		mTrajectoirePaintFill.setAntiAlias(true);
		mTrajectoirePaintFill.setStyle(Paint.Style.FILL);
		mTrajectoirePaintFill.setStrokeWidth(2);
		mTrajectoirePaintFill.setColor(COLOR_RED_FILL);

		mArrowInsidePaint = new Paint();
		mArrowInsidePaint.setAntiAlias(true);
		mArrowInsidePaint.setStyle(Paint.Style.FILL);
		mArrowInsidePaint.setStrokeWidth(4);
		mArrowInsidePaint.setColor(COLOR_ARROW_INSIDE);

		m_FondRect = new RectF( 40, 10, 280, 250);
		m_PointCentre = new PointF(0, 0);
		m_DrawRect = new RectF( 40, 10, 280, 250);
		// Initialisations
		m_fZoom = 1.0f;
		m_Point1 = new Vector2D(100, 100);
		m_Point2 = new Vector2D(100, 100);
		m_PointTemp = new Vector2D(100, 100);
		// Create our ScaleGestureDetector
		m_detector = new ScaleGestureDetector(getContext(), new ScaleListener());
		mDoubleTapDetector = new GestureDetector(getContext(), new DoubleTapListener());
		m_PointClickPos = new PointF();
		m_VectorClickPos = new PointF();
		m_TempPoint = new PointF();
		m_PointBarycentre = new Vector2D(0,0);

		m_strTextOut = new String("abcde");

		// Saisie des trajecetoires
		m_nMoveIndex = -1;
		m_nCibleIndex = -1;

		marTargetCenter[0] = new TargetElement();
		marTargetCenter[1] = new TargetElement();
	}

	/***********************************************************************

    setZoom

	***********************************************************************/

	public void setZoom( float fZoom )
	{
		// The value is stored as given; clamping to MIN_ZOOM..MAX_ZOOM happens only in onScale.
		m_fZoom = fZoom;
	}

	/***********************************************************************

	    onMeasure

	***********************************************************************/

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The sizes are read straight from the measure specs, so the geometry follows the parent's
		// constraint and not the measured result.
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

		// The diameter is the smaller side, so an 800x600 spec gives a diameter of 600 and a
		// radius of 300.
		if( parentWidth >= parentHeight )
			m_nDiametre = parentHeight;
		else
			m_nDiametre = parentWidth;

		m_nRayon = m_nDiametre / 2;

		m_PointCentre.set( parentWidth / 2, parentHeight / 2 );
		// The unpanned centre is stored before the pan is added; later drags compute the pan
		// relative to it.
		mMemoCenterPoint.set( m_PointCentre );
        m_PointCentre.x += m_PanVector.x;
        m_PointCentre.y += m_PanVector.y;

		m_FondRect.set( m_PointCentre.x - m_nRayon, m_PointCentre.y - m_nRayon,
				m_PointCentre.x + m_nRayon, m_PointCentre.y + m_nRayon);
	}

	/***********************************************************************

	    onTouchEvent

	***********************************************************************/

	@Override
	public boolean onTouchEvent( MotionEvent event)
	{
		// Dispatch touch event to detector

		mDoubleTapDetector.onTouchEvent(event);

		// getAction is not masked, so pointer down and up events for a second finger, and
		// ACTION_CANCEL, fall to the default branch and go to the scale detector.
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Example: with the origin at (400,300) and a touch at (450,320), the offset is
				// (50,20).
				mDiffVectorPoint.x = event.getX() - m_PointCentre.x;
				mDiffVectorPoint.y = event.getY() - m_PointCentre.y;
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the last finger ends the scaling state; until then, even single-finger
				// moves keep going to the scale detector and do not pan.
				mbScaling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int nPointerindex = event.getPointerCount();
				// Continuing the example, a move to (500,340) puts the centre at (450,320), which
				// gives a pan of (50,20) against a memo centre of (400,300).
				if( nPointerindex == 1 && !mbScaling )
				{
					m_PointClickPos.x = event.getX();
					m_PointClickPos.y = event.getY();
					m_PointCentre.x = m_PointClickPos.x - mDiffVectorPoint.x;
					m_PointCentre.y =  m_PointClickPos.y - mDiffVectorPoint.y;
					m_PanVector.x = m_PointCentre.x - mMemoCenterPoint.x;
					m_PanVector.y = m_PointCentre.y - mMemoCenterPoint.y;
					invalidate();
				}
				else
				{
					// Moves with several fingers feed the scale detector, whose onScale updates
					// m_fZoom.
					m_detector.onTouchEvent(event);
					mbScaling = true;
				}
				break;

			default:
				m_detector.onTouchEvent(event);
				mbScaling = true;
				break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	public void SetBarycentre( float x, float y)
	{
		// Coordinates are in mm in the plateau frame.
		m_PointBarycentre.set(x,y);
		invalidate();
	}

	public void SetBarycentre( float x, float y, double lfPoids)
	{
		// The weight is stored before the two-argument overload redraws, so the target colours use
		// it.
		mlfPoids = lfPoids;
		SetBarycentre(x, y);
	}

	public void SetCursor( double lfNorme, double lfAngle)
	{
		// Only stores the values; they appear at the next redraw.
		mlfNorme = lfNorme;
		mlfAngle = lfAngle;
	}

	public void setTarget1( float x, float y, float fPrecision ) {
		marTargetCenter[0].mCenter.set(x, y );
		marTargetCenter[0].mfPrecisionCibleMm = fPrecision;
		// Setting target 1 resets the count to 1, even if target 2 was set before.
		mNbTarget = 1;
		invalidate();
	}

	public void setTarget2( float x, float y, float fPrecision ) {
		marTargetCenter[1].mCenter.set(x,y);
		marTargetCenter[1].mfPrecisionCibleMm = fPrecision;
		mNbTarget = 2;
	}

	private boolean IsInsideCible( Vector2D target, double lfPrecision)
	{
		// Inside means the Euclidean distance from the barycentre is at most lfPrecision, with the
		// boundary included: a target at (30,40) with the barycentre at (0,0) is 50 away, so it is
		// inside for a precision of 50.
		m_Point1.set(target.mX - m_PointBarycentre.mX, target.mY - m_PointBarycentre.mY);
		return (m_Point1.getNorme()<= lfPrecision);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Becomes true if any target is hit with enough weight; it decides the colour of the
		// barycentre.
		boolean	bInsideTarget = false;
		// Drawing order: plateau, board target drawing, target circles, arrow, and finally the
		// barycentre on top.
		DrawPlateau(canvas);

		if (mBoardTarget != null)
			mBoardTarget.drawView(canvas);

		if (mBoardTarget.isShowTargetEnabled()) {
			// Each target is drawn twice with the same radius, first as a translucent fill and
			// then as an opaque outline.
			for (int i = 0; i < mBoardTarget.mNbTarget; i++) {
				Vector2D	target = mBoardTarget.getTarget( i );
				double		lfPrecision = mBoardTarget.getTargetSize();

				// A target the barycentre is inside but with a weight below 5.0 stays red.
				if (IsInsideCible(target, lfPrecision) && (mlfPoids >= 5.0)) {
					bInsideTarget = true;
					// Si l'arme est assez lourde, la cible est cassable i.e. On affiche en vert
					m_Paint.setColor(COLOR_GREEN_FILL);
					m_Paint.setStyle(Paint.Style.FILL);
					DrawArcBarycentre( canvas, target, lfPrecision, 0.0F, 360.0F, m_Paint  );
					m_Paint.setColor(COLOR_GREEN);
					m_Paint.setStyle(Paint.Style.STROKE);
					DrawArcBarycentre( canvas, target, lfPrecision, 0.0F, 360.0F, m_Paint  );
				}
				else {
					m_Paint.setColor(COLOR_RED_FILL);
					m_Paint.setStyle(Paint.Style.FILL);
					DrawArcBarycentre( canvas, target, lfPrecision, 0.0F, 360.0F, m_Paint  );
					m_Paint.setColor(COLOR_RED);
					m_Paint.setStyle(Paint.Style.STROKE);
					DrawArcBarycentre( canvas, target, lfPrecision, 0.0F, 360.0F, m_Paint  );
				}
			}
		}

		// Fleche orientee selon l'angle du curseur
		if (mbDrawCursor) {
			// m_Paint is in STROKE style here, left so by the target loop or by DrawPlateau, so
			// the arrow gets a cyan outline and mArrowInsidePaint fills it translucent.
			m_Paint.setColor(COLOR_ARROW);
			mArrowPath.reset();

			// The arrow is built pointing along +x, starting at the mm origin, and is then rotated
			// as a whole about that origin's pixel position.
			PathMoveTo( mArrowPath, 0, +ARROW_WIDTH_MIN_MM );
			PathLineTo(mArrowPath, +ARROW_LENGTH_MAX_1_MM, +ARROW_WIDTH_MIN_MM );
			PathLineTo(mArrowPath, +ARROW_LENGTH_MAX_1_MM, +ARROW_WIDTH_MAX_MM );
			PathLineTo(mArrowPath, +ARROW_LENGTH_MAX_2_MM, +0);
			PathLineTo(mArrowPath, +ARROW_LENGTH_MAX_1_MM, -ARROW_WIDTH_MAX_MM );
			PathLineTo(mArrowPath, +ARROW_LENGTH_MAX_1_MM, -ARROW_WIDTH_MIN_MM );
			PathLineTo(mArrowPath, +0, -ARROW_WIDTH_MIN_MM );

			canvas.save();
			// Canvas rotation turns clockwise on screen, so the angle is negated to turn the arrow
			// counterclockwise for positive mlfAngle.
			canvas.rotate( (float)Math.toDegrees(-mlfAngle), m_PointCentre.x, m_PointCentre.y);
			canvas.drawPath( mArrowPath, m_Paint );
			canvas.drawPath( mArrowPath, mArrowInsidePaint );
			canvas.restore();

			// The crossbar is placed at x = mlfNorme from y -55 to +55, rotated with Vector2D and
			// drawn without the canvas rotation.
			m_Point1.set(mlfNorme, +SIZE_CURSOR_MM);
			m_Point1.rotateBy(mlfAngle);
			m_Point2.set(mlfNorme, -SIZE_CURSOR_MM);
			m_Point2.rotateBy(mlfAngle);
			DrawLineBarycentre( canvas, m_Point1, m_Point2, m_Paint );
		}

		if( bInsideTarget )
			m_Paint.setColor(COLOR_GREEN);
		else
			m_Paint.setColor(COLOR_RED);

		// Without the cursor, the disc and ring have fixed pixel radii of 10 and 14. With it, they
		// are in mm, so at zoom 1 with a 300 px radius they come to about 6.8 px and 13 px.
		m_Paint.setStyle(Paint.Style.FILL);
		if( mbDrawCursor )
			DrawPoint( canvas, m_PointBarycentre, 10, true, m_Paint );
		else
			DrawPoint( canvas, m_PointBarycentre, 10, false, m_Paint );
		m_Paint.setColor(COLOR_WHITE);
		m_Paint.setStyle(Paint.Style.STROKE);
		if( mbDrawCursor )
			DrawPoint( canvas, m_PointBarycentre, (float)RADIUS_POINT_MM, true, m_Paint );
		else
			DrawPoint( canvas, m_PointBarycentre, 14, false, m_Paint );
	}

	private void DrawPlateau( Canvas canvas )
	{
		float val = 5.0f;
		float fInc = 20.0f;

		m_Paint.setColor(COLOR_ELLIPSE);
		m_Paint.setStyle(Paint.Style.STROKE);

		m_Point1.set(0.0, +OFFSET_MM_ARC_PLATEAU);
		// A sweep of -180 goes counterclockwise on screen from the rightmost point, so this draws
		// the upper half-circle.
		DrawArcBarycentre( canvas, m_Point1, RAYON_MM_ARC_PLATEAU, 0.0f, -180.0f, m_Paint  );
		m_Point1.set(-RAYON_MM_ARC_PLATEAU,  +OFFSET_MM_ARC_PLATEAU );
		m_Point2.set(-RAYON_MM_ARC_PLATEAU,  -OFFSET_MM_ARC_PLATEAU);
		DrawLineBarycentre( canvas, m_Point1, m_Point2, m_Paint );
		m_Point1.set(0.0, -OFFSET_MM_ARC_PLATEAU);
		DrawArcBarycentre( canvas, m_Point1, RAYON_MM_ARC_PLATEAU, 0.0f, 180.0f, m_Paint  );
		m_Point1.set(RAYON_MM_ARC_PLATEAU,  +OFFSET_MM_ARC_PLATEAU);
		m_Point2.set(RAYON_MM_ARC_PLATEAU,  -OFFSET_MM_ARC_PLATEAU);
		DrawLineBarycentre( canvas, m_Point1, m_Point2, m_Paint );

		// graduations
		for(float fTick = -RAYON_MM_ARC_PLATEAU + 10; fTick <= RAYON_MM_ARC_PLATEAU + 0; fTick += fInc)
		{
			m_Point1.set(fTick, -val);
			m_Point2.set(fTick, +val);
			DrawLineBarycentre( canvas, m_Point1, m_Point2, m_Paint );
		}
		// Ticks along the y axis every 20 mm from -440 to +440 with both ends included, which
		// makes 45 ticks.
		for(float fTick = -RAYON_MM_PLATEAU; fTick <= RAYON_MM_PLATEAU; fTick += fInc)
		{
			m_Point1.set(-val, fTick);
			m_Point2.set(+val, fTick);
			DrawLineBarycentre( canvas, m_Point1, m_Point2, m_Paint );
		}
	}

	// Transformation en coordonnes dessin d'un tir
	private PointF TransformCoordBarycentreToDessin( Vector2D point )
	{
		// A new PointF is returned on each call. The y axis is flipped, so positive mm go up: with
		// the centre at (400,300), radius 300 and zoom 1, (350,90) maps to about (638.6, 238.6).
		PointF PointTemp = new PointF();
		PointTemp.x = m_PointCentre.x + (float)point.mX * m_nRayon * m_fZoom/ RAYON_MM_PLATEAU;
		PointTemp.y = m_PointCentre.y - (float)point.mY * m_nRayon * m_fZoom/ RAYON_MM_PLATEAU;
		return( PointTemp );
	}

	float TransformDistCoordBarycentreToDessin( double fDist )
	{
		// Same scale as the point transform but without the offset, so 440 mm at zoom 2 with a 300
		// px radius gives 600 px.
		return( (float)fDist *(float) m_nRayon * m_fZoom/ RAYON_MM_PLATEAU);
	}

	/**
	 * Angles are canvas degrees, clockwise from +x on screen; with useCenter false, a full 360
	 * sweep draws a circle.
	 */
	private void DrawArcBarycentre( Canvas canvas, Vector2D center, double lfRayon,
									float startAngle, float sweepAngle, Paint paint )
	{
		PointF centerPoint = TransformCoordBarycentreToDessin(center);
		float rayonDessin = TransformDistCoordBarycentreToDessin(lfRayon);

		m_DrawRect.set(centerPoint.x - rayonDessin, centerPoint.y - rayonDessin,
				centerPoint.x + rayonDessin, centerPoint.y + rayonDessin);
		canvas.drawArc( m_DrawRect, startAngle, sweepAngle, false, paint );
	}

	/// fLength and fWidth are radius
	public void drawEllipse(Canvas canvas, Vector2D center, float fLength, float fWidth, float fInclination) {
		PointF centerPoint = TransformCoordBarycentreToDessin(center);
		final float fLengthPx = TransformDistCoordBarycentreToDessin(fLength);
		final float fWidthPx = TransformDistCoordBarycentreToDessin(fWidth);

		m_DrawRect.set(-fLengthPx, -fWidthPx, fLengthPx, fWidthPx );
		canvas.save();
		canvas.translate(centerPoint.x, centerPoint.y);
		canvas.rotate( -fInclination );
		canvas.drawOval(m_DrawRect, m_PaintTrajectory);
		canvas.restore();
	}

	/**
	 * Draws a ring between the ellipse and a copy inset by the thickness on each side; the
	 * EVEN_ODD fill makes the inner oval a hole.
	 */
	public void drawDisc(Canvas canvas, Vector2D center, float fLength, float fWidth, float fInclination, float fThickness) {
		PointF centerPoint = TransformCoordBarycentreToDessin(center);
		final float fLengthPx = TransformDistCoordBarycentreToDessin(fLength);
		final float fWidthPx = TransformDistCoordBarycentreToDessin(fWidth);
		final float fThicknessPx = TransformDistCoordBarycentreToDessin(fThickness);

		canvas.save();
		canvas.translate(centerPoint.x, centerPoint.y);
		canvas.rotate( -fInclination );
		mLinePath.reset();
		mLinePath.setFillType( Path.FillType.EVEN_ODD);
		m_DrawRect.set(-fLengthPx, -fWidthPx, fLengthPx, fWidthPx );
		mLinePath.addOval(m_DrawRect, Path.Direction.CCW);
		m_DrawRect.inset( fThicknessPx, fThicknessPx);
		mLinePath.addOval(m_DrawRect, Path.Direction.CCW);
		canvas.drawPath(mLinePath, mTrajectoirePaintFill);
		canvas.restore();
	}

	private void DrawLineBarycentre(Canvas canvas, Vector2D Start, Vector2D Stop, Paint paint)
	{
		PointF startPoint = TransformCoordBarycentreToDessin( Start );
		PointF stopPoint = TransformCoordBarycentreToDessin( Stop );
		canvas.drawLine( startPoint.x, startPoint.y, stopPoint.x, stopPoint.y, paint );
	}

	/**
	 * The text baseline starts at the converted position, and its alignment comes from the paint
	 * passed in.
	 */
	private void DrawTextBarycentre(Canvas canvas, Vector2D Pos, String strText, Paint paint)
	{
		PointF PosPoint = TransformCoordBarycentreToDessin( Pos );
		canvas.drawText(strText, PosPoint.x, PosPoint.y, paint);
	}

	/**
	 * fRayon is in pixels unless bZoomRayon is set, in which case it is taken as mm.
	 */
	private void DrawPoint(Canvas canvas, Vector2D center, float fRayon, boolean bZoomRayon, Paint paint)
	{
		PointF centerPoint = TransformCoordBarycentreToDessin(center);

		// Zoom sur le rayon
		if(	bZoomRayon )
			fRayon = TransformDistCoordBarycentreToDessin(fRayon);

		m_DrawRect.set( centerPoint.x - fRayon, centerPoint.y - fRayon,
				centerPoint.x + fRayon, centerPoint.y + fRayon);
		canvas.drawArc( m_DrawRect, 0.0F, 360.0F, false, paint );
	}

	/**
	 * Both path helpers convert through the shared m_PointTemp, so the path holds pixel
	 * coordinates for the current centre and zoom.
	 */
	private void PathMoveTo(Path path, double x, double y ) {
		m_PointTemp.set( x, y );
		PointF centerPoint = TransformCoordBarycentreToDessin(m_PointTemp);
		path.moveTo( centerPoint.x, centerPoint.y);
	}
	private void PathLineTo(Path path, double x, double y ) {
		m_PointTemp.set( x, y );
		PointF centerPoint = TransformCoordBarycentreToDessin(m_PointTemp);
		path.lineTo( centerPoint.x, centerPoint.y );
	}

	/***********************************************************************

	    DoubleTapListener

	***********************************************************************/

	private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Simple replacement du centre de la vue
			m_PointCentre.set( mMemoCenterPoint );
			m_PanVector.set( 0, 0 );
			invalidate();
			return true;
		}
	}

	/***********************************************************************

	    ScaleListener

	***********************************************************************/

	private class ScaleListener
			extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The incremental factor is multiplied in and then clamped, so a zoom of 8 with a
			// factor of 1.5 gives 12, which becomes 10.
			m_fZoom *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			m_fZoom = Math.max(MIN_ZOOM, Math.min(m_fZoom, MAX_ZOOM));

			invalidate();
			return true;
		}
	}

	/***********************************************************************

	    TargetElement

	***********************************************************************/

	private class TargetElement {
		public float mfPrecisionCibleMm;
		public Vector2D mCenter = new Vector2D();

		public  TargetElement ()
		{
			// Default precision of 50 mm until setTarget1 or setTarget2 overwrites it.
			mfPrecisionCibleMm = 50;
		}

	}
}
