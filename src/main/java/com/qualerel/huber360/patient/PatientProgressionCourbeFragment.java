/*
 * Shows one patient's exercise history for one protocol as a line chart whose series the user can
 * toggle, and can save the whole screen as a PNG image. onCreateView reads the patient, protocol
 * and exercise type from the arguments, loads the protocol name and target type and the exercise
 * list, and wires one checkbox per series. It then calls generateData, which builds every Line,
 * the shared mLines list, mLineData and the viewport. The checkbox listeners and the export action
 * all work on those same fields, so generateData must have run before any click.
 */
package com.qualerel.huber360.patient;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.db.ExerciceInfos;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.ProtocoleDataSource;
import com.qualerel.huber360.db.ProtocoleInfos;
import com.qualerel.huber360.db.ProtocoleLibreDataSource;
import com.qualerel.huber360.db.ProtocoleLibreInfos;
import com.qualerel.huber360.util.StringHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Expects arguments "ExerciceType", "PatientID" and "ProtocoleID". The chart is built once per
 * onCreateView and afterwards only changed in place.
 */
public class PatientProgressionCourbeFragment extends Fragment  {
	
	/**
	 * Compared against ExerciceInfos.EXERCICE_TYPE_STANDARD and EXERCICE_TYPE_LIBRE throughout;
	 * with any other value no protocol is loaded, and the name and target type keep their
	 * defaults.
	 */
	private int mExerciceType; 
	private long mIDPatient;
	private long mIDProtocole;   
	
	private LineChartView mChart;
	private TextView mExerciceTextView;
	private TextView mEnsembleTextView;
	private LinearLayout mTitreLinearLayout;
	private LinearLayout mSelLinearLayout;
	private CheckBox mCheckBoxHR;      
	
	private View mView;
	
	private final static int COLOR_VOID = 0x00FFFFFF;
	private final static int COLOR_WHITE = 0xFFFFFFFF;
	private final static int COLOR_BLACK = 0xFF000000;
	private final static int COLOR_GRAY = 0xFFAAAAAA;
	/**
	 * Number of most recent exercises shown at first when there are more; older ones are reached
	 * by horizontal zoom and scroll.
	 */
	private final static int MAX_SAMPLE_VIEWPORT = 6;
	
	public static final String[] days = {"Mon", "Tue", "Wen", "Thu", "Fri", "Sat", "Sun"};
	
	private int numberOfLines = 1;
	private int maxNumberOfLines = 4;
	private int numberOfPoints = 12;
	
	ArrayList<ExerciceInfos> mListExercices;
	
	float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
	
	/**
	 * Stays "NULL" when the exercise type matches neither branch below, and then also ends up in
	 * the export file name.
	 */
	String mStrProtocoleName = "NULL"; 
	private LineChartData data;
	/**
	 * Chart model rebuilt by generateData and passed to mChart again after every change to mLines
	 * or to colours.
	 */
	private LineChartData mLineData;
	/**
	 * Handle protocols chart the four per-hand series, and Board protocols chart the single board
	 * series; it also decides which checkboxes are hidden.
	 */
	ProtocoleDataSource.eTargetType mTargetType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this the fragment's export menu would not be created.
		setHasOptionsMenu(true);

		Bundle bundle = getArguments();
		mExerciceType = bundle.getInt("ExerciceType"); 
		mIDPatient = bundle.getLong("PatientID");
		mIDProtocole = bundle.getLong("ProtocoleID");
		
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.removeAllTabs();
        
		if ( mExerciceType == ExerciceInfos.EXERCICE_TYPE_STANDARD ) {
			ProtocoleDataSource protocoleDataSrc = new ProtocoleDataSource(getActivity());
			ProtocoleInfos protocole = protocoleDataSrc.getProtocol(mIDProtocole);
			mStrProtocoleName = protocole.mNomCompletTrad; 
			mTargetType = protocole.mTargetType;
		} else if ( mExerciceType == ExerciceInfos.EXERCICE_TYPE_LIBRE ) {
            ProtocoleLibreDataSource protocoleLibreDataSrc = new ProtocoleLibreDataSource(getActivity());

			ProtocoleLibreInfos protocole = protocoleLibreDataSrc.getProtocole(mIDProtocole);
			mStrProtocoleName = protocole.mStrNom;
			mTargetType = protocole.mTargetType;
		}
		
		ExerciceDataSource exercicesDataSrc = new ExerciceDataSource(getActivity());
		// Each element becomes one x position on the chart, in list order, so this list's order is
		// the chart's time order.
		mListExercices = exercicesDataSrc.getListExercicePatient(mExerciceType, mIDProtocole, mIDPatient);
		
		mView = inflater.inflate(R.layout.patient_fragment_progression_courbe, container, false);
		
		mTitreLinearLayout = (LinearLayout) mView.findViewById(R.id.titreLinearLayout);
		
		mEnsembleTextView = (TextView) mView.findViewById(R.id.exerciceName);
		
		// Standard protocol names go through StringHelper for both the title and the subtitle; a
		// free protocol shows its raw name and hides the subtitle.
		if ( mExerciceType == ExerciceInfos.EXERCICE_TYPE_STANDARD ) {
			mEnsembleTextView.setText(StringHelper.getEnsembleName(mStrProtocoleName));
		} else if ( mExerciceType == ExerciceInfos.EXERCICE_TYPE_LIBRE ) {
			mEnsembleTextView.setText(mStrProtocoleName);
		}
		
		mExerciceTextView = (TextView) mView.findViewById(R.id.exerciceSubName);
		
		if ( mExerciceType == ExerciceInfos.EXERCICE_TYPE_STANDARD ) {
			mExerciceTextView.setText(StringHelper.getExerciceName(mStrProtocoleName));
		} else if ( mExerciceType == ExerciceInfos.EXERCICE_TYPE_LIBRE ) {
			// INVISIBLE rather than GONE, so the subtitle still takes its space in the header.
			mExerciceTextView.setVisibility(View.INVISIBLE);
		}
		
		mChart = (LineChartView) mView.findViewById(R.id.chart);
		
		mSelLinearLayout = (LinearLayout) mView.findViewById(R.id.selLinearLayout);
		
		final CheckBox chkBox = (CheckBox) mView.findViewById(R.id.chkLeftHandleAverageStrength) ;
		chkBox.setText(this.getActivity().getString(R.string.score_force_moyenne) + " "+this.getActivity().getString(R.string.commun_gauche).toUpperCase());
		// Per-hand series have no meaning for a board target, so their checkboxes are hidden.
		if ( mTargetType == ProtocoleDataSource.eTargetType.eTargetType_Board ) {
			chkBox.setVisibility(View.GONE);
		}
		// Each series checkbox follows this pattern: checking adds its Line to mLines, unchecking
		// removes it, and then mLineData is set on the chart again so the change is drawn.
		chkBox.setOnClickListener(new View.OnClickListener() {
			@Override
 	        public void onClick(View v) {
 	        	boolean checked = ((CheckBox) v).isChecked();
 	        	if( checked ) {
 	        		mLines.add(mLeftHandleAverageStrengthLine);
 	        	} else {
 	        		mLines.remove(mLeftHandleAverageStrengthLine);
 	        	}
 	         mChart.setLineChartData(mLineData);
 	        }
		});
		
		final CheckBox chkBox1 = (CheckBox) mView.findViewById(R.id.chkRightHandleAverageStrength) ;
		chkBox1.setText(this.getActivity().getString(R.string.score_force_moyenne) + " "+this.getActivity().getString(R.string.commun_droite).toUpperCase());
		if ( mTargetType == ProtocoleDataSource.eTargetType.eTargetType_Board ) {
			chkBox1.setVisibility(View.GONE);
		}
		chkBox1.setOnClickListener(new View.OnClickListener() {
			@Override
 	        public void onClick(View v) {
 	        	boolean checked = ((CheckBox) v).isChecked();
 	        	if( checked ) {
 	        		mLines.add(mRightHandleAverageStrengthLine);
 	        	} else {
 	        		mLines.remove(mRightHandleAverageStrengthLine);
 	        	}
 	         mChart.setLineChartData(mLineData);
 	        }
		});
		
		final CheckBox chkBox2 = (CheckBox) mView.findViewById(R.id.chkLeftHandleCoordination) ;
		chkBox2.setText(this.getActivity().getString(R.string.score_coordination) + " "+this.getActivity().getString(R.string.commun_gauche).toUpperCase());
		if ( mTargetType == ProtocoleDataSource.eTargetType.eTargetType_Board ) {
			chkBox2.setVisibility(View.GONE);
		}
		chkBox2.setOnClickListener(new View.OnClickListener() {
			@Override
 	        public void onClick(View v) {
 	        	boolean checked = ((CheckBox) v).isChecked();
 	        	if( checked ) {
 	        		mLines.add(mLeftHandleCoordinationLine);
 	        	} else {
 	        		mLines.remove(mLeftHandleCoordinationLine);
 	        	}
 	         mChart.setLineChartData(mLineData);
 	        }
		});
		
		final CheckBox chkBox3 = (CheckBox) mView.findViewById(R.id.chkRightHandleCoordination) ;
		chkBox3.setText(this.getActivity().getString(R.string.score_coordination) + " "+this.getActivity().getString(R.string.commun_droite).toUpperCase());
		if ( mTargetType == ProtocoleDataSource.eTargetType.eTargetType_Board ) {
			chkBox3.setVisibility(View.GONE);
		}
		chkBox3.setOnClickListener(new View.OnClickListener() {
			@Override
 	        public void onClick(View v) {
 	        	boolean checked = ((CheckBox) v).isChecked();
 	        	if( checked ) {
 	        		mLines.add(mRightHandleCoordinationLine);
 	        	} else {
 	        		mLines.remove(mRightHandleCoordinationLine);
 	        	}
 	         mChart.setLineChartData(mLineData);
 	        }
		});
		
		final CheckBox chkBox4 = (CheckBox) mView.findViewById(R.id.chkBoardCoordination) ;
		// The board series has no meaning for a handle target.
		if ( mTargetType == ProtocoleDataSource.eTargetType.eTargetType_Handle ) {
			chkBox4.setVisibility(View.GONE);
		}
		chkBox4.setOnClickListener(new View.OnClickListener() {
			@Override
 	        public void onClick(View v) {
 	        	boolean checked = ((CheckBox) v).isChecked();
 	        	if( checked ) {
 	        		mLines.add(mBoardCoordinationLine);
 	        	} else {
 	        		mLines.remove(mBoardCoordinationLine);
 	        	}
 	         mChart.setLineChartData(mLineData);
 	        }
		});
		
		// Kept in a field because the export action recolours its text.
		mCheckBoxHR = (CheckBox) mView.findViewById(R.id.chkHeartRatePulse) ;
		mCheckBoxHR.setOnClickListener(new View.OnClickListener() {
			@Override
 	        public void onClick(View v) {
 	        	boolean checked = ((CheckBox) v).isChecked();
 	        	if( checked ) {
 	        		mLines.add(mHeartRatePulseLine);
 	        	} else {
 	        		mLines.remove(mHeartRatePulseLine);
 	        	}
 	         mChart.setLineChartData(mLineData);
 	        }
		});
		
		final CheckBox chkBox5 = (CheckBox) mView.findViewById(R.id.chkLevel) ;
		// mLevelLine is only created for standard exercises, so its checkbox is hidden for free
		// ones.
		if ( mExerciceType == ExerciceInfos.EXERCICE_TYPE_LIBRE ) {
			chkBox5.setVisibility(View.GONE);
		}
		chkBox5.setText(this.getActivity().getString(R.string.bilan_coordination_niveau).toUpperCase());
		chkBox5.setOnClickListener(new View.OnClickListener() {
			@Override
 	        public void onClick(View v) {
 	        	boolean checked = ((CheckBox) v).isChecked();
 	        	if( checked ) {
 	        		mLines.add(mLevelLine);
 	        	} else {
 	        		mLines.remove(mLevelLine);
 	        	}
 	         mChart.setLineChartData(mLineData);
 	        }
		});

		// Runs last, after mChart and mListExercices are set, because it needs both.
		generateData();
		
		return mView;
	}
	
	/**
	 * Built by generateData; the checkbox listeners add and remove these exact instances from
	 * mLines.
	 */
	Line mLeftHandleAverageStrengthLine;
	Line mRightHandleAverageStrengthLine;
	Line mLeftHandleCoordinationLine;
	Line mRightHandleCoordinationLine;
	Line mBoardCoordinationLine;
	Line mHeartRatePulseLine;
	Line mLevelLine;
	
	/**
	 * One date label per exercise, indexed like the chart points.
	 */
	List<AxisValue> mXAxisValues = new ArrayList<AxisValue>();
	List<Line> mLines;
	
	/**
	 * Turns mListExercices into one series per score, picks the initially shown series from the
	 * target type, and fixes the viewport and both y axes. The level series is scaled to the left
	 * axis range, so it can only be built after that range is known.
	 */
	private void generateData() {

		List<PointValue> leftHandleAverageStrengthValues = new ArrayList<PointValue>();
		List<PointValue> rightHandleAverageStrengthValues = new ArrayList<PointValue>();
		List<PointValue> leftHandleCoordinationValues = new ArrayList<PointValue>();
		List<PointValue> rightHandleCoordinationValues = new ArrayList<PointValue>();
		List<PointValue> boardCoordinationValues = new ArrayList<PointValue>();
		List<PointValue> heartRatePulseValues = new ArrayList<PointValue>();
		List<PointValue> levelValues = new ArrayList<PointValue>();

		mXAxisValues.clear();
		ExerciceInfos exercice;
		// The x value is the list index, not a time, so points are evenly spaced and the real date
		// appears only as the axis label.
		for (int i = 0; i < mListExercices.size(); ++i) {
			exercice = mListExercices.get(i);
			
			leftHandleAverageStrengthValues.add(new PointValue(i, (float)exercice.mLeftHandleAverageStrength));
			
			rightHandleAverageStrengthValues.add(new PointValue(i, (float)exercice.mRightHandleAverageStrength));
			
			leftHandleCoordinationValues.add(new PointValue(i, (float)exercice.mLeftHandleCoordination));
			
			rightHandleCoordinationValues.add(new PointValue(i, (float)exercice.mRightHandleCoordination));
			 
			boardCoordinationValues.add(new PointValue(i, (float)exercice.mBoardCoordination));
			
			heartRatePulseValues.add(new PointValue(i, (float)exercice.mHeartRatePulse));
			
			mXAxisValues.add(new AxisValue(i).setLabel(StringHelper.FormatChartStringDateTime(exercice.mDateTime)));
		}

		mLeftHandleAverageStrengthLine = new Line(leftHandleAverageStrengthValues);
		mLeftHandleAverageStrengthLine.setColor(ChartUtils.COLOR_BLUE).setCubic(false);
		  
		mLeftHandleAverageStrengthLine.setHasLabels(true);
		 
		
		
		mRightHandleAverageStrengthLine = new Line(rightHandleAverageStrengthValues);
		mRightHandleAverageStrengthLine.setColor(ChartUtils.COLOR_RED).setCubic(false);
		  
		mRightHandleAverageStrengthLine.setHasLabels(true);
		
		
		
		mLeftHandleCoordinationLine = new Line(leftHandleCoordinationValues);
		mLeftHandleCoordinationLine.setColor(ChartUtils.COLOR_VIOLET).setCubic(false);
		  
		mLeftHandleCoordinationLine.setHasLabels(true);
		
		
		
		mRightHandleCoordinationLine = new Line(rightHandleCoordinationValues);
		mRightHandleCoordinationLine.setColor(ChartUtils.COLOR_ORANGE).setCubic(false);
		  
		mRightHandleCoordinationLine.setHasLabels(true);
		
		
		mBoardCoordinationLine = new Line(boardCoordinationValues);
		// Same colour as the left-hand strength line; both are never in the initial set, because
		// the target type picks one group or the other.
		mBoardCoordinationLine.setColor(ChartUtils.COLOR_BLUE).setCubic(false);
		  
		mBoardCoordinationLine.setHasLabels(true);
		
		
		mHeartRatePulseLine = new Line(heartRatePulseValues);
		mHeartRatePulseLine.setColor(ChartUtils.DEFAULT_COLOR).setCubic(false);
		  
		mHeartRatePulseLine.setHasLabels(true);
		
	    mLines = new ArrayList<Line>();
	    // Only the group that matches the target type is visible at first; the others remain
	    // available to their checkboxes.
	    if ( mTargetType == ProtocoleDataSource.eTargetType.eTargetType_Handle ) {
		    mLines.add(mLeftHandleAverageStrengthLine);
		    mLines.add(mRightHandleAverageStrengthLine);
		    mLines.add(mLeftHandleCoordinationLine);
		    mLines.add(mRightHandleCoordinationLine);
	    } else {
	    	mLines.add(mBoardCoordinationLine);
	    }
	    
		// Heart rate is shown at first for every target type.
		mLines.add(mHeartRatePulseLine); 

		mLineData = new LineChartData(mLines);
		
		mLineData.setAxisXBottom(new Axis(mXAxisValues).setHasLines(true));
		mLineData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
		
		mChart.setLineChartData(mLineData);
		// The data is set while automatic viewport calculation is still on, then that is turned
		// off so the viewport edits below are not recomputed away.
		mChart.setViewportCalculationEnabled(false);
        mChart.setZoomType(ZoomType.HORIZONTAL);
        
        Viewport v = mChart.getCurrentViewport();
        v.bottom = 0;
        // With 10 exercises, left becomes 10 - 6 = 4, so the first view starts at index 4 and
        // covers the latest samples.
        if ( mListExercices.size() > MAX_SAMPLE_VIEWPORT ) {
            v.left = mListExercices.size() - MAX_SAMPLE_VIEWPORT;
        }
        
        Viewport vMax = mChart.getMaximumViewport();
        vMax.bottom = 0;
        // A single point sits at x = 0; a range from -1 to 1 centres it instead of leaving it on
        // the edge.
        if ( mListExercices.size() == 1 ) {
            v.left = -1;// On centre le POINT
            v.right = mListExercices.size();
            vMax.left = -1;
            vMax.right = mListExercices.size();
        }
        
        // Skipped for an empty list, which leaves the left axis from the line above and no level
        // points.
        if ( mListExercices.size() != 0 ) {
	        // When every score is under 1, such as all zeros, the top is forced to 10 so the axis
	        // still has a usable range.
	        if ( v.top < 1.0 ) {
	        	v.top = 10.0f;
	        	vMax.top = 10.0f;
	        }
	        
	        // Five equal steps from 0 to the top: a top of 10 gives ticks 0, 2, 4, 6, 8, 10.
	        float lfAxisStep = v.top/5;
	        
	        Axis axisY = Axis.generateAxisFromRange(0, v.top, lfAxisStep).setName(getActivity().getString(R.string.remote_vignette_score));
	        axisY.setHasLines(true);
	        mLineData.setAxisYLeft(axisY);
	        
	        // SI ENSEMBLE ON AFFICHE LE NIVEAU !!!
	        if ( mExerciceType == ExerciceInfos.EXERCICE_TYPE_STANDARD ) {
		        List<AxisValue> mYRightAxisValues = new ArrayList<AxisValue>();
		        // Six labels, "0*" to "5*", placed at the same heights as the left axis ticks, so
		        // level n lines up with the n-th tick.
		        for (int i = 0; i <= 5; i++) {
		        	mYRightAxisValues.add(new AxisValue(i*lfAxisStep).setLabel(new StringBuilder().append(i).append("*").toString()));
				}
		        
		        Axis axisRight = new Axis();
		        axisRight.setName(getActivity().getString(R.string.bilan_coordination_niveau)).setHasLines(true).setMaxLabelChars(4).setTextColor(ChartUtils.COLOR_GREEN);
		        axisRight.setValues(mYRightAxisValues);
		        mLineData.setAxisYRight(axisRight);
		        
				for (int i = 0; i < mListExercices.size(); ++i) {
					exercice = mListExercices.get(i);
					// The level is scaled by the tick step: level 3 with a top of 10 plots at 2 *
					// 3 = 6, beside the "3*" label.
					levelValues.add(new PointValue(i, (v.top/5.0f)*exercice.mLevel).setLabel(new StringBuilder().append(exercice.mLevel).append("*").toString()));
				}
	        }
         
        
        }
		
		// For standard exercises the level line is always built, even with no points, and is shown
		// at first; free exercises leave mLevelLine unset.
		if ( mExerciceType == ExerciceInfos.EXERCICE_TYPE_STANDARD ) {
			mLevelLine = new Line(levelValues);
			mLevelLine.setColor(ChartUtils.COLOR_GREEN).setCubic(false);
			mLevelLine.setHasLabels(true);
			mLines.add(mLevelLine);
		}		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the export item handled below.
		inflater.inflate(R.menu.patient_progression_courbe, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Save the current view, title and chart included, as a PNG in the progression
			// directory, for use in a report.
			case R.id.action_add_courbe: {
				
				// Switch to black on white while the view is captured as an image
				mTitreLinearLayout.setBackgroundColor(COLOR_WHITE);
				// Dark text on white so the exported image is readable; heart rate goes black
				// because its default colour would not show on white.
				mEnsembleTextView.setTextColor(COLOR_BLACK);
				mExerciceTextView.setTextColor(COLOR_BLACK);
				mSelLinearLayout.setBackgroundColor(COLOR_WHITE);
				mCheckBoxHR.setTextColor(COLOR_BLACK);
				mChart.setBackgroundColor(COLOR_WHITE);
				mLineData.getAxisYLeft().setTextColor(COLOR_BLACK);
				mLineData.getAxisXBottom().setTextColor(COLOR_BLACK);
				mHeartRatePulseLine.setColor(COLOR_BLACK);
		
		// Passes the recoloured model to the chart again so the capture below draws the new
		// colours.
		mChart.setLineChartData(mLineData);
		
		// The capture is taken from the view's drawing cache, which is enabled here and left
		// enabled.
		mView.setDrawingCacheEnabled(true);
		Bitmap drawingCache = mView.getDrawingCache();
		try {
			
			// The name comes from the protocol only, so a later export of the same protocol writes
			// to the same path; free protocols get a "custom_" prefix.
			String strFileName = "NULL";
			if ( mExerciceType == ExerciceInfos.EXERCICE_TYPE_STANDARD ) {
				strFileName = mStrProtocoleName + ".png"; 
			} else if ( mExerciceType == ExerciceInfos.EXERCICE_TYPE_LIBRE ) {
				strFileName = "custom_" + mStrProtocoleName + ".png"; 				
			}
				
			FileDataBaseMgr fileMgr = FileDataBaseMgr.getInstance();
			// Makes sure the progression directory is ready before the file is opened in it.
			fileMgr.initProgressionDir();
			FileOutputStream out = new FileOutputStream(fileMgr.getProgressionDir()+"/"+strFileName);
			try {
				// Android ignores the quality setting for lossless PNG.
				drawingCache.compress(Bitmap.CompressFormat.PNG, 95, out);
			} finally {
				// The stream is closed even when compressing throws.
				out.close();
			}
			// This is reached only once the file has been written.
			Toast.makeText(this.getActivity(), getString(R.string.commun_element_ajoute_rapport), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			// On a write failure no toast is shown, but the colours below are still restored.
			e.printStackTrace();
		}
		
        // Restores the on-screen colours; whatever happened above, this runs before returning.
        mTitreLinearLayout.setBackgroundColor(COLOR_VOID);
		mEnsembleTextView.setTextColor(COLOR_WHITE);
		mExerciceTextView.setTextColor(COLOR_GRAY);
		mSelLinearLayout.setBackgroundColor(COLOR_VOID);
		mCheckBoxHR.setTextColor(ChartUtils.DEFAULT_COLOR);
		mChart.setBackgroundColor(COLOR_VOID);
		mLineData.getAxisYLeft().setTextColor(ChartUtils.DEFAULT_COLOR);
		mLineData.getAxisXBottom().setTextColor(ChartUtils.DEFAULT_COLOR);
		mHeartRatePulseLine.setColor(ChartUtils.DEFAULT_COLOR);		
		
		// Passes the model to the chart again so the restored colours are drawn.
		mChart.setLineChartData(mLineData);
        return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	
	
	
}
