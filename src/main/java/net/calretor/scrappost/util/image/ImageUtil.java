/*
 * Decodes an image file and scales it down, keeping its aspect ratio. The result is written as a
 * JPEG at quality 90 into a new temp file in the app cache, and that file is returned.
 */
package net.calretor.scrappost.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 画像の縮小です。
 */
public class ImageUtil {

	/**
	 * Writes a JPEG copy of the image, its long side at most limit px, to the cache dir.
	 */
	public static File scaleImage(Context context, String path, int limit) throws IOException {
		Bitmap src = BitmapFactory.decodeFile(path);
		if (src == null) {
			throw new IOException("not an image: " + path);
		}
		// Example: a 4000×3000 image with limit 1000 gives scale 0.25 and 1000×750; an image
		// already within the limit keeps scale 1, and each side stays at least 1 px.
		float scale = Math.min(1f, (float) limit / Math.max(src.getWidth(), src.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(src,
				Math.max(1, Math.round(src.getWidth() * scale)),
				Math.max(1, Math.round(src.getHeight() * scale)), true);

		// Each call makes a new uniquely named file; deleting it is left to the caller.
		File file = File.createTempFile("scaled_", ".jpg", context.getCacheDir());
		OutputStream out = new FileOutputStream(file);
		try {
			scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}
}
