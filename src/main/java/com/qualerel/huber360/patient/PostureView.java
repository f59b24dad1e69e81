/*
 * Shows a front or back body image scaled to the view height and centred horizontally, with zones
 * stored as fractions of the image size and drawn as squares over it. setDatas loads the zones
 * through ZoneDataSource and picks the image from the patient file or a default drawable;
 * onMeasure then scales it and fixes the origin and square size that every ratio-to-pixel
 * conversion relies on. Touching a square and holding for LONG_PRESS_TIME lets the finger drag it,
 * and lifting saves it; a quick tap opens a popup to edit or delete the zone. In PDF mode no
 * long-press timer exists, so squares stay fixed and are drawn filled and numbered.
 */
package com.qualerel.huber360.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.ZoneDataSource;
import com.qualerel.huber360.db.ZoneInfos;
import com.michael.easydialog.EasyDialog;

import java.io.File;
import java.util.ArrayList;

public class PostureView extends View implements View.OnTouchListener {

	/**
	 * Top-left corner of the scaled bitmap in view coordinates, set by onMeasure.
	 */
	private PointF mImgOrigine = new PointF();	// origine de l'image dans le layout
	/**
	 * Shared result object of ratioToPoint, overwritten on each call, so a returned point is only
	 * valid until the next conversion.
	 */
	private PointF mCurrentPoint = new PointF(); // point actuel

	public static int PHOTO_WIDTH = 432;
	public static int PHOTO_HEIGHT = 864;
	private static int COLOR_GREEN = 0xE599CC00;
	private static int COLOR_PDF = 0xFF00FF00;
	private static int COLOR_FILL_PDF = 0x4400FF00;
	private static int COLOR_TEXT_PDF = 0xffffffff;

	/**
	 * Half the side of each zone square, used both for drawing and for hit tests; onMeasure resets
	 * it to a tenth of the scaled image width.
	 */
	private float mfOffsetRect = 20;
	public static int LONG_PRESS_TIME = 1000;
	private Bitmap mBitmap;
	/**
	 * Unscaled image kept so that each measure pass scales from the original rather than from an
	 * already scaled copy.
	 */
	private Bitmap mSrcBitmap;
	private Paint mPaint;
	private Paint mFillPaint, mTextPaint;
	private Rect mRctText;

	// Gestion du drag and drop
	private boolean mbFront = true;
	private ArrayList<ZoneInfos> mElementsList = new ArrayList<ZoneInfos>();
	/**
	 * Index in mElementsList of the zone under the last ACTION_DOWN, or -1 when no zone is held.
	 */
	private int mMoveIndex = -1;
	/**
	 * Set by the long-press runnable; while true, moves drag the held zone and ACTION_UP saves it
	 * instead of opening the popup.
	 */
	private boolean mbMove = false;
	Handler mHandler;
	Runnable mRunnableLongPressed;
	Context			mContext;
	private ZoneDataSource mZoneDataSrc;
	private long mIDAnamnese;
	private boolean mbModePDf = false;

	
	public PostureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ConstructorWork(context);
	}
	public PostureView(Context context) {
		super(context);
		ConstructorWork(context);
	}

	public PostureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ConstructorWork(context);
	}

	private void ConstructorWork(Context context) {
		mContext = context;
		setOnTouchListener(this);

		// init bitmap avec vue de face par défaut
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.anamnese_man_front);
		mSrcBitmap = mBitmap;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2f);
		mPaint.setColor(COLOR_GREEN);

		mFillPaint = new Paint();
		mFillPaint.setAntiAlias(true);
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(COLOR_FILL_PDF);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setStrokeWidth(1f);
		mTextPaint.setTextSize(24f);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(COLOR_GREEN);
		mRctText = new Rect();	
	}


	/**
	 * Must run before addZone or any tap, since it creates mZoneDataSrc, which those paths use. A
	 * saved image for the anamnesis and side takes priority over the default drawable chosen from
	 * sex and side.
	 */
	public void setDatas(long IDAnamnese, boolean bFront, boolean bSexeFemme, boolean bModePDF) {

		mIDAnamnese = IDAnamnese;
		
		mbFront = bFront;
		mbModePDf = bModePDF;
		
		// charger les zones
		mZoneDataSrc = new ZoneDataSource(mContext);
		mElementsList = mZoneDataSrc.getListZones(mIDAnamnese, mbFront);
		
		// (re)charger le bitmap
		String strFileName = FileDataBaseMgr.getInstance().formatAnamneseImagePath(mIDAnamnese, mbFront);
		File file = new File(strFileName);
		if (file.exists()) {
			// on a défini l'image qui nous a permis de faire le masque
			mBitmap = BitmapFactory.decodeFile(strFileName, null);
		}
		else {
			// image par défaut
			if (bSexeFemme) {
				if (bFront)
					mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.anamnese_woman_front);
				else
					mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.anamnese_woman_back);
			}
			else {	// Homme
				if (bFront)
					mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.anamnese_man_front);
				else
					mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.anamnese_man_back);
			}
		}
		
		mSrcBitmap = mBitmap;

		// Only the interactive mode gets a handler and runnable; onTouch checks mHandler for null,
		// so in PDF mode the drag never starts.
		if (!mbModePDf) {
			mHandler = new Handler();

			 mRunnableLongPressed = new Runnable(){
						 @Override
						 public void run() {
							 mbMove = true;
						 }
	
					 };
		}
		else {
			mPaint.setColor(COLOR_PDF);
			mTextPaint.setColor(COLOR_TEXT_PDF);
		}
		// refaire les mesures
		requestLayout();

		// re-gérer l'affichage
		invalidate();
	}

	public void addZone() {
		
		// A new zone is placed at a quarter of the image width and height with an empty
		// description, and is only shown once saveZone succeeds.
		ZoneInfos newElt = new ZoneInfos(mIDAnamnese, mbFront, 0.25f, 0.25f, "");
	
		if (mZoneDataSrc.saveZone(newElt)) {

			mElementsList.add(newElt);

			// forcer le rafraichissement
			invalidate();
		}


	}
	/**
	 * Both references point to the new bitmap so the next onMeasure rescales from it.
	 */
	public void setBackgroundBmp(Bitmap bmp) {
		mBitmap = bmp;
		mSrcBitmap = bmp;

		// refaire les mesures
		requestLayout();

		// re-gérer l'affichage
		invalidate();
	}

	/**
	 * Returns the live list, so changes made by the caller show on the next draw.
	 */
	public ArrayList<ZoneInfos> getZonelist() {
		return mElementsList;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int nParentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int nParentHeight = MeasureSpec.getSize(heightMeasureSpec);

		// A zero size would give an empty scaled bitmap, so the previous layout is kept.
		if ( (nParentWidth == 0) || (nParentHeight == 0) )
			return; 

		float fRatio = (float)mSrcBitmap.getWidth() / (float)mSrcBitmap.getHeight();

		// calculer les dimension de l'image bitmap et les position x et y
		mBitmap = Bitmap.createScaledBitmap(mSrcBitmap, (int)((float)nParentHeight * fRatio), nParentHeight, true);
		mImgOrigine.x = nParentWidth / 2 - mBitmap.getWidth() / 2;
		mImgOrigine.y = 0;

		// taille du rectangle associé à chaque point (pour détecter si le clic est sur le point)
		mfOffsetRect = 0.1f * (float)mBitmap.getWidth();
	}


	// convertir les ratios de la zone en coordonnées dans la vue
	protected PointF ratioToPoint(ZoneInfos elt)
	{
		mCurrentPoint.x = mImgOrigine.x + elt.mRatioX * mBitmap.getWidth();
		mCurrentPoint.y = mImgOrigine.y + elt.mRatioY * mBitmap.getHeight();
		return mCurrentPoint;
	}

	/**
	 * Inverse of ratioToPoint; the result is only in 0..1 when the point lies on the image, which
	 * the drag code ensures by clamping first.
	 */
	protected void pointToRatio(float x, float y, ZoneInfos elt) {
		elt.mRatioX = (x - mImgOrigine.x) / (float)mBitmap.getWidth();
		elt.mRatioY = (y - mImgOrigine.y) / (float)mBitmap.getHeight();
	}

	protected boolean isPointInsideBmp(float xClick, float yClick) {

		boolean bInside = (xClick >= mImgOrigine.x && xClick <= (mImgOrigine.x + mBitmap.getWidth()) && yClick <= mBitmap.getHeight());
		return bInside;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Image de fond
		canvas.drawBitmap(mBitmap, mImgOrigine.x, mImgOrigine.y, null);

		// draw points et description
		for (int i = 0 ; i < mElementsList.size(); i++)
		{
			ZoneInfos elt = mElementsList.get(i);
			PointF point = ratioToPoint(elt);
			canvas.drawRect(point.x - mfOffsetRect, point.y - mfOffsetRect, point.x + mfOffsetRect, point.y + mfOffsetRect, mPaint);

			// In PDF mode the square is also filled and labelled with its 1-based list position,
			// centred using the text bounds height; mCurrentPoint here is the same object as
			// point.
			if (mbModePDf) {
				canvas.drawRect(point.x - mfOffsetRect, point.y - mfOffsetRect, point.x + mfOffsetRect, point.y + mfOffsetRect, mFillPaint);
				String strText = Integer.toString(i + 1);
				mTextPaint.getTextBounds(strText, 0, strText.length(), mRctText);
				canvas.drawText(strText, mCurrentPoint.x, mCurrentPoint.y + mRctText.height() / 2, mTextPaint);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		float xClick = event.getX();
		float yClick = event.getY();

		// recuperer les coordonnées absolues du click, pour le popup
		float xPopup = event.getRawX() - xClick; // recuperation de la position sur l'écran
		float yPopup = event.getRawY() - yClick; // recuperation de la position sur l'écran

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The loop does not stop at the first hit, so when squares overlap the last matching
			// zone in list order becomes mMoveIndex.
			for (int i = 0 ; i < mElementsList.size(); i++)
			{
				ZoneInfos elt = mElementsList.get(i);
				PointF point = ratioToPoint(elt);
				if (xClick >= point.x - mfOffsetRect && xClick <= point.x + mfOffsetRect && yClick >= point.y - mfOffsetRect && yClick <= point.y + mfOffsetRect) {
					mMoveIndex = i;
					if (mHandler != null)
						mHandler.postDelayed(mRunnableLongPressed, LONG_PRESS_TIME);
				}
			}
			break;

		case MotionEvent.ACTION_UP: 
			boolean bFound = false;
			// Without a long press, the release is treated as a tap, and only the first zone whose
			// square contains it gets a popup.
			if (!mbMove) {
				// afficher le popup
				for (int i = 0 ; i < mElementsList.size() && !bFound; i++)
				{
					ZoneInfos elt = mElementsList.get(i);

					PointF point = ratioToPoint(elt);
					if (xClick >= point.x - mfOffsetRect && xClick <= point.x + mfOffsetRect && yClick >= point.y - mfOffsetRect && yClick <= point.y + mfOffsetRect) {
						bFound = true;

						// afficher le popup

						final int[] location = {(int)(point.x + xPopup), (int)(point.y + yPopup)};// position du clic sur l'écran

						View v1 = ((Activity)mContext).getLayoutInflater().inflate(R.layout.patient_anamnese_zone_popup_layout, null);
						
						final TextView textView = (TextView) v1.findViewById(R.id.text);
						textView.setText( elt.mStrDescription);
						
						// modifier la description
						ImageButton test = (ImageButton) v1.findViewById(R.id.test);
						test.setOnClickListener(new ImageButton.OnClickListener() {
							@Override
							public void onClick(View v) {

								// The edit dialog works on the same ZoneInfos object, so the new
								// description is kept in memory even if saveZone fails; only the
								// popup text waits for a successful save.
								final EditText input = new EditText((Activity)mContext);
								input.setImeOptions(EditorInfo.IME_ACTION_DONE);
								input.setSingleLine();
								input.setText( elt.mStrDescription);
								
								new AlertDialog.Builder((Activity)mContext)
										.setTitle(mContext.getString(R.string.anamnese_zone))
										.setView(input)
										.setPositiveButton(mContext.getString(R.string.commun_ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												elt.mStrDescription = input.getText().toString();
												if (mZoneDataSrc.saveZone(elt)) {
													textView.setText(elt.mStrDescription);
												}
											}
										}).setNegativeButton(mContext.getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										}).show();
								
							}
						});
						
						// Zones in the upper half of the image open the popup below them, the
						// others above, so it stays on screen.
						int gravity = (yClick < mBitmap.getHeight() / 2) ? EasyDialog.GRAVITY_BOTTOM : EasyDialog.GRAVITY_TOP;
						final EasyDialog dlg = new EasyDialog(mContext).setLayout(v1).setBackgroundColor(COLOR_GREEN).setLocation(location).setGravity(gravity).setTouchOutsideDismiss(true).setMatchParent(false).show();


						// supprimer un point
						ImageButton delBtn = (ImageButton) v1.findViewById(R.id.deleteBtn);

						delBtn.setOnClickListener(new ImageButton.OnClickListener() {
							@Override
							public void onClick(View v) {

								new AlertDialog.Builder((Activity)mContext)
										.setTitle(mContext.getString(R.string.anamnese_zone_supprimer))
										.setMessage(mContext.getString(R.string.anamnese_zone_supprimer_question))
										.setPositiveButton(mContext.getString(R.string.commun_ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												// The zone leaves the list only if the database
												// delete succeeds, but the popup is dismissed either
												// way.
												if (mZoneDataSrc.deleteZone(elt.mID)) {
													mElementsList.remove(elt);
													invalidate();
												}
												dlg.dismiss();
											}
										}).setNegativeButton(mContext.getString(R.string.commun_cancel), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												dlg.dismiss();
											}
										}).show();
							}

						});

					}

				}
			}
			else
			{
				// After a drag, the zone already holds its new ratios from ACTION_MOVE, so saving
				// it persists the final position.
				ZoneInfos zone = mElementsList.get(mMoveIndex);
				mZoneDataSrc.saveZone(zone);
			}

			// fin de mouvement
			mMoveIndex = -1;
			mbMove = false;
			if (mHandler != null)
				mHandler.removeCallbacks(mRunnableLongPressed);
			break;

		case MotionEvent.ACTION_MOVE:
			// The point is drawn 40 pixels above the finger so the dragged square stays visible.
			yClick -= 40; // décallage par le pouce (on clic sous le pouce)

			if (mbMove) {

				// controle des bornes
				if (xClick < mImgOrigine.x ) xClick = mImgOrigine.x;
				else if (xClick > mImgOrigine.x + mBitmap.getWidth()) xClick = mImgOrigine.x + mBitmap.getWidth();
				if (yClick < mImgOrigine.y) yClick = mImgOrigine.y;
				else if (yClick > mImgOrigine.y + mBitmap.getHeight()) yClick = mImgOrigine.y + mBitmap.getHeight();

				pointToRatio(xClick, yClick, mElementsList.get(mMoveIndex));
				invalidate();
			}
			
			break;

		// Any other action, such as a cancel, drops the held zone and the pending long press
		// without saving.
		default:
			mMoveIndex = -1;
			mbMove = false;
			if (mHandler != null)
				mHandler.removeCallbacks(mRunnableLongPressed);
			break;
		}
		
		// Always consuming the event keeps the following MOVE and UP events coming to this view.
		return true;
	}
}
