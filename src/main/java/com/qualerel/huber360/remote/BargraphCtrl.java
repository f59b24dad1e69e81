/*
 * Draws a vertical bar meter from bitmap resources onto a canvas the caller supplies. The
 * constructor decodes every image once and sets default values, and setValuesBargraph replaces
 * them. DrawScene moves and, when the target area is short, scales the canvas, then drawBargraph
 * paints the background, the precision target and the bar, in that order. All geometry is in the
 * pixel space of the unscaled images. Something is drawn only when the value is negative.
 */
package com.qualerel.huber360.remote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

import com.qualerel.huber360.R;

public class BargraphCtrl {

    /**
     * Share of the bar height that a value equal to the reference fills: |value| == ref reaches
     * 0.7 * 508 = 355.6 px above the bottom.
     */
    private static final double RATIO_REF_BARGRAPH = 0.7;

    private static final double LARGEUR_BARGRAPH = 179.0;
    private static final double HAUTEUR_BARGRAPH = 508.0;
    private static final double Y_TOP_BARGRAPH = 11;
    /**
     * Baseline of the bar; the bar grows upward from y = 567 in image coordinates.
     */
    private static final double Y_BOTTOM_BARGRAPH = 567.0;

    private static final double X_TOP_CIBLE = -7.0;     // (chelou)
    private static final double NB_PIXELS_CIBLE = 86;   // Nombre de pixel de la croix en haut du Bargraph
    private static final double NB_PIXELS_CIBLE_40_PCENT = 142.24000549316406;

    /**
     * Public, so callers may also write it directly; only negative values are drawn.
     */
    public double mlfValue;
    /**
     * Divisor of the value; a zero reference with a negative value makes the ratio infinite.
     */
    public double mlfRefValue;
    /**
     * Divided by 40 before scaling the target; the default of 20 halves the factor a precision of
     * 40 would give.
     */
    public double mlfPrecision;

    // image
    private Bitmap mFondBitmap;
    private Bitmap mFondBargraph;
    private Bitmap mBargraph;
    private Bitmap mFondBargraphInv;
    private Bitmap mBargraphInv;
    private Bitmap mCibleOut;
    private Bitmap mBargraphVert;
    private Bitmap mBargraphVertInv;

    public BargraphCtrl(View parent)
    {
        // Decoding here means each instance holds its own bitmaps, so build one instance and reuse
        // it across frames.
        mFondBitmap = BitmapFactory.decodeResource(parent.getResources(), R.drawable.fenetre_centrale_simple);
        mFondBargraph = BitmapFactory.decodeResource(parent.getResources(), R.drawable.fond_bargraph);
        mBargraph = BitmapFactory.decodeResource(parent.getResources(), R.drawable.bargraph_blanc);
        mFondBargraphInv = BitmapFactory.decodeResource(parent.getResources(), R.drawable.fond_bargraph_inv);
        mBargraphInv = BitmapFactory.decodeResource(parent.getResources(), R.drawable.bargraph_blanc_inv);
        mCibleOut = BitmapFactory.decodeResource(parent.getResources(), R.drawable.cible_out);

        mBargraphVert = BitmapFactory.decodeResource(parent.getResources(), R.drawable.bargraph_vert);
        mBargraphVertInv = BitmapFactory.decodeResource(parent.getResources(), R.drawable.bargraph_vert_inv);

        // ---------------------------------
        // --    donnees par default     --
        // ---------------------------------
        mlfValue = -100.0;
        mlfRefValue = 100.0;
        mlfPrecision = 20.0;

    }

    /**
     * Only stores the values; nothing is redrawn until the caller runs DrawScene again.
     */
    public void setValuesBargraph(double lfValue, double lfRef, double lfPrecision)
    {
        mlfValue = lfValue;
        mlfRefValue = lfRef;
        mlfPrecision = lfPrecision;
    }

    // ------------------------------------------
    // --            Dessin Bargraph           --
    // ------------------------------------------
    private void drawBargraph(Canvas canvas)
    {
        // facteur d'echelle de la cible de precision
        double lfScalePrecision = mlfPrecision/40.0 * 1.6539535522460938;
        double lfYtop;
        double lfYRefTopScale;
        double lfYRefBottomScale;
        double lfYRef;
        double lfYRefTop;
        float fwTop = (float)X_TOP_CIBLE;
        // Negatif
        if( mlfValue < 0 )
        {
            // Bar top: for value -50 and ref 100, 567 - 0.5 * 355.6 = 389.2.
            lfYtop = (Y_BOTTOM_BARGRAPH - (Math.abs(mlfValue)/mlfRefValue)*(HAUTEUR_BARGRAPH*RATIO_REF_BARGRAPH));
            // Y where |value| == ref puts the bar top: 567 - 355.6 = 211.4.
            lfYRef = Y_BOTTOM_BARGRAPH - HAUTEUR_BARGRAPH*RATIO_REF_BARGRAPH;
            lfYRefTop = lfYRef-(mCibleOut.getHeight())/2.0;
            lfYRefTopScale = lfYRef-(mCibleOut.getHeight())*lfScalePrecision/2.0;
            lfYRefBottomScale = lfYRef+(mCibleOut.getHeight())*lfScalePrecision/2.0;

            canvas.drawBitmap(mFondBargraph, 0,0, null);

            // Repere Precision
            canvas.save();
            // Scaling about lfYRef keeps the target centred there while only its height changes;
            // save/restore confine the scale to this draw.
            canvas.scale(1, (float)lfScalePrecision, 0, (float)lfYRef);
            canvas.drawBitmap(mCibleOut, fwTop, (float)lfYRefTop, null);
            canvas.restore();

            // -------------------------------
            // Dessin de la barre blanche  ---
            // -------------------------------
            canvas.save();
            // The white image covers the full height, and the clip shows only the part from the
            // bar top down to the baseline.
            canvas.clipRect(0, (float)lfYtop, mBargraph.getWidth(), (float)(Y_BOTTOM_BARGRAPH));
            canvas.drawBitmap(mBargraph, 0, 0, null);
            canvas.restore();
            // -------------------------------
            // Dessin barre de preci verte ---
            // -------------------------------
            if( (lfYtop <= lfYRefBottomScale) && (lfYtop >= lfYRefTopScale) )
            {
                // This clip is cleared only by the restore in DrawScene.
                canvas.clipRect(0, (float)lfYtop, mBargraph.getWidth(), (float)(lfYRefBottomScale));
                canvas.drawBitmap(mBargraphVert, 0, 0, null);
            }
        }
    }

    // ------------------------------------------
    // --      Dessin scene du Bargraph        --
    // ------------------------------------------
    public void DrawScene(Canvas c, PointF Offset, int nwidth, int nheight)
    {
        // -----------------------
        // --   Scale to size   --
        // -----------------------
        double lfRatioY = nheight / HAUTEUR_BARGRAPH;
        // Scale factors that map the 179 x 508 image space to the requested size.
        double lfRatioX = nwidth /LARGEUR_BARGRAPH;

        c.save();
        // Moves the origin so that the image coordinates start at Offset.
        c.translate(Offset.x, Offset.y);
        // Scaling happens only when the height is under 0.9 * 508 = 457.2 px, and each axis gets
        // its own factor, so the aspect ratio can change.
        if(lfRatioY <0.9)
            c.scale((float)lfRatioX, (float)lfRatioY, 0, 0);

        drawBargraph(c);
        c.restore();
    }



}
