/*
 * Turns a nine-patch source PNG into a border-free PNG that carries an npTc chunk describing its
 * stretch regions and padding. In the source, a one-pixel border marks the stretch regions (top
 * row and left column) and the content padding (bottom row and right column). getBoundsFromImage
 * fills the shared interval, padding and color arrays from the border alpha values.
 * createChunkData then serializes them into chunk, and cutAndCompileSourceImage or removePatches
 * writes the cropped pixels, so they must run in that order. The two-argument constructors run the
 * whole sequence, while the one-argument constructor only derives the output path;
 * adjustNinePatchForDensityAndCompile drives the steps itself, then scales, overlays and fades the
 * image and re-attaches the chunk with appendChunkToFile. Pixel access assumes four ints per pixel
 * in each scanline, that is, RGBA with one int per channel.
 */
package com.callaren.ninepatchutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import ar.com.hjg.pngj.FileHelper;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLine;
import ar.com.hjg.pngj.PngReader;
import ar.com.hjg.pngj.PngWriter;
import ar.com.hjg.pngj.chunks.PngChunk;
import ar.com.hjg.pngj.chunks.PngChunkUNKNOWN;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class NinePatchSource {
	/**
	 * Stretch-region edges along x from the top border row, in cropped coordinates: each pair is a
	 * start column and the column after the last marked one, so opaque source columns 3..5 give
	 * [2, 5].
	 */
	private int[] m_xIntervals;
	private int[] m_yIntervals;
	/**
	 * Content padding as left, right, top, bottom, measured from the cropped image edges.
	 */
	private int[] m_padding;
	/**
	 * Only its length matters: one entry per region of the grid the intervals cut the image into,
	 * and createChunkData writes every entry as the bytes 0,0,0,1.
	 */
	private int[] m_colors;

	private File sourceNinePatchFile;
	private File compiledOutputFile;
	/**
	 * Serialized npTc payload; null until createChunkData runs.
	 */
	private byte[] chunk;
	/**
	 * Set only when the two-argument constructor cut the image and the result could be decoded.
	 */
	private Bitmap m_bitmap;
	
	public static boolean compileToFile(File in, File compiled) throws Exception {
		// False when cutting failed or the cropped file could not be decoded, because the
		// constructor assigns m_bitmap only after a successful cut.
		return new NinePatchSource(in, compiled).m_bitmap != null;
	}
	
	 public static byte[] readNinePatchChunk(File file) {
		PngReader pngr = FileHelper.createPngReader(file);
		pngr.readFirstChunks();
	
		// All rows are read so that chunks placed after the image data are collected before the
		// list is searched.
		for (int row = 0; row < pngr.imgInfo.rows; row++) {
			pngr.readRow(row);
		}	
		
		pngr.end();
		
		for (PngChunk c : pngr.getChunksList().getChunks()) {
			if (c.id.equals("npTc")) {
				// The cast relies on the reader keeping a chunk id it has no type for as
				// PngChunkUNKNOWN.
				PngChunkUNKNOWN unknown = (PngChunkUNKNOWN) c;
				return unknown.getData();
			}
		}
		
		// Null when the file has no npTc chunk.
		return null;
	}
	
	public static boolean appendChunkToFile(File file, byte[] ninePatch) {
		try {			
			PngReader pngr = FileHelper.createPngReader(file);
	
			// Same size, depth and alpha as the input; the pixels are copied unchanged and only
			// the chunk is added.
			ImageInfo info = new ImageInfo(pngr.imgInfo.cols, pngr.imgInfo.rows, pngr.imgInfo.bitDepth, pngr.imgInfo.alpha);
			
			File temp = new File(file.getAbsolutePath() + ".tmp");
			
			if (!temp.exists()) {
				temp.createNewFile();
			}
			
			copy(file, temp);
			
			// The writer targets the temporary file while the reader still streams from the
			// original, so the original is replaced only after both are ended.
			PngWriter pngw = FileHelper.createPngWriter(temp, info, true);
	
			PngChunkUNKNOWN nptc = new PngChunkUNKNOWN("npTc", null);
			nptc.setData(ninePatch);
	
			pngw.getChunkList().appendReadChunk(nptc, 1);
			pngw.getChunkList().queue(nptc);
	
			for (int row = 0; row < pngr.imgInfo.rows; row++) {
				ImageLine l = pngr.readRow(row);
				// The copy gives the writer its own array rather than the reader's row buffer.
				int copy[] = new int[l.scanline.length];
				System.arraycopy(l.scanline, 0, copy, 0, l.scanline.length);
				pngw.writeRow(copy, row);
			}
	
			pngr.end();
			pngw.end();
			
			// The original is deleted first so that the temporary file can take its name.
			file.delete();
			
			temp.renameTo(file);
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public NinePatchSource(String pathSource, String pathDest) throws Exception {
		this(new File(pathSource), new File(pathDest));
	}

	public NinePatchSource(File source, File destination) throws Exception {
		this.sourceNinePatchFile = source;
		this.compiledOutputFile = destination;

		// The chunk must exist before cutting, because cutAndCompileSourceImage embeds it in the
		// output.
		parseChunkFromImage();
		
		if (cutAndCompileSourceImage(source, this.compiledOutputFile)) {
			this.m_bitmap = BitmapFactory.decodeFile(compiledOutputFile.getAbsolutePath());
		} else {
			Log.e("NinePatchSource", "fallback needed: impossible to cut image!");
		}
	}
	
	public NinePatchSource(File source) {
		this.sourceNinePatchFile = source;
		String path = source.getAbsolutePath();
		// btn.9.png becomes btn.c.png, and every .9. in the path is swapped; without .9. the regex
		// inserts .c before the last extension, so btn.png becomes btn.c.png and a name with no
		// extension simply gains .c.
		this.compiledOutputFile = new File(path.contains(".9.") ? path.replace(".9.", ".c.") : path.replaceFirst("(\\.\\w+)?$", ".c$1"));
	}

	public Drawable getCompiledDrawable() {
		// Decodes the output file anew on each call.
		return Drawable.createFromPath(compiledOutputFile.getAbsolutePath());
	}

	/**
	 * Order matters: createChunkData sizes and fills the chunk from the arrays that
	 * getBoundsFromImage sets.
	 */
	private void parseChunkFromImage() {
		getBoundsFromImage();
		
		createChunkData();
	}

	private void getBoundsFromImage() {
		PngReader pngr = FileHelper.createPngReader(sourceNinePatchFile);

		// Each border line holds four ints per pixel; top and bottom take whole scanlines, while
		// left and right gather the first and last pixel of every row.
		int[] lineTop = new int[pngr.imgInfo.cols * 4];
		int[] lineLeft = new int[pngr.imgInfo.rows * 4];
		int[] lineBottom = new int[pngr.imgInfo.cols * 4];
		int[] lineRight = new int[pngr.imgInfo.rows * 4];

		for (int i = 0, j = 0, row = 0; row < pngr.imgInfo.rows; row++) {
			ImageLine l1 = pngr.readRow(row);
			if (row == 0) {
				System.arraycopy(l1.scanline, 0, lineTop, 0, l1.scanline.length);
			}
			if (row == pngr.imgInfo.rows - 1) {
				System.arraycopy(l1.scanline, 0, lineBottom, 0,
						l1.scanline.length);
			}
			lineLeft[i] = l1.scanline[0];
			lineLeft[i + 1] = l1.scanline[1];
			lineLeft[i + 2] = l1.scanline[2];
			lineLeft[i + 3] = l1.scanline[3];
			i = i + 4;
			
			// cols*4-4 is the first channel of the last pixel in the row.
			lineRight[j] = l1.scanline[pngr.imgInfo.cols * 4 - 4];
			lineRight[j + 1] = l1.scanline[pngr.imgInfo.cols * 4 - 3];
			lineRight[j + 2] = l1.scanline[pngr.imgInfo.cols * 4 - 2];
			lineRight[j + 3] = l1.scanline[pngr.imgInfo.cols * 4 - 1];
			j = j + 4;
		}

		pngr.end();
		
		ArrayList<Integer> xdivs = new ArrayList<Integer>();
		ArrayList<Integer> ydivs = new ArrayList<Integer>();

		// Index 3 of each RGBA pixel is the alpha value of the marker
		boolean detected = false;
		for (int i = 3; i < lineTop.length; i += 4) {
			// Only alpha of exactly 255 opens a region and only exactly 0 closes it; partly
			// transparent pixels leave the state unchanged.
			if (lineTop[i] == 255) {
				if (detected == false) {
					// i/4 is the source column, minus one for the border; the opening column is
					// recorded inclusive, and the closing one, added at the first transparent
					// pixel, is exclusive.
					xdivs.add(i / 4 - 1);
					detected = true;
				}
			} else if (lineTop[i] == 0) {
				if (detected == true) {
					xdivs.add(i / 4 - 1);
					detected = false;
				}
			}
		}
		// A region still open at the end of the row adds no closing edge, which leaves an odd
		// count.
		m_xIntervals = new int[xdivs.size()];
		for (int i = 0; i < xdivs.size(); i++) {
			m_xIntervals[i] = xdivs.get(i);
		}

		detected = false;
		// Same scan down the left column for the y divisions.
		for (int i = 3; i < lineLeft.length; i += 4) {
			if (lineLeft[i] == 255) {
				if (detected == false) {
					ydivs.add(i / 4 - 1);
					detected = true;
				}
			} else if (lineLeft[i] == 0 && detected == true) {
				ydivs.add(i / 4 - 1);
				detected = false;
			}	
		}

		m_yIntervals = new int[ydivs.size()];
		for (int i = 0; i < ydivs.size(); i++) {
			m_yIntervals[i] = ydivs.get(i);
		}
		
		// Example: two x divisions and two y divisions give 3 by 3 = 9 entries.
		m_colors = new int[(m_yIntervals.length + 1) * (m_xIntervals.length + 1)];
		for (int i = 0; i < m_colors.length; i++) {
			m_colors[i] = 0;
		}

		boolean checkFirst = false;
		m_padding = new int[4];
		
		// The first opaque pixel sets the left padding, and each later opaque pixel overwrites the
		// right padding, so the last one decides it. With 12 source columns and markers at columns
		// 2..8, left = 2-1 = 1 and right = 12-8-2 = 2, leaving cropped columns 1..7 of 10 for
		// content. A single marker leaves the right padding at 0.
		for (int i = 3; i < lineBottom.length; i += 4) {
			if (lineBottom[i] == 255 && checkFirst) {
				m_padding[1] = (pngr.imgInfo.cols - Math.abs(i / 4) - 2);
			} else if (lineBottom[i] == 255) {
				m_padding[0] = (Math.abs(i / 4) - 1);
				checkFirst = true;
			}
		}
		
		checkFirst = false;
		// Same rule down the right column gives top and bottom padding from the row count.
		for (int i = 3; i < lineRight.length; i += 4) {
			if (lineRight[i] == 255 && checkFirst) {
				m_padding[3] = (pngr.imgInfo.rows - Math.abs(i / 4) - 2);
			} else if (lineRight[i] == 255) {
				m_padding[2] = (Math.abs(i / 4) - 1);
				checkFirst = true;
			}
		}
	}

	/**
	 * Layout written: byte 0 zero, bytes 1-3 the x, y and color counts, eight zero bytes, the four
	 * padding values at bytes 12-27, four zero bytes, then the x divisions, the y divisions and
	 * one four-byte entry per color, every int big-endian.
	 */
	private void createChunkData() {
		final int c_newSectionValue = 0;
		final int c_noColor = 1;

		// 32 fixed bytes plus four per division and per color; for [2,5], [1,4] and 9 colors that
		// is 32+8+8+36 = 84.
		byte[] chunkResult = new byte[8 + 24 + m_xIntervals.length * 4 + m_yIntervals.length * 4
				+ m_colors.length * 4];
		int i = 0;

		chunkResult[i++] = c_newSectionValue;
		// Each count is stored in one byte, so only its low eight bits survive.
		chunkResult[i++] = (byte) m_xIntervals.length;
		chunkResult[i++] = (byte) m_yIntervals.length;
		chunkResult[i++] = (byte) m_colors.length;

		for (int j = 0; j < 8; j++) {
			chunkResult[i++] = c_newSectionValue;
		}

		for (int j = 0; j < 4; j++) {
			i = putInt(chunkResult, i, (m_padding.length == 4) ? m_padding[j] : 0);
		}

		for (int j = 0; j < 4; j++) {
			chunkResult[i++] = c_newSectionValue;
		}

		for (int j = 0; j < m_xIntervals.length; j++) {
			i = putInt(chunkResult, i, m_xIntervals[j]);
		}
		for (int j = 0; j < m_yIntervals.length; j++) {
			i = putInt(chunkResult, i, m_yIntervals[j]);
		}

		for (int j = 0; j < m_colors.length; j++) {
			chunkResult[i++] = c_newSectionValue;
			chunkResult[i++] = c_newSectionValue;
			chunkResult[i++] = c_newSectionValue;
			chunkResult[i++] = c_noColor;
		}

		this.chunk = new byte[chunkResult.length];
		System.arraycopy(chunkResult, 0, chunk, 0, chunkResult.length);
	}

	// writes value as four big-endian bytes at i and returns the index after them
	private static int putInt(byte[] dest, int i, int value) {
		dest[i++] = (byte) (value >> 24);
		dest[i++] = (byte) (value >> 16);
		dest[i++] = (byte) (value >> 8);
		dest[i++] = (byte) value;
		return i;
	}

	/**
	 * Accepts a payload only when its length is a whole number of ints equal to the two division
	 * counts plus the color count plus 8 fixed ints, for example 84 bytes = 21 ints = 2+2+9+8.
	 */
	private boolean parseChunkFromBytes(byte[] chunk) {
		boolean success = false;

		if ((chunk != null)
				&& (chunk.length >= 4)
				&& ((chunk.length % 4) == 0)
				&& ((chunk[1] & 0xFF) + (chunk[2] & 0xFF) + 8 + (chunk[3] & 0xFF) == (chunk.length / 4))) {
			int offset = 0;
			// Padding starts at byte 12, after the four count bytes and eight zero bytes.
			int position = 12;

			m_padding = new int[4];

			while (offset != 4) {
				m_padding[offset] = getInt(chunk, position);
				offset++;
				position += 4;
			}

			offset = 0;

			// Skips the four zero bytes after the padding, landing at byte 32.
			position += 4;

			// m_bitmap must already be set, because the divisions are checked against its width
			// and height.
			int w = m_bitmap.getWidth();
			int h = m_bitmap.getHeight();

			// Each array gets one slot more than the stored count, and the extra slot stays 0.
			m_xIntervals = new int[(chunk[1] & 0xFF) + 1];
			while (offset != (chunk[1] & 0xFF)) {
				int x = getInt(chunk, position);
				// A division outside the bitmap stops parsing with false and leaves the arrays
				// partly filled.
				if ((x < 0) || (x >= w)) {
					return success;
				}

				m_xIntervals[offset] = x;
				offset++;
				position += 4;
			}

			offset = 0;

			m_yIntervals = new int[(chunk[2] & 0xFF) + 1];
			while (offset != (chunk[2] & 0xFF)) {
				int y = getInt(chunk, position);
				if ((y < 0) || (y >= h)) {
					return success;
				}

				m_yIntervals[offset] = y;
				offset++;
				position += 4;
			}

			success = true;
		}

		return success;
	}

	/**
	 * Assembles the int little-endian, lowest byte first.
	 */
	private final int getInt(byte[] data, int offset) {
		return ((data[offset + 0] & 0xFF)) | ((data[offset + 1] & 0xFF) << 8)
				| ((data[offset + 2] & 0xFF) << 16)
				| ((data[offset + 3] & 0xFF) << 24);
	}

	/**
	 * Crops one pixel from each side: the first and last four ints of every scanline are dropped,
	 * and row 0 and the last row are skipped.
	 */
	private boolean cutAndCompileSourceImage(File ninepatchFile, File outputCutFile) {
		try {
			PngReader pngr = FileHelper.createPngReader(ninepatchFile);

			ImageInfo info = new ImageInfo(pngr.imgInfo.cols - 2,
					pngr.imgInfo.rows - 2, pngr.imgInfo.bitDepth,
					pngr.imgInfo.alpha);

			PngWriter pngw = FileHelper.createPngWriter(outputCutFile, info, true);
			
			PngChunkUNKNOWN nptc = new PngChunkUNKNOWN("npTc", null);
			nptc.setData(chunk);

			// Queued before any row is written so that the output carries the chunk.
			pngw.getChunkList().queue(nptc);

			int r = 0;
			for (int row = 0; row < pngr.imgInfo.rows; row++) {
				ImageLine l1 = pngr.readRow(row);
				int copy[] = new int[l1.scanline.length - 8];
				System.arraycopy(l1.scanline, 4, copy, 0,
						l1.scanline.length - 8);

				// With rows = 10, info.rows is 8, so source rows 1..8 are written as output rows
				// 0..7 and row 9 is skipped.
				if ((row == 0) || row > info.rows) {
					continue;
				}
				
				pngw.writeRow(copy, r);
				r++;
			}

			pngr.end();
			pngw.end();
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies in 1 KB blocks until read reports no more data.
	 */
	public static void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}
	
	/**
	 * Scales the divisions and padding in place: w applies to the x divisions and padding 0-1, h
	 * to the y divisions and padding 2-3. Call createChunkData afterwards for the change to reach
	 * chunk.
	 */
	public void resizeChunk(float w, float h) {
		for (int i = 0; i < m_xIntervals.length; i++) {
			m_xIntervals[i] = Math.round(m_xIntervals[i] * w);

			// When rounding merges a division with the one before it, the division is pushed one
			// pixel on so the pair stays distinct: [2,3] at 0.375 rounds to 1 and 1, which becomes
			// 1 and 2.
			if ((i != 0) && (m_xIntervals[i] == m_xIntervals[i - 1])) {
				m_xIntervals[i]++;
			}
		}

		for (int i = 0; i < m_yIntervals.length; i++) {
			m_yIntervals[i] = Math.round(m_yIntervals[i] * h);

			if ((i != 0) && (m_yIntervals[i] == m_yIntervals[i - 1])) {
				m_yIntervals[i]++;
			}
		}

		for (int i = 0; i < m_padding.length; i++) {
			m_padding[i] = Math.round(m_padding[i] * (i < 2 ? w : h));
		}
	}
	
	/**
	 * Null until createChunkData has run.
	 */
	public byte[] getChunk() {
		return chunk;
	}
	
	/**
	 * Same crop as cutAndCompileSourceImage, but it writes no chunk and only prints failures.
	 */
	public void removePatches() {
		try {
			PngReader pngr = FileHelper.createPngReader(sourceNinePatchFile);

			ImageInfo info = new ImageInfo(pngr.imgInfo.cols - 2,
					pngr.imgInfo.rows - 2, pngr.imgInfo.bitDepth,
					pngr.imgInfo.alpha);

			PngWriter pngw = FileHelper.createPngWriter(compiledOutputFile, info, true);
			
			int r = 0;
			for (int row = 0; row < pngr.imgInfo.rows; row++) {
				ImageLine l1 = pngr.readRow(row);
				int copy[] = new int[l1.scanline.length - 8];
				System.arraycopy(l1.scanline, 4, copy, 0,
						l1.scanline.length - 8);

				if ((row == 0) || row > info.rows) {
					continue;
				}
				
				pngw.writeRow(copy, r);
				r++;
			}

			pngr.end();
			pngw.end();		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void adjustNinePatchForDensityAndCompile(File original, int densityDpi, Integer opacity, String... drawingsPaths) throws IOException {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		
		// Overlay files that fail to decode are skipped.
		for (String s : drawingsPaths) {
			Bitmap bit = BitmapFactory.decodeFile(s);
			
			if (bit != null) {
				bitmaps.add(bit);
			}
		}
		
		Bitmap bitmap = BitmapFactory.decodeFile(original.getAbsolutePath());
		
		// Size without the one-pixel border on each side.
		int real_width = bitmap.getWidth() - 2;
		int real_height = bitmap.getHeight() - 2;
		bitmap.recycle();
		
		int density_width = real_width, density_height = real_height;
		// The factors equal each density over 320, and any other density leaves the size
		// unchanged. The int compound assignment truncates, so a 100-pixel width at low density
		// becomes 37.
		switch (densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				density_width *= (0.375);
				density_height *= (0.375);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				density_width *= (0.5);
				density_height *= (0.5);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				density_width *= (0.75);
				density_height *= (0.75);
				break;
			default:
				break;
		}
		
		// Content of four pixels or fewer in either direction is never scaled.
		if (real_width <= 4 || real_height <= 4) {
			density_width = real_width;
			density_height = real_height;
		}
		
		// Example: 100 to 37 gives a factor of 0.37, which is used for both the chunk and the
		// pixels.
		float scaleWidth = (float) density_width / real_width;
		float scaleHeight = (float) density_height / real_height;
		
		// The one-argument constructor leaves every step to this sequence: bounds, scaling, chunk
		// bytes, then a cropped file without a chunk at the output path.
		NinePatchSource patchCompiler = new NinePatchSource(original);

		patchCompiler.parseChunkFromImage();
		patchCompiler.resizeChunk(scaleWidth, scaleHeight);
		patchCompiler.createChunkData();
		patchCompiler.removePatches();
		
		Matrix m = new Matrix();
		m.postScale(scaleWidth, scaleHeight);
		
		bitmap = BitmapFactory.decodeFile(patchCompiler.getCompiledOutputFile().getAbsolutePath());
		
		// Applies the scale over the whole cropped area, with filtering.
		Bitmap bitmapResized = Bitmap.createBitmap(bitmap, 0, 0, real_width,
				real_height, m, true);
		
		Bitmap bitmapDrawings = null;
		if (bitmaps.size() > 0) {
			// Overlays are drawn at the origin, at their own size, onto a copy of the resized
			// image.
			bitmapDrawings = Bitmap.createBitmap(bitmapResized.getWidth(), bitmapResized.getHeight(), bitmapResized.getConfig());

			Canvas canvas = new Canvas(bitmapDrawings);
			canvas.drawBitmap(bitmapResized, 0, 0, new Paint());

			for (Bitmap b : bitmaps) {
				canvas.drawBitmap(b, 0, 0, new Paint());
			}
		}
		
		Bitmap bitmapFade = null;
		if (opacity != null) {
			bitmapFade = Bitmap.createBitmap(bitmapResized.getWidth(), bitmapResized.getHeight(), bitmapResized.getConfig());

			Paint paint = new Paint();
			// The opacity is a paint alpha, so a value from 0 to 255 applies to the whole image in
			// one pass.
			paint.setAlpha(opacity);

			Canvas canvas = new Canvas(bitmapFade);
			canvas.drawBitmap(bitmapDrawings != null ? bitmapDrawings : bitmapResized, 0, 0, paint);
		}
		
		// The output is overwritten with the final pixels; compress writes no npTc chunk, so the
		// scaled chunk is added afterwards.
		OutputStream out = new FileOutputStream(patchCompiler.getCompiledOutputFile());
		// Precedence: the faded image, then the image with overlays, then the plain resized image.
		if (bitmapFade != null) {
			bitmapFade.compress(Bitmap.CompressFormat.PNG, 100, out);
		} else if (bitmapDrawings != null) {
			bitmapDrawings.compress(Bitmap.CompressFormat.PNG, 100, out);
		} else {
			bitmapResized.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		out.close();
		
		NinePatchSource.appendChunkToFile(patchCompiler.getCompiledOutputFile(), patchCompiler.getChunk());
	}

	public File getCompiledOutputFile() {
		return compiledOutputFile;
	}
	
}
