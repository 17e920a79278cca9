/*
 * Stand-in for PngChunk of the PNGJ 1.x library (ar.com.hjg.pngj.chunks): a PNG chunk, known by
 * its four-letter id.
 */
package ar.com.hjg.pngj.chunks;

public abstract class PngChunk {
	public final String id;

	protected PngChunk(String id) {
		if (id == null || id.length() != 4) {
			throw new IllegalArgumentException("bad chunk id " + id);
		}
		this.id = id;
	}
}
