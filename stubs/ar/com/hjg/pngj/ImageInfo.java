/*
 * Stand-in for ImageInfo of the PNGJ 1.x library (ar.com.hjg.pngj): the size and sample layout of
 * a PNG image. Only 8-bit RGB (alpha false) and RGBA (alpha true) images are handled.
 */
package ar.com.hjg.pngj;

public class ImageInfo {
	public final int cols;
	public final int rows;
	public final int bitDepth;
	public final boolean alpha;
	/** Samples per pixel: 3 or 4. */
	final int channels;

	public ImageInfo(int cols, int rows, int bitDepth, boolean alpha) {
		if (cols < 1 || rows < 1) {
			throw new IllegalArgumentException("bad image size " + cols + "x" + rows);
		}
		if (bitDepth != 8) {
			throw new IllegalArgumentException("only 8-bit samples are supported, not " + bitDepth);
		}
		this.cols = cols;
		this.rows = rows;
		this.bitDepth = bitDepth;
		this.alpha = alpha;
		this.channels = alpha ? 4 : 3;
	}
}
