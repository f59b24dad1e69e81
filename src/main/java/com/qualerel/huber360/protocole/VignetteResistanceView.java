/*
 * Draws a single bitmap thumbnail for a resistance protocol and sizes the view exactly to that
 * bitmap. Every constructor loads a default image, so the view can be measured and drawn before
 * any protocol is set. setProtocole picks the drawable from a static map keyed by the protocol's
 * mNom and falls back to a trash image. onMeasure reports the bitmap's size, and onDraw paints the
 * bitmap at the top-left corner.
 */
package com.qualerel.huber360.protocole;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.qualerel.huber360.R;
import com.qualerel.huber360.db.ProtocoleInfos;

import java.util.HashMap;
import java.util.Map;

public class VignetteResistanceView extends View
{
	private Bitmap					mBitmapVignette;

	/**
	 * Keys must match mNom exactly; any name not listed here shows the trash image.
	 */
	static final Map<String, Integer>	mProtocoleIDMap	= new HashMap<String, Integer>()
														{
															{
																put("BriskWalking", R.drawable.resistance1);
																put("Stepper", R.drawable.resistance2);
																put("Surf", R.drawable.resistance3);
																put("Squat", R.drawable.resistance4);
																put("ActiveSheathing", R.drawable.resistance5);
																put("FatBurning", R.drawable.resistance6);
															}
														};

	// Protocole info
	ProtocoleInfos					mProtocole;

	public VignetteResistanceView(Context context)
	{
		super(context);
		ConstructorWork();
	}

	public VignetteResistanceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ConstructorWork();
	}

	public VignetteResistanceView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		ConstructorWork();
	}

	private void ConstructorWork()
	{
		mBitmapVignette = BitmapFactory.decodeResource(getResources(), R.drawable.resistance1);
	}

	public void setProtocole(boolean bSexeFemme, ProtocoleInfos protocole)
	{
		mProtocole = protocole;

		// Example: "Squat" gives resistance4, and a name missing from the map gives trash.
		Integer resId = mProtocoleIDMap.get(mProtocole.mNom);
		mBitmapVignette = BitmapFactory.decodeResource(getResources(), resId != null ? resId : R.drawable.trash);

		// decodeResource returns null when the resource cannot be decoded; the second fallback
		// keeps onMeasure and onDraw from getting a null bitmap.
		if (mBitmapVignette == null)
		{
			mBitmapVignette = BitmapFactory.decodeResource(getResources(), R.drawable.trash);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The parent's measure specs are ignored, so the view is always exactly the size of the
		// bitmap.
		setMeasuredDimension(mBitmapVignette.getWidth(), mBitmapVignette.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(mBitmapVignette, 0, 0, null);
	}

}
