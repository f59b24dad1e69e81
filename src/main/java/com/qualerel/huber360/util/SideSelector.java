/*
 * Draws the letters A to Z evenly down the view. On a touch down or move, it maps the touch height
 * to a letter and looks for a section with that exact text in the list adapter's SectionIndexer.
 * It then scrolls the ListView to that section's position. setListView must be called before
 * touches move anything, and touches are consumed even without a list or an indexing adapter.
 */
package com.qualerel.huber360.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Column of letters A..Z; touching a letter moves the list to the first row of that letter's
 * section, through the SectionIndexer of the adapter the list has at that moment.
 */
public class SideSelector extends View
{
	public static final char[] ALPHABET = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
		'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	private static final float TEXT_SIZE_SP = 12;

	private ListView mListView;
	private Paint mPaint;

	public SideSelector(Context context)
	{
		super(context);
		init();
	}

	public SideSelector(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SideSelector(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 12 sp is converted to pixels with the display's scaled density, so the user's font scale
		// applies.
		mPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView)
	{
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Each letter gets 1/26 of the height. For example, a 520 px tall view gives 20 px slots.
		float sectionHeight = (float) getHeight() / ALPHABET.length;
		float x = getWidth() / 2f;
		// Each letter is centred vertically in its slot.
		float offset = (sectionHeight - mPaint.descent() - mPaint.ascent()) / 2f;
		for (int i = 0; i < ALPHABET.length; i++)
		{
			// The baseline of letter i is the top of its slot plus the centring offset.
			canvas.drawText(String.valueOf(ALPHABET[i]), x, i * sectionHeight + offset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getActionMasked();
		// Only down and move select a letter, so dragging along the column keeps moving the list.
		// Other actions go to View's own handling.
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)
		{
			return super.onTouchEvent(event);
		}

		// For example, y = 130 in a 520 px view gives 130 / 520 * 26 = 6.5, truncated to 6, which
		// is 'G'. The clamps keep drags above or below the view on A or Z.
		int index = (int) (event.getY() / getHeight() * ALPHABET.length);
		if (index < 0)
			index = 0;
		if (index >= ALPHABET.length)
			index = ALPHABET.length - 1;

		if (mListView == null)
			return true;

		// The adapter is read on each touch because the fragment replaces it on search.
		ListAdapter adapter = mListView.getAdapter();
		// A ListView with headers or footers wraps its adapter, so the indexer is looked for in
		// the wrapped one.
		if (adapter instanceof HeaderViewListAdapter)
		{
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer))
			return true;

		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		String letter = String.valueOf(ALPHABET[index]);
		for (int i = 0; i < sections.length; i++)
		{
			// Sections are compared by their text, so a letter with no section moves nothing.
			if (letter.equals(sections[i].toString()))
			{
				mListView.setSelection(indexer.getPositionForSection(i));
				break;
			}
		}
		return true;
	}
}
