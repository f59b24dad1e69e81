/*
 * Draws a polar chart of eight axes over ten rings and traces one polygon through the per-axis
 * values of mArray, labelling each axis end with its value. onMeasure sets the center and radius,
 * and onDraw reads them to draw the grid, labels and polygon. setCurrentPoint turns a value and an
 * angle into screen coordinates, written into the shared mCurrentPoint. setModePDF switches the
 * text paint to a print style, which applies to every draw made afterwards. mArray needs at least
 * NB_LIGNES entries.
 */
package com.qualerel.huber360.bilan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

// Affiche un graphique Polaire representant un polygone a partir d'un tableau de valeurs.
public class RestrictionMobiliteViewEx extends View {
    private static int COLOR_BLUE=0x880000FF;
    private static int COLOR_RED=0x88FF0000;
    private static int COLOR_GREEN=0x8800FF00;
    private static int COLOR_GRAY=0xFF888888;
    private static int COLOR_BLACK=0xFF000000;
    private static int COLOR_POLYGONE=0xFFEE037C;
    /**
     * Same RGB as COLOR_POLYGONE with alpha byte 0x66 instead of 0xFF, so the fill is a
     * translucent tint of the outline color.
     */
    private static int COLOR_POLYGONE_INSIDE=0x66EE037C;
    private static int COLOR_TEXT=0xFF99CC00;
    /**
     * One value unit equals mfRayon/10 px, so a value of 10 reaches the outer ring.
     */
    private static int NB_CERCLES=10;
    /**
     * Axes are 2π/8 = 45 degrees apart, and entries past index 7 are ignored.
     */
    private static int NB_LIGNES=8;

    private float mfRayon;
    private int mArray[]={4,5,6,7,4,5,6,7};

    private PointF mCenter;
    private PointF mCurrentPoint;

    private Paint mGridPaint;
    private Paint mTextPaint;
    private Paint mPolyPaint;
    private Paint mPolyInsidePaint;
    Path mPolyPath;

    public RestrictionMobiliteViewEx(Context context) {
        super(context);
        ConstructorWork();
    }

    public RestrictionMobiliteViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        ConstructorWork();
    }

    public RestrictionMobiliteViewEx(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        ConstructorWork();
    }

    private void ConstructorWork() {
        mCenter=new PointF();

        //from gridPaint canvas properties
        mGridPaint=new Paint();
        mGridPaint.setAntiAlias(true);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(2);
        mGridPaint.setColor(COLOR_GRAY);

        // Paint pour Textes.
        mTextPaint=new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeWidth(1);
        mTextPaint.setTextSize(24);
        mTextPaint.setColor(COLOR_TEXT);

        mPolyPaint=new Paint();
        mPolyPaint.setAntiAlias(true);
        mPolyPaint.setStyle(Paint.Style.STROKE);   // STROK ou FILL.
        mPolyPaint.setStrokeWidth(4);
        mPolyPaint.setColor(COLOR_POLYGONE);

        mPolyInsidePaint=new Paint();
        mPolyInsidePaint.setAntiAlias(true);
        mPolyInsidePaint.setStyle(Paint.Style.FILL);   // STROK ou FILL.
        mPolyInsidePaint.setStrokeWidth(4);
        mPolyInsidePaint.setColor(COLOR_POLYGONE_INSIDE);

        mCurrentPoint=new PointF();
        mPolyPath=new Path();
    }

    public void setModePDF() {
        // Texte noir et plus gros pour le PDF.
        mTextPaint.setColor(COLOR_BLACK);
        mTextPaint.setTextSize(36);
    }

    public void setArray(int[] array) {
        // The copy keeps the chart independent of later changes to the caller's array; a null
        // argument throws.
        mArray =Arrays.copyOf(array, array.length);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int nParentWidth = MeasureSpec.getSize(widthMeasureSpec); //Width
        int nParentHeight = MeasureSpec.getSize(heightMeasureSpec); //Height
        // For 1080x1920 the width is smaller, so radius = 1080*0.9/2 = 486 px and each ring step
        // is 48.6 px.
        if(nParentWidth>=nParentHeight) {
            mfRayon = nParentHeight*0.9f/2.0f;
        } else
            mfRayon=nParentWidth*0.9f/2.0f;
        mCenter.x=nParentWidth/2.0f; mCenter.y=nParentHeight/2.0f;
    }


    /*
        Draw the grid for reference.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float fStepNorme=mfRayon/NB_CERCLES;
        for(int i=0; i<NB_CERCLES; i++) {
            canvas.drawCircle(mCenter.x, mCenter.y, fStepNorme*(i+1), mGridPaint);
        }
        float fStepAngle=(float)Math.PI*2.0f/NB_LIGNES;

        // Dessin des points de base par rapport a la position du centre.
        for(int i=0; i<NB_LIGNES; i++) {
            setCurrentPoint(mfRayon,fStepAngle*i);

            canvas.drawLine(mCenter.x,mCenter.y, mCurrentPoint.x, mCurrentPoint.y, mGridPaint);

            // Draw Text. Texte a l'extremite de la ligne.
            if(mCurrentPoint.x>=mCenter.x)
                mTextPaint.setTextAlign(Paint.Align.LEFT);
            else
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(Integer.toString(mArray[i] ), mCurrentPoint.x, mCurrentPoint.y, mTextPaint);
        }

        // Dessin du polygone.
        mPolyPath.reset();
        // Example: value 4 on axis 0 with a 48.6 px ring step gives a point 194.4 px right of
        // center.
        setCurrentPoint(fStepNorme*mArray[0], 0.0f);
        mPolyPath.moveTo(mCurrentPoint.x, mCurrentPoint.y);
        for(int i=1; i<NB_LIGNES; i++) {
            setCurrentPoint(fStepNorme*mArray[i], fStepAngle*i);
            mPolyPath.lineTo(mCurrentPoint.x, mCurrentPoint.y);
        }

        // close() adds the last edge back to the axis-0 point.
        mPolyPath.close();
        // The outline is stroked first, then the translucent fill is painted over it, which also
        // tints the inner half of the 4 px stroke.
        canvas.drawPath(mPolyPath, mPolyPaint);
        canvas.drawPath(mPolyPath, mPolyInsidePaint);
    }

    // Fonctions
    //--------------------------------------------

    private void setCurrentPoint(float fNorme, float fAngle) {
        // The negated angle makes angles grow counterclockwise on screen because y points down, so
        // axis 2 (π/2) lands directly above the center.
        mCurrentPoint.x=(float)Math.cos(fAngle*(-1.0f))*fNorme;
        mCurrentPoint.y=(float)Math.sin(fAngle*(-1.0f))*fNorme;
        mCurrentPoint.x+=mCenter.x; mCurrentPoint.y+=mCenter.y;
    }

}
