// A small stand-in written for this project, replacing GraphView of the GraphView 3.x library
// (com.jjoe64.graphview), which no package registry serves (only 4.x, with another API).
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View plotting series over a horizontal viewport (start, size); y runs from the data's minimum to
 * its maximum. Labels are spread evenly along the bottom and left edges. When scrollable a drag
 * moves the viewport, when scalable a pinch resizes it, both kept within the data's x range.
 */
public abstract class GraphView extends View {

	/** One point of a series. */
	public static class GraphViewData {
		final double mX;
		final double mY;

		public GraphViewData(double x, double y) {
			mX = x;
			mY = y;
		}
	}

	private final String mTitle;
	private final List<GraphViewSeries> mSeries = new ArrayList<GraphViewSeries>();
	private final GraphViewStyle mStyle = new GraphViewStyle();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mTextSize;
	private final ScaleGestureDetector mScaleDetector;
	private String[] mHorizontalLabels;
	private String[] mVerticalLabels;
	private double mViewportStart;
	private double mViewportSize;
	private boolean mScrollable;
	private boolean mScalable;
	private float mLastTouchX;
	// Data range and graph area, set by onDraw and read by the touch handling.
	private double mMinX, mMaxX, mMinY, mMaxY;
	private float mGraphWidth = 1;

	public GraphView(Context context, String title) {
		super(context);
		mTitle = title;
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics());
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				double[] viewport = currentViewport();
				double size = viewport[1] / detector.getScaleFactor();
				moveViewport(viewport[0] + (viewport[1] - size) / 2, size);
				return true;
			}
		});
	}

	/** Draws one series given as pixel coordinates x0, y0, x1, y1, ... */
	protected abstract void drawSeries(Canvas canvas, float[] points, Paint paint);

	public void addSeries(GraphViewSeries series) {
		mSeries.add(series);
		invalidate();
	}

	public void setViewPort(double start, double size) {
		mViewportStart = start;
		mViewportSize = size;
		invalidate();
	}

	public void setScrollable(boolean scrollable) {
		mScrollable = scrollable;
	}

	public void setScalable(boolean scalable) {
		mScalable = scalable;
	}

	public void setHorizontalLabels(String[] labels) {
		mHorizontalLabels = labels;
		invalidate();
	}

	public void setVerticalLabels(String[] labels) {
		mVerticalLabels = labels;
		invalidate();
	}

	public GraphViewStyle getGraphViewStyle() {
		return mStyle;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		computeDataRange();
		mPaint.setTextSize(mTextSize);
		mPaint.setStrokeWidth(1);

		float left = 0;
		if (mVerticalLabels != null) {
			left = mStyle.mVerticalLabelsWidth;
			if (left <= 0) {
				for (String label : mVerticalLabels) {
					left = Math.max(left, mPaint.measureText(label));
				}
				left += mTextSize / 2;
			}
		}
		float top = (mTitle != null && mTitle.length() > 0) ? mTextSize * 1.5f : mTextSize / 2;
		float right = getWidth() - 1;
		float bottom = getHeight() - (mHorizontalLabels != null ? mTextSize * 1.5f : mTextSize / 2);
		float width = Math.max(1, right - left);
		float height = Math.max(1, bottom - top);
		mGraphWidth = width;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.GRAY);
		if (mTitle != null && mTitle.length() > 0) {
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mTitle, left + width / 2, mTextSize, mPaint);
		}
		// When no horizontal labels are set this stub draws neither labels nor vertical grid
		// lines, and the same holds for the vertical labels below, unlike GraphView 3.x, which
		// generates labels from the data range when none are set. The labels given here are only
		// spread evenly across the graph and never tied to data values.
		if (mHorizontalLabels != null) {
			mPaint.setTextAlign(Paint.Align.CENTER);
			int count = mHorizontalLabels.length;
			for (int i = 0; i < count; i++) {
				float x = left + (count > 1 ? width * i / (count - 1) : width / 2);
				canvas.drawLine(x, top, x, bottom, mPaint);
				canvas.drawText(mHorizontalLabels[i], x, getHeight() - mTextSize / 3, mPaint);
			}
		}
		if (mVerticalLabels != null) {
			mPaint.setTextAlign(Paint.Align.RIGHT);
			int count = mVerticalLabels.length;
			for (int i = 0; i < count; i++) {
				float y = top + (count > 1 ? height * i / (count - 1) : height / 2);
				canvas.drawLine(left, y, right, y, mPaint);
				canvas.drawText(mVerticalLabels[i], left - 2, y + mTextSize / 3, mPaint);
			}
		}

		double[] viewport = currentViewport();
		double rangeY = (mMaxY > mMinY) ? mMaxY - mMinY : 1;
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		mPaint.setStyle(Paint.Style.STROKE);
		for (GraphViewSeries series : mSeries) {
			float[] points = new float[series.mData.length * 2];
			for (int i = 0; i < series.mData.length; i++) {
				points[2 * i] = (float) (left + (series.mData[i].mX - viewport[0]) / viewport[1] * width);
				points[2 * i + 1] = (float) (bottom - (series.mData[i].mY - mMinY) / rangeY * height);
			}
			mPaint.setColor(series.mStyle.mColor);
			mPaint.setStrokeWidth(series.mStyle.mThickness);
			drawSeries(canvas, points, mPaint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mScrollable && !mScalable) {
			return super.onTouchEvent(event);
		}
		if (mScalable) {
			mScaleDetector.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (mScrollable && event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
			double[] viewport = currentViewport();
			moveViewport(viewport[0] - (event.getX() - mLastTouchX) / mGraphWidth * viewport[1], viewport[1]);
		}
		mLastTouchX = event.getX();
		return true;
	}

	private void computeDataRange() {
		mMinX = mMinY = Double.MAX_VALUE;
		mMaxX = mMaxY = -Double.MAX_VALUE;
		for (GraphViewSeries series : mSeries) {
			for (GraphViewData point : series.mData) {
				mMinX = Math.min(mMinX, point.mX);
				mMaxX = Math.max(mMaxX, point.mX);
				mMinY = Math.min(mMinY, point.mY);
				mMaxY = Math.max(mMaxY, point.mY);
			}
		}
		if (mMinX > mMaxX) {
			mMinX = mMinY = 0;
			mMaxX = mMaxY = 1;
		}
	}

	/** Viewport start and size; without a set size the whole data x range. */
	private double[] currentViewport() {
		if (mViewportSize > 0) {
			return new double[] {mViewportStart, mViewportSize};
		}
		return new double[] {mMinX, (mMaxX > mMinX) ? mMaxX - mMinX : 1};
	}

	private void moveViewport(double start, double size) {
		double range = (mMaxX > mMinX) ? mMaxX - mMinX : 1;
		size = Math.min(size, range);
		start = Math.max(mMinX, Math.min(start, mMaxX - size));
		setViewPort(start, size);
	}
}
