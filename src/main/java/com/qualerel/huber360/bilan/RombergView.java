/*
 * Turns a list of 2D sway points into summary figures and draws them as a scaled plot. compute()
 * runs three steps in a fixed order: computeStat finds the mean, the covariance and the window
 * radius; computeEllipsoid builds the ellipse axes from the covariance; computeMeasures derives
 * the path length, the ellipse area and the mean speed. onMeasure fixes the pixel centre and
 * radius. onDraw then maps every data coordinate to pixels through
 * TransformCoordBarycentreToDessin, which divides by the window radius. The constructors run the
 * first two steps on 500 placeholder points, so a view drawn before compute() still has values to
 * show.
 */
package com.qualerel.huber360.bilan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualerel.huber360.util.Vector2D;

import java.util.ArrayList;

import org.ejml.simple.SimpleEVD;
import org.ejml.simple.SimpleMatrix;

public class RombergView extends View {

    /**
     * Data-unit points, replaced by the caller's list in compute(). The list is held by reference,
     * not copied.
     */
    private ArrayList<Vector2D> mPointArray = new ArrayList<>();
    private static int COLOR_WHITE = 0xFFFFFFFF;
    private static int COLOR_BLACK = 0xFF000000;
    private static int COLOR_BLUE = 0x880000FF;
    private static int COLOR_RED = 0x88FF0000;
    private static int COLOR_GRAY = 0xFF888888;
    private static int COLOR_FOND = 0xFF333333;
    private static int COLOR_ELLIPSE = 0xFFFFFFFF;
    private static int COLOR_VERMICELLE = 0xFFEE037C;
    private static float MIN_ZOOM = 0.25f;
    private static float MAX_ZOOM = 2.0f;
    private static float RAYON_CM_PLATEAU = 440;
    private static float RAYON_CM_ARC_PLATEAU = 350;
    private static float OFFSET_CM_ARC_PLATEAU = 90;

    /**
     * Fixed acquisition time that turns the path length into a mean speed.
     */
    private static final double NB_SECONDS_ACQUISITION = 50.0;
    private int mColorTick = COLOR_GRAY;
    private int mColorEllipse = COLOR_WHITE;
    private RectF m_FondRect;
    private RectF m_DrawRect;
    private PointF m_Point1;
    private PointF m_Point2;
    private int m_nRayon;
    private int m_nDiametre;
    private PointF m_PointCentre;
    /**
     * Multiplies every data-to-pixel scale. It is set to 1 at construction and no other code in
     * the class changes it.
     */
    private float m_fZoom;
    private Paint m_FramePaint;
    private Paint m_Paint;
    private RectF m_FondView;

    private double mEsperanceX = 0;
    private double mEsperanceY = 0;
    /**
     * Symmetric 2x2 population covariance, written by computeStat and decomposed by
     * computeEllipsoid.
     */
    private SimpleMatrix mCovarianceMatrix = new SimpleMatrix(2, 2);

    /**
     * Ellipse centre and half-axis vectors, in the same units as the points.
     */
    Vector2D mEllipsoidCenter = new Vector2D();
    Vector2D mEllipsoidAxis0 = new Vector2D();
    Vector2D mEllipsoidAxis1 = new Vector2D();

    /**
     * Results of computeMeasures, public so callers can read them after compute().
     */
    public double mlfLongueurVermicelle = 0;
    public double mlfArea = 0;
    public double mlfVitesseMoyenne = 0;

    /**
     * Half-width of the visible window in data units. It is the divisor of both coordinate
     * transforms, so it must be nonzero before drawing.
     */
    private double mlfRayonCmFenetre = 0;
    RectF mRectDraw = new RectF();

    private boolean mModePDF = false;
    /**
     * Only every 4th point of the trace is drawn. All points still count in the measures.
     */
    private static final int DIVIDER_AFFICHAGE = 4;

    /**
     * Paints and rectangles are created before any drawing. computeDatas runs first so that
     * computeStat averages over 500 points instead of dividing by an empty count.
     */
    private void ConstructorWork() {
        m_FramePaint = new Paint();
        m_FramePaint.setAntiAlias(true);
        m_FramePaint.setStyle(Paint.Style.STROKE);
        m_FramePaint.setStrokeWidth(0);
        m_Paint = new Paint();
        m_Paint.setAntiAlias(true);
        m_Paint.setStyle(Paint.Style.STROKE);
        m_Paint.setStrokeWidth(4);
        m_Paint.setColor(COLOR_BLUE);
        m_FondView = new RectF(40, 10, 280, 250);
        m_FondRect = new RectF(40, 10, 280, 250);
        m_PointCentre = new PointF(100, 100);
        m_DrawRect = new RectF(40, 10, 280, 250);
        m_fZoom = 1;

        m_Point1 = new PointF(100, 100);
        m_Point2 = new PointF(100, 100);

        computeDatas();
        computeStat();
        computeEllipsoid();
    }

    public RombergView(Context context) {
        super(context);
        ConstructorWork();
    }

    public RombergView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ConstructorWork();
    }

    public RombergView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ConstructorWork();
    }

    /**
     * Print mode: black ticks and ellipse, and onDraw skips the dark background fill.
     */
    public void setModePDF() {
        mColorTick = COLOR_BLACK;
        mColorEllipse = COLOR_BLACK;
        mModePDF = true;
    }

    public double getRayonCmFenetre() {
        return mlfRayonCmFenetre;
    }

    /**
     * The value lasts only until the next computeStat, which recomputes it.
     */
    public void setRayonCmFenetre(double lfRayonCmFenetre) {
        this.mlfRayonCmFenetre = lfRayonCmFenetre;
    }

    /**
     * An empty list returns early and keeps the previous statistics, which avoids dividing by zero
     * in computeStat. The order matters: the ellipse needs the covariance, and the area needs the
     * ellipse axes.
     */
    public void compute(ArrayList<Vector2D> pointArray) {
        mPointArray = pointArray;
        if (mPointArray.size() == 0)
            return;
        computeStat();
        computeEllipsoid();
        computeMeasures();
    }

    /**
     * Appends 500 default-constructed points, used only as data to draw before the first
     * compute().
     */
    protected void computeDatas() {
        for (int i = 0; i < 500; i++) {
            mPointArray.add(new Vector2D());
        }
    }
    /**
     * The first pass sums the coordinates for the mean and tracks the largest absolute x or y as
     * the window radius. The second pass accumulates the squared and cross deviations from that
     * mean.
     */
    protected void computeStat() {
        // Calcul espérance et set mlfRayonCmFenetre au max des points
        mEsperanceX = 0;
        mEsperanceY = 0;
        mlfRayonCmFenetre = 0;
        for (int i = 0; i < mPointArray.size(); i++) {
            mEsperanceX += mPointArray.get(i).mX;
            mEsperanceY += mPointArray.get(i).mY;
            if (mlfRayonCmFenetre <= Math.abs(mPointArray.get(i).mX))
                mlfRayonCmFenetre = Math.abs(mPointArray.get(i).mX);
            if (mlfRayonCmFenetre <= Math.abs(mPointArray.get(i).mY))
                mlfRayonCmFenetre = Math.abs(mPointArray.get(i).mY);
        }
        mEsperanceX /= mPointArray.size();
        mEsperanceY /= mPointArray.size();
        // Adds a 10% margin, for example a largest |coordinate| of 100 gives 110. If every point
        // lies within 1 of the origin, the window falls back to half the platform radius (440/2 =
        // 220).
        if (Math.abs(mlfRayonCmFenetre) < 1)
            mlfRayonCmFenetre = RAYON_CM_PLATEAU/2;
        else
            mlfRayonCmFenetre *= 1.1;

        double lfVarianceX = 0;
        double lfVarianceY = 0;
        double lfCovarianceXY = 0;
        for (int i = 0; i < mPointArray.size(); i++) {
            double lfEcartX = (mPointArray.get(i).mX - mEsperanceX);
            double lfEcartY = (mPointArray.get(i).mY - mEsperanceY);
            lfVarianceX += Math.pow(lfEcartX, 2);
            lfVarianceY += Math.pow(lfEcartY, 2);
            lfCovarianceXY += (lfEcartX*lfEcartY);
        }
        // Divides by n, not n-1, so these are population moments.
        lfVarianceX /= mPointArray.size();
        lfVarianceY /= mPointArray.size();
        lfCovarianceXY /= mPointArray.size();
        mCovarianceMatrix.set(0,0,lfVarianceX);
        mCovarianceMatrix.set(1,1,lfVarianceY);
        // Both off-diagonal cells get the same value, so the matrix stays symmetric and its
        // eigenvalues are real.
        mCovarianceMatrix.set(0,1,lfCovarianceXY);
        mCovarianceMatrix.set(1, 0, lfCovarianceXY);
    }

    /**
     * The centre is the mean. Each half-axis is an eigenvector of the covariance scaled by
     * sqrt(eigenvalue × 5.991). For example, an eigenvalue of 4 gives sqrt(23.964) ≈ 4.9 times the
     * eigenvector. Only the real parts of the eigenvalues are read.
     */
    protected void computeEllipsoid() {
        //  Le centre de mon ellipsoide est la moyenne de mes points , je vais me servir d'un vecteur 2D pour simplifier les opérations :
        mEllipsoidCenter.set(mEsperanceX, mEsperanceY);


        // Je vais se servir de la librairie EJML pour récupérer mes vecteurs propres et valeurs propres de
        // ma matrice de covariance
        SimpleEVD evd = mCovarianceMatrix.eig();
        double lambda1 = evd.getEigenvalue(0).real;
        double lambda2 = evd.getEigenvalue(1).real;
         // Les axes de mon ellipsoide sont portés par les vecteurs propres de ma matrice de covariance

        SimpleMatrix eigVec = new SimpleMatrix(2,1);
        eigVec = evd.getEigenVector(0);
        mEllipsoidAxis0.set(eigVec.get(0), eigVec.get(1));
        mEllipsoidAxis0.multiplyBy(Math.sqrt(lambda1 * 5.991));
        eigVec = evd.getEigenVector(1);
        mEllipsoidAxis1.set(eigVec.get(0), eigVec.get(1));
        mEllipsoidAxis1.multiplyBy(Math.sqrt(lambda2*5.991));
    }

    /**
     * Length is the sum of the Euclidean distances between consecutive points; for example, steps
     * (0,0)→(3,4)→(3,10) add 5 + 6 = 11. Area is π times the product of the two half-axis norms.
     * Speed is length / 50, so a length of 1000 gives 20 per second. Call this only after
     * computeEllipsoid and only with a non-empty list.
     */
    protected void computeMeasures() {
        // Calcul de la longueur
        Vector2D lastPoint = mPointArray.get(0);
        // The length is the sum of each segment between consecutive points.
        mlfLongueurVermicelle = 0;
        for (int i = 1; i < mPointArray.size(); i++) {
            Vector2D deltaVector = new Vector2D();
            deltaVector.mX = mPointArray.get(i).mX -  mPointArray.get(i - 1).mX;
            deltaVector.mY = mPointArray.get(i).mY -  mPointArray.get(i-1).mY;
            mlfLongueurVermicelle += deltaVector.getNorme();
        }

        // Calcul de l'aire (Aire Ellipse) :
        mlfArea = Math.PI*mEllipsoidAxis0.getNorme()*mEllipsoidAxis1.getNorme();

        // Calcul de la vitesse moyenne :
        mlfVitesseMoyenne = mlfLongueurVermicelle / NB_SECONDS_ACQUISITION;
    }

    /**
     * The plot is a square as wide as the smaller of the two sizes given by the parent, centred in
     * the view. For example, 800×600 gives a diameter of 600, a radius of 300 and a centre of
     * (400,300).
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int nParentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int nParentHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (nParentWidth >= nParentHeight)
            m_nDiametre = nParentHeight;
        else
            m_nDiametre = nParentWidth;
        m_nRayon = m_nDiametre / 2;
        m_PointCentre.set(nParentWidth / 2, nParentHeight / 2);
        m_FondRect.set(m_PointCentre.x - m_nRayon, m_PointCentre.y - m_nRayon, m_PointCentre.x + m_nRayon, m_PointCentre.y + m_nRayon);
    }

    /**
     * Drawing order: background (screen mode only), scale ticks, origin dot, decimated trace, axis
     * lines and then the rotated ellipse. Each later layer paints over the earlier ones.
     */
    protected void onDraw(Canvas canvas) {

        if (!mModePDF) {
            m_FondRect.set(m_PointCentre.x - m_nRayon, m_PointCentre.y - m_nRayon, m_PointCentre.x + m_nRayon, m_PointCentre.y + m_nRayon);
            m_Paint.setColor(COLOR_FOND);
            m_Paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(m_FondRect, m_Paint);
       }
        // Echelle
        m_Paint.setColor(mColorTick);
        m_Paint.setStyle(Paint.Style.STROKE);

        int nSideTick = 5;
        float fCurrentOffsetTick = 0;
        // Ticks are placed every 50 data units along both axes, out to just inside the window
        // radius. Their half-length is 5 data units, so they scale with the plot.
        for (fCurrentOffsetTick = 0; fCurrentOffsetTick < mlfRayonCmFenetre; fCurrentOffsetTick+=50) {
            // Tick 1 :
            m_Point1.set(fCurrentOffsetTick, -nSideTick);
            m_Point2.set(fCurrentOffsetTick, nSideTick);
            DrawLineBarycentre(canvas, m_Point1, m_Point2, m_Paint);
            // Tick 2 :
            m_Point1.set(-fCurrentOffsetTick, -nSideTick);
            m_Point2.set(-fCurrentOffsetTick, nSideTick);
            DrawLineBarycentre(canvas, m_Point1, m_Point2, m_Paint);
            // Tick 3 :
            m_Point1.set(-nSideTick, fCurrentOffsetTick);
            m_Point2.set(nSideTick, fCurrentOffsetTick);
            DrawLineBarycentre(canvas, m_Point1, m_Point2, m_Paint);
            // Tick 4 :
            m_Point1.set(-nSideTick, -fCurrentOffsetTick);
            m_Point2.set(nSideTick, -fCurrentOffsetTick);
            DrawLineBarycentre(canvas, m_Point1, m_Point2, m_Paint);
        }

        // Dessin du centre de gravite  de l'utilisateur  :
        m_Point1.set(0, 0);
        DrawPoint(canvas, m_Point1, m_Paint);

        // Dessin du vermicelle utilisateur :
        if (mPointArray.size() == 0)
            return;
        m_Paint.setColor(COLOR_VERMICELLE);
        m_Paint.setStrokeWidth(2);
        // On prends 1 point sur DIVIDER_AFFICHAGE points...
        m_Point1 = mPointArray.get(0).getPointF();
        for (int i = 1; i < mPointArray.size(); i++) {
            if ((i % DIVIDER_AFFICHAGE) == 0) {
                m_Point2 = mPointArray.get(i).getPointF();
                DrawLineBarycentre(canvas, m_Point1, m_Point2, m_Paint);
                m_Point1.set(m_Point2);
            }
        }


        // Both axis lines and the ellipse use the ellipse colour (white on screen, black in print
        // mode).
        m_Paint.setColor(mColorEllipse);

        // Dessin de l'ellipse
        // Axe0
        Vector2D Axe0 = new Vector2D(mEllipsoidCenter);
        Axe0.add(mEllipsoidAxis0);
        DrawLineBarycentre(canvas, mEllipsoidCenter.getPointF(), Axe0.getPointF(), m_Paint);
        // Axe 1
        Vector2D Axe1 = new Vector2D(mEllipsoidCenter);
        Axe1.add(mEllipsoidAxis1);
        DrawLineBarycentre(canvas, mEllipsoidCenter.getPointF(), Axe1.getPointF(), m_Paint);
        // Ellispe
        DrawEllipsoidBarycentre(canvas,mEllipsoidCenter,mEllipsoidAxis0,mEllipsoidAxis1,m_Paint);

    }



    /**
     * Maps data units to pixels. x = centreX + v.x·radius·zoom/window and y = centreY −
     * v.y·radius·zoom/window, so positive y points up. Example: a radius of 300 px, zoom 1 and
     * window 220 map v.x = 110 to +150 px.
     */
    private PointF TransformCoordBarycentreToDessin(PointF Vector) {
        PointF Res = new PointF();
        Res.x = m_PointCentre.x + Vector.x * m_nRayon * m_fZoom / (float) mlfRayonCmFenetre;
        Res.y = m_PointCentre.y - Vector.y * m_nRayon * m_fZoom / (float) mlfRayonCmFenetre;
        return Res;
    }

    /**
     * The same scale without the offset, used for radii and lengths.
     */
    float TransformDistCoordBarycentreToDessin(float lfDist) {
        return m_nRayon * lfDist * m_fZoom / (float) mlfRayonCmFenetre;

    }

    private void DrawArcBarycentre(Canvas canvas, PointF Centre, float fRayon, float fStart, float fSpan, Paint paint) {
        PointF Point = TransformCoordBarycentreToDessin(Centre);
        float rayon = TransformDistCoordBarycentreToDessin(fRayon);
        m_DrawRect.set(Point.x - rayon, Point.y - rayon, Point.x + rayon, Point.y + rayon);
        canvas.drawArc(m_DrawRect, fStart, fSpan, false, paint);
    }

    /**
     * Both endpoints are converted to pixels before drawing, so callers pass data-unit points.
     */
    private void DrawLineBarycentre(Canvas canvas, PointF Start, PointF Stop, Paint paint) {
        Start = TransformCoordBarycentreToDessin(Start);
        Stop = TransformCoordBarycentreToDessin(Stop);
        canvas.drawLine(Start.x, Start.y, Stop.x,
                Stop.y, m_Paint);
    }

    /**
     * The oval's half-width is |Axis0| and its half-height is |Axis1|, both converted to pixels.
     * The oval is rotated about its centre so its width follows Axis0, and save/restore keeps the
     * rotation from affecting later drawing.
     */
    private void DrawEllipsoidBarycentre(Canvas canvas, Vector2D EllipseCenter, Vector2D Axis0, Vector2D Axis1,Paint paint) {

        float fNorme0 = (float) Axis0.getNorme();
        float fNorme1 = (float) Axis1.getNorme();

        PointF ellipseCenterPoint = TransformCoordBarycentreToDessin(EllipseCenter.getPointF());
        mRectDraw.left = ellipseCenterPoint.x - TransformDistCoordBarycentreToDessin(fNorme0);
        mRectDraw.right = ellipseCenterPoint.x + TransformDistCoordBarycentreToDessin(fNorme0);
        mRectDraw.top = ellipseCenterPoint.y - TransformDistCoordBarycentreToDessin(fNorme1);
        mRectDraw.bottom = ellipseCenterPoint.y + TransformDistCoordBarycentreToDessin(fNorme1);
        canvas.save();
        // The angle is negated because the transform flips y, which turns a counter-clockwise data
        // angle into a clockwise screen angle.
        canvas.rotate((float)-Axis0.getAngleDegrees(),ellipseCenterPoint.x,ellipseCenterPoint.y);
        canvas.drawOval(mRectDraw, m_Paint);
        canvas.restore();
    }

    /**
     * The circle radius is 4 px, not data units, so the dot does not scale with the window.
     */
    private void DrawPoint(Canvas canvas, PointF Centre, Paint paint) {
        float fRayon = 4;
        PointF Point = TransformCoordBarycentreToDessin(Centre);
        m_DrawRect.set(Point.x - fRayon, Point.y - fRayon, Point.x + fRayon, Point.y + fRayon);
        canvas.drawArc(m_DrawRect, 0.0f, 360, false, paint);
    }
}
