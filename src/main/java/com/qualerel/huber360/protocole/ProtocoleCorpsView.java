/*
 * Draws the front and back silhouettes of a body side by side, marks each child zone of a protocol
 * with a 40-pixel square, and maps taps back to the zone under them. setProtocole picks the man or
 * woman images and gives each child zone a position ratio from the matching static table.
 * onMeasure scales the images and fixes their origins. onDraw and onClick both turn a ratio into
 * pixels with the same formula, so drawn squares and hit areas line up. setProtocole must run
 * before the first draw or click, since the zone list is null until then.
 */
package com.qualerel.huber360.protocole;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleInfos;
import com.qualerel.huber360.util.ImageRatio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProtocoleCorpsView extends View{

// DATA
	ArrayList<ProtocoleInfos> mListProtocoles;
	
	// ratio sur les 2 axes par zone corporelle
	static final Map<String, ImageRatio> mProtocoleRatioManMap = new HashMap<String, ImageRatio>() {{
				// ratios positions to display -- prend la reference origine avant + zoom
				
				put("Shoulders", new ImageRatio(true, (float)0.14, (float)0.19));
				put("Thoracic", new ImageRatio(false, (float)0.36, (float)0.22));
				put("Lumbar", new ImageRatio(false, (float)0.36, (float)0.38));
				put("Glutes", new ImageRatio(false, (float)0.50, (float)0.46));
				put("Hips", new ImageRatio(true, (float)0.55, (float)0.42));
				put("BicepsFemoris", new ImageRatio(false, (float)0.27, (float)0.58));
				put("Knees", new ImageRatio(true, (float)0.27, (float)0.65));
				put("Calves", new ImageRatio(false, (float)0.60, (float)0.75));
				put("Ankles", new ImageRatio(true, (float)0.58, (float)0.86));
				
				put("RectusAbdominis", new ImageRatio(true, (float)0.47, (float)0.34));
				put("AbdominalExternat", new ImageRatio(true, (float)0.25, (float)0.35));
				
				put("LomborumDeQuadratus", new ImageRatio(false, (float)0.49, (float)0.36));
				put("LatissimusDorsi", new ImageRatio(false, (float)0.27, (float)0.30));
				put("PectoralisMajor", new ImageRatio(true, (float)0.50, (float)0.22));
				put("Infraspinatus", new ImageRatio(false, (float)0.44, (float)0.23));
				put("BicepsBrachii", new ImageRatio(true, (float)0.12, (float)0.25));
				put("TricepsBrachii", new ImageRatio(false, (float)0.08, (float)0.25));
				put("GastrocnemiusSoleus", new ImageRatio(false, (float)0.26, (float)0.75));
				put("QuadricepsFemoris", new ImageRatio(true, (float)0.55, (float)0.55));
				put("GluteusMedial", new ImageRatio(false, (float)0.28, (float)0.43));
				put("AbductorsAdductors", new ImageRatio(false, (float)0.43, (float)0.58));
				
			}};
	/**
	 * Holds the same zone keys as the man table, with their own fractions for the woman images.
	 */
	static final Map<String, ImageRatio> mProtocoleRatioWomanMap = new HashMap<String, ImageRatio>() {{
		
		put("Shoulders", new ImageRatio(true, (float)0.15, (float)0.19));
		put("Thoracic", new ImageRatio(false, (float)0.35, (float)0.25));
		put("Lumbar", new ImageRatio(false, (float)0.35, (float)0.37));
		put("Glutes", new ImageRatio(false, (float)0.47, (float)0.45));
		put("Hips", new ImageRatio(true, (float)0.22, (float)0.42));
		put("BicepsFemoris", new ImageRatio(false, (float)0.25, (float)0.58));
		put("Knees", new ImageRatio(true, (float)0.25, (float)0.65));
		put("Calves", new ImageRatio(false, (float)0.54, (float)0.74));
		put("Ankles", new ImageRatio(true, (float)0.70, (float)0.85));
		
		put("RectusAbdominis", new ImageRatio(true, (float)0.48, (float)0.34));
		put("AbdominalExternat", new ImageRatio(true, (float)0.25, (float)0.35));
		
		put("LomborumDeQuadratus", new ImageRatio(false, (float)0.48, (float)0.36));
		put("LatissimusDorsi", new ImageRatio(false, (float)0.28, (float)0.305));
		put("PectoralisMajor", new ImageRatio(true, (float)0.50, (float)0.22));
		put("Infraspinatus", new ImageRatio(false, (float)0.45, (float)0.23));
		put("BicepsBrachii", new ImageRatio(true, (float)0.12, (float)0.25));
		put("TricepsBrachii", new ImageRatio(false, (float)0.11, (float)0.21));
		put("GastrocnemiusSoleus", new ImageRatio(false, (float)0.25, (float)0.75));
		put("QuadricepsFemoris", new ImageRatio(true, (float)0.55, (float)0.55));
		put("GluteusMedial", new ImageRatio(false, (float)0.27, (float)0.44));
		put("AbductorsAdductors", new ImageRatio(false, (float)0.40, (float)0.58));
		
		}};
	
// DATA
	
// UI_DATA
	private Bitmap mBitmapSilhouetteFront;
	/**
	 * These are copies scaled to the view height; each onMeasure rebuilds them, and onDraw and
	 * onClick use them.
	 */
	private Bitmap mBitmapSilhouetteFrontScaled;
	private Bitmap mBitmapSilhouetteBack;
	private Bitmap mBitmapSilhouetteBackScaled;
	private float mImageWidth, mImageHeight;
	

	// RESOURCES
	private Paint mPaint;
	private static int COLOR_BLUE  = 0x880000FF;
	private static int COLOR_RED   = 0x88FF0000;
	private static int COLOR_GREEN = 0xFF99CC00;
	private static int COLOR_GRAY  = 0x88444444;
	private Paint mPolyPaint;
	Path mPolyPath;
	private Paint mTextPaint;
	private static int NB_CERCLES = 10;
	private static int NB_LIGNES = 8;
	
	private PointF mCurrentPoint;
	
	// ORIGINE DESSIN
	private PointF mFrontOrigine = new PointF();
	private PointF mBackOrigine = new PointF();
	// base line
	private int[] mArrayMin = {4, 5, 6, 7, 4, 5, 6, 7};
	private int[] mArrayMax = {9, 10, 9, 10, 9, 10, 9, 10};
// UI_DATA
	
// CONSTRUCTOR//////////////////////////////////////////////////////////////////////////////
	public ProtocoleCorpsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ConstructorWork();
	}
	
	public ProtocoleCorpsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ConstructorWork();
	}
	
	public ProtocoleCorpsView(Context context) {
		super(context);
		ConstructorWork(); 
	}
	

// CONSTRUCTOR//////////////////////////////////////////////////////////////////////////////

// METHOD///////////////////////////////////////////////////////////////////////////////////
	private void ConstructorWork(){
        // This green stroke outlines the zone squares in onDraw.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(COLOR_GREEN);
        
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeWidth(1);
        mTextPaint.setTextSize(24);
        mTextPaint.setColor(COLOR_GRAY);
        
        mPolyPaint = new Paint();
        mPolyPaint.setAntiAlias(true);
        mPolyPaint.setStyle(Paint.Style.FILL);
        mPolyPaint.setColor(COLOR_BLUE);
        
        mCurrentPoint = new PointF();
        mPolyPath = new Path();
        
        // Woman images are decoded here so that onMeasure has bitmaps to scale even if
        // setProtocole has not run yet; setProtocole replaces them.
        mBitmapSilhouetteFront = BitmapFactory.decodeResource(getResources(), R.drawable.woman_front);
        mBitmapSilhouetteBack = BitmapFactory.decodeResource(getResources(), R.drawable.woman_back);
	}
	
	public void setProtocole(boolean bSexeFemme, ProtocoleInfos protocole){
		
		// bitmap
		if(bSexeFemme) {
			mBitmapSilhouetteFront = BitmapFactory.decodeResource(getResources(), R.drawable.woman_front);
			mBitmapSilhouetteBack = BitmapFactory.decodeResource(getResources(), R.drawable.woman_back);
		}else{
			mBitmapSilhouetteFront = BitmapFactory.decodeResource(getResources(), R.drawable.man_front);
			mBitmapSilhouetteBack = BitmapFactory.decodeResource(getResources(), R.drawable.man_back);
		}
		
		// recuperation des zones corporelles
		ProtocoleDataSource dataSource = new ProtocoleDataSource(getContext());
		// The child protocols are the body zones drawn as squares; the list is kept and read by
		// onDraw and onClick.
		mListProtocoles = dataSource.getChildProtocol(protocole);
		
		// onDraw and onClick read mImageRatio on every entry of the list, so every child gets one
		// here.
		for(int i = 0; i < mListProtocoles.size(); i++){
			ProtocoleInfos currentProtocole = mListProtocoles.get(i);
			
			ImageRatio ratio;
			
			// position de la zone selon le sexe
			if(bSexeFemme == false){
				ratio = mProtocoleRatioManMap.get(currentProtocole.mNom);
			}else{
				ratio = mProtocoleRatioWomanMap.get(currentProtocole.mNom);
			}
			
			// A zone name absent from the table falls back to the centre of the back image,
			// (false, 0.5, 0.5).
			if(ratio != null)
				currentProtocole.mImageRatio = ratio;
			else
				// position par defaut si la zone est inconnue
				currentProtocole.mImageRatio = new ImageRatio(false, (float)0.5, (float)0.5);
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // recuperation info du conteneur
        int nParentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Sizes are taken straight from the specs whatever their mode; the height must be above
        // zero, because createScaledBitmap rejects zero sizes.
        int nParentHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		// mise a l'echelle a la hauteur du conteneur en gardant les proportions
		float fRatio = (float)mBitmapSilhouetteFront.getWidth() / (float)mBitmapSilhouetteFront.getHeight();
		mBitmapSilhouetteFrontScaled = Bitmap.createScaledBitmap(mBitmapSilhouetteFront, (int)((float)nParentHeight * fRatio) , nParentHeight, true);
		
		fRatio = (float)mBitmapSilhouetteBack.getWidth() / (float)mBitmapSilhouetteBack.getHeight();
		mBitmapSilhouetteBackScaled = Bitmap.createScaledBitmap(mBitmapSilhouetteBack, (int)((float)nParentHeight * fRatio) , nParentHeight, true);
		
		// calcul des 2 origines
		mFrontOrigine.x = ((nParentWidth / 4) - (mBitmapSilhouetteFrontScaled.getWidth() / 2));
		mFrontOrigine.y = 0;
		
		mBackOrigine.x = (nParentWidth / 2) + ((nParentWidth / 4) - (mBitmapSilhouetteBackScaled.getWidth() / 2));
		mBackOrigine.y = 0;
		
	}

	@Override
    protected void onDraw(Canvas canvas) {
        
        // The silhouettes are drawn first so the zone squares appear over them.
        canvas.drawBitmap(mBitmapSilhouetteFrontScaled, mFrontOrigine.x, mFrontOrigine.y, null);
        canvas.drawBitmap(mBitmapSilhouetteBackScaled, mBackOrigine.x, mBackOrigine.y, null);
        
		float XPos, YPos;
        for(int i = 0; i < mListProtocoles.size(); i++){
        	ProtocoleInfos currentProtocole = mListProtocoles.get(i);
        	
        	// The flag selects which image and origin the ratio applies to. With the sizes above,
        	// man Shoulders (true, 0.14, 0.19) lands at x = 100 + 0.14 * 200 = 128 and y = 0.19 *
        	// 600 = 114, and its square spans to 168, 154.
        	if(currentProtocole.mImageRatio.mbFront == true) {
        		XPos = mFrontOrigine.x + (currentProtocole.mImageRatio.mRatioX * (float)mBitmapSilhouetteFrontScaled.getWidth());
    			YPos = mFrontOrigine.y +  (currentProtocole.mImageRatio.mRatioY * (float)mBitmapSilhouetteFrontScaled.getHeight());
    			
    			canvas.drawRect(XPos, YPos, XPos + 40, YPos + 40, mPaint);
        	} else {
        		XPos = mBackOrigine.x + (currentProtocole.mImageRatio.mRatioX * (float)mBitmapSilhouetteBackScaled.getWidth());
    			YPos = mBackOrigine.y +  (currentProtocole.mImageRatio.mRatioY * (float)mBitmapSilhouetteBackScaled.getHeight());
    			
    			canvas.drawRect(XPos, YPos, XPos + 40, YPos + 40, mPaint);
        	}
        	
        }
        
	}
	
	/**
	 * Returns the zone whose square contains the point, or null when none does; the coordinates
	 * must be in this view's pixel space, the one onDraw uses.
	 */
	public ProtocoleInfos onClick(float xClick, float yClick){
		
		ProtocoleInfos result = null;
		for(int i = 0; i < mListProtocoles.size(); i++){
        	
			float XPos, YPos;
			ProtocoleInfos currentProtocole = mListProtocoles.get(i);
			// This is the same position formula as onDraw; a change to one must be copied to the
			// other, or taps will miss the drawn squares.
			if(currentProtocole.mImageRatio.mbFront == true) {
        		XPos = mFrontOrigine.x + (currentProtocole.mImageRatio.mRatioX * (float)mBitmapSilhouetteFrontScaled.getWidth());
    			YPos = mFrontOrigine.y + (currentProtocole.mImageRatio.mRatioY * (float)mBitmapSilhouetteFrontScaled.getHeight());
        	} else {
        		XPos = mBackOrigine.x + (currentProtocole.mImageRatio.mRatioX * (float)mBitmapSilhouetteBackScaled.getWidth());
    			YPos = mBackOrigine.y +  (currentProtocole.mImageRatio.mRatioY * (float)mBitmapSilhouetteBackScaled.getHeight());
        	}
			
			// clic dans le carre de 40 px de la zone
			if((xClick >= XPos) && (xClick <= XPos + 40)){
				if((yClick >= YPos) && (yClick <= YPos + 40)){
					result = currentProtocole;
					break;
				}
			}
			
		}
		
		return result;
	}
	
// METHOD///////////////////////////////////////////////////////////////////////////////////
	
}
