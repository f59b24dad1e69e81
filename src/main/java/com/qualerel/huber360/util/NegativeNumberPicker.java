/*
 * NumberPicker that shows the symmetric range -max to max by mapping each label to a zero-based
 * index; setRange must be called before values are set or read.
 */
package com.qualerel.huber360.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class NegativeNumberPicker extends NumberPicker {

    int mMax = 0;
    String[] mNums;

    public NegativeNumberPicker(Context context) {
        super(context);
        ConstructorWork();
    }

    public NegativeNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ConstructorWork();
    }

    public NegativeNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ConstructorWork();
    }
    
    private void ConstructorWork(){
        // Blocks focus on the inner text field so the value is not typed in, and steps every 50 ms
        // while long-pressed.
        this.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        this.setOnLongPressUpdateInterval(50);
    }

    public void setRange(int max){
        mMax = max;
        int i;
        // With max = 3 there are 7 labels, -3, -2, -1, 0, 1, 2, 3, and index = value + max.
        int size = mMax*2 + 1;
        mNums = new String[size];
        for (i = 0; i < max; i++){
            mNums[i] = "-" + Integer.toString(mMax-i);
        }
        for (i = max; i < size; i++){
            mNums[i] = Integer.toString(i-mMax);
        }
        this.setDisplayedValues(mNums);
        this.setMinValue(0);
        this.setMaxValue(size-1);
    }

    public void setCustomValue(int val){
        super.setValue(mMax + val);
    }

    public int getCustomValue(){
        return super.getValue() - mMax;
    }


}
