// A small stand-in written for this project, replacing LineGraphView of the GraphView 3.x library
// (com.jjoe64.graphview), which no package registry serves (only 4.x, with another API).
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/** GraphView drawing each series as a polyline. */
public class LineGraphView extends GraphView {

	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	protected void drawSeries(Canvas canvas, float[] points, Paint paint) {
		if (points.length < 4) {
			return;
		}
		Path path = new Path();
		path.moveTo(points[0], points[1]);
		for (int i = 2; i < points.length; i += 2) {
			path.lineTo(points[i], points[i + 1]);
		}
		canvas.drawPath(path, paint);
	}
}
