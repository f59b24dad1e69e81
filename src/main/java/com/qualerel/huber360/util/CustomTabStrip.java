package com.qualerel.huber360.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.astuetz.PagerSlidingTabStrip;

/**
 * Tab strip whose tabs cannot be clicked while it is disabled: the strip takes the touches before
 * the tabs and consumes them.
 */
public class CustomTabStrip extends PagerSlidingTabStrip
{
	private boolean mbDisabled = false;

	public CustomTabStrip(Context context)
	{
		super(context);
	}

	public CustomTabStrip(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomTabStrip(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setDisabled(boolean disabled)
	{
		mbDisabled = disabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (mbDisabled)
			return true;
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mbDisabled)
			return true;
		return super.onTouchEvent(event);
	}
}
