/*
 * Draws a horizontal gauge graduated from 0 to 30 with a triangular cursor pointing at the current
 * level, the level number under the cursor and a time in seconds above it. onMeasure sizes the
 * gauge line from the width the parent offers and centres it vertically. onDraw then lays out
 * ticks, labels and cursor from those fields and from the values given to setValue. The paints are
 * created once in the constructors and reconfigured during each draw.
 */
package com.qualerel.huber360.bilan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CoordinationView extends View {

    //Private memebers to define the Graphic control view
	private static int COLOR_GRAY 				= Color.GRAY;
	private static int COLOR_BLACK				= Color.BLACK;
	private static int COLOR_FORCE 				= 0xFFEE037C;
	private static int COLOR_FORCE_INSIDE 		= 0x66EE037C;
	private static int COLOR_TEXT				= 0xFF99CC00;
	/**
	 * NB_LEVEL is the number of intervals on the gauge, so NB_LEVEL+1 ticks are drawn; CURSOR_SIZE
	 * is both the cursor's height and its half-width.
	 */
	private static int NB_LEVEL 				= 30;
	private static int TICK_HEIGHT 				= 10;
	private static int CURSOR_SIZE				= TICK_HEIGHT*4;
	private static float TEXT_HEIGHT_OFFSET 	= 5.f;

	/** The paint used to draw the gauge */
    private Paint mGridPaint;
    // Used to draw text
    private Paint mTextPaint;
    private Paint mCursorPaint;
    // Used to draw level cursor
    private Paint mCursorPaintInside;
    private Path mCursorPath = new Path();
    
    // Text values drawned
    private String mStrText;
	
    private float mGridWidth = 0.f;
    private PointF mGridPos = new PointF(); // left end of the gauge line
    private PointF mTextPointPos = new PointF();
    private Rect mRctText = new Rect();

    // Values to display
    private int mValueColor = COLOR_TEXT;	// colour of the level and time texts
    private int mLevel = 0;
    private int mTime = 0;

    public CoordinationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ConstructorWork();
    }

    /**
     * The constructor for the CoordinationView
     *
     * @param context A context to use
     */
    public CoordinationView(Context context) {
        super(context);
        ConstructorWork();
    }

    /**
     * The constructor for the CoordinationView
     *
     * @param context A context to use
     * @param attrs The xml attributes to use
     */
    public CoordinationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ConstructorWork();
    }

    /*
     * Create and set style for each dynamic user display elements -
     */
    private void ConstructorWork(){
    	
        mGridPaint = new Paint();
        mGridPaint.setAntiAlias(true);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(2.f);
        mGridPaint.setColor(COLOR_GRAY);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeWidth(1.f);
        mTextPaint.setTextSize( 24.f);	// in pixel
        mTextPaint.setColor(COLOR_TEXT);

        mCursorPaint = new Paint();
        mCursorPaint.setAntiAlias(true);
        mCursorPaint.setStyle(Paint.Style.STROKE);
        mCursorPaint.setStrokeWidth(2.f);
        mCursorPaint.setColor(COLOR_FORCE);

        mCursorPaintInside = new Paint();
        mCursorPaintInside.setAntiAlias(true);
        mCursorPaintInside.setStyle(Paint.Style.FILL);
        mCursorPaintInside.setStrokeWidth(2.f);
        mCursorPaintInside.setColor(COLOR_FORCE_INSIDE);
    }
    
    /*
     * Sets the level (capped at 30) and the time to display.
     */
    public void setValue(int level, int time) {
    	// Only the upper bound is capped, at the gauge maximum of 30; nothing here invalidates the
    	// view, so the caller must request a redraw for the new values to appear.
    	mLevel = level;
    	if(mLevel>=30)
    		mLevel = 30;
    	mTime = time;
    }
    
    /*
     * Method to force the text value color in black for PDF export
     */
    public void setModePDF() {
	    mValueColor = COLOR_BLACK;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int nParentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int nParentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        
        // The line is shortened by one CURSOR_SIZE on each side so the cursor triangle, which
        // spans CURSOR_SIZE on either side of its tip, stays inside the view at levels 0 and 30;
        // for a width of 680 the line is 600 long and starts at x 40.
        mGridWidth = nParentWidth - CURSOR_SIZE*2;
        mGridPos.x = (nParentWidth - mGridWidth)/2.f;
        mGridPos.y = nParentHeight/2.f;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawLine(mGridPos.x, mGridPos.y, mGridPos.x+mGridWidth, mGridPos.y, mGridPaint);

        float nTickStartPosX= 0;
        float nTickHeight= 0;
        float nTickWidth = mGridWidth/NB_LEVEL;
        for(int i = 0; i<=NB_LEVEL; i++){
            nTickStartPosX = mGridPos.x + i*nTickWidth;
            // Tick height is 10, doubled to 20 on multiples of 5 and doubled again to 40 on
            // multiples of 10; level 10 therefore gets a 40-pixel tick and a label.
            nTickHeight = TICK_HEIGHT;
            if(i%5==0)
            	nTickHeight *=2;
            if(i%10==0){
            	nTickHeight *=2;
            	// The label at the cursor's level is skipped because the cursor's own value text
            	// is drawn in the same place later.
            	if(i!=mLevel){
                	mStrText = String.format("%d", i);
        	        mTextPaint.setColor(COLOR_GRAY);
        	        mTextPaint.setTextSize( 18.f);	// in pixel
        	        mTextPaint.getTextBounds(mStrText, 0, mStrText.length(), mRctText);
        	        mTextPointPos.x = nTickStartPosX-mRctText.width()/2.f;
        	        mTextPointPos.y = mGridPos.y + nTickHeight + mRctText.height();
        	        canvas.drawText(mStrText, mTextPointPos.x, mTextPointPos.y, mTextPaint);	
            	}
            }
            canvas.drawLine(nTickStartPosX, mGridPos.y, nTickStartPosX, mGridPos.y + nTickHeight, mGridPaint);	
        }
        
        // Draw cursor
        mCursorPath.reset();

        // Continuing the example, intervals are 600 / 30 = 20 pixels, so level 15 puts the tip at
        // 40 + 15 * 20 = 340.
        float nCurPosX = mGridPos.x + mLevel * nTickWidth;
        
        mCursorPath.setFillType(Path.FillType.EVEN_ODD);
        mCursorPath.moveTo(nCurPosX, mGridPos.y);
        // The triangle points down: its tip touches the line and its base lies CURSOR_SIZE above,
        // running from the tip minus CURSOR_SIZE to the tip plus CURSOR_SIZE.
        mCursorPath.lineTo(nCurPosX + CURSOR_SIZE, mGridPos.y-CURSOR_SIZE);
        mCursorPath.lineTo(nCurPosX - CURSOR_SIZE, mGridPos.y-CURSOR_SIZE);
        mCursorPath.close();
        // The same path is drawn twice: first as a solid outline, then as a translucent fill of
        // the same hue.
        canvas.drawPath(mCursorPath, mCursorPaint);
        canvas.drawPath(mCursorPath, mCursorPaintInside); 

        // Draw value text
    	mStrText = String.format("%d", mLevel);
        mTextPaint.setColor(mValueColor);
        mTextPaint.setTextSize( 24.f);	// in pixel
        mTextPaint.getTextBounds(mStrText, 0, mStrText.length(), mRctText);
        mTextPointPos.x = nCurPosX-mRctText.width()/2.f;
        // Recomputed with the same rule as the ticks, so the value text sits exactly where the
        // skipped tick label would have been.
        nTickHeight = TICK_HEIGHT;
        if(mLevel%5==0)
        	nTickHeight *=2;
        if(mLevel%10==0){
        	nTickHeight *=2;
    	}
        mTextPointPos.y = mGridPos.y + nTickHeight + mRctText.height();
        canvas.drawText(mStrText, mTextPointPos.x, mTextPointPos.y, mTextPaint);

        // Draw time text
    	mStrText = String.format("%d s", mTime);
        // Reuses the value colour and 24-pixel size just set; the time is centred over the cursor
        // and placed above the triangle's base.
        mTextPaint.getTextBounds(mStrText, 0, mStrText.length(), mRctText);
        mTextPointPos.x = nCurPosX-mRctText.width()/2.f;
        mTextPointPos.y = mGridPos.y - CURSOR_SIZE - TEXT_HEIGHT_OFFSET;
        canvas.drawText(mStrText, mTextPointPos.x, mTextPointPos.y, mTextPaint);        
    }
}
