// A small stand-in written for this project, replacing CropImage of the simple-crop-image library
// (eu.janmuller.android.simplecropimage), which no package registry serves.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops the image at the "image-path" extra, centred, to the "aspectX":"aspectY" ratio, scales it
 * to "outputX" x "outputY" when "scale" is set, and writes it back to the same path as JPEG.
 * There is no crop UI: the result is set and the activity finishes in onCreate.
 */
public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("image-path");
		Bitmap source = (path != null) ? BitmapFactory.decodeFile(path) : null;
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		int width = source.getWidth();
		int height = source.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			if ((long) width * aspectY > (long) height * aspectX) {
				width = (int) Math.max(1, (long) height * aspectX / aspectY);
			} else {
				height = (int) Math.max(1, (long) width * aspectY / aspectX);
			}
		}
		Bitmap result = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
				(source.getHeight() - height) / 2, width, height);

		int outputX = intent.getIntExtra("outputX", 0);
		int outputY = intent.getIntExtra("outputY", 0);
		if (intent.getBooleanExtra("scale", false) && outputX > 0 && outputY > 0) {
			result = Bitmap.createScaledBitmap(result, outputX, outputY, true);
		}

		try (OutputStream out = new FileOutputStream(path)) {
			result.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		finish();
	}
}
