package com.qualerel.huber360.patient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Draws NB_RECT bars side by side, each above its own legend zone. Bar heights are drawn at random
 * again on every onDraw, so each redraw shows new values.
 */
public class RepartitionView extends View
{
    /**
     * Indexed by bar number in onDraw, so it needs at least NB_RECT entries.
     */
    static String[] Titres = { "Renforcement dynamique", "Mobilité", "Posture & Equilibre", "Silhouette" };

    private static int COLOR_BLUE = 0x880000ff;
    private static int COLOR_WHITE = 0x88ffffff;
    private static int COLOR_BLACK = 0x88000000;
    private static int COLOR_GRAY = 0x88888888;

	private static int NB_RECT = 4;

    public boolean mbBitmapDraw = false;

	private Paint m_Paint;
	private int m_nParentWidth;
	private int m_nParentHeight;
	private Paint m_TextPaint;
	private RectF m_BargraphRect;
	private RectF m_LegendRect;
	private int m_nRectWidth;
    public boolean mbTextDraw = false;

	// Générateur de nb aléatoires
	Random m_rand;

	public RepartitionView(Context context)
	{
		super(context);
		ConstructorWork();
	}

	// Création par le Layout XML
	public RepartitionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ConstructorWork();
	}

	public RepartitionView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		ConstructorWork();
	}

	private void ConstructorWork()
	{
		// on active l'anti aliasing
		m_Paint = new Paint();
		m_Paint.setAntiAlias(true);
		m_Paint.setStyle(Paint.Style.STROKE);
		m_Paint.setStrokeWidth(4);
		m_Paint.setColor(COLOR_BLUE);
		m_Paint.setTextAlign(Paint.Align.CENTER);

		m_TextPaint = new Paint();
		m_TextPaint.setColor(COLOR_GRAY);
		m_TextPaint.setTextSize(20);
		m_TextPaint.setTextAlign(Paint.Align.CENTER);

		// These starting values never reach the screen, because onDraw resets the rectangle before
		// each use.
		m_BargraphRect = new RectF(40, 10, 280, 250);
		m_LegendRect = new RectF();

		// Initialise le générateur de nb aléatoires
		m_rand = new Random();
	}

	/**
	 * Bar width uses integer division, so leftover pixels stay empty on the right. For example, a
	 * width of 1003 gives 250 per bar and 3 unused pixels.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// On récupère les dimensions du parent
		m_nParentWidth = MeasureSpec.getSize(widthMeasureSpec);
		m_nParentHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Calcule la largeur d'un diagramme en fonction de la largeur du parent
		m_nRectWidth = m_nParentWidth / NB_RECT;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
        // The colour is set on every draw, which replaces the COLOR_BLUE chosen in
        // ConstructorWork.
        if (!mbBitmapDraw)
            m_Paint.setColor(COLOR_GRAY);
        else
            m_Paint.setColor(COLOR_BLACK);

		// Représente l'abscisse du diagramme
		int nAbscisse;
		float fCote;

		// Pour chaque rectangle
		for ( int i = 0; i < NB_RECT; i++ )
		{
			// Bas du diagramme : les 3/4 de la hauteur du parent
			fCote = (float) m_nParentHeight * 3.0f / 4.0f;

			// Hauteur aléatoire entre 0 et le bas du diagramme
			float fNewCote = (m_rand.nextFloat() * fCote);
			// fRes is the top of the bar, so the bar's height equals fNewCote. For example, a
			// height of 400 gives fCote 300; nextFloat 0.25 gives fNewCote 75, a top of 225 and a
			// bar 75 pixels tall.
			float fRes = fCote - fNewCote;
			
			// Définie le point en x où l'on place le rectangle
			nAbscisse = m_nRectWidth * i;

			// Construit le rectangle
			m_BargraphRect.set(nAbscisse, fRes, nAbscisse + m_nRectWidth, fCote);

            // Rectangle de la légende, sous le diagramme
            m_LegendRect.set(nAbscisse, fCote, nAbscisse + m_nRectWidth, m_nParentHeight);

			// crée une marge de 20 pixels de chaque côté
			m_BargraphRect.inset(20, 0);
			
			// Desine le diagramme
			canvas.drawRect(m_BargraphRect, m_Paint);

			// Desine la légende
            if (mbTextDraw)
            {
                // The legend's y is the text baseline, so the text sits slightly above the centre
                // of the legend zone.
                canvas.drawText(Titres[i], m_LegendRect.centerX(), m_LegendRect.centerY(), m_TextPaint);
            }
		}
	}
}
