/*
 * NumberPicker listing -max down to -min, then min up to max, leaving out the values strictly
 * between -min and min; setRange must run before values are set or read.
 */
package com.qualerel.huber360.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class NegativeNumberPickerMin extends NumberPicker {

    int mMax = 0;
    int mMin = 0;
    int mRange = 0;
    String[] mNums;

    public NegativeNumberPickerMin(Context context) {
        super(context);
        ConstructorWork();
    }

    public NegativeNumberPickerMin(Context context, AttributeSet attrs) {
        super(context, attrs);
        ConstructorWork();
    }

    public NegativeNumberPickerMin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ConstructorWork();
    }
    
    private void ConstructorWork(){
        this.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        this.setOnLongPressUpdateInterval(100);
    }

    public void setRange(int min, int max){
        mMax = max;
        mMin = min;
        mRange = max - min;
        int i;
        // Two blocks of range + 1 labels each; min 2 and max 4 give -4, -3, -2, 2, 3, 4.
        int size = 2*(mMax-mMin)+2;
        mNums = new String[size];
        int val = mMax;
        for (i = 0; i <= mRange; i++){
            mNums[i] = "-" + Integer.toString(val);
            val = val-1;
        }
        val = mMin;
        for (i = mRange+1; i < size; i++){
            mNums[i] = Integer.toString(val);
            val = val+1;
        }
        this.setDisplayedValues(mNums);
        this.setMinValue(0);
        this.setMaxValue(size-1);
    }

    public void setCustomValue(int val){
        int index;
        // Non-negative values map into the second block and negative ones into the first: with min
        // 2 and max 4, 3 goes to index 4 and -3 to index 1.
        if (val >= 0)
            index = val - mMin + mRange + 1;
        else
            index = (mRange+(mMin+val));
        super.setValue(index);
    }

    public int getCustomValue(){
        // Reads the value back by parsing the label shown at the current index.
        return Integer.parseInt(mNums[super.getValue()]);
    }
}
