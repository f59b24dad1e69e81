/*
 * A ViewPager with a swipe switch that starts on. While setSwipeable(false) is in force, both
 * touch hooks return false without running the ViewPager code, so the pager neither takes touches
 * from its pages nor changes page on a drag.
 */
package com.qualerel.huber360.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe can be turned off; while off, it ignores touches.
 */
public class CustomViewPager extends ViewPager
{
	private boolean mbSwipeable = true;

	public CustomViewPager(Context context)
	{
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setSwipeable(boolean swipeable)
	{
		mbSwipeable = swipeable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Returning false leaves the touch to the page's own views.
		return mbSwipeable && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mbSwipeable && super.onTouchEvent(event);
	}
}
