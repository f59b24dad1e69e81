/*
 * Draws a plate outline and a barycentre marker onto a caller's canvas, working in plate units in
 * which 440 reaches from the centre to the edge of the drawing circle at zoom 1. DrawScene shifts
 * the canvas to a caller-given corner and calls drawBarycentre. drawBarycentre first sets the
 * shared centre and radius from the area size, and every transform helper reads those fields.
 * Points are converted with the y axis flipped and scaled by the zoom factor. The position set
 * through SetBarycentre is drawn last, in its own colour, over the outline.
 */
package com.qualerel.huber360.remote;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class BarycentreCtrl {
	/**
	 * The outline's top and bottom reach 90 + 350 = 440 units, so at zoom 1 they touch the edge of
	 * the drawing circle.
	 */
	private static final float RAYON_CM_PLATEAU = 440;
	private static final float RAYON_CM_ARC_PLATEAU = 350;
	private static final float OFFSET_CM_ARC_PLATEAU = 90;

	/**
	 * Colours are ARGB; the 0x88 alpha makes blue and red half transparent.
	 */
	private static int COLOR_BLUE = 0x880000FF;
	private static int COLOR_RED = 0x88FF0000;
	private static int COLOR_GRAY = 0xFF888888;
	private static int COLOR_ELLIPSE = 0xFFFFFFFF;
	private static int COLOR_VERMICELLE = 0xFFEE037C;
	private static float MIN_ZOOM = 0.25f;
	private static float MAX_ZOOM = 2f;

	private RectF m_FondView;
	private RectF m_FondRect;
	private Paint m_FramePaint = new Paint();
	private Paint m_Paint;
	private PointF m_PointCentre;
	private int m_nDiametre;
	private int m_nRayon;

	private RectF m_DrawRect;

	private PointF m_Point1, m_Point2;
	private float m_fZoom;

	private PointF m_PointBarycentre;

	// Constructor
	BarycentreCtrl() {
		m_FramePaint.setAntiAlias(true);
		m_FramePaint.setStyle(Paint.Style.STROKE);
		m_FramePaint.setStrokeWidth(0);

		m_Paint = new Paint();
		m_Paint.setAntiAlias(true);
		m_Paint.setStyle(Paint.Style.STROKE);
		m_Paint.setStrokeWidth(4);

		m_Paint.setColor(COLOR_BLUE);

		m_FondView = new RectF(40f, 10f, 280f, 250f);

		m_FondRect = new RectF(40f, 10f, 280f, 250f);
		m_PointCentre = new PointF(100f, 100f);

		m_DrawRect = new RectF(40f, 10f, 280f, 250f);

		m_fZoom = 1.0f;

		m_Point1 = new PointF(100f, 100f);
		m_Point2 = new PointF(100f, 100f);

		m_PointBarycentre = new PointF(0f, 0f);

	}

	private void drawBarycentre(Canvas canvas, int nWidth, int nHeight) {
		// The drawing circle fits the smaller side: a 300 × 200 area gives diameter 200, radius
		// 100 and centre (150, 100).
		if (nWidth >= nHeight) {
			m_nDiametre = nHeight;
		} else {
			m_nDiametre = nWidth;
		}

		m_nRayon = m_nDiametre / 2;

		m_PointCentre.set(nWidth / 2, nHeight / 2);

		m_FondRect.set(m_PointCentre.x - m_nRayon, m_PointCentre.y - m_nRayon, m_PointCentre.x
				+ m_nRayon, m_PointCentre.y + m_nRayon);

		m_Paint.setColor(COLOR_ELLIPSE);

		// Marks the plate origin with a small circle in the outline colour.
		m_Point1.set(0, 0);
		DrawPoint(canvas, m_Point1, m_Paint);

		// Arc avant
		m_Paint.setColor(COLOR_ELLIPSE);
		// Upper half circle centred 90 units above the origin; Android sweeps clockwise for
		// positive angles, so -180 from 0° passes over the top and ends at x = ±350, y = 90, where
		// the side lines join it.
		m_Point1.set(0f, OFFSET_CM_ARC_PLATEAU);
		DrawArcBarycentre(canvas, m_Point1, RAYON_CM_ARC_PLATEAU, 0, -180, m_Paint);
		m_Point1.set(-RAYON_CM_ARC_PLATEAU, OFFSET_CM_ARC_PLATEAU);
		m_Point2.set(-RAYON_CM_ARC_PLATEAU, -OFFSET_CM_ARC_PLATEAU);
		DrawLineBarycentre(canvas, m_Point1, m_Point2, m_Paint);

		// Arc arrière
		m_Point1.set(0f, -OFFSET_CM_ARC_PLATEAU);
		// Lower half circle centred 90 units below the origin, swept clockwise through the bottom,
		// closing the stadium shape with the two side lines.
		DrawArcBarycentre(canvas, m_Point1, RAYON_CM_ARC_PLATEAU, 0, 180, m_Paint);
		m_Point1.set(RAYON_CM_ARC_PLATEAU, OFFSET_CM_ARC_PLATEAU);
		m_Point2.set(RAYON_CM_ARC_PLATEAU, -OFFSET_CM_ARC_PLATEAU);
		DrawLineBarycentre(canvas, m_Point1, m_Point2, m_Paint);

		m_Paint.setColor(COLOR_VERMICELLE);
		// Drawn last so the barycentre marker sits over the outline.
		DrawPoint(canvas, m_PointBarycentre, m_Paint);

	}

	public void DrawScene(Canvas canvas, PointF topPoint, int nWidth, int nHeight) {
		canvas.save();
		canvas.translate(topPoint.x , topPoint.y);

		drawBarycentre(canvas, nWidth, nHeight);
		canvas.restore();
	}

	/**
	 * Takes plate units with y pointing up, like the outline; the marker moves on the next
	 * DrawScene.
	 */
	public void SetBarycentre(float x, float y) {
		m_PointBarycentre.set(x, y);
	}
	
	/**
	 * Multiplies every plate distance, so 2 doubles the outline's size on screen; the marker's 4
	 * px radius does not change.
	 */
	public void setZoom(float fZoom) {
		m_fZoom = fZoom;
	}

	private PointF TransformCoordBarycentreToDessin(PointF Vector) {
		PointF point = new PointF();

		// With radius 100, centre (150, 100) and zoom 1, plate point (350, 90) maps to x = 150 +
		// 350·100/440 ≈ 229.5 and y = 100 − 90·100/440 ≈ 79.5; the minus makes positive y go up
		// the screen.
		point.x = m_PointCentre.x + (Vector.x * m_nRayon * m_fZoom / RAYON_CM_PLATEAU);
		point.y = m_PointCentre.y - (Vector.y * m_nRayon * m_fZoom / RAYON_CM_PLATEAU);

		return point;
	};

	/**
	 * Same scale as the point transform but without the centre offset, for radii: 350 units become
	 * about 79.5 px in the 100 px example.
	 */
	float TransformDistCoordBarycentreToDessin(float lfDist) {
		return m_nRayon * lfDist * m_fZoom / RAYON_CM_PLATEAU;
	};

	private void DrawArcBarycentre(Canvas canvas, PointF center, float fRayon, float startAngle,
			float sweepAngle, Paint paint) {
		PointF centerPoint = TransformCoordBarycentreToDessin(center);
		fRayon = TransformDistCoordBarycentreToDessin(fRayon);
		m_DrawRect.set(centerPoint.x - fRayon, centerPoint.y - fRayon, centerPoint.x + fRayon,
				centerPoint.y + fRayon);
		// useCenter false strokes only the curve, with no wedge lines to the centre.
		canvas.drawArc(m_DrawRect, startAngle, sweepAngle, false, paint);
	};

	private void DrawLineBarycentre(Canvas canvas, PointF Start, PointF Stop, Paint paint) {
		PointF startPoint = TransformCoordBarycentreToDessin(Start);
		PointF stopPoint = TransformCoordBarycentreToDessin(Stop);

		canvas.drawLine(startPoint.x, startPoint.y, stopPoint.x, stopPoint.y, m_Paint);
	};

	private void DrawPoint(Canvas canvas, PointF center, Paint paint) {
		// The marker radius is 4 px in screen space, so it does not grow with zoom or with the
		// area size.
		float fRayon = 4;
		float startAngle = 0;
		float sweepAngle = 360f;

		PointF centerPoint = TransformCoordBarycentreToDessin(center);
		m_DrawRect.set(centerPoint.x - fRayon, centerPoint.y - fRayon, centerPoint.x + fRayon,
				centerPoint.y + fRayon);
		canvas.drawArc(m_DrawRect, startAngle, sweepAngle, false, paint);
	};

}
