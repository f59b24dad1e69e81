/*
 * Holds a fixed board target with one or two centers and moves its values between a machine update
 * event, an Android settings dialog, a database row, an XML frame and a CSV record. Center 1 lives
 * in the inherited mCenterX/mCenterY and center 2 in mCenter2X/mCenter2Y. invalidate copies both
 * into the inherited marTargetCenter slots before the parent redraws the view. Every dialog
 * listener writes its field and then calls invalidate, so setView must run before the dialog is
 * used. The second center goes into XML only when mNbTarget is 2, and parsing reads it under the
 * same test, so mNbTarget must be set before parseXMLElement.
 */
package com.qualerel.huber360.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.communication.EventMachineComUpdateBoardStaticTarget;
import com.qualerel.huber360.util.NegativeNumberPicker;
import com.qualerel.huber360.util.Vector2D;
import com.opencsv.CSVWriter;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class BoardTargetStaticInfos extends BoardTargetStdInfos
{	
	/**
	 * Wraps the second-center pickers; DrawDlg assigns it and shows or hides it with the
	 * single/dual choice, and it is null until DrawDlg runs.
	 */
	LinearLayout mLayoutTarget2;
	RadioGroup mRadioDual;
	
	public Vector2D mCenter1 = new Vector2D();
	public Vector2D mCenter2 = new Vector2D();
	
	/**
	 * Second center, in the same units as mCenterX/mCenterY; invalidate copies it into
	 * marTargetCenter[1] even when only one target is active.
	 */
	public long mCenter2X = 0;
	public long mCenter2Y = 0;
	
	/**
	 * The event must be an EventMachineComUpdateBoardStaticTarget or the cast throws
	 * ClassCastException. The (long) casts drop any fractional part of the event's coordinates.
	 * Nothing here calls invalidate, so marTargetCenter and the view keep their old values until
	 * the next invalidate.
	 */
	public void setTarget (EventMachineComUpdate evt)
	{
		EventMachineComUpdateBoardStaticTarget evtCpy = (EventMachineComUpdateBoardStaticTarget)evt;
		this.mNbTarget = evtCpy.mNBTarget;
		this.mTargetSize = evtCpy.mTargetSize;
		this.mCenterX = (long)evtCpy.mCenter1.mX;
		this.mCenterY = (long)evtCpy.mCenter1.mY;
		this.mCenter2X = (long)evtCpy.mCenter2.mX;
		this.mCenter2Y = (long)evtCpy.mCenter2.mY;
	}
	
	@Override
	public void drawView(Canvas canvas) 
	{
		
	}
	
	/**
	 * The base copies count, size and center 1 before the cast, so if targetToCopy is not a
	 * BoardTargetStaticInfos those fields are already overwritten when the cast throws.
	 */
	public void copy(BoardTargetStdInfos targetToCopy)
	{
		super.copy(targetToCopy);
		BoardTargetStaticInfos object = (BoardTargetStaticInfos)targetToCopy;
		mCenter2X = object.mCenter2X;
		mCenter2Y = object.mCenter2Y;
	}
	
	@Override
	public void DrawDlg (Context context, ViewGroup container)
	{
		// Inflated with attachToRoot false; the view is attached only at the end, after the
		// container is cleared.
		ViewGroup newView = (ViewGroup)LayoutInflater.from(context).inflate(com.qualerel.huber360.R.layout.etape_param_static_target_layout_dlg, container, false);
		
		NumberPicker numberPicker = (NumberPicker)newView.findViewById( com.qualerel.huber360.R.id.pickerTargetSize );
		// Max and min are set before the value so that a stored size in 5..300 lands inside the
		// picker's range.
		numberPicker.setMaxValue(SIZE_MAX);
		numberPicker.setMinValue(SIZE_MIN);
		numberPicker.setValue		((int)mTargetSize );
        numberPicker.setOnValueChangedListener	(new NumberPicker.OnValueChangeListener() 
        										{
        											@Override
        											public void onValueChange (NumberPicker numberPicker, int oldVal, int newVal)
        											{
        												// Each size change is applied at once and redrawn;
        												// nothing is saved until formatContentValues runs.
        												mTargetSize = newVal;         												
        												invalidate();
        											}
        										});
         
		NegativeNumberPicker negNumberPicker = (NegativeNumberPicker)newView.findViewById( com.qualerel.huber360.R.id.pickerTarget1X );
		// X pickers use CENTERX_RANGE (300) and Y pickers use CENTERY_RANGE (400), both set before
		// the current value.
		negNumberPicker.setRange(CENTERX_RANGE);
		negNumberPicker.setCustomValue((int)mCenterX);
        negNumberPicker.setOnValueChangedListener(	new NumberPicker.OnValueChangeListener() 
        											{
        												@Override
        												public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
        												{
        													// The listener's picker is this same widget, cast
        													// back so the coordinate comes from getCustomValue
        													// rather than from newVal.
        													NegativeNumberPicker negNumberPicker = (NegativeNumberPicker)numberPicker;
        													mCenterX = negNumberPicker.getCustomValue();        													
        													invalidate();
        												}
        											});
        
        negNumberPicker = (NegativeNumberPicker)newView.findViewById( com.qualerel.huber360.R.id.pickerTarget1Y );
        negNumberPicker.setRange(CENTERY_RANGE);
        negNumberPicker.setCustomValue((int)mCenterY);
        negNumberPicker.setOnValueChangedListener(	new NumberPicker.OnValueChangeListener() 
													{
														@Override
														public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
														{
															NegativeNumberPicker negNumberPicker = (NegativeNumberPicker)numberPicker;
															mCenterY 		= negNumberPicker.getCustomValue();
															
															invalidate();
														}
													});
        
        negNumberPicker = (NegativeNumberPicker)newView.findViewById( com.qualerel.huber360.R.id.pickerTarget2X );
        negNumberPicker.setRange(CENTERX_RANGE);
        negNumberPicker.setCustomValue((int)mCenter2X);
        negNumberPicker.setOnValueChangedListener(	new NumberPicker.OnValueChangeListener() 
													{
														@Override
														public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
														{
															NegativeNumberPicker negNumberPicker = (NegativeNumberPicker)numberPicker;
															mCenter2X = negNumberPicker.getCustomValue();															
															invalidate();
														}
													});
        
        negNumberPicker = (NegativeNumberPicker)newView.findViewById( com.qualerel.huber360.R.id.pickerTarget2Y );
        negNumberPicker.setRange(CENTERY_RANGE);
        negNumberPicker.setCustomValue((int)mCenter2Y);
        negNumberPicker.setOnValueChangedListener(	new NumberPicker.OnValueChangeListener() 
													{
														@Override
														public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal)
														{
															NegativeNumberPicker negNumberPicker = (NegativeNumberPicker)numberPicker;
															mCenter2Y 		= negNumberPicker.getCustomValue();
															invalidate();
														}
													});
        
        // Captured before the radio listener and the initial-state block below, because both of
        // them change its visibility.
        mLayoutTarget2 = (LinearLayout)newView.findViewById(com.qualerel.huber360.R.id.layoutTarget2);
        
        mRadioDual = (RadioGroup)newView.findViewById(com.qualerel.huber360.R.id.radioGroupNbTarget);
        mRadioDual.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
        									  {
													@Override
													public void onCheckedChanged(RadioGroup group, int checkedId) 
													{
						                                // Dual sets the count to 2 and single sets it to 1;
						                                // any other id leaves mNbTarget unchanged but still
						                                // redraws.
						                                int selectedId = mRadioDual.getCheckedRadioButtonId();
						                                if (selectedId == com.qualerel.huber360.R.id.radioDual)
						                                {
						                                	mNbTarget = 2;
						                                	mLayoutTarget2.setVisibility(View.VISIBLE);

						                                }
						                                else if (selectedId == com.qualerel.huber360.R.id.radioSingle)
						                                {
						                                	mNbTarget = 1;
						                                	// INVISIBLE hides the second-center pickers but
						                                	// keeps their space in the layout.
						                                	mLayoutTarget2.setVisibility(View.INVISIBLE);
						                                }

						                                invalidate();
													}
		
        									  });
        
        // The listener is installed first, so if setChecked changes the checked button it fires
        // onCheckedChanged, which sets mNbTarget again and redraws. Any count other than 1, for
        // example 0, checks dual and can then become 2.
        final RadioButton radioTarget1 = (RadioButton)newView.findViewById(com.qualerel.huber360.R.id.radioSingle);
		final RadioButton radioTarget2 = (RadioButton)newView.findViewById(com.qualerel.huber360.R.id.radioDual);
		if (mNbTarget == 1)
		{
			radioTarget1.setChecked(true);
			mLayoutTarget2.setVisibility(View.INVISIBLE);
		}
		else
		{
			radioTarget2.setChecked(true);
		}
		
		// Clears the container so it holds only this dialog.
		container.removeAllViews();
		container.addView(newView,0);
	}
	
	/**
	 * Slot 0 gets center 1 and slot 1 gets center 2. super.invalidate needs mView set by setView,
	 * or it throws NullPointerException.
	 */
	public void invalidate()
	{
		marTargetCenter[0].mX = mCenterX;
		marTargetCenter[0].mY = mCenterY;
		
		marTargetCenter[1].mX = mCenter2X;
		marTargetCenter[1].mY = mCenter2Y;
		super.invalidate();
	}
	
	@Override
	public void getFromCursor(Cursor cursor) 
	{
		super.getFromCursor(cursor);
		
		// Extends the base row with the second center; it does not call invalidate.
		mCenter2X = cursor.getLong(cursor.getColumnIndex("BoardTargetStaticCenter2X"));
		mCenter2Y = cursor.getLong(cursor.getColumnIndex("BoardTargetStaticCenter2Y"));
	}
	
	@Override
	public void formatContentValues(ContentValues values) 
	{
		super.formatContentValues(values);
		
		// Tags the row with TARGET_STATIC (1), and both second-center columns are written even for
		// a single target.
		values.put("BoardTargetType", TARGET_STATIC);
		values.put("BoardTargetStaticCenter2X", mCenter2X);
		values.put("BoardTargetStaticCenter2Y", mCenter2Y);
	}
	
	@Override
	public int getTabPosition() 
	{
		return 0;
	}
	
	 /**
	  * The element nested inside BoardBarycenterTarget; the Target names below are its attributes.
	  */
	 public final static String KEY_STATIC_TARGET_MOVEMENT	 = "StaticTargetMovement";
	 final static String ATTR_TARGET_1_X			 = "Target1X";
	 final static String ATTR_TARGET_1_Y			 = "Target1Y";
	 final static String ATTR_TARGET_2_X			 = "Target2X";
	 final static String ATTR_TARGET_2_Y			 = "Target2Y";
	 
	/**
	 * Example: size 250, one target, center (10,-20) gives BoardBarycenterTarget TargetSize="250"
	 * NbTarget="1" enclosing StaticTargetMovement Target1X="10" Target1Y="-20", with no Target2
	 * attributes. The caller's serializer must already be in a state that accepts a start tag.
	 */
	@Override
	public void formatTrameXML(XmlSerializer xmlSerializer) throws IllegalArgumentException,IllegalStateException, IOException 
	{
		xmlSerializer.startTag("", KEY_BOARD_BARYCENTER_TARGET);
		xmlSerializer.attribute("", ATTR_TARGET_SIZE, String.valueOf(mTargetSize));
		xmlSerializer.attribute("", ATTR_NB_TARGET, String.valueOf(mNbTarget));
		
		xmlSerializer.startTag("", KEY_STATIC_TARGET_MOVEMENT);
		xmlSerializer.attribute("", ATTR_TARGET_1_X, String.valueOf(mCenterX));
		xmlSerializer.attribute("", ATTR_TARGET_1_Y, String.valueOf(mCenterY));
		if (mNbTarget == 2)
		{
			xmlSerializer.attribute("", ATTR_TARGET_2_X, String.valueOf(mCenter2X));
			xmlSerializer.attribute("", ATTR_TARGET_2_Y, String.valueOf(mCenter2Y));
		}
		xmlSerializer.endTag("", KEY_STATIC_TARGET_MOVEMENT);
		
		xmlSerializer.endTag("", KEY_BOARD_BARYCENTER_TARGET);
	}

	@Override
	public void parseXMLElement(Element elt) 
	{
		// Reads only center attributes from elt; TargetSize and NbTarget are not read here. A
		// missing attribute makes getNamedItem return null and throws NullPointerException, and a
		// non-numeric value throws NumberFormatException.
		mCenterX  = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_TARGET_1_X).getNodeValue());
		mCenterY  = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_TARGET_1_Y).getNodeValue());
		// When mNbTarget is not 2, center 2 keeps its previous value.
		if (mNbTarget == 2)
		{
			mCenter2X = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_TARGET_2_X).getNodeValue());
			mCenter2Y = Long.parseLong(elt.getAttributes().getNamedItem(ATTR_TARGET_2_Y).getNodeValue());
		}
		
	}

	@Override
	public void writeRecordCsv(CSVWriter writer) 
	{
		// Writes three rows: the two element names, six column headers, then the values. Unlike
		// the XML, the second center is always written.
		writer.writeNext(new String[] { KEY_BOARD_BARYCENTER_TARGET,KEY_STATIC_TARGET_MOVEMENT });
    	writer.writeNext(new String[] { ATTR_TARGET_SIZE,			ATTR_NB_TARGET, ATTR_TARGET_1_X, ATTR_TARGET_1_Y, ATTR_TARGET_2_X, ATTR_TARGET_2_Y });
    	// Example: size 250, count 1, centers (10,-20) and (0,0) give the row 250,1,10,-20,0,0.
    	String line[] = {
    			     	 Long.toString(mTargetSize),
    			     	 Long.toString(mNbTarget),
    			     	 Long.toString(mCenterX),
    			     	 Long.toString(mCenterY),
    			     	 Long.toString(mCenter2X),
    			     	 Long.toString(mCenter2Y) 
    	};
    	writer.writeNext(line);
	}

	
	
}
