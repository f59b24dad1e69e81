// A small stand-in written for this project, replacing GraphViewStyle of the GraphView 3.x library
// (com.jjoe64.graphview), which no package registry serves (only 4.x, with another API).
package com.jjoe64.graphview;

/** Drawing settings of a GraphView. */
public class GraphViewStyle {

	int mVerticalLabelsWidth;

	GraphViewStyle() {
	}

	/** Width in pixels kept at the left for the vertical labels; 0 fits the widest label. */
	public void setVerticalLabelsWidth(int width) {
		mVerticalLabelsWidth = width;
	}
}
