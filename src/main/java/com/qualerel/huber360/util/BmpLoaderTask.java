package com.qualerel.huber360.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes a picture file in the background and sets it in the view, if the view still exists.
 */
public class BmpLoaderTask extends AsyncTask<String, Void, Bitmap>
{
	private final WeakReference<ImageView> mImageViewReference;

	public BmpLoaderTask(ImageView imageView)
	{
		mImageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		return BitmapFactory.decodeFile(params[0]);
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
