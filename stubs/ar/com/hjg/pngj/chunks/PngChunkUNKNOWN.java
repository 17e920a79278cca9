/*
 * Stand-in for PngChunkUNKNOWN of the PNGJ 1.x library (ar.com.hjg.pngj.chunks): a chunk kept as
 * its raw data bytes, such as the npTc nine-patch chunk.
 */
package ar.com.hjg.pngj.chunks;

import ar.com.hjg.pngj.ImageInfo;

public class PngChunkUNKNOWN extends PngChunk {
	private byte[] data;

	/** info: the image the chunk belongs to; its data does not depend on it (callers pass null). */
	public PngChunkUNKNOWN(String id, ImageInfo info) {
		super(id);
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
