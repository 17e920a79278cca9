/*
 * Stand-in for ImageLine of the PNGJ 1.x library (ar.com.hjg.pngj): one image row as read by
 * PngReader, one int per sample (R, G, B[, A], 0-255).
 */
package ar.com.hjg.pngj;

public class ImageLine {
	public final int[] scanline;

	ImageLine(int[] scanline) {
		this.scanline = scanline;
	}
}
