/*
 * Rebuilds the widget background image at a chosen opacity: it redraws the alpha source image
 * through a Paint with that alpha into bg_background.c.png, then reattaches the source's
 * nine-patch chunk.
 */
package com.callaren.hdblog.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.callaren.ninepatchutils.NinePatchSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

	public static void changeBackgroundTransparency(File appDir, int transparency) {
		File bgAlpha = new File(appDir, "bg_background_alpha.c.png");
		// Read before decoding because the rewritten PNG loses the chunk; null means the source
		// has none and nothing is appended.
		byte[] ninePatchChunk = NinePatchSource.readNinePatchChunk(bgAlpha);
		File bg = new File(appDir, "bg_background.c.png");

		Bitmap bitmap = BitmapFactory.decodeFile(bgAlpha.getAbsolutePath());
		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

		Canvas c = new Canvas(newBitmap);
		Paint p = new Paint();
		p.setAlpha(transparency);
		c.drawBitmap(bitmap, 0, 0, p);
		try {
			FileOutputStream out = new FileOutputStream(bg);
			newBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (ninePatchChunk != null) {
			NinePatchSource.appendChunkToFile(bg, ninePatchChunk);
		}
	}
}
