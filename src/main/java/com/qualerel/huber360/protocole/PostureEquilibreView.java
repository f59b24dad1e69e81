/*
 * Draws three picture tiles side by side and turns a tap into one of six zones. The constructor
 * loads the three bitmaps, onMeasure centres each one in its own third of the view's width and
 * vertically, and onDraw paints them at those positions. onClick tests a point against the same
 * positions and splits each tile into an upper and a lower band of OFFSET_Y pixels, so tile i
 * yields zone 2i or 2i+1.
 */
package com.qualerel.huber360.protocole;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.qualerel.huber360.R;

public class PostureEquilibreView extends View
{
    private static final int NB_VIGNETTES = 3;
    /**
     * Height in pixels of each clickable band. Clicks more than twice this below a tile's top
     * return -1, even when they fall on the bitmap.
     */
    static final float OFFSET_Y = 124.0f;

    class Vignette
    {
        Bitmap mBitmap;
        PointF mPos;
    }

    private Vignette[] mArrayVignette = new Vignette[NB_VIGNETTES];

    public PostureEquilibreView(Context context)
    {
        super(context);
        ConstructorWork();
    }

    public PostureEquilibreView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        ConstructorWork();
    }

    public PostureEquilibreView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        ConstructorWork();
    }

    private void ConstructorWork()
    {
        // Création des objets
        for ( int i = 0; i < NB_VIGNETTES; i++ )
        {
            mArrayVignette[i] = new Vignette();
        }

        // Chargement des bitmaps
        mArrayVignette[0].mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.posture_equilibre_1_2);
        // These starting positions are replaced in onMeasure.
        mArrayVignette[0].mPos = new PointF(0,0);

        mArrayVignette[1].mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.posture_equilibre_3_4);
        mArrayVignette[1].mPos = new PointF(mArrayVignette[1].mBitmap.getWidth(),0);

        mArrayVignette[2].mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.posture_equilibre_5_6);
        mArrayVignette[2].mPos = new PointF(mArrayVignette[2].mBitmap.getWidth()*2,0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // On récupère les dimensions du parent
        int nParentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int nParentHeight = MeasureSpec.getSize(heightMeasureSpec);

        float zoneWidth = (float)nParentWidth / (float)NB_VIGNETTES;
        float zoneHeight = (float)nParentHeight;

        for (int i = 0; i < NB_VIGNETTES; i++ )
        {
            float width = mArrayVignette[i].mBitmap.getWidth();
            float height = mArrayVignette[i].mBitmap.getHeight();

            // Worked example: a 900 px wide view gives 300 px zones; a 200 px tile at index 1 gets
            // x = 300 + 150 - 100 = 350, centred in the middle zone.
            mArrayVignette[i].mPos.x = i*zoneWidth + zoneWidth/2.0f - width/2.0f;
            mArrayVignette[i].mPos.y = zoneHeight/2.0f - height/2.0f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        for ( int i = 0; i < NB_VIGNETTES; i++ )
        {
            canvas.drawBitmap(mArrayVignette[i].mBitmap, mArrayVignette[i].mPos.x, mArrayVignette[i].mPos.y, null);
        }
    }

    //--------------------------------------------------
    // Détecte une sélection sur l'image
    //--------------------------------------------------
    public int onClick(float xClick, float yClick)
    {
        for ( int i = 0; i < NB_VIGNETTES; i++ )
        {
            // Detecte si c'est la bonne position en x
            PointF pos = mArrayVignette[i].mPos;
            float width = mArrayVignette[i].mBitmap.getWidth();
            // Boundaries are inclusive, so a y exactly OFFSET_Y below the top matches the upper
            // band first and returns 2i.
            if ( (xClick >= pos.x) && (xClick <= pos.x + width) )
            {
                // Détecte la partie haute de la vignette
                if ( (yClick >= pos.y) && (yClick <= pos.y + OFFSET_Y) )
                {
                    return i*2;
                }
                if ( (yClick >= pos.y + OFFSET_Y) && (yClick <= pos.y + 2*OFFSET_Y) )
                {
                    return i*2 + 1;
                }
            }
        }

        // -1 means the point lies outside every tile's bands.
        return -1;
    }
}
