/*
 * Builds a scrollable, zoomable line chart of the walking trace with the GraphView library. It
 * keeps the mX of every fourth point, hides the axis labels, and returns null for null or empty
 * input.
 */
package com.qualerel.huber360.bilan;

import android.content.Context;
import android.graphics.Color;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.qualerel.huber360.util.Vector2D;

import java.util.ArrayList;

public class MarcheViewComposer {

	private static final int DIVIDER_AFFICHAGE = 4; // divise la résolution 1 point sur n
	
	public static GraphView composeView(Context context, ArrayList<Vector2D> arrayPoint) {
		
		if (arrayPoint == null || arrayPoint.size() == 0) return null;
		
		GraphView.GraphViewData[] data = new GraphView.GraphViewData[arrayPoint.size()/DIVIDER_AFFICHAGE];
		
		int indice = 0;
		for (int i=0;i<arrayPoint.size();i++) {
			if (i%DIVIDER_AFFICHAGE == 0) {
				// The guard drops the extra sample when the size is not a multiple of four: ten
				// points give two slots but three qualifying indices (0, 4 and 8).
				if (indice != data.length) {
					// Java reads the slot index before the increment and builds the x value after
					// it, so x values run from 1 upward.
					data[indice++] = new GraphView.GraphViewData(indice, arrayPoint.get(i).mX);
				}
			}
		}
		
		GraphView graphView = new LineGraphView(context,"");
		graphView.addSeries(new GraphViewSeries("Marche", new GraphViewSeries.GraphViewSeriesStyle(Color.rgb(238, 3, 124),3), data));
		graphView.setViewPort(0, data.length);
		graphView.setScrollable(true);
		graphView.setScalable(true);
		graphView.setHorizontalLabels(new String[] {"", "", "", "", "", "", "", ""});
		graphView.setVerticalLabels(new String[] {"", "", ""});
		graphView.getGraphViewStyle().setVerticalLabelsWidth(1);
		 
		return graphView;
	}
}
