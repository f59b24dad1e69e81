/*
 * Holds the settings of an elliptical target zone and moves them between several forms: machine
 * update events, a database row, an XML frame, a CSV record and an editing dialog. The settings
 * are the centre, length, width, inclination, band thickness, target count and the distributed
 * flag. setTarget and gererEvent take values from incoming machine events, while
 * getFromCursor/formatContentValues and formatTrameXML/parseXMLElement map the same fields to
 * columns and attributes. DrawDlg builds pickers whose listeners write straight into the fields
 * and call invalidate, and drawView renders the ellipse and band from whatever values are current.
 * The thickness picker field is only assigned in DrawDlg, so updateBornes relies on DrawDlg having
 * run first.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateBoardRandomTarget;
import com.qualerel.huber360.communication.EventMachineComUpdateBoardTargetDraw;
import com.qualerel.huber360.util.NegativeNumberPicker;
import com.qualerel.huber360.util.Vector2D;
import com.opencsv.CSVWriter;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class BoardTargetRandomInfos extends BoardTargetStdInfos
{

	/**
	 * Attribute names and boolean literals shared by XML writing, XML parsing and CSV output, so
	 * the three formats stay in step.
	 */
	static final String ATTR_THICKNESS = "Thickness";
	static final String ATTR_DISTRIBUTED_DRAW = "DistributedDraw";
	static final String VALUE_FALSE = "False";
	static final String VALUE_TRUE = "True";
	
	/**
	 * Scratch vector refilled from mCenterX/mCenterY on every drawView, so no vector is allocated
	 * per draw.
	 */
	public Vector2D             mCenter	    = new Vector2D();

	public Vector2D				mPosRot  	= new Vector2D();
	
	public Vector2D				mPosRot2 	= new Vector2D();
	
	/**
	 * Default thickness 20 fits under the cap updateBornes applies: half the smaller axis, 140/2 =
	 * 70.
	 */
	public long				mWidth = 140;
	public long				mLength = 300;
	public long				mInclination = 0;
	public long				mThickness = 20;
	public boolean			mbDistributedDraw = true;
	/**
	 * Assigned in DrawDlg and read by updateBornes to move its maximum when width or length
	 * change.
	 */
	NumberPicker mNumberPickerThickness;
	
	/**
	 * Serves both as the ± range of the centre pickers and as the upper bound of the target size
	 * picker.
	 */
	private static final int POS_RANGE = 300;
	
	private static final int WIDTH_MIN = 50;
	private static final int WIDTH_MAX = 600;
	
	private static final int LENGTH_MIN = 50;
	private static final int LENGTH_MAX = 600;

	private static final int INCLINATION_MIN = 0;
	private static final int INCLINATION_MAX = 359;

	/**
	 * There is no fixed maximum; updateBornes derives it from the current width and length.
	 */
	private static final int THICKNESS_MIN = 0;
	
	/**
	 * Name of the nested XML element that carries the geometry.
	 */
	public static final String KEY_RANDOM_TARGET_MOVEMENT	= "RandomTargetMovement";
	
	public BoardTargetRandomInfos()
	{
		// Targets stay hidden until a draw event supplies their positions in gererEvent.
		mbShowTargets = false;
	}
	
	@Override
	public void setTarget (EventMachineComUpdate evt)
	{
		// The event must be the random-target subtype, otherwise the cast throws
		// ClassCastException.
		EventMachineComUpdateBoardRandomTarget evtCpy = (EventMachineComUpdateBoardRandomTarget)evt;
		mNbTarget = evtCpy.mNBTarget;
		mTargetSize = evtCpy.mTargetSize;
		// The cast to long truncates the centre components, so 12.7 becomes 12.
		mCenterX = (long)evtCpy.mCenter.mX;
		mCenterY = (long)evtCpy.mCenter.mY;			
		mLength = evtCpy.mLength;
		mWidth = evtCpy.mWidth;
		mInclination = evtCpy.mInclination;
		mThickness = evtCpy.mThickness;
		mbDistributedDraw = evtCpy.mbDistributedDraw;
	}
	
	public void gererEvent(EventMachineComUpdate evt)
	{
		// Only draw events are handled; every other event type is ignored.
		if ( evt.mEvtType == EventMachineComUpdate.EventMachineComUpdateType.EventMachineComUpdateType_BoardTargetDraw)
		{
			EventMachineComUpdateBoardTargetDraw evtCpy = (EventMachineComUpdateBoardTargetDraw)evt;
			// Draw the target Arm
			mbShowTargets = true;
			// Both target slots are always filled, whatever mNbTarget says.
			marTargetCenter[0].set(evtCpy.mTarget1);
			marTargetCenter[1].set(evtCpy.mTarget2);
		}
	}
	
	public void copy(BoardTargetStdInfos targetToCopy)
	{
		super.copy(targetToCopy);
		// The base copy handles the shared fields; the argument must be a BoardTargetRandomInfos
		// or this cast throws.
		BoardTargetRandomInfos copyFrom = (BoardTargetRandomInfos)targetToCopy;
		mWidth = copyFrom.mWidth;
		mLength = copyFrom.mLength;
		mInclination = copyFrom.mInclination;
		mThickness = copyFrom.mThickness;
		mbDistributedDraw = copyFrom.mbDistributedDraw;
	}

	@Override
	public void DrawDlg(Context ct, ViewGroup vg)
	{
		// Inflated without attaching, and added to vg only after every picker and listener has
		// been set up.
		ViewGroup newView = (ViewGroup)LayoutInflater.from(ct).inflate(R.layout.etape_param_random_target_layout_dlg,vg,false);
		
		NumberPicker targetSizePicker = (NumberPicker) newView.findViewById (R.id.pickerTargetSize);
		targetSizePicker.setMaxValue (POS_RANGE);
		targetSizePicker.setMinValue (SIZE_MIN);
		targetSizePicker.setValue ((int)mTargetSize);
		targetSizePicker.setOnValueChangedListener (new NumberPicker.OnValueChangeListener()
		{
			public void onValueChange (NumberPicker picker, int oldVal, int newVal)
			{
				mTargetSize = newVal;
				invalidate ();
			}
		});
		
		NegativeNumberPicker BoardTargetCenterXPicker = (NegativeNumberPicker) newView.findViewById (R.id.pickerTarget1X);
		// These pickers take a symmetric range, and the listeners read the signed value through
		// getCustomValue instead of newVal.
		BoardTargetCenterXPicker.setRange (POS_RANGE);
		BoardTargetCenterXPicker.setCustomValue ((int)mCenterX);
		BoardTargetCenterXPicker.setOnValueChangedListener (new NumberPicker.OnValueChangeListener()
		{
			public void onValueChange (NumberPicker picker, int oldVal, int newVal)
			{
				mCenterX = ((NegativeNumberPicker)picker).getCustomValue ();
				invalidate ();
			}
		});
		
		NegativeNumberPicker BoardTargetCenterYPicker = (NegativeNumberPicker) newView.findViewById (R.id.pickerTarget1Y);
		BoardTargetCenterYPicker.setRange (POS_RANGE);
		BoardTargetCenterYPicker.setCustomValue ((int)mCenterY);
		BoardTargetCenterYPicker.setOnValueChangedListener (new NumberPicker.OnValueChangeListener()
		{
				public void onValueChange (NumberPicker picker, int oldVal, int newVal)
				{
					mCenterY = ((NegativeNumberPicker)picker).getCustomValue ();
					invalidate ();
				}
		});
		
		NumberPicker widthTargetPicker = (NumberPicker) newView.findViewById (R.id.pickerWidth);
		widthTargetPicker.setMaxValue (WIDTH_MAX);
		widthTargetPicker.setMinValue (WIDTH_MIN);
		widthTargetPicker.setValue ((int)mWidth);
		widthTargetPicker.setOnValueChangedListener (new NumberPicker.OnValueChangeListener()
		{
			public void onValueChange (NumberPicker picker, int oldVal, int newVal)
			{
				mWidth = newVal;
				// A width change re-runs updateBornes so the thickness maximum follows the smaller
				// axis.
				updateBornes ();
				invalidate ();
			}
		});
		
		NumberPicker lengthTargetPicker = (NumberPicker) newView.findViewById (R.id.pickerLength);
		lengthTargetPicker.setMaxValue (LENGTH_MAX);
		lengthTargetPicker.setMinValue (LENGTH_MIN);
		lengthTargetPicker.setValue ((int)mLength);
		lengthTargetPicker.setOnValueChangedListener (new NumberPicker.OnValueChangeListener()
		{
			public void onValueChange (NumberPicker picker, int oldVal, int newVal)
			{
				mLength = newVal;
				updateBornes ();
				invalidate ();
			}
		});
		
		NumberPicker inclinationTargetPicker = (NumberPicker) newView.findViewById (R.id.pickerInclination);
		inclinationTargetPicker.setMaxValue (INCLINATION_MAX);
		inclinationTargetPicker.setMinValue (INCLINATION_MIN);
		inclinationTargetPicker.setValue ((int)mInclination);
		inclinationTargetPicker.setOnValueChangedListener (new NumberPicker.OnValueChangeListener()
		{
			public void onValueChange (NumberPicker picker, int oldVal, int newVal)
			{
				mInclination = newVal;
				invalidate ();
			}
		});

		// No maximum is set here; the updateBornes call near the end sets it and re-applies
		// mThickness once the width and length are known.
		mNumberPickerThickness = (NumberPicker) newView.findViewById (R.id.pickerThickness);
		mNumberPickerThickness.setMinValue (THICKNESS_MIN);
		mNumberPickerThickness.setValue ((int)mThickness);
		mNumberPickerThickness.setOnValueChangedListener (new NumberPicker.OnValueChangeListener()
		{
			public void onValueChange (NumberPicker picker, int oldVal, int newVal)
			{
				mThickness = newVal;
				invalidate ();
			}
		});
		
		RadioGroup radioGroup = (RadioGroup)newView.findViewById(R.id.radioGroupNbTarget);
	    // On lit le choix par défaut en base
	    if ( mNbTarget == 1)
	    {
	    	radioGroup.check(R.id.radioSingle);
	    }
	    else
	    {
	    	radioGroup.check(R.id.radioDual);
	    }
	    
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
	    {
	      @Override
	      public void onCheckedChanged(RadioGroup group, int checkedId)
	      {
	        int selectedId = group.getCheckedRadioButtonId();
	        // Only the two known ids change the count; any other id leaves it unchanged but still
	        // invalidates.
	        if ( selectedId == R.id.radioDual)
	        {
	        	mNbTarget = 2;	        
	        }	
	        else if ( selectedId == R.id.radioSingle)
	        {
	        	mNbTarget = 1;	
	        }
	        invalidate();
	      }
	    });
	    
	    
		radioGroup = (RadioGroup)newView.findViewById(R.id.radioDistributedDraw);
	    // On lit le choix par défaut en base
	    if ( mbDistributedDraw )
	    {
	    	radioGroup.check(R.id.radioDistributed);
	    }
	    else
	    {
	    	radioGroup.check(R.id.radioNotDistributed);
	    }
	    
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
	    {
	      @Override
	      public void onCheckedChanged(RadioGroup group, int checkedId)
	      {
	        int selectedId = group.getCheckedRadioButtonId();
	        if ( selectedId == R.id.radioDistributed)
	        {
	        	mbDistributedDraw = true;	        
	        }	
	        else if ( selectedId == R.id.radioNotDistributed)
	        {
	        	mbDistributedDraw = false;	
	        }
	        invalidate();
	      }
	    });
	    
	    
    	// Caps thickness before display. Clearing vg makes the dialog replace the previous content
    	// instead of stacking on it.
    	updateBornes ();
    	vg.removeAllViews();
	    vg.addView(newView, 0);
    }

	// Thickness is limited to half of the smaller axis
	private void updateBornes ()
	{
		// Example: width 140 and length 300 give a maximum of 70, and a thickness of 90 is clamped
		// to 70. Integer division means width 75 gives 37.
		long maxThickness;
		if ( mWidth <= mLength )
			maxThickness = mWidth/2;
		else maxThickness = mLength/2;
		
		mNumberPickerThickness.setMaxValue ((int)maxThickness);
		if ( mThickness  > maxThickness )
			mThickness = maxThickness;
		// Pushed back even when unchanged, so the picker and the field show the same, possibly
		// clamped, value.
		mNumberPickerThickness.setValue ((int)mThickness);
	}
	
	@Override
	public void invalidate ()
	{
		super.invalidate();
	}
	
	@Override
	public void getFromCursor(Cursor c)
	{
		// The base fields are read first. The distributed flag is stored as an integer, and only 1
		// reads as true.
		super.getFromCursor(c);
		
		mWidth = c.getLong(c.getColumnIndex("BoardTargetEllipticalWidth"));
		mLength = c.getLong(c.getColumnIndex("BoardTargetEllipticalLength"));
		mInclination = c.getLong(c.getColumnIndex("BoardTargetEllipticalInclination"));
		mThickness = c.getLong(c.getColumnIndex("BoardTargetRandomThickness"));
		mbDistributedDraw = c.getLong(c.getColumnIndex("BoardTargetRandomDistributedDraw"))==1;
	}
	
	@Override
	public void formatContentValues(ContentValues values)
	{
		super.formatContentValues(values);
		// Written after the base call, so it replaces any type the base put, because
		// ContentValues.put overwrites an existing key.
		values.put("BoardTargetType", TARGET_RANDOM);

		values.put("BoardTargetEllipticalWidth", mWidth);
		values.put("BoardTargetEllipticalLength", mLength);
		values.put("BoardTargetEllipticalInclination", mInclination);
		values.put("BoardTargetRandomThickness", mThickness);
		// Stored as a boolean, which getFromCursor reads back by comparing with 1.
		values.put("BoardTargetRandomDistributedDraw", mbDistributedDraw);
	}

	
	@Override
	public int getTabPosition()
	{
		// Fixed tab index for this target kind.
		return 2;
	}
	
	@Override
	public void drawView(Canvas canvas)
	{
		mCenter.set(mCenterX,mCenterY);
		// The lengths are halved into semi-axes, so length 300 and width 140 give 150 and 70. The
		// outline is drawn first, then the band of mThickness.
		mView.drawEllipse(canvas,mCenter,mLength/2.0F,mWidth/2.0F,mInclination);
		mView.drawDisc(canvas,mCenter,mLength/2.0F,mWidth/2.0F,mInclination,mThickness);
	}
	
	@Override
	public void formatTrameXML(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException
	{	
		// The outer element carries target size and count, and the nested element carries the
		// geometry. parseXMLElement reads only the nested element's attributes.
		serializer.startTag("", "BoardBarycenterTarget");
		serializer.attribute("", "TargetSize", String.valueOf (mTargetSize));
		serializer.attribute("", "NbTarget", String.valueOf (mNbTarget));
		
		serializer.startTag("", KEY_RANDOM_TARGET_MOVEMENT);
		serializer.attribute("", "XCenter", String.valueOf (mCenterX));
		serializer.attribute("", "YCenter", String.valueOf (mCenterY));
		serializer.attribute("", "Length", String.valueOf (mLength));
		serializer.attribute("", "Width", String.valueOf (mWidth));
		serializer.attribute("", "Inclination", String.valueOf (mInclination));
		serializer.attribute("", ATTR_THICKNESS, String.valueOf (mThickness));
		serializer.attribute("", ATTR_DISTRIBUTED_DRAW, mbDistributedDraw ? VALUE_TRUE : VALUE_FALSE);
		serializer.endTag("", KEY_RANDOM_TARGET_MOVEMENT);
		
		serializer.endTag("", "BoardBarycenterTarget");
	}

	@Override
	public void parseXMLElement(Element elt)
	{
		// elt must be the nested geometry element. A missing attribute makes getNamedItem return
		// null and this line throw, and non-numeric text throws NumberFormatException.
		mCenterX = Long.parseLong (elt.getAttributes().getNamedItem("XCenter").getNodeValue());
		mCenterY = Long.parseLong (elt.getAttributes().getNamedItem("YCenter").getNodeValue());
		mLength = Long.parseLong (elt.getAttributes().getNamedItem("Length").getNodeValue());
		mWidth = Long.parseLong (elt.getAttributes().getNamedItem("Width").getNodeValue());
		mInclination = Long.parseLong (elt.getAttributes().getNamedItem("Inclination").getNodeValue());
		mThickness = Long.parseLong (elt.getAttributes().getNamedItem(ATTR_THICKNESS).getNodeValue());
		// The comparison is exact and case-sensitive, so any value other than "True" reads as
		// false.
		mbDistributedDraw = elt.getAttributes().getNamedItem(ATTR_DISTRIBUTED_DRAW).getNodeValue().compareTo(VALUE_TRUE)==0;
	}
	
	@Override
	public void writeRecordCsv (CSVWriter w)
	{
		// Writes three rows: a type header, column names, then values. Target size and count are
		// not part of the CSV record.
		w.writeNext(new String[] { "BoardBarycenterTarget", "RandomTargetMovement"});
		
		String s1[] =  new String[] { "XCenter", "YCenter", "Length", "Width", "Inclination", ATTR_THICKNESS, ATTR_DISTRIBUTED_DRAW	};
		w.writeNext(s1);
		
		String s[] =  new String[] { Long.toString(mCenterX),Long.toString(mCenterY),Long.toString(mLength), Long.toString(mWidth), Long.toString(mInclination),Long.toString(mThickness),mbDistributedDraw ? VALUE_TRUE : VALUE_FALSE};
		w.writeNext(s);
	}

}
