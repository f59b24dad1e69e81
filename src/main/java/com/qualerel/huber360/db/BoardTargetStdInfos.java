/*
 * Base parameter set for a board target: target count, size, first center, a two-slot array of
 * center vectors, and the linked view. setView links the view and this object in both directions,
 * and invalidate only forwards to that view. Most other members are empty hooks that subclasses
 * override. The integer type codes tag stored rows.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.exercicelibre.StdParamEtapeEx;
import com.qualerel.huber360.remote.BarycentreView;
import com.qualerel.huber360.util.Vector2D;
import com.opencsv.CSVWriter;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class BoardTargetStdInfos implements StdParamEtapeEx
{
	public static final    int 	TARGET_NULL 	= 0;
	public static final    int 	TARGET_STATIC 	= 1;
	public static final    int 	TARGET_ELLIPTICAL = 2;
	public static final    int 	TARGET_RANDOM 	= 3;
	
	/**
	 * Active target count; it starts at 1, and the void subclass sets it to TARGET_NULL (0).
	 */
	public long 			mNbTarget	= 1;
	/**
	 * Full target size, 250 by default; getTargetSize returns half of it.
	 */
	public long 			mTargetSize = 250;
	public long 			mCenterX 	= 0;
	public long 			mCenterY 	= 0;
	public long				mTarget1X   = 0;
	public long             mTarget1Y   = 0;
	public long				mTarget2X   = 0;
	public long             mTarget2Y   = 0;
	
	public Vector2D		 	mCenter		= new Vector2D();
	
	/**
	 * The valid indexes into marTargetCenter and the only ones getTarget accepts.
	 */
	protected static final int INDEX_TARGET_1 = 0;
	protected static final int INDEX_TARGET_2 = 1;
	
	public BarycentreView mView;
	
	/**
	 * Both slots are created by the constructor, and the base never writes their coordinates;
	 * subclasses fill them, as the static target's invalidate does.
	 */
	protected Vector2D[] 	marTargetCenter = new Vector2D[2];
	
	/**
	 * Starts true and is what isShowTargetEnabled returns.
	 */
	protected boolean		mbShowTargets = true;

	public BoardTargetStdInfos()
	{
		marTargetCenter[INDEX_TARGET_1] = new Vector2D();
		marTargetCenter[INDEX_TARGET_2] = new Vector2D();
	}
	
	/**
	 * Copies count, size and center 1 only; the view, center array and show flag are left
	 * unchanged.
	 */
	public void copy(BoardTargetStdInfos targetToCopy)
	{
		this.mNbTarget = targetToCopy.mNbTarget;
		this.mTargetSize = targetToCopy.mTargetSize;
		this.mCenterX = targetToCopy.mCenterX;
		this.mCenterY = targetToCopy.mCenterY;
	}
	
	/**
	 * view must not be null; it is told about this target and then redrawn.
	 */
	public void setView(BarycentreView view)
	{
		this.mView = view;
		this.mView.setBoardTarget(this);
		
		this.mView.invalidate();
	}
	
	public void setTarget (EventMachineComUpdate evt)
	{
		
	}
	
	public void gererEvent (EventMachineComUpdate evt)
	{
		
	}
	
	/**
	 * nIndex must be 0 or 1, or the array access throws. The array's own Vector2D is returned, so
	 * changes to it change this target.
	 */
	public Vector2D getTarget(int nIndex)
	{
		return marTargetCenter[nIndex];
	}
	
	/**
	 * Double division keeps odd sizes exact: 250 gives 125.0 and 5 gives 2.5.
	 */
	public double getTargetSize()
	{
		return (double)mTargetSize/2;
	}

	public boolean isShowTargetEnabled()
	{
		return this.mbShowTargets;
	}
	
	public void drawView(Canvas canvas) 
	{
		
	}

	/**
	 * Size bounds used by the size picker; the center pickers use CENTERX_RANGE and CENTERY_RANGE
	 * below.
	 */
	protected static final int SIZE_MIN = 5;
	protected static final int SIZE_MAX = 300;
	protected static final int SIZE_CENTERX_MIN = -300;
	protected static final int SIZE_CENTERX_MAX =  300;
	protected static final int SIZE_CENTERY_MIN = -400;
	protected static final int SIZE_CENTERY_MAX =  400;

	protected static final int CENTERX_RANGE 	=  300;
	protected static final int CENTERY_RANGE 	=  400;
	
	@Override
	public void DrawDlg (Context context, ViewGroup container)
	{
		
	}
	
	/**
	 * Throws NullPointerException if setView has not run.
	 */
	public void invalidate()
	{
		mView.invalidate();
	}
	
	/**
	 * The column names must match formatContentValues so that a saved row reads back the same.
	 */
	public void getFromCursor(Cursor cursor)
	{
		mTargetSize = cursor.getLong(cursor.getColumnIndex("BoardTargetSize"));
		mNbTarget	= cursor.getLong(cursor.getColumnIndex("BoardTargetNumber"));
		mCenterX  	= cursor.getLong(cursor.getColumnIndex("BoardTargetCenterX"));
		mCenterY  	= cursor.getLong(cursor.getColumnIndex("BoardTargetCenterY"));
	}
	
	public void formatContentValues(ContentValues values)
	{
		values.put("BoardTargetSize", mTargetSize);
		values.put("BoardTargetNumber", mNbTarget);
		values.put("BoardTargetCenterX", mCenterX);
		values.put("BoardTargetCenterY", mCenterY);
	}

	public int getTabPosition() 
	{
		return 0;
	}

	public void formatTrameXML(XmlSerializer xmlSerializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		
	}

	public void parseXMLElement(Element elt) {
		
	}
	
	/**************XML Save**************************************************/
	 final static String KEY_BOARD_BARYCENTER_TARGET = "BoardBarycenterTarget";
	 /**
	  * Attribute names shared by the subclasses' XML and CSV writers.
	  */
	 final static String ATTR_TARGET_SIZE			 = "TargetSize";
	 final static String ATTR_NB_TARGET				 = "NbTarget"; 
	 final static String ATTR_X_CENTER				 = "XCenter";
	 final static String ATTR_Y_CENTER				 = "YCenter";
	 final static String ATTR_WIDTH					 = "Width";
	 final static String ATTR_LENGTH				 = "Length";
	 final static String ATTR_INCLINATION			 = "Inclination";

	public void writeRecordCsv(CSVWriter writer) 
	{
		
	}
}
