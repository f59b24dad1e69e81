// A small stand-in written for this project, replacing GraphViewSeries of the GraphView 3.x library
// (com.jjoe64.graphview), which no package registry serves (only 4.x, with another API).
package com.jjoe64.graphview;

/** One data series of a GraphView with its line style. */
public class GraphViewSeries {

	/** Line colour and thickness in pixels. */
	public static class GraphViewSeriesStyle {
		final int mColor;
		final int mThickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			mColor = color;
			mThickness = thickness;
		}
	}

	final String mDescription;
	final GraphViewSeriesStyle mStyle;
	final GraphView.GraphViewData[] mData;

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] data) {
		mDescription = description;
		mStyle = style;
		mData = data;
	}
}
