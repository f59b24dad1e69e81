/*
 * Opens the asset named by the first parameter and decodes it into a Bitmap on a background
 * thread. On the main thread it then sets the bitmap into the ImageView, if that view has not been
 * collected. A failed open or decode leaves the result null, and the view is then left unchanged.
 */
package com.qualerel.huber360.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset picture in the background and sets it in the view, if the view still exists.
 */
public class ImageLoaderTask extends AsyncTask<String, Void, Bitmap>
{
	private final Context mContext;
	private final WeakReference<ImageView> mImageViewReference;

	public ImageLoaderTask(Context context, ImageView imageView)
	{
		// Only the application context is kept, and the view is held weakly, so a running task
		// does not keep the screen alive.
		mContext = context.getApplicationContext();
		mImageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		Bitmap bitmap = null;
		try
		{
			InputStream is = mContext.getAssets().open(params[0]);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		ImageView imageView = mImageViewReference.get();
		if (imageView != null && bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
		}
	}
}
