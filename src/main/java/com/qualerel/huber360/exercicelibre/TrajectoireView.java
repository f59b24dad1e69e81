package com.qualerel.huber360.exercicelibre;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualerel.huber360.db.TrajectoryStdInfos;
import com.qualerel.huber360.util.Vector2D;

import java.util.ArrayList;

/**
 * Polar grid whose outer circle, of radius mfRayon, stands for RAYON_PLATEAU_DEGREE units.
 * Trajectories are drawn in those units through the transform helpers.
 */
public class TrajectoireView extends View
	{
	public static final float 	RAYON_PLATEAU_DEGREE 	= 10.0f;
	private static final int 	NB_CERCLES 						= 10;
	private static final int 	NB_LIGNES 						= 32;
	private static final int 	COLOR_WHITE	= 0xFFFFFFFF;
	private static final int 	COLOR_GRAY 	= 0x88888888;
	private static final int 	COLOR_RED 	= 0x88FF0000;
	private static final int 	COLOR_GREEN	= 0x8800FF00;
	private static final int 	COLOR_BLACK	= 0xFF000000;
	private static final int 	COLOR_BLUE_STROKE	= 0xFF0000FF;
	private static final int 	COLOR_BLUE_FILL		= 0x440000FF;

	private Paint 				mGridPaint;
	private Paint 				mTrajectoirePaintStroke;
	private Paint 				mTrajectoirePaintFill;
	
	private PointF 				mCenter;
	private float				mfRayon;
	private PointF 				mCurrentPoint;
	private RectF				m_DrawRect;
	private Path 				mLinePath;
	private float				m_fZoom = 1.0f;

	/**** PARTIE GESTION AFFICHAGE 2D *****/
	TrajectoryStdInfos	mCurrentTrajectory;

	public TrajectoireView(Context xContext)
		{
		super(xContext);

		ConstructorWork();
		}

	public TrajectoireView(Context xContext, AttributeSet xAttrs)
		{
		super(xContext, xAttrs);

		ConstructorWork();
		}

	public TrajectoireView(Context xContext, AttributeSet xAttrs, int xDefStyle)
		{
		super(xContext, xAttrs, xDefStyle);

		ConstructorWork();
		}

	public void setTrajectory(TrajectoryStdInfos xTrajectory)
		{
		mCurrentTrajectory = xTrajectory;
		}

	private void ConstructorWork()
		{
		mCenter = new PointF();
		m_DrawRect = new RectF();

		mGridPaint = new Paint();
		mGridPaint.setAntiAlias(true);
		mGridPaint.setStyle(Style.STROKE);
		mGridPaint.setStrokeWidth(2);
		mGridPaint.setColor(COLOR_GRAY);

		mTrajectoirePaintStroke 		= new Paint();
		mTrajectoirePaintStroke.setAntiAlias(true);
		mTrajectoirePaintStroke.setStyle(Style.STROKE);
		mTrajectoirePaintStroke.setStrokeWidth(2);
		mTrajectoirePaintStroke.setColor(COLOR_BLUE_STROKE);

		mTrajectoirePaintFill 		= new Paint();
		mTrajectoirePaintFill.setAntiAlias(true);
		mTrajectoirePaintFill.setStyle(Style.FILL);
		mTrajectoirePaintFill.setStrokeWidth(2);
		mTrajectoirePaintFill.setColor(COLOR_BLUE_FILL);

		mCurrentPoint = new PointF();

		mLinePath = new Path();
		}

	/**
	 * Radius is 90% of half the smaller side, e.g. 800×600 gives 600 × 0.9 / 2 = 270 px with the
	 * centre at (400, 300). Centre and radius are set only here.
	 */
	@Override
	protected void onMeasure(int xiWidthMeasureSpec, int xiHeightMeasureSpec)
		{
		super.onMeasure(xiWidthMeasureSpec, xiHeightMeasureSpec);

		int lnParentWidth = MeasureSpec.getSize(xiWidthMeasureSpec);
		int lnParentHeight = MeasureSpec.getSize(xiHeightMeasureSpec);

		if (lnParentWidth >= lnParentHeight)
			{
			mfRayon = ((float) lnParentHeight) * 0.9f / 2.0f;
			} else
			{
			mfRayon = ((float) lnParentWidth) * 0.9f / 2.0f;
			}

		mCenter.x = ((float) lnParentWidth) / 2.0f;
		mCenter.y = ((float) lnParentHeight) / 2.0f;
		}

	@Override
	protected void onDraw(Canvas xCanvas)
		{
		/**** DESSIN FOND *****/
		// Dessin grille
		// Parcours des cercles
		mGridPaint.setColor(COLOR_GRAY);
		
		// NB_CERCLES equals RAYON_PLATEAU_DEGREE, so the tenth ring falls on mfRayon and rings sit
		// one unit apart (27 px for a 270 px radius).
		float lfStepNorme = mfRayon / RAYON_PLATEAU_DEGREE;
		for (int i = 0; i < NB_CERCLES; i++)
			{
			xCanvas.drawCircle(mCenter.x, mCenter.y, lfStepNorme * (i + 1), mGridPaint);
			}

		// Parcours des lignes
		mGridPaint.setColor(COLOR_GRAY);
		// 2π / 32 ≈ 0.196 rad, which is 11.25° between spokes.
		float lfStepAngle = ((float) (2.0 * Math.PI)) / ((float) (NB_LIGNES));
		for (int j = 0; j < NB_LIGNES; j++)
			{
			setCurrentPoint(mfRayon, lfStepAngle * ((float) j));
			xCanvas.drawLine(mCenter.x, mCenter.y,
					mCurrentPoint.x, mCurrentPoint.y, mGridPaint);
			} // for (int j = 0 ; j < NB_LIGNES ; j++)

		// Dessin des 1 M
		mGridPaint.setColor(COLOR_WHITE);
		// Ligne horizontale
		float lfStartX = mCenter.x - mfRayon;
		float lfStartY = mCenter.y;
		float lfStopX = mCenter.x + mfRayon;
		float lfStopY = mCenter.y;
		xCanvas.drawLine(lfStartX, lfStartY, lfStopX, lfStopY, mGridPaint);
		// Ligne verticale
		lfStartX = mCenter.x;
		lfStartY = mCenter.y - mfRayon;
		lfStopX = mCenter.x;
		lfStopY = mCenter.y + mfRayon;
		xCanvas.drawLine(lfStartX, lfStartY, lfStopX, lfStopY, mGridPaint);
		
		// Cercle 1 m
		xCanvas.drawCircle(mCenter.x, mCenter.y, mfRayon, mGridPaint);

		/**** DESSIN TRAJECTOIRE *****/
		if(mCurrentTrajectory != null)
			{
	       	mCurrentTrajectory.DrawTrajectoryView(xCanvas);
			}
		}

	/**
	 * The angle is negated because screen y grows downwards, so positive angles turn
	 * counter-clockwise. The result is in absolute pixels.
	 */
	private void setCurrentPoint(float xfNorme, float xfAngle)
		{
		mCurrentPoint.x = ((float) Math.cos(xfAngle * -1)) * xfNorme;
		mCurrentPoint.y = ((float) Math.sin(xfAngle * -1)) * xfNorme;

		mCurrentPoint.x = mCenter.x + mCurrentPoint.x;
		mCurrentPoint.y = mCenter.y + mCurrentPoint.y;
		}

	/**
	 * Converts trajectory units to pixels, with y flipped so that up is positive. Example: radius
	 * 270 px, zoom 1, vector (5, 2) gives (cx + 135, cy − 54).
	 */
	private PointF transformCoordToDessin(Vector2D xVetor2D)
		{
		PointF	lPtResult = new PointF();
		
		lPtResult.x = mCenter.x + (((float)xVetor2D.mX)*mfRayon*m_fZoom) / RAYON_PLATEAU_DEGREE;
		lPtResult.y = mCenter.y - (((float)xVetor2D.mY)*mfRayon*m_fZoom) / RAYON_PLATEAU_DEGREE;

		return lPtResult;
		}

	float transformDistToDessin(float lfDist)
		{
		return ((lfDist*mfRayon*m_fZoom) / RAYON_PLATEAU_DEGREE);
		}

	public void drawArc(Canvas xCanvas,		// Le canvas sur lequel dessiner
						Vector2D	xCenter,	// Le centre du cercle
						float 		fRayon,		// Rayon du cercle en Degré
						float		fAngleBeg,	// Angle de départ de l'arc
						float		fAngleSpan)	// Etendue angulaire de l'arc
		{
		PointF	ptCenter = transformCoordToDessin(xCenter);
		float	lfRayonDessin = transformDistToDessin(fRayon);
		// Définir le rectangle
		float 	lfLeft	 = ptCenter.x - lfRayonDessin;
		float 	lfTop	 = ptCenter.y - lfRayonDessin;
		float 	lfRight	 = ptCenter.x + lfRayonDessin;
		float 	lfBottom = ptCenter.y + lfRayonDessin;

		m_DrawRect.set(lfLeft, lfTop, lfRight, lfBottom);

		// Dessiner l'arc
		xCanvas.drawArc(m_DrawRect, -fAngleBeg, -fAngleSpan, false, mTrajectoirePaintStroke);
		}

	public void drawEllipse(Canvas xCanvas,		// Le canvas sur lequel dessiner
			Vector2D	xCenter,	// Le centre de l'ellipse
			float 		fLength,	// Longueur de l'ellipse
			float 		fWidth,		// Largeur de l'ellipse
			float 		fInclination)		// Inclinaison par rapport à l'horizontale
		{
		PointF	ptCenter = transformCoordToDessin(xCenter);
		float	lfLengthDessin = transformDistToDessin(fLength);
		float	lfWidthDessin = transformDistToDessin(fWidth);
		// Définir le rectangle
		float 	lfLeft	 = - lfLengthDessin;
		float 	lfTop	 = - lfWidthDessin;
		float 	lfRight	 = lfLengthDessin;
		float 	lfBottom = lfWidthDessin;

		m_DrawRect.set(lfLeft, lfTop, lfRight, lfBottom);

		xCanvas.save();
		// Translater le canvas pour dessiner l'ellipse au bon endroit
		xCanvas.translate(ptCenter.x,ptCenter.y);
		// Appliquer la rotation souhaitée
        xCanvas.rotate(-fInclination);
		// Dessiner l'ellipse
		xCanvas.drawOval(m_DrawRect, mTrajectoirePaintStroke);
		// Reset le canvas entre 2 éléments dessinés
		xCanvas.restore();
		}

	public void drawDisc(Canvas xCanvas,		// Le canvas sur lequel dessiner
						Vector2D	xCenter,	// Le centre du cercle
						  float 	fRayon,		// Rayon du cercle en Degré
						  float		fThickness)	// Epaisseur du disque
		{
		PointF	ptCenter = transformCoordToDessin(xCenter);
		float	lfRayonDessin = transformDistToDessin(fRayon);
		float	lfThicknessDessin = transformDistToDessin(fThickness);

		mLinePath.reset();
		// Utiliser EVEN/ODD pour que les 2 cercles ne soient pas sommés mais que la différence soit faite
		mLinePath.setFillType(Path.FillType.EVEN_ODD);
		// Dessiner le disque
		mLinePath.addCircle(ptCenter.x,ptCenter.y,	lfRayonDessin, Path.Direction.CCW);
		// The ring runs from radius minus thickness out to radius, and EVEN_ODD leaves the inner
		// circle empty.
		mLinePath.addCircle(ptCenter.x,ptCenter.y,	lfRayonDessin-lfThicknessDessin, Path.Direction.CCW);

		// Remplir l'anneau
		xCanvas.drawPath(mLinePath, mTrajectoirePaintFill);
		}

	public void drawLine(Canvas	xCanvas,		// Le canvas sur lequel dessiner
						  Vector2D		xPoint1,		// Le point de départ
						  Vector2D		xPoint2)		// Le point de fin
		{
		PointF	ptPoint1 = transformCoordToDessin(xPoint1);
		PointF	ptPoint2 = transformCoordToDessin(xPoint2);

		xCanvas.drawLine(ptPoint1.x, ptPoint1.y, ptPoint2.x, ptPoint2.y, mTrajectoirePaintStroke);
		}

	public void drawPoint(Canvas	xCanvas, 	// Le canvas sur lequel dessiner
						  Vector2D	pos)	// Le point à dessiner
		{
		PointF	ptPoint = transformCoordToDessin(pos);
		// Définir le rectangle
		float 	lfRayon	 = 4.0f;
		float 	lfLeft	 = ptPoint.x - lfRayon;
		float 	lfTop	 = ptPoint.y - lfRayon;
		float 	lfRight	 = ptPoint.x + lfRayon;
		float 	lfBottom = ptPoint.y + lfRayon;

		m_DrawRect.set(lfLeft, lfTop, lfRight, lfBottom);

		// Dessiner l'arc
		mTrajectoirePaintStroke.setStyle(Style.FILL);
		xCanvas.drawArc(m_DrawRect, 0.0f, 360.0f, false, mTrajectoirePaintStroke);
		mTrajectoirePaintStroke.setStyle(Style.STROKE);
		}

	public void drawPath(Canvas xCanvas, ArrayList<Vector2D> listPoint)
		{
		// si au moins 1 point existe
		if(listPoint.size() != 0)
			{
			// The shared path is reset on each call. A one-point list only gets a moveTo, so
			// nothing is drawn.
			mLinePath.reset();

			PointF	ptPoint = transformCoordToDessin(listPoint.get(0));

			mLinePath.moveTo(ptPoint.x, ptPoint.y);

			for(int i = 1; i < listPoint.size();i++ )
				{
				ptPoint = transformCoordToDessin(listPoint.get(i));

				mLinePath.lineTo(ptPoint.x, ptPoint.y);
				}

			xCanvas.drawPath(mLinePath, mTrajectoirePaintStroke);
			}
		}

	public void drawPath(	Canvas xCanvas 						// Canvas sur lequel dessiner
						,	ArrayList<Vector2D> listPoint		// Liste des points
						,	float				fAngleRotation)	// Angle de rotation à appliquer
		{
		xCanvas.save();

        // Rotating about mCenter is rotating about the trajectory origin (0, 0), because
        // transformCoordToDessin maps the origin there. The sign is negated for counter-clockwise.
        xCanvas.rotate(-fAngleRotation, mCenter.x, mCenter.y);

        drawPath(xCanvas, listPoint);

        xCanvas.restore();
		}
	}
