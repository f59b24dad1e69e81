// A small stand-in written for this project, replacing EasyDialog of the EasyDialog library
// (com.michael.easydialog), which no package registry serves.
package com.michael.easydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Untitled popup showing a view above (GRAVITY_TOP) or below (GRAVITY_BOTTOM) a point given in
 * screen coordinates, horizontally centred on it and kept on screen.
 */
public class EasyDialog {

	public static final int GRAVITY_TOP = 0;
	public static final int GRAVITY_BOTTOM = 1;

	private final Dialog mDialog;
	private View mContent;
	private int mBackgroundColor;
	private int[] mLocation = {0, 0};
	private int mGravity = GRAVITY_BOTTOM;
	private boolean mMatchParent;

	public EasyDialog(Context context) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public EasyDialog setLayout(View layout) {
		mContent = layout;
		return this;
	}

	public EasyDialog setBackgroundColor(int color) {
		mBackgroundColor = color;
		return this;
	}

	public EasyDialog setLocation(int[] location) {
		mLocation = location;
		return this;
	}

	public EasyDialog setGravity(int gravity) {
		mGravity = gravity;
		return this;
	}

	public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
		mDialog.setCanceledOnTouchOutside(dismiss);
		return this;
	}

	public EasyDialog setMatchParent(boolean matchParent) {
		mMatchParent = matchParent;
		return this;
	}

	/**
	 * The popup is only positioned through its window's coordinates and draws no arrow pointing at
	 * the location, unlike the EasyDialog library, whose popup carries a triangle pointing at the
	 * given point.
	 */
	public EasyDialog show() {
		Window window = mDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(mBackgroundColor));
		mDialog.setContentView(mContent);

		DisplayMetrics metrics = mDialog.getContext().getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		mContent.measure(View.MeasureSpec.makeMeasureSpec(screenWidth,
				mMatchParent ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int width = mContent.getMeasuredWidth();
		int height = mContent.getMeasuredHeight();

		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		params.width = mMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.x = Math.max(0, Math.min(mLocation[0] - width / 2, screenWidth - width));
		params.y = (mGravity == GRAVITY_TOP) ? Math.max(0, mLocation[1] - height) : mLocation[1];
		window.setAttributes(params);

		mDialog.show();
		return this;
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
