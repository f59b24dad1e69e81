/*
 * Draws a polar chart of eight axes over ten concentric rings and fills the band between two
 * values per axis, labelling each axis end with its min value. onMeasure sets the center and
 * radius from the offered size, and onDraw reads them together with both arrays. Every point is
 * computed by setCurrentPoint into the shared mCurrentPoint, which must be read before the next
 * call. Both arrays need at least NB_LIGNES entries, or onDraw throws an index error.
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

// Affiche un graphique Polaire representant la zone entre les valeurs Min et Max.
public class RestrictionMobiliteView extends View {
    private static int COLOR_BLUE=0x880000FF;
    private static int COLOR_RED=0x88FF0000;
    private static int COLOR_GREEN=0x8800FF00;
    private static int COLOR_GRAY=0x88444444;
    /**
     * One value unit is mfRayon/NB_CERCLES pixels, so a value of 10 lands on the outer ring and
     * larger values fall outside it.
     */
    private static int NB_CERCLES=10;
    /**
     * Axes are 2π/NB_LIGNES apart (45 degrees for 8), and only the first NB_LIGNES array entries
     * are read.
     */
    private static int NB_LIGNES=8;

    private float mfRayon;
    private int mArrayMin[]={4,5,6,7,4,5,6,7};  // Valeur entre 0 et 10. Valeur Objectif d'atteinte Min.
    private int mArrayMax[]={9,10,9,10,9,10,9,10};  // Valeur entre 0 et 10. Valeur Objectif d'atteinte Max.

    private PointF mCenter;
    private PointF mCurrentPoint;

    private Paint mGridPaint;
    private Paint mTextPaint;
    private Paint mPolyPaint;
    Path mPolyPath;

    public RestrictionMobiliteView(Context context) {
        super(context);
        ConstructorWork();
    }

    public RestrictionMobiliteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ConstructorWork();
    }

    public RestrictionMobiliteView(Context context, AttributeSet attrs, int defStyle)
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
        mTextPaint.setColor(COLOR_GRAY);

        mPolyPaint=new Paint();
        mPolyPaint.setAntiAlias(true);
        mPolyPaint.setStyle(Paint.Style.FILL);   // STROK ou FILL.
        mPolyPaint.setColor(COLOR_BLUE);

        mCurrentPoint=new PointF();
        mPolyPath=new Path();
    }

    public void setArray(int[] arrayMin, int[] arrayMax) {
        // Copies both arrays so later changes by the caller do not alter the chart; a null
        // argument throws, and lengths are not checked.
        mArrayMin =Arrays.copyOf(arrayMin, arrayMin.length);
        mArrayMax =Arrays.copyOf(arrayMax, arrayMax.length);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int nParentWidth = MeasureSpec.getSize(widthMeasureSpec); //Width
        int nParentHeight = MeasureSpec.getSize(heightMeasureSpec); //Height
        // Radius is 90% of half the smaller side: 400x300 gives 300*0.9/2 = 135 px, so one ring
        // step is 13.5 px.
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

            // Labels right of center extend rightward and those left of it extend leftward, so the
            // text stays outside the circle.
            if(mCurrentPoint.x>=mCenter.x)
                mTextPaint.setTextAlign(Paint.Align.LEFT);
            else
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(Integer.toString(mArrayMin[i] ), mCurrentPoint.x, mCurrentPoint.y, mTextPaint);
        }

        // Dessin du polygone.
        mPolyPath.reset();
        setCurrentPoint(fStepNorme*mArrayMin[0], 0.0f);
        mPolyPath.moveTo(mCurrentPoint.x, mCurrentPoint.y);
        for(int i=1; i<NB_LIGNES; i++) {
            setCurrentPoint(fStepNorme*mArrayMin[i], fStepAngle*i);
            mPolyPath.lineTo(mCurrentPoint.x, mCurrentPoint.y);
        }
        // Premier point.
        setCurrentPoint(fStepNorme*mArrayMin[0], 0.0f);
        // Returns to the first min point so the inner loop is closed before the seam to the outer
        // loop.
        mPolyPath.lineTo(mCurrentPoint.x, mCurrentPoint.y);
        // MAX
        setCurrentPoint(fStepNorme*mArrayMax[0], 0.0f);
        // The max points are walked in reverse, opposite to the min loop. Under Path's default
        // non-zero winding fill, the area inside the min loop cancels to zero and only the band
        // between min and max is painted. The seam between min[0] and max[0] is crossed both ways
        // and adds no area.
        mPolyPath.lineTo(mCurrentPoint.x, mCurrentPoint.y);
        for(int i=NB_LIGNES-1; i>=0; i--) {
            setCurrentPoint(fStepNorme*mArrayMax[i], fStepAngle*i);
            mPolyPath.lineTo(mCurrentPoint.x, mCurrentPoint.y);
        }

        mPolyPath.close();
        canvas.drawPath(mPolyPath, mPolyPaint);
    }

    private void setCurrentPoint(float fNorme, float fAngle) {
        // Negating the angle offsets the screen's downward y axis, so angles grow
        // counterclockwise; angle π/2 with norm 54 gives y = center.y - 54.
        mCurrentPoint.x=(float)Math.cos(fAngle*(-1.0f))*fNorme;
        mCurrentPoint.y=(float)Math.sin(fAngle*(-1.0f))*fNorme;
        mCurrentPoint.x+=mCenter.x; mCurrentPoint.y+=mCenter.y;
    }

}
